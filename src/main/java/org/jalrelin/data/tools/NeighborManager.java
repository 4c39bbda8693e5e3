/*
 * Keeps a cached tree of neighbouring admin sites (parent, colleague and child sites) and runs a
 * background thread that keeps the tree current. The manager starts in "passive" mode. In that
 * mode the thread reloads the tree from the database every m_SharedTopologyLoaderInterval seconds.
 * Once setNeighbor is called, the mode becomes "active" and no shown code sets it back. In active
 * mode the thread probes each parent and child server over SOAP and builds a copy with fresh
 * linkStatus values. It installs and saves that copy only when a status changed.
 * parseAdminNeighbor derives the cached parent, colleague, child array and site name from
 * whichever tree is current, and the getters return those caches.
 */
package org.jalrelin.data.tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAdminNeighborCommand;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.SetAdminNeighborCommand;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AdminNeighborData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The single instance's thread is started at the end of its own constructor, after the first
 * database load, so the caches are filled before getInstance returns.
 */
public class NeighborManager extends Thread
{
	// Singleton
	private static NeighborManager m_Singleton = null;

	// Settings
	private int m_LinkStatusCheckerInterval;
	/**
	 * Both intervals are in seconds; run() multiplies them by 1000 for Thread.sleep, so 300 gives
	 * a 300000 ms pause.
	 */
	private int m_SharedTopologyLoaderInterval;
	/**
	 * Name of the colleague site, set by parseAdminNeighbor; a later tree without a colleague
	 * entry leaves the previous name in place.
	 */
	private String m_ThisSite;
	/**
	 * Doubles as the lock object for every swap of m_AdminNeighbor and its caches.
	 */
	private String m_Mode;

	// Cached Admin Neighbor
	private AbstractData m_AdminNeighbor;
	/**
	 * Derived caches, rebuilt by parseAdminNeighbor each time m_AdminNeighbor is replaced; each is
	 * null when the tree has no site of that type.
	 */
	private AbstractData m_AdminParentSite;
	private AbstractData m_AdminColleagueSite;
	private AbstractData[] m_AdminChildSiteCol;

	// NeighborManager must be treated as a Singleton. The constructur is private.
	private NeighborManager()
	{
		// Set before the loader runs and the thread starts, so a getInstance call reached during
		// them returns this object instead of building a second one.
		m_Singleton = this;
		m_Mode = "passive";
		m_ThisSite = null;

		// Settings
		ConfigManager config = ConfigManager.getInstance();
		m_LinkStatusCheckerInterval = config.getIntParameter("/c:jalrelinConfiguration/c:neighbor/c:linkStatusChecker/c:interval/text()");
		m_SharedTopologyLoaderInterval = config.getIntParameter("/c:jalrelinConfiguration/c:neighbor/c:sharedTopologyLoader/c:interval/text()");
		// A configured value of 0 or below, e.g. -1, falls back to 300 seconds.
		if(m_LinkStatusCheckerInterval <= 0)
			m_LinkStatusCheckerInterval = 5 * 60; // 5 min
		if(m_SharedTopologyLoaderInterval <= 0)
			m_SharedTopologyLoaderInterval = 5 * 60; // 5 min

		// First shared adminNeighbor load
		sharedTopologyLoader();

		// start to run in infinite loop
		start();
	}

	public static NeighborManager getInstance()
	{
		// The first call builds the manager, which loads the tree from the database and starts the
		// thread before returning.
		if(m_Singleton == null)
			new NeighborManager();
		return m_Singleton;
	}

