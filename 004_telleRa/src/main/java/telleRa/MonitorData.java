/*
 * Carries a list of int arrays plus one untyped extra object; it has no behavior.
 */
package telleRa;

import java.util.ArrayList;

public class MonitorData {
	public ArrayList<int[]> values=new ArrayList<int[]>();
	public Object other;

}
