/*
 * One log entry: id, text and timestamp string, set by LogManager when the message is posted.
 */
package org.jalrelin.data.tools;

public class LogMessage
{
	String m_LogID;
	String m_W3CTimestamp;
	String m_Message;

	LogMessage(){}

	LogMessage(String log_id,String msg, String time)
	{
		m_LogID = log_id;
		m_Message = msg;
		m_W3CTimestamp = time;
	}

	public String getLogID() { return m_LogID; }
	public String getMessage() { return m_Message; }
	public String getTimestamp() {return m_W3CTimestamp; }
}
