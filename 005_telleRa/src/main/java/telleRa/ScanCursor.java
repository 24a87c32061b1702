/*
 * Holds four public long counters; index starts at -1, the rest at 0.
 */
package telleRa;

public class ScanCursor {

	
	public long offset;
	public long index 	= -1;
	public long count;
	public long total;
	
}
