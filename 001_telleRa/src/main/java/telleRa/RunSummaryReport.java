package telleRa;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Build B's analyser run summary (shown in the frame's summary tab; generate() writes summary.html).
 * Builds the run summary as HTML in one buffer; generate() assembles the page and writes it to
 * summary.html under the result folder.
 */
public class RunSummaryReport {

    /**
     * The buffer is never cleared, so each call to generate() or buildBody() appends to whatever
     * an earlier call left in it.
     */
    StringBuilder html = new StringBuilder(256);
    String resultDir = null;

    public RunSummaryReport(String rd) {
        resultDir = rd;
    }

    public void generate() {
        // Any exception from a write step lands in the catch below, so saveSummary() is skipped
        // and no file is written for that run.
        try {
            html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><HEAD>");
            html.append("<meta content=\"text/html; charset="); //$NON-NLS-1$
            // The declared charset is the platform default, the same default getBytes() uses in
            // saveSummary(), so the header matches the written bytes.
            html.append(System.getProperty("file.encoding"));//$NON-NLS-1$
            html.append("\" http-equiv=\"Content-Type\"></HEAD>");//$NON-NLS-1$
            html.append("<body><table align=\"center\" >");
            html.append("<tr><td align=\"center\"><h1>").append(Resources.bundle.getString("runSummary")).append("</h1></td></tr></table>");
            writeRunInfo();
            this.buildBody(true);
            saveSummary();
        } catch (Exception e) {
            AnalysisLog.error(getTag(), "", e);
        }
    }

    /**
     * With embed true the page head is already in the buffer and null is returned. With embed
     * false "<html><body>" is appended and the whole buffer is returned, including anything
     * appended before.
     */
    public String buildBody(boolean embed) {
        if (!embed) {
            html.append("<html><body>");
        }
        html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("testcaseSummary") + "</font></h1>");
        writeTaskTable();

