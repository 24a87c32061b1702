/*
 * Mutable holder pairing a timestamp with a list of long values.
 */
package telleRa;

import java.util.ArrayList;

public class TimeBucket {
	public long timestamp;
	public ArrayList<Long> values;
}
