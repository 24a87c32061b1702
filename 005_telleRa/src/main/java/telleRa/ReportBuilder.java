/*
 * Builds one task's HTML report fragment in the shared html buffer, using taskName as the filter
 * key for every data source. generate drives the run. It writes a heading numbered with index,
 * then the task summary. Next come the failed tasks, the error details, the failed URL rows and
 * all URL rows. Each section is written only when its data is non-empty. appendTasks hands back
 * the failed-task list it fetched, and generate passes it on to appendFailedTasks. Every section
 * heading calls nextSectionPrefix, which advances sectionCounter, so sections read index.1,
 * index.2 and so on, in the order they are written.
 */
package telleRa;

import java.util.ArrayList;

public class ReportBuilder {
	/**
	 * Every append method writes into this one buffer in call order, so the buffer's content
	 * depends on the sequence in generate.
	 */
	StringBuilder html = new StringBuilder();
	String reportName = null;
	String suite, taskName = "task";
	/**
	 * index is the top-level number used in the h1 and in every section prefix. sectionCounter
	 * starts at 1 and is never reset, so a second call to generate continues the numbering.
	 */
	int index, sectionCounter = 1;

	public ReportBuilder(String reportName, String reportNumber, String suite, int tasks) {
		this.reportName = reportName;
		// The reportNumber argument becomes taskName, the key passed to every panel filter and
		// shown in the h1.
		this.taskName = reportNumber;
		this.suite = suite;
		this.index = tasks;
	}

	/**
	 * Sections are numbered in the order they are written, so reordering these calls renumbers the
	 * report. Sections with no data are skipped and take no number. Any exception is handed to
	 * AnalysisLog.error with the product name, and the HTML already appended stays in place.
	 */
	public void generate() {
		try {

			// Writes the heading as "index. taskName" followed by the localized detail label, for
			// example "3. login ...".
			html.append("<h1>").append(index).append(". ");
			html.append(taskName).append(" ").append(Resources.bundle.getString("webDetail")).append("</h1>");
			// A null return means the summary table was skipped, and then the failed-task table is
			// skipped as well.
			ArrayList<TranTaskStats> failTask = this.appendTasks();
			if (failTask != null && failTask.size() > 0)
				appendFailedTasks(failTask);

			UrlPanel tempnode = new UrlPanel();
			// urlNodes feeds both URL tables. A null list would throw NullPointerException at
			// size(), and the catch below would log it.
			ArrayList<TaskStatistics> urlNodes = tempnode.filterRows(taskName);

			ArrayList<TaskStatistics> urlNodesFailed = tempnode.withResponses(urlNodes);

			// Placed here so the error section is numbered after the failed-task table and before
			// the failed URL table.
			appendErrorFailDetails();

			if (urlNodesFailed.size() > 0) {
				appendUrlNodeFailed(urlNodesFailed);
			}

			if (urlNodes.size() > 0)
				appendUrlNodes(urlNodes);
		} catch (Exception e) {
			// The fragment written before the failure is kept, so the buffer can end with unclosed
			// table markup.
			AnalysisLog.error(getProductName(), "", e);
		}
	}