        // The whole-transaction time table appears only when no transactions are configured.
        if (MonitorState.labelCache.size() == 0) {
            html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("wholeTransactionSummary") + "</font></h1>");
            this.writeTimeTable();
        }
        this.writeCustomTransactions();

        this.writeResponseSummary();
        this.writeServerBalance();

        // Extra HTML, when present, takes the place of the TCP connection section.
        if (ToolConfig.logFile != null) {
            html.append(ToolConfig.logFile);
        } else {
            writeTcpConnections();
        }
        html.append("</body></html>");
        if (embed) {
            return null;
        } else {
            return html.toString();
        }
    }

    public void writeRunInfo() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        html.append("<table><tr><td>").append(Resources.bundle.getString("report")).append(": </td><td>");
        // replaceAll takes a regex, and "\\\\" in the replacement yields one literal backslash, so
        // "a/b/c" shows as "a\b\c".
        html.append(this.resultDir.replaceAll("/", "\\\\"));
        html.append("</td></tr><tr><td>").append(Resources.message("runTime", "")).append(" </td><td>");
        html.append(dateFormat.format(new Date(ToolConfig.baseTime)));
        html.append("  --  ");
        // The end time is startTime plus the duration in milliseconds: 90 seconds adds 90000.
        html.append(dateFormat.format(new Date(ToolConfig.baseTime + 1000 * ToolConfig.sampleInterval)));
        html.append("  ( ");
        html.append(ByteFileUtil.formatSeconds(ToolConfig.sampleInterval));
        html.append(" )");
        if (ToolConfig.sampleEnd > 0) {
            html.append("</td><td><font color=red>").append(Resources.message("errorLogs", "")).append(" </font></td><td><font color=red>");
            html.append(ToolConfig.sampleEnd);
            html.append("</font>");
        }
        html.append("</td></tr></table>");
    }

    /**
     * write task table, including samples, failures, responses and throughput
     */
    public void writeTaskTable() {
        SettingNode root = ToolConfig.analyserFrame.treeData.root;
        html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
                .append(Resources.bundle.getString("task")).append("</th><th>")
                .append(Resources.bundle.getString("total")).append("</th>")
                .append("<th>").append(Resources.bundle.getString("success")).append("</th><th>")
                .append(Resources.bundle.getString("failed")).append("</th><th>")
                .append(Resources.bundle.getString("maxOnline")).append("</th>");


        if (root.info.minLevel == 1) {
            html.append("<th>").append(Resources.bundle.getString("hits")).append("</th><th>").append(Resources.bundle.getString("hits_s")).append("</th>");
        } else {
            html.append("<th>").append(Resources.bundle.getString("requests")).append("</th><th>").append(Resources.bundle.getString("request_s")).append("</th>");
        }

        html.append("<th>").append(Resources.bundle.getString("throughput")).append("(Mb)").append("</th><th>").append(Resources.bundle.getString("throughput_s")).append("</th>");
        html.append("<th>").append(Resources.bundle.getString("sendThroughput")).append("(Mb)").append("</th><th>").append(Resources.bundle.getString("sendThroughput_s")).append("</th></tr>");
        this.writeNodes(root, null, 0);
        this.writeSubReports(0);
        html.append("</table>");
    }

    /**
     * scan sub reports and write them;....
     *
     * @param which report to write: 0=task table, 1=time table, 2=custom transaction table
     */
    public void writeSubReports(int which) {
        if (EventTableModel.rows == null || EventTableModel.rows.size() == 0) {
            return;
        }
        RunReportModel sub;
        for (int i = 0, m = EventTableModel.rows.size(); i < m; i++) {
            sub = EventTableModel.rows.get(i);
            if (sub.enabled) {
                this.writeNodes(sub.settings.root, sub.title, which);
            }
        }
    }

    // write node of a statistics tree
    public void writeNodes(SettingNode root, String prefix, int which) {
        // The root's own row is written only in the task table and only when it has more than one
        // child.
        if (root.getChildCount() > 1 && which == 0) {
            this.writeSampleRow(root, true, prefix);
        }
        // Starts at the node after root and then follows siblings, so only that one level of the
        // tree gets rows.
        SettingNode node = (SettingNode) root.getNextNode();
        boolean named;
        while (node != null) {
            named = node.info != null;
            if (which == 0) {
                this.writeSampleRow(node, named, prefix);
            } else if (which == 1) {
                this.writeResponseRow(node, named, prefix);
            } else if (which == 2) {
                this.writeScriptRows(node, named, prefix);
            }
            node = (SettingNode) node.getNextSibling();
        }
    }

    // write one sample row in the sample table
    public void writeSampleRow(SettingNode node, boolean named, String prefix) {
        // Unnamed nodes are written only when expanded.
        if (!named && !node.editable) {
            return;
        }
        // The row must give one cell per header column in writeTaskTable(), eleven in all, or the
        // table columns shift.
        html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
        if (named) {
            if (prefix != null) {
                if (!prefix.endsWith("_")) {
                    // prefix is a local copy, so the "_" is added once per call: "sub" with node
                    // "login" gives "sub_login".
                    prefix += "_";
                }
                html.append(prefix);
            }
            html.append(node.getUserObject());
        }
        html.append("</td><td>");
        html.append(node.state.primary.pendingCount);
        html.append("</td><td>");
        html.append(node.state.primary.successCounter.sum);
        html.append("</td><td>");
        html.append(node.state.primary.failedCounter.sum);
        // If a step here throws, the error is logged and the code below still closes the row, with
        // fewer cells.
        try {
            html.append("</td><td>");
            html.append(Math.round(node.state.primary.runningCounter.max));
            html.append("</td><td>");
            html.append(node.state.tertiary.request.sum);
            html.append("</td><td>");
            html.append(node.state.tertiary.request.sum / node.state.count);
            html.append("</td><td>");
            // Divides the byte counter by 128, so a value of 256 shows as 2.
            html.append(StatItemTableModel.preciseFormatter.format(node.state.throughput.sum * 1.0 / 128.0));
            html.append("</td><td>");
            html.append(StatItemTableModel.preciseFormatter.format(node.state.throughput.sum * 1.0 / (128 * node.state.count)));
        } catch (Exception e) {
            AnalysisLog.error(getTag(), "report session:1", e);
        }
        try {
            html.append("</td><td>");
            // A missing sent-bytes counter gives empty cells, so the column count stays the same.
            html.append(node.state.sendThroughput == null ? "" : StatItemTableModel.preciseFormatter.format(node.state.sendThroughput.sum * 1.0 / 128.0));
            html.append("</td><td>");
            html.append(node.state.sendThroughput == null ? "" : StatItemTableModel.preciseFormatter.format(node.state.sendThroughput.sum * 1.0 / (128 * node.state.count)));
        } catch (Exception e) {
            AnalysisLog.error(getTag(), "report session:2", e);
        }
        html.append("</td></tr>");
    }

    // write one row in the transaction table
    public void writeResponseRow(SettingNode node, boolean named, String prefix) {
        html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
        if (named) {
            if (prefix != null) {
                if (!prefix.endsWith("_")) {
                    prefix += "_";
                }
                html.append(prefix);
            }
            html.append(node.getUserObject());
        }
        html.append("</td><td>");
        html.append(node.state.secondary.wholeTran.max);
        html.append("</td><td>");

        // A minimum above this threshold (none recorded) is printed as 0.
        if (node.state.secondary.wholeTran.min > 1.147483647E09) {
            html.append(0);
        } else {
            html.append(node.state.secondary.wholeTran.min);
        }
        html.append("</td><td>");
        html.append(StatItemTableModel.preciseFormatter.format(node.state.secondary.wholeTran.average / 1000f));
        html.append("</td><td>");
        html.append(StatItemTableModel.preciseFormatter.format(node.state.secondary.wholeTranStd.current / 1000f));
        html.append("</td><td>");
        // A maximum online count of 0 prints as "NULL".
        html.append(ToolConfig.count3 == 0 ? "NULL" : ToolConfig.count3);
        // Five default percentile cells are written only when no percentile levels are configured,
        // matching the header in writeTimeTable().
        if (MonitorState.indexMap.size() == 0) { // use default percentile
            int PLevelCount = 5;
            int[] preCalculate = new int[PLevelCount];
            int counter = 0;

            // Each bucket row holds a count in [0] and a time in [1]. The loop adds up whole
            // buckets until one crosses the target, then interpolates inside it. Example:
            // maxTime.value 10 gives target 5. With buckets {3,30},{4,80}, the 50% value is
            // round((30+3+80*2/4)/5) = round(14.6) = 15.
            long fifty_percent_index = Math.round(node.state.primary.successCounter.sum * 0.5);
            long cur_count = 0, cur_time = 0, pre_time;
            int offset;
            // walk the 10 buckets, computing the 50%..90% levels in turn
            for (int i = 0; i < 10; i++) {
                if (cur_count + node.state.secondary.counts[i][0] > fifty_percent_index) {
                    pre_time = cur_time;
                    offset = (int) Math.round((pre_time + cur_count + node.state.secondary.counts[i][1] * (fifty_percent_index - cur_count) / node.state.secondary.counts[i][0]) * 1.0 / fifty_percent_index);
                    preCalculate[counter++] = offset;
                    if (counter == PLevelCount) {
                        break;
                    }
                    // The next targets are 60%..90% of the same value. i-- checks the same bucket
                    // again because the next level may also fall in it. With the example above,
                    // 60% gives round((33+60)/6) = 16.
                    fifty_percent_index = node.state.primary.successCounter.sum * (5 + counter) / 10L;
                    cur_time = pre_time;
                    i--;
                } else {
                    // Levels not reached within the ten buckets stay 0.
                    cur_count += node.state.secondary.counts[i][0];
                    cur_time += node.state.secondary.counts[i][1];
                }
            }

            // Results are stored from 50% up and written in reverse to match the header order
            // 90%..50%.
            for (int i = PLevelCount - 1; i >= 0; i--) {
                html.append("</td><td>");
                html.append(preCalculate[i]);
            }
        }
        html.append("</td></tr>");
    }

    // write the rows of one node, one per script, in the custom transaction table
    public void writeScriptRows(SettingNode node, boolean named, String prefix) {
        // A node with no per-script stats adds no rows.
        if (node.state.channels == null) {
            return;
        }
        for (int i = 0; i < node.state.channels.length; i++) {
            html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            if (named) {
                if (prefix != null) {
                    if (!prefix.endsWith("_")) {
                        prefix += "_";
                    }
                    html.append(prefix);
                }
                html.append(node.getUserObject());
            }
            String transName = null;
            // The merge column exists only when merge keys are set, matching the header in
            // writeCustomTransactions(). If a script has no label, its name minus the "_init" (5
            // chars) or "_end" (4 chars) suffix is used: "login_init" gives "login".
            if (MonitorState.sizes.size() > 0) {
                transName = MonitorState.values.get(node.info.tokenArray[i]);
                if (transName == null) {
                    if (node.info.tokenArray[i].endsWith("_init")) {
                        transName = node.info.tokenArray[i].substring(0, node.info.tokenArray[i].length() - 5);
                    } else if (node.info.tokenArray[i].endsWith("_end")) {
                        transName = node.info.tokenArray[i].substring(0, node.info.tokenArray[i].length() - 4);
                    }
                }
                html.append("</td><td>");
                html.append(transName == null ? "" : transName);
            }
            html.append("</td><td>");
            html.append(node.info.tokenArray[i]);
            // transName stays null when no merge keys are set, so the totalScript mark appears
            // only for a script whose name equals its merged name.
            if (node.info.tokenArray[i].equals(transName)) {
                html.append(Resources.bundle.getString("totalScript"));
            }
            html.append("</td><td>");
            html.append(node.state.channels[i].third.max);
            html.append("</td><td>");
            if (node.state.channels[i].third.min > 1.147483647E09) {
                html.append(0);
            } else {
                html.append(node.state.channels[i].third.min);
            }
            html.append("</td><td>");
            html.append(StatItemTableModel.preciseFormatter.format(node.state.channels[i].third.average / 1000f));
            html.append("</td><td>");
            html.append(StatItemTableModel.preciseFormatter.format(node.state.channels[i].fourth.current / 1000f));
            // These columns appear only when referTo is non-empty, matching the header. The array
            // is read at 0 and at 5 down to 1, so it needs at least six entries. A missing entry
            // prints "NULL" in every cell to keep the columns aligned.
            if (ToolConfig.indexCache.size() > 0) {
                int[] refer = ToolConfig.indexCache.get(node.info.tokenArray[i]);
                html.append("</td><td>");
                html.append(refer == null ? "NULL" : refer[0]);
                if (MonitorState.indexMap.size() == 0) {
                    for (int j = 5; j > 0; j--) {
                        html.append("</td><td>");
                        html.append(refer == null ? "NULL" : refer[j]);
                    }
                }
            }
            html.append("</td><td>");
            html.append(node.state.channels[i].first.sum);
            html.append("</td><td>");
            html.append(node.state.channels[i].second.sum);
            html.append("</td></tr>");
        }
    }

    /**
     * write time table for each sub report
     */
    public void writeTimeTable() {
        SettingNode root = ToolConfig.analyserFrame.treeData.root;

        html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
                .append(Resources.bundle.getString("task")).append("</th><th>")
                .append(Resources.bundle.getString("max")).append("</th>")
                .append("<th>").append(Resources.bundle.getString("min")).append("</th><th>")
                .append(Resources.bundle.getString("ave")).append("</th><th>")
                .append(Resources.bundle.getString("transStd")).append("</th><th>")
                .append(Resources.bundle.getString("referTo")).append("</th>");

        if (MonitorState.indexMap.size() == 0) {
            html.append("<th>90%</th><th>80%</th><th>70%</th><th>60%</th><th>50%</th>");
        }
        html.append("</tr>");
        this.writeNodes(root, null, 1);
        this.writeSubReports(1);
        html.append("</table>");
    }

    /**
     * write custom transactions;
     */
    public void writeCustomTransactions() {
        SettingNode root = ToolConfig.analyserFrame.treeData.root;
        // The custom transaction section is written only when the root's script has transaction names.
        if (!root.info.hasTokens) {
            return;
        }

        html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("customTransaction") + "</font></h1>");

        html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>").append(Resources.bundle.getString("task")).append("</th><th>");
        if (MonitorState.sizes.size() > 0) {
            html.append(Resources.bundle.getString("mergeSelect")).append("</th><th>");
        }

        html.append(Resources.bundle.getString("transaction")).append("</th><th>").append(Resources.bundle.getString("max")).append("</th>")
                .append("<th>").append(Resources.bundle.getString("min")).append("</th><th>").append(Resources.bundle.getString("ave")).append("</th><th>")
                .append(Resources.bundle.getString("transStd")).append("</th>");

        if (ToolConfig.indexCache.size() > 0) {
            html.append("<th>").append(Resources.bundle.getString("referTo")).append("</th>");
            if (MonitorState.indexMap.size() == 0) {
                html.append("<th>90%</th><th>80%</th><th>70%</th><th>60%</th><th>50%</th>");
            }
        }

        html.append("<th>").append(Resources.bundle.getString("success")).append("</th><th>").append(Resources.bundle.getString("failed")).append("</th></tr>");
        this.writeNodes(root, null, 2);
        this.writeSubReports(2);
        html.append("</table>");
    }

    public void writeResponseSummary() {
        if (ToolConfig.nameOverrides.size() == 0) {
            return;
        }

        html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("responseSummary") + "</font></h1>");
        html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>Name</th><th>").append(Resources.bundle.getString("total")).append("</th></tr>");
        // Keys and values are cast to String. Any other type throws, and that aborts generate()
        // before the file is saved.
        Map.Entry entry;
        Iterator it = ToolConfig.nameOverrides.entrySet().iterator();
        while (it.hasNext()) {
            html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            entry = (Map.Entry) it.next();
            html.append((String) entry.getKey());
            html.append("</td><td>");
            html.append((String) entry.getValue());
            html.append("</td></tr>");
        }
        html.append("</table>");
    }

    public void writeServerBalance() {
        if (ToolConfig.pathOverrides.size() == 0) {
            return;
        }

        html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("serverBalance") + "</font></h1>");
        html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>IP</th><th>").append(Resources.bundle.getString("total")).append("</th></tr>");
        Map.Entry entry;
        Iterator it = ToolConfig.pathOverrides.entrySet().iterator();
        while (it.hasNext()) {
            html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
            entry = (Map.Entry) it.next();
            html.append((String) entry.getKey());
            html.append("</td><td>");
            html.append((String) entry.getValue());
            html.append("</td></tr>");
        }
        html.append("</table>");
    }

    /**
     * write TCPconnection information into the summary
     */
    public void writeTcpConnections() {
        // A maximum TCP count of zero or less leaves the section out.
        if (ToolConfig.count1 <= 0) {
            return;
        }
        html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("tcpConnection") + "</font></h1>");
        html.append("<h3>").append(Resources.bundle.getString("maximumTCP")).append(ToolConfig.count1).append("</h3>");
        html.append("<h3>").append(Resources.bundle.getString("over3000s")).append(ToolConfig.count2).append("</h3>");
    }

    /**
     * save summary report to file summary.html in the source folder
     */
    public void saveSummary() throws Exception {
        // Overwrites any earlier summary. The "source" subfolder must already exist, or opening
        // the stream throws.
        FileOutputStream fos = new FileOutputStream(this.resultDir + "/source/summary.html"); //$NON-NLS-1$
        fos.write(html.toString().getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * Tag passed to ErrorLogger for every error this report logs.
     */
    public String getTag() {
        return "PET37";
    }

}
