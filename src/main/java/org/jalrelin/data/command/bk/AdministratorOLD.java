/*
 * Runs a long-lived administration loop for a sensor data site that acts as master or slave,
 * depending on a configuration file. execute loads and parses that file into the mode, the master
 * URLs, the site name and the neighbor tree, then ticks about once a second. A master aggregates
 * data, pulls the schema from parent sites and profiles from child sites over the Admin200703 SOAP
 * service, probes its neighbors and audits profiles. A slave copies latest, profile and archive
 * data and the master's admin state from the master. All database work goes through command
 * objects posted to the shared DatabaseAdapter instance, and link statuses are written back into
 * the neighbor tree in place.
 */
package org.jalrelin.data.command.bk;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.AggregationCommand;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetAdminNeighborCommand;
import org.jalrelin.data.db.GetProfileAllCommand;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.RestoreAdminCommand;
import org.jalrelin.data.db.SetAdminConfigCommand;
import org.jalrelin.data.db.SetAdminProfileCommand;
import org.jalrelin.data.db.SetAdminSchemaCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.AdminNeighborData;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.replicate.GetSlaveReplicationProfileCommand;
import org.jalrelin.data.replicate.RestoreArchiveDataCommand;
import org.jalrelin.data.replicate.RestoreLatestDataCommand;
import org.jalrelin.data.replicate.RestoreProfileCommand;
import org.jalrelin.data.replicate.SetSlaveReplicationProfileCommand;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.soap.client.DataManagerReplication;
import org.jalrelin.data.soap.client.DataManagerReplicationService;
import org.jalrelin.data.soap.client.DataManagerReplicationServiceLocator;
import org.jalrelin.data.tools.ProfileSchemaProcessor;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is an obsolete one.
 */
public class AdministratorOLD {

	/**
	 * Set only by parseConf. It stays false unless the configuration says "master", so a file
	 * without a valid mode runs the slave branch of execute.
	 */
	boolean                    m_bMaster;
	AbstractData               m_AdminConf;
	/**
	 * Neighbor tree taken from the configuration's "AdminNeighbor" child. Its children are sites
	 * with "name" and "type" attributes, and each site's children are servers with "service",
	 * "url" and "linkStatus". getProfileAll, getSchema and checkNeighbor iterate it, so parseConf
	 * must have set it first.
	 */
	AbstractData               m_AdminNeighbor;
	/**
	 * Set to true whenever a server's linkStatus attribute in m_AdminNeighbor is changed. Nothing
	 * in this class resets it.
	 */
	boolean                    m_bAdminNeighborUpdated;
	String                     m_MasterURL;
	String                     m_MasterDataManagerURL;
	String                     m_Site;

	

	/**
	 * Command posted to the DatabaseAdapter that collects the sensors considered stopped. Read
	 * getStoppedSensorCollection only after execCommand has run and succeeded() is true.
	 */
	public class CheckStoppedSensorCommand implements IDbCommand
	{

		/**
		 *  このコマンドが成功したか否か．この値はexecCommandメソッドの実行直
		 *  後に有効です．
		 */
		boolean m_Succeeded;
		/**
		 * Filled by execCommand and never cleared, so running the same instance twice appends the
		 * rows again.
		 */
		Collection m_Collection = new ArrayList();

		public boolean succeeded()
		{
			return m_Succeeded;
		}

		public AbstractData getResult()
		{
			// This command puts its rows in m_Collection rather than in an AbstractData result.
			return null;
		}

		public Collection getStoppedSensorCollection()
		{
			return m_Collection;
		}
		/**
		 * このコマンドの名前（String）です．
		 */
		public String getCommandName()
		{
			return "CheckStoppedSensor";
		}

		/**
		 * このコマンドのバージョンを返します．いまのところ固定です．
		 */
		public short getImplVersion()
		{
			return 0x0100;
		}


