/*
 * Rebuilds an aggregation collection from its XML element. An element outside the replication
 * namespace or with another local name gives null. Otherwise the scope attribute is copied when
 * non-empty, and each aggregation child element is parsed by the parser registered as
 * replicateAggregation and appended to the new collection.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AggregationCollectionReplicationParser implements AbstractParser{

    public String getParserName() {
        return "AggregationCollectionReplication";
    }

    public AbstractData parse(Element xml) throws Exception {
        if (!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
            return null;
        }
        if (!xml.getLocalName().equals("aggregationCollection")) {
            return null;
        }
        AbstractData aggCol = DataFactory.getInstance().create("replicateAggregationCollection");
        
        String scope     = xml.getAttribute("scope");
        // DOM returns an empty string for an absent attribute, so an absent scope and an empty one
        // both leave the scope unset.
        if (scope != null && !scope.equals("")) {
            aggCol.setAttribute("scope", scope);
        }
        
        for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;
                
                // Only the local name is checked here; if the child parser rejects the element it
                // returns null and the element is skipped. Append may throw once the size limit is
                // passed, which aborts the whole parse.
                if (element.getLocalName().equals("aggregation")) {
                    AbstractParser parser = ParserFactory.getInstance().get("replicateAggregation");
                    AbstractData child = parser.parse(element);
                    if (child != null) {
                        aggCol.append(child);
                    }
                }
            }
        }
                
        return aggCol;
    }

}
