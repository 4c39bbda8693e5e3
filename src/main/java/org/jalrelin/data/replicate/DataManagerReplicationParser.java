/*
 * Parses a dataManagerReplication element into the root replication object. After checking the
 * namespace and local name, it walks the direct child elements. For each one it picks a parser by
 * the child's local name and appends whatever that parser returns. Elements with other local
 * names, and non-element nodes such as text or comments, are skipped.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataManagerReplicationParser implements AbstractParser {
    
    public String getParserName() {
        return "DataManagerReplication";
    }
    
    public AbstractData parse(Element xml) throws Exception {
        if (!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
            return null;
        }
        if (!xml.getLocalName().equals("dataManagerReplication")) {
            return null;
        }

        AbstractData dataManager = DataFactory.getInstance().create("replicateDataManager");
        
        // Only direct children are visited; nested content is left to the chosen child parser.
        for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;        
                String tag = element.getLocalName();
                AbstractParser parser = null;
                if (tag.equals("sensorCombinedCollection")) {
                    parser = ParserFactory.getInstance().get("replicateSensorCombinedCollection");
                } else if (tag.equals("sensorElementCollection")) {
                    parser = ParserFactory.getInstance().get("replicateSensorElementCollection");
                } else if (tag.equals("profileCombinedArchive")) {
                    parser = ParserFactory.getInstance().get("replicateProfileCombinedArchive");
                } else if (tag.equals("profileElementArchive")) {
                    parser = ParserFactory.getInstance().get("replicateProfileElementArchive");
                } else if (tag.equals("rawLatestCollection")) {
                    parser = ParserFactory.getInstance().get("replicateRawLatestCollection");
                } else if (tag.equals("rawArchiveCollection")) {
                    parser = ParserFactory.getInstance().get("replicateRawArchiveCollection");
                } else if (tag.equals("aggregationCollection")) {
                    parser = ParserFactory.getInstance().get("replicateAggregationCollection");
                } 
                
                // The result is appended even when the child parser returns null, since append on
                // the root ignores null. Exceptions from a child parser, such as the aggregation
                // size limit, propagate and abandon the whole message.
                if (parser != null) {
                    AbstractData data = parser.parse(element);
                    dataManager.append(data);
                }
            }
        }
        
        return dataManager;
    }
    
}