		/**
		 * コマンドの処理を行います．その際，必要なリソースは作成します．
		 * @param connection データベースとつながったコネクション 
		 * @param config Configuration情報を含むマップ
		 */
		public void execCommand(Connection connection, java.util.Map config) throws Exception
		{
			Statement stmt = null;
			try{
				stmt = connection.createStatement();
				Calendar cal = Calendar.getInstance();
				// The cut-off is exactly one day before the current time when the command runs.
				cal.add(Calendar.DATE,-1);//1日前の時間
				// Selects each combined sensor that is marked working and has at least one element
				// whose raw.latest time is older than the cut-off. The rows are ordered by id. The
				// cut-off is inserted as text produced by Date.toString, so the database must be
				// able to compare that text with the time column.
				String sql = new StringBuffer()
								.append("SELECT id,ownerName,ownerMailAddress " )
								.append("FROM sensor.combined ")
								.append("WHERE id IN " )
								.append("(SELECT sensor.element.combined_id AS id ")
								.append("FROM raw.latest, sensor.element ")
								.append("WHERE raw.latest.id=sensor.element.id AND time<'")
								.append(cal.getTime().toString() )
								.append("')")
								.append("AND working='t' ORDER BY id")
								.toString();
				ResultSet rset = stmt.executeQuery(sql);
				while (rset.next()){
					String id=rset.getString("id");
					String ownerName=rset.getString("ownerName");
					String ownerMailAddress=rset.getString("ownerMailAddress");

					// Hashtable rejects null values. A row with a null owner name or address
					// therefore throws; the catch below then returns with m_Succeeded still false,
					// and the rows already added stay in the collection.
					Hashtable table=new Hashtable();
					table.put("id",id);
					table.put("ownerName",ownerName);
					table.put("ownerMailAddress",ownerMailAddress);
					m_Collection.add(table);
				}
				rset.close();
				m_Succeeded = true;
			}
			catch (Exception e) {
				// Any failure simply leaves m_Succeeded false. The finally block still closes the
				// statement.
				return;
			}finally{
				if (stmt != null){
					stmt.close();
				}
			}
		}
	}

