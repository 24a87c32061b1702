package telleRa;

/**
 * Slows a reader down to a bit rate. counter[0] holds the bytes read so far, counter[1] the
 * System.nanoTime() of the start.
 */
public class ThroughputLimiter
{
	public static void doLimit(int count, long[] counter, int kbps)
	{
		if (kbps <= 0 || counter == null)
			return;
		counter[0] += count;
		// bits over kbit/s gives ms
		long dueNanos = counter[0] * 8000000L / kbps;
		long aheadMillis = (dueNanos - (System.nanoTime() - counter[1])) / 1000000L;
		if (aheadMillis > 0)
		{
			try
			{
				Thread.sleep(aheadMillis);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
