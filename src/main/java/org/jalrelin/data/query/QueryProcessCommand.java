/*
 * Answers a parsed query from this site's entries in admin.neighbor and builds a queryResponse.
 * execCommand first reads the colleague row (this site) and the parent row. It then matches the
 * query's name predicate ("*.suffix", "*" or an exact name) against this site's name. On a match
 * it lists sites, putting this site in the response and other sites under redirectTo. Otherwise it
 * redirects to a child one level nearer the target, or to the parent. Call execCommand before
 * succeeded() and getResult(); createAdminSite turns each row's JSON server column into
 * adminServer children.
 */
package org.jalrelin.data.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

public class QueryProcessCommand implements IDbCommand {

	/**
	 * The parsed query; its data type must be "Query" for execCommand to do anything beyond
	 * creating an empty response.
	 */
	AbstractData m_Query;
	/**
	 * Null until execCommand runs, then set before the try, so getResult returns a possibly
	 * partial response even when the command failed.
	 */
	AbstractData m_QueryResponse;
	/**
	 * Becomes true only when execCommand's try block completes without an exception.
	 */
	boolean m_bSucceeded;

	public QueryProcessCommand (AbstractData query) {
		m_Query = query;
		m_bSucceeded = false;
	}

	public boolean succeeded() {
		return m_bSucceeded;
	}

