/*
 * Background thread that takes error messages from a LogMessageBuffer in batches, appends each
 * batch to a file under JALRELIN_HOME/log and mails it through SMTP, depending on the
 * configuration. The constructor reads the SMTP server, recipient and file name through
 * ConfigManager and then starts the thread itself, so creating the object is enough to begin
 * consuming. run blocks for one message, pauses two seconds so more can arrive, then drains what
 * is queued at that moment into one text block.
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

public class ErrorLogWriter extends Thread
{
	protected LogMessageBuffer m_ErrorLogQueue;
	private String m_SmtpServer;
	private String m_MailAddress;
	private String m_OutputFilePath;

	public ErrorLogWriter(LogMessageBuffer queue)
	{
		m_ErrorLogQueue = queue;

		// Configuration
		String smtp_server,mail_address,file_path;

		ConfigManager config = ConfigManager.getInstance();
		smtp_server  = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:smtpServer/text()");
		mail_address = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:error/c:mail/text()");
		file_path    = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:error/c:file/text()");
		String home   = System.getenv("JALRELIN_HOME");

		m_SmtpServer = smtp_server;

		// A null recipient, or one without "@", turns mail output off.
		if( mail_address != null && mail_address.contains("@") )
			m_MailAddress = mail_address;
		else
			m_MailAddress = null;

		if( file_path == null || file_path.equals("") )
			m_OutputFilePath = null;
		else{
			// Uses JALRELIN_HOME directly; ConfigManager has already exited the process when that
			// variable is unset or empty.
			if( home.endsWith("/") )
				m_OutputFilePath = home + "log/" + file_path;
			else
				m_OutputFilePath = home + "/log/" + file_path;
		}
		start();
	}

	public void run()
	{
		for(;;){
			// Can return null when the wait ends with no message; the writer then waits again.
			LogMessage  msg = m_ErrorLogQueue.acceptMessage();
			if( msg == null ) continue;
			try{ Thread.sleep(2000); }catch(Exception e){};	// Delay 2 sec.
			StringBuilder sb = new StringBuilder();

			// Concatenate messages as more as possible.
			sb.append(createMessageLine(msg));
			// Takes the count once, so messages posted while the batch is drained wait for the
			// next batch; the writer is the only consumer of this queue, so popMessage finds each
			// counted message.
			int count = m_ErrorLogQueue.count();
			for(int i=0; i<count; i++){
				msg = m_ErrorLogQueue.popMessage();
				sb.append(createMessageLine(msg));
			}
			String output_message = sb.toString();

			// File output
			if( m_OutputFilePath != null ){
				try{
					// Opens the file in append mode for each batch and closes it right after, so
					// nothing stays open between batches.
					BufferedWriter writer = new BufferedWriter(new FileWriter(m_OutputFilePath,true));
					writer.write(output_message);
					writer.close();
				}catch(Exception e){
				}
			}

			// Mail output
			if( m_SmtpServer != null && m_MailAddress != null ){
				// Exceptions are swallowed, so a failed send drops mail for this batch only, and
				// the file output above has already happened.
				try{
					// Puts the SMTP host into the JVM-wide system properties, not a private copy.
					Properties props = System.getProperties();
					props.put("mail.smtp.host", m_SmtpServer);
					Session session = Session.getDefaultInstance(props);
					MimeMessage mimeMessage = new MimeMessage(session);
					mimeMessage.setFrom(new InternetAddress("logmanager@mail.example","Live E! LogManager (NormalLog) Daemon","iso-2022-jp"));
					mimeMessage.setRecipients(Message.RecipientType.TO,m_MailAddress);
					mimeMessage.setSubject("Live E! Normal Log Output","iso-2022-jp");
					mimeMessage.setText(output_message,"iso-2022-jp");
					mimeMessage.setHeader("Content-Type","text/plain; charset=iso-2022-jp");
					mimeMessage.setSentDate(new Date());
					Transport.send(mimeMessage);
				}catch(Exception e){
				}
			}

		}
	}

	/**
	 * Builds "time log_id body" ending in CRLF, e.g. time "T", id "db", body "down" gives "T db
	 * down\r\n"; a null body leaves "T db \r\n".
	 */
	private String createMessageLine(LogMessage msg)
	{
		String log_id = msg.getLogID();
		String time   = msg.getTimestamp();
		String body   = msg.getMessage();
		if( body == null )
			return new StringBuffer(String.valueOf(time)).append(" ")
			                             .append(log_id).append(" ")
			                             .append("\r\n").toString();
		else
			return new StringBuffer(String.valueOf(time)).append(" ")
			                             .append(log_id).append(" ")
			                             .append(body).append("\r\n").toString();
	}
}
