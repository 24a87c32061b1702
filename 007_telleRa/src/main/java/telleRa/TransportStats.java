package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Transport counters of the virtual users: bytes received, and per stats key the connections
 * made and refused, and the TLS connections accepted.
 */
public class TransportStats
{
	public static long byteTotal = 0;
	public static Object byteTotalLock = new Object();
	/**
	 * stats key: {connected, failed}
	 */
	public static ConcurrentHashMap<Integer, int[]> connections = new ConcurrentHashMap<Integer, int[]>();
	public static int sslConnections = 0;

	public static void addReceived(int count)
	{
		if (count <= 0)
			return;
		synchronized (byteTotalLock)
		{
			byteTotal += count;
		}
	}

	public static void connected(int key)
	{
		count(key, 0);
	}

	public static void connectFailed(int key)
	{
		count(key, 1);
	}

	public static synchronized void count(int key, int which)
	{
		connections.computeIfAbsent(key, k -> new int[2])[which]++;
	}

	public static synchronized void sslConnected()
	{
		sslConnections++;
	}
}
