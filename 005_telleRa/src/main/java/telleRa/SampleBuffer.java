/*
 * Holds a fixed 4000 by 2 array of long samples and a separate long count.
 */
package telleRa;

public class SampleBuffer {
	public long[][] samples = new long[4000][2];
	public long count;
}
