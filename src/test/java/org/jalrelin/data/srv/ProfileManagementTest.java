/*
 * Checks profile writing, password change and schema reads against a cleaned database. The admin
 * topology and schema are loaded, and one group is registered with Temperature.
 */
package org.jalrelin.data.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jalrelin.TestDatabase;
import org.jalrelin.util.Base64Coder;
import org.junit.Before;
import org.junit.Test;

/**
 * ProfileManagement200703 and SchemaDistribution200703, over the admin schema the daemon loads.
 */
public class ProfileManagementTest {

	static final String ID = "live-e.org/Test/00000014/";

	ProfileManagement200703 management = new ProfileManagement200703();

	@Before
	public void setUp() throws Exception {
		TestDatabase.clean();
		TestDatabase.loadTopologyAndSchema();
		TestDatabase.register(ID, "Temperature");
	}

	/**
	 * Combined profile for ID, authorized with the registered password, carrying the given
	 * attributes and a new Pressure sensor.
	 */
	static String profile(String attributes) {
		return "<sensorGroup xmlns=\"http://live-e.org/DataType/2007/03/\" class=\"combined\" id=\"" + ID
			+ "\" authorization=\"" + Base64Coder.encodeString(TestDatabase.PASSWD) + "\" " + attributes
			+ "><sensor id=\"" + ID + "Pressure\" sensorType=\"Pressure\"/></sensorGroup>";
	}

	@Test
	public void setProfileIsCheckedAgainstTheSchema() throws Exception {
		// Attributes known to the schema are accepted and stored, along with the added sensor.
		assertEquals("<true />", management.setProfile(profile("latitude=\"35.3\" organization_jpn=\"Lab\"")));
		String stored = management.getProfile(ID);
		assertTrue(stored, stored.contains("organization_jpn=\"Lab\"") && stored.contains("sensorType=\"Pressure\""));
		assertTrue(management.getProfileAll("JST", "English").contains("latitude=\"35.3\""));
		// An attribute the schema lacks, or a non-numeric latitude, gets <warning />, and the
		// check after shows the stored latitude still 35.3.
		assertEquals("<warning />", management.setProfile(profile("colour=\"red\"")));
		assertEquals("<warning />", management.setProfile(profile("latitude=\"north\"")));
		assertTrue(management.getProfile(ID).contains("latitude=\"35.3\""));
	}

	@Test
	public void updatePassword() {
		String old = Base64Coder.encodeString(TestDatabase.PASSWD), next = Base64Coder.encodeString("11111111");
		assertEquals("<true />", management.updatePassword(ID, old, next));
		// Once the password is changed, the old one is refused.
		assertTrue(management.updatePassword(ID, old, next).contains("type=\"authentication\""));
	}

	@Test
	public void schemaAndLocales() {
		// Each locale is listed by code with its name.
		assertTrue(management.getAvailableLocales().contains("<locale code=\"jpn\" name=\"Japanese\"/>"));
		assertTrue(management.getProfileSchema().contains("name=\"location\""));
		SchemaDistribution200703 distribution = new SchemaDistribution200703();
		assertTrue(distribution.getLocaleSchema().contains("<locale code=\"eng\" name=\"English\"/>"));
		// The distributed schema marks location as multilanguage.
		assertTrue(distribution.getProfileSchema().contains("multilanguage=\"true\" name=\"location\""));
	}
}
