package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tree node with three fixed children, inserted at child indices 0, 1 and 2.
 */
public class MediaStatsNode extends lllIIlIIIllIIIIl{
	public static final long serialVersionUID = -2410050781001113455L;
	StatisticsTree owner;
	public AgentConnection view;
	public lllIIlIIIllIIIIl runningNode=null,throughputNode=null;
	lllIIlIIIllIIIIl mediaInfoNode=null;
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
		_$6=90;
		runningNode=new lllIIlIIIllIIIIl(Resources._$10.getString("running_s"),91,"Users");
		throughputNode=new lllIIlIIIllIIIIl(Resources._$10.getString("throughput_s"),92,"KB/s");
		mediaInfoNode=new lllIIlIIIllIIIIl(Resources._$10.getString("mediaInfo"),93,"");
		owner._$37.insertNodeInto(runningNode, this, 0);
		owner._$37.insertNodeInto(throughputNode, this, 1);
		owner._$37.insertNodeInto(mediaInfoNode, this, 2);
		// Same condition as in reset(); keep the two in step.
		runningStats=new StatsRecorder(runningNode._$4&&IIlIIlIlIlIlIIIl._$56!=2);
		runningStats._$33=Resources._$10.getString("running_s");
		throughputStats=new StatsRecorder(throughputNode._$4&&IIlIIlIlIlIlIIIl._$56!=2);
		throughputStats._$33=Resources._$10.getString("throughput_s");
		records=new ArrayList<MediaSeriesRecord>();
		recordsById=new HashMap<Long,MediaSeriesRecord>();
	}
	
	public void reset(){
		runningStats._$3(runningNode._$4&&IIlIIlIlIlIlIIIl._$56!=2);
		throughputStats._$3(throughputNode._$4&&IIlIIlIlIlIlIIIl._$56!=2);
		if(records!=null) records.clear();
		if(recordsById!=null) recordsById.clear();
		buildColumns(true);
	}
	
	/**
	 * With recentOnly each enabled metric adds two headers after five fixed ones; otherwise it
	 * adds three after eight fixed ones.
	 */
	public void buildColumns(boolean recentOnly){
		columnNames.clear();
		columnNames.add(Resources._$10.getString("index"));
		columnNames.add(Resources._$10.getString("mediaSeconds"));
		columnNames.add(Resources._$10.getString("mediaStream"));
		columnNames.add(Resources._$10.getString("mediaPackets"));
		columnNames.add(Resources._$10.getString("lossPercent"));
		if(!recentOnly){
			columnNames.add(Resources._$10.getString("mediaWarn"));
			columnNames.add(Resources._$10.getString("mediaPoints"));
			columnNames.add(Resources._$10.getString("mediaThru"));
		}
		if(settings._$19){
			if(recentOnly) columnNames.add("  DF  ");
			columnNames.add("DF(Ave)");
			if(!recentOnly){
				columnNames.add("DF(Max)");
				columnNames.add("DF(Min)");
			}
		}
		if(settings._$17){
			if(recentOnly) columnNames.add(" MLR");
			columnNames.add("MLR(Total)");
			if(!recentOnly){
				columnNames.add("MLR(Max)");
				columnNames.add("MLR(Min)");
			}
		}
		if(settings._$27){
			if(recentOnly) columnNames.add(Resources._$10.getString("thruput"));
			columnNames.add(Resources._$10.getString("thruputAve"));
			if(!recentOnly){
				columnNames.add(Resources._$10.getString("thruputMax"));
				columnNames.add(Resources._$10.getString("thruputMin"));
			}
		}		
		if(settings._$25){
			if(recentOnly) columnNames.add(settings._$15==2?"TCP RR":Resources._$10.getString("loss"));
			columnNames.add(settings._$15==2?"RR(Total)":Resources._$10.getString("totalLoss"));
			if(!recentOnly){
				columnNames.add(settings._$15==2?"RR(Max)":Resources._$10.getString("lossMax"));
				columnNames.add(settings._$15==2?"RR(Min)":Resources._$10.getString("lossMin"));
			}
		}		
		if(settings._$23){
			if(recentOnly) columnNames.add(Resources._$10.getString("jitter"));
			columnNames.add(Resources._$10.getString("jitterAve"));
			if(!recentOnly){
				columnNames.add(Resources._$10.getString("jitterMax"));
				columnNames.add(Resources._$10.getString("jitterMin"));
			}
		}		
		if(settings._$21){
			if(recentOnly) columnNames.add(Resources._$10.getString("delay"));
			columnNames.add(Resources._$10.getString("delayAve"));
			if(!recentOnly){
				columnNames.add(Resources._$10.getString("delayMax"));
				columnNames.add(Resources._$10.getString("delayMin"));
			}
		}
		
		if(recentOnly){
			// Two slots per enabled metric. E.g. DF and Jitter enabled: 5+4 = 9 headers, so 4
			// values.
			values=new float[columnNames.size()-5];//Index, MediaSeconds, MediaStream, MediaPackets, Loss
		}else{
			// One slot per enabled metric. E.g. DF and Jitter enabled: 8+6 = 14 headers, (14-8)/3
			// = 2 values.
			values=new float[(columnNames.size()-8)/3];//Index, MediaSeconds, MediaStream, MediaPackets, Loss, MediaWarns, MediaPoints, and MediaThru excluded
		}
		
		if(!recentOnly){
			// Only a full build allocates these, so clearSamples needs a full build to have run
			// since the last recent-only one.
			statsRows=new StatsRecorder[values.length];
			units=new String[values.length];
			samples=new ArrayList<long[]>();
		}
		
		// Metrics must be checked in the same order as the headers above so slot i matches its
		// column.
		int i = 0;
		if(settings._$19){
			setValue(i,settings._$18,recentOnly,"MDI DF","ms");
			// In the recent view each metric fills a pair of slots, the current value and its
			// average or total.
			i+=recentOnly?2:1;
		}
		if(settings._$17){
			setValue(i,settings._$16,recentOnly,"MDI MLR","KB");
			i+=recentOnly?2:1;
		}
		if(settings._$27){
			setValue(i,settings._$26,recentOnly,"Throughput","KB");
			i+=recentOnly?2:1;
		}		
		if(settings._$25){
			setValue(i,settings._$24,recentOnly,"RTP Loss"," packets");
			i+=recentOnly?2:1;
		}		
		if(settings._$23){
			setValue(i,settings._$22,recentOnly,"RTP Jitter","ms");
			i+=recentOnly?2:1;
		}		
		if(settings._$21){
			setValue(i,settings._$20,recentOnly,"RTP Delay","ms");
			i+=recentOnly?2:1;
		}
	}
	/**
	 * An empty setting becomes Float.MAX_VALUE; text that fails to parse leaves the slot at 0 from
	 * the fresh array.
	 */
	public void setValue(int i, String s, boolean recentOnly, String name, String units){
		if(s.length()>0){
			try{values[i]=Float.valueOf(s);}catch(Exception e){}
		}else values[i]=Float.MAX_VALUE;
		// The second slot of the pair takes the same value.
		if(recentOnly) values[i+1]=values[i];
		else{
			statsRows[i]=new StatsRecorder(true);
			statsRows[i]._$33=name;
			this.units[i]=units;
		}
	}
	
	/**
	 * Relies on statsRows holding at least values.length rows, which only a full build ensures.
	 */
	public void clearSamples(){
		for(int i=0;i<values.length;i++){
			statsRows[i]._$19._$1.clear();
		}
	}
}
