/*
 * Plain data holder for one report: an enable flag, names, a settings TaskTree and agent nodes.
 */
package telleRa;

import java.util.ArrayList;

public class ReportModel{
	public boolean enabled=true;
	public String displayName=null;
	public String title=null;
	public TaskTree settings=new TaskTree();
	public ArrayList<MonitorAgentNode> items=new ArrayList<MonitorAgentNode>();
}
