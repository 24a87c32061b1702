package telleRa;

/**
 * Plain holder. All four ints start at 0 and name starts at null.
 */
public class ThresholdInfo {
    public int first = 0;
    public int second = 0;
    public int third = 0;
    public int fourth = 0;
    public String name = null;

    /**
     * Build B's agent command: the threshold of statistics node id as "id,low,high,action,users".
     */
    public void appendTo(StringBuilder sb, int id) {
        sb.append(id).append(",").append(first).append(",").append(second).append(",").append(third).append(",").append(fourth);
    }
}
