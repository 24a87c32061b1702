package telleRa;

/**
 * Counts the server-mode users whose listening socket is bound (or could not be), and wakes
 * whoever waits on lock for them before the clients start.
 */
public class Sync
{
	public static Object lock = new Object();
	public static int signalled = 0;

	public static void signal()
	{
		synchronized (lock)
		{
			signalled++;
			lock.notifyAll();
		}
	}
}
