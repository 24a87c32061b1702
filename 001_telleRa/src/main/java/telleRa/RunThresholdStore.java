package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Shared list of threshold entries; write turns it into text lines and read rebuilds it from them.
 */
public class RunThresholdStore {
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
                sb.append(((MonitorHostNode) p.getParent()).getUserObject());
            } else {
                sb.append("0");
            }

            sb.append(",");
            sb.append(p.id);
            sb.append(",");
            sb.append(p.info.second);
            sb.append(",");
            sb.append(p.info.first);
            sb.append(",");
            sb.append(p.info.third);
            sb.append(",");
            sb.append(p.info.fourth);

            // A non-empty name is attached to the fourth field after a backtick, so read can split it
            // off again.
            if (p.info.name != null && p.info.name.length() > 0)
                sb.append("`").append(p.info.name);

            sb.append(",");
            sb.append(p.selected);
            sb.append("\r\n");
        }
    }

    /**
     * Parses one line made by write, and the field order must match it exactly. Entries that find
     * returns null for are dropped without notice.
     */
    public static void read(String command, RunStatisticsTree root) {
        StringTokenizer st = new StringTokenizer(command, ",");
        String key = null;
        if (st.nextToken().equals("1")) {
            key = st.nextToken();
        }
        ResourceNode p = find(key, Integer.valueOf(st.nextToken()).intValue(), root);
        if (p != null) {
            p.info = new ThresholdInfo();
            p.info.second = Integer.valueOf(st.nextToken());
            p.info.first = Integer.valueOf(st.nextToken());
            p.info.third = Integer.valueOf(st.nextToken());
            String num = st.nextToken();
            int dot = num.indexOf("`");
            // Only a backtick after at least one character splits the field. A backtick at index 0
            // is left in place.
            if (dot > 0) {
                p.info.name = num.substring(dot + 1);
                num = num.substring(0, dot);
            }
            p.info.fourth = Integer.valueOf(num);

            p.selected = Boolean.valueOf(st.nextToken());

            thresholds.add(p);
        }
    }

    /**
     * With a key, looks in the children of root.listItems whose user object equals key, and the last
     * match wins. Without a key it uses root.nodeFor.
     */
    public static ResourceNode find(String key, int toolTip,
            RunStatisticsTree root) {
        ResourceNode p = null;
        if (key != null) {
            if (root.listItems == null)
                return null;
            int size = root.listItems.size();
            for (int i = 0; i < size; i++) {
                MonitorHostNode parent = root.listItems.get(i);
                if (((String) parent.getUserObject()).equals(key)) {
                    p = (ResourceNode) parent.nodesById.get(toolTip);
                }
            }
        } else {
            p = root.nodeFor(toolTip);
        }
        return p;
    }
}
