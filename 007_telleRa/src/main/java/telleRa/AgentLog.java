package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Messages the load agent sends to the controller's run log. A frame is: level (0 error, 2
 * info), 0xFF, 4-byte seconds since the run started, a one-byte name length and the name (the
 * user, channel or stream the message is about), a 4-byte text length and the text, which is
 * the given parts joined. Frames wait in pending until the agent's link to the controller sends
 * them. The local log is LogUtil.
 */
public class AgentLog
{
	/**
	 * Log level the controller asked for; 3 also sends the field values that scripts extract.
	 */
	public static int sendLevelLimit = 0;
	public static long startMillis = System.currentTimeMillis();
	public static LinkedBlockingQueue<byte[]> pending = new LinkedBlockingQueue<byte[]>();
	public static HashSet<String> marked = new HashSet<String>();

	public static void sendSimpleFrame(int level, byte[] name, byte[] text)
	{
		sendFrame(level, name, text, null, null);
	}

	public static void sendFrame(int level, byte[] name, byte[] part1, byte[] part2, byte[] part3)
	{
		try
		{
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (part1 != null)
				text.write(part1);
			if (part2 != null)
				text.write(part2);
			if (part3 != null)
				text.write(part3);
			int nameLength = (name == null) ? 0 : Math.min(name.length, 255);
			byte[] frame = new byte[11 + nameLength + text.size()];
			frame[0] = (byte) level;
			frame[1] = (byte) 0xFF;
			Bytes.putValue((System.currentTimeMillis() - startMillis) / 1000, 4, frame, 2);
			frame[6] = (byte) nameLength;
			if (nameLength > 0)
				System.arraycopy(name, 0, frame, 7, nameLength);
			Bytes.putValue(text.size(), 4, frame, 7 + nameLength);
			System.arraycopy(text.toByteArray(), 0, frame, 11 + nameLength, text.size());
			pending.offer(frame);
		}
		catch (Exception e)
		{
			LogUtil.error("AgentLog", "sendFrame:" + e.getMessage(), e);
		}
	}

	/**
	 * Writes a message to the local log the first time it comes; repeats are dropped.
	 */
	public static void markOnce(String message)
	{
		synchronized (marked)
		{
			if (marked.add(message))
				LogUtil.warn("AgentLog", message);
		}
	}
}
