package telleRa;

/**
 * 设备树形结构
 */
public class AnalysisMonitorTree extends RunStatisticsTree
{
	public static final long serialVersionUID = -2410740781025212455L;
	
	//树控制器
	public ChartMenu treeController;
	
	//创建鼠标控制树
	public MonitorTreeHandler mouseListener;
	
	//树形构造函数
	public AnalysisMonitorTree(SettingNode newModel)
	{
		super(newModel);
		// Four slots, one for each value compared in update.
		series = new ChartSlot[4];
		for(int i=0;i<4;i++)
			series[i] = new ChartSlot();
		mouseListener = new MonitorTreeHandler(this);
		treeController = new ChartMenu();
		treeController.build(mouseListener);
		addMouseListener(mouseListener);
		rebuild(true);
	}
	
	public AnalysisMonitorTree(QueryControlPanel queryControl,ResourceNode model)
	{
		super(model);
		addTreeSelectionListener(queryControl);
	}
	
	/**
	 * Acts only when dbChanged is false. Slots are compared by reference and reassigned when they
	 * point at a different object. Only a change in slot 0 also makes the chart split visible and switches to
	 * "chart".
	 */
	public void update(boolean dbChanged) 
	{
		rebuild(false);
		if(dbChanged==false)
		{
			if(series[0].node==null||series[0].node!=runningUsersNode)
			{
				series[0].node =runningUsersNode;
				LicenseChecker.currentShell.chartSplit.setVisible(true);
				LicenseChecker.currentShell.mediaCardLayout.show(LicenseChecker.currentShell.mediaCards, "chart");
			}
			if(series[1].node==null||series[1].node!=requestNode)
			{
				series[1].node =requestNode;
			}
			if(series[2].node==null||series[2].node!=capsNode)
			{
				series[2].node =capsNode;
			}
			if(series[3].node==null||series[3].node!=responseNode)
			{
				series[3].node =responseNode;
			}
		}
	}
}
