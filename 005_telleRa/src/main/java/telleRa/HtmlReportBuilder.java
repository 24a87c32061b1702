/*
 * Builds an HTML fragment in the html buffer: a chart image embedded as a Base64 data URI, a
 * summary table with one row per StatsRecorder, and, through appendValueTable, a time/value table
 * for a single recorder. build calls appendChart and then appendSummaryTable in that order. Any
 * exception from either is logged and ends the build. The caller reads html afterwards, and
 * appendValueTable is called separately for each recorder whose raw series is wanted.
 */
package telleRa;

import java.util.ArrayList;

import mybase64.BASE64Encoder;

public class HtmlReportBuilder
{
	MainFrame parent;
	ChartView chartSource;
	
	ArrayList<StatsRecorder> items;
	/**
	 * html only grows, because nothing here clears it, so calling build twice appends a second
	 * chart and a second table.
	 */
	StringBuilder html = new StringBuilder(512);
	StringBuilder buffer = new StringBuilder(512);
	int index = 0;
	String name = null;
	/**
	 * compact picks a 750x360 chart image instead of 1100x520.
	 */
	boolean compact = false;
	public HtmlReportBuilder(MainFrame parent, ChartView chartSource, ArrayList<StatsRecorder> items, int index, String name, boolean compact)
	{
		this.parent = parent;
		this.chartSource = chartSource;
		this.items = items;
		this.index = index;
		this.name = name;
		this.compact = compact;
	}
	
	public void build()
	{
		try
		{
			// Both steps share one try, so a failure while saving or reading the chart also skips
			// the summary table.
			appendChart();
			
			appendSummaryTable();
		}
		catch (Exception e)
		{
			AnalysisLog.error(getTag(), "", e);
		}
	}
	
	public void appendChart() throws Exception
	{
		// The chart goes through a temporary PNG at a path relative to the working directory, and
		// each build overwrites it before reading it back.
		String path = "logs/tempChart.png";
		if (compact)
		{
			RealtimeChart.saveChart(path, chartSource.chart, 750, 360);
		}
		else
		{
			RealtimeChart.saveChart(path, chartSource.chart, 1100, 520);
		}
		byte[] img = ByteFileUtil.readFile(path);
		// When readFile returns null the image is left out silently and the summary table still
		// follows.
		if (img != null)
		{
			BASE64Encoder encoder = new BASE64Encoder();
			// A data URI needs the Base64 text unbroken, so the encoder's line breaks are
			// stripped: CRLF when isWindows is set, LF otherwise.
			String b64 = encoder.encode(img).replace("\r\n", "");
			// Off Windows the image is encoded a second time with only LF stripped, replacing the
			// result from the line above.
			if (!Resources.isWindows)
			{
				b64 = encoder.encode(img).replace("\n", "");
			}
			html.append("<p><img src=\"data:image/png;base64,").append(b64).append("\"/></p>");
		}
	}
	
	public void appendSummaryTable()
	{
		html.append("<table cellspacing=\"0\" border=\"1\" width=\"100%\" align=\"center\">");
		html.append("<tr align=\"center\"><th style=\"background-color:#E8FFE8;width:300px\">" + Resources.bundle.getString("name") + "</th>" +
				"<th style=\"background-color:#E8FFE8\">" + Resources.bundle.getString("total") + "</th>" +
				"<th style=\"background-color:#E8FFE8\">Max</th>" +
				"<th style=\"background-color:#E8FFE8\">Min</th>" +
				"<th style=\"background-color:#E8FFE8\">Ave</th>" +
				"</tr>");

		int size = items.size();
		for (int i = 0;i < size;i ++)
		{
			StatsRecorder item = items.get(i);
			html.append("<tr align=\"center\">");
			{
				html.append("<td style=\"width:300px\">");
				// '&' becomes '|' so a raw ampersand never reaches the HTML; other characters such
				// as '<' are written as they are.
				html.append(item.name.replace("&", "|"));
				html.append("</td>");
				html.append("<td>");
				if (item.scaled128)
				{
					// With scaled128 set, values are stored as 128ths. For example, 256 is shown as 2.
					html.append(TaskStatTableModel.SHORT_FORMAT.format(item.totalTime * 1.0 / 128));
				}
				else
				{
					// The total cell shows "/" when inMillis or flagA is set; otherwise the total
					// goes through formatTime.
					if (item.inMillis || item.flagA)
					{
						html.append("/");
					}
					else
					{
						html.append(item.formatTime(item.totalTime));
					}
				}
				html.append("</td>");
				
				html.append("<td>");
				// When maxReported > 0 and inMillis is set, the cell shows maxReported with maxValue in brackets.
				if (item.maxReported > 0 && item.inMillis)
				{
					html.append(TaskStatTableModel.PRECISE_FORMAT.format(item.maxReported));
					html.append("[").append(TaskStatTableModel.PRECISE_FORMAT.format(item.maxValue)).append("]");
				}
				else
				{
					html.append(TaskStatTableModel.SHORT_FORMAT.format(item.maxValue));
				}
				html.append("</td>");
				
				html.append("<td>");
				// The min cell uses the same condition as the max cell, so the two columns always
				// switch format together. A minValue still at Integer.MAX_VALUE prints as 0, not
				// as that number.
				if (item.maxReported > 0 && item.inMillis)
				{
					html.append(TaskStatTableModel.PRECISE_FORMAT.format(item.minReported));
					html.append("[").append(item.minValue == Integer.MAX_VALUE ? "0" : TaskStatTableModel.PRECISE_FORMAT.format(item.minValue)).append("]");
				}
				else
				{
					html.append(item.minValue == Integer.MAX_VALUE ? "0" : TaskStatTableModel.SHORT_FORMAT.format(item.minValue));
				}
				html.append("</td>");
				
				html.append("<td>");
				// The average is also divided by 128 but uses PRECISE_FORMAT, while the total uses
				// SHORT_FORMAT, so an average of 320 prints as 2.5 at full precision.
				if (item.scaled128)
				{
					html.append(TaskStatTableModel.PRECISE_FORMAT.format(item.average * 1.0 / 128));
				}
				else
				{
					if (item.maxReported > 0 && item.inMillis)
					{
						html.append(item.formatTime(item.reportedAverage));
						html.append("[").append(item.formatTime(item.average)).append("]");
					}
					else
					{
						html.append(item.formatTime(item.average));
					}
				}
				html.append("</td>");
			}
			html.append("</tr>");
		}
		
		html.append("</table><br></br>");
	}
	
	public void appendValueTable(StatsRecorder item, int index)
	{
		// Each data row holds [time, value]. The time is cast to whole seconds before formatting,
		// so 61.9 is shown as 61 seconds.
		double[][] data = item.rawSeries.getData();
		// The id "table" plus index gives each value table its own name within the page.
		html.append("<table cellspacing=\"0\" border=\"1\" width=\"80%\" id=\"table" + index + "\" align=\"center\">");
		html.append("<tr align=\"center\"><th style=\"background-color:#E8FFE8\">Time</th><th style=\"background-color:#E8FFE8\">Value</th></tr>");
		for (int j = 0;j < data.length;j ++)
		{
			html.append("<tr align=\"center\">");
			{
				html.append("<td>");
				html.append(ByteFileUtil.formatSeconds((int)data[j][0]));
				html.append("</td>");

				html.append("<td>");
				html.append(TaskStatTableModel.PRECISE_FORMAT.format(data[j][1]));
				html.append("</td>");
			}
			html.append("</tr>");
		}
		html.append("</table><br></br>");
	}
	
	public String getTag()
	{
		return "PET39";
	}
}
