/*
 * Pairs an owner object with a growable list of int arrays.
 */
package telleRa;

import java.util.ArrayList;

public class RangeList {
    public Object owner;
    public ArrayList<int[]> ranges = new ArrayList<int[]>();
}
