/*
 * Turns StatsRecorder series into HTML report pages. For node ids 11 to 15 and most others,
 * generate writes one data page per series through writeChartData. For ids above 1000 with several
 * series, it builds one combined page instead. That page is filled in order: saveChartImage writes
 * the PNG, appendImageTable and appendSummaryTable fill tableHtml, appendDataTable fills
 * detailHtml, and writeHtmlFile wraps both around a template. generate changes chartIndex before
 * each extra page, and chartIndex names the file that every writer opens.
 */
package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Writes one chart's report page into reportDir/chart, named after chartIndex. The page layout
 * depends on StatisticsTree.selectedNode.id.
 */
public class ChartReport {

	/**
	 * Up to three decimals with trailing zeros dropped: 3.14159 prints as 3.142 and 2.50 as 2.5.
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("0.###");

	MainFrame owner;

	ChartView info;

	ArrayList<StatsRecorder> series;

	/**
	 * Visible part of the combined page: the image and the summary rows.
	 */
	StringBuilder tableHtml = new StringBuilder(512);

	/**
	 * Hidden per-series tables, written after tableHtml so the summary's display links can reveal
	 * them by id.
	 */
	StringBuilder detailHtml = new StringBuilder(512);

	int chartIndex = 0;

	String reportDir = null;

	/**
	 * Not set by the constructor; it must be assigned before generate reaches node ids 11 to 15.
	 */
	public TreeBuilder writer;

	public ChartReport(MainFrame owner, ChartView info, ArrayList<StatsRecorder> series, int chartIndex, String reportDir) {
		this.owner = owner;
		this.info = info;
		this.series = series;
		this.chartIndex = chartIndex;
		this.reportDir = reportDir;
	}

	public void generate() {
		try {
			int tmp = chartIndex;
			// Node 11 gives up to four pages: the first series keeps chartIndex, and the others
			// take offsets 901 to 903 with range labels as page names.
			if (StatisticsTree.selectedNode.id == 11) {
				writeChartData(series.get(0),false);
				if (series.size() > 1) {
					chartIndex = tmp + 901;
					writer.addChart("300-399", chartIndex);
					writeChartData(series.get(1),false);
				}
				if (series.size() > 2) {
					chartIndex = tmp + 902;
					writer.addChart("400-499", chartIndex);
					writeChartData(series.get(2),false);
				}
				if (series.size() > 3) {
					chartIndex = tmp + 903;
					writer.addChart("500-699", chartIndex);
					writeChartData(series.get(3),false);
				}
			} else if(StatisticsTree.selectedNode.id>=12 && StatisticsTree.selectedNode.id<=15) {
				int size=series.size();
				for(int i=0;i<size;i++) {
					// Each series gets its own page past the plain chart numbers: index 23
					// with three series gives 23800, 23801 and 23802.
					chartIndex = tmp*1000+800+i;
					writer.addChart(series.get(i).name+StatisticsTree.selectedNode.getUserObject(), chartIndex);
					writeChartData(series.get(i),true);
				}
			}
			else if (StatisticsTree.selectedNode.id > 1000 && series.size() > 1)
			{
				// writeHtmlFile has to come last, since it writes out whatever the two buffers
				// hold.
				saveChartImage();
				appendImageTable();
				appendSummaryTable();
				writeHtmlFile();
			} else {
				// An empty series list throws here and the exception is only logged.
				writeChartData(series.get(0),false);
			}
		} catch (Exception ex) {
			AnalysisLog.error(name(), "", ex);
		}
	}

	public void saveChartImage() throws Exception {
		// The image follows the main chart area, 100 pixels narrower and 50 shorter.
		RealtimeChart.saveChart(reportDir + "/chart/" + chartIndex + ".png", info.chart,
				owner.chartArea.getWidth() - 100, owner.chartArea.getHeight() - 50);
	}

