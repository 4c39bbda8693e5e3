/*
 * Contract for a database command: execCommand runs on a connection the caller supplies, then
 * succeeded and getResult report the outcome.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;

public interface IDbCommand {

	/**
	 * returns the version of the implementation
	 */
	public short getImplVersion();
	public String getCommandName();

	public void execCommand(Connection connection, Map conf) throws Exception;
	
	public AbstractData getResult();
	public boolean succeeded();
}
