/*
 * A plain mutable holder for a count, an index and a long file offset.
 */
package telleRa;

public class LogCursor {
	public int count = 0;
	public int index = 0;
	public long offset = 0;
}
