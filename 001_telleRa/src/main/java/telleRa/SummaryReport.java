/*
 * Builds an HTML summary of a test run in the shared `report` buffer, reading statistics from a
 * tree of `SettingNode` objects and from static state on `LicenseChecker`, `MonitorState` and
 * `LogWriter`. `generate` empties the buffer and writes the title and header. `render` then
 * appends the summary table, the optional whole-transaction and custom tables, the response-code
 * and server-balance tables, and last the conclusion. While the row writers add their cells, they
 * also record failed transactions, failed scripts, slow requests and flagged status codes, and
 * they set `hasIssues`. For that reason `writeConclusion` has to run after the tables. The
 * conclusion HTML is also copied into `LicenseChecker.extraName`, and `save` writes the whole
 * buffer to `summary.html` below `reportDir`.
 */
package telleRa;

import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance carries its own findings across calls: `generate` clears only the `report` buffer.
 * The issue maps, `statusCodes`, `hasIssues` and `totalRequests` keep what earlier runs on the
 * same object added to them.
 */
public class SummaryReport {
    /**
     * Every write method appends here and none of them returns its fragment, so the call order
     * decides the layout of the page. The capacity of 256 only sets the starting size of the
     * buffer.
     */
    public StringBuilder report = new StringBuilder(256);
    /**
     * Serves two purposes: it is the testcase text in the header, with each '/' turned into '\',
     * and it is the base folder that `save` writes under.
     */
    String reportDir = null;
    /**
     * Offset in `report` where the conclusion starts. `writeConclusion` records it and uses it to
     * cut the conclusion text out for `LicenseChecker.extraName`.
     */
    int reportStart = 0;
    /**
     * Set to true by the row writers, `writeResponseCodes`, `collectWarnings`, `writeErrorDetails`
     * and a positive `LicenseChecker.countB`. `writeConclusion` uses it to choose between the
     * short no-issue message and the detailed findings. Nothing in this class sets it back to
     * false.
     */
    boolean hasIssues = false;
    /**
     * Maps a transaction name to its failure count and is filled by `writeTransactionRow`. A
     * second row with the same name replaces the earlier count instead of adding to it.
     */
    public HashMap<String, Integer> failedTransactions = new HashMap<String, Integer>();
    /**
     * Maps a token name to its failure count, filled by `writeScriptRows`. Listing order in the
     * conclusion follows `HashMap` iteration, not table order.
     */
    public HashMap<String, Integer> failedScripts = new HashMap<String, Integer>();
    /**
     * Maps a transaction or token name to the value of `getRoundedValue(true)` that passed the
     * slow-request test in `writeNodeRow` or `writeScriptRows`.
     */
    public HashMap<String, Integer> slowRequests = new HashMap<String, Integer>();
    /**
     * Holds codes from `writeResponseCodes` and `collectWarnings`. Being a set, a code reported by
     * both places is listed once in the conclusion.
     */
    public HashSet<String> statusCodes = new HashSet<String>();
    /**
     * These seven builders are created on demand by `writeErrorDetails`, one per kind of error
     * report. `writeConclusion` appends them in a fixed order and then sets them back to null on
     * its issues path.
     */
    StringBuilder bandwidthSection = null;
    StringBuilder monitorSection = null;
    StringBuilder mediaSection = null;
    StringBuilder otherSection = null;
    StringBuilder memorySection = null;
    StringBuilder memoryLeakSection = null;
    StringBuilder gcSection = null;

    /**
     * These strings are compared by exact, case-sensitive equality with entries of
     * `LogWriter.addedItems`, and several are passed to `LogMessageRecord.translate` for display.
     * Changing one changes which log entries are recognised.
     */
    public String ssl = "ssl";
    public String dns = "dns";
    public String connectionFailed = "connection failed";
    public String connectTimedOut = "connect timed out";
    public String bindPort = "bind port";
    public String tlsFailed = "tls failed";
    public String receiveFin = "receive fin";
    public String receivingBody = "receiving body";
    public String overTime = "over time";
    public String serverCloseTcp = "server close tcp";
    public String notBeginHttp1 = "not begin with 'HTTP/1'";
    public String uploadFailed = "uploadFile failed";
    public String cannotFindFile = "can' find file";
    public String encoding = "encoding";
    public String readContentLength = "read content_length";
    public String cannotFind = "can't find";
    public String media = "Media";

    /**
     * Running total of `successCounter.sum` over every row written by `writeTransactionRow`.
     * `writeConclusion` checks it for zero to choose the red no-request message. The compound `+=`
     * casts each long sum down to int.
     */
    public int totalRequests = 0;

    /**
     * Shared by all instances. The pattern gives at least one integer digit and exactly three
     * decimals, so 0.5 prints as "0.500" and 12 as "12.000".
     */
    static DecimalFormat threeDecimals = new DecimalFormat("0.000");

    /**
     * Only stores the directory. The report stays empty until `generate` or `render` appends to
     * it.
     */
    public SummaryReport(String reportDir) {
        this.reportDir = reportDir;
    }

