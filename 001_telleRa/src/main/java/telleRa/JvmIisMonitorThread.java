package telleRa;

/**
 * Monitors a JVM (mode 1, over JMX: Pet230Monitor) or an IIS server (mode 2, over SNMP:
 * Pet228Statistic) that runs no monitor agent. The poller makes one record a tick in the monitor
 * agent's layout, and MonitorThread's handleData turns it into the live series, the .mpet file and
 * the threshold actions.
 */
public class JvmIisMonitorThread extends MonitorThread {

    public JvmIisMonitorThread(MonitorHostNode node, int mode) {
        super(node);
        this.mode = mode;
    }

    public void run() {

        setPriority(Thread.MAX_PRIORITY);
        try {
            if (node.serializedForm == null) {
                node.serialize();
            }
            if (mode == 1) {
                node.pollTask = new Pet230Monitor(node.connection.host, node.connection.port);
            } else {
                node.pollTask = new Pet228Statistic(node.connection.host, node.connection.port);
            }
            if (node.pollTask.buffer == null || !node.pollTask.initialStatistic(node.serializedForm)) {
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, Resources.message("monitor1", "\""+ node.getUserObject()+"\""));
                return;
            }
            // Wait until the frame is busy or the application stops
            while(!LicenseChecker.currentShell.closing && LicenseChecker.debugMode) {
                Thread.sleep(30);
            }

            // one record every MonitorHostNode.formatVersion seconds, on the schedule of the first
            long start = System.nanoTime();
            int tick = 0;
            while (LicenseChecker.debugMode) {
                tick += MonitorHostNode.formatVersion;
                long wait = (start + tick * 1000000000L - System.nanoTime()) / 1000000L;
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                node.pollTask.poll(tick);
                if (handleData(node.pollTask.buffer.toByteArray())) {
                    break;
                }
            }
        } catch(Exception ex) {
            AnalysisLog.error(tag(), "public void run():"+ex.getMessage(), ex);
        } finally {
            if (node.pollTask != null) {
                node.pollTask.close();
            }
        }

        closeLog();
    }
}
