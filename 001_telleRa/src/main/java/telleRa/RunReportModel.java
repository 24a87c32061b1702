package telleRa;

import java.util.ArrayList;

/**
 * Build B's result entry of a cross-result comparison (rows of EventTableModel): its task tree and
 * monitor nodes. Enabled by default, and items starts as an empty list.
 */
public class RunReportModel{
	public ArrayList<MonitorHostNode> items=new ArrayList<MonitorHostNode>();
	public SettingTree settings=new SettingTree();
	public String title=null;
	public String displayName=null;
	public boolean enabled=true;
}
