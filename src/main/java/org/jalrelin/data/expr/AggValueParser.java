package org.jalrelin.data.expr;

/**
 * Parse an aggregated value; timeScope and aggType are kept among its attributes.
 * 
 */
public class AggValueParser extends ValueParser {

	public AggValueParser() {
		// Reads aggValue tags into DataFactory's aggValue data through ValueParser.
		super("aggValue");
	}

	public String getParserName() {
		return "AggValue";
	}

}
