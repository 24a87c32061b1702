package telleRa;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * result html builder
 * 
 */

public class ResultHtmlBuilder
{
	/**
	 * The whole page is built in this buffer and generate() only appends to it, so one instance
	 * should produce one report.
	 */
	StringBuilder s = new StringBuilder(256);
	
	// task dir
	String taskDirDes = null;
	// task name
	String disName = "task";
	// report name
	String fid;

	/**
	 * xmlName is the output directory, taskName is the key for every query, and taskTimeDirDes
	 * goes into the file name, e.g. "/out" and "x" give "/out/source/detail-x.html".
	 */
	public ResultHtmlBuilder(String xmlName, String taskName, String taskTimeDirDes)
	{
		taskDirDes = xmlName;
		disName = taskName;
		fid = taskTimeDirDes;
	}

	/**
	 * Sections are appended in a fixed order and the file is written last, so any exception before
	 * writeFile() leaves no report on disk.
	 */
	public void generate()
	{
		try
		{
			// html header
			s.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">").append(
			        "<html>");
			// declare the page encoding
			s.append("<HEAD>").append("<meta content=\"text/html; charset=")
			        .append(System.getProperty("file.encoding")).append("\" ")
			        .append("http-equiv=\"Content-Type\">").append("</HEAD>");

			// Fixed 2000px width so the wide summary and URL tables are not squeezed.
			s.append("<body style=\"width:2000px;overflow:auto\">");

			// A null result means there were no task rows; the failed summary is then skipped.
			ArrayList<TranTaskStats> taskItemList = appendTaskSummary();

			if (taskItemList != null && taskItemList.size() > 0)
			{
				appendFailedSummary(taskItemList);
			}

			// get urlitem
			UrlNodePanel urlReqDao = new UrlNodePanel();
			ArrayList<TaskStatistics> urlItemList = urlReqDao.filterByKey(disName);
			ArrayList<TaskStatistics> errUrlList = urlReqDao.filterWithUrls(urlItemList);

			// Always called, because this table is left out by the method itself when it has no
			// rows.
			appendErrorFailTable();

			// for failed url
			if (errUrlList.size() > 0)
			{
				appendUrlFailTable(errUrlList);
			}

			if (urlItemList.size() > 0)
			{
				appendUrlTable(urlItemList);
			}

			// generate report
			writeFile();

		}
		catch (Exception e)
		{
			// Errors are only logged under getTag(), so the caller cannot tell that no report was
			// written.
			AnalysisLog.error(getTag(), "", e);
		}

	}

	/**
	 * append task summary
	 */
	public ArrayList<TranTaskStats> appendTaskSummary()
	{
		// get source data
		TaskPanel taskDao = new TaskPanel();
		int[] timeList = new int[1];
		ArrayList<TranTaskStats> items = taskDao.filterTasks(MonitorState.streams, disName, timeList);
		// With no rows neither the summary table nor the failed summary is emitted.
		if (items == null || items.size() == 0)
			return null;
		// items for the failed summary table
		ArrayList<TranTaskStats> list = taskDao.filterFailedTasks(MonitorState.streams, disName);
		// html constructor
		s.append("<div style=\"width:2000px;\"><h2><font color=#8f8fbd>").append(
		        Resources.bundle.getString("taskAndTransaction")).append("</font></h2>")
		        .append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" ")
		        .append("width=\"100%\" align=\"center\">");

		// Column order must match the cells appended per row, including the ten percentile
		// headers, which line up only if getPercent() holds ten values in this order.
		s.append(""
		        + new StringBuilder().append("<tr align=\"center\" bgcolor=\"#e8d098\">")
		                .append("<th>").append(Resources.bundle.getString("name")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("total")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("success"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("percent")).append(" %</th>")
		                .append("<th>").append(Resources.bundle.getString("failed"))
		                .append("</th>").append("<th>").append(Resources.bundle.getString("max"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("min"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("ave")).append(" ")
		                .append(Resources.bundle.getString("timeMill")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("record"))
		                .append("</th>")

		                .append("<th>").append("90% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("10% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("80% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("20% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("70% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("30% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("60% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("40% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("50% ")
		                .append(Resources.bundle.getString("user")).append("</th>")
		                .append("<th>").append("50% ")
		                .append(Resources.bundle.getString("user")).append("</th>")

		                .append("<th>").append(Resources.bundle.getString("totalRequest"))
		                .append("</th>").append("<th>").append(Resources.bundle.getString("ave"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("record")).append("</th>")

		                .toString());
		// end table head
		s.append("</tr>");

		// table cell content
		for (int i = 0, length = items.size(); i < length; i++)
		{
			TranTaskStats item = items.get(i);
			s.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			s.append("<td>").append(item.getName()).append("</td>");
			s.append("<td>").append(item.getTotalN()).append("</td>");
			s.append("<td>").append(item.getSuccessN()).append("</td>");
			// Success rate, e.g. 45 of 60 prints 75 as formatted by StatItemTableModel.preciseFormatter; a total
			// of 0 prints "0" instead of dividing.
			s.append("<td>").append(item.getTotalN() > 0
			        ? StatItemTableModel.preciseFormatter.format(item.getSuccessN() * 100d / item.getTotalN())
			        : "0").append("</td>");
			s.append("<td>").append(item.getTotalN() - item.getSuccessN()).append("</td>");
			s.append("<td>").append(item.getMaxTime()).append("</td>");
			s.append("<td>").append(item.getMinTime()).append("</td>");
			// Average time over successful requests only, e.g. 900 over 3 gives 300; the divisor
			// is forced to 1 when nothing succeeded.
			s.append("<td>").append(
			        item.getTotalTime() / (item.getSuccessN() == 0 ? 1 : item.getSuccessN()))
			        .append("</td>");
			s.append("<td>").append(item.getTRTTemp()).append("</td>");
			for (int j = 0; j < item.getPercent().length; j++)
			{
				s.append("<td>").append(item.getPercent()[j]).append("</td>");
			}
			s.append("<td>").append(item.getTotalR()).append("</td>");
			// Requests per transaction, with the divisor forced to 1 when the total is 0.
			s.append("<td>").append(item.getTotalR() / (item.getTotalN() == 0 ? 1 : item.getTotalN()))
			        .append("</td>");
			s.append("<td>").append(item.getScripter()).append("</td>");
			// end table cell
			s.append("</tr>");
		}
		// end table foot
		s.append("</table></div>");
		// Returns the second query's list, used for the failed summary, not the rows printed here.
		return list;
	}

	/**
	 * append task failed summary
	 * 
	 * @param items
	 */
	public void appendFailedSummary(ArrayList<TranTaskStats> items)
	{
		// html table head
		s.append("<div style=\"width:1000px;margin-top: 20px\"><h2><font color=#8f8fbd>")
		        .append(Resources.bundle.getString("taskAndTransactionFailed"))
		        .append("</font></h2>")
		        .append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" ")
		        .append("width=\"100%\" align=\"center\">");

		// Fourteen columns; the last seven are filled from getFailed() indexes 0-3, then 7, then
		// 5, then 4+6+8, so that array needs at least nine entries.
		s.append(""
		        + new StringBuilder()
		                .append("<tr align=\"center\" bgcolor=\"#e8d098\">")
		                .append("<th>").append(Resources.bundle.getString("name")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("total")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("failed"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("percent")).append(" %</th>")
		                .append("<th>").append(Resources.bundle.getString("max"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("min"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("ave")).append(" ")
		                .append(Resources.bundle.getString("timeMill")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("errorCode"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("overTime")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("tcpFail"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("assetFail")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("sslFail"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("serverClose")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("other"))
		                .append("</th>").toString());
		// end table head
		s.append("</tr>");
		TranTaskStats item = null;
		// table cell content
		for (int i = 0, length = items.size(); i < length; i++)
		{
			item = items.get(i);
			s.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			// group name
			s.append("<td>").append(item.getName()).append("</td>");
			// requests
			s.append("<td>").append(item.getTotalN()).append("</td>");
			s.append("<td>").append(item.getTotalN() - item.getSuccessN()).append("</td>");
			// Failure rate, e.g. total 60 with 45 successes gives 15 failed and prints 25.
			s.append("<td>").append(item.getTotalN() > 0
			        ? StatItemTableModel.preciseFormatter.format((item.getTotalN() - item.getSuccessN()) * 100d
			                / item.getTotalN())
			        : "0").append("</td>");
			s.append("<td>").append(item.getFailMaxTime()).append("</td>");
			s.append("<td>").append(item.getFailMinTime()).append("</td>");
			// Average time over failed requests, e.g. 300 over 15 failures gives 20; the divisor
			// is 1 when none failed.
			s
			        .append("<td>")
			        .append(
			                item.getFailTime()
			                        / (item.getTotalN() - item.getSuccessN() == 0 ? 1 : item
			                                .getTotalN() - item.getSuccessN())).append("</td>");
			for (int j = 0; j < 4; j++)
			{
				s.append("<td>").append(item.getFailed()[j]).append("</td>");
			}
			// Index 7 fills the sslFail column and index 5 the serverClose column; changing either
			// mapping reorders the report.
			s.append("<td>").append(item.getFailed()[7]).append("</td>");
			s.append("<td>").append(item.getFailed()[5]).append("</td>");
			// The "other" column adds indexes 4, 6 and 8.
			s.append("<td>").append(item.getFailed()[4] + item.getFailed()[6] + item.getFailed()[8])
			        .append("</td>");
			// end table cell
			s.append("</tr>");
		}

		// end table foot
		s.append("</table></div>");
	}

	/**
	 * append error fail url table
	 */
	public void appendErrorFailTable()
	{
		// The whole section, heading included, is emitted only when this list is non-empty.
		ArrayList<StatResult> taskList = new RunErrorPanel().filterUrls(disName);
		if (taskList.size() > 0)
		{
			s.append(
			        "<div style=\"width:1000px;margin-top: 20px\"><h2><font color=#8f8fbd>")
			        .append(Resources.bundle.getString("errorFailDes")).append("</font></h2>")
			        .append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" ")
			        .append("width=\"100%\" align=\"center\">");

			s.append(""
			        + new StringBuilder()
			                .append("<tr align=\"center\" bgcolor=\"#e8d098\">")
			                .append("<th></th>")
			                .append("<th>").append(Resources.bundle.getString("task"))
			                .append("</th>")
			                .append("<th>").append(Resources.bundle.getString("name"))
			                .append("</th>")
			                .append("<th>").append(Resources.bundle.getString("total"))
			                .append("</th>")
			                .append("<th>").append(Resources.bundle.getString("urlNodes"))
			                .append("</th>").toString());
			// end table head
			s.append("</tr>");

			int length = taskList.size();
			// table cell content
			for (int i = 0; i < length; i++)
			{
				StatResult taskErrItem = taskList.get(i);
				s.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
				// Row numbers start at 1.
				s.append("<td>").append(i + 1).append("</td>");
				s.append("<td>").append(taskErrItem.getTaskDes()).append("</td>");
				s.append("<td>").append(taskErrItem.getDisplayName()).append("</td>");
				s.append("<td>").append(taskErrItem.getTotalNumber()).append("</td>");
				// Shows how many URL entries the task has, not a request total.
				s.append("<td>").append(taskErrItem.getUrlNumber().size()).append("</td>");
				// end table cell
				s.append("</tr>");
			}
			// end table foot
			s.append("</table></div>");

		}
	}

	/**
	 * append failed url table
	 * 
	 * @param errUrlList
	 */
	public void appendUrlFailTable(ArrayList<TaskStatistics> errUrlList)
	{
		s.append(
		        "<div style=\"width:1000px;margin-top: 20px\"><h2><font color=#8f8fbd>")
		        .append(Resources.bundle.getString("urlNodeFailedDes")).append("</font></h2>")
		        .append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" ")
		        .append("width=\"100%\" align=\"center\">");

		s.append(""
		        + new StringBuilder()
		                .append("<tr align=\"center\" bgcolor=\"#e8d098\">")
		                .append("<th></th>")
		                .append("<th>").append(Resources.bundle.getString("name")).append("</th>")
		                .append("<th>").append("Host").append("</th>")
		                .append("<th>").append(Resources.bundle.getString("recordCode"))
		                .append("</th>")
		                .append("<th>").append(Resources.bundle.getString("total")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("failed"))
		                .append("</th>")
		                .append("<th>").append(Resources.bundle.getString("percent"))
		                .append(" %</th>")
		                .append("<th>").append(Resources.bundle.getString("max"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>")
		                .append(Resources.bundle.getString("min"))
		                .append(Resources.bundle.getString("timeDes"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("ave"))
		                .append(" ")
		                .append(Resources.bundle.getString("timeMill")).append("</th>")

		                .toString());
		// end table head
		s.append("</tr>");

		// table cell content
		TaskStatistics urlItem = null;
		for (int i = 0, length = errUrlList.size(); i < length; i++)
		{
			urlItem = errUrlList.get(i);
			s.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			s.append("<td>").append(i + 1).append("</td>");
			// url des
			s.append("<td title=\"" + urlItem.getUrl() + "\">").append(
			        ByteFileUtil.urlText(urlItem.getUrl(), false))
			        .append("</td>");
			s.append("<td>");
			if (urlItem.getHost() != null)
			{
				// Under this condition the host is prefixed with the text after the first "@" of
				// the task description, e.g. "a@b" and host "h" give "b|h"; with no "@", or "@" at
				// position 0, the "all" text is used instead.
				if (AreaTaskDialog.areaTaskChecked
				        && disName != null
				        && AreaTaskMerger.areaNames.contains(disName))
				{
					int index = urlItem.getTaskDes().indexOf("@");
					if (index > 0)
					{
						s.append(urlItem.getTaskDes().substring(index + 1) + "|" + urlItem.getHost());
					}
					else
					{
						s.append(Resources.bundle.getString("all") + "|" + urlItem.getHost());
					}
				}
				else
				{
					s.append(urlItem.getHost());
				}
			}
			else
			{
				// A null host leaves the cell empty.
				s.append("");
			}
			s.append("</td>");
			s.append("<td>").append(urlItem.getRCode() != null ? urlItem.getRCode() : "")
			        .append("</td>");
			s.append("<td>").append(urlItem.getTotalNumber()).append("</td>");
			s.append("<td>").append(urlItem.getTotalNumber() - urlItem.getSuccessNumber())
			        .append("</td>");
			long failed = urlItem.getTotalNumber() - urlItem.getSuccessNumber();
			// No failures prints "0" directly, which also avoids dividing when the total is 0.
			if (failed == 0)
			{
				s.append("<td>").append("0").append("</td>");
			}
			else
			{
				s.append("<td>").append(StatItemTableModel.preciseFormatter.format(failed * 100d / urlItem.getTotalNumber()))
				        .append("</td>");
			}
			s.append("<td>").append(urlItem.getFailMaxTime()).append("</td>");
			// Integer.MAX_VALUE as the minimum means no failure time was recorded, so 0 is shown.
			s.append("<td>").append(urlItem.getFailMinTime() == Integer.MAX_VALUE ? 0 : urlItem.getFailMinTime())
			        .append("</td>");
			// Average failure time, e.g. 600 over 4 failures gives 150; the divisor is 1 when none
			// failed.
			s.append("<td>").append(urlItem.getFailTime() / (failed == 0 ? 1 : failed)).append("</td>");
			// end table cell
			s.append("</tr>");
		}

		// end table foot
		s.append("</table></div>");
	}

	/**
	 * append url table
	 * 
	 * @param urlItemList
	 */
	public void appendUrlTable(ArrayList<TaskStatistics> urlItemList)
	{
		s.append(
		        "<div style=\"width:2000px;margin-top: 20px\"><h2><font color=#8f8fbd>")
		        .append(Resources.bundle.getString("urlNodeDes")).append("</font></h2>")
		        .append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" ")
		        .append("width=\"100%\" align=\"center\">");

		// Column order must match the cells below; the ten percentile headers line up only if
		// getPercentTime() returns ten values in this order.
		s.append(""
		        + new StringBuilder()
		                .append("<tr align=\"center\" bgcolor=\"#e8d098\">")
		                .append("<th></th>")
		                .append("<th>").append(Resources.bundle.getString("name")).append("</th>")
		                .append("<th>").append("Host").append("</th>")
		                .append("<th>").append(Resources.bundle.getString("total")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("success"))
		                .append("</th>").append("<th>")
		                .append(Resources.bundle.getString("percent")).append(" %</th>")
		                .append("<th>").append(Resources.bundle.getString("failed"))
		                .append("</th>").append("<th>").append(Resources.bundle.getString("max"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("min"))
		                .append(Resources.bundle.getString("timeDes")).append("</th>")
		                .append("<th>").append(Resources.bundle.getString("ave")).append(" ")
		                .append(Resources.bundle.getString("timeMill")).append("</th>")

		                .append("<th>").append(Resources.bundle.getString("record"))
		                .append("</th>")

		                .append("<th>").append("90% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("10% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("80% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("20% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("70% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("30% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("60% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("40% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("50% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>")
		                .append("<th>").append("50% ")
		                .append(Resources.bundle.getString("requestUnit")).append("</th>").toString());
		// end table head
		s.append("</tr>");

		// table cell content
		TaskStatistics urlItem = null;
		for (int i = 0, length = urlItemList.size(); i < length; i++)
		{
			urlItem = urlItemList.get(i);
			s.append("<tr align=\"center\" bgcolor=\"#E8FFE8\">");
			s.append("<td>").append(i + 1).append("</td>");
			// url des
			s.append("<td title=\"" + urlItem.getUrl() + "\">").append(
			        ByteFileUtil.urlText(urlItem.getUrl(), false))
			        .append("</td>");
			s.append("<td>");
			if (urlItem.getHost() != null)
			{
				if (AreaTaskDialog.areaTaskChecked
				        && disName != null
				        && AreaTaskMerger.areaNames.contains(disName))
				{
					int index = urlItem.getTaskDes().indexOf("@");
					if (index > 0)
					{
						s.append(urlItem.getTaskDes().substring(index + 1) + "|" + urlItem.getHost());
					}
					else
					{
						s.append(Resources.bundle.getString("all") + "|" + urlItem.getHost());
					}
				}
				else
				{
					s.append(urlItem.getHost());
				}
			}
			else
			{
				s.append("");
			}
			s.append("</td>");
			s.append("<td>").append(urlItem.getTotalNumber()).append("</td>");
			s.append("<td>").append(urlItem.getSuccessNumber()).append("</td>");
			long success = urlItem.getSuccessNumber();
			// Rate is based on successes, e.g. 30 of 40 prints 75; zero successes prints "0"
			// without dividing.
			if (success == 0)
			{
				s.append("<td>").append("0").append("</td>");
			}
			else
			{
				s.append("<td>").append(StatItemTableModel.preciseFormatter.format(success * 100d / urlItem.getTotalNumber()))
				        .append("</td>");
			}
			s.append("<td>").append(urlItem.getTotalNumber() - urlItem.getSuccessNumber())
			        .append("</td>");
			s.append("<td>").append(urlItem.getMaxTime()).append("</td>");
			// Integer.MAX_VALUE as the minimum means no time was recorded, so 0 is shown.
			s.append("<td>").append(urlItem.getMinTime() == Integer.MAX_VALUE ? 0 : urlItem.getMinTime())
			        .append("</td>");
			// Average over successful requests, with the divisor forced to 1 when there are none.
			s.append("<td>").append(urlItem.getTotalTime() / (success == 0 ? 1 : success)).append("</td>");

			s.append("<td>").append(urlItem.getRTTemp()).append("</td>");
			for (int j = 0; j < urlItem.getPercentTime().length; j++)
			{
				s.append("<td>").append(urlItem.getPercentTime()[j]).append("</td>");
			}
			// end table cell
			s.append("</tr>");
		}

		// end table foot
		s.append("</table></div>");
	}

	/**
	 * write file
	 * 
	 * @throws Exception
	 */
	public void writeFile() throws Exception
	{
		// The "source" directory must already exist; an existing report with the same fid is
		// overwritten.
		FileOutputStream fo = new FileOutputStream(taskDirDes + "/source/detail-" + fid + ".html");
		// getBytes() uses the platform default charset, which the page's meta tag declares through
		// file.encoding; the two must change together.
		fo.write(s.toString().getBytes());
		fo.flush();
		fo.close();
	}

	/**
	 * get tag
	 */
	public String getTag()
	{
		// Tag under which generate() logs its errors.
		return "PET33";
	}

}
