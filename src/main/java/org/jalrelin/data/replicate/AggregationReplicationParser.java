/*
 * Turns an aggregation element of the replication namespace into a new record obtained from the
 * data factory, copying its six attributes onto it; any other element yields null.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;

public class AggregationReplicationParser implements AbstractParser {
    
    public String getParserName() {
        return "AggregationReplication";
    }
    
    public AbstractData parse(Element xml) throws Exception {
        // The namespace is checked before the local name, and either mismatch returns null, which
        // the collection parser skips rather than appending.
        if (!xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/")) {
            return null;
        }
        if (!xml.getLocalName().equals("aggregation")) {
            return null;
        }

        AbstractData agg = DataFactory.getInstance().create("replicateAggregation");
        
        // DOM gives an empty string for a missing attribute, so each value is set only when
        // non-empty, and absent and empty attributes alike stay null in the record.
        String id = xml.getAttribute("id");
        String time = xml.getAttribute("time");
        String aggregationType = xml.getAttribute("aggregationType");
        String attrs = xml.getAttribute("attrs");
        String value = xml.getAttribute("value");
        String sValue = xml.getAttribute("sValue");
        if (id != null && !id.equals("")) {
            agg.setAttribute("id", id);
        }
        if (time != null && !time.equals("")) {
            agg.setAttribute("time", time);
        }
        if (aggregationType != null && !aggregationType.equals("")) {
            agg.setAttribute("aggregationType", aggregationType);
        }
        if (attrs != null && !attrs.equals("")) {
            agg.setAttribute("attrs", attrs);
        }
        if (value != null && !value.equals("")) {
            agg.setAttribute("value", value);
        }
        if (sValue != null && !sValue.equals("")) {
            agg.setAttribute("sValue", sValue);
        }

        return agg;
    }
    
}
