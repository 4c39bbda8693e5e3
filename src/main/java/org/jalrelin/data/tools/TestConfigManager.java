/*
 * Looks up one configuration node 10000 times and prints the final result as XML; the cast
 * requires that node to be an element.
 */
package org.jalrelin.data.tools;

import org.jalrelin.util.Xml;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestConfigManager {
    public static void main(String[] args) {
	ConfigManager config = ConfigManager.getInstance();
	Node nodeValue = null;
	String key = "/c:jalrelinConfiguration/c:profileSchema/c:schema/a:adminSchema";
	for(int i = 0; i < 10000; i++) {
	    nodeValue = config.getNodeParameter(key);
	}
	Element element = (Element)nodeValue;
	System.out.println(Xml.toString(element));
    }
}
