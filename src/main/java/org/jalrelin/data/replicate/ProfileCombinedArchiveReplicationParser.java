/*
 * Turns a profileCombinedArchive XML element into an archive data object by parsing each
 * profileCombined child with the parser registered under "replicateProfileCombined" and appending
 * the results. An element with another namespace or local name yields null.
 */
package org.jalrelin.data.replicate;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProfileCombinedArchiveReplicationParser
	implements AbstractParser
{
	public String getParserName()
	{
		return "ProfileCombinedArchiveReplication";
	}

	public AbstractData parse(Element xml)
			throws Exception
	{
		if (xml.getNamespaceURI().equals("http://live-e.org/DataManager/2007/03/"))
		{
			if (xml.getLocalName().equals("profileCombinedArchive"))
			{
				AbstractData profileCombinedCol = DataFactory.getInstance().create("replicateProfileCombinedArchive");
				
				// Walks direct children only; text, comment and other non-element nodes and
				// elements with other local names are skipped. Child namespaces are not checked
				// here, but the child parser returns null for a foreign namespace and such results
				// are not appended.
				Node node = xml.getFirstChild();
				while (node != null)
				{
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element profileCombined = (Element) node;
						if (profileCombined.getLocalName().equals("profileCombined"))
						{
							AbstractParser  parser = ParserFactory.getInstance().get("replicateProfileCombined");
							AbstractData child = parser.parse(profileCombined);
							if (child != null)
							{
								// append enforces the archive size limits, so an archive over the
								// error limit makes parse throw.
								profileCombinedCol.append(child);
							}
						}
						
					}
					node = node.getNextSibling();
				}
				
				return profileCombinedCol;
			}
		}
		
		return null;
	}
}
