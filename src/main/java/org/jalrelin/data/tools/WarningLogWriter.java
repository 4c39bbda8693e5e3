/*
 * Runs a background thread that batches warning log messages from a LogMessageBuffer and writes
 * each batch to a file and by mail. The constructor reads the SMTP server, recipient and output
 * file from the configuration, then starts the thread itself, so building the object is enough to
 * begin consuming the queue. Each round waits for a message, lets more arrive for two seconds,
 * drains what is queued, and sends the joined lines to whichever outputs are configured.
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

public class WarningLogWriter extends Thread
{
    protected LogMessageBuffer m_WarningLogQueue;
    private String m_SmtpServer;
    private String m_MailAddress;
    private String m_OutputFilePath;
    
    public WarningLogWriter(LogMessageBuffer queue) {
	m_WarningLogQueue = queue;
	ConfigManager  config = ConfigManager.getInstance();
 	String smtpServer = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:smtpServer/text()");
 	String mailAddress = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:warning/c:mail/text()");
 	String outputFilePath = config.getStringParameter("/c:jalrelinConfiguration/c:logging/c:warning/c:file/text()");
	// JALRELIN_HOME must be set when an output file is configured, otherwise endsWith throws
	// NullPointerException.
	String home = System.getenv("JALRELIN_HOME");
	m_SmtpServer = smtpServer;
	// An address without "@" disables mail.
	if(mailAddress != null && mailAddress.contains("@"))
	    m_MailAddress = mailAddress;
	else
	    m_MailAddress = null;
	if(outputFilePath != null && !outputFilePath.equals("")) {
	    // Files go under the log directory of JALRELIN_HOME: "/opt/j" or "/opt/j/" with "warn.log"
	    // both give "/opt/j/log/warn.log".
	    if(home.endsWith("/"))
		m_OutputFilePath = new StringBuffer().append(home).append("log/").append(outputFilePath).toString();
	    else
		m_OutputFilePath = new StringBuffer().append(home).append("/log/").append(outputFilePath).toString();
	}
	else
	    m_OutputFilePath = null;
	start();
    }

    public void run() {
	for(;;) {
	    LogMessage msg = m_WarningLogQueue.acceptMessage();
	    if(msg == null) continue; // the wait ended with no message
	    try {
		// The pause lets later warnings join this batch rather than each one causing its own file
		// write and mail.
		Thread.sleep(2000);
	    } catch(Exception e) {
	    }
	    StringBuilder sb = new StringBuilder();
	    sb.append(createMessageLine(msg));
	    // Only the messages queued at this moment are drained; later ones wait for the next round.
	    int count = m_WarningLogQueue.count();
	    for(int i = 0; i < count; ++i) {
		msg = m_WarningLogQueue.popMessage();
		sb.append(createMessageLine(msg));
	    }
	    String outputMessage = sb.toString();
	    
	    if(m_OutputFilePath != null) {
		try {
		    // Opened in append mode and closed after each batch; write and mail failures are
		    // dropped silently and the loop goes on.
		    BufferedWriter writer = new BufferedWriter(new FileWriter(m_OutputFilePath, true));
		    writer.write(outputMessage);
		    writer.close();
		} catch(Exception e) {
		}
	    }
	    if(m_SmtpServer != null && m_MailAddress != null) {
		try { 
		    Properties props = System.getProperties(); 
		    // Sets the host on the JVM-wide system properties.
		    props.put("mail.smtp.host", m_SmtpServer); 
		    Session session = Session.getDefaultInstance(props); 
		
		    MimeMessage mimeMessage = new MimeMessage(session);
		    mimeMessage.setFrom(new InternetAddress("logdaemon@mail.example", 
							    "Live E! LogManager (NormalLog) Daemon", "iso-2022-jp"));
		    mimeMessage.setRecipients(Message.RecipientType.TO, m_MailAddress); 
		    mimeMessage.setSubject("Live E! Normal Log Output", "iso-2022-jp"); 
		    mimeMessage.setText(outputMessage, "iso-2022-jp"); 
		    mimeMessage.setHeader("Content-Type", "text/plain; charset=iso-2022-jp"); 
		    mimeMessage.setSentDate(new Date()); 
		    Transport.send(mimeMessage); 
		
		} catch(Exception e) {
		}
	    }
	}
    }

    /**
     * Formats "time logID message" ending in CRLF; a null message leaves an empty field after the
     * logID.
     */
    private String createMessageLine(LogMessage msg) {
	String logID = msg.getLogID();
	String time = msg.getTimestamp();
	String message = msg.getMessage();

	if(message == null) 
	    return new StringBuffer().append(time).append(" ").append(logID).append(" ").append("\r\n").toString();
	else
	    return new StringBuffer().append(time).append(" ").append(logID).append(" ").append(message).append("\r\n").toString();
    }
}