	@Override
	public void run()
	{
		while(true)
		{
			// A JalreLinException from a check is printed and the inner loop restarts; it never ends
			// the thread.
			try
			{
				while(true)
				{
					// The mode is re-read on every pass, so a switch made by setNeighbor takes
					// effect once the current sleep ends.
					if(m_Mode.equals("active"))
					{
						linkStatusChecker();
						try
						{
							Thread.sleep(m_LinkStatusCheckerInterval * 1000);
						}
						catch(Exception ex)
						{
						} // sleep
					}
					else if(m_Mode.equals("passive"))
					{
						sharedTopologyLoader();
						try
						{
							Thread.sleep(m_SharedTopologyLoaderInterval * 1000);
						}
						catch(Exception ex)
						{
						} // sleep
					}
				}
			}
			catch(JalreLinException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Works on a copy so the tree returned by getNeighbor is not modified while servers are
	 * probed. Only servers of "parent" and "child" sites whose service is "Admin200703" are
	 * probed. Colleague sites and other services are copied with their stored linkStatus.
	 */
	private void linkStatusChecker() throws JalreLinException
	{
		LogManager.postNormal("neighbor.linkStatusChecker.begin", null);

		// prepare new_AdminNeighbor
		AbstractData new_AdminNeighbor = DataFactory.getInstance().create("adminNeighbor");
		// Kept to detect at swap time whether setNeighbor installed a different tree while the
		// probes ran.
		AbstractData checked_AdminNeighbor = m_AdminNeighbor;
		Collection adminSiteCol = checked_AdminNeighbor.getChildren();
		if(adminSiteCol != null)
		{
			Iterator itr = adminSiteCol.iterator();
			while(itr.hasNext())
			{
				AbstractData adminSite = (AbstractData) itr.next();

				// The copy carries only name, type, service, url and linkStatus; any other
				// attribute of the stored tree is not copied.
				AbstractData new_AdminSite = DataFactory.getInstance().create("adminSite");
				new_AdminNeighbor.append(new_AdminSite);

				String name = (String) adminSite.getAttribute("name");
				String type = (String) adminSite.getAttribute("type");
				new_AdminSite.setAttribute("name", name);
				new_AdminSite.setAttribute("type", type);

				Collection adminServerCol = adminSite.getChildren();
				if(adminServerCol != null)
				{
					Iterator itr2 = adminServerCol.iterator();
					while(itr2.hasNext())
					{
						AbstractData adminServer = (AbstractData) itr2.next();

						AbstractData new_AdminServer = DataFactory.getInstance().create("adminServer");
						new_AdminSite.append(new_AdminServer);

						String service = (String) adminServer.getAttribute("service");
						String url = (String) adminServer.getAttribute("url");
						String linkStatus = (String) adminServer.getAttribute("linkStatus");
						new_AdminServer.setAttribute("service", service);
						new_AdminServer.setAttribute("url", url);
						new_AdminServer.setAttribute("linkStatus", linkStatus);
					}
				}
			}
		}

		// Check neighbor site
		boolean bAdminNeighborUpdated = false;
		// The parent and child branches below are the same except for the relation the remote side
		// is expected to report.
		Iterator itr = new_AdminNeighbor.getChildren().iterator();
		while(itr.hasNext())
		{
			AbstractData adminSite = (AbstractData) itr.next();

			String site = (String) adminSite.getAttribute("name");
			String type = (String) adminSite.getAttribute("type");
			if(type.equals("parent"))
			{
				Iterator itr2 = adminSite.getChildren().iterator();
				while(itr2.hasNext())
				{
					AbstractData adminServer = (AbstractData) itr2.next();

					String service = (String) adminServer.getAttribute("service");
					String url = (String) adminServer.getAttribute("url");
					String linkStatus = (String) adminServer.getAttribute("linkStatus");
					if(service.equals("Admin200703"))
					{
						String neighbor = null;
						boolean linkAlive = false;

						try
						{
							Admin200703Service srv = new Admin200703ServiceLocator();
							// A malformed URL or a failed SOAP call ends in the outer catch, which
							// logs "Connection Failed" and leaves linkAlive false.
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							neighbor = admin.getNeighbor();
							// A null reply is not logged but still leaves linkAlive false, so the
							// server is marked down.
							if(neighbor != null)
							{
								try
								{
									// Verify Neighbor status
									Document doc = Xml.parseXml(neighbor);
									Element xml = doc.getDocumentElement();
									ParserFactory pf = ParserFactory.getInstance();
									// The reply must parse as an adminNeighbor tree; a parse
									// exception or a null result logs the site as dead together
									// with the raw reply.
									AbstractData adminNeighbor = pf.get("adminNeighbor").parse(xml);
									if(adminNeighbor != null)
									{
										// A reachable parent is expected to report NEIGHBOR_PARENT;
										// any other value only logs a warning, and the link still
										// counts as up.
										int relation = AdminNeighborData.getRelation(m_AdminNeighbor, adminNeighbor);
										if(relation != AdminNeighborData.NEIGHBOR_PARENT)
											LogManager.postWarning("neighbor.linkStatusChecker.warning", "Inconsistency neighbor site: " + site);
										linkAlive = true;
									}
									else
										LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; message='" + neighbor + "'");
								}
								catch(Exception ex)
								{
									LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; message='" + neighbor + "'");
								}
							}
						}
						catch(Exception ex)
						{
							LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; Connection Failed.");
						}

						// Only real transitions set the flag: stored "down" with a live probe
						// becomes "up", and stored "up" with a failed probe becomes "down". A null
						// stored status always receives a value.
						if(linkAlive && (linkStatus == null || linkStatus.equals("up") == false))
						{
							adminServer.setAttribute("linkStatus", "up");
							bAdminNeighborUpdated = true;
						}
						if(linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false))
						{
							adminServer.setAttribute("linkStatus", "down");
							bAdminNeighborUpdated = true;
						}
					}
				}
			}
			else if(type.equals("child"))
			{
				Iterator itr2 = adminSite.getChildren().iterator();
				while(itr2.hasNext())
				{
					AbstractData adminServer = (AbstractData) itr2.next();

					String service = (String) adminServer.getAttribute("service");
					String url = (String) adminServer.getAttribute("url");
					String linkStatus = (String) adminServer.getAttribute("linkStatus");
					if(service.equals("Admin200703"))
					{
						String neighbor = null;
						boolean linkAlive = false;

						try
						{
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							neighbor = admin.getNeighbor();
							if(neighbor != null)
							{
								try
								{
									// Verify Neighbor status
									Document doc = Xml.parseXml(neighbor);
									Element xml = doc.getDocumentElement();
									ParserFactory pf = ParserFactory.getInstance();
									AbstractData adminNeighbor = pf.get("adminNeighbor").parse(xml);
									if(adminNeighbor != null)
									{
										// A reachable child is expected to report NEIGHBOR_CHILD; a
										// mismatch only warns.
										int relation = AdminNeighborData.getRelation(m_AdminNeighbor, adminNeighbor);
										if(relation != AdminNeighborData.NEIGHBOR_CHILD)
											LogManager.postWarning("neighbor.linkStatusChecker.warning", "Inconsistency neighbor site: " + site);
										linkAlive = true;
									}
									else
										LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; message='" + neighbor + "'");
								}
								catch(Exception ex)
								{
									LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; message='" + neighbor + "'");
								}
							}
						}
						catch(Exception ex)
						{
							LogManager.postError("neighbor.linkStatusChecker.error", "Dead neighbor site: " + site + "; Connection Failed.");
						}

						if(linkAlive && (linkStatus == null || linkStatus.equals("up") == false))
						{
							adminServer.setAttribute("linkStatus", "up");
							bAdminNeighborUpdated = true;
						}
						if(linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false))
						{
							adminServer.setAttribute("linkStatus", "down");
							bAdminNeighborUpdated = true;
						}
					}
				}
			}
		}

		if(bAdminNeighborUpdated)
		{
			LogManager.postNormal("neighbor.linkStatusChecker.message", "Link Status Update Detected...");
			synchronized(m_Mode)
			{
				// if mode != "active", or setNeighbor() replaced the checked tree meanwhile, the
				// setting is updated from somewhere. do nothing.
				if(m_Mode.equals("active") && m_AdminNeighbor == checked_AdminNeighbor)
				{
					// The caches are rebuilt from the new copy before it is saved, so the getters
					// match the tree written to the database.
					m_AdminNeighbor = new_AdminNeighbor;
					parseAdminNeighbor(m_AdminNeighbor);
					saveAdminNeighborIntoDB(m_AdminNeighbor);
				}
			}
		}

		LogManager.postNormal("neighbor.linkStatusChecker.end", null);
	}

	/**
	 * Runs once from the constructor and then on every passive pass of the thread.
	 */
	private void sharedTopologyLoader()
	{
		LogManager.postNormal("neighbor.sharedTopologyLoader.begin", null);

		// Only when the mode is "passive", the adminNeighbor is updated from the database.
		// Otherwise, the one specified with "setNeighbor" has priority.
		synchronized(m_Mode)
		{
			// After setNeighbor has made the mode "active", this load is skipped and the database
			// copy is no longer read.
			if(m_Mode.equals("passive"))
			{
				// load neighbor configuration
				AbstractData neighbor = loadAdminNeighborFromDB();
				// a failed load keeps the tree loaded before
				if(neighbor != null)
				{
					m_AdminNeighbor = neighbor;
					parseAdminNeighbor(neighbor);
				}
			}
		}

		LogManager.postNormal("neighbor.sharedTopologyLoader.end", null);
	}

	/**
	 * Sites are read in tree order. If several "parent" or "colleague" entries exist, the last one
	 * wins. Child sites keep their order, and any other type value is ignored.
	 */
	private void parseAdminNeighbor(AbstractData neighbor)
	{
		// Parse
		Collection collection = neighbor.getChildren();
		ArrayList childSite = new ArrayList();
		boolean bParentUpdated = false;
		boolean bColleagueUpdated = false;

		Iterator itr = collection.iterator();
		while(itr.hasNext())
		{
			AbstractData adminSite = (AbstractData) itr.next();
			String type = (String) adminSite.getAttribute("type");
			if(type.equals("child"))
				childSite.add(adminSite);
			else if(type.equals("parent"))
			{
				m_AdminParentSite = adminSite;
				bParentUpdated = true;
			}
			else if(type.equals("colleague"))
			{
				m_AdminColleagueSite = adminSite;
				m_ThisSite = (String) adminSite.getAttribute("name");
				bColleagueUpdated = true;
			}
		}

		// cache
		if(bParentUpdated == false)
			m_AdminParentSite = null;
		if(bColleagueUpdated == false)
			m_AdminColleagueSite = null;

		Object[] objArray = childSite.toArray();
		// An empty child list yields a null array rather than an empty one.
		if(objArray != null && objArray.length > 0)
		{
			AbstractData[] dataArray = new AbstractData[objArray.length];
			for(int i = 0; i < objArray.length; i++)
				dataArray[i] = (AbstractData) objArray[i];
			m_AdminChildSiteCol = dataArray;
		}
		else
			m_AdminChildSiteCol = null;
	}

	/**
	 * A failed command or any exception returns null, which sharedTopologyLoader treats as "keep
	 * the current tree".
	 */
	private AbstractData loadAdminNeighborFromDB()
	{
		// load admin neighbor
		try
		{
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetAdminNeighborCommand();

			db.postCommand(command);
			if(command.succeeded() == false)
				return null;
			return command.getResult();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * A failure is printed or ignored and not reported to the caller, so the in-memory tree stays
	 * replaced even if it was not stored.
	 */
	private void saveAdminNeighborIntoDB(AbstractData neighbor)
	{
		// save admin neighbor
		try
		{
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			SetAdminNeighborCommand command = new SetAdminNeighborCommand(neighbor);

			db.postCommand(command);
			if(command.succeeded() == false)
				return;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	// public interface

	public String getThisSiteName()
	{
		return m_ThisSite;
	}

	public AbstractData getParentAdminSite()
	{
		return m_AdminParentSite;
	}

	public AbstractData getColleagueAdminSite()
	{
		return m_AdminColleagueSite;
	}

	/**
	 * Returns null, not an empty array, when the current tree has no child site.
	 */
	public AbstractData[] getChildrenAdminSite()
	{
		return m_AdminChildSiteCol;
	}

	public AbstractData getNeighbor()
	{
		return m_AdminNeighbor;
	}

	/**
	 * Switches to active mode, replaces the tree and its caches, and stores it. The thread then
	 * stops reloading from the database and starts probing after its current sleep.
	 */
	public void setNeighbor(AbstractData neighbor)
	{
		synchronized(m_Mode)
		{
			m_Mode = "active";
			m_AdminNeighbor = neighbor;
			parseAdminNeighbor(neighbor);
			saveAdminNeighborIntoDB(neighbor);
		}
	}
}
