/*
 * Builds an HTML table that holds only a header row, one cell per entry in the headers of the
 * parent of RunStatisticsTree.lastNode, and writes it inside an HTML body to
 * path/chart/<chartId>.html. write runs the two steps in that order. The html buffer is never
 * cleared, so a second write on the same instance repeats the earlier table.
 */
package telleRa;

import java.io.FileOutputStream;

public class ChartWriter
{	
	StringBuilder html = new StringBuilder(512);
	StringBuilder buffer = new StringBuilder(512);
	int chartId = 0;
	String path = null;

	public ChartWriter(int chartId, String path)
	{
		this.chartId = chartId;
		this.path = path;
	}

	public void write()
	{
		try
		{
			// The chart node's parent must be a StatsNode; any other type throws, and the
			// exception is caught and logged.
			StatsNode tn = (StatsNode) RunStatisticsTree.lastNode.getParent();
			this.appendTableHeader(tn);
			this.writeHtml();
		}
		
		catch(Exception e)
		{
			AnalysisLog.error(tag(), "", e);
		}
	}

	public void appendTableHeader(StatsNode tn)
	{
		html.append("<table cellpadding=\"2\" cellspacing=\"1\" border=\"1\" width=\"90%\" align=\"center\">");
		html.append("<tr align=\"center\" bgcolor=\"#e8d098\">");

		int count = tn.headers.size();
		for(int i=0;i<count;i++)
		{
			html.append("<th>");
			html.append(tn.headers.get(i));
			html.append("</th>");
		}
		
		html.append("</tr>");
		html.append("</table>");
	}
	
	public void writeHtml() throws Exception
	{
		// FileOutputStream does not create the chart directory, so it must already exist;
		// otherwise the exception reaches write, which logs it.
		FileOutputStream os = new FileOutputStream(this.path+"/chart/"+this.chartId+".html");
		os.write("<HTML><BODY>".getBytes());
		os.write(html.toString().getBytes());
		os.write("</BODY></HTML>".getBytes());
		os.flush();
		os.close();
	}

	public String tag()
	{
		return "PET36";
	}
}
