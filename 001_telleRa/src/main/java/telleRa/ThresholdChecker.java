/*
 * Checks each monitored resource node against its configured bounds on every pass. checkThresholds
 * pulls one integer reading per node through valueFor, which picks a field of the StatsGroup by
 * the node's id. An out-of-range reading marks the node, refreshes its tree entry and may change
 * global state in LicenseChecker. Through busy and verifyEnabled, that state decides whether later
 * passes take their action again.
 */
package telleRa;

import java.util.ArrayList;

public class ThresholdChecker {
    /**
     * Marks each item whose reading falls outside [tc.info.first, tc.info.second]. Both bounds pass.
     * Items of type MonitorResourceNode are never checked.
     */
    public static void checkThresholds(StatsGroup current, StatsGroup previous, ArrayList<ResourceNode> items) {
        int count = items.size();

        for (int i = 0; i < count; ++i) {
            ResourceNode tc = items.get(i);
            if (!(tc instanceof MonitorResourceNode)) {
                int m = valueFor(current, tc, previous);
                // -1 is read as "no reading" and skips the node, so a real reading of -1 is never
                // checked against the bounds.
                if (m != -1) {
                    if (m < tc.info.first || m > tc.info.second) {
                        // Nothing here resets selected, so a node stays marked after its reading
                        // returns within bounds.
                        tc.selected = true;
                        LicenseChecker.currentShell.monitorList.treeModel.reload(tc);
                        // info.third picks the action. 0 always logs. 1 logs and locks for
                        // info.fourth, but only while LicenseChecker is not busy. 2 logs and
                        // switches verification on, but only the first time, since the flag then
                        // stays true. Any other value logs nothing.
                        if (tc.info.third == 0) {
                            LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor6", m));
                        } else if (tc.info.third == 1 && !LicenseChecker.busy) {
                            LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor7", m));
                            LicenseChecker.lockFor(tc.info.fourth);
                        } else if (tc.info.third == 2 && !LicenseChecker.verifyEnabled) {
                            LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor8", m));
                            LicenseChecker.verifyEnabled = true;
                        }

                        // Runs for every out-of-range node, even when the branch above took no
                        // action.
                        LogWriter.addComboItems(Resources.bundle.getString("threshold"));
                    }
                }
            }
        }

    }

    /**
     * Returns -1 for unknown ids, for missing parts behind ids 5 and 6, for a prefix mismatch, and
     * for any exception, such as a null part or an empty list.
     */
    public static int valueFor(StatsGroup data, ResourceNode tc, StatsGroup previous) {
        try {
            int id = tc.id;
            // Ids 12-15 only apply when the latest entry's name matches the configured prefix
            if (id >= 12 && id <= 15 && (tc.info != null && tc.info.name != null) && !data.channels[data.channels.length - 1].first.label.startsWith(tc.info.name)) {
                return -1;
            } else if (id == 2) {
                return data.primary.successCounter.current;
            } else if (id == 3) {
                return data.primary.failedCounter.current;
            } else if (id == 1) {
                return data.primary.runningCounter.current;
            } else if (id == 4) {
                return data.primary.totalCounter.current;
            } else if (id == 5) {
                return data.secondary != null && data.secondary.wholeTran != null ? data.secondary.wholeTran.current : -1;
            } else if (id == 6) {
                return data.secondary != null && data.secondary.wholeTranStd != null ? data.secondary.wholeTranStd.current : -1;
            } else if (id == 7) {
                return data.tertiary.request.current;
            } else if (id == 8) {
                return data.tertiary.response.current;
            } else if (id == 9) {
                // Integer division truncates, e.g. a current value of 1000 yields 7.
                return data.throughput.current / 128;
            } else if (id == 10) {
                return data.sendThroughput.current / 128;
            } else if (id == 11) {
                // Sums the current values at slot indexes 2 and 3.
                return data.slots[2].current + data.slots[3].current;
            } else if (id == 12) {
                return data.channels[data.channels.length - 1].third.current;
            } else if (id == 13) {
                return data.channels[data.channels.length - 1].fourth.current;
            } else if (id == 14) {
                return data.channels[data.channels.length - 1].first.current;
            } else if (id == 15) {
                return data.channels[data.channels.length - 1].second.current;
            } else if (id == 16) {
                return data.extra.successConnection.current;
            } else if (id == 17) {
                return data.extra.failedConnection.current;
            } else if (id == 18) {
                return data.extra.connectionTime.current;
            } else if (id == 19) {
                return data.extra.running.current;
            } else if (id == 20) {
                return data.other.success.current;
            } else {
                return id == 21 ? data.other.failed.current : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
