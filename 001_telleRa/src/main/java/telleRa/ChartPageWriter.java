/*
 * Produces one HTML report page per chart. write() runs four steps in order: it saves the chart as
 * index.png under dir/chart, adds an image tag and a summary table with one row per Statistic,
 * builds a hidden detail table for each statistic, and writes dir/chart/index.html. That page is a
 * header, then the bytes of dir/source/chart.html, then both tables. Any exception is logged under
 * name(). The summary and details builders only grow, so calling write twice on one instance
 * repeats their content.
 */
package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ChartPageWriter {

	RunMainFrame frame;
	TimeChart view;
	ArrayList<Statistic> charts;

	StringBuilder summary = new StringBuilder(512);
	StringBuilder details = new StringBuilder(512);

	int index = 0;
	String dir = null;

	public ChartPageWriter(RunMainFrame frame, TimeChart view, ArrayList<Statistic> charts, int index, String dir) {
		this.frame = frame;
		this.view = view;
		this.charts = charts;
		this.index = index;
		this.dir = dir;
	}

	public void write() {

		try {
			saveImage();
			appendImageTag();
			appendSummary();
			writeHtml();
		}
		catch (Exception e) {
			AnalysisLog.error(name(), "", e);
		}
	}

	public void saveImage() throws Exception {
		// The image is the chart panel's size less 100 pixels in width and 50 in height.
		RealtimeChart.saveChart(dir+"/chart/" + index + ".png",
				view.chart, frame.chartController.chartPanel.getWidth() - 100, frame.chartController.chartPanel.getHeight() - 50);
	}

	public void appendImageTag() {

		summary.append("<table cellpadding=\"2\" cellspacing=\"0\" border=\"0\" width=\"100%\"><tr align=\"center\"><td align=\"center\"><img src=\"");
		// The src is relative because the image and the page are both written to dir/chart.
		summary.append(index);
		summary.append(".png\"/></td></tr></table>");
	}

	public void appendSummary() {

		summary.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"90%\" align=\"center\">");
		summary.append("<tr align=\"center\" bgcolor=\"#e8d098\"><th>Chart Name</th><th>" + Resources.bundle.getString("total") + "</th><th>Max</th><th>Min</th><th>Ave</th><th>Chart Detail</th></tr>");

		Statistic chart = null;
		int tableId = 0;
		int size = 0;

		size = charts.size();
		for (int i = 0; i < size; i ++) {

			// Table ids start at 1, and the row's display link names "table" plus the same id that
			// appendDetail gives its table.
			tableId = i + 1;
			chart = charts.get(i);

			summary.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			summary.append(chart.label);
			summary.append("</td><td>");
			summary.append(chart.sum);
			summary.append("</td><td>");
			summary.append(chart.max);
			summary.append("</td><td>");
			// A min still at Integer.MAX_VALUE means no value was recorded, so it is shown as 0.
			summary.append(chart.min == Integer.MAX_VALUE ? 0:chart.min);
			summary.append("</td><td>");
			summary.append(chart.average);
			summary.append("</td><td><a href=\"javascript:display('table");
			summary.append(tableId);
			summary.append("')\">");
			summary.append("display</a>&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"javascript:clearAll()\">hide</a></td></tr>");

			appendDetail(chart, tableId);
		}
		summary.append("</table>");
	}

	public void appendDetail(Statistic chart, int tableId) {

		// Each data row is a (time, value) pair, and the time is truncated to int seconds before
		// formatting.
		double[][] data = chart.rawSeries.getData();

		details.append("<table  cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"50%\" id=\"table");
		details.append(tableId);
		details.append("\" style= \"display:none\" align=\"center\"><tr align=\"center\" bgcolor=\"#e8d098\"><th>Time</th><th>Value</th></tr>");

		for (int i = 0; i < data.length; i ++) {
			details.append("<tr align=\"center\" bgcolor=\"#E8FFE8\"><td>");
			details.append(ByteFileUtil.formatSeconds((int)data[i][0]));
			details.append("</td><td>");
			details.append(data[i][1]);
			details.append("</td></tr>");
		}
		details.append("</table>");
	}

	public void writeHtml() throws Exception {

		FileInputStream fis = new FileInputStream(dir+"/source/chart.html");
		FileOutputStream fos = new FileOutputStream(dir+"/chart/" + index + ".html");

		// The declared charset comes from file.encoding, which is the same default charset the
		// getBytes() calls below use to encode the page.
		fos.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><meta content=\"text/html; charset=".getBytes());
		fos.write(System.getProperty("file.encoding").getBytes());
		fos.write("\" http-equiv=\"Content-Type\"></HEAD>".getBytes());

		byte[] buff = new byte[2048];
		int size = 0;

		// The template is copied unchanged in chunks of up to 2048 bytes.
		while ((size = fis.read(buff)) != -1) {
			fos.write(buff, 0, size);
		}
		fos.write(summary.toString().getBytes());
		fos.write(details.toString().getBytes());
		fos.write("</BODY></HTML>".getBytes());
		fos.flush();
		fos.close();
		fis.close();
	}
	
	public String name() {
		return "PET32";
	}
}