	public AbstractData getResult() {
		return m_QueryResponse;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();
		// The response is created before any database work, so an early exception still leaves an
		// empty queryResponse to return.
		m_QueryResponse = df.create("queryResponse");

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			if (m_Query.getDataType().equals("Query")) {
				boolean includeChildren = false;
				String targetSite = null;
				// A missing name attribute makes startsWith throw; the catch below prints it and
				// succeeded() stays false.
				String namePredicate = (String) m_Query.getAttribute("name");
				// "*.a.b" gives targetSite "a.b" with children included; "*" gives "", which every
				// site name ends with; anything else is an exact site name.
				if (namePredicate.startsWith("*.")) {
					includeChildren = true;
					targetSite = namePredicate.substring(2);
				} else if (namePredicate.equals("*")) {
					includeChildren = true;
					targetSite = "";
				} else {
					targetSite = namePredicate;
				}

				String mySite = null;
				String mySiteServer = null;
				String parentSite = null;
				String parentSiteServer = null;
				// If several colleague or parent rows exist, the last one read in the loop
				// overwrites the earlier ones.
				String sql = "SELECT name,type,server FROM admin.neighbor WHERE type='colleague' OR type='parent';";
				ResultSet rset = stmt.executeQuery(sql);
				while (rset.next()) {
					String name = rset.getString(1);
					String type = rset.getString(2);
					String server = rset.getString(3);
					if (type.equals("colleague")) {
						mySite = name;
						mySiteServer = server;
					} else if (type.equals("parent")) {
						parentSite = name;
						parentSiteServer = server;
					}
				}
				rset.close();

				// process
				boolean includeParent = false;
				boolean bMatches = false;
				// With mySite "b.c", "*.b.c" matches exactly, while "*.c" matches by suffix and
				// also sets includeParent, because the query reaches above this site.
				if (includeChildren) {
					if (targetSite.equals(mySite)) {
						bMatches = true;
					} else if (mySite.endsWith(targetSite)) {
						bMatches = true;
						includeParent = true;
					}
				} else {
					if (targetSite.equals(mySite))
						bMatches = true;
				}

				if (bMatches) {
					AbstractData adminSite = null;
					boolean hasRedirect = false;
					AbstractData redirect = df.create("redirectTo");
					if (includeParent && parentSite != null) {
						adminSite = createAdminSite(df, parentSite, null, parentSiteServer);
						redirect.append(adminSite);
						hasRedirect = true;
					}
					if (includeChildren) {
						// The generated SQL must return name and server columns; this site's own
						// row goes into the response, and each other row becomes a redirect entry.
						sql = ((QueryData) m_Query).generateSQL();
						rset = stmt.executeQuery(sql);
						while (rset.next()) {
							String name = rset.getString("name");
							String server = rset.getString("server");
							if (!name.equals(mySite)) {
								adminSite = createAdminSite(df, name, null, server);
								redirect.append(adminSite);
								hasRedirect = true;
							} else {
								adminSite = createAdminSite(df, mySite, null, mySiteServer);
								m_QueryResponse.append(adminSite);
							}
						}
					}
					// An exact-name match answers with this site alone and adds no redirect.
					if (!includeParent && !includeChildren) {
						adminSite = createAdminSite(df, mySite, null, mySiteServer);
						m_QueryResponse.append(adminSite);
					}
					// An empty redirectTo is never attached, so responses without redirects carry
					// only admin sites.
					if (hasRedirect)
						m_QueryResponse.append(redirect);
				} else {
					boolean hasRedirect = false;
					AbstractData redirect = df.create("redirectTo");
					// The target lies below this site, so pick the child one label nearer to it:
					// with mySite "b.c" and target "x.a.b.c", prefixIndex is 4, the '.' search
					// from 2 finds index 1, and nextTargetSite becomes "a.b.c".
					if (targetSite.endsWith(mySite)) {
						String nextTargetSite = null;
						int prefixIndex = targetSite.lastIndexOf(mySite);
						// A prefixIndex below 2 leaves no room for a label and dot in front of
						// mySite, so nextTargetSite stays null and no redirect is made.
						if (prefixIndex >= 2) {
							int nextPrefixIndex = targetSite.lastIndexOf('.', prefixIndex - 2);
							// For target "a.b.c" no earlier dot exists, so the whole target is
							// already the direct child.
							if (nextPrefixIndex >= 0)
								nextTargetSite = targetSite.substring(nextPrefixIndex + 1);
							else
								nextTargetSite = targetSite;
						}
						if (nextTargetSite != null) {
							// The child is looked up by exact name; with no matching row the
							// response stays empty.
							PreparedStatement pstmt = connection.prepareStatement("SELECT name,server FROM admin.neighbor WHERE name=?;");
							pstmt.setString(1, nextTargetSite);
							rset = pstmt.executeQuery();
							if (rset.next()) {
								String name = rset.getString(1);
								String server = rset.getString(2);
								AbstractData adminSite = createAdminSite(df, name, null, server);
								redirect.append(adminSite);
								hasRedirect = true;
							}
							rset.close();
							pstmt.close();
						}
					} else if (parentSite != null) {
						AbstractData adminSite = createAdminSite(df, parentSite, null, parentSiteServer);
						redirect.append(adminSite);
						hasRedirect = true;
					}

					if (hasRedirect)
						m_QueryResponse.append(redirect);
				}
			}
			m_bSucceeded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// stmt is closed here; an exception thrown by close itself leaves the method.
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "QueryProcess";
	}

	public short getImplVersion() {
		return 0x0100;
	}

	/**
	 * Callers here pass null for type. The server string must be a JSON array of objects with
	 * "service" and "url"; "linkStatus" is optional. On a parse or key error the trace is printed,
	 * and the site is returned with only the servers appended before the error.
	 */
	private AbstractData createAdminSite(DataFactory df, String name, String type, String server) {
		AbstractData adminSite = df.create("adminSite");
		adminSite.setAttribute("name", name);
		adminSite.setAttribute("type", type);

		try {
			JSONArray server_array = new JSONArray(server);
			int len = server_array.length();
			for (int i = 0; i < len; i ++) {
				AbstractData adminService = df.create("adminServer");
				JSONObject obj = server_array.getJSONObject(i);
				String service = obj.getString("service");
				String url = obj.getString("url");
				String linkStatus = null;
				// isNull is true both for a missing key and for a JSON null, and either case
				// leaves linkStatus null.
				if (!obj.isNull("linkStatus")) {
					linkStatus = obj.getString("linkStatus");
				}
				adminService.setAttribute("service", service);
				adminService.setAttribute("url", url);
				adminService.setAttribute("linkStatus", linkStatus);
				adminSite.append(adminService);
			}
			return adminSite;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adminSite;
	}

}
