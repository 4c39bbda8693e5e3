/*
 * Drives the admin SOAP service through the generated client against a server with one merged
 * sensor, checking neighbours, profiles, schema, the replication dump, service lookup and search.
 * The dump is then rewritten with a namespace prefix and restored through the restore-admin
 * command, showing that the parser reads prefixed elements.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.jalrelin.TestDatabase;
import org.jalrelin.TestServer;
import org.jalrelin.data.batch.DataManagerProfileMergeBatch;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.util.Xml;
import org.junit.Test;

public class AdminServiceTest {

	static final String ID = "live-e.org/Test/00000007/";

	@Test
	public void siteAdministrationOverSoap() throws Exception {
		TestServer.start();
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
		TestDatabase.register(ID, "Temperature");
		// The merge fills the admin profiles that getProfileAll, replicate and search read.
		new DataManagerProfileMergeBatch().execute();

		Admin200703_PortType admin = new Admin200703ServiceLocator().getAdmin200703(new URL(TestServer.URL + "Admin200703"));
		assertTrue(admin.getNeighbor().contains("<site name=\"local\" type=\"colleague\">"));
		assertTrue(admin.getProfileAll().contains("id=\"" + ID + "\""));
		String schema = admin.getSchema();
		assertTrue(schema, schema.contains("name=\"latitude\"") && schema.contains("code=\"jpn\""));
		String replicate = admin.replicate();
		assertTrue(replicate, replicate.startsWith("<adminReplicate") && replicate.contains("id=\"" + ID + "\"")
			&& replicate.contains("name=\"sensorType\""));
		String url = admin.queryService("DataProvider200703");
		// The lookup returns the named service's address on port 18765; any host is accepted.
		assertTrue(url, url.matches("http://[^/]+:18765/axis/services/DataProvider200703"));
		// An unknown service name gives an answer of type noServerResolved rather than an
		// exception.
		assertTrue(admin.queryService("NoSuchService").contains("type=\"noServerResolved\""));
		String found = admin.search("<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\">"
			+ "<filter attrName=\"id\" eq=\"" + ID + "\" targetClass=\"combined\"/></query>");
		assertTrue(found, found.contains("<site name=\"local\""));
		// The filter's prefix is bound to the query namespace, so the filter must still apply, and
		// an id that does not exist returns no local site.
		String prefixedQuery = admin.search("<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\""
			+ " xmlns:q=\"http://live-e.org/Query/2007/03/\"><q:filter attrName=\"id\" eq=\"no/such/\" targetClass=\"combined\"/></query>");
		assertTrue(prefixedQuery, !prefixedQuery.contains("<site name=\"local\""));
		// A filter with no value still matches, so the site is returned.
		String unbounded = admin.search("<query domain=\"admin\" name=\"*\" xmlns=\"http://live-e.org/Query/2007/03/\">"
			+ "<filter attrName=\"id\" targetClass=\"combined\"/></query>");
		assertTrue(unbounded, unbounded.contains("<site name=\"local\""));

		// what a slave restores, also when the elements carry a namespace prefix
		String prefixed = replicate.replaceAll("<(/?)(\\w+)", "<$1a:$2").replace("xmlns=", "xmlns:a=");
		// The table is emptied first, so the row found afterwards can only come from the restore.
		TestDatabase.sql("DELETE FROM admin.neighbor");
		AbstractData data = ParserFactory.getInstance().get("adminReplicate").parse(Xml.parseXml(prefixed).getDocumentElement());
		TestDatabase.post(CommandFactory.createRestoreAdminCommand(data));
		assertEquals("colleague", TestDatabase.query("SELECT type FROM admin.neighbor WHERE name='local'"));
	}
}
