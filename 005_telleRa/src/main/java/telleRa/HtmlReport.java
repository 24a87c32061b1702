package telleRa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class HtmlReport {
    /**
     * Every write method appends here and nothing clears it, so calling render or a write method
     * again adds to the same report.
     */
    StringBuilder html = new StringBuilder(256);
    String title = null;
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
        try {
            html.append("<h1>1. " + Messages.bundle.getString("runSummary") + "</h1>");
            //测试结果摘要
            writeRunSummary();
            render(true);
        } catch (Exception e) {
            // Any failure is logged with the version tag. Whatever was appended before the failure
            // stays in html.
            ReportLog.log(getVersion(), "", e);
        }

    }

    /**
     * 下一个section number
     */
    public String nextSectionNumber(){
        // Subsections hang under the fixed "1." heading written in generate(). The counter rises
        // only when a section is actually emitted: the first call gives "1.1 ", the next "1.2 ",
        // so skipped sections leave no gaps.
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
        html.append("<h2 style=\"margin-left:20px\">" + nextSectionNumber() + Messages.bundle.getString("testcaseSummary") +
                    "</h2>");
        writeTestcaseSummary();

        //无事务定义时的总体统计
        if (TestCaseRegistry.items.size() == 0) {
            html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Messages.bundle.getString("wholeTransactionSummary")+"</h2>");
            writeWholeTransactionSummary();
        }

        //自定义事务的统计
        writeCustomTransactionSummary();

        //请求响应统计及分布
        writeResponseSummary();
        //负载均衡
        writeServerBalance();

        if (hasImage) {
            // With hasImage true the markup stays only in html and null is returned. generate()
            // passes true and ignores the result, so a caller needing the text must pass false.
            return null;
        }
        return html.toString();
    }

    /**
     * 测试结果摘要
     */
    public void writeRunSummary() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        html.append("<div>").append(Messages.get("runTime","")).append("<span style=\"margin-left:20px\">");
        html.append(df.format(new Date(Statistics.startTime)));
        html.append("  --  ");
        // startTime is in milliseconds and the duration is in seconds, e.g. 90 seconds adds 90000
        // ms to give the end time.
        html.append(df.format(new Date(Statistics.startTime + Statistics.durationSeconds *
                                       1000)));
        html.append("  ( ");
        html.append(DurationFormat.format(Statistics.durationSeconds));
        html.append(" )</span></div>");

        // The error line appears only when at least one error was counted.
        if (Statistics.errorCount > 0) {
            html.append("<div style=\"color:red\">").append(Messages.get("errorLogs",""))
                    .append(" <span style=\"margin-left:20px\">");
            html.append(Statistics.errorCount);
            html.append("</span></div>");
        }
    }

    /**
     * 测试用例(Task)的汇总
     */
    public void writeTestcaseSummary() {
        StatNode root = Statistics.results.tree.root;
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\"><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("task")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("total")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("success")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("failed")+"</th><th style=\"background-color:#E8FFE8\">"+
                    Messages.bundle.getString("maxOnline")+"</th>");
        // Mode 1 only changes the heading text. The cells below always show requests.count.
        if(root.info.mode==1) {
            html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("hits")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("hits_s")+"</th>");
        } else {
            html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("requests")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("request_s")+"</th>");
        }
        html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("throughput")+"(Mbit)</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("throughput_s")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("sendThroughput")+"(Mbit)</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("sendThroughput_s")+"</th></tr>");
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
        // A null or empty session list writes nothing. Disabled sessions are skipped one by one.
        if (Sessions.items == null || Sessions.items.size() == 0) {
            return;
        }
        for (int i = 0, size = Sessions.items.size(); i < size; i++) {
            SessionEntry session = Sessions.items.get(i);
            if (!session.enabled) {
                continue;
            }
            // The session prefix goes in front of each transaction name so session rows can be
            // told apart from task rows.
            writeNodes(session.tree.root, session.prefix, phase);
        }
    }

    /**
     * 树节点
     * @param parent DefaultMutableTreeNode
     * @param prefix String
     * @param phase int
     */
    public void writeNodes(StatNode parent,String prefix, int phase) {
        //添加无名root节点。 存储task内指定URL的统计， host css 及（或）自定义header的统计
        if(parent.getChildCount() > 1 && phase==0) {
            // Passing true puts the root's name in the first cell even though the root has no
            // info.
            writeTotalRow(parent, true, prefix);
        }
        //添加其它子节点
        StatNode child = (StatNode) parent.getNextNode();
        // Starting from the node after parent and following its siblings, only the level directly
        // below parent gets a row. The phase value picks the row layout and must match the table
        // header that was written.
        while (child != null) {
            boolean isTransaction = child.info != null; //info为null时为无名的StatNode根节点
            if (phase == 0) {
                writeTotalRow(child, isTransaction, prefix);
            } else if (phase == 1) {
                writeHitRow(child, isTransaction, prefix);
            } else if (phase == 2) {
                writeReferRows(child, isTransaction, prefix);
            }
            child = (StatNode) child.getNextSibling();
        }
    }

    /**
     * 事务汇总行
     * @param node StatNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeTotalRow(StatNode node, boolean isTransaction,String prefix) {
        //非自定义事务的根节点,且根节点无指定Host、css等统计
        if (!isTransaction && !node.hasData) {
            return;
        }
        html.append("<tr align=\"center\" ><td>");
        if (isTransaction) {
            if (prefix != null) {
                // Only the local copy changes: "s1" becomes "s1_" while "s1_" stays as it is.
                if(!prefix.endsWith("_")) {prefix+="_";}
                html.append(prefix);
            }
            html.append(node.getUserObject()); //事务名称
        }
        html.append("</td>");

        html.append("<td>");
        html.append(node.stats.summary.count); //总数
        html.append("</td>");

        html.append("<td>");
        html.append(node.stats.summary.success.value); //成功数
        html.append("</td>");

        html.append("<td>");
        html.append(node.stats.summary.failed.value); //失败数
        // If this block fails, the error is logged and its remaining cells are skipped, but the
        // row is still closed below so the table goes on.
        try {
            html.append("</td>");

            html.append("<td>");
            html.append(Math.round(node.stats.summary.online.value)); //最大在线数,取整

            html.append("</td>");
            html.append("<td>");
            html.append(node.stats.requests.count.value);
            html.append("</td>");

            html.append("<td>");
            // Requests per second, e.g. 600 requests over 60 seconds gives 10.
            html.append(NumberFormats.decimal.format(node.stats.requests.count.value*1.0/node.stats.seconds));

            html.append("</td>");
            html.append("<td>");
            html.append(NumberFormats.decimal.format(node.stats.throughput.value*1.0 / 128));

            html.append("</td>");

            html.append("<td>");
            // Throughput per second, e.g. a value of 7680 over 60 seconds gives 7680 / (128 * 60)
            // = 1.00.
            html.append(NumberFormats.decimal.format(node.stats.throughput.value*1.0 / ( 128 * node.stats.seconds )));
        } catch (Exception ex) {
            ReportLog.log(getVersion(), "report session:1", ex);
        }
try{
            html.append("</td>");

            html.append("<td>");
            // With no send throughput recorded the cell is left empty rather than failing.
            html.append(node.stats.sendThroughput==null ? "" : NumberFormats.decimal.format(node.stats.sendThroughput.value*1.0 / 128));

            html.append("</td>");

            html.append("<td>");
            html.append(node.stats.sendThroughput==null ? "" : NumberFormats.decimal.format(node.stats.sendThroughput.value*1.0 / ( 128 * node.stats.seconds)));


        } catch(Exception ex){
            ReportLog.log(getVersion(), "report session:2", ex);
          }
            html.append("</td>");
            html.append("</tr>");
    }

    /**
     * 事务命中秒数统计
     * @param node StatNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeHitRow(StatNode node, boolean isTransaction,String prefix) {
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
        html.append(node.stats.response.hits.hits > 0 ? node.stats.response.hits.hits :
                    node.stats.response.hits.requests); //结果总数
        html.append("</td>");

        html.append("<td>");
        String hitTimeMax;
        // Timed hits take priority. Otherwise a positive hit count selects meanHits and maxMs, and
        // a zero hit count selects meanMs and maxMsAlt.
        if (node.stats.response.hits.timedHits > 0) {
            // Means above 1,147,483 are shown as 0 in this column.
            if (node.stats.response.hits.meanHitMs > 1.147483E06) {
                html.append(0);
            }else{
                html.append(NumberFormats.decimal.format(node.stats.response.hits.meanHitMs)); //结果秒平均毫秒
            }
            // The maximum is divided by 1000 for display, e.g. 2500 becomes 2.5.
            hitTimeMax = NumberFormats.decimal.format(node.stats.response.hits.hitTimeMax / 1000.0f);
        } else {
            // When the mean is over the same limit, rows with hits still show meanHits and the
            // rest show 0.
            if (node.stats.response.hits.meanMs > 1.147483E06) {
                html.append(NumberFormats.decimal.format( node.stats.response.hits.hits>0?node.stats.response.hits.meanHits:0));
            }else{
                html.append(NumberFormats.decimal.format( node.stats.response.hits.hits>0?node.stats.response.hits.meanHits:node.stats.response.hits.meanMs)); //响应平均毫秒数
            }
            hitTimeMax = NumberFormats.decimal.format( (node.stats.response.hits.hits>0?node.stats.response.hits.maxMs:node.stats.response.hits.maxMsAlt) / 1000.0f); //秒最大毫秒数
        }
        html.append("</td>");

        html.append("<td>");
        html.append(hitTimeMax);

        html.append("</td>");
        html.append("<td>");
        html.append(NumberFormats.decimal.format(node.stats.response.total.value*1.0 / 1000)); //响应总毫秒数

        html.append("</td>");
        html.append("<td>");
        // This is one global value, the same on every row, and 0 prints as "NULL".
        html.append(Statistics.avgLatency==0?"NULL":NumberFormats.decimal.format(Statistics.avgLatency*1.0/1000));
        // Percentiles are written into the buffer after the reference value, before this cell is
        // closed.
        Percentiles.append(node.stats.response.hits.percentiles, html);
        html.append("</td>");
        html.append("</tr>");
    }

    /**
     * 自定义事务的统计行
     * @param node StatNode
     * @param isTransaction boolean
     * @param prefix String
     */
    public void writeReferRows(StatNode node, boolean isTransaction,String prefix) {
        // Nodes without refer rows add nothing to the custom table.
        if(node.stats.referRows==null) return;
        for(int j=0;j<node.stats.referRows.length;j++) {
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
            // info.names must have at least as many entries as referRows, indexed the same way.
            html.append(node.info.names[j]); //事务名称
            html.append("</td>");

            html.append("<td>");
            html.append(NumberFormats.decimal.format(node.stats.referRows[j].row.timedHits)); //总数
            html.append("</td>");

            html.append("<td>");
            if (node.stats.referRows[j].row.meanHitMs > 1.147483E06) {
                html.append(0);
            }else{
                html.append(NumberFormats.decimal.format(node.stats.referRows[j].row.meanHitMs)); //平均毫秒数
            }

            html.append("</td>");
            html.append("<td>");
            html.append(NumberFormats.decimal.format(node.stats.referRows[j].row.hitTimeMax / 1000.0f)); //秒最大毫秒数

            html.append("</td>");
            html.append("<td>");
            html.append(NumberFormats.decimal.format(node.stats.referRows[j].time.total * 1.0 / 1000.0)); //秒总毫秒数
            // This extra cell appears only when referTo has entries, matching the header condition
            // in writeCustomTransactionSummary. A name missing from referTo prints "NULL".
            if(Statistics.referTo.size()>0) {
                int[] ltms = Statistics.referTo.get(node.info.names[j]);
                html.append("</td>");
                html.append("<td>");
                // The first element is divided by 1000, e.g. 1500 gives 1.5.
                html.append(ltms == null ? "NULL" : NumberFormats.decimal.format(ltms[0]*1.0/1000));
            }
            html.append("</td>");
            html.append("<td>");
            html.append(node.stats.referRows[j].success.value); //成功数
            html.append("</td>");

            html.append("<td>");
            html.append(node.stats.referRows[j].failed.value); //失败数
            Percentiles.append(node.stats.referRows[j].row.percentiles, html);
            html.append("</td>");
            html.append("</tr>");
        }
    }

    /**
     * 无自定义事务时的通用结果集
     */
    public void writeWholeTransactionSummary() {
        StatNode root = Statistics.results.tree.root;
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("task")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("max")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("min")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("ave")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("transStd")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("referTo")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">50%</th><th style=\"background-color:#E8FFE8\">90%</th><th style=\"background-color:#E8FFE8\">95%</th><th style=\"background-color:#E8FFE8\">99%</th>");
        html.append("</tr>");
        writeNodes(root,null, 1);

        //添加server, sessions统计
        writeSessions(1);

        html.append("</table>");
    }

    /**
     * 自定义事务的统计
     */
    public void writeCustomTransactionSummary() {
        StatNode root = Statistics.results.tree.root;
        // Without custom transactions this returns before taking a section number.
        if(!root.info.custom) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Messages.bundle.getString("customTransaction")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("task")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("transaction")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("max")+"</th>"+
                    "<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("min")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("ave")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("transStd")+"</th>");
        if(Statistics.referTo.size()>0) {
            html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("referTo")+"</th>");
        }
        html.append("<th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("success")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("failed")+"</th>");
        html.append("<th style=\"background-color:#E8FFE8\">50%</th><th style=\"background-color:#E8FFE8\">90%</th><th style=\"background-color:#E8FFE8\">95%</th><th style=\"background-color:#E8FFE8\">99%</th>");
        html.append("</tr>");
        writeNodes(root, null,2);
        //添加server, sessions统计
        writeSessions(2);

        html.append("</table>");
    }

    /**
     * 输出响应结果分布
     */
    public void writeResponseSummary() {
        // An empty map produces no section and uses no section number.
        if(Statistics.responseSummary.size()==0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Messages.bundle.getString("responseSummary")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("name")+"</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("total")+"</th></tr>");
        Iterator it=Statistics.responseSummary.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e=(Map.Entry)it.next();
            html.append("<tr align=\"center\" ><td>");
            // Keys and values are cast to String, so the map must hold Strings only. Rows follow
            // the map's iteration order.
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
        if(Statistics.serverBalance.size()==0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Messages.bundle.getString("serverBalance")+"</h2>");
        html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
        html.append("<tr align=\"center\" ><th style=\"background-color:#E8FFE8\">IP</th><th style=\"background-color:#E8FFE8\">"+Messages.bundle.getString("total")+"</th></tr>");
        Iterator it=Statistics.serverBalance.entrySet().iterator();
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
        // Zero or negative counts leave this section out.
        if(Statistics.maxTcpConnections<=0) return;
        html.append("<h2 style=\"margin-left:20px\">"+nextSectionNumber()+Messages.bundle.getString("tcpConnection")+"</h2>");
        // Divided by 1000 for display, e.g. 2500 prints as 2.5.
        html.append("<div>"+Messages.bundle.getString("maximumTCP")+NumberFormats.decimal.format(Statistics.maxTcpConnections*1.0/1000)+"</div>");
        html.append("<div>"+Messages.bundle.getString("over3000s")+Statistics.over3000Count+"</div>");
    }

    /**
     * 版本
     * @return String
     */
    public String getVersion() {
        // This tag marks every log entry written by this report.
        return "PET41";
    }

}
