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
		menuHandler._$1(mouseHandler);
		
		addMouseListener(mouseHandler);
		
		_$1(true);
	}
	
	public ResultTree(ThresholdDialog listener, ResourceNode model)
	{
		super(model);
		
		addTreeSelectionListener(listener);
	}
	
	public void updateView(boolean ignoreSelect)
	{
		_$1(false);
		
		if(ignoreSelect == false)
		{
			// Reference comparison: the chart card is shown on the first call and whenever _$24 is
			// a different object from the last one shown.
			if(selectedNode == null || (selectedNode != runningUsersNode))
			{
				selectedNode = runningUsersNode;
				
				ControllerGlobals._$32._$29.show(ControllerGlobals._$32._$28, "chart");
			}
			
			if(lastNode == null || (lastNode != failedUsersNode))
			{
				lastNode = failedUsersNode;
			}
			
		}
	}

}
