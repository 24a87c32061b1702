package telleRa;

public class ResultTree extends StatisticsTree
{
	public static final long serialVersionUID = -2410740781025212455L;
	public PopupMenuBuilder menuHandler;
	public TreeController mouseHandler;
	
	public ResultTree(TaskNode owner)
	{
		super(owner);
		
		mouseHandler = new TreeController(this);
		menuHandler = new PopupMenuBuilder();
		menuHandler.build(mouseHandler);
		
		addMouseListener(mouseHandler);
		
		rebuild(true);
	}
	
	public ResultTree(ThresholdDialog listener, ResourceNode model)
	{
		super(model);
		
		addTreeSelectionListener(listener);
	}
	
	public void updateView(boolean ignoreSelect)
	{
		rebuild(false);
		
		if(ignoreSelect == false)
		{
			// Reference comparison: the chart card is shown on the first call and whenever selectedNode is
			// a different object from the last one shown.
			if(selectedNode == null || (selectedNode != runningUsersNode))
			{
				selectedNode = runningUsersNode;
				
				ControllerGlobals.frame.chartCards.show(ControllerGlobals.frame.cardPanel, "chart");
			}
			
			if(lastNode == null || (lastNode != failedUsersNode))
			{
				lastNode = failedUsersNode;
			}
			
		}
	}

}
