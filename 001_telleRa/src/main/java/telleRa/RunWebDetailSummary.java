package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

/**
 * Reads the "<partFk>_webInfo" file of length-prefixed records and folds them into the session
 * summary, per-agent and per-host stats. Every path through run() ends in finish(), so threads
 * sharing the barrier are always released.
 */
public class RunWebDetailSummary implements Runnable {
	public String sessionName = null;
	String fileKey = null;
	public String baseKey = null;
	int minType=0,maxType=Integer.MAX_VALUE;
	boolean skipDetail=false;
	public boolean multiLevel=false;
	CyclicBarrier barrier;
	TranTaskStats summary;
	String dirPath;
	public HashMap<String,Integer> indexMap;
	public HashMap<String,TaskStat> detailMap;
	public ArrayList<TaskStatistics> stats=new ArrayList<TaskStatistics>();
	public HashMap<Integer,TaskStatistics> statsById=new HashMap<Integer,TaskStatistics>();
	public HashMap<String,TranTaskStats> subStats=null;
	public int defaultId=0;
	public ConcurrentHashMap<String,int[]> infoMap;
	
	File webInfoFile=null;
	public boolean running=true;

	public RunWebDetailSummary(String sessionName,String partFk,String dirPath,CyclicBarrier barrier,int defaultId,ConcurrentHashMap<String,int[]> infoMap,boolean skipDetail) {
		try {
			this.barrier=barrier;
			this.sessionName=sessionName;
			this.dirPath=dirPath;
			this.fileKey=partFk;
			this.defaultId=defaultId;
			this.infoMap=infoMap;
			this.skipDetail=skipDetail;
			// baseKey drops the last "_suffix" unless the underscore is the first character, e.g.
			// "web_3" gives "web".
			int pos=partFk.lastIndexOf("_");
			if(pos>0){
				this.baseKey=partFk.substring(0, pos);
			}else{
				this.baseKey=partFk;
			}
			Integer integer=MonitorState.labelToCode.get(baseKey);
			if(integer!=null&&integer>1){
				multiLevel=true;
			}
			minType=MonitorState.activeCount;
			if(MonitorState.readyCount>0){
				maxType=MonitorState.readyCount;
			}
			// A missing file leaves webInfoFile null, so run() only calls finish() and
			// getFileLength() returns 0.
			webInfoFile=new File(dirPath+"/"+partFk+"_webInfo");
			if(!webInfoFile.exists()){
				AnalysisLog.error(getTag(),"can not find ["+webInfoFile.getAbsolutePath()+"]");
				webInfoFile=null;
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(),"",e);
		}
	}
	public long getFileLength(){
		if(webInfoFile!=null){
			return webInfoFile.length();
		}
		return 0;
	}
	public void run() {
		if(webInfoFile==null){
			finish();
			return;
		}
		boolean hasAsset=false;
		HashMap<Integer, ResourceInfo> session = MonitorState.sessionCache.get(sessionName);
		// When the session is not loaded yet, the loaders run first and the map is fetched again,
		// because the rest of run() reads session entries.
		if(session==null){
			new RunUrlIndexLoader(sessionName,fileKey,dirPath,infoMap).buildUrlIndex();
			
			hasAsset=new RunUrlTimeReader(sessionName,fileKey,dirPath).load();
			if(hasAsset){
				for(Map.Entry<Integer,String> entry:MonitorState.indexToName.entrySet()){
					if(entry.getValue().equals(baseKey)){
						int agentId=entry.getKey();
						new RunEmbedUrlLoader(agentId,dirPath).loadEmbedUrls();
					}
				}
			}
			session = MonitorState.sessionCache.get(sessionName);
		}
		
		if(skipDetail){
			finish();
			return;
		}
		initSummary();
		// These maps are registered under sessionName before any record is read, so they exist
		// even if reading fails partway.
		HashMap<String, StatResult> protocolMap = new HashMap<String, StatResult>();
		MonitorState.fieldsBySession.put(sessionName,protocolMap);
		detailMap=new HashMap<String,TaskStat>();
		MonitorState.fieldsBySessionB.put(sessionName,detailMap);
		MonitorState.listeners.put(sessionName,stats);

		FileInputStream fis=null;
		try{
			fis=new FileInputStream(webInfoFile);
			
			ArrayList<Long> arrayList=new ArrayList<Long>();
			// The offset list always starts at 0. Later entries are byte offsets where every
			// MonitorState.pageNumber-th accepted record ends.
			arrayList.add(0l);
			MonitorState.timestamps.put(sessionName,arrayList);
			long count=0,totalLength=0;
				
			byte[] bodyLengthByte=new byte[4];
			ArrayList<TranTaskStats> statList=new ArrayList<TranTaskStats>();
			// A read of fewer than 4 length bytes ends the scan, as does clearing running.
			while(this.running&&fis.read(bodyLengthByte)>=4){
				statList.clear();
				statList.add(summary);
				
				int recordLength=ByteFileUtil.getValue(bodyLengthByte, 0, 4);
				byte[] webFlowPacket=new byte[recordLength];
				fis.read(webFlowPacket);
				MonitorState.addTotalBytes(recordLength+4);
				// totalLength grows before the type filter, so skipped records still move the
				// offsets.
				totalLength+=recordLength+4;
				
				int messageType=ByteFileUtil.getValue(webFlowPacket, 2, 4);
				if(messageType<minType){
					continue;
				}
				// A type above maxType stops the whole scan, not just this record. Types below
				// minType are only skipped.
				if(messageType>maxType){
					break;
				}
				count++;
				if(count%MonitorState.pageNumber==0){
					arrayList.add(totalLength);
				}
				
				int agentId=ByteFileUtil.getValue(webFlowPacket, 0,2);
				if(multiLevel){
					statList.add(subStats.get(String.valueOf(agentId)));
				}
				// Byte 22 equal to zero marks a begin-web record, whose values go to separate
				// totals.
				boolean isBeginWeb=webFlowPacket[22]==0;
				countPackets(statList, false, -1, isBeginWeb);
				
				int recordNumber=0;
				int beginTime=0,flag=0;
				long endTime=0;
				long firstRequestTime=-1;
				int protocolNo=-1,overtime = -1;
				// 24-byte sub-records follow the 27-byte header
				int recordStart=27,recordEnd=webFlowPacket.length;
				long sslCount=0;
				while(recordStart<recordEnd){	
					// The 63999 marker ends the sub-records early and carries an overtime value
					// that replaces the computed duration.
					if(ByteFileUtil.getValue(webFlowPacket, recordStart, 2)==63999){
						overtime=MonitorState.readOptionalInt(webFlowPacket, recordStart);
						break;
					}
					TranRecord record=parseRecord(recordStart,webFlowPacket,hasAsset,MonitorState.overTimeout==100000000);
					recordStart+=24;
					
					// Only sub-record kinds 0, 1 and 10 with a non-zero protocol are counted, and
					// the last such protocol is kept for applyCount.
					if(record.level>0){
						if(record.errorCount==0||record.errorCount==1||record.errorCount==10){
							protocolNo=record.level;
							countEvent(protocolMap,protocolNo,classifyProtocol(protocolNo,record.name),record.okCount,multiLevel?agentId:-1);
						}
					}
					if(record.failCount>=2){
						countEvent(protocolMap,10000,"tcpSyn",record.okCount,multiLevel?agentId:-1);
					}
					
					if(record.errorCount==0){
						if(flag==0){
							beginTime=record.sampleCount;
							flag=1;
							firstRequestTime=record.totalTime;
						}
						// The end time prefers sumTime when it is positive and later. Otherwise it
						// falls back to minTime.
						if(record.sumTime>0&&endTime<record.sumTime){
							endTime=record.sumTime;
						}else if(endTime<record.minTime){
							endTime=record.minTime;
						}
						incrementCounts(statList);
						recordNumber++;
						accumulate(record,agentId);
					}else if(record.errorCount==2){
						int syncTypeNumber=record.okCount;
						
						// Kind 2 pushes the host stat, and for multi-level the agent-host stat,
						// onto statList. They receive counts until the matching kind 3 removes
						// them.
						statList.add(subStats.get("t"+String.valueOf(syncTypeNumber)));
						if(multiLevel){
							statList.add(subStats.get(String.valueOf(agentId)+"-t"+syncTypeNumber));
						}
					}else if(record.errorCount==3){
						int take=indexMap.get(session.get(record.okCount).url);
						countPackets(statList, true, take, record.level==0);
						if(record.level==0){
							int value=(int)(record.sumTime-record.maxTime);
							applyValue(statList,true,take,value,multiLevel?agentId:-1, true);
						}else{
							int value=(int)(record.sumTime-record.maxTime);
							applyValue(statList,true,take,value,multiLevel?agentId:-1,false);
							applyCount(statList,true,take,protocolNo);
						}
						removeStat(statList, subStats.get("t"+String.valueOf(take)));
						if(multiLevel){
							removeStat(statList, subStats.get(String.valueOf(agentId)+"-t"+take));
						}
					}else if(record.errorCount==4){
						sslCount+=(record.sumTime-record.minTime);
					}else if(record.errorCount==10){
						incrementCounts(statList);
						recordNumber++;
						if(flag==0){
							beginTime=record.sampleCount;
							flag=1;
							firstRequestTime=record.totalTime;
						}
						endTime=endTime<record.minTime?record.minTime:endTime;
						accumulate(record,agentId);
					}else{
						incrementCounts(statList);
						recordNumber++;
						long latestTime=0;
						if(flag==0){
							firstRequestTime=record.maxTime;
							flag=1;
						}
						latestTime=endTime<record.sumTime?record.sumTime:endTime;
						endTime=latestTime;
						accumulate(record,agentId);
					}
				}
				// Duration is end minus first request minus SSL time plus the begin offset,
				// clamped to at least 1. For example, end 900, first 100, ssl 50, begin 20 gives
				// 770.
				endTime=endTime-firstRequestTime-sslCount+beginTime;
				endTime=endTime<=0?1:endTime;
				applyValue(statList,false,-1,overtime>=0?overtime:(int)endTime,multiLevel?agentId:-1,isBeginWeb);
				if(!isBeginWeb){
					applyCount(statList,false,-1,protocolNo);
				}
				setTime(statList,messageType,(int)endTime);
				countPackets(statList, true, -1, false);
				applyCount(statList,true,-1,protocolNo);

				if(recordNumber>summary.maxR){
					summary.maxR=recordNumber;
				}
				if(recordNumber<summary.minR){
					summary.minR=recordNumber;
				}
			}
			
			// Appends the final offset unless it already equals the last checkpoint.
			if(totalLength>arrayList.get(arrayList.size()-1)){
				arrayList.add(totalLength);
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(),"",e);
		}
		// Closing is kept outside the read block, so finish() still runs after a read error.
		try {
			if(fis!=null){
				fis.close();
			}
		} catch (Exception e) {
		}
		finish();
	}
	/**
	 * Creates the per-id item on first use from the session entry, falling back to the agent's
	 * entries. Ids found in neither are ignored.
	 */
	public void accumulate(TranRecord record,int agentId){
		TaskStatistics item=statsById.get(record.okCount);
		if(item==null){
			HashMap<Integer, ResourceInfo> session2 = MonitorState.sessionCache.get(sessionName);
			ResourceInfo pac=session2.get(record.okCount);
			if(pac==null){
				HashMap<Integer, ResourceInfo> agentData=MonitorState.sessionCacheById.get(agentId);
				if(agentData!=null){
					pac=agentData.get(record.okCount);
				}
			}
			if(pac==null){
				return;
			}
			item=new TaskStatistics();
			statsById.put(record.okCount, item);
			stats.add(item);
			item.type=record.errorCount;
			item.index=pac.sequence;
			item.url=pac.url;
			item.host=pac.host;
			item.rCode=pac.name;
			item.rTime=pac.depth;
			item.recordBytes=pac.port;
			item.rtTemp=item.rTime;
			item.isHTTPs=pac.ssl;
			item.method=pac.title;
			item.httpType=pac.category;
			item.belongT=pac.body;
		}
		
		item.totalNumber++;
		item.totalBytes+=record.type;
		if(record.level==0){
			item.successNumber++;
		}else{
			String protoName=classifyProtocol(record.level, record.name);
			Integer integer=item.failedNumber.get(protoName);
			if(integer==null){
				item.failedNumber.put(protoName, 1);
			}else{
				item.failedNumber.put(protoName, integer+1);
			}
			if(multiLevel){
				HashMap<String,Integer> agentCounts=item.agentFailedNumber.get(agentId);
				if(agentCounts==null){
					agentCounts=new HashMap<String,Integer>();
					item.agentFailedNumber.put(agentId,agentCounts);
				}
				integer=agentCounts.get(protoName);
				if(integer==null){
					agentCounts.put(protoName, 1);
				}else{
					agentCounts.put(protoName, integer+1);
				}
			}
		}
		
		int vt=0;
		if(record.errorCount==0){
			// For kind 0 the value is sumTime minus totalTime plus sampleCount. For example, 500, 100 and 20 give
			// 420.
			vt=(int)(record.sumTime-record.totalTime)+record.sampleCount;
			vt=vt<0?1:vt;
			if(record.level==0){
				item.totalTCPTLSTime+=(int)(record.minTime-record.totalTime);
			}else{
				item.failTCPTLSTime+=(int)(record.minTime-record.totalTime);
			}
			// Negative receive times count as 0.
			long recvTime=record.maxTime-record.minTime;
			if(recvTime<0){
				recvTime=0;
			}
			if(record.level==0){
				item.totalFirstBufferTime+=(int)(recvTime);
				item.totalLeftReceiveTime+=(int)(record.sumTime-record.maxTime);
			}else{
				item.failFirstBufferTime+=(int)(recvTime);
				item.failLeftReceiveTime+=(int)(record.sumTime-record.maxTime);
			}
		}else if(record.errorCount==10){
			vt=(int)(record.minTime-record.totalTime)+record.sampleCount;
			vt=vt<0?1:vt;
			if(record.level==0){
				item.totalTCPTLSTime+=vt;
			}else{
				item.failTCPTLSTime+=vt;
			}
		}else{
			vt=(int)(record.sumTime-record.totalTime);
			vt=vt<0?1:vt;
			if(record.level==0){
				item.totalFirstBufferTime+=(int)(record.maxTime-record.totalTime);
				item.totalLeftReceiveTime+=(int)(record.sumTime-record.maxTime);
			}else{
				item.failFirstBufferTime+=(int)(record.maxTime-record.totalTime);
				item.failLeftReceiveTime+=(int)(record.sumTime-record.maxTime);
			}
		}
		
		if(record.level==0){
			item.totalDNSTime+=record.sampleCount;
		}else{
			item.failDNSTime+=record.sampleCount;
		}
		
		if(record.level==0){
			item.totalTime+=vt;
			if(item.maxTime<vt){
				item.maxTime=vt;
			}
			if(item.minTime>vt){
				item.minTime=vt;
			}
		}else{
			item.failTime+=vt;
			if(item.failMaxTime<vt){
				item.failMaxTime=vt;
			}
			if(item.failMinTime>vt){
				item.failMinTime=vt;
			}
		}
		// Counted as "over" only when a baseline exists and the value exceeds it by more than
		// MonitorState.overLimit.
		if(item.rtTemp>0&&vt>MonitorState.overLimit+item.rtTemp){
			Integer integer=item.failedNumber.get("over");
			if(integer==null){
				item.failedNumber.put("over", 1);
			}else{
				item.failedNumber.put("over", integer+1);
			}
		}
		if(record.failCount>=2){
			Integer integer=item.failedNumber.get("tcpSyn");
			if(integer==null){
				item.failedNumber.put("tcpSyn", 1);
			}else{
				item.failedNumber.put("tcpSyn", integer+1);
			}
		}
		
		// Only entries with protocol 0 feed the histogram. Their first value seeds the baseline
		// when none was set.
		if(record.level>0){
			return;
		}
		if(item.rTime==0){
			item.rTime=vt;
		}
		recordHistogram(item.ttTime, item.rTime, vt);
	}
	public void incrementCounts(ArrayList<TranTaskStats> statList){
		int count=statList.size();
		for(int i=0;i<count;i++){
			TranTaskStats stat=statList.get(i);
			stat.totalR++;
		}
	}
	/**
	 * isPac selects host-level stats (type above 1); otherwise only summary and agent stats are
	 * touched. A protocol outside the array goes to bucket 0, and protocol n maps to index n-1.
	 */
	public void applyCount(ArrayList<TranTaskStats> statList,boolean isPac,int value,int protoNo){
		int count=statList.size();
		for(int i=0;i<count;i++){
			TranTaskStats stat=statList.get(i);
			if(isPac){
				if(stat.type>1){
					if(value==-1){
						if((protoNo-1)>=0&&(protoNo-1)<stat.failed.length){
							stat.failed[protoNo-1]++;
						}else{
							stat.failed[0]++;
						}
						
					}else{
						if(stat.tIndex==value){
							if((protoNo-1)>=0&&(protoNo-1)<stat.failed.length){
								stat.failed[protoNo-1]++;
							}else{
								stat.failed[0]++;
							}
						}
					}
				}
			}else{
				if(stat.type<2&&protoNo>0){
					if((protoNo-1)>=0&&(protoNo-1)<stat.failed.length){
						stat.failed[protoNo-1]++;
					}else{
						stat.failed[0]++;
					}
				}
			}
		}
	}
	/**
	 * With a specific host index, only the stat whose tIndex matches is counted, and firstPack also
	 * bumps successN.
	 */
	public void countPackets(ArrayList<TranTaskStats> statList,boolean isPac,int value,boolean firstPack){
		int count=statList.size();
		for(int i=0;i<count;i++){
			TranTaskStats stat=statList.get(i);
			if(isPac){
				if(stat.type>1){
					if(value==-1){
						stat.totalN++;
					}else{
						if(stat.tIndex==value){
							stat.totalN++;
							if(firstPack){
								stat.successN++;
							}
						}
					}
				}
			}else{
				if(stat.type<2){
					stat.totalN++;
					if(firstPack){
						stat.successN++;
					}
				}
			}
		}
	}
	public void applyValue(ArrayList<TranTaskStats> statList,boolean isPac,int value,int vt,int agentId,boolean isBeginWeb){
		int count=statList.size();
		for(int i=0;i<count;i++){
			TranTaskStats stat=statList.get(i);
			if(isPac){
				if(stat.type>1){
					if(value==-1){
						stat.totalN++;
					}else{
						if(stat.tIndex==value){
							recordValue(stat,vt,value,agentId,isBeginWeb);
						}
					}
				}
			}else{
				if(stat.type<2){
					recordValue(stat,vt,value,agentId,isBeginWeb);
				}
			}
		}
	}
	/**
	 * Begin-web values feed their own sum, max, min and histogram, and may add a detail entry.
	 * Other values only update the sum, max and min.
	 */
	public void recordValue(TranTaskStats stat,int vt,int pacIndex,int agentId,boolean isBeginWeb){
		if(!isBeginWeb){
			stat.failTime+=vt;
			if(stat.failMaxTime<vt){
				stat.failMaxTime=vt;
			}
			if(stat.failMinTime>vt){
				stat.failMinTime=vt;
			}
		}else{
			stat.totalTime+=vt;
			if(stat.maxTime<vt){
				stat.maxTime=vt;
			}
			if(stat.minTime>vt){
				stat.minTime=vt;
			}
			if(stat.trTime==0){
				stat.trTime=vt;
			}
			recordHistogram(stat.ttTimes, stat.trTime, vt);
			recordDetail(stat,vt,pacIndex,agentId);
		}
	}
	public void recordDetail(TranTaskStats stat,int vt,int index,int agentId){
		// A detail is kept only when a threshold trtTemp is set and the value exceeds it by at least
		// MonitorState.overTimeout.
		if(stat.trtTemp<=0||vt-stat.trtTemp<MonitorState.overTimeout){
			return;
		}
		String key=null;
		// A negative index files the detail under the session name. Otherwise it is filed under
		// the stat's host.
		if(index<0){
			key=sessionName;
		}else{
			key=stat.trans;
		}
		TaskStat detail = detailMap.get(key);
		if(detail==null){
			detail=new TaskStat();
			detailMap.put(key, detail);
		}
		detail.totalNumber++;
		if(agentId>=0){
			if(detail.agentTotalNumberList==null){
				detail.agentTotalNumberList=new ArrayList<int[]>();
			}
			int[] top=null;
			int count=detail.agentTotalNumberList.size();
			for(int i=0;i<count;i++){
				int[] temp=detail.agentTotalNumberList.get(i);
				if(temp[0]==agentId){
					top=temp;
					break;
				}
			}
			if(top==null){
				top=new int[2];
				top[0]=agentId;
				top[1]++;
				detail.agentTotalNumberList.add(top);
			}else{
				top[1]++;
			}
		}
	}
	public void setTime(ArrayList<TranTaskStats> statList,int recordNumber,int vt){
		int count=statList.size();
		for(int i=0;i<count;i++){
			TranTaskStats stat=statList.get(i);
			if(stat.type<2){
				// vt/1000 is integer division, so Math.round adds nothing. For example, 2500 adds
				// 2.
				stat.tSecond=recordNumber+Math.round(vt/1000);
			}
		}
	}
	public void removeStat(ArrayList<TranTaskStats> statList,TranTaskStats stat){
		// Scans from the end and removes only the most recently pushed occurrence, compared by
		// identity.
		for(int i=statList.size()-1;i>=0;i--){
			if(statList.get(i)==stat){
				statList.remove(i);
				break;
			}
		}
	}
	public void finish(){
		if(barrier!=null){
			try {
				// Awaits before clearing running, and a broken or interrupted barrier is ignored.
				barrier.await();
			} catch (Exception e) {
			}
		}
		this.running=false;
	}
	/**
	 * Builds the stat levels: 0 is the summary, 1 is per agent keyed by agentId, 2 is per host
	 * keyed "t"+index, and 3 is agent by host keyed "agent-tindex".
	 */
	public void initSummary(){
		summary=new TranTaskStats();
		summary.trTime=resolveId();
		summary.trtTemp=summary.trTime;
		summary.scripter=MonitorState.counts.get(sessionName);
		MonitorState.sessions.put(sessionName, summary);
		
		HashSet<Integer> set=new HashSet<Integer>();
		if(multiLevel){
			for(Map.Entry<Integer,String> entry:MonitorState.indexToName.entrySet()){
				if(entry.getValue().equals(baseKey)){
					int agentId=entry.getKey();
					String str=MonitorState.codeToName.get(agentId);
					TranTaskStats subStat=new TranTaskStats();
					subStat.type=1;
					subStat.scripter=MonitorState.counts.get(sessionName);
					subStat.trTime=resolveId();
					subStat.trtTemp=subStat.trTime;
					MonitorState.sessions.put(sessionName+"-"+str, subStat);
					if(subStats==null){
						subStats=new HashMap<String,TranTaskStats>();
					}
					subStats.put(String.valueOf(agentId), subStat);
					set.add(agentId);
				}
			}
		}
		
		indexMap=new HashMap<String,Integer>();
		for(Map.Entry<Integer,ResourceInfo> entry:MonitorState.sessionCache.get(sessionName).entrySet()){
			String host=entry.getValue().url;
			// Only entries with category equal to 120 get host stats. A later index for an already-seen
			// host shares the first stat.
			if(entry.getValue().category==120&&!indexMap.containsKey(host)){
				TranTaskStats subStat=new TranTaskStats();
				
				int[] range=infoMap.get(host);
				if(range!=null){
					subStat.trTime=range[0];
					subStat.trtTemp=subStat.trTime;
				}
				subStat.type=2;
				subStat.trans=host;
				subStat.scripter=MonitorState.counts.get(sessionName+"-"+host);
				subStat.tIndex=entry.getValue().sequence;
				MonitorState.sessions.put(sessionName+"-"+host, subStat);
				if(subStats==null){
					subStats=new HashMap<String,TranTaskStats>();
				}
				subStats.put("t"+String.valueOf(entry.getValue().sequence), subStat);
				indexMap.put(host, entry.getValue().sequence);
			}else if(entry.getValue().category==120&&indexMap.containsKey(host)&&indexMap.get(host)!=entry.getValue().sequence){
				subStats.put("t"+String.valueOf(entry.getValue().sequence), subStats.get("t"+String.valueOf(indexMap.get(host))));
			}
		}
		
		if(set.size()>0&&indexMap.size()>0){
			for(int level:set){
				for(Map.Entry<String,Integer> entry:indexMap.entrySet()){
					int index=entry.getValue();
					TranTaskStats subStat1=new TranTaskStats();
					
					int[] range=infoMap.get(MonitorState.sessionCache.get(sessionName).get(index).url);
					if(range!=null){
						subStat1.trTime=range[0];
						subStat1.trtTemp=subStat1.trTime;
					}
					subStat1.type=3;
					subStat1.trans=MonitorState.sessionCache.get(sessionName).get(index).url;
					subStat1.scripter=MonitorState.counts.get(sessionName+"-"+MonitorState.sessionCache.get(sessionName).get(index).url);
					subStat1.tIndex=index;
					MonitorState.sessions.put(sessionName+"-"+MonitorState.codeToName.get(level)+"-"+ MonitorState.sessionCache.get(sessionName).get(index).url, subStat1);
					if(subStats==null){
						subStats=new HashMap<String,TranTaskStats>();
					}
					subStats.put(String.valueOf(level)+"-t"+index, subStat1);
				}
			}
		}
	}
	/**
	 * Layout of a 24-byte sub-record: id (2), flags (1: top 2 bits failCount, low 6 bits level), five
	 * 3-byte values, type (4), and 2 bytes holding errorCount in the top 5 bits and an 11-bit method
	 * code.
	 */
	public static TranRecord parseRecord(int start,byte[] packet,boolean hasAsset,boolean all){
		TranRecord record=new TranRecord();
		int beginPos=start;
		record.okCount=ByteFileUtil.getValue(packet,beginPos,2);
		beginPos+=2;
		
		record.failCount=(packet[beginPos]&0xC0)/64;
		record.level=(packet[beginPos]&0x3F);
		beginPos+=1;
		record.sampleCount=ByteFileUtil.getValue(packet,beginPos,3);
		beginPos+=3;
		record.totalTime=ByteFileUtil.getValue(packet,beginPos,3);
		beginPos+=3;
		
		record.minTime=ByteFileUtil.getValue(packet,beginPos,3);
		beginPos+=3;
		record.maxTime=ByteFileUtil.getValue(packet,beginPos,3);
		beginPos+=3;
		record.sumTime=ByteFileUtil.getValue(packet,beginPos,3);
		beginPos+=3;
		// When maxTime is earlier than minTime, both maxTime and sumTime are raised to minTime.
		if(record.maxTime<record.minTime){
			record.maxTime=record.minTime;
			record.sumTime=record.minTime;
		}
		
		record.type=ByteFileUtil.getValue(packet,beginPos,4);
		beginPos+=4;
		
		record.errorCount=(packet[beginPos]&0xF8)/8;
		// This masks the byte inside the packet itself, so parsing the same bytes again would read
		// errorCount as 0.
		packet[beginPos]=(byte)(packet[beginPos]&7);
		int methodCode=ByteFileUtil.getValue(packet,beginPos,2);
		if(hasAsset){
			record.name=String.valueOf(methodCode);
			if(methodCode==0&&record.level==1){
				record.level=0;
			}
		}else{
			if(methodCode<=0){
				record.name="";
			}else if(methodCode<100&&!all){
				record.name=methodName(methodCode);
			}else if(methodCode==1011&&!all){
				record.name="Error";
			}else{
				record.name=String.valueOf(methodCode);
			}
		}
		beginPos+=2;
		return record;
	}
	
