package telleRa;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the controller's task tree and of the analyser's result tree. A task node carries its
 * script and load model; an agent node carries its agent and shares the parent task's script once
 * updateMetrics has run. The metrics are rebuilt by updateMetrics from the script settings.
 */
public class TaskNode extends DefaultMutableTreeNode
{
	public static final long serialVersionUID = -2410040781001112456L;

	public ScriptLoader script=null;
	public AgentConnection agent=null;
	public SettingsState settings=null;
	public RunConfig runConfig=null;
	public MetricsCollector metrics;

	/**
	 * Set by the tree renderer when the node shows a warning icon; errorText then tells why.
	 */
	public boolean hasError=false;
	public String errorText="";
	public boolean shared=false;
	public boolean detailed;
	public int segmentCount=0;
	public int rank=-1;
	public String seriesLabel=null;

	public TaskNode(String name)
	{
		super(name);
		script=new ScriptLoader();
		script.title=name;
		metrics=new MetricsCollector(name.equals(ControllerTaskTree.rootTitle),true);
	}

	/**
	 * Leaves metrics null; the caller sets it.
	 */
	public TaskNode(String name,boolean flag)
	{
		super(name);
		script=new ScriptLoader();
		script.title=name;
	}

	public TaskNode(AgentConnection agent)
	{
		super(agent.agentName);
		this.agent=agent;
		metrics=new MetricsCollector(false,false);
	}

	public TaskNode(AgentConnection agent,boolean flag)
	{
		super(agent.agentName);
		this.agent=agent;
	}

	public void updateMetrics()
	{
		metrics.setEnabled(detailed);
		if(agent==null)
		{
			if(script.title.equals(ControllerTaskTree.rootTitle))
				metrics.latencyStats=null;
			else if(!detailed)
				metrics.latencyStats.reset(script.title);
		}else
		{
			// An agent node shares its task's script, so the parent must be a task node.
			TaskNode parent=(TaskNode)getParent();
			script=parent.script;
			if(!detailed&&parent.getChildCount()==1)
				metrics.latencyStats.reset(script.title);
		}
		if(metrics.sendThroughputStats==null)
		{
			metrics.sendThroughputStats=new StatsRecorder(detailed&&StatisticsTree.sendThroughputNode.enabled);
			metrics.sendThroughputStats.name=Resources.bundle.getString("sendThroughput_s");
			metrics.sendThroughputStats.enableScale128();
		}

		// The four status-group stats exist only while majorVersion is 1 or 2.
		if((script.majorVersion==1)||(script.majorVersion==2))
		{
			if(metrics.channelStats==null)
			{
				int lcount=4;
				metrics.channelStats=new StatsRecorder[lcount];
				for(int i=0;i<lcount;i++)
				{
					metrics.channelStats[i]=new StatsRecorder(detailed&&StatisticsTree.responseCodeNode.enabled);
					metrics.channelStats[i].name=StatusConfig.statusGroups[i];
				}
			}
		}else
			if(metrics.channelStats!=null)
				metrics.channelStats=null;

		if(script.hasNames)
		{
			if(script.names!=null)
			{
				int lcount=script.names.length;
				metrics.groupStats=new PaneGroup[lcount];
				for(int i=0;i<lcount;i++)
				{
					metrics.groupStats[i]=new PaneGroup(detailed||((agent==null)||((TaskNode)getParent()).getChildCount()==1));
					metrics.groupStats[i].setLabel(script.names[i]);
				}
			}
		}else
			if(metrics.groupStats!=null)
				metrics.groupStats=null;

		if(script.minorVersion==0)
		{
			if(metrics.memoryStats==null)
				metrics.memoryStats=new ConnectionStatus(detailed);
			if(script.hasSecondFlag)
			{
				if(metrics.cpuStats==null)
					metrics.cpuStats=new SslCheckPair(detailed);
			}else
				if(metrics.cpuStats!=null)
					metrics.cpuStats=null;
		}else
		{
			metrics.memoryStats=null;
			metrics.cpuStats=null;
		}
		metrics.updateSize();
	}
}
