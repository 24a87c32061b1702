/*
 * Builds a small HTML page for a chart and writes it to disk. export takes the parent of
 * StatisticsTree.selectedNode, appends a table of its column headers to htmlBody, then writes the
 * page to basePath/chart/<chartId>.html. Any exception along the way is logged under the source
 * name instead of being thrown.
 */
package telleRa;

import java.io.FileOutputStream;

public class ChartExporter 
{
	StringBuilder htmlBody = new StringBuilder(512);
	StringBuilder buffer = new StringBuilder(512);
	int chartId = 0;
	String basePath=null;

	public ChartExporter(int id,String path) { this.chartId=id; this.basePath=path; }

	public void export()
	{
		try
		{
			// The parent must be a MediaStatsNode, or the cast throws ClassCastException, which
			// the catch below logs.
			this.appendTable((MediaStatsNode)StatisticsTree.selectedNode.getParent());
			this.writeFile();
		}
		catch(Exception e)
		{
			AnalysisLog.error(this.getSourceName(),"",e);
		}
		return;
	}
	
	/**
	 * Only a header row is written, one th cell per entry of dc.columnNames. Each call appends another
	 * table to htmlBody.
	 */
	public void appendTable(MediaStatsNode dc)
	{
		htmlBody.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"90%\" align=\"center\">");
		htmlBody.append("<tr align=\"center\" bgcolor=\"#e8d098\">"); // 设置背景颜色
		int count = dc.columnNames.size();
		for (int index=0;index<count;index++)
		{
			htmlBody.append("<th>");
			htmlBody.append(dc.columnNames.get(index));
			htmlBody.append("</th>");
		}
		htmlBody.append("</tr>");

		htmlBody.append("</table>");
	}
	
	public void writeFile()
			throws Exception
	{
		// With chartId 3 and basePath "/out", this opens "/out/chart/3.html"; the chart directory
		// must already exist.
		FileOutputStream out = new FileOutputStream(basePath+"/chart/"+chartId+".html");
		String htmlText = "<HTML><BODY>";
		// getBytes() encodes with the platform default charset.
		out.write(htmlText.getBytes());
		out.write(htmlBody.toString().getBytes());
		htmlText = "</BODY></HTML>";
		out.write(htmlText.getBytes());
		out.flush();
		out.close();
		out = null;
	}

	public String getSourceName() {return "PET35";}

}
