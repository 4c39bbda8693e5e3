/*
 * Inserts each aggregation child of one collection into the aggregation.month table through a
 * single prepared statement. The collection is fixed in the constructor. execCommand runs the
 * inserts on the caller's connection, and succeeded then reports whether every attempted row
 * executed. Children without id or time are skipped and do not count as failures.
 */
package org.jalrelin.data.replicate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.expr.AbstractData;

/**
 * 集計データを aggregation.month へ登録するコマンド.<br>
 * 
 */
public class SetReplicateAggMonthCollectionCommand
	implements	IDbCommand
{
	/**
	 * Supplies the rows through getChildren; it is read only when execCommand runs.
	 */
	AbstractData	m_AggregationCol;
	/**
	 * Stays false until execCommand finishes its loop with no failed row, and also stays false if
	 * execCommand throws.
	 */
	boolean			m_bSucceeded;

	public SetReplicateAggMonthCollectionCommand(AbstractData aggCol) {
		super();
		m_AggregationCol = aggCol;
		m_bSucceeded = false;
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.db.IDbCommand#succeeded()
	 */
	public boolean succeeded() {
		return(m_bSucceeded);
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
	 */
	public void execCommand(Connection connection, Map conf) throws Exception {
		PreparedStatement stmt = null;
		boolean failed = false;
		try {
			// 値はすべてパラメータとして渡す
			stmt = connection.prepareStatement("INSERT INTO aggregation.month (id,time,aggregationType,attrs,value,sValue) VALUES (?,?,?,?,?,?)");
			// The statement is prepared once and reused, with new parameters bound for each row.
			Iterator itr = m_AggregationCol.getChildren().iterator();
			while(itr.hasNext()) {
				AbstractData agg = (AbstractData)itr.next();
				if(agg==null) continue;
				String id = (String)agg.getAttribute("id");
				String time = (String)agg.getAttribute("time");
				String aggregationType = (String)agg.getAttribute("aggregationType");
				String attrs = (String)agg.getAttribute("attrs");
				String value = (String)agg.getAttribute("value");
				String sValue = (String)agg.getAttribute("sValue");
				// Rows missing id or time are skipped and do not change the result.
				if(id!=null && time!=null) {
					try {
						// id,time,at,value
						setParameter(stmt, 1, id);
						setParameter(stmt, 2, time);
						setParameter(stmt, 3, aggregationType);
						// A missing attrs is stored as the text {} rather than NULL. A missing
						// aggregationType, value or sValue becomes NULL.
						setParameter(stmt, 4, attrs!=null ? attrs : "{}");
						setParameter(stmt, 5, value);
						setParameter(stmt, 6, sValue);
						stmt.execute();
					} catch(Exception e) {
						// a failing row is printed and fails the command
						e.printStackTrace();
						// The loop goes on after a failure. With one bad row among ten, nine
						// statements still execute, but succeeded returns false.
						failed = true;
					}
				}
			}
			m_bSucceeded = !failed;
		} catch( Exception e ) {
			throw e;
		} finally {
			// Closes the statement on every path, including when an exception is rethrown.
			if (stmt != null) stmt.close();
		}
	}

	private static void setParameter(PreparedStatement stmt, int index, String value) throws SQLException {
		// Binds the text with JDBC type OTHER; a null value becomes an SQL NULL of that type.
		if(value!=null) {
			stmt.setObject(index, value, Types.OTHER);
		} else {
			stmt.setNull(index, Types.OTHER);
		}
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.db.IDbCommand#getCommandName()
	 */
	public String getCommandName() {
		return("SetReplicateAggMonthCollection");
	}

	/* (非 Javadoc)
	 * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
	 */
	public short getImplVersion() {
		return( 0x0100 );
	}
	/* (非 Javadoc)
	 * @see org.jalrelin.data.db.IDbCommand#getResult()
	 */
	public AbstractData getResult() {
		return(null);
	}
}
