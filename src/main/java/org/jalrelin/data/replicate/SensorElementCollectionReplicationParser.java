/*
 * Parses a sensorElementCollection element by walking its direct child nodes. Each sensorElement
 * child goes to the parser registered as replicateSensorElement, and each non-null result is
 * appended to a collection created by DataFactory. Text, comments and other node kinds are
 * skipped. An element with a different namespace or local name gives null.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * replication/sensorElementCollection要素を表すパーサ.<br>
 * 
 */
public class SensorElementCollectionReplicationParser
	implements AbstractParser
{

	public SensorElementCollectionReplicationParser() {
		super();
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#getParserName()
	 */
	public String getParserName() {
		return("SensorElementCollectionReplication");
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.expr.AbstractParser#parse(org.w3c.dom.Element)
	 */
	public AbstractData parse(Element xml) throws Exception {
		if(!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
			return(null);
		}
		if(!xml.getLocalName().equals("sensorElementCollection")) {
			return(null);
		}
		AbstractData			sensorElementCol	= DataFactory.getInstance().create("replicateSensorElementCollection");
		
		// 子要素を全て取得
		Node node = xml.getFirstChild();
		// Only direct children are visited; sensorElement elements nested deeper are not reached.
		for(; node!=null ; node=node.getNextSibling()) {
			if(node.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
			// The cast is safe here because the node type was checked just above.
			Element sensorElement = (Element)node;
/*
 		<sensorElement
 		  id="sensor_element_id1"
 		  combined_id="sensor_combined_id_1"
 		  working="sensor_element_working_1"
 		>
 		</sensorElement>
		 */
			if(sensorElement.getLocalName().equals("sensorElement")) {
				// Elements that do not match are skipped; an OutOfMaxSizeJalreLinException thrown by
				// append aborts the whole parse.
				AbstractParser	parser	= ParserFactory.getInstance().get("replicateSensorElement");
				// A null result from the child parser is left out rather than appended.
				AbstractData	child	= parser.parse(sensorElement);
				if(child!=null) {
					sensorElementCol.append(child);
				}
			}
		}
		return(sensorElementCol);
	}

}
