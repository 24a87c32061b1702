/*
 * Builds one HTML detail report for a single task name and writes it to disk. writeReport drives
 * the flow: it writes the page head, then appends up to five tables into the shared html builder
 * in a fixed order (task totals, task failures, error summary, failed URL nodes, all URL nodes),
 * and finally calls saveFile to write the builder's content. A table is skipped when its data list
 * is empty, and the failed-task table renders the list that appendTaskTable returns. Row data
 * comes from panel classes filtered by taskName, and header labels come from Resources.bundle. Any
 * exception is caught in writeReport and logged, so a throw before saveFile means no file is
 * written.
 */
package telleRa;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class HtmlReportWriter {
	/**
	 * Accumulates the whole page; every append method writes into it and saveFile reads it.
	 * Nothing in the class clears it, so calling writeReport twice on one instance appends a
	 * second page after the first.
	 */
	StringBuilder html = new StringBuilder(256);
	/**
	 * Directory under which saveFile places the source/detail-*.html file.
	 */
	String basePath = null;
	/**
	 * Selects the rows each panel returns and is matched against AreaTaskMerger.areaNames for the
	 * host column; the constructor always replaces the default.
	 */
	String taskName = "task";
	/**
	 * Goes into the output file name between detail- and .html.
	 */
	String fileSuffix;

	public HtmlReportWriter(String bp, String tn, String suffix) {
		this.basePath = bp;
		this.taskName = tn;
		this.fileSuffix = suffix;
	}

	/**
	 * Returns nothing, so callers learn of a failure only through AnalysisLog.
	 */
	public void writeReport() {
		try {
			html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
			html.append("<html><HEAD><meta content=\"text/html; charset=");
			// The meta tag declares whatever the file.encoding property holds, while saveFile
			// encodes the text with String.getBytes() and the platform default charset.
			html.append(System.getProperty("file.encoding"));
			html.append("\" http-equiv=\"Content-Type\"></HEAD>");
			html.append("<body style=\"width:2000px;overflow:auto\">");
			// A null or empty result means no success statistics were found for the task, and then
			// the failed-task table is left out as well.
			ArrayList<TranTaskStats> urlTaskStats = this.appendTaskTable();
			if (urlTaskStats != null && urlTaskStats.size() > 0) {
				this.appendFailedTaskTable(urlTaskStats);
			}

			UrlPanel currentTable = new UrlPanel();
			ArrayList<TaskStatistics> urlNodes = currentTable.filterRows(this.taskName);
			// failedUrlNodes is derived from urlNodes by UrlPanel.withResponses, and each list
			// gates its own table below.
			ArrayList<TaskStatistics> failedUrlNodes = currentTable.withResponses(urlNodes);
			// The error table is appended before both URL tables whatever the URL lists hold; it
			// decides on its own whether it has rows.
			this.appendErrorFailTable();
			if (failedUrlNodes.size() > 0) {
				this.appendUrlFailedTable(failedUrlNodes);
			}

			if (urlNodes.size() > 0) {
				this.appendUrlTable(urlNodes);
			}

			// Reached only when every append step returned normally; exceptions from saveFile land
			// in the same catch.
			this.saveFile();
		} catch (Exception e) {
			// The product name is the first argument and the message is empty, so the exception
			// carries the detail.
			AnalysisLog.error(getProductName(), "", e);
		}

	}

	/**
	 * Returns null and appends nothing when filterSuccess gives no rows; otherwise it appends the
	 * task table built from the success list and returns the list from filterFail for
	 * appendFailedTaskTable.
	 */
	public ArrayList<TranTaskStats> appendTaskTable() {
		TaskReportPanel npcmanager = new TaskReportPanel();
		ArrayList<TranTaskStats> allUrlTaskStats = npcmanager.filterSuccess(
				Settings.itemList, this.taskName, new int[1]);
		if (allUrlTaskStats == null || allUrlTaskStats.size() == 0) {
			return null;
		} else {
			// Fetched before any HTML is written and only returned, never rendered in this method.
			ArrayList urlTaskStats = npcmanager.filterFail(
					Settings.itemList, this.taskName);
			this.html.append("<div style=\"width:2000px;\">")
					.append("<h2><font color=#8f8fbd>")
					.append(Resources.bundle.getString("taskAndTransaction"))
					.append("</font></h2>")
					.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
			// Header labels and the data cells appended per row below are matched by position
			// only, so adding or removing a column needs a change in both places.
			this.html.append(
					new StringBuilder()
							.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
							.append(Resources.bundle.getString("name"))
							.append("</th><th>")
							.append(Resources.bundle.getString("total"))
							.append("</th>")
							.append("<th>")
							.append(Resources.bundle.getString("success"))
							.append("</th><th>")
							.append(Resources.bundle.getString("percent"))
							.append(" %</th>")
							.append("<th>")
							.append(Resources.bundle.getString("failed"))
							.append("</th><th>")
							.append(Resources.bundle.getString("max"))
							.append(Resources.bundle.getString("timeDes"))
							.append("</th>")
							.append("<th>")
							.append(Resources.bundle.getString("min"))
							.append(Resources.bundle.getString("timeDes"))
							.append("</th><th>")
							.append(Resources.bundle.getString("ave"))
							.append(" ")
							.append(Resources.bundle.getString("timeMill"))
							.append("</th>")
							.append("<th>")
							.append(Resources.bundle.getString("record"))
							.append("</th><th>").append("50% ").append("</th>")
							.append("<th>").append("90% ").append("</th><th>")
							.append("95% ").append("<th>").append("99% ")
							.append("</th><th>")
							.append(Resources.bundle.getString("totalRequest"))
							.append("</th>").append("<th>")
							.append(Resources.bundle.getString("ave"))
							.append("</th><th>")
							.append(Resources.bundle.getString("record"))
							.append("</th>").toString());
			this.html.append("</tr>");
			int size = allUrlTaskStats.size();

			int length;
			for (int index = 0; index < size; ++index) {
				TranTaskStats taskStats = (TranTaskStats) allUrlTaskStats
						.get(index);
				this.html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
				// Names are escaped so characters such as < or & in them cannot break the table
				// markup.
				this.html.append(escapeHtml(taskStats.getName()));
				this.html.append("</td><td>");
				this.html.append(taskStats.getTotalN());
				this.html.append("</td><td>");
				this.html.append(taskStats.getSuccessN());
				this.html.append("</td><td>");
				// Success share without dividing by zero: 45 successes of 60 runs give 45 * 100 /
				// 60 = 75, formatted by PRECISE_FORMAT, and a zero total prints 0.
				this.html.append(taskStats.getTotalN() > 0L ? TaskStatTableModel.PRECISE_FORMAT
						.format((double) taskStats.getSuccessN()
								* 100.0D / (double) taskStats
								.getTotalN()) : Integer.valueOf(0));
				this.html.append("</td><td>");
				// Failures are not stored; they are total minus successes, e.g. 60 - 45 = 15.
				this.html.append(taskStats.getTotalN()
						- taskStats.getSuccessN());
				this.html.append("</td><td>");
				this.html.append(ByteFileUtil
						.formatNumber((long) taskStats.getMaxTime()));
				this.html.append("</td><td>");
				this.html.append(ByteFileUtil
						.formatNumber((long) taskStats.getMinTime()));
				// Average time example: with no preset tag, 1200 total over 4 successes gives 300;
				// zero successes divide by 1, so the total time itself is shown.
				this.html.append("</td><td>");
				// a preset average wins over the one computed from the totals
				long avgTime = taskStats.tag > 0 ? taskStats.tag
						: taskStats.getTotalTime() / (taskStats
								.getSuccessN() == 0L ? 1L : taskStats
								.getSuccessN());
				this.html.append(ByteFileUtil.formatNumber(avgTime));
				this.html.append("</td><td>");
				this.html.append(ByteFileUtil
						.formatNumber((long) taskStats.getTRTTemp()));

				// Four percentile cells from getPercent()[0..3], matching the 50%, 90%, 95% and
				// 99% headers in that order; the array must hold at least four entries.
				for (length = 0; length < 4; ++length) {
					this.html.append("</td><td>");
					this.html.append(ByteFileUtil
							.formatNumber((long) taskStats.getPercent()[length]));
				}

				this.html.append("</td><td>");
				this.html.append(taskStats.getTotalR());
				this.html.append("</td><td>");
				// Integer division of total requests by total runs, e.g. 250 / 60 = 4; a zero run
				// count divides by 1 instead of throwing ArithmeticException.
				this.html
						.append(taskStats.getTotalR()
								/ (taskStats.getTotalN() == 0L ? 1L
										: taskStats.getTotalN()));
				this.html.append("</td><td>");
				this.html.append(escapeHtml(taskStats.getScripter()));
				this.html.append("</td></tr>");
			}

			// Closes the table and the wrapping div opened above the header.
			this.html.append("</table></div>");

			return urlTaskStats;
		}
	}

	/**
	 * Called only by writeReport with the non-empty list appendTaskTable returned; each row shows
	 * failure counts, failure timing and a breakdown of the getFailed() array.
	 */
	public void appendFailedTaskTable(ArrayList<TranTaskStats> urlTaskStats) {
		this.html.append("<div style=\"width:1000px;margin-top: 20px\">")
				.append("<h2><font color=#8f8fbd>")
				.append(Resources.bundle.getString("taskAndTransactionFailed"))
				.append("</font></h2>")
				.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		this.html.append(
				new StringBuilder()
						.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
						.append(Resources.bundle.getString("name"))
						.append("</th><th>")
						.append(Resources.bundle.getString("total"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("failed"))
						.append("</th><th>")
						.append(Resources.bundle.getString("percent"))
						.append(" %</th>")
						.append("<th>")
						.append(Resources.bundle.getString("max"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("min"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th><th>")
						.append(Resources.bundle.getString("ave"))
						.append(" ")
						.append(Resources.bundle.getString("timeMill"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("errorCode"))
						.append("</th><th>")
						.append(Resources.bundle.getString("overTime"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("tcpFail"))
						.append("</th><th>")
						.append(Resources.bundle.getString("assetFail"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("sslFail"))
						.append("</th><th>")
						.append(Resources.bundle.getString("serverClose"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("other"))
						.append("</th>").toString());
		this.html.append("</tr>");
		int size = urlTaskStats.size();

		for (int i = 0; i < size; ++i) {
			TranTaskStats taskStats = (TranTaskStats) urlTaskStats
					.get(i);
			// Failure count reused as the divisor for the average failure time below.
			long failTimes = taskStats.getTotalN()
					- taskStats.getSuccessN();
			this.html
					.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			this.html.append(escapeHtml(taskStats.getName()));
			this.html.append("</td><td>");
			this.html.append(taskStats.getTotalN());
			this.html.append("</td><td>");
			this.html
					.append(taskStats.getTotalN()
							- taskStats.getSuccessN());
			this.html.append("</td><td>");
			// Failure share of all runs: 15 failures of 60 give 25; a zero total prints 0.
			this
					.html
					.append(taskStats.getTotalN() > 0L ? TaskStatTableModel.PRECISE_FORMAT
							.format((double) (taskStats.getTotalN() - taskStats
									.getSuccessN())
									* 100.0D
									/ (double) taskStats.getTotalN())
							: Integer.valueOf(0));
			this.html.append("</td><td>");
			this.html.append(ByteFileUtil
					.formatNumber((long) taskStats.getFailMaxTime()));
			this.html.append("</td><td>");
			this.html.append(ByteFileUtil
					.formatNumber((long) taskStats.getFailMinTime()));
			this.html.append("</td><td>");
			// Average failure time, e.g. failTime 900 over 3 failures gives 300; no failures
			// divide by 1.
			long avgTime = taskStats.getFailTime() / (failTimes == 0L ? 1L
					: failTimes);
			this.html.append(ByteFileUtil.formatNumber(avgTime));

			// Indices 0 to 3 of getFailed() fill the errorCode, overTime, tcpFail and assetFail
			// columns in header order.
			for (int j = 0; j < 4; ++j) {
				this.html.append("</td><td>");
				this.html.append(taskStats.getFailed()[j]);
			}

			this.html.append("</td><td>");
			// Index 7 goes under sslFail and index 5 under serverClose, so the array is not read
			// in order here.
			this.html.append(taskStats.getFailed()[7]);
			this.html.append("</td><td>");
			this.html.append(taskStats.getFailed()[5]);
			// With failed[4]=1, failed[6]=2 and failed[8]=0 the other column shows 3.
			this.html.append("</td><td>");
			// the remaining failure kinds share the "other" column
			this.html
					.append(taskStats.getFailed()[4]
							+ taskStats.getFailed()[6]
							+ taskStats.getFailed()[8]);
			this.html.append("</td></tr>");
		}

		this.html.append("</table></div>");

	}

	/**
	 * Draws its rows from ErrorPanel.filter for the task and writes nothing, not even a heading,
	 * when that list is empty.
	 */
	public void appendErrorFailTable() {
		ErrorPanel tcpFailInfo = new ErrorPanel();
		ArrayList<StatResult> taskFailList = tcpFailInfo
				.filter(this.taskName);
		if (taskFailList.size() > 0) {
			this.html.append("<div style=\"width:1000px;margin-top: 20px\">")
					.append("<h2><font color=#8f8fbd>")
					.append(Resources.bundle.getString("errorFailDes"))
					.append("</font></h2>")
					.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
			// The first header cell is left blank over the row-number column.
			this.html.append(
					new StringBuilder()
							.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
							.append("</th><th>")
							.append(Resources.bundle.getString("task"))
							.append("</th><th>")
							.append(Resources.bundle.getString("name"))
							.append("</th><th>")
							.append(Resources.bundle.getString("total"))
							.append("</th>").append("<th>")
							.append(Resources.bundle.getString("urlNodes"))
							.append("</th>").toString());
			this.html.append("</tr>");

			for (int i = 0; i < taskFailList.size(); ++i) {
				StatResult task = (StatResult) taskFailList.get(i);
				this.html
						.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
				// Rows are numbered from 1.
				this.html.append(i + 1);
				this.html.append("</td><td>");
				this.html.append(escapeHtml(task.getTaskDes()));
				this.html.append("</td><td>");
				this.html.append(escapeHtml(task.getDisplayName()));
				this.html.append("</td><td>");
				this.html.append(task.getTotalNumber());
				this.html.append("</td><td>");
				// Shows how many entries getUrlNumber() holds, not their values.
				this.html.append(task.getUrlNumber().size());
				this.html.append("</td></tr>");
			}

			this.html.append("</table></div>");
		}

	}

	/**
	 * Renders one row per failed URL node with its host, response code, failure count, share and
	 * failure times; writeReport calls it only with a non-empty list.
	 */
	public void appendUrlFailedTable(ArrayList<TaskStatistics> taskUrlFailedList) {
		this.html.append("<div style=\"width:1000px;margin-top: 20px\">")
				.append("<h2><font color=#8f8fbd>")
				.append(Resources.bundle.getString("urlNodeFailedDes"))
				.append("</font></h2>")
				.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		this.html.append(
				new StringBuilder()
						.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
						.append("</th><th>")
						.append(Resources.bundle.getString("name"))
						.append("</th><th>")
						.append("Host")
						.append("</th><th>")
						.append(Resources.bundle.getString("recordCode"))
						.append("</th><th>")
						.append(Resources.bundle.getString("total"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("failed"))
						.append("</th><th>")
						.append(Resources.bundle.getString("percent"))
						.append(" %</th>")
						.append("<th>")
						.append(Resources.bundle.getString("max"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th>").append("<th>")
						.append(Resources.bundle.getString("min"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th><th>")
						.append(Resources.bundle.getString("ave"))
						.append(" ")
						.append(Resources.bundle.getString("timeMill"))
						.append("</th>").toString());
		this.html.append("</tr>");
		int size = taskUrlFailedList.size();

		for (int i = 0; i < size; ++i) {
			TaskStatistics urlNode = taskUrlFailedList.get(i);
			this.html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			this.html.append(i + 1);
			// The full URL is escaped into the title attribute. The visible cell text goes through
			// ByteFileUtil.urlText with false.
			this.html.append("</td><td title=\"" + escapeHtml(urlNode.getUrl())
					+ "\" style=\"text-align:left;\">");
			this.html.append(ByteFileUtil.urlText(urlNode
					.getUrl(), false));
			this.html.append("</td><td>");
			if (urlNode.getHost() != null) {
				// The host is prefixed only when enableArea is set and taskName is in areaNames. Otherwise the
				// host is shown alone.
				if (DnsServerDialog.enableArea
						&& this.taskName != null
						&& AreaTaskMerger.areaNames
								.contains(this.taskName)) {
					// prefix the host with the part of the task description after '@'
					int index = urlNode.getTaskDes().indexOf("@");
					// Because the test is index > 0, a description with no '@' or starting with
					// '@' takes the all-label branch; e.g. taskDes login@east with host h1 shows
					// east|h1.
					if (index > 0) {
						this.html.append(escapeHtml(urlNode.getTaskDes().substring(
								index + 1)
								+ "|" + urlNode.getHost()));
					} else {
						this.html.append(Resources.bundle
								.getString("all")
								+ "|" + escapeHtml(urlNode.getHost()));
					}
				} else {
					this.html.append(escapeHtml(urlNode.getHost()));
				}
			} else {
				// A null host leaves the cell empty.
				this.html.append("");
			}

			this.html.append("</td><td>");
			// A null response code becomes an empty cell instead of the text null that escapeHtml
			// would produce.
			this.html.append(escapeHtml(urlNode.getRCode() != null ? urlNode.getRCode()
					: ""));
			this.html.append("</td><td>");
			this.html.append(urlNode.getTotalNumber());
			this.html.append("</td><td>");
			this.html.append(urlNode.getTotalNumber()
					- urlNode.getSuccessNumber());
			this.html.append("</td><td>");
			// Recomputed here for the share and average below.
			long totalFailed = urlNode.getTotalNumber()
					- urlNode.getSuccessNumber();
			// Zero failures print 0 directly; otherwise e.g. 5 failed of 20 give 25.
			if (totalFailed == 0L) {
				this.html.append("0");
			} else {
				this.html.append(TaskStatTableModel.PRECISE_FORMAT
						.format((double) totalFailed * 100.0D
								/ (double) urlNode.getTotalNumber()));
			}

			this.html.append("</td><td>");
			this.html.append(ByteFileUtil
					.formatNumber((long) urlNode.getFailMaxTime()));
			this.html.append("</td><td>");
			// Integer.MAX_VALUE means no failure time was recorded
			this.html
					.append(urlNode.getFailMinTime() == 2147483647 ? Integer.valueOf(0)
							: ByteFileUtil.
									formatNumber((long) urlNode.getFailMinTime()));
			this.html.append("</td><td>");
			// failTime 600 over 4 failures gives 150; zero failures divide by 1.
			long failedAvgTime = urlNode.getFailTime() / (totalFailed == 0L ? 1L
					: totalFailed);
			this.html.append(ByteFileUtil.formatNumber(failedAvgTime));
			this.html.append("</td></tr>");
		}

		this.html.append("</table></div>");
	}

	/**
	 * Renders every URL node for the task; writeReport calls it after the failed-URL table and
	 * only when the list is non-empty.
	 */
	public void appendUrlTable(ArrayList<TaskStatistics> taskUrlList) {
		this.html.append("<div style=\"width:2000px;margin-top: 20px\">")
				.append("<h2><font color=#8f8fbd>")
				.append(Resources.bundle.getString("urlNodeDes"))
				.append("</font></h2>")
				.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"100%\" align=\"center\">");
		this.html.append(
				new StringBuilder()
						.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>")
						.append("</th><th>")
						.append(Resources.bundle.getString("name"))
						.append("</th><th>").append("Host")
						.append("</th><th>")
						.append(Resources.bundle.getString("total"))
						.append("</th>")
						.append("<th>")
						.append(Resources.bundle.getString("success"))
						.append("</th><th>")
						.append(Resources.bundle.getString("percent"))
						.append(" %</th>")
						.append("<th>")
						.append(Resources.bundle.getString("failed"))
						.append("</th><th>")
						.append(Resources.bundle.getString("max"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th>").append("<th>")
						.append(Resources.bundle.getString("min"))
						.append(Resources.bundle.getString("timeDes"))
						.append("</th><th>")
						.append(Resources.bundle.getString("ave"))
						.append(" ")
						.append(Resources.bundle.getString("timeMill"))
						.append("</th>").append("<th>")
						.append(Resources.bundle.getString("record"))
						.append("</th><th>").append("50% ")
						.append(Resources.bundle.getString("requestUnit"))
						.append("</th>").append("<th>").append("90% ")
						.append(Resources.bundle.getString("requestUnit"))
						.append("</th><th>").append("95% ")
						.append(Resources.bundle.getString("requestUnit"))
						.append("</th>").append("<th>").append("99% ")
						.append(Resources.bundle.getString("requestUnit"))
						.append("</th>").toString());
		this.html.append("</tr>");
		int size = taskUrlList.size();

		for (int i = 0; i < size; ++i) {
			TaskStatistics urlNode = taskUrlList.get(i);
			this.html.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			this.html.append(i + 1);
			this.html.append("</td><td title=\"" + escapeHtml(urlNode.getUrl())
					+ "\" style=\"text-align:left;\">");
			this.html.append(ByteFileUtil.urlText(urlNode
					.getUrl(), false));
			this.html.append("</td><td>");
			// Host cell built the same way as in appendUrlFailedTable, including the '@' split and
			// the all label.
			if (urlNode.getHost() != null) {
				if (DnsServerDialog.enableArea
						&& this.taskName != null
						&& AreaTaskMerger.areaNames
								.contains(this.taskName)) {
					// prefix the host with the part of the task description after '@'
					int index = urlNode.getTaskDes().indexOf("@");
					if (index > 0) {
						this.html.append(escapeHtml(urlNode.getTaskDes().substring(
								index + 1)
								+ "|" + urlNode.getHost()));
					} else {
						this.html.append(Resources.bundle
								.getString("all")
								+ "|" + escapeHtml(urlNode.getHost()));
					}
				} else {
					this.html.append(escapeHtml(urlNode.getHost()));
				}
			} else {
				this.html.append("");
			}

			this.html.append("</td><td>");
			this.html.append(urlNode.getTotalNumber());
			this.html.append("</td><td>");
			this.html.append(urlNode.getSuccessNumber());
			this.html.append("</td><td>");
			long totalSuccess = urlNode.getSuccessNumber();
			// A zero success count prints 0 without dividing, which also covers a zero total;
			// otherwise 18 of 20 give 90.
			if (totalSuccess == 0L) {
				this.html.append("0");
			} else {
				this.html.append(TaskStatTableModel.PRECISE_FORMAT
						.format((double) totalSuccess * 100.0D
								/ (double) urlNode.getTotalNumber()));
			}

			this.html.append("</td><td>");
			this.html.append(urlNode.getTotalNumber()
					- urlNode.getSuccessNumber());
			this.html.append("</td><td>");
			this.html.append(ByteFileUtil
					.formatNumber((long) urlNode.getMaxTime()));
			this.html.append("</td><td>");
			// Integer.MAX_VALUE means no time was recorded
			this.html
					.append(urlNode.getMinTime() == 2147483647 ? Integer.valueOf(0)
							: ByteFileUtil.
									formatNumber((long) urlNode.getMinTime()));
			this.html.append("</td><td>");
			// Average is total time over successes, e.g. 2000 / 8 = 250, with zero successes
			// dividing by 1.
			long avgTime = urlNode.getTotalTime() / (urlNode
					.getSuccessNumber() == 0L ? 1L : urlNode
					.getSuccessNumber());
			this.html.append(ByteFileUtil.formatNumber(avgTime));
			this.html.append("</td><td>");
			this.html.append(ByteFileUtil
					.formatNumber((long) urlNode.getRTTemp()));

			// getPercentTime()[0..3] fill the 50%, 90%, 95% and 99% columns in that order.
			for (int j = 0; j < 4; ++j) {
				this.html.append("</td><td>");
				this.html.append(ByteFileUtil
						.formatNumber((long) urlNode.getPercentTime()[j]));
			}

			this.html.append("</td></tr>");
		}

		this.html.append("</table></div>");
	}

	/**
	 * Writes to basePath/source/detail-<suffix>.html, e.g. basePath /r and suffix a give
	 * /r/source/detail-a.html. FileOutputStream replaces an existing file, and a missing source
	 * directory makes it throw FileNotFoundException.
	 */
	public void saveFile() throws Exception {
		String path = this.basePath + "/source/detail-" + this.fileSuffix
				+ ".html";
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(this.html.toString().getBytes());
		fos.flush();
		fos.close();
	}

	/**
	 * Fixed tag passed to AnalysisLog.error as its first argument.
	 */
	public String getProductName() {
		return "PET33";
	}

	/**
	 * String.valueOf turns null into the text "null". Characters are handled one at a time, so the
	 * output is never escaped twice. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			// All other characters, including non-ASCII ones, pass through unchanged.
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