    /**
     * Any exception thrown while writing the header or the body is logged under the `getVersion()`
     * tag and swallowed. The buffer then keeps whatever had been appended before the failure.
     */
    public void generate() {
        try {
            // Clearing here stops repeated `generate` calls from stacking reports in the buffer.
            // The collected issues and counters are not reset by this step.
            report.delete(0,report.length());
            report.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><body><table align=\"center\" ><tr><td align=\"center\"><h1>Testcase Report</h1></td></tr></table>");
            // The header is written before `render(true)`. In that mode `render` does not open
            // `<html><body>` itself, because the document start was already appended just above.
            writeHeader();
            render(true);
        } catch (Exception e) {
            AnalysisLog.error(getVersion(), "", e);
        }
    }

    /**
     * With `toFile` false, this method opens the document and returns the full buffer, including
     * anything already in it, because it does not clear `report`. With `toFile` true, the caller
     * must already have opened the document, as `generate` does, and the result is read from
     * `report` or written by `save`.
     */
    public String render(boolean toFile){
        if(!toFile)
            report.append("<html><body>");

        report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("testcaseSummary") + "</font></h1>");

        // The summary table comes first because its rows fill `totalRequests` and
        // `failedTransactions`, which the conclusion reads at the end.
        writeSummaryTable();

        // The whole-transaction table is written only when MonitorState.labelCache is empty.
        if(MonitorState.labelCache.size() == 0){
            report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("wholeTransactionSummary") + "</font></h1>");
            writeTimeTable();
        }

        // Writes nothing unless the root's `info.hasTokens` is set. Otherwise it adds one row per
        // token and may add to `failedScripts` and `slowRequests`.
        writeCustomTable();

        // Besides writing the table, this can add flagged codes to `statusCodes` before the
        // conclusion lists them.
        writeResponseCodes();

        writeServerBalance();

        // Must stay the last section: it reads every map and flag that the table writers above
        // have filled, and it ends by copying its own part of the buffer into
        // `LicenseChecker.extraName`.
        writeConclusion();

        report.append("</body></html>");

        // In file mode the caller gets null and reads `report` directly or calls `save`.
        if(toFile)
            return null;
        else
            return report.toString();
    }

    /**
     * Writes a small table with the testcase path and the run window. The start is
     * `LicenseChecker.maxTimestamp`, read as epoch milliseconds, and the duration is
     * `SimulationThread.tick` seconds.
     */
    public void writeHeader(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        report.append("<table><tr><td>Testcase: </td><td>");
        // `replaceAll` takes a regex, and the replacement text `\\` stands for one literal
        // backslash, so "a/b/c" becomes "a\b\c".
        report.append(reportDir.replaceAll("/","\\\\"));
        report.append("</td></tr><tr><td>Time: </td><td>");
        report.append(format.format(new Date(LicenseChecker.maxTimestamp)));
        report.append("  --  ");
        // The end time adds SimulationThread.tick seconds to the start, in milliseconds; SimulationThread.tick = 90 gives a time 90000
        // ms later.
        report.append(format.format(new Date(LicenseChecker.maxTimestamp + SimulationThread.tick * 1000)));
        report.append("  ( ");
        report.append(ByteFileUtil.formatSeconds(SimulationThread.tick));
        report.append(" )");
        // The red error-log cells are added only when `LogWriter.zeroTypeCount` is positive; at
        // zero the row holds just the time cell.
        if (LogWriter.zeroTypeCount > 0) {
            report.append("</td><td><font color=\"red\">Error Logs: </font></td><td><font color=\"red\">");
            report.append(LogWriter.zeroTypeCount);
            report.append("</font>");
        }
        report.append("</td></tr></table>");
    }

    /**
     * Header order here must match the cells `writeTransactionRow` appends: task, total, success,
     * failed, max online, requests, requests/s, throughput, throughput/s, send throughput, send
     * throughput/s. That is eleven columns in all.
     */
    public void writeSummaryTable(){
        SettingNode rootNode = LicenseChecker.currentShell.taskTree.root;
        report.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        report.append(new StringBuilder().append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
                .append(Resources.bundle.getString("task"))
                .append("</th><th>")
                .append(Resources.bundle.getString("total"))
                .append("</th>")
                .append("<th>")
                .append(Resources.bundle.getString("success"))
                .append("</th><th>")
                .append(Resources.bundle.getString("failed"))
                .append("</th><th>")
                .append(Resources.bundle.getString("maxOnline"))
                .append("</th>")
                .toString());

        // Only the header wording depends on info.minLevel; the columns are the same either way.
        if(rootNode.info.minLevel == 1)
            report.append("<th>" + Resources.bundle.getString("hits") + "</th><th>" + Resources.bundle.getString("hits_s") + "</th>");
        else
            report.append("<th>" + Resources.bundle.getString("requests") + "</th><th>" + Resources.bundle.getString("request_s") + "</th>");
        
        // The headers say Mbit while the cells divide the raw counter by 128, as traced in
        // `writeTransactionRow`.
        report.append("<th>"+Resources.bundle.getString("throughput")+"(Mbit)</th><th>"+Resources.bundle.getString("throughput_s")+"</th>");
        report.append("<th>"+Resources.bundle.getString("sendThroughput")+"(Mbit)</th><th>"+Resources.bundle.getString("sendThroughput_s")+"</th></tr>");

        // Type 0 writes summary rows and, when the root has more than one child, first an overall
        // row for the root.
        writeRows(rootNode, null, 0);
        report.append("</table>");
    }

    /**
     * `type` selects the row writer: 0 for summary rows, 1 for timing rows, 2 for per-token custom
     * rows. Any other value writes nothing in the loop. The loop starts at `root.getNextNode()`
     * and then follows `getNextSibling`, so it visits the node after root and that node's
     * siblings, one level of the tree.
     */
    public void writeRows(SettingNode root, String groupName, int type){
        // The root row is added only for type 0 with more than one child. Three children give four
        // rows with the root first, and one child gives only that child's row.
        if(root.getChildCount() > 1 && type == 0)
            writeTransactionRow(root,true,groupName);

        for(SettingNode node = (SettingNode)root.getNextNode(); node != null; node = (SettingNode)node.getNextSibling()){
            // A node without `info` still gets a row, but its name cell is left empty.
            // `writeTransactionRow` skips it unless `editable` is set.
            boolean hasName = node.info != null;

            if(type == 0) {
                writeTransactionRow(node, hasName, groupName);
            }
            else if(type == 1)
                writeNodeRow(node, hasName, groupName);
            else if(type == 2)
                writeScriptRows(node, hasName, groupName);
        }
    }

    /**
     * Writes one row of eleven cells for a node and records its failures and successes in the
     * report-wide totals as it goes.
     */
    public void writeTransactionRow(SettingNode node, boolean hasName, String groupName){
        // Unnamed nodes are skipped unless editable is set.
        if(!hasName && !node.editable)
            return;

        report.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
        // The group prefix gets an underscore unless it already ends with one: "grp" and "grp_"
        // both show as "grp_name". Only the local copy of the parameter changes.
        if(hasName) {
            if(groupName != null) {
                if (!groupName.endsWith("_"))
                    groupName += "_";

                report.append(groupName);
            }
            report.append(node.getUserObject()); //transaction name
        }
        report.append("</td><td>");
        // `pendingCount` fills the total column, while success and failure come from their own
        // counters, so total need not equal their sum.
        report.append(node.state.primary.pendingCount+""); //total
        report.append("</td><td>");
        report.append(node.state.primary.successCounter.sum+""); //实际成功
        // Only successes count toward `totalRequests`, which later decides whether the run is
        // reported as having produced no requests.
        totalRequests += node.state.primary.successCounter.sum;
        report.append("</td><td>");
        report.append(node.state.primary.failedCounter.sum+""); //实际失败
        if(node.state.primary.failedCounter.sum > 0) {
            // The failure map is keyed by the node's user object cast to `String`, and the long
            // failure sum is cast to int.
            failedTransactions.put((String) node.getUserObject(), (int) node.state.primary.failedCounter.sum);
            hasIssues = true;
        }
        report.append("</td><td>");
        // The maximum online count is rounded to the nearest whole number: 12.5 shows as 13.
        report.append(Math.round(node.state.primary.runningCounter.max)+""); //最大在线
        report.append("</td><td>");
        report.append(node.state.tertiary.request.sum+""); //请求数

        // This guards the divisions below. It writes 1 back into the node, so the change persists
        // and every later reader of count sees 1 instead of 0.
        if(node.state.count == 0) //避免除以零
            node.state.count = 1;

        // The two try blocks are separate, so an exception in the throughput cells is logged with
        // its own tag and the send-throughput cells are still attempted.
        try {
            report.append("</td><td>");
            // Requests per second: 600 requests with count = 60 gives 10.
            report.append(StatItemTableModel.preciseFormatter.format(node.state.tertiary.request.sum * 1.0 / node.state.count)); //请求数/s
            report.append("</td><td>");
            // Dividing by 128 gives the Mbit column, so a counter of 1280 gives 10. The per-second
            // cell divides by 128 * count, so 1280 with count = 5 gives 2.
            report.append(StatItemTableModel.preciseFormatter.format(node.state.throughput.sum * 1.0 / 128)); //吞吐量  Mb
            report.append("</td><td>");
            report.append(StatItemTableModel.preciseFormatter.format(node.state.throughput.sum * 1.0 / (128 * node.state.count))); //吞吐量/s
        }catch (Exception e){
            AnalysisLog.error(getVersion(),"report session:1",e);
        }

        try{
            report.append("</td><td>");
            // Send throughput uses the same scale as received throughput: a sum of 2560 shows 20
            // in the Mbit cell, and 2 per second when `count` is 10.
            report.append(StatItemTableModel.preciseFormatter.format(node.state.sendThroughput.sum * 1.0 / 128)); //发吞吐量  Mb
            report.append("</td><td>");
            report.append(StatItemTableModel.preciseFormatter.format(node.state.sendThroughput.sum * 1.0 / (128 * node.state.count))); //发吞吐量/s
        }catch (Exception e){
            AnalysisLog.error(getVersion(),"report session:2",e);
        }
        report.append("</td></tr>");
    }

    /**
     * Writes one timing row whose ten cells follow `writeTimeTable`'s header: name, max, min,
     * average, std, reference and four percentile cells. It can also record the node as a slow
     * request.
     */
    public void writeNodeRow(SettingNode node, boolean hasName, String groupName){
        report.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
        if(hasName) {
            if(groupName != null) {
                if (!groupName.endsWith("_"))
                    groupName += "_";

                report.append(groupName);
            }
            report.append(node.getUserObject()); //transaction name
        }
        report.append("</td><td>");
        // Max and min are printed on the counter's own scale through `preciseFormatter`, while the
        // average and std cells below are divided by 1000.
        report.append(StatItemTableModel.preciseFormatter.format(node.state.secondary.wholeTran.sampleMax));  //max

        // A node is listed as slow only when the reference LicenseChecker.countC is positive and the value from
        // getRoundedValue(true) is at least 2000 above it. With LicenseChecker.countC = 3000, values of 5000 or more qualify.
        // The other conditions in both ifs must also hold.
        if(node.info.minLevel == 1 &&  MonitorState.overTimeout != 100000000 && LicenseChecker.countC > 0 && LicenseChecker.countC + 2000 <= node.state.secondary.wholeTran.getRoundedValue(true)){
            // Even when the time test passes, only nodes with `stats` present, `onlineIndex` 0 and
            // `extraFlag` 0 or 2 are recorded. The value stored is the same rounded value that was
            // compared.
            if (node.stats != null && node.stats.onlineIndex == 0 && (node.stats.extraFlag == 0 || node.stats.extraFlag == 2)) {
                slowRequests.put((String) node.getUserObject(), node.state.secondary.wholeTran.getRoundedValue(true));
                hasIssues = true;
            }
        }

        report.append("</td><td>");
        // A minimum above 1.147483E06 prints as 0 instead of the stored value.
        if(node.state.secondary.wholeTran.sampleMin > 1.147483E06)
            report.append(0);
        else
            report.append(StatItemTableModel.preciseFormatter.format(node.state.secondary.wholeTran.sampleMin));  //min
        // sampleAverage is divided by 1000, so 1234 shows as "1.234". The std below uses the same scale.
        String unit = threeDecimals.format(node.state.secondary.wholeTran.sampleAverage / 1000f);
        report.append("</td><td>");
        report.append(unit);

        report.append("</td><td>");
        report.append(threeDecimals.format(node.state.secondary.wholeTranStd.current * 1.0 / 1000)); //std
        report.append("</td><td>");
        // The reference column shows `LicenseChecker.countC` divided by 1000, so 2500 prints as
        // "2.500", or the text "NULL" when it is 0.
        report.append(LicenseChecker.countC == 0 ? "NULL" : threeDecimals.format(LicenseChecker.countC * 1.0 / 1000));
        // Adds the four percentile cells. When no agent statistics exist they are empty, which
        // keeps the row at ten cells.
        writeMonitorCells(node.state.secondary.wholeTran.agentStats);

        report.append("</td></tr>");
    }

    /**
     * Writes one custom-table row per entry of `node.state.channels`. A node without channels adds
     * no rows, and the token name at the same index labels each row.
     */
    public void writeScriptRows(SettingNode node, boolean hasName, String groupName){
        if (node.state.channels == null)
            return;

        // Each entry of channels becomes its own row. tokenArray[i] is read for the name, so it must be at
        // least as long as channels.
        for(int i = 0;i < node.state.channels.length;i++) {
            report.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            if (hasName) {
                if(groupName != null) {
                    if (!groupName.endsWith("_"))
                        groupName += "_";

                    report.append(groupName);
                }
                report.append(node.getUserObject());
            }

            // Reset for each row and compared below. A token whose `parent` equals its own name is
            // marked as the total script of its group.
            String parent = null;

            // This column exists only when MonitorState.sizes is non-empty, matching the header in
            // writeCustomTable.
            if(MonitorState.sizes.size() > 0) {
                // A name missing from MonitorState.values falls back to stripping a suffix. "login_init" loses
                // five characters and "login_end" loses four, both giving "login". Any other name
                // leaves parent null and the cell empty.
                parent = MonitorState.values.get(node.info.tokenArray[i]);
                if(parent == null){
                    if(node.info.tokenArray[i].endsWith("_init"))
                        parent = node.info.tokenArray[i].substring(0,node.info.tokenArray[i].length()-5);
                    else if(node.info.tokenArray[i].endsWith("_end"))
                        parent = node.info.tokenArray[i].substring(0,node.info.tokenArray[i].length()-4);
                }
                report.append("</td><td>");
                report.append(parent == null ? "" : parent);
            }
            report.append("</td><td>");
            report.append(node.info.tokenArray[i]);
            // This can only match when `MonitorState.sizes` is non-empty and `MonitorState.values`
            // maps the token to itself. The suffix fallbacks always give a shorter string, and
            // `equals(null)` is false.
            if(node.info.tokenArray[i].equals(parent))
                report.append(" " + Resources.bundle.getString("totalScript"));
            report.append("</td><td>");
            // Unlike `writeNodeRow`, max and min here go through `threeDecimals` without being
            // divided by 1000, so 1234 prints as "1234.000".
            report.append(threeDecimals.format(node.state.channels[i].third.sampleMax));  //max
            report.append("</td><td>");
            if(node.state.channels[i].third.sampleMin > 1.147483E06)
                report.append(0);
            else
                report.append(threeDecimals.format(node.state.channels[i].third.sampleMin));  //min
            String unit = threeDecimals.format(node.state.channels[i].third.sampleAverage / 1000f);
            report.append("</td><td>"); //average.
            report.append(unit); //average.
            report.append("</td><td>");
            report.append(threeDecimals.format(node.state.channels[i].fourth.current * 1.0 / 1000)); //std

            // The reference cell is added only when `LicenseChecker.portConfigs` is non-empty,
            // matching the conditional header column in `writeCustomTable`.
            if(LicenseChecker.portConfigs.size() > 0) {
                int[] timing = LicenseChecker.portConfigs.get(node.info.tokenArray[i]);
                report.append("</td><td>");
                // Only `timing[0]` is read. A missing entry or a value of 0 or below prints
                // "NULL", and 1500 prints "1.500".
                report.append(timing == null ? "NULL" : (timing[0] <= 0 ? "NULL" : threeDecimals.format(timing[0] * 1.0 / 1000)));
                // A token is slow when its rounded time is at least 2000 above its own
                // `timing[0]`: with 1500, a value of 3500 or more is recorded. `minLevel` must be
                // 1 and `overTimeout` must differ from 100000000.
                if(node.info.minLevel == 1 && MonitorState.overTimeout != 100000000 && timing != null && timing[0] > 0 && timing[0] + 2000 <= node.state.channels[i].third.getRoundedValue(true)){
                    slowRequests.put(node.info.tokenArray[i], node.state.channels[i].third.getRoundedValue(true));
                    hasIssues = true;
                }
            }

            report.append("</td><td>");
            // Success and failure are the channel's `first` and `second` sums, so this table's
            // counts are per token, not per transaction.
            report.append(node.state.channels[i].first.sum); //成功
            report.append("</td><td>");
            report.append(node.state.channels[i].second.sum); //失败
            if (node.state.channels[i].second.sum > 0){
                // Keyed by token name, so the same token under two nodes keeps only the last count
                // written.
                failedScripts.put(node.info.tokenArray[i], (int) node.state.channels[i].second.sum);
                hasIssues = true;
            }
            writeMonitorCells(node.state.channels[i].third.agentStats);
            report.append("</td></tr>");
        }

    }

    /**
     * `render` calls this only when `MonitorState.labelCache` is empty. Its ten header cells must
     * line up with the cells `writeNodeRow` appends.
     */
    public void writeTimeTable(){
        SettingNode rootNode = LicenseChecker.currentShell.taskTree.root;

        report.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        report.append(new StringBuilder().append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
                .append(Resources.bundle.getString("task"))
                .append("</th><th>")
                .append(Resources.bundle.getString("max"))
                .append("</th>")
                .append("<th>")
                .append(Resources.bundle.getString("min"))
                .append("</th><th>")
                .append(Resources.bundle.getString("ave"))
                .append("</th><th>")
                .append(Resources.bundle.getString("transStd"))
                .append("</th><th>")
                .append(Resources.bundle.getString("referTo"))
                .append("</th>")
                .toString());

        // These four headers are filled by `writeMonitorCells` from the `startTime`, `endTime`,
        // `lastTime` and `costTime` fields, in that order.
        report.append("<th>50%</th><th>90%</th><th>95%</th><th>99%</th>");
        report.append("</tr>");

        // Type 1 writes timing rows for the root's first level only. No root row is written, since
        // that happens only for type 0.
        writeRows(rootNode,null, 1);
        report.append("</table>");
    }

    /**
     * Writes the per-token table. Its header has up to two optional columns, which the rows of
     * `writeScriptRows` must match cell for cell.
     */
    public void writeCustomTable(){
        SettingNode rootNode = LicenseChecker.currentShell.taskTree.root;

        // The custom table is skipped unless hasTokens is set on the root's info.
        if (!rootNode.info.hasTokens)
            return;

        report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("customTransaction") + "</font></h1>");

        report.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        report.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>" + Resources.bundle.getString("task") + "</th><th>");
        // The merge column is added under the same condition writeScriptRows uses, and the
        // reference column below matches its LicenseChecker.portConfigs check. Change one side without the other and the
        // cells shift under the wrong headers.
        if(MonitorState.sizes.size() > 0)
            report.append(Resources.bundle.getString("mergeSelect") + "</th><th>");
        report.append(new StringBuilder().append(Resources.bundle.getString("transaction")).append("</th><th>")
                .append(Resources.bundle.getString("max"))
                .append("</th>")
                .append("<th>")
                .append(Resources.bundle.getString("min"))
                .append("</th><th>")
                .append(Resources.bundle.getString("ave"))
                .append("</th><th>")
                .append(Resources.bundle.getString("transStd"))
                .append("</th>")
                .toString());
        if(LicenseChecker.portConfigs.size() > 0)
            report.append("<th>" + Resources.bundle.getString("referTo") + "</th>");
        // Success and failure come after the optional reference column, in the same order
        // `writeScriptRows` writes them.
        report.append("<th>" + Resources.bundle.getString("success") + "</th><th>" + Resources.bundle.getString("failed") + "</th>");

        report.append("<th>50%</th><th>90%</th><th>95%</th><th>99%</th>");
        report.append("</tr>");

        // Type 2 hands each node to `writeScriptRows`, which writes one row per channel, not one
        // per node.
        writeRows(rootNode,null, 2);
        report.append("</table>");
    }

    /**
     * Lists every entry of `LicenseChecker.lastTimes` with its count. At some levels it also flags
     * server- and client-error codes for the conclusion.
     */
    public void writeResponseCodes(){
        // When lastTimes is empty, nothing is written and no codes are collected.
        if(LicenseChecker.lastTimes.size() == 0)
            return;
        report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("responseSummary") + "</font></h1>");

        report.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        report.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>" + Resources.bundle.getString("name") + "</th><th>" + Resources.bundle.getString("total") + "</th></tr>");
        for (Map.Entry<String,Long> entry : LicenseChecker.lastTimes.entrySet()) {
            report.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            report.append(entry.getKey()); //类型
            report.append("</td><td>");
            report.append(entry.getValue()+""); //个数
            report.append("</td></tr>");
            // Codes are collected only when minLevel is below 4 or equals 14. Otherwise the table is
            // still written but nothing is flagged.
            if(LicenseChecker.currentShell.taskTree.root.info.minLevel < 4 || LicenseChecker.currentShell.taskTree.root.info.minLevel == 14) {
                // "503" is flagged because it starts with 5 and has three characters, while "5000"
                // is not. "404" and "418" pass the second branch, but "401" and "407" are
                // excluded. A longer key beginning with "404" is recorded as plain "404".
                if(entry.getKey().startsWith("5") && entry.getKey().length() == 3) {
                    statusCodes.add(entry.getKey());
                    hasIssues = true;
                }
                else if(entry.getKey().startsWith("4") && entry.getKey().length() == 3 && !entry.getKey().equals("401") && !entry.getKey().equals("407")) {
                    statusCodes.add(entry.getKey());
                    hasIssues = true;
                }
                else if(entry.getKey().startsWith("404")){
                    statusCodes.add("404");
                    hasIssues = true;
                }
            }
        }

        report.append("</table>");
    }

    /**
     * Lists each key of `LicenseChecker.firstTimes` under an IP heading with its count. When the
     * map is empty, no heading or table is written.
     */
    public void writeServerBalance(){
        if(LicenseChecker.firstTimes.size() == 0)
            return;
        report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("serverBalance") + "</font></h1>");
        report.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        report.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>IP</th><th>" + Resources.bundle.getString("total") + "</th></tr>");
        for (Map.Entry<String,Long> server : LicenseChecker.firstTimes.entrySet()) {
            report.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            report.append(server.getKey());
            report.append("</td><td>");
            report.append(server.getValue()+"");
            report.append("</td></tr>");
        }
        report.append("</table>");
    }

    /**
     * Writes a TCP section when `LicenseChecker.countA` is positive: `countA` divided by 1000, so
     * 4200 shows as "4.200", and `countB` unchanged.
     */
    public void writeTcp(){
        if(LicenseChecker.countA <= 0)
            return;
        report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("tcpConnection") + "</font></h1>");
        report.append("<h3>" + Resources.bundle.getString("maximumTCP") + threeDecimals.format(LicenseChecker.countA * 1.0 / 1000) + "</h3>");
        report.append("<h3>" + Resources.bundle.getString("over3000s") + LicenseChecker.countB + "</h3>");
    }

    /**
     * Scans `LogWriter.addedItems` for issue markers. It sets `hasIssues` for any of six exact
     * message keys, and for any three-digit item, which it also adds to `statusCodes`.
     */
    public void collectWarnings(){
        if(LogWriter.addedItems.contains(connectionFailed) || LogWriter.addedItems.contains(bindPort) ||
                LogWriter.addedItems.contains(overTime) || LogWriter.addedItems.contains(receivingBody) ||
                LogWriter.addedItems.contains(serverCloseTcp) ||
                LogWriter.addedItems.contains(cannotFind)) {
            hasIssues = true;
        }

        for(String warn : LogWriter.addedItems){
            // Only items of exactly three digits count: "502" is added, while "5a2" and "5020" are
            // not.
            if(warn.length() == 3 && Character.isDigit(warn.charAt(0)) && Character.isDigit(warn.charAt(1)) && Character.isDigit(warn.charAt(2))) {
                hasIssues = true;
                statusCodes.add(warn);
            }
        }
    }

    /**
     * Appends the findings section. Without issues it shows a one-line verdict; with issues it
     * shows the lists gathered from the tables, the error-report sections, TCP figures and a note
     * for each recognised log message. The conclusion text is then copied into
     * `LicenseChecker.extraName`.
     */
    public void writeConclusion(){
        // This marks where the conclusion starts, so that LicenseChecker.extraName at the end receives only the
        // conclusion and not the tables above it.
        reportStart = report.length();

        // A positive LicenseChecker.countB marks an issue, and its TCP section is written after the other sections.
        if(LicenseChecker.countB > 0)
            hasIssues = true;

        collectWarnings();

        // The text width is the screen width minus 400, kept between 600 and 800: 1920 gives 800,
        // 900 gives 600, and 1100 gives 700. `getScreenSize` throws in a headless environment, and
        // `generate` logs that exception.
        int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width - 400;
        if(maxWidth < 600)
            maxWidth = 600;
        if(maxWidth > 800)
            maxWidth = 800;

        // This heading is written on both paths, so it is part of what `LicenseChecker.extraName`
        // receives.
        report.append("<br></br><h1>").append(Resources.bundle.getString("securityWarn")).append("</h1>");

        // Must run before the `hasIssues` test below, because any error report sets the flag and
        // fills the section builders.
        writeErrorDetails(maxWidth);

        // With no issues the method returns early and LicenseChecker.extraName holds only this message. The section
        // fields are emptied only on the path below.
        if(!hasIssues) {
            StringBuilder st = new StringBuilder();
            // A run with no successful transaction rows gets the red `resultDes1` text; otherwise
            // the plain `resultDes2` verdict is shown.
            if(totalRequests == 0)
                st.append("<br></br><br></br><h1><font color=\"red\">").append(Resources.bundle.getString("resultDes1")).append("<br></br></font>");
            else
                st.append("<br></br><br></br><h1>").append(Resources.bundle.getString("resultDes2"));

            if (LogWriter.zeroTypeCount > 0) {
                st.append("<br></br>");
                st.append(Resources.bundle.getString("resultDes3"));
            }
            st.append("</h1>");
            LicenseChecker.extraName = st.toString();
            report.append(LicenseChecker.extraName);
            return;
        }
        else
            report.append("<h1 align=\"center\" style=\"border-bottom: 1px solid;\">").append(Resources.bundle.getString("resultDes4")).append("</h1>");

        // Each non-empty map gets its own heading and one red line per entry, in the map's
        // iteration order.
        if(failedTransactions.size() > 0){
            report.append("<h1><font color=\"#8f8fbd\">").append(Resources.bundle.getString("resultDes5")).append("</font></h1>");
            report.append("<h3 width=");
            report.append("\"").append(maxWidth).append("px\">").append(Resources.bundle.getString("resultDes6")).append("</h3>");
            for(Map.Entry<String,Integer> entry : failedTransactions.entrySet()) {
                report.append("<h3><font color=\"red\">");
                report.append(entry.getKey());
                report.append(Resources.bundle.getString("resultDes7"));
                report.append(entry.getValue());
                report.append("</font></h3>");
            }
        }

        if(failedScripts.size() > 0){
            report.append("<h1><font color=\"#8f8fbd\">").append(Resources.bundle.getString("resultDes8")).append("</font></h1>");
            report.append("<h3 width=");
            report.append("\"").append(maxWidth).append("px\">").append(Resources.bundle.getString("resultDes9")).append("</h3>");
            for(Map.Entry<String,Integer> entry : failedScripts.entrySet()) {
                report.append("<h3><font color=\"red\">");
                report.append(entry.getKey());
                report.append(Resources.bundle.getString("resultDes7"));
                report.append(entry.getValue());
                report.append("</font></h3>");
            }
        }

        if(slowRequests.size() > 0){
            report.append("<h1><font color=\"#8f8fbd\">").append(Resources.bundle.getString("resultDes10")).append("</font></h1>");
            report.append("<h3 width=");
            report.append("\"").append(maxWidth).append("px\">").append(Resources.bundle.getString("resultDes11")).append("</h3>");
            for(Map.Entry<String,Integer> entry : slowRequests.entrySet()) {
                report.append("<h3><font color=\"red\">");
                report.append(entry.getKey());
                report.append(Resources.bundle.getString("resultDes12"));
                report.append(entry.getValue());
                report.append("</font></h3>");
            }
        }

        // Codes are joined with ", ", so a set holding 500 and 404 prints as "500, 404" in the
        // set's iteration order.
        if(statusCodes.size() > 0){
            report.append("<h1><font color=\"#8f8fbd\">").append(Resources.bundle.getString("resultDes13")).append("</font></h1>");
            report.append("<h3 width=");
            report.append("\"").append(maxWidth).append("px\">").append(Resources.bundle.getString("resultDes14"));
            report.append("<font color=\"red\">");
            int index = 0;
            // `index` counts the codes already written, so the separator goes only before the
            // second and later codes.
            for(Iterator iter = statusCodes.iterator() ; iter.hasNext() ; index++){
                if(index > 0)
                    report.append(", ");
                String code = (String)iter.next();
                report.append(code);
            }
            report.append("</font></h3>");
        }

        // Sections are appended in this fixed order, whatever the order of entries in LicenseChecker.errorReports.
        if(bandwidthSection != null)
            report.append(bandwidthSection.toString());
        if(monitorSection != null)
            report.append(monitorSection.toString());
        if(mediaSection != null)
            report.append(mediaSection.toString());
        if(otherSection != null)
            report.append(otherSection.toString());
        if(memorySection != null)
            report.append(memorySection.toString());
        if(memoryLeakSection != null)
            report.append(memoryLeakSection.toString());
        if(gcSection != null)
            report.append(gcSection.toString());
        // 清空前记录是否出现过吞吐量告警
        boolean throughputWarned = bandwidthSection != null || monitorSection != null;
        // Clearing the builders stops a later `writeConclusion` on this object from printing the
        // same sections again. The early return above leaves them untouched.
        bandwidthSection = null;
        monitorSection = null;
        mediaSection = null;
        otherSection = null;
        memorySection = null;
        memoryLeakSection = null;
        gcSection = null;

        // This TCP section prints `countA` unchanged with a milliseconds label, while `writeTcp`
        // divides it by 1000.
        if(LicenseChecker.countB > 0){
            report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("tcpConnection") + "</font></h1>");
            report.append("<h3 width=");
            report.append("\"").append(maxWidth).append("px\">").append(Resources.bundle.getString("resultDes15")).append("</h3>");

            report.append("<h3><font color=\"red\">" + Resources.bundle.getString("maximumTCP") + LicenseChecker.countA + " " + Resources.bundle.getString("timeMill") + "</font></h3>");
            report.append("<h3><font color=\"red\">" + Resources.bundle.getString("over3000s") + LicenseChecker.countB + "</font></h3>");
        }
        // Each block below tests exact membership of one item. Blocks that also test
        // `Resources.languageIndex == 1` are written only for that language, while the CPU,
        // CPUAgent, warn and GC texts use fixed wording for every language.
        if(LogWriter.addedItems.size() > 0){
            if(LogWriter.addedItems.contains("disconnect") && Resources.languageIndex == 1) { //工具掉线
                report.append("<h1><font color=\"#8f8fbd\">与压测机断开连接</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("可能网络出现无法连接原因，或者压测机负载过大。解决方法：1、运行时在Controller开启ping窗口，一直ping压测机，目的检查是否出现网络断开<br></br>" +
                        "2、如果是压测机负载过大，请禁用“用户详情”打印、甚至禁用错误日志打印；因为可能是统计与日志占用内存过大导致一直垃圾回收<br></br>" +
                        "3、如果是压测机内存问题，可以将压测机的jvm内存增大，通过修改-Xms -Xmx两个参数。<br></br>" +
                        "4、如果是压测机负载问题，还可以减低负载，使用多个压测机完成来分担并发数<br></br>");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains("CPU")){
                report.append("<h1><font color=\"#8f8fbd\">执行器CPU可能过高</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("执行器出现虚拟用户阻塞一定的时间，<font color=\"red\">可能CPU占用过高，请降低并发数或请使用多个执行器分布式测试</font>。阻塞时间不影响统计指标，因为执行器将在计算事务时间与请求时间等指标时，自动减去阻塞时间，从而确保指标正确反映服务器性能情况。<br></br>");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains("CPUAgent")){
                report.append("<h1><font color=\"#8f8fbd\">执行器CPU可能过高</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("检测到执行器CPU过高，可能导致指标时间统计加大，或上报统计指标给controller，<font color=\"red\">请降低并发数，或分布式使用多个执行器。</font><br></br>");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains(connectionFailed)){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes16") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.bundle.getString("resultDes17")).append("<br></br>")
                        .append(Resources.bundle.getString("resultDes18")).append(Resources.message("resultDes19","<font color=\"red\">" + LogMessageRecord.translate(connectionFailed) + "</font>"));
                report.append("</h3>");
                // The timed-out note is nested in the connection-failed block, so an item of
                // `connectTimedOut` alone adds nothing here.
                if(LogWriter.addedItems.contains(connectTimedOut)) {
                    report.append("<h3 width=");
                    report.append("\"").append(maxWidth).append("px\">");
                    report.append(Resources.message("resultDes28", "<font color=\"red\">" + LogMessageRecord.translate(connectTimedOut) + "</font>")).append("<br></br>")
                            .append(Resources.bundle.getString("resultDes29"));
                    report.append("</h3>");
                }
            }

            if(LogWriter.addedItems.contains(bindPort) && Resources.languageIndex == 1){
                report.append("<h1><font color=\"#8f8fbd\">Agent无端口可用</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("会出现bind port的失败日志。TCP关闭到完全结束有一定的时间，由操作系统决定，如果打开关闭端口太快，将导致操作系统无端口可用。解决方法：" +
                        "1、是否在Controller的Agent配置界面使用了固定端口，则运行间隔时间最好超过1分钟<br></br>" +
                        "2、如果脚本只有一个服务器IP，可以通过controller的设置窗口设置TCP重用<br></br>" +
                        "3、修改操作系统注册表的TcpTimedWaitDelay值表更小，晃TCP关闭等待时间，TIME_WAIT状态的时间<br></br>" +
                        "4、如果是模拟浏览器并发，可在Scripter的设置勾选“重用端口”<br></br>" +
                        "5、使用多个agent代替，这样端口范围就更大<br></br>" +
                        "6、使用IP欺骗，这样端口范围就更大<br></br><br></br>" +
                        "您可以在analysis的日志过滤<font color=\"red\">" + LogMessageRecord.translate(bindPort) + "</font>，分析出现失败的时间点，对比其他曲线指标对应时间点是否有异常。");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains(serverCloseTcp)){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes26") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.bundle.getString("resultDes27")).append("<br></br>")
                        .append(Resources.message("resultDes24", "<font color=\"red\">" + LogMessageRecord.translate(serverCloseTcp) + "</font>"));
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains(overTime)){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes22") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.bundle.getString("resultDes23")).append("<br></br>");
                // The extra hint is added only when no bandwidth or monitor section was printed
                // above.
                if(!throughputWarned)
                    report.append(Resources.bundle.getString("resultDes25")).append("<br></br>");
                report.append(Resources.message("resultDes24", "<font color=\"red\">" + LogMessageRecord.translate(overTime) + "</font>"));
                report.append("</h3>");
            }
            
            // This refers readers back to the response-code table, where the over-limit counts
            // were listed.
            if(LogWriter.addedItems.contains("warn")){
                report.append("<h1><font color=\"#8f8fbd\">响应时间超过告警时间</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("请查看上面“响应码汇总”，记录了超过告警时间的次数。<br></br>");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains(receivingBody) && Resources.languageIndex == 1){
                report.append("<h1><font color=\"#8f8fbd\">接收完HTTP头部，但在接收它的消息体超时</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append("出现发送请求后，在等待响应消息时，超过了设置的接收时间，导致接收失败。可能是服务器因为CPU过高或压力太大、线程池不足、网络带宽达到极限或网络延时大导致。<br></br>");
                report.append("另外，请确认是否响应消息的接收时间设置太小，如果是请改大些；响应时间如果超过客户接受时间，虽然执行成功，但将导致事务时间长，客户无法忍受。<br></br>");
                if(!throughputWarned)
                    report.append("另外，工具没检测到吞吐量指标超值，需要关注CPU过高、网络延时等情况。<br></br>");
                report.append("您可以在analysis的日志过滤<font color=\"red\">" + LogMessageRecord.translate(receivingBody) + "</font>，分析出现失败的时间点，对比其他曲线指标对应时间点是否有异常。");
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains(cannotFind)){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes20") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.message("resultDes21","<font color=\"red\">" + LogMessageRecord.translate(cannotFind) + "</font>"));
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains("monitor failed")){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes41") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.message("resultDes42","<font color=\"red\">monitor failed</font>"));
                report.append("</h3>");
            }

            if(LogWriter.addedItems.contains("can't detect stream")){
                report.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("resultDes43") + "</font></h1>");
                report.append("<h3 width=");
                report.append("\"").append(maxWidth).append("px\">");
                report.append(Resources.message("resultDes44","<font color=\"red\">can't detect stream</font>"));
                report.append("</h3>");
            }
        }
        // Copies everything from `reportStart` on: the `securityWarn` heading and all findings,
        // but none of the tables.
        LicenseChecker.extraName = report.substring(reportStart,report.length());
    }

    /**
     * Groups `LicenseChecker.errorReports` by `StatType.type` into section builders that
     * `writeConclusion` appends later. Types 0 and 1 share a section, as do 18, 20 and 25, and 19
     * and 21. Any other type only sets `hasIssues`.
     */
    public void writeErrorDetails(int maxWidth){
        for(Iterator iter = LicenseChecker.errorReports.entrySet().iterator() ; iter.hasNext() ;) {
            // This is set for every entry, so any entry in LicenseChecker.errorReports puts the report on the issues path,
            // even for types the switch ignores.
            hasIssues = true;
            // Raw `Iterator` and an unchecked cast. The map's values must be `StatType` or this
            // line throws `ClassCastException`.
            Map.Entry<String,StatType> entry = (Map.Entry<String,StatType>)iter.next();
            StatType detail = entry.getValue();
            switch (detail.type){
                case 0://Agent_network
                case 1:
                {
                    // The first entry of a kind writes the heading and takes label from that entry.
                    // Later entries of the same kind add only their own line.
                    if (bandwidthSection == null) {
                        bandwidthSection = new StringBuilder();
                        // The heading text comes from the `label` of whichever entry of types 0 or
                        // 1 arrives first, so it depends on the map's iteration order.
                        bandwidthSection.append("<h1><font color=\"#8f8fbd\">" + detail.label + "</font></h1>");
                        bandwidthSection.append("<h3 width=");
                        bandwidthSection.append("\"").append(maxWidth).append("px\">");
                        bandwidthSection.append("70Mbps * 125 = 8750 KB " + Resources.bundle.getString("resultDes30"));
                        bandwidthSection.append("</h3>");
                    }
                    bandwidthSection.append("<h3><font color=\"red\">");
                    // Each entry adds one red line made of its detail, a localized connector and
                    // its extra value.
                    bandwidthSection.append(detail.detail);
                    bandwidthSection.append(Resources.bundle.getString("resultDes31"));
                    bandwidthSection.append(detail.extra);
                    bandwidthSection.append("</font></h3>");
                    break;
                }
                case 2: { //Agent_monitor
                    if (monitorSection == null){
                        monitorSection = new StringBuilder();
                        monitorSection.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("monitorAgents") + " " + detail.label + "</font></h1>");
                        monitorSection.append("<h3 width=");
                        monitorSection.append("\"").append(maxWidth).append("px\">");
                        monitorSection.append("90Mbps * 125 = 11250 KB " + Resources.bundle.getString("resultDes32"));
                        monitorSection.append("</h3>");
                    }
                    monitorSection.append("<h3><font color=\"red\">");
                    monitorSection.append(detail.detail);
                    monitorSection.append(Resources.bundle.getString("resultDes33"));
                    monitorSection.append(detail.extra);
                    monitorSection.append("</font></h3>");
                    break;
                }
                case 3:{ //Agent_media
                    if (mediaSection == null){
                        mediaSection = new StringBuilder();
                        mediaSection.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("mediaAgents") + " " + detail.label + "</font></h1>");
                        mediaSection.append("<h3 width=");
                        mediaSection.append("\"").append(maxWidth).append("px\">");
                        mediaSection.append("90Mbps * 125 = 11250 KB " + Resources.bundle.getString("resultDes34"));
                        mediaSection.append("</h3>");
                    }
                    mediaSection.append("<h3><font color=\"red\">");
                    mediaSection.append(detail.detail);
                    mediaSection.append(Resources.bundle.getString("resultDes33"));
                    mediaSection.append(detail.extra);
                    mediaSection.append("</font></h3>");
                    break;
                }
                case 10:{
                    if (otherSection == null){
                        otherSection = new StringBuilder();
                        otherSection.append("<h1><font color=\"#8f8fbd\">" + detail.label + "</font></h1>");
                        otherSection.append("<h3 width=");
                        otherSection.append("\"").append(maxWidth).append("px\">");
                        otherSection.append(Resources.bundle.getString("resultDes35"));
                        otherSection.append("</h3>");
                    }
                    otherSection.append("<h3><font color=\"red\">");
                    otherSection.append(detail.detail);
                    otherSection.append(Resources.bundle.getString("resultDes36"));
                    otherSection.append(detail.extra);
                    otherSection.append("</font></h3>");
                    break;
                }
                case 18:
                case 20:
                case 25:{
                    if (memorySection == null){
                        memorySection = new StringBuilder();
                        memorySection.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("memory") + "</font></h1>");
                        memorySection.append("<h3 width=");
                        memorySection.append("\"").append(maxWidth).append("px\">");
                        memorySection.append(Resources.bundle.getString("resultDes37"));
                        memorySection.append("</h3>");
                    }
                    memorySection.append("<h3><font color=\"red\">");
                    memorySection.append(detail.detail);
                    memorySection.append(Resources.bundle.getString("resultDes38"));
                    memorySection.append(detail.extra);
                    memorySection.append("</font></h3>");
                    break;
                }
                // The memory and memory-leak sections share the same heading key but differ in
                // their explanation and connector keys, so the report can show two headings with
                // the same text.
                case 19:
                case 21:{
                    if (memoryLeakSection == null){
                        memoryLeakSection = new StringBuilder();
                        memoryLeakSection.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("memory") + "</font></h1>");
                        memoryLeakSection.append("<h3 width=");
                        memoryLeakSection.append("\"").append(maxWidth).append("px\">");
                        memoryLeakSection.append(Resources.bundle.getString("resultDes39"));
                        memoryLeakSection.append("</h3>");
                    }
                    memoryLeakSection.append("<h3><font color=\"red\">");
                    memoryLeakSection.append(detail.detail);
                    memoryLeakSection.append(Resources.bundle.getString("resultDes40"));
                    memoryLeakSection.append(detail.extra);
                    memoryLeakSection.append("</font></h3>");
                    break;
                }
                case 26:{
                    if (gcSection == null){
                        gcSection = new StringBuilder();
                        gcSection.append("<h1><font color=\"#8f8fbd\">" + Resources.bundle.getString("garbageCount") + "</font></h1>");
                        gcSection.append("<h3 width=");
                        gcSection.append("\"").append(maxWidth).append("px\">");
                        gcSection.append("垃圾回收次数大于0，表示存在垃圾回收，垃圾回收将导致业务暂停一段时间，导致请求数低、响应时间长、及连接失败的情况。您可以在analysis的曲线界面右键菜单过滤出超过0的记录，分析出现内存预警的时间点、个数。请检查是否存在内存溢出或可增大内存");
                        gcSection.append("</h3>");
                    }
                    gcSection.append("<h3><font color=\"red\">");
                    gcSection.append(detail.detail);
                    gcSection.append("：出现大于0 的次数为 ");
                    gcSection.append(detail.extra);
                    gcSection.append("</font></h3>");
                    break;
                }
            }
        }
    }

    /**
     * Closes the current table cell and opens the next one. Callers must already be inside a cell.
     */
    public void cellSeparator() {
        report.append("</td><td>");
    }

    /**
     * Appends exactly four cells. It uses the "AllAgent" entry if present, otherwise the first
     * entry the map's iterator returns, whose choice `ConcurrentHashMap` does not fix. Each value
     * is divided by 1000, so 1234 prints "1.234". A null or empty map gives four empty cells so
     * the columns stay aligned.
     */
    public void writeMonitorCells(ConcurrentHashMap<String, TimeStats> monitors) {
        TimeStats monitor = null;
        if (monitors != null) {
            monitor = monitors.get("AllAgent");
            if (monitor == null) {
                Iterator it = monitors.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, TimeStats> entry = (Map.Entry<String, TimeStats>) it.next();
                    monitor = entry.getValue();
                }
            }
        }
        if(monitor == null){
            cellSeparator();
            report.append("");
            cellSeparator();
            report.append("");
            cellSeparator();
            report.append("");
            cellSeparator();
            report.append("");
        }else {
            cellSeparator();
            report.append(threeDecimals.format(monitor.startTime / 1000.0)); //50%
            cellSeparator();
            report.append(threeDecimals.format(monitor.endTime / 1000.0)); //90%
            cellSeparator();
            report.append(threeDecimals.format(monitor.lastTime / 1000.0)); //95%
            cellSeparator();
            report.append(threeDecimals.format(monitor.costTime / 1000.0)); //99%
        }
    }

    /**
     * Writes the buffer to `source/summary.html` under `reportDir`, replacing any existing file.
     * The folder must already exist, because `FileOutputStream` does not create it. The text is
     * encoded with the platform's default charset.
     */
    public void save() throws Exception{
        FileOutputStream fr = new FileOutputStream(reportDir + "/source/summary.html");
        fr.write(report.toString().getBytes());
        fr.flush();
        fr.close();
    }

    /**
     * Constant tag passed as the first argument of every `AnalysisLog.error` call in this class.
     */
    public String getVersion(){
        return "PET35";
    }
}