	/**
	 * Buckets are 1 ms below 1000, then 5, 10, 50 and 100 ms, then 1 s beyond 81000, and only the
	 * last range is clamped to the array. For example, 7000 goes to index 2100.
	 */
	public void recordHistogram(long[][] histogramArray,int present,int vt){
		int index=0;
		if(vt<1000){
			index=vt;
		}else if(vt<6000){
			index=1000+Math.round((vt-1000)/5.0f);
		}else if(vt<16000){
			index=2000+Math.round((vt-6000)/10.0f);
		}else if(vt<41000){
			index=3000+Math.round((vt-16000)/50.0f);
		}else if(vt<81000){
			index=3500+Math.round((vt-41000)/100.0f);
		}else{
			index=3900+Math.round((vt-81000)/1000.0f);
			if(index>=histogramArray.length){
				index=histogramArray.length-1;
			}
		}
		histogramArray[index][0]++;
		histogramArray[index][1]+=vt;
	}
	
	public void countEvent(HashMap<String,StatResult> protocolMap,int protoNo,String protoName,int value,int agentId){
		StatResult protocol = protocolMap.get(protoName);
		if(protocol==null){
			protocol=new StatResult();
			protocol.failedType=protoNo;
			protocolMap.put(protoName, protocol);
		}
		protocol.totalNumber++;
		Integer integer=protocol.urlNumber.get(value);
		if(integer==null){
			protocol.urlNumber.put(value, 1);
		}else{
			protocol.urlNumber.put(value, integer+1);
		}
		if(agentId>=0){
			if(protocol.agentTotalNumberList==null){
				protocol.agentTotalNumberList=new ArrayList<int[]>();
			}
			int[] top=null;
			int count=protocol.agentTotalNumberList.size();
			for(int i=0;i<count;i++){
				int[] temp=protocol.agentTotalNumberList.get(i);
				if(temp[0]==agentId){
					top=temp;
					break;
				}
			}
			if(top==null){
				top=new int[2];
				top[0]=agentId;
				top[1]++;
				protocol.agentTotalNumberList.add(top);
			}else{
				top[1]++;
			}
		}
	}
	
