package telleRa;

/**
 * Holds up to 4000 pairs of longs. count is kept separately from the array length.
 */
public class SampleBufferBuildB {
	public long[][] samples = new long[4000][2];
	public long count;
}
