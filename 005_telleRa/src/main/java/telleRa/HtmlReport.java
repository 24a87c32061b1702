/*
 * Builds an HTML performance-test report into one shared StringBuilder from static tool state and
 * the task tree. generate writes the run summary and then calls render. render adds numbered
 * sections in a fixed order: the testcase table, the whole-transaction table when no names are
 * defined, then custom transactions, response distribution and server balance. Each table walks
 * the main task tree through writeNodes and then every enabled session through writeSessions. A
 * phase number (0, 1 or 2) picks the row writer so that the rows match the header just written.
 */
package telleRa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class HtmlReport {
    /**
     * The report accumulates here across every write method; nothing clears it, so the builder
     * holds everything written since construction.
     */
    StringBuilder html = new StringBuilder(256);
    String title = null;
    /**
     * Counter for the second level of section numbers under the single "1." heading; it starts at
     * 1 and only moves forward through nextSectionNumber.
     */
    int sectionNumber = 1;
    /**
     * 构造方法
     * @param title 标题
     */
    public HtmlReport(String title) {
        this.title = title;
    }

    /**
     * 生成报告
     */
    public void generate() {
        // Any exception raised while building the report is caught and logged under the version
        // tag, and the partial HTML stays in the builder.
        try {
            // The top heading is fixed at "1." because all later sections are numbered as "1.x" by
            // nextSectionNumber.
            html.append("<h1>1. " + Resources.bundle.getString("runSummary") + "</h1>");
            //测试结果摘要
            writeRunSummary();
            // Passing true makes render return null, so the finished HTML stays only in the html
            // field.
            render(true);
        } catch (Exception e) {
            AnalysisLog.error(getVersion(), "", e);
        }

    }

    /**
     * 下一个section number
     */
    public String nextSectionNumber(){
        // For example, with sectionNumber at 1 this returns "1.1 " and leaves the counter at 2, so
        // the next section gets "1.2 ". A second generate on the same instance keeps counting from
        // where the first stopped.
        String n = "1."+sectionNumber+" ";
        sectionNumber++;
        return n;
    }
    /**
     * 生成简单报告
     * @return String
     */
    public String render(boolean hasImage) {
        //Task方案信息
        html.append("<h2 style=\"margin-left:20px\">" + nextSectionNumber() + Resources.bundle.getString("testcaseSummary") +
                    "</h2>");
        // The testcase summary is always the first numbered section, so it always takes "1.1 ".
        writeTestcaseSummary();

        //无事务定义时的总体统计
        if (Settings.nameToStrings.size() == 0) {
            // The whole-transaction table is added only when Settings.nameToStrings is empty, and
            // only then does it use up a section number.
            html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Resources.bundle.getString("wholeTransactionSummary")+"</h2>");
            writeWholeTransactionSummary();
        }

        //自定义事务的统计
        writeCustomTransactionSummary();

        //请求响应统计及分布
        writeResponseSummary();
        //负载均衡
        writeServerBalance();

        // When hasImage is true the caller gets null, whatever has been appended.
        if (hasImage) {
            return null;
        }
        return html.toString();
    }

    /**
     * 测试结果摘要
     */
    public void writeRunSummary() {
        // SimpleDateFormat is created per call because instances are not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        html.append("<div>").append(Resources.message("runTime","")).append("<span style=\"margin-left:20px\">");
        html.append(df.format(new Date(ToolConfig.baseTime)));
        html.append("  --  ");
        // sampleInterval is multiplied by 1000 to turn it into milliseconds before it is added to
        // the epoch-millisecond baseTime. For example, an interval of 90 gives an end time 90,000
        // ms after the start, and the same 90 is passed to formatSeconds for the duration in
        // brackets.
        html.append(df.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval *
                                       1000)));
        html.append("  ( ");
        html.append(ByteFileUtil.formatSeconds(ToolConfig.sampleInterval));
        html.append(" )</span></div>");

        // The red error line appears only for a positive sampleEnd, and it prints that raw number.
        if (ToolConfig.sampleEnd > 0) {
            html.append("<div style=\"color:red\">").append(Resources.message("errorLogs",""))
                    .append(" <span style=\"margin-left:20px\">");
            html.append(ToolConfig.sampleEnd);
            html.append("</span></div>");
        }
    }

    /**
     * 测试用例(Task)的汇总
     */
    public void writeTestcaseSummary() {
        // The header built below has 11 columns. writeTotalRow must emit cells in this exact
        // order: name, total, success, failed, max online, two request columns, two throughput
        // columns and two send-throughput columns.
        TaskNode root = ToolConfig.mainFrame.treeRoot.root;
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\"><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("task")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("total")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("success")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("failed")+"</th><th style=\"background-color:#E8FFE8\">"+
                    Resources.bundle.getString("maxOnline")+"</th>");
        // Only the column labels depend on the script's majorVersion. The values in these two
        // cells come from the same fields either way.
        if(root.script.majorVersion==1) {
            html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("hits")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("hits_s")+"</th>");
        } else {
            html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("requests")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("request_s")+"</th>");
        }
        html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("throughput")+"(Mbit)</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("throughput_s")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("sendThroughput")+"(Mbit)</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("sendThroughput_s")+"</th></tr>");
        // Phase 0 selects writeTotalRow for each node, first for the main tree with no prefix.
        writeNodes(root,null, 0);
        //server,session总计
        writeSessions(0);
        html.append("</table>");
    }

    /**
     * 会话的total统计
     * @param phase int
     */
    public void writeSessions(int phase) {
        // Both a null and an empty session list write nothing, so the table ends with the main
        // tree's rows only.
        if (SelectionTableModel.rows == null || SelectionTableModel.rows.size() == 0) {
            return;
        }
        for (int i = 0, size = SelectionTableModel.rows.size(); i < size; i++) {
            ReportModel session = SelectionTableModel.rows.get(i);
            if (!session.enabled) {
                continue;
            }
            // Each enabled session's own tree is written with the same phase as the main tree, so
            // its rows line up with the current header. The session title becomes the name prefix.
            writeNodes(session.settings.root, session.title, phase);
        }
    }

    /**
     * 树节点
     * @param parent DefaultMutableTreeNode
     * @param prefix String
     * @param phase int
     */
    public void writeNodes(TaskNode parent,String prefix, int phase) {
        //添加无名root节点。 存储task内指定URL的统计， host css 及（或）自定义header的统计
        if(parent.getChildCount() > 1 && phase==0) {
            // Passing true puts the root's name in the first cell even though the root has no
            // script.
            writeTotalRow(parent, true, prefix);
        }
        //添加其它子节点
        TaskNode child = (TaskNode) parent.getNextNode();
        // The loop starts at the node that getNextNode returns for parent and then follows
        // getNextSibling, so it writes that node and the nodes after it on the same level.
        while (child != null) {
            // A node without a script counts as the unnamed grouping root. Its first cell stays
            // blank, and in phase 0 it is written only when it is marked detailed.
            boolean isTransaction = child.script != null; //info为null时为无名的TaskNode根节点
            if (phase == 0) {
                writeTotalRow(child, isTransaction, prefix);
            } else if (phase == 1) {
                writeHitRow(child, isTransaction, prefix);
            } else if (phase == 2) {
                writeReferRows(child, isTransaction, prefix);
            }
            // Every node goes through the same phase branch; any phase other than 0, 1 or 2 writes
            // no rows.
            child = (TaskNode) child.getNextSibling();
        }
    }

    /**
     * 事务汇总行
     * @param node TaskNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeTotalRow(TaskNode node, boolean isTransaction,String prefix) {
        //非自定义事务的根节点,且根节点无指定Host、css等统计
        if (!isTransaction && !node.detailed) {
            // An unnamed node without detailed statistics produces no row at all, not even an
            // empty one.
            return;
        }
        html.append("<tr align=\"center\" ><td>");
        if (isTransaction) {
            if (prefix != null) {
                // The underscore is added only when missing. For example, prefix "s1" and name
                // "login" give "s1_login", while "s1_" is used as is.
                if(!prefix.endsWith("_")) {prefix+="_";}
                html.append(prefix);
            }
            html.append(node.getUserObject()); //事务名称
        }
        html.append("</td>");

        html.append("<td>");
        html.append(node.metrics.requestStats.pendingCount); //总数
        html.append("</td>");

        html.append("<td>");
        html.append(node.metrics.requestStats.successCounter.totalTime); //成功数
        html.append("</td>");

        html.append("<td>");
        html.append(node.metrics.requestStats.failedCounter.totalTime); //失败数
        // The computed cells are wrapped in two separate try blocks, so a failure in one still
        // lets the other run. The closing </td></tr> at the end is also always written, so the row
        // is still closed even when some of its cells are missing.
        try {
            html.append("</td>");

            html.append("<td>");
            html.append(Math.round(node.metrics.requestStats.runningCounter.maxValue)); //最大在线数,取整

            html.append("</td>");
            html.append("<td>");
            html.append(node.metrics.ioStats.request.totalTime);
            html.append("</td>");

            html.append("<td>");
            // The per-second rate is the request total divided by metrics.count in double
            // arithmetic. For example, 500 requests over a count of 100 formats 5.0.
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.ioStats.request.totalTime*1.0/node.metrics.count));

            html.append("</td>");
            html.append("<td>");
            // The throughput total is divided by 128 for the Mbit column; for example, a total of
            // 256 formats 2.0. The next cell divides again by metrics.count to give the per-second
            // value.
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.throughputStats.totalTime*1.0 / 128));

            html.append("</td>");

            html.append("<td>");
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.throughputStats.totalTime*1.0 / ( 128 * node.metrics.count )));
        } catch (Exception ex) {
            AnalysisLog.error(getVersion(), "report session:1", ex);
        }
try{
            html.append("</td>");

            html.append("<td>");
            // When sendThroughputStats is null, both send columns get an empty cell, so the row
            // keeps its 11 columns.
            html.append(node.metrics.sendThroughputStats==null ? "" : TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.sendThroughputStats.totalTime*1.0 / 128));

            html.append("</td>");

            html.append("<td>");
            html.append(node.metrics.sendThroughputStats==null ? "" : TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.sendThroughputStats.totalTime*1.0 / ( 128 * node.metrics.count)));


        } catch(Exception ex){
            AnalysisLog.error(getVersion(), "report session:2", ex);
          }
            html.append("</td>");
            html.append("</tr>");
    }

    /**
     * 事务命中秒数统计
     * @param node TaskNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeHitRow(TaskNode node, boolean isTransaction,String prefix) {
        // The cells follow the header of writeWholeTransactionSummary: name, total, min, average,
        // std and reference. The percentile output is then added inside the last cell.
        html.append("<tr align=\"center\" ><td>");
        if (isTransaction) {
            if (prefix != null) {
                if(!prefix.endsWith("_")) {prefix+="_";}
                html.append(prefix);
            }
            html.append(node.getUserObject()); //事务名称
        }
        html.append("</td>");

        html.append("<td>");
        // extraSumA is used as the row total when it is positive; otherwise maxValue is used.
        html.append(node.metrics.latencyStats.wholeTran.extraSumA > 0 ? node.metrics.latencyStats.wholeTran.extraSumA :
                    node.metrics.latencyStats.wholeTran.maxValue); //结果总数
        html.append("</td>");

        html.append("<td>");
        String hitTimeMax;
        // When a reported maximum exists, the min and average cells come from the reported
        // figures. Otherwise they come from the sampled figures, and the extraSumA check again
        // chooses between the extraSumB/averageSample pair and the minValue/average pair.
        if (node.metrics.latencyStats.wholeTran.maxReported > 0) {
            // A minimum above the 1.147483E06 threshold is printed as 0 instead of its value. The
            // same rule is applied in the other branch and in writeReferRows.
            if (node.metrics.latencyStats.wholeTran.minReported > 1.147483E06) {
                html.append(0);
            }else{
                html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTran.minReported)); //结果秒平均毫秒
            }
            // The average is divided by 1000 before formatting; for example, 2500 prints as 2.5.
            hitTimeMax = TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTran.reportedAverage / 1000.0f);
        } else {
            if (node.metrics.latencyStats.wholeTran.minValue > 1.147483E06) {
                html.append(TaskStatTableModel.PRECISE_FORMAT.format( node.metrics.latencyStats.wholeTran.extraSumA>0?node.metrics.latencyStats.wholeTran.extraSumB:0));
            }else{
                html.append(TaskStatTableModel.PRECISE_FORMAT.format( node.metrics.latencyStats.wholeTran.extraSumA>0?node.metrics.latencyStats.wholeTran.extraSumB:node.metrics.latencyStats.wholeTran.minValue)); //响应平均毫秒数
            }
            hitTimeMax = TaskStatTableModel.PRECISE_FORMAT.format( (node.metrics.latencyStats.wholeTran.extraSumA>0?node.metrics.latencyStats.wholeTran.averageSample:node.metrics.latencyStats.wholeTran.average) / 1000.0f); //秒最大毫秒数
        }
        html.append("</td>");

        html.append("<td>");
        html.append(hitTimeMax);

        html.append("</td>");
        html.append("<td>");
        html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTranStd.currentValue*1.0 / 1000)); //响应总毫秒数

        html.append("</td>");
        html.append("<td>");
        // The reference column shows the text "NULL" when count3 is zero. Otherwise it shows
        // count3 divided by 1000; for example, 1500 prints as 1.5.
        html.append(ToolConfig.count3==0?"NULL":TaskStatTableModel.PRECISE_FORMAT.format(ToolConfig.count3*1.0/1000));
        // The percentiles are appended before the reference cell is closed, so they are written
        // inside this row right after the reference value.
        HtmlSummary.appendPercentiles(node.metrics.latencyStats.wholeTran.agents, html);
        html.append("</td>");
        html.append("</tr>");
    }

    /**
     * 自定义事务的统计行
     * @param node TaskNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeReferRows(TaskNode node, boolean isTransaction,String prefix) {
        // A node without group statistics produces no rows in the custom transaction table.
        if(node.metrics.groupStats==null) return;
        // One row is written per group entry, and each row repeats the task name in its first
        // cell.
        for(int j=0;j<node.metrics.groupStats.length;j++) {
            html.append("<tr align=\"center\" ><td>");
            if (isTransaction) {
                if (prefix != null) {
                    // The prefix variable is modified inside the loop, but the endsWith check
                    // stops a second underscore from being added on later rows.
                    if(!prefix.endsWith("_")) {prefix+="_";}
                    html.append(prefix);
                }
                html.append(node.getUserObject()); //事务名称
            }
            html.append("</td>");
            html.append("<td>");
            // script.names must have at least as many entries as groupStats, indexed the same way.
            html.append(node.script.names[j]); //事务名称
            html.append("</td>");

            html.append("<td>");
            // Columns follow the header of writeCustomTransactionSummary: max from
            // pane11.maxReported, min, average (pane11.reportedAverage / 1000) and std
            // (pane10.currentValue / 1000).
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[j].pane11.maxReported)); //总数
            html.append("</td>");

            html.append("<td>");
            if (node.metrics.groupStats[j].pane11.minReported > 1.147483E06) {
                html.append(0);
            }else{
                html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[j].pane11.minReported)); //平均毫秒数
            }

            html.append("</td>");
            html.append("<td>");
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[j].pane11.reportedAverage / 1000.0f)); //秒最大毫秒数

            html.append("</td>");
            html.append("<td>");
            html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[j].pane10.currentValue * 1.0 / 1000.0)); //秒总毫秒数
            // The reference column appears only when indexCache is non-empty.
            // writeCustomTransactionSummary adds its header under the same condition, so both
            // checks must change together.
            if(ToolConfig.indexCache.size()>0) {
                // The lookup is by transaction name. A name that is not in the cache shows "NULL",
                // and a name that is found shows its first entry divided by 1000.
                int[] ltms = ToolConfig.indexCache.get(node.script.names[j]);
                html.append("</td>");
                html.append("<td>");
                html.append(ltms == null ? "NULL" : TaskStatTableModel.PRECISE_FORMAT.format(ltms[0]*1.0/1000));
            }
            html.append("</td>");
            html.append("<td>");
            // Success and failure counts come from pane9 and pane8. The percentiles are then
            // appended before the failure cell is closed.
            html.append(node.metrics.groupStats[j].pane9.totalTime); //成功数
            html.append("</td>");

            html.append("<td>");
            html.append(node.metrics.groupStats[j].pane8.totalTime); //失败数
            HtmlSummary.appendPercentiles(node.metrics.groupStats[j].pane11.agents, html);
            html.append("</td>");
            html.append("</tr>");
        }
    }

    /**
     * 无自定义事务时的通用结果集
     */
    public void writeWholeTransactionSummary() {
        // The header has 10 columns: task, max, min, average, std, reference and four percentiles.
        // This lines up with writeHitRow's six cells followed by its percentile output.
        TaskNode root = ToolConfig.mainFrame.treeRoot.root;
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("task")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("max")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("min")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("ave")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("transStd")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("referTo")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">50%</th><th style=\"background-color:#E8FFE8\">90%</th><th style=\"background-color:#E8FFE8\">95%</th><th style=\"background-color:#E8FFE8\">99%</th>");
        html.append("</tr>");
        // Phase 1 selects writeHitRow, first for the main tree and then for each enabled session.
        writeNodes(root,null, 1);

        //添加server, sessions统计
        writeSessions(1);

        html.append("</table>");
    }

    /**
     * 自定义事务的统计
     */
    public void writeCustomTransactionSummary() {
        TaskNode root = ToolConfig.mainFrame.treeRoot.root;
        // This section and its number are skipped entirely when the root script has no names.
        if(!root.script.hasNames) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Resources.bundle.getString("customTransaction")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("task")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("transaction")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("max")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("min")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("ave")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("transStd")+"</th>");
        if(ToolConfig.indexCache.size()>0) {
            html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("referTo")+"</th>");
        }
        html.append("<th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("success")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("failed")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">50%</th><th style=\"background-color:#E8FFE8\">90%</th><th style=\"background-color:#E8FFE8\">95%</th><th style=\"background-color:#E8FFE8\">99%</th>");
        html.append("</tr>");
        // Phase 2 selects writeReferRows, so every node with group statistics adds one row per
        // group.
        writeNodes(root, null,2);
        //添加server, sessions统计
        writeSessions(2);

        html.append("</table>");
    }

    /**
     * 输出响应结果分布
     */
    public void writeResponseSummary() {
        // With no name overrides the section is skipped and no section number is used up.
        if(ToolConfig.nameOverrides.size()==0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Resources.bundle.getString("responseSummary")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("name")+"</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("total")+"</th></tr>");
        // Rows follow the map's own iteration order, and each key and value is cast to String.
        Iterator it=ToolConfig.nameOverrides.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e=(Map.Entry)it.next();
            html.append("<tr align=\"center\" ><td>");
            html.append((String)e.getKey());
            html.append("</td><td>");
            html.append((String)e.getValue());
            html.append("</td></tr>");
        }
        html.append("</table>");
    }

    /**
     * 负载均衡
     */
    public void writeServerBalance() {
        // With no path overrides there is no server-balance section. When the section is written,
        // each entry becomes an IP and total row, in the map's iteration order.
        if(ToolConfig.pathOverrides.size()==0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Resources.bundle.getString("serverBalance")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">IP</th><th style=\"background-color:#E8FFE8\">"+Resources.bundle.getString("total")+"</th></tr>");
        Iterator it=ToolConfig.pathOverrides.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e=(Map.Entry)it.next();
            html.append("<tr align=\"center\" ><td>");
            html.append((String)e.getKey());
            html.append("</td><td>");
            html.append((String)e.getValue());
            html.append("</td></tr>");
        }
        html.append("</table>");
    }

    /**
     * TCP连接
     */
    public void writeTcpConnection() {
        // Nothing is written unless count1 is positive. When it is written, the maximum shown is
        // count1 divided by 1000, followed by the raw count2 value.
        if(ToolConfig.count1<=0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Resources.bundle.getString("tcpConnection")+"</h2>");
        html.append("<div>"+Resources.bundle.getString("maximumTCP")+TaskStatTableModel.PRECISE_FORMAT.format(ToolConfig.count1*1.0/1000)+"</div>");
        html.append("<div>"+Resources.bundle.getString("over3000s")+ToolConfig.count2+"</div>");
    }

    /**
     * 版本
     * @return String
     */
    public String getVersion() {
        // This constant is the tag that every error in this class is logged under.
        return "PET41";
    }

}