	public String classifyProtocol(int protoId,String host){
		if(protoId==1){
			// Protocol 1 uses the host string as its name and records it in MonitorState.enabledFlags.
			MonitorState.enabledFlags.put(host, true);
			return host;
		}
		if(protoId==2){
			return "time";
		}
		if(protoId==3){
			return "tcp";
		}
		if(protoId==4){
			return "asset";
		}
		if(protoId==5){
			return "file";
		}
		if(protoId==6){
			return "serverTcp";
		}
		if(protoId==7){
			return "dns";
		}
		if(protoId==8){
			return "tls";
		}
		if(protoId==9){
			return "callJava";
		}
		return "other";
	}
	
	public static String methodName(int id){
		if(id>40){
			String[] stringValues={"Login", "Download", "Not_URL", "Action"};
			// Ids 41 to 44 are named, and higher ids return the number. Id 20 also returns the
			// number.
			if(id>stringValues.length+40){
				return String.valueOf(id);
			}
			return stringValues[id-41];
		}
		
		if(id>20){
			String[] stringValues={"OPTIONS", "DESCRIBE", "SETUP", "PLAY", "PAUSE", "TEARDOWN","GET_PARAMETER", "SET_PARAMETER", "RECORD"};
			if(id>stringValues.length+20){
				return String.valueOf(id);
			}
			return stringValues[id-21];
		}
		
		if(id<20){
			String[] stringValues={"INVITE", "ACK", "BYE", "CANCEL", "REGISTER", "PRACK", "UPDATE", "OPTIONS", "INFO","MESSAGE", "SUBSCRIBE", "NOTIFY", "PUBLISH", "REFER"};
			if(id>stringValues.length){
				return String.valueOf(id);
			}
			return stringValues[id-1];
		}
		return String.valueOf(id);
	}
	public int resolveId() {
		if (MonitorState.indexMap.size() == 0) {
			return this.defaultId;
		}
		// The suffix after the last underscore is looked up as a record id, e.g. "web_12" looks up
		// 12. A missing, non-numeric or unknown suffix gives defaultId.
		int pos = fileKey.lastIndexOf("_");
		if (pos > 0) {
			try {
				int recordId = Integer.valueOf(fileKey.substring(pos + 1));
				Integer agentId=MonitorState.indexMap.get(recordId);
				if (agentId != null) {
					return agentId;
				}
			} catch (Exception e) {
			}
		}
		return this.defaultId;
	}
	public String getTag(){
		return "CreateWEBDetailSummary";
	}
}
