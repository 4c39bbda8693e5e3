/*
 * Static entry point that stamps each posted message with the current time and queues it on one of
 * three buffers by severity, each read by its own writer. The first post builds all three buffers
 * and writers, and ErrorLogWriter's constructor reads the configuration, so that first post also
 * needs JALRELIN_HOME.
 */
package org.jalrelin.data.tools;

import java.util.TimeZone;

import org.jalrelin.util.W3CTimestamp;

public class LogManager
{
	private static LogManager m_Singleton = null;
	private static TimeZone m_TZ = null;

	private NormalLogWriter m_NormalLogWriter;
	private WarningLogWriter m_WarningLogWriter;
	private ErrorLogWriter m_ErrorLogWriter;

	private LogMessageBuffer m_NormalLogBuffer;
	private LogMessageBuffer m_WarningLogBuffer;
	private LogMessageBuffer m_ErrorLogBuffer;

	private LogManager()
	{
		m_NormalLogBuffer  = new LogMessageBuffer();
		m_WarningLogBuffer = new LogMessageBuffer();
		m_ErrorLogBuffer   = new LogMessageBuffer();
		m_NormalLogWriter  = new NormalLogWriter(m_NormalLogBuffer);
		m_WarningLogWriter = new WarningLogWriter(m_WarningLogBuffer);
		m_ErrorLogWriter   = new ErrorLogWriter(m_ErrorLogBuffer);
		m_Singleton = this;
	}

	/**
	 * Creates the instance lazily; the constructor assigns m_Singleton itself.
	 */
	private static LogManager getInstance()
	{
		if( m_Singleton == null )
			new LogManager();
		return m_Singleton;
	}

	/**
	 * The default time zone is read once and kept, so later changes to the JVM default do not
	 * affect timestamps.
	 */
	private static String getCurTime()
	{
		if( m_TZ == null )
			m_TZ = TimeZone.getDefault();
		return W3CTimestamp.toString(System.currentTimeMillis(),m_TZ);
	}

	public static void postNormal(String log_id,String msg)
	{
		LogMessage logmsg = new LogMessage(log_id,msg,getCurTime());
		getInstance().m_NormalLogBuffer.postMessage(logmsg);
	}

	public static void postWarning(String log_id,String msg)
	{
		LogMessage logmsg = new LogMessage(log_id,msg,getCurTime());
		getInstance().m_WarningLogBuffer.postMessage(logmsg);
	}

	public static void postError(String log_id,String msg)
	{
		LogMessage logmsg = new LogMessage(log_id,msg,getCurTime());
		getInstance().m_ErrorLogBuffer.postMessage(logmsg);
	}

}