	public ArrayList<TranTaskStats> appendTasks() {
		// The summary rows and the failed rows both come from this panel, filtered against
		// Settings.itemList by taskName.
		TaskReportPanel task = new TaskReportPanel();
		int[] wholeBgTime = new int[1];

		ArrayList<TranTaskStats> lstTask = task.filterSuccess(Settings.itemList, taskName, wholeBgTime);
		// Returning before nextSectionPrefix means an empty result writes nothing and uses up no
		// section number.
		if (lstTask == null || lstTask.size() == 0) {
			// no tasks recorded for this task name
			return null;
		}
		// Fetched only after the summary rows are known to exist. It becomes the return value that
		// generate uses for the failed-task table.
		ArrayList<TranTaskStats> lststran = task.filterFail(Settings.itemList, taskName);
		html.append("<div style=\"width:100%;\">");
		html.append("<h2 style=\"margin-left: 20px\"><font color=\"#8f8fbd\">")
				.append(nextSectionPrefix() + Resources.bundle.getString("taskAndTransaction"))
				.append("</font></h2>");

		html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\">"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("name") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("success") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("percent") + " %</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("failed") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("max")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("min")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave") + " "
				+ Resources.bundle.getString("timeMill") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("record") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + "50% " + Resources.bundle.getString("user") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + "90% " + Resources.bundle.getString("user") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave")
				+ Resources.bundle.getString("requests") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("record") + "</th>");
		html.append("</tr>");
		// Inside this loop, index is the loop counter and hides the section-number field. Code
		// that needs the field here must use this.index.
		int tasks = lstTask.size();
		for (int index = 0; index < tasks; index++) {
			TranTaskStats tempTask = lstTask.get(index);
			html.append("<tr align=\"center\"><td>");
			html.append(tempTask.getName());
			html.append("</td><td>");
			html.append(tempTask.getTotalN());
			html.append("</td><td>");
			html.append(tempTask.getSuccessN());
			html.append("</td><td>");
			// The success percentage is guarded against a zero total, which prints 0. For example,
			// 45 successes out of 60 gives 75.0 through PRECISE_FORMAT.
			html.append(
					tempTask.getTotalN() > 0 ? TaskStatTableModel.PRECISE_FORMAT.format(tempTask.getSuccessN() * 100.0 / tempTask.getTotalN()) : 0);
			html.append("</td><td>");
			// The failed count is derived as total minus successes, not read from the task.
			html.append(tempTask.getTotalN() - tempTask.getSuccessN());
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempTask.getMaxTime()));
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempTask.getMinTime()));
			html.append("</td><td>");
			// A positive tag on the task is used as the average as is. Otherwise total time is
			// divided by successes, with zero successes treated as one. With whole-number values,
			// 1000 over 3 successes gives 333.
			long tempAveTime = tempTask.tag > 0 ? tempTask.tag
					: (tempTask.getTotalTime() / (tempTask.getSuccessN() == 0 ? 1 : tempTask.getSuccessN()));
			html.append(ByteFileUtil.formatNumber(tempAveTime));
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempTask.getTRTTemp()));
			// append percent 50% and 90%
			for (int i = 0; i < 2; i++) {
				html.append("</td><td>");
				html.append(ByteFileUtil.formatSeconds(tempTask.getPercent()[i]));

			}
			html.append("</td><td>");
			html.append(tempTask.getTotalR());
			html.append("</td><td>");
			// Divides responses per run, with zero runs treated as one, so a task with no runs
			// shows its raw total in this column.
			html.append(tempTask.getTotalR() / (tempTask.getTotalN() == 0 ? 1 : tempTask.getTotalN()));

			html.append("</td><td>");
			html.append(tempTask.getScripter());
			html.append("</td></tr>");
		}
		html.append("</table></div>");

		return lststran;
	}

	/**
	 * append all failed tasks and their failure reasons into the report
	 */
	public void appendFailedTasks(ArrayList<TranTaskStats> failTask) {

		// The header and cell order here must match the failed-counter indices written in the loop
		// below.
		html.append("<div style=\"width:100%;margin-top: 20px\">");
		html.append("<h2 style=\"margin-left: 20px\"><font color=\"#8f8fbd\">")
				.append(nextSectionPrefix() + Resources.bundle.getString("taskAndTransactionFailed"))
				.append("</font></h2>");

		html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
		// append head of Task Table
		html.append("<tr align=\"center\">"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("name") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("failed") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("percent") + " %</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("max")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("min")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave") + " "
				+ Resources.bundle.getString("timeMill") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("errorCode") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("overTime") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("tcpFail") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("assetFail") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("sslFail") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("serverClose") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("other") + "</th>");
		html.append("</tr>");

		// As in appendTasks, the loop's index hides the field of the same name.
		int tasks = failTask.size();
		for (int index = 0; index < tasks; index++) {
			TranTaskStats tempTask = failTask.get(index);
			html.append("<tr align=\"center\"><td>");
			html.append(tempTask.getName());
			html.append("</td><td>");
			html.append(tempTask.getTotalN());
			html.append("</td><td>");
			html.append(tempTask.getTotalN() - tempTask.getSuccessN());
			html.append("</td><td>");
			// The failure percentage, guarded against a zero total. For example, 15 failures out
			// of 60 gives 25.0.
			html.append(
					tempTask.getTotalN() > 0
							? TaskStatTableModel.PRECISE_FORMAT
									.format((tempTask.getTotalN() - tempTask.getSuccessN()) * 100.0 / tempTask.getTotalN())
							: 0);
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempTask.getFailMaxTime()));
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempTask.getFailMinTime()));
			html.append("</td><td>");
			// The average failure time divides by the failure count, with zero failures treated as
			// one. For example, a failure time of 900 over 3 failures gives 300.
			long tempAveTime = tempTask.getFailTime()
					/ (tempTask.getTotalN() - tempTask.getSuccessN() == 0 ? 1 : tempTask.getTotalN() - tempTask.getSuccessN());

			html.append(ByteFileUtil.formatNumber(tempAveTime));
			// Counters 0 to 3 fill the error-code, timeout, TCP and asset columns in that order.
			for (int i = 0; i < 4; i++) { // append failed code 1.error 2.time
											// out 3.tcp connect 4.asset failed
				html.append("</td><td>");
				html.append(tempTask.getFailed()[i]);
			}
			html.append("</td><td>"); // ssl failed
			// Counter 7 is written before counter 5 to follow the header order of the SSL and
			// server-close columns. getFailed() therefore needs at least nine entries.
			html.append(tempTask.getFailed()[7]);
			html.append("</td><td>"); // connection closed by server
			html.append(tempTask.getFailed()[5]);
			html.append("</td><td>"); // other errors
			// Counters 4, 6 and 8 are summed into the single "other" column.
			html.append(tempTask.getFailed()[4] + tempTask.getFailed()[6] + tempTask.getFailed()[8]);

			html.append("</td></tr>");
		}

		html.append("</table></div>");

	}

	public void appendErrorFailDetails() {
		ErrorPanel ettask = new ErrorPanel();
		// The section appears only when ErrorPanel returns rows for taskName. It then takes the
		// next section number.
		ArrayList<StatResult> arrEtasks = ettask.filter(taskName);
		if (arrEtasks.size() > 0) {
			html.append("<div style=\"width:100%;margin-top: 20px\">");
			html.append("<h2 style=\"margin-left: 20px\"><font color=\"#8f8fbd\">")
					.append(nextSectionPrefix() + Resources.bundle.getString("errorFailDes")).append("</font></h2>");
			html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
			html.append("<tr align=\"center\">"
					+ "<th style=\"background-color:#E8FFE8\">" + "" + "</th>"
					+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("task") + "</th>"
					+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("name") + "</th>"
					+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>"
					+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("urlNodes") + "</th>"
					);

			html.append("</tr>");
			int taskcount = arrEtasks.size();
			for (int i = 0; i < taskcount; i++) {
				StatResult tempNode = arrEtasks.get(i);
				html.append("<tr align=\"center\"><td>");
				// Rows are numbered from 1 in list order, not by any field of the result.
				html.append(i + 1);
				html.append("</td><td>");
				html.append(tempNode.getTaskDes());
				html.append("</td><td>");
				html.append(tempNode.getDisplayName());
				html.append("</td><td>");
				html.append(tempNode.getTotalNumber());
				html.append("</td><td>");
				// Only the number of URL entries is shown, not the entries themselves.
				html.append(tempNode.getUrlNumber().size());
				html.append("</td></tr>");

			}
			html.append("</table></div>");

		}
	}

	/**
	 * append failed urlnodes
	 */

	public void appendUrlNodeFailed(ArrayList<TaskStatistics> urlNodes) {
		// Callers must pass a non-empty list. This method always writes a heading and uses up a
		// section number.
		html.append("<div style=\"width:100%;margin-top: 20px\">");
		html.append("<h2 style=\"margin-left: 20px\"><font color=\"#8f8fbd\">")
				.append(nextSectionPrefix() + Resources.bundle.getString("urlNodeFailedDes")).append("</font></h2>");
		html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\">"
				+ "<th style=\"background-color:#E8FFE8\">" + "" + "</th>"
				+ "<th style=\"background-color:#E8FFE8;max-width:28%;width:28%\">" + Resources.bundle.getString("name") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("recordCode") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("failed") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("percent") + " %</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("max")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("min")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave") + " "
				+ Resources.bundle.getString("timeMill") + "</th>");

		html.append("</tr>");
		int urlcount = urlNodes.size();
		for (int i = 0; i < urlcount; i++) {
			TaskStatistics tempNode = urlNodes.get(i);
			html.append("<tr align=\"center\"><td>");
			html.append(i + 1);
			html.append("</td><td style=\"text-align:left;max-width:28%;width:28%\">");
			html.append(escapeHtml(tempNode.getUrl()));
			html.append("</td><td>");
			html.append(tempNode.getRCode() != null ? tempNode.getRCode() : "");

			html.append("</td><td>");
			html.append(tempNode.getTotalNumber());
			html.append("</td><td>");
			html.append(tempNode.getTotalNumber() - tempNode.getSuccessNumber());
			html.append("</td><td>");
			// When there are no failures, "0" is printed without dividing. Otherwise, for example,
			// 2 failures out of 8 gives 25.0. The total is at least the failure count, so the
			// divisor is non-zero.
			long iFailCount = tempNode.getTotalNumber() - tempNode.getSuccessNumber();
			if (iFailCount == 0)
				html.append("0");
			else
				html.append(TaskStatTableModel.PRECISE_FORMAT.format(iFailCount * 100.0 / tempNode.getTotalNumber()));

			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempNode.getFailMaxTime()));
			html.append("</td><td>");

			// A failure minimum still equal to Integer.MAX_VALUE is printed as a raw 0 instead of
			// being formatted.
			html.append(
					tempNode.getFailMinTime() == Integer.MAX_VALUE ? 0 : ByteFileUtil.formatSeconds(tempNode.getFailMinTime()));
			html.append("</td><td>");
			// The average failure time per failure, with zero treated as one. For example, 600
			// over 4 failures gives 150.
			html.append(ByteFileUtil.formatNumber(tempNode.getFailTime() / (iFailCount == 0 ? 1 : iFailCount)));

			html.append("</td></tr>");

		}
		html.append("</table></div>");
	}

	/**
	 * append all urlnode
	 */

	public void appendUrlNodes(ArrayList<TaskStatistics> urlNodes) {

		// Like the failed-URL table, this always writes a heading. generate calls it only for a
		// non-empty list.
		html.append("<div style=\"width:100%;margin-top: 20px\">");
		html.append("<h2 style=\"margin-left: 20px\"><font color=\"#8f8fbd\">")
				.append(nextSectionPrefix() + Resources.bundle.getString("urlNodeDes")).append("</font></h2>");
		html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
		// append head of url Table

		html.append("<tr align=\"center\">"
				+ "<th style=\"background-color:#E8FFE8\">" + "" + "</th>"
				+ "<th style=\"background-color:#E8FFE8;max-width:28%;width:28%\">" + Resources.bundle.getString("name") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("success") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("percent") + " %</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("failed") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("max")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("min")
				+ Resources.bundle.getString("timeDes") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("ave") + " "
				+ Resources.bundle.getString("timeMill") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("record") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + "50% " + Resources.bundle.getString("requestUnit") + "</th>"
				+ "<th style=\"background-color:#E8FFE8\">" + "90% " + Resources.bundle.getString("requestUnit") + "</th>"
				+ "");

		html.append("</tr>");
		int urlcount = urlNodes.size();
		for (int i = 0; i < urlcount; i++) {
			TaskStatistics tempNode = urlNodes.get(i);
			html.append("<tr align=\"center\"><td>");
			html.append(i + 1);
			html.append("</td><td style=\"text-align:left;max-width:28%;width:28%\">");
			html.append(escapeHtml(tempNode.getUrl()));
			html.append("</td><td>");
			html.append(tempNode.getTotalNumber());
			html.append("</td><td>");
			html.append(tempNode.getSuccessNumber());
			html.append("</td><td>");
			// When there are no successes, "0" is printed and no division happens. For example, 3
			// successes out of 4 gives 75.0.
			long successNumber = tempNode.getSuccessNumber();
			if (successNumber == 0)
				html.append("0");
			else
				html.append(
						TaskStatTableModel.PRECISE_FORMAT.format(successNumber * 100.0 / tempNode.getTotalNumber()));
			html.append("</td><td>");
			html.append(tempNode.getTotalNumber() - tempNode.getSuccessNumber());
			html.append("</td><td>");
			html.append(ByteFileUtil.formatSeconds(tempNode.getMaxTime()));
			html.append("</td><td>");
			// A minimum still at Integer.MAX_VALUE is printed as 0 instead of being formatted.
			html.append(
					tempNode.getMinTime() == Integer.MAX_VALUE ? 0 : ByteFileUtil.formatSeconds(tempNode.getMinTime()));
			html.append("</td><td>");
			// The average time divides total time by successes, with zero treated as one. For
			// example, 1200 over 4 successes gives 300.
			html.append(ByteFileUtil
					.formatNumber(tempNode.getTotalTime() / (tempNode.getSuccessNumber() == 0 ? 1 : tempNode.getSuccessNumber())));
			html.append("</td><td>");

			html.append(ByteFileUtil.formatSeconds(tempNode.getRTTemp()));
			// percentTime[0] and percentTime[1] fill the 50% and 90% columns, matching the last
			// two headers.
			for (int i1 = 0; i1 < 2; i1++) {
				html.append("</td><td>");

				html.append(ByteFileUtil.formatSeconds(tempNode.getPercentTime()[i1]));

			}

			html.append("</td></tr>");
		}

		html.append("</table></div>");
	}

	public String escapeHtml(String content) {
		// The text passes through ByteFileUtil.urlText first. The ampersand replacement below runs
		// on its result.
		content = ByteFileUtil.urlText(content, false);
		// Every "&" left after the first call becomes "&amp;", so escaping the same text twice
		// escapes it twice.
		content = content.replaceAll("&", "&amp;");
		return content;
	}

	/**
	 * 1.1 1.2 ..
	 */
	public String nextSectionPrefix() {
		// For example, with index 3 and sectionCounter 2, this returns "3.2 " and leaves the
		// counter at 3. Each call uses up a number, whether or not the caller writes the section.
		String sPrefix = index + "." + sectionCounter + " ";
		sectionCounter++;
		return sPrefix;
	}

	public String getProductName() {
		// Returns a fixed name that generate passes as the first argument of AnalysisLog.error.
		return "PET40";
	}

}
