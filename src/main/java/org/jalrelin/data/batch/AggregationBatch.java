/*
 * Runs the aggregation step on a schedule: it posts one aggregation command to the database again
 * and again while each pass succeeds and the command asks for another pass, and it logs begin and
 * end messages around the work.
 */
package org.jalrelin.data.batch;

import org.jalrelin.data.db.AggregationCommand;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;

public class AggregationBatch implements AbstractBatch {
	int m_Interval;
	public AggregationBatch() {
		ConfigManager config = ConfigManager.getInstance();
		m_Interval = config.getIntParameter("/c:jalrelinConfiguration/c:master/c:aggregator/c:interval/text()");
		// A missing or non-positive configured interval falls back to 300.
		if (m_Interval <= 0) m_Interval = 300;
	}
	public int interval() {
		return m_Interval;
	}
	public void execute() throws Exception {
		LogManager.postNormal("master.aggregator.begin", null);
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			AggregationCommand command = CommandFactory.createAggregationCommand();
			boolean tryNext = true;
			// The same command object is reposted on each pass; its tryNext result decides whether
			// another pass follows, and a failed pass ends the loop.
			while (tryNext) {
				db.postCommand(command);
				if (command.succeeded())
					tryNext = command.tryNext();
				else {
					LogManager.postError("master.aggregator.error", "Aggregation Failed..");
					tryNext = false;
				}
			}
		} catch (Exception e) {
			LogManager.postError("master.aggregator.error", e.getMessage());
			// Returning here skips the end message, so only a run without an exception logs it.
			return;
		}
		LogManager.postNormal("master.aggregator.end", null);
	}
	public String getBatchName() {
		return "Aggregation";
	}
}
