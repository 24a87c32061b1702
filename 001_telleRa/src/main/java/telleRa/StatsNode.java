/*
 * Builds a statistics tree node with three children (running users, throughput and media info) and
 * prepares the column headers and threshold values for a media statistics table. The constructor
 * inserts the children and creates two Statistic values. refresh recomputes both Statistic values,
 * clears the collected records and rebuilds the headers in first mode. buildHeaders has two
 * layouts, selected by its flag. It sizes values from the header count and then has setValue fill
 * the threshold slots in the same group order as the headers.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsNode extends ResourceNode {
    public static final long serialVersionUID = -2410050781001113455L;
    RunStatisticsTree treeModel;
    public AgentLink summary;
    public ResourceNode runningNode = null;
    public ResourceNode throughputNode = null;
    ResourceNode mediaInfoNode = null;
    public SettingsData options = new SettingsData();
    public Statistic runningValue = null;
    public Statistic throughputValue = null;
    public ArrayList<MediaSeriesRecord> list;
    public HashMap<Long, MediaSeriesRecord> map;
    public String label = null;
    public int sequence = 0;
    public int firstIndex = 0;
    public int lastIndex = 0;
    public ArrayList<String> headers = new ArrayList();
    public float[] values;
    public Statistic[] cells;
    public String[] units;
    public ArrayList<long[]> samples;

    public StatsNode(String title, RunStatisticsTree treeModel) {
        super(title);
        this.treeModel = treeModel;
        id = 90;
        runningNode = new ResourceNode(Resources.bundle.getString("running_s"), 91, "Users");
        throughputNode = new ResourceNode(Resources.bundle.getString("throughput_s"), 92, "KB/s");
        mediaInfoNode = new ResourceNode(Resources.bundle.getString("mediaInfo"), 93, "");
        // The children go in at fixed positions 0, 1 and 2, so anything that reads them by child
        // index depends on this order.
        treeModel.treeModel.insertNodeInto(runningNode, this, 0);
        treeModel.treeModel.insertNodeInto(throughputNode, this, 1);
        treeModel.treeModel.insertNodeInto(mediaInfoNode, this, 2);
        // A value is enabled only while its node's enabled is true and ControlToolBar.statisticsLevel is not 2.
        // refresh re-checks the same rule.
        runningValue = new Statistic(runningNode.enabled && ControlToolBar.statisticsLevel != 2);
        runningValue.label = Resources.bundle.getString("running_s");
        throughputValue = new Statistic(throughputNode.enabled && ControlToolBar.statisticsLevel != 2);
        throughputValue.label = Resources.bundle.getString("throughput_s");
        // refresh empties these records, and it checks each for null first because both fields are
        // public and can be replaced.
        list = new ArrayList();
        map = new HashMap();
    }

    public void refresh() {
        runningValue.reset(runningNode.enabled && ControlToolBar.statisticsLevel != 2);
        throughputValue.reset(throughputNode.enabled && ControlToolBar.statisticsLevel != 2);

        if (list != null) {
            list.clear();
        }

        if (map != null) {
            map.clear();
        }

        buildHeaders(true);
    }

    /**
     * In first mode the layout is five base columns and, for each enabled group, a current-value
     * column plus an average or total column. Otherwise it is eight base columns and, per group,
     * average or total, max and min.
     */
    public void buildHeaders(boolean first) {
        headers.clear();
        headers.add(Resources.bundle.getString("index"));
        headers.add(Resources.bundle.getString("mediaSeconds"));
        headers.add(Resources.bundle.getString("mediaStream"));
        headers.add(Resources.bundle.getString("mediaPackets"));
        headers.add(Resources.bundle.getString("lossPercent"));

        if (!first) {
            headers.add(Resources.bundle.getString("mediaWarn"));
            headers.add(Resources.bundle.getString("mediaPoints"));
            headers.add(Resources.bundle.getString("mediaThru"));
        }

        if (options.querySet) {
            if (first) {
                headers.add("  DF  ");
            }

            headers.add("DF(Ave)");

            if (!first) {
                headers.add("DF(Max)");
                headers.add("DF(Min)");
            }
        }

        if (options.refSet) {
            if (first) {
                headers.add(" MLR");
            }

            headers.add("MLR(Total)");

            if (!first) {
                headers.add("MLR(Max)");
                headers.add("MLR(Min)");
            }
        }

        if (options.modeSet) {
            if (first) {
                headers.add(Resources.bundle.getString("thruput"));
            }

            headers.add(Resources.bundle.getString("thruputAve"));

            if (!first) {
                headers.add(Resources.bundle.getString("thruputMax"));
                headers.add(Resources.bundle.getString("thruputMin"));
            }
        }

        // When options.retries is 2, the loss columns are labelled as TCP RR instead.
        if (options.hostSet) {
            if (first) {
                headers.add(options.retries == 2 ? "TCP RR" : Resources.bundle.getString("loss"));
            }

            headers.add(options.retries == 2 ? "RR(Total)" : Resources.bundle.getString("totalLoss"));

            if (!first) {
                headers.add(options.retries == 2 ? "RR(Max)" : Resources.bundle.getString("lossMax"));
                headers.add(options.retries == 2 ? "RR(Min)" : Resources.bundle.getString("lossMin"));
            }
        }

        if (options.portSet) {
            if (first) {
                headers.add(Resources.bundle.getString("jitter"));
            }

            headers.add(Resources.bundle.getString("jitterAve"));

            if (!first) {
                headers.add(Resources.bundle.getString("jitterMax"));
                headers.add(Resources.bundle.getString("jitterMin"));
            }
        }

        if (options.pathSet) {
            if (first) {
                headers.add(Resources.bundle.getString("delay"));
            }

            headers.add(Resources.bundle.getString("delayAve"));

            if (!first) {
                headers.add(Resources.bundle.getString("delayMax"));
                headers.add(Resources.bundle.getString("delayMin"));
            }
        }

        if (first) {
            // Example with querySet and refSet on in first mode: there are 5+2+2=9 headers, so
            // values has 4 slots, a pair per group.
            values = new float[headers.size() - 5];
        } else {
            // Example with the same two groups in the other mode: there are 8+3+3=14 headers, so
            // (14-8)/3=2 slots, one per group.
            values = new float[(headers.size() - 8) / 3];
        }

        // cells, units and samples are rebuilt only in the non-first layout, so a first-mode call
        // leaves whatever arrays a previous call created.
        if (!first) {
            cells = new Statistic[values.length];
            units = new String[values.length];
            samples = new ArrayList();
        }

        // index must walk the groups in the same order as the headers above. It steps by 2 in
        // first mode because each group owns a pair of slots.
        int index = 0;

        if (options.querySet) {
            // Each group pairs its flag with a differently named text field: DF uses ref, MLR uses
            // timeout, Throughput uses hostName, Loss uses port, Jitter uses path and Delay uses
            // query. Keep these pairs aligned when editing either list.
            setValue(index, options.ref, first, "MDI DF", "ms");
            index += first ? 2 : 1;
        }

        if (options.refSet) {
            setValue(index, options.timeout, first, "MDI MLR", "KB");
            index += first ? 2 : 1;
        }

        if (options.modeSet) {
            setValue(index, options.hostName, first, "Throughput", "KB");
            index += first ? 2 : 1;
        }

        if (options.hostSet) {
            setValue(index, options.port, first, "RTP Loss", " packets");
            index += first ? 2 : 1;
        }

        if (options.portSet) {
            setValue(index, options.path, first, "RTP Jitter", "ms");
            index += first ? 2 : 1;
        }

        if (options.pathSet) {
            setValue(index, options.query, first, "RTP Delay", "ms");
            int nextIndex = index + (first ? 2 : 1);
        }
    }

    /**
     * Empty text stores Float.MAX_VALUE. Text that fails to parse leaves the slot as it was, which
     * is 0 right after buildHeaders allocates values.
     */
    public void setValue(int index, String text, boolean first, String name, String unit) {
        if (text.length() > 0) {
            try {
                values[index] = Float.valueOf(text);
            } catch (Exception ex) {  // ignore invalid numbers
            }
        } else {
            values[index] = Float.MAX_VALUE;
        }

        if (first) {
            // In first mode the parsed value is copied into the paired slot, so both columns of a
            // group start with the same value.
            values[index + 1] = values[index];
        } else {
            // In the other layout each group instead gets a new Statistic(true), labelled with the
            // group name and given its unit.
            cells[index] = new Statistic(true);
            cells[index].label = name;
            units[index] = unit;
        }
    }

    /**
     * Empties the raw series of each group's Statistic. cells must have at least values.length
     * entries, which holds right after buildHeaders(false).
     */
    public void clearValues() {
        for (int i = 0; i < values.length; i++) {
            cells[i].rawSeries.series.clear();
        }
    }
}
