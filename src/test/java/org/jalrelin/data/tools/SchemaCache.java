package org.jalrelin.data.tools;

/**
 * Lets the tests drop the admin schema that ProfileSchemaProcessor caches, as its next refresh
 * would, after they load another one.
 */
public class SchemaCache {

	public static void forget() {
		// Only the constructor's effect on the cache is wanted; the instance is discarded.
		new ProfileSchemaProcessor();
	}
}
