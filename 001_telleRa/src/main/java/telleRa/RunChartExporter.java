package telleRa;

import java.io.FileOutputStream;

/**
 * Build B's page for a media table node (id 93) of a report: 005 ChartExporter over build B's
 * media node (StatsNode, its column names in headers) and the selected node RunStatisticsTree.lastNode.
 */
public class RunChartExporter
{
	StringBuilder htmlBody = new StringBuilder(512);
	StringBuilder buffer = new StringBuilder(512);
	int chartId = 0;
	String basePath=null;

	public RunChartExporter(int id,String path) { this.chartId=id; this.basePath=path; }

	/**
	 * Any failure while building or writing the file is logged and not rethrown.
	 */
	public void export()
	{
		try
		{
			this.appendTable((StatsNode)RunStatisticsTree.lastNode.getParent());
			this.writeFile();
		}
		catch(Exception e)
		{
			AnalysisLog.error(this.getSourceName(),"",e);
		}
		return;
	}

	/**
	 * Only a header row is written, one th cell per column name. Each call appends another
	 * table to htmlBody.
	 */
	public void appendTable(StatsNode dc)
	{
		htmlBody.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"90%\" align=\"center\">");
		htmlBody.append("<tr align=\"center\" bgcolor=\"#e8d098\">");
		int count = dc.headers.size();
		for (int index=0;index<count;index++)
		{
			htmlBody.append("<th>");
			htmlBody.append(dc.headers.get(index));
			htmlBody.append("</th>");
		}
		htmlBody.append("</tr>");

		htmlBody.append("</table>");
	}

	public void writeFile()
			throws Exception
	{
		// With chartId 7 the file is basePath/chart/7.html. If the chart directory does not exist,
		// this throws.
		FileOutputStream out = new FileOutputStream(basePath+"/chart/"+chartId+".html");
		String htmlText = "<HTML><BODY>";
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
