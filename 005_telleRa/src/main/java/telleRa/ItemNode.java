/*
 * Tree node bound to a MonitorTarget that owns a StatsRecorder. The recorder records only while
 * the node is enabled and ControllerToolBar.statisticsLevel is not 2, and refresh reapplies that
 * rule.
 */
package telleRa;

public class ItemNode extends ResourceNode 
{
	public static final long serialVersionUID = -2410050781001113455L;
	public StatsRecorder node = null;
	public MonitorTarget parentItem;
	
	public ItemNode(String title,MonitorTarget owner,String fileName)
	{
		super(title);
		parentItem = owner;
		// With a null owner, id keeps whatever value the superclass gave it.
		if (owner!=null)
			id = Integer.valueOf(owner.hostName);
		path = fileName;

		node = new StatsRecorder(this.enabled && ControllerToolBar.statisticsLevel!=2) ;
		node.name = title;
	}
	
	/**
	 * Leaves node null, so refresh must not be called on such a node.
	 */
	public ItemNode(String title) {super(title);}
	
	public void refresh()
	{
		node.setRecording(this.enabled && ControllerToolBar.statisticsLevel!=2);
	}
}
