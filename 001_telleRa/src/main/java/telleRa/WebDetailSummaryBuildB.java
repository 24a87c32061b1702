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
public class WebDetailSummaryBuildB implements Runnable {
	public String sessionName = null;
	String fileKey = null;
	public String baseKey = null;
	int minType=0,maxType=Integer.MAX_VALUE;
	boolean skipDetail=false;
	public boolean multiLevel=false;
	CyclicBarrier barrier;
	llllIIlIllIIIIII summary;
	String dirPath;
	public HashMap<String,Integer> indexMap;
	public HashMap<String,TaskCountStats> detailMap;
	public ArrayList<TaskResult> stats=new ArrayList<TaskResult>();
	public HashMap<Integer,TaskResult> statsById=new HashMap<Integer,TaskResult>();
	public HashMap<String,llllIIlIllIIIIII> subStats=null;
	public int defaultId=0;
	public ConcurrentHashMap<String,int[]> infoMap;
	
	File webInfoFile=null;
	public boolean running=true;

	public WebDetailSummaryBuildB(String sessionName,String partFk,String dirPath,CyclicBarrier barrier,int defaultId,ConcurrentHashMap<String,int[]> infoMap,boolean skipDetail) {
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
			Integer integer=MonitorState._$35.get(baseKey);
			if(integer!=null&&integer>1){
				multiLevel=true;
			}
			minType=MonitorState._$12;
			if(MonitorState._$11>0){
				maxType=MonitorState._$11;
			}
			// A missing file leaves webInfoFile null, so run() only calls finish() and
			// getFileLength() returns 0.
			webInfoFile=new File(dirPath+"/"+partFk+"_webInfo");
			if(!webInfoFile.exists()){
				lllllIlIIIllIIIl._$4(getTag(),"can not find ["+webInfoFile.getAbsolutePath()+"]");
				webInfoFile=null;
			}
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(getTag(),"",e);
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
		HashMap<Integer, ResponseInfo> session = MonitorState._$34.get(sessionName);
		// When the session is not loaded yet, the loaders run first and the map is fetched again,
		// because the rest of run() reads session entries.
		if(session==null){
			new IIIllllIllIIIIII(sessionName,fileKey,dirPath,infoMap)._$2();
			
			hasAsset=new UrlTimeReader(sessionName,fileKey,dirPath)._$2();
			if(hasAsset){
				for(Map.Entry<Integer,String> entry:MonitorState._$36.entrySet()){
					if(entry.getValue().equals(baseKey)){
						int agentId=entry.getKey();
						new EmbedUrlLoader(agentId,dirPath)._$2();
					}
				}
			}
			session = MonitorState._$34.get(sessionName);
		}
		
		if(skipDetail){
			finish();
			return;
		}
		initSummary();
		// These maps are registered under sessionName before any record is read, so they exist
		// even if reading fails partway.
		HashMap<String, TaskInfo> protocolMap = new HashMap<String, TaskInfo>();
		MonitorState._$26.put(sessionName,protocolMap);
		detailMap=new HashMap<String,TaskCountStats>();
		MonitorState._$25.put(sessionName,detailMap);
		MonitorState._$28.put(sessionName,stats);

		FileInputStream fis=null;
		try{
			fis=new FileInputStream(webInfoFile);
			
			ArrayList<Long> arrayList=new ArrayList<Long>();
			// The offset list always starts at 0. Later entries are byte offsets where every
			// _$16-th accepted record ends.
			arrayList.add(0l);
			MonitorState._$18.put(sessionName,arrayList);
			long count=0,totalLength=0;
				
			byte[] bodyLengthByte=new byte[4];
			ArrayList<llllIIlIllIIIIII> statList=new ArrayList<llllIIlIllIIIIII>();
			// A read of fewer than 4 length bytes ends the scan, as does clearing running.
			while(this.running&&fis.read(bodyLengthByte)>=4){
				statList.clear();
				statList.add(summary);
				
				int recordLength=IllllIlIIIllIIIl._$4(bodyLengthByte, 0, 4);
				byte[] webFlowPacket=new byte[recordLength];
				fis.read(webFlowPacket);
				MonitorState._$1(recordLength+4);
				// totalLength grows before the type filter, so skipped records still move the
				// offsets.
				totalLength+=recordLength+4;
				
				int messageType=IllllIlIIIllIIIl._$4(webFlowPacket, 2, 4);
				if(messageType<minType){
					continue;
				}
				// A type above maxType stops the whole scan, not just this record. Types below
				// minType are only skipped.
				if(messageType>maxType){
					break;
				}
				count++;
				if(count%MonitorState._$16==0){
					arrayList.add(totalLength);
				}
				
				int agentId=IllllIlIIIllIIIl._$4(webFlowPacket, 0,2);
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
					if(IllllIlIIIllIIIl._$4(webFlowPacket, recordStart, 2)==63999){
						overtime=MonitorState._$1(webFlowPacket, recordStart);
						break;
					}
					SeriesOptions record=parseRecord(recordStart,webFlowPacket,hasAsset,MonitorState._$24==100000000);
					recordStart+=24;
					
					// Only sub-record kinds 0, 1 and 10 with a non-zero protocol are counted, and
					// the last such protocol is kept for applyCount.
					if(record._$10>0){
						if(record._$11==0||record._$11==1||record._$11==10){
							protocolNo=record._$10;
							countEvent(protocolMap,protocolNo,classifyProtocol(protocolNo,record._$4),record._$13,multiLevel?agentId:-1);
						}
					}
					if(record._$12>=2){
						countEvent(protocolMap,10000,"tcpSyn",record._$13,multiLevel?agentId:-1);
					}
					
					if(record._$11==0){
						if(flag==0){
							beginTime=record._$8;
							flag=1;
							firstRequestTime=record._$9;
						}
						// The end time prefers _$5 when it is positive and later. Otherwise it
						// falls back to _$7.
						if(record._$5>0&&endTime<record._$5){
							endTime=record._$5;
						}else if(endTime<record._$7){
							endTime=record._$7;
						}
						incrementCounts(statList);
						recordNumber++;
						accumulate(record,agentId);
					}else if(record._$11==2){
						int syncTypeNumber=record._$13;
						
						// Kind 2 pushes the host stat, and for multi-level the agent-host stat,
						// onto statList. They receive counts until the matching kind 3 removes
						// them.
						statList.add(subStats.get("t"+String.valueOf(syncTypeNumber)));
						if(multiLevel){
							statList.add(subStats.get(String.valueOf(agentId)+"-t"+syncTypeNumber));
						}
					}else if(record._$11==3){
						int take=indexMap.get(session.get(record._$13)._$13);
						countPackets(statList, true, take, record._$10==0);
						if(record._$10==0){
							int value=(int)(record._$5-record._$6);
							applyValue(statList,true,take,value,multiLevel?agentId:-1, true);
						}else{
							int value=(int)(record._$5-record._$6);
							applyValue(statList,true,take,value,multiLevel?agentId:-1,false);
							applyCount(statList,true,take,protocolNo);
						}
						removeStat(statList, subStats.get("t"+String.valueOf(take)));
						if(multiLevel){
							removeStat(statList, subStats.get(String.valueOf(agentId)+"-t"+take));
						}
					}else if(record._$11==4){
						sslCount+=(record._$5-record._$7);
					}else if(record._$11==10){
						incrementCounts(statList);
						recordNumber++;
						if(flag==0){
							beginTime=record._$8;
							flag=1;
							firstRequestTime=record._$9;
						}
						endTime=endTime<record._$7?record._$7:endTime;
						accumulate(record,agentId);
					}else{
						incrementCounts(statList);
						recordNumber++;
						long latestTime=0;
						if(flag==0){
							firstRequestTime=record._$6;
							flag=1;
						}
						latestTime=endTime<record._$5?record._$5:endTime;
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

				if(recordNumber>summary._$4){
					summary._$4=recordNumber;
				}
				if(recordNumber<summary._$3){
					summary._$3=recordNumber;
				}
			}
			
			// Appends the final offset unless it already equals the last checkpoint.
			if(totalLength>arrayList.get(arrayList.size()-1)){
				arrayList.add(totalLength);
			}
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(getTag(),"",e);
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
	public void accumulate(SeriesOptions record,int agentId){
		TaskResult item=statsById.get(record._$13);
		if(item==null){
			HashMap<Integer, ResponseInfo> session2 = MonitorState._$34.get(sessionName);
			ResponseInfo pac=session2.get(record._$13);
			if(pac==null){
				HashMap<Integer, ResponseInfo> agentData=MonitorState._$33.get(agentId);
				if(agentData!=null){
					pac=agentData.get(record._$13);
				}
			}
			if(pac==null){
				return;
			}
			item=new TaskResult();
			statsById.put(record._$13, item);
			stats.add(item);
			item._$35=record._$11;
			item._$34=pac._$14;
			item._$33=pac._$13;
			item._$32=pac._$12;
			item._$29=pac._$8;
			item._$27=pac._$5;
			item._$25=pac._$6;
			item._$26=item._$27;
			item._$31=pac._$11;
			item._$30=pac._$10;
			item._$28=pac._$7;
			item._$24=pac._$4;
		}
		
		item._$22++;
		item._$19+=record._$3;
		if(record._$10==0){
			item._$21++;
		}else{
			String protoName=classifyProtocol(record._$10, record._$4);
			Integer integer=item._$11.get(protoName);
			if(integer==null){
				item._$11.put(protoName, 1);
			}else{
				item._$11.put(protoName, integer+1);
			}
			if(multiLevel){
				HashMap<String,Integer> agentCounts=item._$10.get(agentId);
				if(agentCounts==null){
					agentCounts=new HashMap<String,Integer>();
					item._$10.put(agentId,agentCounts);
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
		if(record._$11==0){
			// For kind 0 the value is _$5 minus _$9 plus _$8. For example, 500, 100 and 20 give
			// 420.
			vt=(int)(record._$5-record._$9)+record._$8;
			if(record._$10==0){
				item._$8+=(int)(record._$7-record._$9);
			}else{
				item._$4+=(int)(record._$7-record._$9);
			}
			// Negative receive times count as 0.
			long recvTime=record._$6-record._$7;
			if(recvTime<0){
				recvTime=0;
			}
			if(record._$10==0){
				item._$7+=(int)(recvTime);
				item._$6+=(int)(record._$5-record._$6);
			}else{
				item._$3+=(int)(recvTime);
				item._$2+=(int)(record._$5-record._$6);
			}
		}else if(record._$11==10){
			vt=(int)(record._$7-record._$9)+record._$8;
			vt=vt<0?1:vt;
			if(record._$10==0){
				item._$8+=vt;
			}else{
				item._$4+=vt;
			}
		}else{
			vt=(int)(record._$5-record._$9);
			vt=vt<0?1:vt;
			if(record._$10==0){
				item._$7+=(int)(record._$6-record._$9);
				item._$6+=(int)(record._$5-record._$6);
			}else{
				item._$3+=(int)(record._$6-record._$9);
				item._$2+=(int)(record._$5-record._$6);
			}
		}
		
		if(record._$10==0){
			item._$9+=record._$8;
		}else{
			item._$5+=record._$8;
		}
		
		if(record._$10==0){
			item._$20+=vt;
			if(item._$18<vt){
				item._$18=vt;
			}
			if(item._$17>vt){
				item._$17=vt;
			}
		}else{
			item._$16+=vt;
			if(item._$15<vt){
				item._$15=vt;
			}
			if(item._$14>vt){
				item._$14=vt;
			}
		}
		// Counted as "over" only when a baseline exists and the value exceeds it by more than
		// _$23.
		if(item._$26>0&&vt>MonitorState._$23+item._$26){
			Integer integer=item._$11.get("over");
			if(integer==null){
				item._$11.put("over", 1);
			}else{
				item._$11.put("over", integer+1);
			}
		}
		if(record._$12>=2){
			Integer integer=item._$11.get("tcpSyn");
			if(integer==null){
				item._$11.put("tcpSyn", 1);
			}else{
				item._$11.put("tcpSyn", integer+1);
			}
		}
		
		// Only entries with protocol 0 feed the histogram. Their first value seeds the baseline
		// when none was set.
		if(record._$10>0){
			return;
		}
		if(item._$27==0){
			item._$27=vt;
		}
		recordHistogram(item._$12, item._$27, vt);
	}
	public void incrementCounts(ArrayList<llllIIlIllIIIIII> statList){
		int count=statList.size();
		for(int i=0;i<count;i++){
			llllIIlIllIIIIII stat=statList.get(i);
			stat._$5++;
		}
	}
	/**
	 * isPac selects host-level stats (_$22 above 1); otherwise only summary and agent stats are
	 * touched. A protocol outside the array goes to bucket 0, and protocol n maps to index n-1.
	 */
	public void applyCount(ArrayList<llllIIlIllIIIIII> statList,boolean isPac,int value,int protoNo){
		int count=statList.size();
		for(int i=0;i<count;i++){
			llllIIlIllIIIIII stat=statList.get(i);
			if(isPac){
				if(stat._$22>1){
					if(value==-1){
						if((protoNo-1)>=0&&(protoNo-1)<stat._$6.length){
							stat._$6[protoNo-1]++;
						}else{
							stat._$6[0]++;
						}
						
					}else{
						if(stat._$21==value){
							if((protoNo-1)>=0&&(protoNo-1)<stat._$6.length){
								stat._$6[protoNo-1]++;
							}else{
								stat._$6[0]++;
							}
						}
					}
				}
			}else{
				if(stat._$22<2&&protoNo>0){
					if((protoNo-1)>=0&&(protoNo-1)<stat._$6.length){
						stat._$6[protoNo-1]++;
					}else{
						stat._$6[0]++;
					}
				}
			}
		}
	}
	/**
	 * With a specific host index, only the stat whose _$21 matches is counted, and firstPack also
	 * bumps _$15.
	 */
	public void countPackets(ArrayList<llllIIlIllIIIIII> statList,boolean isPac,int value,boolean firstPack){
		int count=statList.size();
		for(int i=0;i<count;i++){
			llllIIlIllIIIIII stat=statList.get(i);
			if(isPac){
				if(stat._$22>1){
					if(value==-1){
						stat._$16++;
					}else{
						if(stat._$21==value){
							stat._$16++;
							if(firstPack){
								stat._$15++;
							}
						}
					}
				}
			}else{
				if(stat._$22<2){
					stat._$16++;
					if(firstPack){
						stat._$15++;
					}
				}
			}
		}
	}
	public void applyValue(ArrayList<llllIIlIllIIIIII> statList,boolean isPac,int value,int vt,int agentId,boolean isBeginWeb){
		int count=statList.size();
		for(int i=0;i<count;i++){
			llllIIlIllIIIIII stat=statList.get(i);
			if(isPac){
				if(stat._$22>1){
					if(value==-1){
						stat._$16++;
					}else{
						if(stat._$21==value){
							recordValue(stat,vt,value,agentId,isBeginWeb);
						}
					}
				}
			}else{
				if(stat._$22<2){
					recordValue(stat,vt,value,agentId,isBeginWeb);
				}
			}
		}
	}
	/**
	 * Begin-web values feed their own sum, max, min and histogram, and may add a detail entry.
	 * Other values only update the sum, max and min.
	 */
	public void recordValue(llllIIlIllIIIIII stat,int vt,int pacIndex,int agentId,boolean isBeginWeb){
		if(!isBeginWeb){
			stat._$11+=vt;
			if(stat._$10<vt){
				stat._$10=vt;
			}
			if(stat._$9>vt){
				stat._$9=vt;
			}
		}else{
			stat._$14+=vt;
			if(stat._$13<vt){
				stat._$13=vt;
			}
			if(stat._$12>vt){
				stat._$12=vt;
			}
			if(stat._$20==0){
				stat._$20=vt;
			}
			recordHistogram(stat._$7, stat._$20, vt);
			recordDetail(stat,vt,pacIndex,agentId);
		}
	}
	public void recordDetail(llllIIlIllIIIIII stat,int vt,int index,int agentId){
		// A detail is kept only when a threshold _$19 is set and the value exceeds it by at least
		// _$24.
		if(stat._$19<=0||vt-stat._$19<MonitorState._$24){
			return;
		}
		String key=null;
		// A negative index files the detail under the session name. Otherwise it is filed under
		// the stat's host.
		if(index<0){
			key=sessionName;
		}else{
			key=stat._$17;
		}
		TaskCountStats detail = detailMap.get(key);
		if(detail==null){
			detail=new TaskCountStats();
			detailMap.put(key, detail);
		}
		detail._$3++;
		if(agentId>=0){
			if(detail._$2==null){
				detail._$2=new ArrayList<int[]>();
			}
			int[] top=null;
			int count=detail._$2.size();
			for(int i=0;i<count;i++){
				int[] temp=detail._$2.get(i);
				if(temp[0]==agentId){
					top=temp;
					break;
				}
			}
			if(top==null){
				top=new int[2];
				top[0]=agentId;
				top[1]++;
				detail._$2.add(top);
			}else{
				top[1]++;
			}
		}
	}
	public void setTime(ArrayList<llllIIlIllIIIIII> statList,int recordNumber,int vt){
		int count=statList.size();
		for(int i=0;i<count;i++){
			llllIIlIllIIIIII stat=statList.get(i);
			if(stat._$22<2){
				// vt/1000 is integer division, so Math.round adds nothing. For example, 2500 adds
				// 2.
				stat._$2=recordNumber+Math.round(vt/1000);
			}
		}
	}
	public void removeStat(ArrayList<llllIIlIllIIIIII> statList,llllIIlIllIIIIII stat){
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
		summary=new llllIIlIllIIIIII();
		summary._$20=resolveId();
		summary._$19=summary._$20;
		summary._$18=MonitorState._$22.get(sessionName);
		MonitorState._$29.put(sessionName, summary);
		
		HashSet<Integer> set=new HashSet<Integer>();
		if(multiLevel){
			for(Map.Entry<Integer,String> entry:MonitorState._$36.entrySet()){
				if(entry.getValue().equals(baseKey)){
					int agentId=entry.getKey();
					String str=MonitorState._$39.get(agentId);
					llllIIlIllIIIIII subStat=new llllIIlIllIIIIII();
					subStat._$22=1;
					subStat._$18=MonitorState._$22.get(sessionName);
					subStat._$20=resolveId();
					subStat._$19=subStat._$20;
					MonitorState._$29.put(sessionName+"-"+str, subStat);
					if(subStats==null){
						subStats=new HashMap<String,llllIIlIllIIIIII>();
					}
					subStats.put(String.valueOf(agentId), subStat);
					set.add(agentId);
				}
			}
		}
		
		indexMap=new HashMap<String,Integer>();
		for(Map.Entry<Integer,ResponseInfo> entry:MonitorState._$34.get(sessionName).entrySet()){
			String host=entry.getValue()._$13;
			// Only entries with _$7 equal to 120 get host stats. A later index for an already-seen
			// host shares the first stat.
			if(entry.getValue()._$7==120&&!indexMap.containsKey(host)){
				llllIIlIllIIIIII subStat=new llllIIlIllIIIIII();
				
				int[] range=infoMap.get(host);
				if(range!=null){
					subStat._$20=range[0];
					subStat._$19=subStat._$20;
				}
				subStat._$22=2;
				subStat._$17=host;
				subStat._$18=MonitorState._$22.get(sessionName+"-"+host);
				subStat._$21=entry.getValue()._$14;
				MonitorState._$29.put(sessionName+"-"+host, subStat);
				if(subStats==null){
					subStats=new HashMap<String,llllIIlIllIIIIII>();
				}
				subStats.put("t"+String.valueOf(entry.getValue()._$14), subStat);
				indexMap.put(host, entry.getValue()._$14);
			}else if(entry.getValue()._$7==120&&indexMap.containsKey(host)&&indexMap.get(host)!=entry.getValue()._$14){
				subStats.put("t"+String.valueOf(entry.getValue()._$14), subStats.get("t"+String.valueOf(indexMap.get(host))));
			}
		}
		
		if(set.size()>0&&indexMap.size()>0){
			for(int level:set){
				for(Map.Entry<String,Integer> entry:indexMap.entrySet()){
					int index=entry.getValue();
					llllIIlIllIIIIII subStat1=new llllIIlIllIIIIII();
					
					int[] range=infoMap.get(MonitorState._$34.get(sessionName).get(index)._$13);
					if(range!=null){
						subStat1._$20=range[0];
						subStat1._$19=subStat1._$20;
					}
					subStat1._$22=3;
					subStat1._$17=MonitorState._$34.get(sessionName).get(index)._$13;
					subStat1._$18=MonitorState._$22.get(sessionName+"-"+MonitorState._$34.get(sessionName).get(index)._$13);
					subStat1._$21=index;
					MonitorState._$29.put(sessionName+"-"+MonitorState._$39.get(level)+"-"+ MonitorState._$34.get(sessionName).get(index)._$13, subStat1);
					if(subStats==null){
						subStats=new HashMap<String,llllIIlIllIIIIII>();
					}
					subStats.put(String.valueOf(level)+"-t"+index, subStat1);
				}
			}
		}
	}
	/**
	 * Layout of a 24-byte sub-record: id (2), flags (1: top 2 bits _$12, low 6 bits _$10), five
	 * 3-byte values, _$3 (4), and 2 bytes holding _$11 in the top 5 bits and an 11-bit method
	 * code.
	 */
	public static SeriesOptions parseRecord(int start,byte[] packet,boolean hasAsset,boolean all){
		SeriesOptions record=new SeriesOptions();
		int beginPos=start;
		record._$13=IllllIlIIIllIIIl._$4(packet,beginPos,2);
		beginPos+=2;
		
		record._$12=(packet[beginPos]&0xC0)/64;
		record._$10=(packet[beginPos]&0x3F);
		beginPos+=1;
		record._$8=IllllIlIIIllIIIl._$4(packet,beginPos,3);
		beginPos+=3;
		record._$9=IllllIlIIIllIIIl._$4(packet,beginPos,3);
		beginPos+=3;
		
		record._$7=IllllIlIIIllIIIl._$4(packet,beginPos,3);
		beginPos+=3;
		record._$6=IllllIlIIIllIIIl._$4(packet,beginPos,3);
		beginPos+=3;
		record._$5=IllllIlIIIllIIIl._$4(packet,beginPos,3);
		beginPos+=3;
		// When _$6 is earlier than _$7, both _$6 and _$5 are raised to _$7.
		if(record._$6<record._$7){
			record._$6=record._$7;
			record._$5=record._$7;
		}
		
		record._$3=IllllIlIIIllIIIl._$4(packet,beginPos,4);
		beginPos+=4;
		
		record._$11=(packet[beginPos]&0xF8)/8;
		// This masks the byte inside the packet itself, so parsing the same bytes again would read
		// _$11 as 0.
		packet[beginPos]=(byte)(packet[beginPos]&7);
		int methodCode=IllllIlIIIllIIIl._$4(packet,beginPos,2);
		if(hasAsset){
			record._$4=String.valueOf(methodCode);
			if(methodCode==0&&record._$10==1){
				record._$10=0;
			}
		}else{
			if(methodCode<=0){
				record._$4="";
			}else if(methodCode<100&&!all){
				record._$4=methodName(methodCode);
			}else if(methodCode==1011&&!all){
				record._$4="Error";
			}else{
				record._$4=String.valueOf(methodCode);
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
	
	public void countEvent(HashMap<String,TaskInfo> protocolMap,int protoNo,String protoName,int value,int agentId){
		TaskInfo protocol = protocolMap.get(protoName);
		if(protocol==null){
			protocol=new TaskInfo();
			protocol._$6=protoNo;
			protocolMap.put(protoName, protocol);
		}
		protocol._$4++;
		Integer integer=protocol._$3.get(value);
		if(integer==null){
			protocol._$3.put(value, 1);
		}else{
			protocol._$3.put(value, integer+1);
		}
		if(agentId>=0){
			if(protocol._$2==null){
				protocol._$2=new ArrayList<int[]>();
			}
			int[] top=null;
			int count=protocol._$2.size();
			for(int i=0;i<count;i++){
				int[] temp=protocol._$2.get(i);
				if(temp[0]==agentId){
					top=temp;
					break;
				}
			}
			if(top==null){
				top=new int[2];
				top[0]=agentId;
				top[1]++;
				protocol._$2.add(top);
			}else{
				top[1]++;
			}
		}
	}
	
	public String classifyProtocol(int protoId,String host){
		if(protoId==1){
			// Protocol 1 uses the host string as its name and records it in _$27.
			MonitorState._$27.put(host, true);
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
			return stringValues[id-21];
		}
		
		if(id<20){
			String[] stringValues={"INVITE", "ACK", "BYE", "CANCEL", "REGISTER", "PRACK", "UPDATE", "OPTIONS", "INFO","MESSAGE", "SUBSCRIBE", "NOTIFY", "PUBLISH", "REFER"};
			return stringValues[id-1];
		}
		return String.valueOf(id);
	}
	public int resolveId() {
		if (MonitorState._$9.size() == 0) {
			return this.defaultId;
		}
		// The suffix after the last underscore is looked up as a record id, e.g. "web_12" looks up
		// 12. A missing, non-numeric or unknown suffix gives defaultId.
		int pos = fileKey.lastIndexOf("_");
		if (pos > 0) {
			try {
				int recordId = Integer.valueOf(fileKey.substring(pos + 1));
				Integer agentId=MonitorState._$9.get(recordId);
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
