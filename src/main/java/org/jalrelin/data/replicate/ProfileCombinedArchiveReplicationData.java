/*
 * Holds an ordered list of profile-combined replication records and writes it as a
 * profileCombinedArchive XML element. append() accepts only children whose data type is
 * "ProfileCombinedReplication" and checks the list size against warning and error limits that are
 * read from configuration and shared by all instances. Past the warning limit it logs; past the
 * error limit it logs and throws instead of adding. getXml() emits one child element per stored
 * record through the same formatter, while the attribute, text and JSON accessors return null and
 * the other mutators do nothing.
 */
package org.jalrelin.data.replicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.OutOfMaxSizeJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileCombinedArchiveReplicationData
	implements AbstractData
{
	/**
	 * Static, so the limits are read on the first qualifying append and then reused by every
	 * archive instance.
	 */
	private static boolean m_bSizeBorderLoaded = false;
	private static int m_WarningBorder;
	private static int m_ErrorBorder;
	
	private static void loadSizeBorder()
	{
		ConfigManager config = ConfigManager.getInstance();
		
		// A configured value of zero or below falls back to a default: 2048 for the warning limit
		// and 4096 for the error limit.
		int warning = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxProfileCombinedArchiveCount/c:warning/text()");
		int error = config.getIntParameter("/c:jalrelinConfiguration/c:restriction/c:replication/c:maxProfileCombinedArchiveCount/c:error/text()");
		if (warning > 0)
			m_WarningBorder = warning;
		else
			m_WarningBorder = 2 * 1024;
		if (error > 0)
			m_ErrorBorder = error;
		else
			m_ErrorBorder = 4 * 1024;
		
		m_bSizeBorderLoaded = true;
	}
	
	Collection m_ProfileCombinedCol;
	
	protected ProfileCombinedArchiveReplicationData()
	{
		m_ProfileCombinedCol = new ArrayList();
	}
	
	public void append(AbstractData child)
		throws JalreLinException
	{
		if (child == null)
			return;
			
		// Null children and children of any other data type are dropped without an error.
		if (child.getDataType().equals("ProfileCombinedReplication"))
		{
			// The size is taken before the child is added. Example with the defaults: holding 2049
			// records, an append logs a warning and stores the 2050th; holding 4097, an append
			// throws and the list stays at 4097.
			int size = m_ProfileCombinedCol.size();
			
			if (!m_bSizeBorderLoaded)
				loadSizeBorder();
			
			if (size > m_WarningBorder)
			{
				if (size > m_ErrorBorder)
				{
					StringBuffer errorMessage = new StringBuffer();
					
					errorMessage.append("The size of profile combined exceeded error level(");
					errorMessage.append(m_ErrorBorder);
					errorMessage.append("): ");
					errorMessage.append(size);
					
					LogManager.postError("restriction.replication.maxProfileCombinedArchiveCount.error", errorMessage.toString());
					
					// Thrown before the add, so the rejected child is not stored; the exception
					// carries the public name and the error limit.
					throw new OutOfMaxSizeJalreLinException("profileCombinedArchive", m_ErrorBorder);
				}
				else
				{
					StringBuffer errorMessage = new StringBuffer();
							
					errorMessage.append("The size of profile combined exceeded warning level(");
					errorMessage.append(m_WarningBorder);
					errorMessage.append("): ");
					errorMessage.append(size);
					
					LogManager.postWarning("restriction.replication.maxProfileCombinedArchiveCount.warning", errorMessage.toString());
				}
			}
			
			m_ProfileCombinedCol.add(child);
		}
	}
	
	public Object getAttribute(String name)
	{
		return null;
	}
	
	public Map getAttributes()
	{
		return null;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it bypass the size checks in
	 * append().
	 */
	public Collection getChildren()
	{
		return m_ProfileCombinedCol;
	}

	public String getDataType()
	{
		return "ProfileCombinedArchiveReplication";
	}
	
	public String getPublicDataType()
	{
		return "profileCombinedArchive";
	}
	
	public String getTextContent()
	{
		return null;
	}
	
	public Element getXml(Document doc)
	{
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}
	
	public Element getXml(Document doc, AbstractDataFormatter fm)
	{
		String ns = "http://live-e.org/DataManager/2007/03/";
		Element collection = doc.createElementNS(ns, "profileCombinedArchive");

		Iterator itr = m_ProfileCombinedCol.iterator();
		while (itr.hasNext())
		{
			AbstractData profileCombined = (AbstractData) itr.next();
			// Entries put in through getChildren() can be null, and such entries are skipped
			// instead of written.
			if (profileCombined != null)
				collection.appendChild(profileCombined.getXml(doc, fm));
		}

		return collection;
	}
	
	public JSONObject getJSON()
	{
		return null;
	}
	
	public JSONObject getJSON(AbstractDataFormatter fm)
	{
		return null;
	}
	
	public void remove(AbstractData child) {}
	public void removeAttribute(String name) {}
	public void setAttribute(String name, Object value) {}
	public void setTextContent(String text) {}

}
