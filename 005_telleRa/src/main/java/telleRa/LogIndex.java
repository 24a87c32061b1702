/*
 * A plain holder that pairs one long offset with a list of long offsets.
 */
package telleRa;

import java.util.ArrayList;

public class LogIndex {
	public long offset;
	public ArrayList<Long> offsets;
}
