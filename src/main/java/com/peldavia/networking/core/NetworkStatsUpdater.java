package com.peldavia.networking.core;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.StorageManager;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Tracks packet send times and errors of the controller client and reports the statistics to a listener
 */
public class NetworkStatsUpdater implements NBEControllerClient.OnCommunicationErrorListener 
{
	/**
	 * Holds the last 50 results. An entry of -1 marks an error, and any other entry is a send time
	 * in whole milliseconds, 0 for a reply in under 1 ms.
	 */
	private ConcurrentLinkedQueue<Long> packetStatusQueue;
	private final int PACKET_STATUS_QUEUE_SIZE = 50; // amount of packets saved
	private long ERROR_PACKET = -1;
	private OnNetworkStatsMessageListener listener;
	private StorageManager storageManager;
	private final int MAX_ERROR_PERCENTAGE = 25;
	private final int MAX_PACKET_SEND_TIME_AVERAGE = 700;
	private AtomicInteger numberOfPacketsSend;
	private AtomicInteger numberOfErrors;
	
	public interface OnNetworkStatsMessageListener
	{
		public void onPackageLossAcceptable(float errorPercentage);
		public void onPackageLossCritical(float errorPercentage);
		public void onPackageSuccess(int amountSend, int amountFailed);
		public void onPacketFail(int amountSend, int amountFailed);
		public void onPacketSend(int amountSend, int amountFailed, float errorPercentage); // when a new packet have been send
	}
	
	public NetworkStatsUpdater(UDPService udpService)
	{
		// Registers itself as the client's listener when it is constructed.
		udpService.getClient().setListener(this);
		packetStatusQueue = new ConcurrentLinkedQueue<Long>();
		storageManager = new StorageManager();
		numberOfPacketsSend = new AtomicInteger(0);
		numberOfErrors = new AtomicInteger(0);
	}
	
	public void setListener(OnNetworkStatsMessageListener listener)
	{
		this.listener = listener;
	}
	
	public void resetPacketStatusQueue()
	{
		 this.packetStatusQueue.clear();
	}
	
	@Override
	public void onPacketSend(int requestSize) 
	{
		numberOfPacketsSend.incrementAndGet();
		// Only counts the send and reports the statistics. The queue is filled by onSuccess and
		// onError.
		checkErrorPercentage(false);	
	}
	
	@Override
	public void onError(Throwable e) 
	{
		numberOfErrors.incrementAndGet();
		enqueuePacketStatus(ERROR_PACKET);
		if (listener == null)
		{
			return;
		}

		listener.onPacketFail(numberOfPacketsSend.get(), numberOfErrors.get());
	}

	
	@Override
	public void onSuccess(long package_send_time) // on Success store send time and notify listener
	{
		enqueuePacketStatus(package_send_time);
		if (listener == null)
		{
			return;
		}
		
		listener.onPackageSuccess(numberOfPacketsSend.get(), numberOfErrors.get());
	}

	public void enqueuePacketStatus(long sendTime)
	{
		// Adding and then polling the oldest entry is not atomic, so concurrent callers can
		// briefly leave the size above 50.
		packetStatusQueue.add(sendTime);
		if (packetStatusQueue.size() > PACKET_STATUS_QUEUE_SIZE) // remove oldest object if larger than PACKET_STATUS_QUEUE_SIZE this is non blocking so it should run fast
		{
			packetStatusQueue.poll();
		}		
		
		if (listener == null)
		{
			return;
		}

		listener.onPacketSend(numberOfPacketsSend.get(), numberOfErrors.get(), getCurrentErrorPercentage());
	}
	
	/**
	 * used predominantly in onPacketSend method..
	 * logs the current stats, optionally saves them to file, and reports critical or acceptable loss
	 * 
	 * @param saveToFile
	 */
	public void checkErrorPercentage(boolean saveToFile)
	{
		float currentErrorPercentage = getCurrentErrorPercentage();
		float sendTimeAverage = getCurrentSendTimeAverage();
		if (saveToFile)
		{
			String graphicLogString = makeGraphicLogString();
			String timeStamp = DateTime.now().toString(DateTimeFormat.forPattern("dd/MM/yy - HH:mm:ss"));
	
			try 
			{
				storageManager.appendToFileOnExternalDir("netstatsLog", timeStamp);
				storageManager.appendToFileOnExternalDir("netstatsLog", "error in percent : " + currentErrorPercentage);
				storageManager.appendToFileOnExternalDir("netstatsLog", "Current send time avarage " + sendTimeAverage);
				storageManager.appendToFileOnExternalDir("netstatsLog", "last 50 packages : " + graphicLogString + "\n\n");
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			Logs.getInstance().createLog("current packet stats", timeStamp + " | Current error percent: " + currentErrorPercentage + ", Average send time: " + sendTimeAverage);
			Logs.getInstance().createLog("current packet stats", graphicLogString);
			Logs.getInstance().createLog("current packet stats", "");
		}	
		else
		{
			Logs.getInstance().createLog("current packet stats", "Current error percent " + currentErrorPercentage + "| Size of list : " + packetStatusQueue.size());
			Logs.getInstance().createLog("current packet stats", "Current send time average " + sendTimeAverage);
		}
		
		// A packet is reported critical if more than 25% of packets had errors or the average send
		// time is above 700. Otherwise it is reported acceptable.
		if (currentErrorPercentage > MAX_ERROR_PERCENTAGE || sendTimeAverage > MAX_PACKET_SEND_TIME_AVERAGE)
		{
			if (listener == null)
			{
				return;
			}
			listener.onPackageLossCritical(currentErrorPercentage);
		}
		else
		{
			if (listener == null)
			{
				return;
			}
			listener.onPackageLossAcceptable(currentErrorPercentage);
			
		}	
	}
	
	/**
	 * Check percentage throughout the whole list.
	 */
	public float getCurrentErrorPercentage()
	{
		int errorAmount = 0;
		int totalAmount = 0;
		for ( Long sendTime : packetStatusQueue)
		{
			totalAmount++;
			if ( sendTime == ERROR_PACKET )
			{
				errorAmount++;
			}
		}
		
		// With no packets kept the method returns 0 instead of dividing by zero.
		if ( totalAmount == 0)
		{
			return 0;
		}
		// Share of the packets kept (at most the last 50). For example, 5 errors among 10 entries
		// give 50%.
		return ((float)errorAmount / (float)totalAmount) * 100;
	}
	
	public synchronized float getCurrentSendTimeAverage()
	{
		long sumOfSendTimes = 0;
		long amountOfPackages = 0;
		for ( Long sendTime : packetStatusQueue)
		{
			// Only successful send times count. The division is integer division before the
			// result becomes a float, for example 1001/2 gives 500.
			if ( sendTime != ERROR_PACKET )
			{
				amountOfPackages++;
				sumOfSendTimes += sendTime.longValue();
			}
		}
		
		// With no successful packets the method returns 0 instead of dividing by zero.
		if ( amountOfPackages == 0)
		{
			return 0;
		}
		
		return sumOfSendTimes / amountOfPackages;
	}
	
	public synchronized String makeGraphicLogString()
	{
		String graphicLogString = packetStatusQueue.toString();
		
		return graphicLogString;
	}
}
