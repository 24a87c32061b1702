/*
 * Builds a one-page HTML run report in the shared html buffer and writes it to summary.html in the
 * source folder under the report directory. writeReport appends the page head and title, then
 * writeHeader's run period, then buildSummary's sections, and finally calls saveToFile. The
 * sections are the per-task totals table, the latency table only when Settings.nameToStrings is
 * empty, the per-script table only when the root script has names, and the response and server
 * tables only when their maps have entries. Each table is filled by writeRows, which walks the
 * root task tree and then each enabled member's tree. writeRows hands every child node to the row
 * writer chosen by table_type 0, 1 or 2.
 */
package telleRa;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 总结报告保存为html格式
 */
public class HtmlSummary {

	/**
	 * Every write method appends here and nothing clears it, so a second writeReport or
	 * buildSummary call on the same instance appends a second copy of the page.
	 */
	StringBuilder html = new StringBuilder(256);
	/**
	 * Set by the constructor, shown by writeHeader and used by saveToFile as the parent of the
	 * source folder.
	 */
	String reportDir = null; //报告目录

	public HtmlSummary(String dir) {
		reportDir = dir;
	}

	/**
	 * 写html格式的报告
	 */
	public void writeReport() {
		try {
			// The declared charset is the JVM's file.encoding setting, the same platform setting
			// that the plain getBytes() in saveToFile normally follows.
			html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html><HEAD><meta content=\"text/html; charset=");
			html.append(System.getProperty("file.encoding"));
			html.append("\" http-equiv=\"Content-Type\"></HEAD>");
			html.append("<body><table align=\"center\" ><tr><td align=\"center\"><h1>");
			html.append(Resources.bundle.getString("runSummary"));
			html.append("</h1></td></tr></table>");

			// buildSummary(true) closes the body and html tags and returns null, leaving the
			// finished page in html, so saveToFile must run after it.
			writeHeader();
			buildSummary(true);
			saveToFile();
		} catch (Exception ex) {
			// Failures, including a failed file write, are only logged, so the caller cannot tell
			// whether summary.html was written.
			AnalysisLog.error(tag(), "", ex);
		}
	}

	/**
	 * 生成html片段,create_q为true时返回null,否则返回整个html
	 */
	public String buildSummary(boolean create_q) {
		// With create_q false the method returns the whole buffer, including anything appended
		// before this call.
		if (!create_q)
			html.append("<html><body>");

		html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("testcaseSummary")
				+ "</font></h1>");
		writeTestcaseTable();
		if (Settings.nameToStrings.size() == 0) {
			html.append("<h1><font color=#8f8fbd>"
					+ Resources.bundle.getString("wholeTransactionSummary")
					+ "</font></h1>");
			writeStatTable();
		}

		writeCustomTable();
		writeResponseSummary();
		writeServerBalance();

		html.append("</body></html>");
		if (create_q)
			return null;
		else
			return html.toString();
	} //buildSummary()

	/**
	 * 概述部分
	 */
	public void writeHeader() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		html.append("<table><tr><td>");
		html.append(Resources.bundle.getString("report")).append(": </td><td>");
		// In a replaceAll replacement string the four source backslashes mean one literal
		// backslash, so "out/run1" is shown as "out\run1".
		html.append(reportDir.replaceAll("/", "\\\\"));
		html.append("</td></tr>");
		html.append("<tr><td>").append(Resources.message("runTime", "")).append(" </td><td>");
		// baseTime is read as epoch milliseconds.
		html.append(sdf.format(new Date(ToolConfig.baseTime)));
		html.append("  --  ");
		// sampleInterval is multiplied by 1000 because Date takes milliseconds; 90 puts the end time
		// 90000 ms after the start.
		html.append(sdf.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
		html.append("  ( ");
		html.append(ByteFileUtil.formatSeconds(ToolConfig.sampleInterval));
		html.append(" )");
		// When sampleEnd is positive the row gains two more cells holding the error label and the
		// sampleEnd value.
		if (ToolConfig.sampleEnd > 0) {
			html.append("</td><td><font color=red>").append(Resources.message("errorLogs", ""))
					.append(" </font></td><td><font color=red>");
			html.append(ToolConfig.sampleEnd);
			html.append("</font>");
		}
		html.append("</td></tr></table>");
	}

	//用例成功统计
	public void writeTestcaseTable() {
		// All three table writers read the root from the main window's tree, so
		// ToolConfig.mainFrame must be set before a report is built.
		TaskNode pi = ToolConfig.mainFrame.treeRoot.root;
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" "
				+ "align=\"center\">");
		html.append(new StringBuilder()
				.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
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
		// majorVersion 1 only changes the two count headers to hits wording; the cells written by
		// writeTotalRow are the same for every version.
		if (pi.script.majorVersion == 1) {
			html.append("<th>" + Resources.bundle.getString("hits") + "</th><th>"
					+ Resources.bundle.getString("hits_s") + "</th>");
		} else {
			html.append("<th>" + Resources.bundle.getString("requests") + "</th><th>"
					+ Resources.bundle.getString("request_s") + "</th>");
		}
		html.append("<th>" + Resources.bundle.getString("throughput")
				+ "(Mbit)</th><th>" + Resources.bundle.getString("throughput_s")
				+ "</th>");
		html.append("<th>" + Resources.bundle.getString("sendThroughput")
				+ "(Mbit)</th><th>" + Resources.bundle.getString("sendThroughput_s")
				+ "</th></tr>");
		// The root tree rows come first, then each member's rows, all in the one table.
		writeRows(pi, null, 0);

		writeSections(0);
		html.append("</table>");
	}

	// 写各成员的用例
	public void writeSections(int table_type) {
		// A null or empty member list writes nothing; members whose enabled is false are skipped.
		if (SelectionTableModel.rows == null || SelectionTableModel.rows.size() == 0)
			return;

		// Members are written in list order, each under its own title.
		for (int i = 0, len = SelectionTableModel.rows.size(); i < len; i++) {
			ReportModel member_testcase = SelectionTableModel.rows.get(i);
			if (member_testcase.enabled == false)
				continue;

			writeRows(member_testcase.settings.root, member_testcase.title, table_type); //写成员用例的各成员
		}
	}

	public void writeRows(TaskNode rootNode, String memberId, int table_type) {
		//子节点不多于1个时不写根用例的汇总行
		if (rootNode.getChildCount() > 1 && table_type == 0) //总体成功统计才需要生成根用例的概括信息
			writeTotalRow(rootNode, true, memberId);

		// Starts at the node after the root and follows sibling links, so each node reached gets
		// one row, or several in the script table.
		for (TaskNode pi_child = (TaskNode) rootNode.getNextNode(); pi_child != null; pi_child = (TaskNode) pi_child.getNextSibling()) {

			// Nodes without a script get an empty name cell, and in the totals table they are
			// written only when detailed is set.
			boolean need_name_q = (pi_child.script != null);
			if (table_type == 0) {
				// Any table_type other than 0, 1 or 2 writes no rows.
				writeTotalRow(pi_child, need_name_q, memberId);
			} else if (table_type == 1) {
				writeStatRow(pi_child, need_name_q, memberId);
			} else if (table_type == 2) {
				writeScriptRows(pi_child, need_name_q, memberId);
			}
		}
	}

	//用例汇总记录
	public void writeTotalRow(TaskNode node, boolean need_name_q,
			String memberId) {
		// Unnamed nodes are written only when detailed is set; otherwise the row is left out entirely.
		if (!need_name_q && !node.detailed)
			return;

		html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
		if (need_name_q){
			if (memberId != null) {
				// The member title becomes a prefix with one underscore, so title "A" and node
				// "login" give "A_login", and a title "A_" is not doubled.
				if (!memberId.endsWith("_"))
					memberId = memberId + "_";
				html.append(memberId);
			}
			html.append(node.getUserObject());
		}

		html.append("</td><td>");
		// The cells follow the header order set in writeTestcaseTable: total, success, failed, max
		// online, two count cells, two throughput cells, then two send cells.
		html.append(node.metrics.requestStats.pendingCount);
		html.append("</td><td>");
		html.append(node.metrics.requestStats.successCounter.totalTime);
		html.append("</td><td>");
		html.append(node.metrics.requestStats.failedCounter.totalTime);
		// If a line here throws, the remaining cells of this block are left out and the row goes
		// on with the send cells.
		try {
			html.append("</td><td>");
			// The running maximum is rounded to the nearest whole number, so 12.5 prints as 13.
			html.append(Math.round(node.metrics.requestStats.runningCounter.maxValue));
			html.append("</td><td>");
			html.append(node.metrics.ioStats.request.totalTime);
			html.append("</td><td>");
			// Multiplying by 1.0 makes this a double division, so a zero count gives Infinity or NaN
			// rather than an ArithmeticException.
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.ioStats.request.totalTime * 1.0 / node.metrics.count));
			html.append("</td><td>");
			// The (Mbit) column divides by 128 and the per-second column by 128 * count; 256 gives
			// 2, and with count = 4 it gives 0.5.
			html.append(TaskStatTableModel.PRECISE_FORMAT.format((node.metrics.throughputStats.totalTime * 1.0) / 128));
			html.append("</td><td>");
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.throughputStats.totalTime * 1.0 / (128 * node.metrics.count)));
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "report session:1", ex);
		}

		// A separate try block means the send cells are still attempted after a failure above.
		try {
			html.append("</td><td>");
			// A null sendThroughputStats still writes two empty cells, so the row keeps its column count.
			html.append(node.metrics.sendThroughputStats == null ? "" : TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.sendThroughputStats.totalTime * 1.0 / 128));
			html.append("</td><td>");
			html.append(node.metrics.sendThroughputStats == null ? "" : TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.sendThroughputStats.totalTime * 1.0 / (128 * node.metrics.count)));
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "report session:2", ex);
		}
		html.append("</td></tr>");
	}

	//统计
	public void writeStatRow(TaskNode node, boolean need_name_q,
			String memberId) {
		// The name prefix works as in writeTotalRow, but here nodes without a script are still
		// written with an empty name cell.
		html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
		if (need_name_q) {
			if (memberId != null) {
				if (!memberId.endsWith("_"))
					memberId = memberId + "_";
				html.append(memberId);
			}
			html.append(node.getUserObject());
		}

		String tmp;
		html.append("</td><td>");
		// The same maxReported > 0 test picks the source for the max, min and average cells, so all three
		// come from one set of values.
		if (node.metrics.latencyStats.wholeTran.maxReported > 0) {
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTran.maxReported));
		} else {
			// With no reported maximum, extraSumA is used when positive, else maxValue, so
			// extraSumA 0 and maxValue 850 prints 850.
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTran.extraSumA > 0 ? node.metrics.latencyStats.wholeTran.extraSumA : node.metrics.latencyStats.wholeTran.maxValue));
		}

		html.append("</td><td>");
		if (node.metrics.latencyStats.wholeTran.maxReported > 0) {
			// A minimum above 1.147483E06 is printed as 0.
			if (node.metrics.latencyStats.wholeTran.minReported > 1.147483E06)
				html.append(0);
			else
				html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTran.minReported));
			// Only the average is divided by 1000, so a reportedAverage of 2500 becomes 2.5 before
			// formatting, while max and min are printed as stored.
			tmp = TaskStatTableModel.PRECISE_FORMAT.format((node.metrics.latencyStats.wholeTran.reportedAverage) / 1000f);
		} else {
			if (node.metrics.latencyStats.wholeTran.minValue > 1.147483E06)
				html.append(node.metrics.latencyStats.wholeTran.extraSumA > 0 ? node.metrics.latencyStats.wholeTran.extraSumB : 0.0);
			else
				html.append(node.metrics.latencyStats.wholeTran.extraSumA > 0 ? node.metrics.latencyStats.wholeTran.extraSumB : node.metrics.latencyStats.wholeTran.minValue);
			tmp = TaskStatTableModel.PRECISE_FORMAT.format((node.metrics.latencyStats.wholeTran.extraSumA > 0 ? node.metrics.latencyStats.wholeTran.averageSample : node.metrics.latencyStats.wholeTran.average) / 1000f);
		}

		html.append("</td><td>");
		html.append(tmp);

		html.append("</td><td>");
		html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.latencyStats.wholeTranStd.currentValue * 1.0 / 1000));

		html.append("</td><td>");
		// The reference cell comes from the global count3, so it is the same for every row, and
		// zero prints as "NULL".
		html.append(ToolConfig.count3 == 0 ? "NULL" : TaskStatTableModel.PRECISE_FORMAT.format(ToolConfig.count3 * 1.0 / 1000));

		// Adds the four percentile cells that match the 50%, 90%, 95% and 99% headers.
		appendPercentiles(node.metrics.latencyStats.wholeTran.agents, html);

		html.append("</td></tr>");
	}

	/**
	 * 写脚本相关的用例(具有备注,写成员用例,自定义用例...)
	 */
	public void writeScriptRows(TaskNode node, boolean need_name_q,
			String memberId) {
		// Entry i of groupStats is paired with script name i, one row per entry.
		if (node.metrics.groupStats == null)
			return; //脚本数为0

		for (int i = 0; i < node.metrics.groupStats.length; i++) {
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			if (need_name_q) {
				if (memberId != null) {
					if (!memberId.endsWith("_"))
						memberId = memberId + "_";
					html.append(memberId);
				}
				html.append(node.getUserObject());
			}

			String script_name = null;
			// The merge column exists only when Settings.nameToCount has entries, which keeps it
			// in step with the header in writeCustomTable.
			if (Settings.nameToCount.size() > 0) {
				// An unmapped name loses a trailing "_init" (5 chars) or "_end" (4 chars), so
				// "login_init" shows "login", and any other unmapped name leaves the cell blank.
				script_name = Settings.stringMap.get(node.script.names[i]);
				if (script_name == null) {
					if (node.script.names[i].endsWith("_init"))
						script_name = node.script.names[i].substring(0, node.script.names[i].length() - 5);
					else if (node.script.names[i].endsWith("_end"))
						script_name = node.script.names[i].substring(0, node.script.names[i].length() - 4);
				}

				html.append("</td><td>");
				html.append(script_name==null ? "" : script_name);
			}
			html.append("</td><td>");
			html.append(node.script.names[i]);
			// A script whose name equals its merged name is marked with the totalScript label.
			if (node.script.names[i].equals(script_name))
				html.append(Resources.bundle.getString("totalScript"));
			html.append("</td><td>");
			html.append(TaskStatTableModel.PRECISE_FORMAT.format((node.metrics.groupStats[i].pane11.maxReported)));
			html.append("</td><td>");
			if (node.metrics.groupStats[i].pane11.minReported > 1.147483E06)
				html.append(0);
			else
				html.append(TaskStatTableModel.PRECISE_FORMAT.format((node.metrics.groupStats[i].pane11.minReported)));
			html.append("</td><td>");
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[i].pane11.reportedAverage / 1000f));
			html.append("</td><td>");
			html.append(TaskStatTableModel.PRECISE_FORMAT.format(node.metrics.groupStats[i].pane10.currentValue * 1.0 / 1000));
			// The reference cell appears only when indexCache has entries, as in the header, and a
			// script missing from the cache prints "NULL".
			if (ToolConfig.indexCache.size() > 0) {
				int[] cntime = ToolConfig.indexCache.get(node.script.names[i]);
				html.append("</td><td>");
				html.append(cntime == null ? "NULL" : TaskStatTableModel.PRECISE_FORMAT.format(cntime[0] * 1.0 / 1000));
			}
			html.append("</td><td>");
			// pane9 fills the success cell and pane8 the failed cell, in header order.
			html.append(node.metrics.groupStats[i].pane9.totalTime);
			html.append("</td><td>");
			html.append(node.metrics.groupStats[i].pane8.totalTime);

			appendPercentiles(node.metrics.groupStats[i].pane11.agents, html);

			html.append("</td></tr>");
		}

	}

	//写统计专属用例
	public void writeStatTable() {
		TaskNode pi = ToolConfig.mainFrame.treeRoot.root;
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" "
				+ "align=\"center\">");
		html.append(new StringBuilder()
				.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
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
		// These four fixed headers match the four cells written by appendPercentiles.
		html.append("<th>50%</th><th>90%</th><th>95%</th><th>99%</th>");
		html.append("</tr>");

		// Type 1 sends rows through writeStatRow, and no root summary row is added, since that
		// happens only for type 0.
		writeRows(pi, null, 1);

		writeSections(1);
		html.append("</table>");
	}

	//写自定义事务组概述
	public void writeCustomTable() {
		TaskNode pi = ToolConfig.mainFrame.treeRoot.root;
		// Without names the whole section, heading included, is left out.
		if (pi.script.hasNames==false)
			return;

		html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("customTransaction")
				+ "</font></h1>");

		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" "
				+ "align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>"
				+ Resources.bundle.getString("task") + "</th><th>");
		// Header columns added only under a condition must match the same conditions in
		// writeScriptRows, or cells shift under the wrong headings.
		if (Settings.nameToCount.size() > 0)
			html.append(Resources.bundle.getString("mergeSelect") + "</th><th>");
		html.append(new StringBuilder()
				.append(Resources.bundle.getString("transaction"))
				.append("</th><th>")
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
		if (ToolConfig.indexCache.size() > 0)
			html.append("<th>" + Resources.bundle.getString("referTo") + "</th>");
		html.append("<th>" + Resources.bundle.getString("success") + "</th>"
				+ "<th>" + Resources.bundle.getString("failed") + "</th>");
		html.append("<th>50%</th><th>90%</th><th>95%</th><th>99%</th>");
		html.append("</tr>");

		writeRows(pi, null, 2);

		writeSections(2);
		html.append("</table>");
	}

	/**
	 * 写响应汇总
	 */
	public void writeResponseSummary() {
		if (ToolConfig.nameOverrides.size() == 0)
			return;

		html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("responseSummary")
				+ "</font></h1>");
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" "
				+ "align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>"
				+ Resources.bundle.getString("name") + "</th><th>"
				+ Resources.bundle.getString("total") + "</th></tr>");
		// Rows follow the map's iteration order, and keys and values are cast to String.
		for (Map.Entry entry : ToolConfig.nameOverrides.entrySet()) {
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			html.append((String) entry.getKey());
			html.append("</td><td>");
			html.append((String) entry.getValue());
			html.append("</td></tr>");
		}
		html.append("</table>");
	}

	/**
	 * 服务器均衡
	 */
	public void writeServerBalance() {
		if (ToolConfig.pathOverrides.size() == 0)
			return;

		html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("serverBalance")
				+ "</font></h1>");
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" "
				+ "align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>IP</th><th>"
				+ Resources.bundle.getString("total") + "</th></tr>");
		for (Map.Entry entry : ToolConfig.pathOverrides.entrySet()) {
			html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			html.append((String) entry.getKey());
			html.append("</td><td>");
			html.append((String) entry.getValue());
			html.append("</td></tr>");
		}
		html.append("</table>");
	}

	/**
	 * TCP综合信息
	 */
	public void writeTcpSummary() {
		// When count1 is zero or less nothing is written; otherwise the heading shows count1
		// divided by 1000 and the next line shows count2.
		if (ToolConfig.count1 <= 0)
			return;

		html.append("<h1><font color=#8f8fbd>" + Resources.bundle.getString("tcpConnection")
				+ "</font></h1>");
		html.append("<h3>"
				+ Resources.bundle.getString("maximumTCP")
				+ TaskStatTableModel.PRECISE_FORMAT.format(ToolConfig.count1 * 1.0 / 1000)
				+ "</h3>");
		html.append("<h3>" + Resources.bundle.getString("over3000s")
				+ ToolConfig.count2 + "</h3>");
	}

	public static void appendCellBreak(StringBuilder html2) {
		html2.append("</td><td>");
	}

	// 写50%/90%/95%/99%四列,优先取"AllAgent"的数据
	public static void appendPercentiles(ConcurrentHashMap<String, ScanCursor> percentiles,
			StringBuilder html2) {
		ScanCursor max_ten = null;

		if (percentiles != null) {
			// The "AllAgent" entry is preferred; failing that, the first entry the iterator yields
			// is taken, and a ConcurrentHashMap gives no set order.
			max_ten = percentiles.get("AllAgent");
			if (max_ten == null) {
				Iterator<Map.Entry<String, ScanCursor>> it = percentiles.entrySet().iterator();
				if (it.hasNext())
					max_ten = it.next().getValue();
			}
		}

		// Four empty cells keep the row's column count when no percentile data exists.
		if (max_ten == null) {
			appendCellBreak(html2); html2.append("");
			appendCellBreak(html2); html2.append("");
			appendCellBreak(html2); html2.append("");
			appendCellBreak(html2); html2.append("");
		} else {
			appendCellBreak(html2);
			// offset, index, count and total fill the 50%, 90%, 95% and 99% cells in that order,
			// each divided by 1000, so an offset of 1234 prints from 1.234.
			html2.append(TaskStatTableModel.PRECISE_FORMAT.format((max_ten.offset / 1000.0)));
			appendCellBreak(html2);
			html2.append(TaskStatTableModel.PRECISE_FORMAT.format((max_ten.index / 1000.0)));
			appendCellBreak(html2);
			html2.append(TaskStatTableModel.PRECISE_FORMAT.format((max_ten.count / 1000.0)));
			appendCellBreak(html2);
			html2.append(TaskStatTableModel.PRECISE_FORMAT.format((max_ten.total / 1000.0)));
		}
	}

	public void saveToFile() throws Exception {
		// FileOutputStream does not create folders, so the source folder must already exist, and
		// an existing summary.html is overwritten.
		FileOutputStream out = new FileOutputStream(reportDir + "/source/summary.html");
		out.write(html.toString().getBytes());
		out.flush();
		out.close();
	}

	/**
	 * Used as the log source in this class's error calls.
	 */
	public String tag() {
		return "PET36";
	}
}
