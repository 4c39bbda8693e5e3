/*
 * Serves replication dumps as XML strings. The three methods share one flow: build a dump command,
 * post it to the shared DatabaseAdapter, and on success serialize the command's result into a new
 * DOM document. Profile and archive dumps take a start and an end time that are passed to the
 * command unchanged, while the latest-data dump takes none. Errors come back as message strings,
 * never as thrown exceptions.
 */
package org.jalrelin.data.srv;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.replicate.DumpArchiveDataCommand;
import org.jalrelin.data.replicate.DumpLatestDataCommand;
import org.jalrelin.data.replicate.DumpProfileCommand;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;

public class DataManagerReplication200703 {
	public String replicateProfile(String timeStart, String timeEnd){
        LogManager.postNormal("service.DataManagerReplication200703.replicateProfile.begin", null);
		DatabaseAdapter db= DatabaseAdapter.getInstance();        
		try {
			// This method neither validates nor converts the two time strings.
			IDbCommand command = new DumpProfileCommand(timeStart,timeEnd);
			db.postCommand(command);
			// A command that finishes without success and without throwing leaves the try block
			// and ends in the 'unknown' message.
			if(command.succeeded()) {
				AbstractData data = command.getResult();
				Document doc = Xml.newDocument();
				// A null result on success is not checked here, unlike the admin replicate, so the
				// NullPointerException comes back as an internal-error message.
				String retXml =Xml.toString(data.getXml(doc));
				LogManager.postNormal("service.DataManagerReplication200703.replicateProfile.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataManagerReplication200703.replicateProfile.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataManagerReplication200703.replicateProfile.error", e.getMessage());
			return exp.getMessage();
		}
		// Reached only from the non-success path, since every caught exception returns inside its
		// catch block.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataManagerReplication200703.replicateProfile.error", "unknown");
		return exp.getMessage();
	}
	
	public String replicateLatestData(){
        LogManager.postNormal("service.DataManagerReplication200703.replicateLatestData.begin", null);
		DatabaseAdapter db= DatabaseAdapter.getInstance();        
		try {
			// Takes no arguments; the command alone decides what counts as latest.
			IDbCommand command = new DumpLatestDataCommand();
			db.postCommand(command);
			if(command.succeeded()) {
				AbstractData data = command.getResult();
				Document doc = Xml.newDocument();
				String retXml =Xml.toString(data.getXml(doc));
				LogManager.postNormal("service.DataManagerReplication200703.replicateLatestData.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataManagerReplication200703.replicateLatestData.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataManagerReplication200703.replicateLatestData.error", e.getMessage());
			return exp.getMessage();
		}
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataManagerReplication200703.replicateLatestData.error", "unknown");
		return exp.getMessage();
	}
	
	public String replicateArchiveData(String timeStart, String timeEnd){
        LogManager.postNormal("service.DataManagerReplication200703.replicateArchiveData.begin", null);
		DatabaseAdapter db= DatabaseAdapter.getInstance();        
		try {
			// Same contract as replicateProfile, applied to archived data within the given window.
			IDbCommand command = new DumpArchiveDataCommand(timeStart, timeEnd);
			db.postCommand(command);
			if(command.succeeded()) {
				AbstractData data = command.getResult();
				Document doc = Xml.newDocument();
				String retXml =Xml.toString(data.getXml(doc));
				LogManager.postNormal("service.DataManagerReplication200703.replicateArchiveData.end", null);
				return retXml;
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataManagerReplication200703.replicateArchiveData.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataManagerReplication200703.replicateArchiveData.error", e.getMessage());
			return exp.getMessage();
		}
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataManagerReplication200703.replicateArchiveData.error", "unknown");
		return exp.getMessage();
	}
}
