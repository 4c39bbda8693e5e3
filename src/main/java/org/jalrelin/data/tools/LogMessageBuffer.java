/*
 * FIFO queue of LogMessage guarded by its own monitor: postMessage adds a message and wakes every
 * waiting thread, acceptMessage waits when the queue is empty, and peekMessage and popMessage
 * return null at once when it is empty.
 */
package org.jalrelin.data.tools;

import java.util.LinkedList;
import java.util.Queue;

public class LogMessageBuffer
{
	Queue m_MessageQueue;

	LogMessageBuffer()
	{
		m_MessageQueue  = new LinkedList(); 
	}

	public synchronized void postMessage(LogMessage msg)
	{
		m_MessageQueue.offer(msg);
		notifyAll();
	}

	public synchronized LogMessage peekMessage()
	{
		return (LogMessage)m_MessageQueue.peek();
	}

	public synchronized LogMessage popMessage()
	{
		return (LogMessage)m_MessageQueue.poll();
	}


	public synchronized LogMessage acceptMessage(long timeout)
	{
		if( m_MessageQueue.size() > 0 )
			return (LogMessage)m_MessageQueue.poll();

		try{
			// Per Object.wait, a timeout of 0 waits until notified.
			wait(timeout);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Checks again because the wait can end by timeout, interrupt or spurious wakeup with the
		// queue still empty, which gives null.
		if( m_MessageQueue.size() > 0 )
			return (LogMessage)m_MessageQueue.poll();
		else
			return null;
	}

	public synchronized LogMessage acceptMessage()
	{
		if( m_MessageQueue.size() > 0 )
			return (LogMessage)m_MessageQueue.poll();

		try{
			wait();
		}catch(Exception e){
			e.printStackTrace();
		}

		if( m_MessageQueue.size() > 0 )
			return (LogMessage)m_MessageQueue.poll();
		else
			return null;
	}
	public synchronized int count() { return m_MessageQueue.size(); }

}
