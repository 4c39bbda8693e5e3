/*
 * Writes normal log messages taken from a shared LogMessageBuffer, in batches, to a file and by
 * mail. The constructor reads the logging settings and starts the thread. run() blocks in
 * acceptMessage, waits two seconds so that more messages can arrive, and drains the pending count.
 * It joins the messages into one text that is appended to the file and sent as a single mail. Each
 * output is skipped when its settings are missing.
 */
package org.jalrelin.data.tools;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class NormalLogWriter extends Thread
{
	protected LogMessageBuffer m_NormalLogQueue;
	private String m_SmtpServer;
	private String m_MailAddress;
	private String m_OutputFilePath;

	public NormalLogWriter(LogMessageBuffer queue)
	{
		m_NormalLogQueue = queue;

		// Get Configuration
		ConfigManager config = ConfigManager.getInstance();
		String smtpServer = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:smtpServer/text()");
		String mailAddress = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:normal/c:mail/text()");
		String outputFilePath = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:normal/c:file/text()");
		String home = System.getenv("JALRELIN_HOME");
		m_SmtpServer = smtpServer;
		// An address without "@" turns mail output off.
		if(mailAddress != null && mailAddress.contains("@") == true)
			m_MailAddress = mailAddress;
		else
			m_MailAddress = null;
		// The file name is taken relative to $JALRELIN_HOME/log, e.g. home "/opt/jalrelin" and
		// "normal.log" give "/opt/jalrelin/log/normal.log".
		if(outputFilePath != null && outputFilePath.equals("") == false)
		{
			if(home.endsWith("/"))
				m_OutputFilePath = home + "log/" + outputFilePath;
			else
				m_OutputFilePath = home + "/log/" + outputFilePath;
		}
		else
			m_OutputFilePath = null;

		// Start to process
		start();
	}

	@Override
	public void run()
	{
		while(true)
		{
			LogMessage msg = m_NormalLogQueue.acceptMessage();
			if(msg == null) continue; // the wait ended with no message
			try
			{
				// Messages posted during this pause join the same batch, so a burst gives one file
				// write and one mail.
				Thread.sleep(2000);
			}
			catch(Exception ex)
			{
			} // sleep
			StringBuilder sb = new StringBuilder();
			sb.append(this.createMessageLine(msg));
			// The count is taken once, so messages arriving during the drain wait for the next
			// batch.
			int count = m_NormalLogQueue.count();
			for(int i = 0; i < count; i++)
			{
				msg = m_NormalLogQueue.popMessage();
				sb.append(this.createMessageLine(msg));
			}
			String outputMessage = sb.toString();

			// Output to File
			if(m_OutputFilePath != null)
			{
				try
				{// Append data into file
					// The file is reopened in append mode for each batch; a write error drops the
					// batch for the file but still lets the mail be sent.
					BufferedWriter writer = new BufferedWriter(new FileWriter(m_OutputFilePath, true));
					writer.write(outputMessage);
					writer.close();
				}
				catch(Exception ex)
				{ // bad file
				}
			}

			// Mail Message if necessary
			if(m_SmtpServer != null && m_MailAddress != null)
			{
				try
				{
					Properties props = System.getProperties();
					props.put("mail.smtp.host", m_SmtpServer);
					Session session = Session.getDefaultInstance(props);
					MimeMessage mimeMessage = new MimeMessage(session);
					mimeMessage.setFrom(new InternetAddress("logmanager@mail.example", "Live E! LogManager (NormalLog) Daemon", "iso-2022-jp"));
					mimeMessage.setRecipients(Message.RecipientType.TO, m_MailAddress);
					mimeMessage.setSubject("Live E! Normal Log Output", "iso-2022-jp");
					mimeMessage.setText(outputMessage, "iso-2022-jp");
					mimeMessage.setHeader("Content-Type", "text/plain; charset=iso-2022-jp");
					mimeMessage.setSentDate(new Date());
					Transport.send(mimeMessage);
				}
				catch(Exception ex)
				{ // bad smtp
				}
			}
		}
	}

	/**
	 * Formats one line as "timestamp logID message" ending in CRLF; a null message leaves a
	 * trailing space before the line end.
	 */
	private String createMessageLine(LogMessage msg)
	{
		String logID = msg.getLogID();
		String time = msg.getTimestamp();
		String message = msg.getMessage();
		if(message == null)
			return time + " " + logID + " " + "\r\n";
		else
			return time + " " + logID + " " + message + "\r\n";
	}
}
