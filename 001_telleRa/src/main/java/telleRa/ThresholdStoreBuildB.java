package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Shared list of threshold entries; write turns it into text lines and read rebuilds it from them.
 */
public class ThresholdStoreBuildB {
    public static ArrayList<ResourceNode> thresholds = new ArrayList<ResourceNode>();

    /**
     * The header line is written even when the list is empty. Each entry becomes one line:
     * "1,<parent key>" or "0", then the fields separated by commas.
     */
    public static void write(StringBuilder sb) {
        sb.append("threshold:\r\n");
        int size = thresholds.size();
        if (size == 0)
            return;
        for (int i = 0; i < size; i++) {
            ResourceNode p = thresholds.get(i);
            if (p instanceof MonitorResourceNode) {
                sb.append("1,");
                sb.append(((MonitorAgentNode) p.getParent()).getUserObject());
            } else {
                sb.append("0");
            }

            sb.append(",");
            sb.append(p._$6);
            sb.append(",");
            sb.append(p._$3._$4);
            sb.append(",");
            sb.append(p._$3._$5);
            sb.append(",");
            sb.append(p._$3._$3);
            sb.append(",");
            sb.append(p._$3._$2);

            // A non-empty _$1 is attached to the _$2 field after a backtick, so read can split it
            // off again.
            if (p._$3._$1 != null && p._$3._$1.length() > 0)
                sb.append("`").append(p._$3._$1);

            sb.append(",");
            sb.append(p._$2);
            sb.append("\r\n");
        }
    }

    /**
     * Parses one line made by write, and the field order must match it exactly. Entries that find
     * returns null for are dropped without notice.
     */
    public static void read(String command, StatisticsTree root) {
        StringTokenizer st = new StringTokenizer(command, ",");
        String key = null;
        if (st.nextToken().equals("1")) {
            key = st.nextToken();
        }
        ResourceNode p = find(key, Integer.valueOf(st.nextToken()).intValue(), root);
        if (p != null) {
            p._$3 = new IIIlllIlIlIlIIIl();
            p._$3._$4 = Integer.valueOf(st.nextToken());
            p._$3._$5 = Integer.valueOf(st.nextToken());
            p._$3._$3 = Integer.valueOf(st.nextToken());
            String num = st.nextToken();
            int dot = num.indexOf("`");
            // Only a backtick after at least one character splits the field. A backtick at index 0
            // is left in place.
            if (dot > 0) {
                p._$3._$1 = num.substring(dot + 1);
                num = num.substring(0, dot);
            }
            p._$3._$2 = Integer.valueOf(num);

            p._$2 = Boolean.valueOf(st.nextToken());

            thresholds.add(p);
        }
    }

    /**
     * With a key, looks in the children of root._$33 whose user object equals key, and the last
     * match wins. Without a key it uses root._$1.
     */
    public static ResourceNode find(String key, int toolTip,
            StatisticsTree root) {
        ResourceNode p = null;
        if (key != null) {
            if (root._$33 == null)
                return null;
            int size = root._$33.size();
            for (int i = 0; i < size; i++) {
                MonitorAgentNode parent = root._$33.get(i);
                if (((String) parent.getUserObject()).equals(key)) {
                    p = (ResourceNode) parent._$14.get(toolTip);
                }
            }
        } else {
            p = root._$1(toolTip);
        }
        return p;
    }
}
