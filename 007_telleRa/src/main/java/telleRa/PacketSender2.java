package telleRa;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * Base of the agent's traffic threads (MSRP, TCP send and receive): the sending flag that keeps
 * them going, a listening socket for the server side, and the replay of a captured TCP stream.
 */
public class PacketSender2 extends Thread
{
	public boolean sending = false;
	public ServerSocket serverSocket = null;
	/**
	 * chunks of a captured stream (StreamAssembler.chunks) that sendFrames replays
	 */
	public ArrayList<TimeSlot> chunks = null;

	/**
	 * Writes the chunks' payloads at their time offsets from the first chunk, until all are sent
	 * or sending stops.
	 */
	public void sendFrames(OutputStream out, boolean flushEach)
	{
		if (chunks == null)
			return;
		try
		{
			long start = System.currentTimeMillis();
			for (TimeSlot slot : chunks)
			{
				if (!sending || GlobalConfig.stopRequested)
					break;
				long wait = start + slot.rangeStart - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
				out.write(slot.payload);
				if (flushEach)
					out.flush();
			}
			out.flush();
		}
		catch (Exception e)
		{
			LogUtil.error(getLogTag(), "public void sendFrames():" + e.getMessage(), e);
		}
	}

	public String getLogTag()
	{
		return "";
	}
}
