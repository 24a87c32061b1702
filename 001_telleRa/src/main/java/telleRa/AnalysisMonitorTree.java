package telleRa;

/**
 * 设备树形结构
 */
public class AnalysisMonitorTree extends StatisticsTree
{
	public static final long serialVersionUID = -2410740781025212455L;
	
	//树控制器
	public NoopController treeController;
	
	//创建鼠标控制树
	public IlIllIllllIlIIIl mouseListener;
	
	//树形构造函数
	public AnalysisMonitorTree(SettingNode newModel)
	{
		super(newModel);
		// Four slots, one for each value compared in update.
		minValue = new IIIlllIIIllIIIIl[4];
		for(int i=0;i<4;i++)
			minValue[i] = new IIIlllIIIllIIIIl();
		mouseListener = new IlIllIllllIlIIIl(this);
		treeController = new NoopController();
		treeController._$1(mouseListener);
		addMouseListener(mouseListener);
		_$2(true);
	}
	
	public AnalysisMonitorTree(IlIlllIlIlIlIIIl queryControl,ResourceNode model)
	{
		super(model);
		addTreeSelectionListener(queryControl);
	}
	
	/**
	 * Acts only when dbChanged is false. Slots are compared by reference and reassigned when they
	 * point at a different object. Only a change in slot 0 also makes _$35 visible and switches to
	 * "chart".
	 */
	public void update(boolean dbChanged) 
	{
		_$2(false);
		if(dbChanged==false)
		{
			if(minValue[0]._$4==null||minValue[0]._$4!=runningUsersNode)
			{
				minValue[0]._$4 =runningUsersNode;
				LicenseChecker._$47._$35.setVisible(true);
				LicenseChecker._$47._$37.show(LicenseChecker._$47._$36, "chart");
			}
			if(minValue[1]._$4==null||minValue[1]._$4!=requestNode)
			{
				minValue[1]._$4 =requestNode;
			}
			if(minValue[2]._$4==null||minValue[2]._$4!=capsNode)
			{
				minValue[2]._$4 =capsNode;
			}
			if(minValue[3]._$4==null||minValue[3]._$4!=responseNode)
			{
				minValue[3]._$4 =responseNode;
			}
		}
	}
}
