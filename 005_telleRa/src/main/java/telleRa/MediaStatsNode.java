/*
 * A tree node that groups media statistics. On creation it inserts three child nodes into the
 * owner's tree model and makes recorders for the first two, recording only when that child is
 * enabled and ControllerToolBar.statisticsLevel is not 2. reset applies that rule again, empties
 * the record list and id map, and rebuilds the columns for the recent layout. buildColumns derives
 * the header list from the ChartSettings flags and sizes values and, in the full layout,
 * statsRows, units and samples to match; setValue fills them, and clearSamples needs the full
 * layout's statsRows.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaStatsNode extends ResourceNode{
	public static final long serialVersionUID = -2410050781001113455L;
	StatisticsTree owner;
	public AgentConnection view;
	public ResourceNode runningNode=null,throughputNode=null;
	ResourceNode mediaInfoNode=null;
	public ChartSettings settings = new ChartSettings();
	public StatsRecorder runningStats=null,throughputStats=null;
	public ArrayList<MediaSeriesRecord> records;
	public HashMap<Long,MediaSeriesRecord> recordsById;
	public String label=null;
	public int index=0,count=0,lastIndex=0;
	public ArrayList<String> columnNames = new ArrayList<String>();	
	public float []values;
	public StatsRecorder []statsRows;
	public String units[];
	public ArrayList<long []> samples;
	
	public MediaStatsNode(String title, StatisticsTree owner){
		super(title);
		this.owner=owner;
		id=90;
		runningNode=new ResourceNode(Resources.bundle.getString("running_s"),91,"Users");
		throughputNode=new ResourceNode(Resources.bundle.getString("throughput_s"),92,"KB/s");
		mediaInfoNode=new ResourceNode(Resources.bundle.getString("mediaInfo"),93,"");
		owner.treeModel.insertNodeInto(runningNode, this, 0);
		owner.treeModel.insertNodeInto(throughputNode, this, 1);
		owner.treeModel.insertNodeInto(mediaInfoNode, this, 2);
		// Recording is off when the child node is disabled or statisticsLevel equals 2; reset
		// reapplies the same rule.
		runningStats=new StatsRecorder(runningNode.enabled&&ControllerToolBar.statisticsLevel!=2);
		runningStats.name=Resources.bundle.getString("running_s");
		throughputStats=new StatsRecorder(throughputNode.enabled&&ControllerToolBar.statisticsLevel!=2);
		throughputStats.name=Resources.bundle.getString("throughput_s");
		records=new ArrayList<MediaSeriesRecord>();
		recordsById=new HashMap<Long,MediaSeriesRecord>();
	}
	
	public void reset(){
		runningStats.setRecording(runningNode.enabled&&ControllerToolBar.statisticsLevel!=2);
		throughputStats.setRecording(throughputNode.enabled&&ControllerToolBar.statisticsLevel!=2);
		if(records!=null) records.clear();
		if(recordsById!=null) recordsById.clear();
		buildColumns(true);
	}
	
	/**
	 * Five base headers always come first, and the full layout adds three more. Each enabled
	 * metric then adds two columns in the recent layout (current and average) or three in the full
	 * layout (average, max, min). With DF and jitter on, the recent layout has 9 headers and
	 * values of length 4, and the full layout has 14 headers and values of length 2.
	 */
	public void buildColumns(boolean recentOnly){
		columnNames.clear();
		columnNames.add(Resources.bundle.getString("index"));
		columnNames.add(Resources.bundle.getString("mediaSeconds"));
		columnNames.add(Resources.bundle.getString("mediaStream"));
		columnNames.add(Resources.bundle.getString("mediaPackets"));
		columnNames.add(Resources.bundle.getString("lossPercent"));
		if(!recentOnly){
			columnNames.add(Resources.bundle.getString("mediaWarn"));
			columnNames.add(Resources.bundle.getString("mediaPoints"));
			columnNames.add(Resources.bundle.getString("mediaThru"));
		}
		if(settings.boolSetting19){
			if(recentOnly) columnNames.add("  DF  ");
			columnNames.add("DF(Ave)");
			if(!recentOnly){
				columnNames.add("DF(Max)");
				columnNames.add("DF(Min)");
			}
		}
		if(settings.boolSetting17){
			if(recentOnly) columnNames.add(" MLR");
			columnNames.add("MLR(Total)");
			if(!recentOnly){
				columnNames.add("MLR(Max)");
				columnNames.add("MLR(Min)");
			}
		}
		if(settings.boolSetting27){
			if(recentOnly) columnNames.add(Resources.bundle.getString("thruput"));
			columnNames.add(Resources.bundle.getString("thruputAve"));
			if(!recentOnly){
				columnNames.add(Resources.bundle.getString("thruputMax"));
				columnNames.add(Resources.bundle.getString("thruputMin"));
			}
		}		
		if(settings.boolSetting25){
			if(recentOnly) columnNames.add(settings.intSetting15==2?"TCP RR":Resources.bundle.getString("loss"));
			columnNames.add(settings.intSetting15==2?"RR(Total)":Resources.bundle.getString("totalLoss"));
			if(!recentOnly){
				columnNames.add(settings.intSetting15==2?"RR(Max)":Resources.bundle.getString("lossMax"));
				columnNames.add(settings.intSetting15==2?"RR(Min)":Resources.bundle.getString("lossMin"));
			}
		}		
		if(settings.boolSetting23){
			if(recentOnly) columnNames.add(Resources.bundle.getString("jitter"));
			columnNames.add(Resources.bundle.getString("jitterAve"));
			if(!recentOnly){
				columnNames.add(Resources.bundle.getString("jitterMax"));
				columnNames.add(Resources.bundle.getString("jitterMin"));
			}
		}		
		if(settings.boolSetting21){
			if(recentOnly) columnNames.add(Resources.bundle.getString("delay"));
			columnNames.add(Resources.bundle.getString("delayAve"));
			if(!recentOnly){
				columnNames.add(Resources.bundle.getString("delayMax"));
				columnNames.add(Resources.bundle.getString("delayMin"));
			}
		}
		
		if(recentOnly){
			// Every recent-layout metric adds two headers, so values holds two slots per metric.
			values=new float[columnNames.size()-5];//Index, MediaSeconds, MediaStream, MediaPackets, Loss
		}else{
			// Every full-layout metric adds three headers, so dividing by 3 gives one slot per
			// metric.
			values=new float[(columnNames.size()-8)/3];//Index, MediaSeconds, MediaStream, MediaPackets, Loss, MediaWarns, MediaPoints, and MediaThru excluded
		}
		
		if(!recentOnly){
			statsRows=new StatsRecorder[values.length];
			units=new String[values.length];
			samples=new ArrayList<long[]>();
		}
		
		// This pass must visit the metrics in the same order as the header pass above, so slot i
		// lines up with its columns; i steps by 2 in the recent layout and by 1 in the full one.
		int i = 0;
		if(settings.boolSetting19){
			setValue(i,settings.stringSetting18,recentOnly,"MDI DF","ms");
			i+=recentOnly?2:1;
		}
		if(settings.boolSetting17){
			setValue(i,settings.stringSetting16,recentOnly,"MDI MLR","KB");
			i+=recentOnly?2:1;
		}
		if(settings.boolSetting27){
			setValue(i,settings.stringSetting26,recentOnly,"Throughput","KB");
			i+=recentOnly?2:1;
		}		
		if(settings.boolSetting25){
			setValue(i,settings.stringSetting24,recentOnly,"RTP Loss"," packets");
			i+=recentOnly?2:1;
		}		
		if(settings.boolSetting23){
			setValue(i,settings.stringSetting22,recentOnly,"RTP Jitter","ms");
			i+=recentOnly?2:1;
		}		
		if(settings.boolSetting21){
			setValue(i,settings.stringSetting20,recentOnly,"RTP Delay","ms");
			i+=recentOnly?2:1;
		}
	}
	/**
	 * Empty text stores Float.MAX_VALUE; text that fails to parse leaves the slot unchanged, which
	 * is 0 in a fresh array. The recent layout copies the value into the next slot for its average
	 * column, while the full layout creates a recording StatsRecorder with the given name and unit
	 * for that slot.
	 */
	public void setValue(int i, String s, boolean recentOnly, String name, String units){
		if(s.length()>0){
			try{values[i]=Float.valueOf(s);}catch(Exception e){}
		}else values[i]=Float.MAX_VALUE;
		if(recentOnly) values[i+1]=values[i];
		else{
			statsRows[i]=new StatsRecorder(true);
			statsRows[i].name=name;
			this.units[i]=units;
		}
	}
	
	/**
	 * Each index up to values.length must have a non-null statsRows entry, which holds right after
	 * buildColumns(false).
	 */
	public void clearSamples(){
		for(int i=0;i<values.length;i++){
			statsRows[i].rawSeries.series.clear();
		}
	}
}
