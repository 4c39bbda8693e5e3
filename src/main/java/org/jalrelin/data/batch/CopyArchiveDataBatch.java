/*
 * Pulls archived data from the master in fixed time windows until this slave has caught up to a
 * set distance behind the present. Each loop pass reads the last completed time from the slave
 * replication profile and compares it with now minus the threshold. It then fetches the window
 * from that time to that time plus the scope through the master's replication service, restores it
 * locally, and records the window end as the new completed time. Because the next pass rereads
 * that record, the windows advance one after another. A failed restore or a failed profile update
 * stops the loop.
 */
package org.jalrelin.data.batch;

import java.net.URL;
import java.util.Calendar;

import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.replicate.GetSlaveReplicationProfileCommand;
import org.jalrelin.data.replicate.ParserFactory;
import org.jalrelin.data.replicate.RestoreArchiveDataCommand;
import org.jalrelin.data.replicate.SetSlaveReplicationProfileCommand;
import org.jalrelin.data.soap.client.Admin200703Service;
import org.jalrelin.data.soap.client.Admin200703ServiceLocator;
import org.jalrelin.data.soap.client.Admin200703_PortType;
import org.jalrelin.data.soap.client.DataManagerReplication;
import org.jalrelin.data.soap.client.DataManagerReplicationService;
import org.jalrelin.data.soap.client.DataManagerReplicationServiceLocator;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.W3CTimestamp;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CopyArchiveDataBatch implements AbstractBatch {
	int m_Interval;
	String m_MasterURL;
	String m_MasterAdminURL;
	String m_DefaultStart;
	/**
	 * Threshold and scope amounts are counted in the units named by their matching base fields,
	 * which accept second, minute, hour, day or month.
	 */
	int m_ThresholdTime;
	String m_ThresholdTimeBase;
	int m_ScopeTime;
	String m_ScopeTimeBase;
	public CopyArchiveDataBatch() {
		ConfigManager config = ConfigManager.getInstance();
		m_MasterURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:masterURL/text()");
		m_MasterAdminURL = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:masterAdminURL/text()");
		m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyAdmin/c:interval/text()");
		m_DefaultStart = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:archiveDataUpdate/c:start/text()");
		m_ThresholdTime = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:archiveDataUpdate/c:thresholdTime/text()");
		m_ThresholdTimeBase = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:archiveDataUpdate/c:thresholdTimeBase/text()");
		m_ScopeTime = config.getIntParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:archiveDataUpdate/c:scopeTime/text()");
		m_ScopeTimeBase = config.getStringParameter("/c:jalrelinConfiguration/c:slave/c:copyDataManager/c:archiveDataUpdate/c:scopeTimeBase/text()");
		if (m_Interval <= 0) m_Interval = 600;
		// Zero is kept for the threshold; a scope of zero or less falls back to 600.
		if (m_ThresholdTime < 0) m_ThresholdTime = 600;
		// Any other base value, or none, is treated as seconds.
		if (m_ThresholdTimeBase == null || !m_ThresholdTimeBase.matches("second|minute|hour|day|month"))
			m_ThresholdTimeBase = "second";
		if (m_ScopeTime <= 0) m_ScopeTime = 600;
		if (m_ScopeTimeBase == null || !m_ScopeTimeBase.matches("second|minute|hour|day|month"))
			m_ScopeTimeBase = "second";
	}
	public int interval() {
		return m_Interval;
	}
	public void execute() throws Exception {
		LogManager.postNormal("slave.copyDataManager.archiveDataUpdate.begin", null);
		boolean bTry = true;
		try {
			Calendar comparator = null;
			Calendar from = null;
			Calendar to = null;
		    DatabaseAdapter db = DatabaseAdapter.getInstance();
			// bTry is cleared only by a failed restore or a failed profile update; the normal exit
			// is the return below, once the window start is recent enough.
			while (bTry) {
				// まず最後に取得完了した日時取得（slave_replication_profileから）
			    GetSlaveReplicationProfileCommand gscommand = 
			    	new GetSlaveReplicationProfileCommand("dataArchive");
			    db.postCommand(gscommand);
		    	if (gscommand.succeeded()) {
		    		// 完了した日時XXXXの次の日時(scope付き)を対象とする
		    		from = gscommand.getDone();
		    	} else {
		    		// 情報なければ（本数初の場合）デフォルト時間の次の日時(scope付き)を指定
		    		from = W3CTimestamp.parse(m_DefaultStart);
		    	}
				// The cutoff is rebuilt on each pass from the current clock, so a long run keeps
				// moving it forward. For example, a threshold of 600 seconds at 12:30:00 gives a
				// cutoff of 12:20:00. A start of 12:20:00 still runs because after is strict,
				// while a start of 12:20:01 ends the batch.
				comparator = Calendar.getInstance();
				if (m_ThresholdTimeBase.equals("second"))
					comparator.add(Calendar.SECOND, - m_ThresholdTime);
				else if (m_ThresholdTimeBase.equals("minute"))
					comparator.add(Calendar.MINUTE, - m_ThresholdTime);
				else if (m_ThresholdTimeBase.equals("hour"))
					comparator.add(Calendar.HOUR, - m_ThresholdTime);
				else if (m_ThresholdTimeBase.equals("day"))
					comparator.add(Calendar.DATE, - m_ThresholdTime);
				else if (m_ThresholdTimeBase.equals("month"))
					comparator.add(Calendar.MONTH, - m_ThresholdTime);
				// 始点<=現在-範囲ならば実行、さもなければここで打ち止め（バッチ完了）
		    	if (from.after(comparator))
		    		return;
		    	// そうした条件を満たす時刻を指定
		    	to = Calendar.getInstance();
		    	// to is a separate Calendar, so adding the scope does not move the start time used
		    	// in the request and in the log.
		    	to.setTimeInMillis(from.getTimeInMillis());
		    	// With scope 600 seconds and from 12:00:00, the window is 12:00:00 to 12:10:00.
		    	if (m_ScopeTimeBase.equals("second"))
					to.add(Calendar.SECOND, m_ScopeTime);
				else if (m_ScopeTimeBase.equals("minute"))
					to.add(Calendar.MINUTE, m_ScopeTime);
				else if (m_ScopeTimeBase.equals("hour"))
					to.add(Calendar.HOUR, m_ScopeTime);
				else if (m_ScopeTimeBase.equals("day"))
					to.add(Calendar.DATE, m_ScopeTime);
				else if (m_ScopeTimeBase.equals("month"))
					to.add(Calendar.MONTH, m_ScopeTime);
				
				LogManager.postNormal("slave.copyDataManager.archiveDataUpdate.message", 
					"Updating rawArchive at " + W3CTimestamp.toString(from));
		    	
				try {
				    Admin200703Service admins = new Admin200703ServiceLocator();
				    Admin200703_PortType admin = admins.getAdmin200703(new URL(m_MasterAdminURL));
				    String masterURL = admin.queryService("DataManagerReplication200703");
				    if (masterURL != null && masterURL.startsWith("http://"))
				    	m_MasterURL = masterURL;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				DataManagerReplicationService drps= new DataManagerReplicationServiceLocator();
				DataManagerReplication srv = drps.getDataManagerReplication200703(new URL(m_MasterURL));
				// The request spans from to to as W3C timestamps; a null parse result makes the
				// next call throw into the outer handler.
				String dataManager_string = 
					srv.replicateArchiveData(W3CTimestamp.toString(from), W3CTimestamp.toString(to));
				Document doc = Xml.parseXml(dataManager_string);
				Element dataManager_xml = doc.getDocumentElement();
				AbstractParser dm_parser = ParserFactory.getInstance().get("replicateDataManager");
				AbstractData dataManager = dm_parser.parse(dataManager_xml);
		    	IDbCommand command = new RestoreArchiveDataCommand(dataManager);
		    	db.postCommand(command);
		    	// The window end is recorded only after the data is restored, so a failed restore
		    	// leaves the old completed time for a later run to retry.
		    	if (command.succeeded()) {
			    	IDbCommand sscommand = 
			    		new SetSlaveReplicationProfileCommand("dataArchive", to);
			    	db.postCommand(sscommand);
			    	if (sscommand.succeeded()) {
			    		LogManager.postNormal("slave.copyDataManager.archiveDataUpdate.message", 
			    			"Successfully loaded..");
					} else {
						LogManager.postError("slave.copyDataManager.archiveDataUpdate.error", 
							"Failed to update \"slave replication profile\".");
						bTry = false;
					}
		    	} else {
					LogManager.postError("slave.copyDataManager.archiveDataUpdate.error", 
						"Failed to save replicated raw archive data.");
					bTry = false;
		    	}
			}
		} catch (Exception e) {
			// Any exception ends the whole batch run; the end message below is still posted.
			LogManager.postError("slave.copyDataManager.archiveDataUpdate.error", e.getMessage());
		}
		LogManager.postNormal("slave.copyDataManager.archiveDataUpdate.end", null);
	}
	public String getBatchName() {
		return "CopyArchiveData";
	}
}
