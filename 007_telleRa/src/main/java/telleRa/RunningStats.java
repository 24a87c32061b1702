package telleRa;

public class RunningStats
{

	public Object statsLock = new Object();
	public Object countLock = new Object();
	public long sum = 0;
	public int minimum = Integer.MAX_VALUE;
	public int maximum = 0;
	public long sumOfSquares = 0;
	public int count = 0;
	public int errorCount = 0;

	public void record(int value)
	{
		synchronized (statsLock)
		{
			sum += value;
			sumOfSquares += (long) value * value;
			if (value > maximum)
			{
				maximum = value;
			}
			if (value < minimum)
			{
				minimum = value;
			}
			count++;
		}
	}
	public void recordError()
	{
		synchronized (countLock)
		{
			errorCount++;
		}
	}
}
