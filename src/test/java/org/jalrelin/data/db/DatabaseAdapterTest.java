package org.jalrelin.data.db;

import org.jalrelin.TestDatabase;
import org.junit.Test;

public class DatabaseAdapterTest {

	/** A command that finds the connection closed, as a failed reconnect leaves it, opens it again. */
	@Test
	public void aClosedConnectionIsOpenedAgain() throws Exception {
		// It is closed twice, before two different commands, so reopening is checked more than
		// once.
		DatabaseAdapter.getInstance().m_SqlConnection.close();
		TestDatabase.post(new GetAdminConfigCommand());
		DatabaseAdapter.getInstance().m_SqlConnection.close();
		TestDatabase.post(new GetAdminProfileCommand());
	}
}