	/**
	 * Asks each "child" site for its full profile collection and stores it in the database under
	 * that site's name. The site's servers are tried in order until one of them works. It throws
	 * once at the end, naming every site that failed, so one broken site does not stop the others
	 * from being processed.
	 */
	private void getProfileAll() throws Exception
	{
		String failed_sites = "";
		Iterator itr = m_AdminNeighbor.getChildren().iterator();
		while (itr.hasNext()){
			AbstractData adminSite = (AbstractData)itr.next();
			String site = (String)adminSite.getAttribute("name");
			String type = (String)adminSite.getAttribute("type");
			// Parent and other site types are skipped here; parents are handled by getSchema.
			if (type.equals("child") == true){
				Iterator itr2 = adminSite.getChildren().iterator();
				boolean b_succeeded = false;
				while (itr2.hasNext() && b_succeeded == false){
					AbstractData adminServer = (AbstractData)itr2.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					// Only servers offering the Admin200703 service are contacted. A site with no
					// such server ends up in the failure list through the check after this block.
					if (service.equals("Admin200703") == true){
						String profileAll = null;
						boolean linkAlive = false;
						try{
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							profileAll = admin.getProfileAll();
							linkAlive = true;
						} catch (Exception e){
							linkAlive = false;
						}
						// The linkStatus attribute is written only when it changes: a missing
						// status or one that differs from the new state. Repeated successful calls
						// leave the tree and the updated flag untouched.
						if (linkAlive == true && (linkStatus == null || linkStatus.equals("up") == false)){
							adminServer.setAttribute("linkStatus","up");
							m_bAdminNeighborUpdated = true;
						}
						if (linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false)){
							adminServer.setAttribute("linkStatus","down");
							m_bAdminNeighborUpdated = true;
						}
						if (profileAll != null){
							Document doc = Xml.parseXml(profileAll);
							if (doc == null){
								failed_sites += site + ", ";
								// This break ends the whole server loop for the site, so its
								// remaining servers are not tried after an unparseable reply. The
								// site is added to the list once, because the last-server check
								// below is skipped.
								break;
							}
							Element xml = doc.getDocumentElement();
							ParserFactory pf = ParserFactory.getInstance();
							AbstractParser sensorCollection_parser = pf.get("collection");
							AbstractData sensorCollection = null;
							try{
								sensorCollection = sensorCollection_parser.parse(xml);
							} catch (Exception e){
								e.printStackTrace();
								failed_sites += site + ", ";
								break;
							}
							try{
								SetAdminProfileCommand command = CommandFactory.createSetAdminProfileCommand(site, sensorCollection);
								DatabaseAdapter db = DatabaseAdapter.getInstance();
								db.postCommand(command);
								if (command.succeeded() == false){
									failed_sites += site + ", ";
									break;
								}
								// Setting this ends the server loop, so at most one server per
								// site has its profile stored in a cycle.
								b_succeeded = true;
							} catch (Exception e){
								e.printStackTrace();
								failed_sites += site + ", ";
								break;
							}
						}
					}
					// the site fails only once its last server has failed too
					if (b_succeeded == false && itr2.hasNext() == false){
						failed_sites += site + ", ";
					}
				} /* end while */
			} /* end if */
		} /* end while */
		// Example: if sites "a" and "b" both fail, the message ends with "a, b, ".
		if (failed_sites.length() >= 1){
			throw new Exception("Failed to get latest data from site: " + failed_sites);
		}
	}

	/**
	 * Fetches the admin schema from the first reachable Admin200703 server of a "parent" site and
	 * stores it. Once a schema string has been received, any parse or save error is thrown at once
	 * instead of trying the next server. A site with no parent returns quietly; a parent whose
	 * servers all fail causes the final throw.
	 */
	private void getSchema() throws Exception
	{
		boolean b_succeeded = false;
		boolean parent_certainly_exists = false;
		// Declared outside the loops, so it keeps a received schema. That is harmless here,
		// because once it is non-null the method either sets b_succeeded or throws.
		String schema = null;
		Collection children = m_AdminNeighbor.getChildren();
		// Having no neighbors at all counts as success, not as an error.
		if (children.size() == 0)
			return;
		Iterator itr = children.iterator();
		while (itr.hasNext() && b_succeeded == false){
			AbstractData adminSite = (AbstractData)itr.next();
			String type = (String)adminSite.getAttribute("type");
			if (type.equals("parent") == true){
				parent_certainly_exists = true;
				Iterator itr2 = adminSite.getChildren().iterator();
				while (itr2.hasNext() && b_succeeded == false){
					AbstractData adminServer = (AbstractData)itr2.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					if (service.equals("Admin200703") == true){
						boolean linkAlive = false;
						try{
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							schema = admin.getSchema();
							linkAlive = true;
						} catch (Exception e){
							linkAlive = false;
						}
						if (linkAlive == true && (linkStatus == null || linkStatus.equals("up") == false)){
							adminServer.setAttribute("linkStatus","up");
							m_bAdminNeighborUpdated = true;
						}
						if (linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false)){
							adminServer.setAttribute("linkStatus","down");
							m_bAdminNeighborUpdated = true;
						}
						if (schema != null){
							Document doc = Xml.parseXml(schema); //StringをXmlに
							if (doc == null){
								throw new Exception("An error occured while loading and parsing the specified schema file.");
							}
							Element xml = doc.getDocumentElement();
							ParserFactory pf = ParserFactory.getInstance();
							AbstractParser adminSchema_parser = pf.get("adminSchema");
							AbstractData adminSchema = null;
							try{
								adminSchema = adminSchema_parser.parse(xml);
							} catch (Exception e){
								e.printStackTrace();
								throw new Exception("An error occured while parsing the schema.");
							}
							try{
								SetAdminSchemaCommand command = CommandFactory.createSetAdminSchemaCommand(adminSchema);
								DatabaseAdapter db = DatabaseAdapter.getInstance();
								db.postCommand(command);
								if (command.succeeded() == false){
									throw new Exception("Failed to save the got schema");
								}
								b_succeeded = true;
							} catch (Exception e){
								e.printStackTrace();
								throw e;
							}
						}
					}
				} /* end while */
			} /* end if */
		} /* end while */
		// The final throw happens only when a parent existed and none of its servers gave a schema
		// that was saved.
		if (parent_certainly_exists){
			if (b_succeeded == false){
				throw new Exception("Failed to get schema..");
			}
		}
	}


	//DataManagerでデータ更新
	private void loadDataManager() throws Exception
	{
		GetProfileAllCommand getCommand = CommandFactory.createGetProfileAllCommand();
		GetAdminNeighborCommand neighbor = CommandFactory.createGetAdminNeighborCommand();
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		String site = null;
		AbstractData profile = null;

		try{
			db.postCommand(getCommand);
			if (getCommand.succeeded() == true){
				profile = getCommand.getResult();
			}
			db.postCommand(neighbor);
			if (neighbor.succeeded() == true){
				AbstractData sites = neighbor.getResult();
				Iterator itr = sites.getChildren().iterator();
				while (itr.hasNext()){
					AbstractData adminSite = (AbstractData)itr.next();
					// The first colleague wins; any later ones are ignored.
					if (adminSite.getAttribute("type").equals("colleague") == true){
						site = (String)adminSite.getAttribute("name");
						break;
					}
				}
			}
			if (profile != null){
				SetAdminProfileCommand command = CommandFactory.createSetAdminProfileCommand(site, profile);
				db.postCommand(command);
				if (command.succeeded() == true){
					System.out.println("Admin Updated...");
				}
			}

		} catch (Exception e){

		}
	}
	//MasterのDataManagerのデータを更新（Slaveのみ）
	private void copyMaster() throws Exception
	{
		if (m_bMaster == false && m_MasterURL != null){
			String replicated_xml = null;
			try{
				Admin200703Service srv = new Admin200703ServiceLocator();
				Admin200703_PortType admin = srv.getAdmin200703(new URL(m_MasterURL));
				replicated_xml = admin.replicate();
			} catch (Exception e){
				e.printStackTrace();
			}
			if (replicated_xml == null){
				throw new Exception("Failed to get master's replication..");
			}
			try{
				Document doc = Xml.parseXml(replicated_xml);
				Element root = doc.getDocumentElement();
				ParserFactory pf = ParserFactory.getInstance();
				AbstractParser adminReplicate_parser = pf.get("adminReplicate");
				AbstractData adminReplicate = adminReplicate_parser.parse(root);
				DatabaseAdapter db = DatabaseAdapter.getInstance();
				RestoreAdminCommand command = CommandFactory.createRestoreAdminCommand(adminReplicate);
				db.postCommand(command);
				if (command.succeeded() == false){
					throw new Exception("Failed to load master's replication..");
				}
				System.out.println("Master's replication was successfully loaded..");
			} catch (Exception e){
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Pulls the master DataManager's latest data, parses it with the replicate package's
	 * ParserFactory (not the expr one used elsewhere) and restores it locally. Failures are only
	 * printed, and no progress is recorded, so every call fetches the full latest set again.
	 */
	private void replicateLatestDataManager()
	{
		try{
			DataManagerReplicationService drps = new DataManagerReplicationServiceLocator();
			DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterDataManagerURL));
			String dataManager_string = srv.replicateLatestData();
			System.out.println(dataManager_string);
			Document doc = Xml.parseXml(dataManager_string);
			Element dataManager_xml = doc.getDocumentElement();
			//DataManager
			AbstractParser dm_parser = org.jalrelin.data.replicate.ParserFactory.getInstance().get("replicateDataManager");
			AbstractData dataManager = dm_parser.parse(dataManager_xml);
			//restore
			DatabaseAdapter db= DatabaseAdapter.getInstance();
			RestoreLatestDataCommand command = new RestoreLatestDataCommand(dataManager);
			db.postCommand(command);
			if(command.succeeded()==true){
				System.out.println("replicateLatestData succeeded..");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies the master's archive data in windows of 290 minutes, tracking progress through the
	 * "dataArchive" slave replication profile. Example: if the last done time is 10:00 and it is
	 * now 16:00, the comparator is 11:00. 10:00 is not after it, so 10:00–14:50 is fetched, and
	 * 14:50 is saved as done only if the restore succeeded. On the next tick 14:50 is after
	 * 11:00:01, so the method returns. It therefore catches up step by step and stops while it is
	 * less than 300 minutes behind.
	 */
	private void replicateNextArchiveDataManager()
	{
		try{
			Calendar comparator = null;
			Calendar from = null;
			Calendar to = null;
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			GetSlaveReplicationProfileCommand gscommand = new GetSlaveReplicationProfileCommand("dataArchive");
			db.postCommand(gscommand);
			if (gscommand.succeeded() == true){
				from = gscommand.getDone();
			} else {
				// With no stored progress it starts from a fixed point in time, so the first runs
				// walk forward through the whole archive one window per tick.
				from = Calendar.getInstance();
				from.set(2007, 0, 1, 0, 0, 0); //20070101
			}
			comparator = Calendar.getInstance();
			comparator.add(Calendar.MINUTE, -300); //5時間前
			if (from.after(comparator))
				return;
			to = Calendar.getInstance();
			to.setTimeInMillis(from.getTimeInMillis());
			// The window is 10 minutes shorter than the 300-minute lag threshold, so the end of a
			// window is never later than five hours ago.
			to.add(Calendar.MINUTE, 290);
			//データ取得
			DataManagerReplicationService drps = new DataManagerReplicationServiceLocator();
			DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterDataManagerURL));
			String dataManager_string = srv.replicateArchiveData(W3CTimestamp.toString(from), W3CTimestamp.toString(to));
			System.out.println(dataManager_string);
			Document doc = Xml.parseXml(dataManager_string);
			Element dataManager_xml = doc.getDocumentElement();
			//DataManager
			AbstractParser dm_parser = org.jalrelin.data.replicate.ParserFactory.getInstance().get("replicateDataManager");
			AbstractData dataManager = dm_parser.parse(dataManager_xml);
			//restore
			RestoreArchiveDataCommand command = new RestoreArchiveDataCommand(dataManager);
			db.postCommand(command);
			if (command.succeeded() == true){
				// Progress moves on only after a successful restore. A failed window is retried
				// from the same start on the next tick.
				SetSlaveReplicationProfileCommand sscommand = new SetSlaveReplicationProfileCommand("dataArchive", to);
				db.postCommand(sscommand);
				if (sscommand.succeeded() == true){
					System.out.println("archiveReplication succeeded...");
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same windowed catch-up as replicateNextArchiveDataManager, but for profile history. It uses
	 * the separate "profileArchive" progress entry and RestoreProfileCommand, so the two streams
	 * advance independently.
	 */
	private void replicateNextProfileDataManager()
	{
		try{
			Calendar comparator = null;
			Calendar from = null;
			Calendar to = null;
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			GetSlaveReplicationProfileCommand gscommand = new GetSlaveReplicationProfileCommand("profileArchive");
			db.postCommand(gscommand);
			if (gscommand.succeeded() == true){
				from = gscommand.getDone();
			} else {
				from = Calendar.getInstance();
				from.set(2007, 0, 1, 0, 0, 0); //20070101
			}
			comparator = Calendar.getInstance();
			comparator.add(Calendar.MINUTE, -300); //5時間前
			if (from.after(comparator))
				return;
			to = Calendar.getInstance();
			to.setTimeInMillis(from.getTimeInMillis());
			to.add(Calendar.MINUTE, 290);
			//データ取得
			DataManagerReplicationService drps = new DataManagerReplicationServiceLocator();
			DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterDataManagerURL));
			String dataManager_string = srv.replicateProfile(W3CTimestamp.toString(from), W3CTimestamp.toString(to));
			System.out.println(dataManager_string);
			Document doc = Xml.parseXml(dataManager_string);
			Element dataManager_xml = doc.getDocumentElement();
			//DataManager
			AbstractParser dm_parser = org.jalrelin.data.replicate.ParserFactory.getInstance().get("replicateDataManager");
			AbstractData dataManager = dm_parser.parse(dataManager_xml);
			//restore
			RestoreProfileCommand command = new RestoreProfileCommand(dataManager);
			db.postCommand(command);
			if (command.succeeded() == true){
				SetSlaveReplicationProfileCommand sscommand = new SetSlaveReplicationProfileCommand("profileArchive", to);
				db.postCommand(sscommand);
				if (sscommand.succeeded() == true){
					System.out.println("profileReplication succeeded...");
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Calls getNeighbor on every Admin200703 server of each parent and child site, not just the
	 * first working one. It records up or down in linkStatus, and compares the reply with the
	 * local tree through AdminNeighborData.getRelation. Errors are printed and never thrown.
	 */
	private void checkNeighbor()
	{
		Iterator itr = m_AdminNeighbor.getChildren().iterator();
		while (itr.hasNext()){
			AbstractData adminSite = (AbstractData)itr.next();
			String site = (String)adminSite.getAttribute("name");
			String type = (String)adminSite.getAttribute("type");
			if (type.equals("parent") == true){
				Iterator itr2 = adminSite.getChildren().iterator();
				while (itr2.hasNext()){
					AbstractData adminServer = (AbstractData)itr2.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					if (service.equals("Admin200703") == true){
						String neighbor = null;
						boolean linkAlive = false;
						try{
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							neighbor = admin.getNeighbor();
							linkAlive = true;
						} catch (Exception e){
							linkAlive = false;
						}
						if (linkAlive == true && (linkStatus == null || linkStatus.equals("up") == false)){
							adminServer.setAttribute("linkStatus","up");
							m_bAdminNeighborUpdated = true;
						}
						if (linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false)){
							adminServer.setAttribute("linkStatus","down");
							m_bAdminNeighborUpdated = true;
						}
						if (neighbor != null){
							try{
								Document doc = Xml.parseXml(neighbor);
								Element xml = doc.getDocumentElement();
								ParserFactory pf = ParserFactory.getInstance();
								AbstractParser adminNeighbor_parser = pf.get("adminNeighbor");
								AbstractData adminNeighbor = adminNeighbor_parser.parse(xml);
								// The relation value expected from a parent's neighbor data is
								// NEIGHBOR_PARENT, and from a child's NEIGHBOR_CHILD. Any other value
								// is only logged. The local neighbor data is not changed apart from
								// linkStatus.
								int relation = AdminNeighborData.getRelation(m_AdminNeighbor, adminNeighbor);
								if (relation != AdminNeighborData.NEIGHBOR_PARENT){
									System.err.println("Inconsistency neighbor site: " + site);
								}
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			} else if (type.equals("child") == true){
				Iterator itr2 = adminSite.getChildren().iterator();
				while (itr2.hasNext()){
					AbstractData adminServer = (AbstractData)itr2.next();
					String service = (String)adminServer.getAttribute("service");
					String url = (String)adminServer.getAttribute("url");
					String linkStatus = (String)adminServer.getAttribute("linkStatus");
					if (service.equals("Admin200703") == true){
						String neighbor = null;
						boolean linkAlive = false;
						try{
							Admin200703Service srv = new Admin200703ServiceLocator();
							Admin200703_PortType admin = srv.getAdmin200703(new URL(url));
							neighbor = admin.getNeighbor();
							linkAlive = true;
						} catch (Exception e){
							linkAlive = false;
						}
						if (linkAlive == true && (linkStatus == null || linkStatus.equals("up") == false)){
							adminServer.setAttribute("linkStatus","up");
							m_bAdminNeighborUpdated = true;
						}
						if (linkAlive == false && (linkStatus == null || linkStatus.equals("down") == false)){
							adminServer.setAttribute("linkStatus","down");
							m_bAdminNeighborUpdated = true;
						}
						if (neighbor != null){
							try{
								Document doc = Xml.parseXml(neighbor);
								Element xml = doc.getDocumentElement();
								ParserFactory pf = ParserFactory.getInstance();
								AbstractParser adminNeighbor_parser = pf.get("adminNeighbor");
								AbstractData adminNeighbor = adminNeighbor_parser.parse(xml);
								int relation = AdminNeighborData.getRelation(m_AdminNeighbor, adminNeighbor);
								if (relation != AdminNeighborData.NEIGHBOR_CHILD){
									System.err.println("Inconsistency neighbor site: " + site);
								}
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the whole parsed configuration in the database. Only a master calls it, at startup,
	 * and a failure throws out of execute's setup, which ends the program.
	 */
	private void setConf(AbstractData adminConfig) throws Exception
	{
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		SetAdminConfigCommand command = CommandFactory.createSetAdminConfigCommand(adminConfig);
		db.postCommand(command);
		if (command.succeeded() == true) {
			System.out.println("Configuration was successfully loaded...");
		} else {
			throw new Exception("configuration error...");
		}
	}

	/**
	 * Walks the configuration's top-level children. Parameters set the mode, the URLs and the site
	 * name. Unknown parameter names and other child types are ignored. If several "AdminNeighbor"
	 * children exist, the last one wins.
	 */
	private void parseConf(AbstractData adminConfig)
	{
		Iterator itr = adminConfig.getChildren().iterator();
		while (itr.hasNext()){
			AbstractData data = (AbstractData)itr.next();
			if (data.getDataType().equals("AdminConfigParameter") == true){
				AbstractData param = data;
				String name = (String)param.getAttribute("name");
				String value = (String)param.getAttribute("value");
				if (name.equals("mode") == true){
					if (value.equals("master") == true){
						m_bMaster = true;
					} else if (value.equals("slave") == true){
						m_bMaster = false;
					} else {
						System.err.println("Invalid mode:" + value);
					}
				} else if (name.equals("masterURL") == true){
					// The prefix check accepts only plain http URLs; any other value is logged and
					// discarded.
					if (value.startsWith("http://")){
						m_MasterURL = value;
					} else {
						System.err.println("Invalid master URL:" + value);
					}
				} else if (name.equals("masterDataManagerURL") == true){
					if (value.startsWith("http://")){
						m_MasterDataManagerURL = value;
					} else {
						System.err.println("Invalid masterDataManager URL:" + value);
					}
				} else if (name.equals("site") == true){
					m_Site = value;
				}
			} else if (data.getDataType().equals("AdminNeighbor") == true){
				m_AdminNeighbor = data;
			}
		}
	}

	/**
	 * Runs the database aggregation command. A failed command is not treated as an error here;
	 * only exceptions reach the caller.
	 */
	private void aggregateData() throws Exception
	{
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		AggregationCommand command = CommandFactory.createAggregationCommand();
		db.postCommand(command);
		if (command.succeeded() == true){
			System.out.println("Aggregation: Succeeded...");
		}
	}

	/**
	 * Loads every stored profile and prints the attribute warnings that ProfileSchemaProcessor
	 * reports for each combined entry to standard error. It changes nothing.
	 */
	private void profileSchemaChecker() throws Exception
	{
	DatabaseAdapter db = DatabaseAdapter.getInstance();
	GetProfileAllCommand command = new GetProfileAllCommand();
	db.postCommand(command);
	if (command.succeeded() == true){
		AbstractData collection = command.getResult();
		ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();
		Collection children = collection.getChildren();
		if (children != null){
	  	Iterator itr = children.iterator();
	  	while (itr.hasNext()){
				AbstractData combined = (AbstractData) itr.next();
				String warnings[] = schema.validateAttribute(combined);
				if (warnings != null){
					for (int i=0; i<warnings.length; i++){
						System.err.println(warnings[i]);
					}
				}
	  	}
		}
	}
	}

	/**
	 * Runs CheckStoppedSensorCommand and prints id, owner name and owner address for each stopped
	 * sensor to standard output. Nothing is printed when the command fails.
	 */
	private void checkStoppedSensor() throws Exception
	{
		DatabaseAdapter db = DatabaseAdapter.getInstance();

		CheckStoppedSensorCommand command = new CheckStoppedSensorCommand();

		db.postCommand(command);

		if (command.succeeded() == true){
			Collection collection = command.getStoppedSensorCollection();
	  	Iterator itr = collection.iterator();
	  	while (itr.hasNext()){
				Map combined = (Map) itr.next();
				System.out.println("id: " + combined.get("id"));
				System.out.println("ownerName: " + combined.get("ownerName"));
				System.out.println("ownerMailAddress: " + combined.get("ownerMailAddress"));
				System.out.println();
	  	}
		}
	}

	/**
	 * Parses the XML file with the "adminConfig" parser. A parse failure ends up in execute's
	 * outer catch, which ends the program.
	 */
	private AbstractData loadConf(String filepath) throws Exception
	{
		Document doc = Xml.parseXmlFile(filepath);
		Element root = doc.getDocumentElement();
		ParserFactory pf = ParserFactory.getInstance();
		AbstractParser adminConfig_parser = pf.get("adminConfig");
		AbstractData adminConfig = adminConfig_parser.parse(root);
		return adminConfig;
	}

	private void execute()
	{

		try{
			// The configuration file name is fixed.
			AbstractData adminConfig = loadConf("admin.conf.xml");
			parseConf(adminConfig);
			// Only a master stores its configuration in the database.
			if (m_bMaster == true){
				setConf(adminConfig);
			}
			// The counter ticks once per iteration, and each iteration sleeps one second plus the
			// time its work takes, so the modulo tests schedule tasks roughly in seconds. At loop
			// 0 the master runs aggregation, schema fetch, neighbor check, loadDataManager and the
			// profile audit together. Profiles follow at loop 1 and stopped sensors at loop 5,
			// which keeps them off that first tick.
			for (long loop=0;; loop++){
				try{
					if (m_bMaster == true){
						if (loop % 60 == 0){ //1分おき
							aggregateData();
						}
						if (loop % 3600 == 0){ //60分おき
							getSchema();
						}
						// A remainder of 1 puts this one tick after the schema fetch at 0, 3600
						// and so on, so profiles are fetched after a fresh schema.
						if (loop % 1800 == 1){//30分おき
							getProfileAll();
						}
						if (loop % 60 == 0){ //1分おき
							checkNeighbor();
						}
						// 55 and 50 do not divide the other periods, so these two tasks drift
						// against the rest.
						if (loop % 55 == 0){
							loadDataManager();
						}

						if (loop % 50 == 0){
							profileSchemaChecker();
						}
						if (loop % 3600 == 5){ //60分おき
							checkStoppedSensor();
						}
					} 
					else {
						//60秒毎にMasterのidのうち最新のものを取得する．
						if (loop % 60 == 5){
							replicateLatestDataManager();
						}
						//Profileは直ちに取得する．
						replicateNextProfileDataManager();
						//古いデータの取り扱い．ArchiveはMasterよりかなり遅れている
						//ので注意する．
						replicateNextArchiveDataManager();
						// At loop 0 this runs after the three copies above in the same tick.
						if (loop % 600 == 0){
							copyMaster();
						}
					}
					// An exception thrown earlier in the iteration skips this sleep as well as the
					// remaining tasks, so the next iteration starts at once.
					Thread.sleep(1000);
				} catch (Exception e){
					e.printStackTrace();
				}
			} /* end for */
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes no arguments. It runs the loop on the main thread until the process is stopped or
	 * setup fails.
	 */
	public static void main(String args[])
	{
		AdministratorOLD process = new AdministratorOLD();
		process.execute();
	}
	
}
