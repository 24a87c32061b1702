package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Settings tree node; the node's view state is rebuilt by updateState from info and, for
 * data-backed nodes, from the parent's info.
 */
public class SettingNode extends DefaultMutableTreeNode
{
	public final static long serialVersionUID = -2410040781001112455L;

	public ProjectData info=null;
	public AgentConnection data=null;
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
		info._$33=name;
		initState(name.equals(RunTaskTree._$8),true);
	}

	/**
	 * Leaves state and stats null, so call initState before updateState or markDone.
	 */
	public SettingNode(String name,boolean flag)
	{
		super(name);
		info=new ProjectData();
		info._$33=name;
	}

	public SettingNode(AgentConnection data)
	{
		super(data._$16);
		this.data=data;
		initState(false,false);
	}

	public SettingNode(AgentConnection data,boolean flag)
	{
		super(data._$16);
		this.data=data;
	}

	/**
	 * Leaves info and state null; only the name and alias are set.
	 */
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
		state._$1(editable);
		if(data==null)
		{
			if(info._$33.equals(RunTaskTree._$8))
				state._$12=null;
			else if(!editable)
					state._$12._$1(info._$33);
		}else
		{
			// A data-backed node shares its parent's info, so the parent must be a SettingNode
			// that is already set up.
			SettingNode parent=(SettingNode)getParent();
			info=parent.info;
			if(!editable&&parent.getChildCount()==1)
				state._$12._$1(info._$33);
		}
		if(state._$9==null)
		{
			state._$9=new Statistic(editable&&StatisticsTree._$14._$4);
			state._$9._$26=ResourceLoader._$8.getString("sendThroughput_s");
			state._$9._$5();
		}

		// The four-entry array exists only while info._$25 is 1 or 2; any other value drops it.
		if((info._$25==1)||(info._$25==2))
		{
			if(state._$8==null)
			{
				int lcount=4;
				state._$8=new Statistic[lcount];
				for(int i=0;i<lcount;i++)
				{
					state._$8[i]=new Statistic(editable&&StatisticsTree._$13._$4);
					state._$8[i]._$26=AppDefaults._$1[i];
				}
			}
		}else
			if(state._$8!=null)
				state._$8=null;

		if(info._$21)
		{
			if(info._$19!=null)
			{
				int lcount=info._$19.length;
				state._$7=new NodeSetGroup[lcount];
				for(int i=0;i<lcount;i++)
				{
					// Children are editable when this node is editable, has no data, or is its
					// parent's only child.
					state._$7[i]=new NodeSetGroup(editable||((data==null)||((SettingNode)getParent()).getChildCount()==1));
					state._$7[i]._$1(info._$19[i]);
				}
			}
		}else
			if(state._$7!=null)
				state._$7=null;

		if(info._$23==0)
		{
			if(state._$6==null)
				state._$6=new ConnectionStats(editable);
			if(info._$22)
			{
				if(state._$5==null)
					state._$5=new SslStatus(editable);
			}else
				if(state._$5!=null)
					state._$5=null;
		}else
		{
			state._$6=null;
			state._$5=null;
		}
		state._$1();
	}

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
	 * Marks this node done once every child's state._$1 is set, which then propagates upward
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
					if(!node.state._$1)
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
	 * Completion bubbles up: each parent rechecks its own children in turn.
	 */
	public void markDone()
	{
		state._$1=true;
		try
		{
			if(getParent()!=null)
				((SettingNode)getParent()).checkChildrenDone();
		}catch(Exception ex)
		{
		}
	}
}
