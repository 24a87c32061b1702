/*
 * Tree node that carries project info, an optional agent link and a StatsGroup state whose
 * statistic sections are built to match the info's settings. Only the two single-argument
 * constructors call initState, so only nodes built by them can use updateState without a null
 * state. Agent nodes read their info from the parent node, which must be a SettingNode. markDone
 * and checkChildrenDone pass completion up the tree: a node that is done sets state.enabled and
 * asks its parent to recheck its children.
 */
package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

public class SettingNode extends DefaultMutableTreeNode
{
	public final static long serialVersionUID = -2410040781001112455L;

	public ProjectData info=null;
	public AgentLink data=null;
	public GroupSettings group=null;

	public TestConfig stats=null;
	public StatsGroup state;

	public boolean checked=false;
	public String tag="";
	public boolean enabled=false;

	public String alias=null;

	public boolean editable;
	public int order=0;
	public int rank=-1;
	public String comment=null;
	public long count1,count2,count3,count4;

	public SettingNode(String name)
	{
		super(name);
		info=new ProjectData();
		stats=new TestConfig();
		info.displayName=name;
		// The state is editable only for the node named RunTaskTree.rootName.
		initState(name.equals(RunTaskTree.rootName),true);
	}

	public SettingNode(String name,boolean flag)
	{
		super(name);
		info=new ProjectData();
		info.displayName=name;
	}

	public SettingNode(AgentLink data)
	{
		super(data.agentName);
		this.data=data;
		initState(false,false);
	}

	public SettingNode(AgentLink data,boolean flag)
	{
		super(data.agentName);
		this.data=data;
	}

	public SettingNode(String name,String alias)
	{
		super(name);
		this.alias=alias;
	}

	public void initState(boolean editable,boolean checked)
	{
		state=new StatsGroup(editable,checked);
	}

	public void updateState()
	{
		state.setEnabled(editable);
		if(data==null)
		{
			if(info.displayName.equals(RunTaskTree.rootName))
				state.secondary=null;
			else if(!editable)
					state.secondary.reset(info.displayName);
		}else
		{
			// An agent node takes its parent's info, so both share one object. Its secondary
			// section is reset only when the node is not editable and is its parent's only child.
			SettingNode parent=(SettingNode)getParent();
			info=parent.info;
			if(!editable&&parent.getChildCount()==1)
				state.secondary.reset(info.displayName);
		}
		if(state.sendThroughput==null)
		{
			state.sendThroughput=new Statistic(editable&&RunStatisticsTree.sendThroughputNode.enabled);
			state.sendThroughput.label=Resources.bundle.getString("sendThroughput_s");
			state.sendThroughput.setScaled();
		}

		// The four-entry array exists only while info.minLevel is 1 or 2; any other value drops it.
		if((info.minLevel==1)||(info.minLevel==2))
		{
			if(state.slots==null)
			{
				int lcount=4;
				state.slots=new Statistic[lcount];
				for(int i=0;i<lcount;i++)
				{
					state.slots[i]=new Statistic(editable&&RunStatisticsTree.responseCodeNode.enabled);
					state.slots[i].label=AppDefaults.statusRanges[i];
				}
			}
		}else
			if(state.slots!=null)
				state.slots=null;

		if(info.hasTokens)
		{
			// The channel array is rebuilt on every call while tokens are on, with one channel per
			// token. A channel is enabled when the node is editable, has no agent, or is its
			// parent's only child.
			if(info.tokenArray!=null)
			{
				int lcount=info.tokenArray.length;
				state.channels=new NodeSetGroup[lcount];
				for(int i=0;i<lcount;i++)
				{
					state.channels[i]=new NodeSetGroup(editable||((data==null)||((SettingNode)getParent()).getChildCount()==1));
					state.channels[i].setLabel(info.tokenArray[i]);
				}
			}
		}else
			if(state.channels!=null)
				state.channels=null;

		// extra and other exist only while minCount is 0, and other also needs hasCustom.
		if(info.minCount==0)
		{
			if(state.extra==null)
				state.extra=new ConnectionStats(editable);
			if(info.hasCustom)
			{
				if(state.other==null)
					state.other=new SslStatus(editable);
			}else
				if(state.other!=null)
					state.other=null;
		}else
		{
			state.extra=null;
			state.other=null;
		}
		// Runs last so the size reflects the sections kept or dropped above.
		state.calculateSize();
	}

	/**
	 * info, data and group are assigned by reference, so both nodes share those objects. state,
	 * alias, rank, comment and the counters keep whatever values the target already had.
	 */
	public void copyStateTo(SettingNode node)
	{
		node.info=info;
		node.data=data;
		node.group=group;
		node.checked=checked;
		node.tag=tag;
		node.enabled=enabled;
		node.editable=editable;
		node.order=order;
	}

	/**
	 * Marks this node done once every child's state.enabled is set, which then propagates upward
	 * through markDone. A single child marks done without checking it. With no children,
	 * getChildAt(0) throws and the exception is swallowed, so the node stays not done.
	 */
	public void checkChildrenDone()
	{
		SettingNode node;
		DefaultMutableTreeNode dmt;

		try
		{
			if(getChildCount()==1)
				markDone();
			else
			{
				node=(SettingNode)getChildAt(0);
				for(;node!=null;)
				{
					if(!node.state.enabled)
						return;
					dmt=node.getNextSibling();
					if(dmt==null)
						break;
					node=(SettingNode)dmt;
				}
				markDone();
			}
		}catch(Exception ex)
		{
		}
	}

	/**
	 * The climb continues while parents are SettingNodes. A parent of another type throws
	 * ClassCastException, which is swallowed and ends the climb.
	 */
	public void markDone()
	{
		state.enabled=true;
		try
		{
			if(getParent()!=null)
				((SettingNode)getParent()).checkChildrenDone();
		}catch(Exception ex)
		{
		}
	}
}
