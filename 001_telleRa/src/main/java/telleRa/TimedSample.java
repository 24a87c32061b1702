/*
 * Mutable holder pairing a count and an index with a running total.
 */
package telleRa;

public class TimedSample {	
	public int		count = 0;
	public int		index = 0;
	public long		total = 0;
}