	public void appendImageTable() {
		tableHtml
				.append("<table cellpadding=\"2\" cellspacing=\"0\" border=\"0\" width=\"100%\"><tr align=\"center\"><td align=\"center\"><img src=\"");
		tableHtml.append(chartIndex);
		tableHtml.append(".png\"/></td></tr></table>");
	}

	public void appendSummaryTable() {
		tableHtml
				.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"90%\" align=\"center\">");
		tableHtml
				.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>Chart Name</th><th>"
						+ Resources.bundle.getString("total")
						+ "</th><th>Max</th><th>Min</th><th>Ave</th><th>Chart Detail</th></tr>");

		int i = 0;
		StatsRecorder ch;
		int count = series.size();
		for (i = 0; i < count; i++) {
			ch = series.get(i);
			tableHtml.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			tableHtml.append(ch.name);
			tableHtml.append("</td><td>");
			// inMillis or flagA series show a slash instead of a total; scaled128 totals are
			// divided by 128, so 320 shows as 2.5.
			if (ch.inMillis || ch.flagA) {
				tableHtml.append("/");
			} else {
				if (ch.scaled128) {
					tableHtml.append(decimalFormat.format(ch.totalTime / 128.0));
				} else {
					tableHtml.append(ch.totalTime);
				}
			}

			tableHtml.append("</td><td>");
			tableHtml.append(ch.maxValue);
			tableHtml.append("</td><td>");
			tableHtml
					.append(ch.minValue == Integer.MAX_VALUE ? 0.0 : ch.minValue);
			tableHtml.append("</td><td>");
			tableHtml.append(ch.average);
			// The link targets table1, table2 and so on match the ids appendDataTable is given,
			// counting from 1.
			tableHtml.append("</td><td><a href=\"javascript:display('table");
			tableHtml.append(i + 1);
			tableHtml.append("')\">");
			tableHtml
					.append("display</a>&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"javascript:clearAll()\">hide</a></td></tr>");

			appendDataTable(ch, i + 1);
		}

		tableHtml.append("</table>");
	}

	public void appendDataTable(StatsRecorder ch, int index) {
		// Each row is a time and value pair, and the time is cut to an int before formatting.
		double[][] dataPoints = ch.rawSeries.getData();
		detailHtml
				.append("<table  cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"50%\" id=\"table");
		detailHtml
				.append(index)
				.append("\" style= \"display:none\" align=\"center\"><tr align=\"center\" bgcolor=\"#e8d098\"><th>Time</th><th>Value</th></tr>");

		for (int j = 0; j < dataPoints.length; j++) {
			detailHtml.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			detailHtml.append(ByteFileUtil.formatSeconds((int) dataPoints[j][0]));
			detailHtml.append("</td><td>");
			detailHtml.append(TaskStatTableModel.PRECISE_FORMAT
					.format(dataPoints[j][1]));
			detailHtml.append("</td></tr>");
		}

		detailHtml.append("</table>");
	}

	/**
	 * The meta tag declares the JVM's file.encoding, and the template source/chart.html is copied
	 * in 2048-byte blocks between that header and the two buffers.
	 */
	public void writeHtmlFile() throws Exception {
		FileInputStream in = new FileInputStream(reportDir + "/source/chart.html");
		FileOutputStream out = new FileOutputStream(reportDir + "/chart/" + chartIndex + ".html");
		try {
			out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><meta content=\"text/html; charset="
					.getBytes());
			out.write(System.getProperty("file.encoding").getBytes());
			out.write("\" http-equiv=\"Content-Type\"></HEAD>".getBytes());
			int len;
			byte[] b = new byte[2048];
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.write(tableHtml.toString().getBytes());
			out.write(detailHtml.toString().getBytes());
			out.write("</BODY></HTML>".getBytes());
			out.flush();
		} finally {
			// Both streams are closed here even when copying fails.
			out.close();
			in.close();
		}
	}

	/**
	 * The page is line1.html, then a JSON object with name, yTitle and points as [x,y] pairs with
	 * x cut to an int, then line2.html with a statistics line inserted.
	 */
	public void writeChartData(StatsRecorder chart,boolean tdma) throws Exception {
		FileOutputStream out = new FileOutputStream(reportDir + "/chart/" + chartIndex + ".html");
		out.write(ByteFileUtil.readFile("./workspace/Analysis/report/chart/line1.html"));
		out.write("{\"name\":\"".getBytes());
		out.write(chart.name.getBytes("utf-8"));
		out.write("\",\"yTitle\":\"".getBytes());
		out.write(StatisticsTree.selectedNode.path.getBytes("utf-8"));
		out.write("\",\"points\":[".getBytes());

		double[][] dataPoints = chart.rawSeries.getData();
		int len = dataPoints.length;
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				out.write(',');
			}
			out.write('[');
			out.write(String.valueOf((int) dataPoints[i][0]).getBytes());
			out.write(',');
			out.write(String.valueOf(TaskStatTableModel.PRECISE_FORMAT.format(dataPoints[i][1])).getBytes());
			out.write(']');
		}

		out.write("]}".getBytes());
		byte[] src = ByteFileUtil.readFile("./workspace/Analysis/report/chart/line2.html");
		byte[] marker = "legend.push".getBytes();
		int pos = ByteFileUtil.indexOf(src, 0, src.length, marker, 0, marker.length, 100);
		// Without the legend.push marker, line2.html is copied unchanged and no statistics line is
		// added.
		if (pos < 0) {
			out.write(src);
		} else {
			out.write(src, 0, pos);
			StringBuilder text = new StringBuilder();
			// The inserted text is tt = '...' plus a newline, holding localized average, max and
			// min. Total follows unless inMillis, and a bracketed transaction part is added for
			// inMillis series with a positive maxReported.
			text.append("tt = '").append(Resources.bundle.getString("ave")).append(": ");
			if (chart.scaled128) {
				text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.average * 1.0 / 128));
			} else {
				text.append(chart.formatTime(chart.average));
			}
			text.append(", ").append(Resources.bundle.getString("max")).append(": ");
			// hasScaling picks PRECISE_FORMAT over decimalFormat for both max and min.
			if (chart.hasScaling()) {
				text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.maxValue));
			} else {
				text.append(decimalFormat.format(chart.maxValue));
			}
			text.append(", ").append(Resources.bundle.getString("min")).append(": ");

			if (chart.minValue == Integer.MAX_VALUE) {
				text.append("0");
			} else if (chart.hasScaling()) {
				text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.minValue));
			} else {
				text.append(decimalFormat.format(chart.minValue));
			}
			if (!chart.inMillis) {
				text.append(", ").append(Resources.bundle.getString("total")).append(": ");
				if (chart.scaled128) {
					text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.totalTime * 1.0 / 128));
				} else {
					text.append(chart.formatTime(chart.totalTime));
				}
			}
			if (chart.inMillis && chart.maxReported > 0) {
				text.append(" [");
				text.append(Resources.bundle.getString("transaction"))
						.append(Resources.bundle.getString("max")).append(": ");
				text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.maxReported)).append(", ")
						.append(Resources.bundle.getString("min")).append(": ");
				text.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.minReported)).append(", ")
						.append(Resources.bundle.getString("ave")).append(": ");
				// reportedAverage is divided by 1000, while the reported max and min are shown as
				// they are.
				text
						.append(TaskStatTableModel.PRECISE_FORMAT.format(chart.reportedAverage * 1.0f / 1000))
						.append(" ");
				text.append("]");
			}
			text.append("'\n");
			out.write(text.toString().getBytes());
			// The rest of line2.html, starting at the marker, follows the inserted line.
			out.write(src, pos, src.length - pos);
		}

		out.close();
	}

	/**
	 * Tag passed to AnalysisLog.
	 */
	public String name() {
		return "PET32";
	}
}
