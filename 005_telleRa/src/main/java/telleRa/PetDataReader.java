package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.data.xy.XYSeries;

public class PetDataReader {
	int segmentCount = 0;
	int groupMode = 0; //0无意义，1平均，2最大 3最小
	boolean preview = false;
	int startFrame = 0;
	/** The first frame this read parses; a time window's may come after frame 1. */
	int firstFrame = -1;
	int endFrame = 0;
	boolean rangeInside = true;
	int lowBound = -1;
	int highBound = Integer.MAX_VALUE;
	
	int firstHit = -1;
	int lastHit = 0;
	
	String basePath = null;
	boolean groupByTree = false;
	byte[] buffer;
	int[] pendingSegment = null;
	
	int nextBoundary = 0;
	
	boolean seriesMode = false;
	int seriesKey = 0;
	
	public PetDataReader(boolean preview,int startFrame,int endFrame,String basePath){
		this.preview = preview;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.basePath = basePath;
	}
	
	public void setRange(int low,int high){
		lowBound = low;
		highBound = high;
		
		// setRange itself never sets rangeInside back to true.
		if(low>high){
			rangeInside = false;			
		}
	}
	
	/**
	 * Series mode keeps segmentCount at 1, because computeSegmentCount returns early, and clears
	 * any value range.
	 */
	public void start(int seriesKey){ 
		this.preview = false;
		this.segmentCount = 1;
		lowBound = -1;
		groupMode = 0; //不分组
		this.seriesMode = true;
		this.seriesKey = seriesKey;
	}
	
	/**
	 * segmentCount becomes the frame stride: records skipped between kept ones, or the group size
	 * when grouping. Example: 200000 frames with the default 50000 gives 4. Without grouping it
	 * drops to 3, so one record is read and three skipped, leaving 50000 points.
	 */
	public void computeSegmentCount(int totalFrame,int pointCount,int fps){
		if(seriesMode){ //显示段数为1
			return;
		}
		
		// A value range needs every frame checked, so nothing is skipped.
		if(lowBound!=-1){
			segmentCount = 0;
			return;
		}
		
		int maxValue = 50000;
		String fileName = "workspace/conf/wordPoints.txt";
		File file = new File(fileName);
		if(file.exists()){
			try{
				byte[] b = ByteFileUtil.getDataFromFile(fileName,0);
				String s = new String(b);
				int count = Integer.valueOf(s.trim());
				// The file can only lower the limit; unreadable or non-numeric content is ignored.
				if(count<maxValue){
					maxValue = count;
				}
			}catch(Exception ex){				
			}
		}	
		
		int frameCount = totalFrame;
		if(endFrame>0&&endFrame<totalFrame){
			frameCount = endFrame;
		}
		if(startFrame>0){
			frameCount -= startFrame;
		}
		
		if(!preview&&pointCount>0){
			segmentCount = pointCount;
		}else if(frameCount<120) {
			segmentCount = 0;
		}else{
			segmentCount = frameCount/maxValue;
		}
		
		// Round up to a multiple of the group file's frame step, e.g. 10 with a step of 4 becomes
		// 12.
		if(groupByTree&&segmentCount>0){
			int ys = (int)(segmentCount%MonitorAgentNode.FORMAT_VERSION);
			if(ys!=0){
				segmentCount = segmentCount + (MonitorAgentNode.FORMAT_VERSION-ys);
			}
		}
		
		if(segmentCount>0&&ToolConfig.step>0){
			groupMode = ToolConfig.step;	
			// A count of exactly 1 is raised to 2 when there are more frames than the limit.
			if(segmentCount==1&&frameCount>maxValue&&pointCount<=0){
				segmentCount = 2;
			}
		}else if(ToolConfig.step==0&&segmentCount>0){
			if(groupByTree){				
				segmentCount -= MonitorAgentNode.FORMAT_VERSION;
			}else{
				segmentCount--;
			}
		}
	}	
	
	/**
	 * groupByTree must be set before reading because computeSegmentCount rounds by it. The
	 * resulting stride is stored on the node unless previewing.
	 */
	public void processNode(DefaultMutableTreeNode node){
		if(node instanceof TaskNode){
			groupByTree = false;
			TaskNode fileNode = (TaskNode)node;
			readFileNode(fileNode); 
			
			if(!preview){
				fileNode.segmentCount = segmentCount;
			}
		}else if(node instanceof MonitorAgentNode){
			groupByTree = true; 
			MonitorAgentNode groupNode = (MonitorAgentNode)node;
			readGroupFile(groupNode);
			if(!preview){
				groupNode.index = segmentCount;
			}
		}else if(node instanceof MediaStatsNode){
			groupByTree = false;
			MediaStatsNode indexNode = (MediaStatsNode)node;
			readIndexFile(indexNode);
			if(!preview){
				indexNode.count = segmentCount;
			}
		}
	}
	
	public void readSeries(MediaStatsNode roseRoot,MediaSeriesRecord project){ 
		try{
			computeSegmentCount(project.seconds,ToolConfig.flagB,ToolConfig.flagA);
			if(!preview){
				roseRoot.lastIndex = segmentCount;
			}
			
			File file = resolveMpetFile(roseRoot,true);
			if(file==null){
				return;
			}			
			
			FileInputStream fis = new FileInputStream(file);
			long fileSize = file.length();
			
			if(fileSize>project.endOffset){
				fileSize = project.endOffset;
			}
			
			// Only an existing frame index lets the read stop early. Without one the whole file up
			// to endOffset is scanned.
			if(endFrame>0&&roseRoot.samples.size()>0){ //指定结束帧
				long endOffset = findOffset(endFrame,roseRoot.samples,project.indexStep,false);
				if(endOffset>0&&endOffset<fileSize){					
					fileSize = endOffset;
				}
			}
			
			long startOffset = project.startOffset; //文件头大小
			if(startFrame>0&&roseRoot.samples.size()>0){ //指定起始帧
				long sOffset = findOffset(startFrame,roseRoot.samples,project.indexStep,true);
				if(sOffset>startOffset){
					startOffset = sOffset;
				}
			}
			
			fis.skip(startOffset);
			int unitSize = 8;		
			byte[] header = new byte[unitSize]; 
			byte[] temp = new byte[4];			
			long offset = startOffset;
			int length = 0;
			int position = 0;
			int startFrameValue = startFrame;			
			// When grouping, the first group ends segmentCount frames after the start.
			if(groupMode>0){
				nextBoundary = startFrameValue + segmentCount;
			}else{
				nextBoundary = startFrameValue;
			}
			
			// Build a frame index only when none exists yet, indexStep is not 1 and this is not a
			// preview. Each entry stores {frame, offset} once the frame reaches the next multiple
			// of indexStep, as findOffset expects.
			boolean needFrameTag = roseRoot.samples.size()>0||project.indexStep==1||preview;
			needFrameTag = !needFrameTag;
			int nextFrameBundary = needFrameTag?project.indexStep:0;
			
			// Each record has an 8-byte header, a 1-byte total length and, for matching tags, a
			// 4-byte frame. unitSize counts the bytes already consumed, so skipping
			// length-unitSize always lands on the next record.
			while(offset<fileSize){
				fis.read(header); 
				length = fis.read();
				unitSize = 9;
				
				long tag = ByteFileUtil.getLong(header,0);
				if(tag==project.index){ //mpet
					fis.read(temp); //处理帧号
					unitSize += 4;
					int frameValue = (int)(ByteFileUtil.getValue(temp,0,4));
					
					if(needFrameTag&&frameValue>=nextFrameBundary){ //需要设置帧索引
						long[] indexItem = new long[2];
						indexItem[0] = frameValue;
						indexItem[1] = offset;
						roseRoot.samples.add(indexItem);
						nextFrameBundary += project.indexStep;						
					}
					
					if(frameValue<startFrameValue||(endFrame>0&&frameValue>endFrame)){ //跳过不合格帧
						fis.skip(length-unitSize);
					}else{
						if(groupMode!=0||segmentCount<=0||frameValue>=nextBoundary){
							int dataLength = length-unitSize;
							byte[] data = new byte[dataLength];
							fis.read(data); //数据
							unitSize += dataLength;
							//处理数据							
							parseSeriesRecord(roseRoot,data,frameValue);
							if(groupMode==0&&segmentCount>0){
								// Next frame to keep after this one. With segmentCount 3 and frame
								// 7, (7/3+1)*3+1 = 10, so frames 8 and 9 are skipped.
								nextBoundary = (int)(frameValue/segmentCount+1)*segmentCount+1;
							}
						}else{
							fis.skip(length-unitSize); //跳过不需要数据	
						}
					}
				}else{
					fis.skip(length-unitSize); //跳过不需要数据	
				}
				offset += length; //记录下一帧位置
			}
			
			fis.close();
		}catch(Exception ex){
			AnalysisLog.error(getFormat(), "", ex);
		}
	}
	
	public long findOffset(int frame,ArrayList<long[]> list,int frameInter,boolean start){
		// Assumes one index entry per frameInter frames; the guess is then corrected by walking.
		// Start walks back to the last entry at or before frame; end walks forward to the first
		// entry at or after it. 0 means not found, and callers then keep their default bounds.
		int index = frame/frameInter;
		
		if(start){
			index--; //从前面找
		}		
		if(index<0){
			return 0;
		}
				
		int total = list.size();
		while(index>-1&&index<total){ //超过范围没找到，直接返回0
			long[] item = list.get(index);
			
			if(start&&item[0]>frame){ //从前找							
				index--;
				continue;
			}else if(!start&&item[0]<frame){ //从后面找
				index++;
				continue;
			}else if(!start&&item[0]==frame){	//结束帧取后一点点数据						
				// 255 is the largest value a one-byte record length can hold, so the record
				// starting at the end frame is read in full.
				return item[1]+255;
			}else{
				return item[1];
			}
		}
		
		return 0;
	}
	
	public void readFileNode(TaskNode fileNode){
		try{		
			computeSegmentCount(fileNode.metrics.count,ToolConfig.mode,ToolConfig.step);
			
			if(fileNode.metrics.latencyStats==null&&!seriesMode){
				startThreads(fileNode);
			}
			
			File file = resolveDpetFile(fileNode);
			if(file==null){
				return;
			} 
			
			FileInputStream fis = new FileInputStream(file);
			long fileSize = file.length();
			long offset = 0;
			boolean liveMode = true;
			
			// Live mode, which skips the directly read fields, applies only when the latencyStats chart
			// already has items. Preview and series mode always read them.
			if(fileNode.metrics.latencyStats!=null){
				liveMode = fileNode.metrics.latencyStats.wholeTran.rawSeries.series.getItemCount()>0;
			}
			
			if(preview){
				liveMode = false;
			}
			
			if(seriesMode){
				liveMode = false;
			}
			
			//公用参数
			byte[] data = new byte[fileNode.metrics.estimatedSize];
			long[] bounds = listBoundsPlain(fis,fileSize,fileNode.metrics.estimatedSize);
			offset = bounds[0];
			fileSize = bounds[1];
			
			while(offset<fileSize){
				fis.read(data);				
				parseRecord(fileNode,data,liveMode); //处理数据				
				
				offset += data.length;				
				
				if(ToolConfig.step==0&&segmentCount>0){
					offset = skipPlain(fis,fileSize,fileNode.metrics.estimatedSize,offset);					
				}
			}
			
			fis.close();	
			
			// Only the call that started the threads waits for them, polling every 10 ms.
			if(fileNode.metrics.latencyStats==null){
				while(getActiveThreads()!=0){
					Thread.sleep(10);
				}
			}
		}catch(Exception ex){
			AnalysisLog.error(getFormat(), "", ex);
		}
	}
	
	public void readGroupFile(MonitorAgentNode groupNode){
		try{
			int urlCount = groupNode.pending.size();
			
			computeSegmentCount(groupNode.count,ToolConfig.mode,ToolConfig.step);
			
			File file = resolveMpetFile(groupNode,false);
			if(file==null){
				return;
			} 
			
			FileInputStream fis = new FileInputStream(file);
			long fileSize = file.length();
			long offset = 0;
			
			long[] bounds = listBounds(fis,fileSize,groupNode.pending);
			offset = bounds[0];
			fileSize = bounds[1];
			int frameIndex = 0;
			if(buffer==null){
				buffer = new byte[4+groupNode.childMap.size()*6];
			}
			
			while(offset<fileSize){
				fis.read(buffer);
				frameIndex = parseGroupRecord(groupNode,buffer); //处理数据				
				
				offset += buffer.length;				
				
				if(ToolConfig.step==0&&segmentCount>0){
					offset = skipVariable(fis,fileSize,buffer.length,frameIndex,offset,urlCount,groupNode);	
				}else{
					if(urlCount>1&&pendingSegment!=null){
						if(frameIndex==pendingSegment[0]){
							advanceSegment(urlCount, groupNode);
						}
					}
				}
			}
			
			fis.close();
		}catch(Exception ex){
			AnalysisLog.error(getFormat(), "", ex);
		}
	}
	
	public void advanceSegment(int urlCount,MonitorAgentNode groupNode){
		buffer = new byte[pendingSegment[1]]; //设置新段
		pendingSegment[2]++; //当前文件号
		if(urlCount>=pendingSegment[2]+1){
			int[] seg = groupNode.pending.get(pendingSegment[2]);
			// Once the record at this frame is read, the buffer must switch to the new size.
			pendingSegment[0] = seg[0]-MonitorAgentNode.FORMAT_VERSION; //设置帧号
			pendingSegment[1] = seg[1]; //设置头大小
		}else{
			pendingSegment = null;
		}
	}
	
	public void readIndexFile(MediaStatsNode indexNode){
		try{		
			computeSegmentCount(indexNode.index,ToolConfig.mode,ToolConfig.step);
			
			File file = resolveMpetFile(indexNode,false);
			if(file==null){
				return;
			} 
			
			FileInputStream fis = new FileInputStream(file);
			long fileSize = file.length();
			int unitSize = 8;
			long offset = 0;
			
			byte[] data = new byte[unitSize+4];
			long[] bounds = listBoundsPlain(fis,fileSize,unitSize+4);
			offset = bounds[0];
			fileSize = bounds[1];
			
			while(offset<fileSize){
				fis.read(data);
				parseIndexRecord(indexNode,data); //处理数据				
				
				offset += data.length;				
				
				if(ToolConfig.step==0&&segmentCount>0){
					offset = skipPlain(fis,fileSize,unitSize+4,offset);					
				}
			}
			
			fis.close();	
		}catch(Exception ex){
			AnalysisLog.error(getFormat(), "", ex);
		}
	}
	
	public void parseIndexRecord(MediaStatsNode indexNode,byte[] data){
		int pointer = 0;		
		int frame = 0;		
		frame = (int)(ByteFileUtil.getValue(data,pointer,4));
		pointer += 4;
		pointer = readValues(indexNode.runningStats,frame,data,pointer);	
		pointer = readValues(indexNode.throughputStats,frame,data,pointer);
	}
	
	public int parseValue(StatsRecorder series,int frame,byte[] data,int pointer,int value){
		if(data!=null){
			value = (int)(ByteFileUtil.getValue(data,pointer,4));
			if(series.flagA){ //开启断线检测
				// A 0, or a value equal to currentValue, is dropped. The pointer still advances 4 so the
				// following fields stay aligned.
				if(value==0||series.currentValue==value){
					if(seriesMode&&frame==1&&series.chartSeries!=null){
						series.chartSeries.clear();
					}
					
					pointer += 4;
					return pointer; //断线数据，跳过
				}
			}
		}
		
		if(groupMode>0){			
			// Each series starts its groups at the read's first frame, not with the value an earlier read left.
			if(firstFrame<0)
				firstFrame = frame;
			if(frame==firstFrame){
				series.currentValue = 0;
				series.sampleCount = 0;
			}
			
			// With no raw data, as in series files, a group closes when the frame passes
			// nextBoundary, which parseSeriesRecord then moves on.
			if(data==null&&frame>nextBoundary){
				if(groupMode==1){
					series.currentValue = (int)Math.round(series.currentValue*1f/(segmentCount));
					series.sampleCount = 0;
				}
				
				recordValue(series,frame);
				series.currentValue = 0;
			}
			
			//设置max min
			if(groupMode==1){
				series.currentValue += value;
			}else if(groupMode==2){
				if(series.currentValue<value){
					series.currentValue = value;
				}
			}else if(groupMode==3){
				if((frame-startFrame)%segmentCount==(groupByTree?MonitorAgentNode.FORMAT_VERSION:1)%segmentCount){ //每段第一个数
					series.currentValue = value;
				}else if(series.currentValue>value){
					series.currentValue = value;
				}
			}
			
			// A group closes every segmentCount frames from startFrame. With startFrame 0 and
			// segmentCount 4 it closes at frames 4 and 8, and the minimum resets at frames 1 and
			// 5. Group files hold one record per MonitorAgentNode.FORMAT_VERSION frames, so the sum is
			// scaled by that step before averaging.
			if(data!=null&&(frame-startFrame)%(segmentCount)==0){
				if(groupMode==1){
					if(groupByTree){
						series.currentValue = (int)Math.round(series.currentValue*1f*MonitorAgentNode.FORMAT_VERSION/(segmentCount));
					}else{
						series.currentValue = (int)Math.round(series.currentValue*1f/(segmentCount));
					}
				}
				
				recordValue(series,frame);
				series.currentValue = 0;
			}
		}else{ //不分组
			series.currentValue = value;
			
			if(lowBound==-1){	//未设置范围
				recordValue(series,frame);
			}else{ //已设置范围
				// With low<=high, values at or beyond either bound are kept. After low>high,
				// values from high to low inclusive are kept. firstHit and lastHit record the span
				// of kept frames.
				if(rangeInside&&(series.currentValue<=lowBound||series.currentValue>=highBound)){ //在这个范围内需要记录
					if(firstHit==-1){
						firstHit = frame;
					}
					
					lastHit = frame;
					recordValue(series,frame);
				}else if(!rangeInside&&series.currentValue<=lowBound&&series.currentValue>=highBound){ //在这个范围内需要记录
					if(firstHit==-1){
						firstHit = frame;
					}
					
					lastHit = frame;
					recordValue(series,frame);
				}
			}						
		}
		
		pointer += 4;
		return pointer;
	}
	
	public void recordValue(StatsRecorder series,int frame){
		if(series.inMillis&&series.currentValue==0){ //不显示0值
			if(seriesMode&&frame==1&&series.chartSeries!=null){
				series.chartSeries.clear();
			}
			
			return;
		}	
		
		if(seriesMode){
			// A set scaled128 divides the raw value by 128, e.g. 256 becomes 2.0.
			double vv = series.scaled128?(series.currentValue)*1d/128:series.scale(series.currentValue);
			
			if(series.sumB<vv){
				series.sumB = vv;
			}
			
			if(series.minB>vv){
				series.minB = vv;
			}

			// Frame 1 clears the series, so a read from the start replaces earlier points.
			if(series.chartSeries==null){
				series.chartSeries = new XYSeries(seriesKey);
			}else if(frame==1){
				series.chartSeries.clear();
			}

			series.chartSeries.add(frame,series.scaled128?(series.currentValue)*1d/128:series.scale(series.currentValue));
			return;
		}
		
		double value = series.scaled128?series.currentValue*1d/128:series.scale(series.currentValue);
		
		if(series.sumA<value){ //设置滤波极大值
			series.sumA = value;
		}
		
		if(series.minA>value){ //设置滤波极小值
			series.minA = value;
		}
		
		//设置实时极值
		if(series.maxValue<value){
			series.maxValue = value;
		}
		
		if(series.minValue>value){
			series.minValue = value;
		}
		//设置实时极大极小值结束		
		
		// A preview (filter) read leaves the sums of the full read alone.
		if(!preview){
			series.sumC += value; //总和
			series.valueC += series.currentValue; //原始值总和
			if(series.currentValue!=0||!series.inMillis){
				series.countC++; //条数	
			}
			
			series.average = (float)(series.valueC*1d/series.countC); //平均值
		}
		
		if(preview){ //缩略图
			series.aggregatedSeries.add(frame, series.scaled128?series.currentValue*1d/128:series.scale(series.currentValue), false);
		}else{		 
			if(series.rawSeries==null){
				int capacity = 86400;
				series.rawSeries = new SeriesData(capacity);
			}
			series.rawSeries.add(frame, series.scaled128?series.currentValue*1d/128:series.scale(series.currentValue), false);
		}
	}
		
	public int readValues(StatsRecorder series,int frame,byte[] data,int pointer){
		int value = 0;
		
		if(preview){ //处理缩略图
			if(series.aggregatedSeries==null){
				pointer += 4;
				return pointer; //无视没有的曲线
			}
			
			pointer = parseValue(series,frame,data,pointer,value);
		}else{		 //处理普通曲线
			pointer = parseValue(series,frame,data,pointer,value);
		}
		
		return pointer;
	}
	
	/**
	 * The read order must match the record layout: a 4-byte frame, then 4 bytes per value. When
	 * direct, the two latencyStats values (8 bytes) and 16 bytes per groupStats entry are stepped over, not read.
	 */
	public void parseRecord(TaskNode fileNode,byte[] data,boolean direct){
		int pointer = 0;
		int frame = 0;		
		
		frame = (int)(ByteFileUtil.getValue(data,pointer,4));
		pointer += 4;
		
		pointer = readValues(fileNode.metrics.requestStats.runningCounter,frame,data,pointer);
		
		pointer = readValues(fileNode.metrics.requestStats.successCounter,frame,data,pointer);
		
		pointer = readValues(fileNode.metrics.requestStats.failedCounter,frame,data,pointer); 

		pointer = readValues(fileNode.metrics.requestStats.totalCounter,frame,data,pointer); 
		 
		if(fileNode.metrics.latencyStats!=null){
			if(direct){ //直连时跳过
				pointer += 2*4;
			}else{
				pointer = readValues(fileNode.metrics.latencyStats.wholeTran,frame,data,pointer); 
				pointer = readValues(fileNode.metrics.latencyStats.wholeTranStd,frame,data,pointer);  	
			}
		}
		
		pointer = readValues(fileNode.metrics.ioStats.request,frame,data,pointer);
		
		pointer = readValues(fileNode.metrics.ioStats.response,frame,data,pointer);
		
		pointer = readValues(fileNode.metrics.throughputStats,frame,data,pointer);
		
		if(fileNode.metrics.sendThroughputStats!=null)
			pointer = readValues(fileNode.metrics.sendThroughputStats,frame,data,pointer); 
		
		if(fileNode.metrics.channelStats!=null){
			int size = fileNode.metrics.channelStats.length;
			for(int i=0;i<size;i++){
				pointer = readValues(fileNode.metrics.channelStats[i],frame,data,pointer);
			}
		}
		
		if(fileNode.metrics.groupStats!=null){
			if(direct){ //直通
				pointer += 16*fileNode.metrics.groupStats.length;	
			}else{
				int size = fileNode.metrics.groupStats.length;
				for(int i=0;i<size;i++){
					pointer = readValues(fileNode.metrics.groupStats[i].pane11,frame,data,pointer);
					pointer = readValues(fileNode.metrics.groupStats[i].pane10,frame,data,pointer);			
					pointer = readValues(fileNode.metrics.groupStats[i].pane9,frame,data,pointer);
					pointer = readValues(fileNode.metrics.groupStats[i].pane8,frame,data,pointer);
				}
			}			
		}
		
		if(fileNode.metrics.memoryStats!=null){
				pointer = readValues(fileNode.metrics.memoryStats.success,frame,data,pointer);
				pointer = readValues(fileNode.metrics.memoryStats.failed,frame,data,pointer);
				pointer = readValues(fileNode.metrics.memoryStats.connectionTime,frame,data,pointer);
				pointer = readValues(fileNode.metrics.memoryStats.running,frame,data,pointer);
		}
		
		if(fileNode.metrics.cpuStats!=null){
			pointer = readValues(fileNode.metrics.cpuStats.success,frame,data,pointer);
			pointer = readValues(fileNode.metrics.cpuStats.failed,frame,data,pointer);
		}
	}		
	
	//返回帧号，设置数据值
	public int parseGroupRecord(MonitorAgentNode fileNode,byte[] data){
		int pointer = 0;
		int frame = 0;		
		
		frame = (int)(ByteFileUtil.getValue(data,pointer,4));
		pointer += 4;
		
		int index = -1;
		ItemNode curvePointer = null;
		
		//每6位为一组，短整型和float型
		while(pointer<data.length){ 						
			// Items are 6 bytes: a 2-byte curve index and a 4-byte value. An unknown index skips
			// only the value.
			index = (int)(ByteFileUtil.getValue(data,pointer,2));
			pointer += 2;
		
			curvePointer = fileNode.childMap.get(index);
			if(curvePointer!=null){
				pointer = readValues(curvePointer.node,frame,data,pointer);				
			}else{
				pointer += 4;
			}
		}	
		
		return frame;
	}

	public void readValuesPlain(StatsRecorder series,int frame,int value){
		if(preview&&series.aggregatedSeries==null){
			return; //未找到对应的数据
		}
		
		parseValue(series,frame,null,0,value);
	}
	
	public void parseSeriesRecord(MediaStatsNode roseRoot,byte[] data,int frame){
		int pointer = 0;
		int value = 0;
		
		// The record starts with a one-byte length followed by that many bytes; skip them, the
		// length byte itself, then 4 and 2 more bytes. Each field below advances the pointer
		// whether or not its series is enabled, so offsets stay fixed. index counts only enabled
		// fields, so statsRows holds just the enabled series in this order.
		pointer += data[pointer]+1+4+2;
		int index = 0;
		if(roseRoot.settings.boolSetting19){
			value = (int)(ByteFileUtil.getValue(data,pointer,2));			
			readValuesPlain(roseRoot.statsRows[index],frame,value);
			index++;
		}
		pointer += 2;
				
		if(roseRoot.settings.boolSetting17){
			value = (int)(ByteFileUtil.getValue(data,pointer,2));
			readValuesPlain(roseRoot.statsRows[index],frame,value);
			index++;
		}
		pointer += 2;
		
		if(roseRoot.settings.boolSetting27){
			value = (int)(ByteFileUtil.getValue(data,pointer,4));
			readValuesPlain(roseRoot.statsRows[index],frame,value);
			index++;
		}
		pointer += 4;

		if(roseRoot.settings.boolSetting25){
			value = (int)(ByteFileUtil.getValue(data,pointer,2));
			readValuesPlain(roseRoot.statsRows[index],frame,value);
			index++;
		}
		// The field is read as 2 bytes but occupies 8.
		pointer += 8;
		
		if(roseRoot.settings.boolSetting23){
			value = (int)(ByteFileUtil.getValue(data,pointer,2));
			readValuesPlain(roseRoot.statsRows[index],frame,value);
			index++;
		}
		pointer += 2;
		
		if(roseRoot.settings.boolSetting21){
			value = (int)(ByteFileUtil.getValue(data,pointer,2));
			readValuesPlain(roseRoot.statsRows[index],frame,value);
		}
		
		if(groupMode>0){			
			if(frame>nextBoundary){				
				// With startFrame 0 and segmentCount 4, frame 5 moves the boundary to (5/4+1)*4 =
				// 8.
				nextBoundary = startFrame+((frame-startFrame)/(segmentCount)+1)*(segmentCount);
			}
		}
	}
	
	public File resolveDpetFile(TaskNode fileNode){
		File file = null;
				
		String fileName = null;
		// A node with one child takes its file name from that child.
		if(fileNode.getChildCount()==1){
			TaskNode pNode = (TaskNode)fileNode.getChildAt(0);
			fileName = (String)pNode.getUserObject();	
		}else{
			fileName = (String)fileNode.getUserObject();	
		}
		
		if(seriesMode){
			fileName = fileNode.seriesLabel;
		}
		
		fileName = basePath + "/" + fileName + ".dpet";
		file = new File(fileName);
		if(!file.exists()){
			InputFilters.showWarning(ToolConfig.mainFrame, Resources.message("errorFile",fileName));
			return null;
		} 
		return file;
	}
	
	public File resolveMpetFile(ResourceNode roseRoot,boolean first){
		File file = null;
		String temp = roseRoot instanceof MonitorAgentNode?((MonitorAgentNode)roseRoot).content:
			((MediaStatsNode)roseRoot).label;		
		// The first file of a series carries a "1" suffix.
		String fileName = basePath + "/" + temp + (first?"1":"") + ".mpet";
		file = new File(fileName);
		if(!file.exists()){
			// In series mode, fall back to the node text before "[", but only when "[" is not its
			// first character.
			if(seriesMode){ //找不到的
				String s = (String)roseRoot.getUserObject();
				int pointerS = s.indexOf("[");
				if(pointerS>0){
					s = s.substring(0,pointerS);
					
					File file2 = new File(basePath + "/" + s + ".mpet");
					if(file2.exists()){
						return file2;
					}
				}
			}
			InputFilters.showWarning(ToolConfig.mainFrame, Resources.message("errorFile",fileName));
			return null;
		}
		return file;
	}
	
	//返回offset起点和终点
	public long[] listBoundsPlain(FileInputStream fis,long fileSize,int unitSize){
		long[] offsets = new long[2];
		offsets[1] = fileSize;
		
		try{
			if(endFrame>0){
				offsets[1] = (endFrame+1)*unitSize;
				if(offsets[1]>fileSize){
					offsets[1] = fileSize;
				}
			}
			
			if(startFrame>0){
				int temp = (startFrame-1)*unitSize;
				if(temp<fileSize){					
					fis.skip(temp); //跳过不需要数据
					offsets[0] = temp;
				}else{
					offsets[0] = fileSize;
				}
			}
		}catch(Exception ex){
			
		}
		
		return offsets;
	}
	
	//返回offset起点和终点
	public long[] listBounds(FileInputStream fis,long fileSize,ArrayList<int[]> list){
		long[] offsets = new long[2];
		offsets[1] = fileSize;
		
		try{
			if(startFrame>0){
				int temp = locateOffset(list,startFrame,true);
				if(temp<fileSize){					
					// This skip happens before the read loop, so offsets[0] must match the stream
					// position.
					fis.skip(temp); //跳过不需要数据
					offsets[0] = temp;
				}else{
					offsets[0] = fileSize;
				}
			}else{
				// Reading from the start uses the first segment's record size. The second segment,
				// if any, becomes the pending switch.
				buffer = new byte[list.get(0)[1]]; 
				if(list.size()>1){
					pendingSegment = new int[3];
					
					int[] seg = list.get(1);
					pendingSegment[0] = seg[0]-MonitorAgentNode.FORMAT_VERSION; //设置帧号
					pendingSegment[1] = seg[1]; //设置头大小
					pendingSegment[2] = 1; //文件号					
				}
			}	
			
			if(endFrame>0){
				offsets[1] = locateOffset(list,endFrame,false);
				if(offsets[1]>fileSize){
					offsets[1] = fileSize;
				}
			}
		}catch(Exception ex){
			
		}
		
		return offsets;
	}
	
	//返回帧号对应的文件位置，并初始化第一个缓存
	public int locateOffset(ArrayList<int[]> list,int frame,boolean start){
		int offset = 0;
		int index = 0;
		int[] node = list.get(0);
		int[] next = null;
		
		int total = list.size();
		if(total==1){ //每个文件段数据一样多
			offset = (int)(frame/(MonitorAgentNode.FORMAT_VERSION))*node[1];			
		}else{ //相邻文件可能段数据一样多
			for(int i=1;i<total;i++){
				index = i;
				next = list.get(i);
				
				if(next[0]<frame){					
					offset += (int)((next[0]-node[0])*node[1]/MonitorAgentNode.FORMAT_VERSION);
				}else{
					break;
				}
				
				node = next;
			}
			
			int frameSkip = frame-node[0];		
			offset += (int)(frameSkip*node[1]/MonitorAgentNode.FORMAT_VERSION);
		}
		
		if(start){ //初始化缓存
			buffer = new byte[node[1]]; //初始化缓存
			if(next!=null&&next!=node){
				pendingSegment = new int[3];
				pendingSegment[0] = next[0]-MonitorAgentNode.FORMAT_VERSION; //设置帧号
				pendingSegment[1] = next[1]; //设置头大小
				pendingSegment[2] = index; //文件号
			}
		}
				
		return offset;
	}
	
	//返回跳过后的位置
	public long skipPlain(FileInputStream fis,long fileSize,int unitSize,long offset){
		try{
			long skipLength = 0;
			skipLength = (segmentCount)*unitSize;
			offset += skipLength;
					
			if(offset<fileSize){
				fis.skip(skipLength); //跳过不需要数据
			}
		}catch(Exception ex){
			
		}
	
		return offset;
	}
	
	/**
	 * When a skip of segmentCount frames crosses segment starts, the bytes are summed per segment
	 * using each segment's record size. An overshoot (range<0) is given back at the current size,
	 * so the offset lands on a record boundary.
	 */
	public long skipVariable(FileInputStream fis,long fileSize,int unitSize,int frameIndex,long offset,int urlCount,MonitorAgentNode groupNode){
		try{
			long skipLength = 0;
			if(pendingSegment==null){ //已到最大段
				skipLength = (segmentCount/(MonitorAgentNode.FORMAT_VERSION))*unitSize; //不缓存，整段跳过
			}else if(frameIndex+segmentCount>pendingSegment[0]){ //有记录段头
				int range = segmentCount;
				int length = 0;
				while(range>0){
					if(pendingSegment!=null){
						length = pendingSegment[0]-frameIndex;						
					}else{
						length = range;
					}
					skipLength += (length/(MonitorAgentNode.FORMAT_VERSION))*unitSize;
					range -= length;					
					if(range>0){ 
						frameIndex = pendingSegment[0]; //更新已找到位置
						unitSize = pendingSegment[1]; //更新已找到的头大小 
						advanceSegment(urlCount,groupNode);
					}else if(range<0){
						skipLength -= ((0-range)/(MonitorAgentNode.FORMAT_VERSION))*unitSize;						
						break;
					}else{
						if(pendingSegment!=null){
							advanceSegment(urlCount,groupNode);
						}
						break;
					}
				}
			}else{				
				skipLength = (segmentCount/(MonitorAgentNode.FORMAT_VERSION))*unitSize; //不缓存，整段跳过
				
				if(frameIndex+segmentCount==pendingSegment[0]){ //正好到达下一段起点
					advanceSegment(urlCount,groupNode);
				}
			}			
			offset += skipLength;
					
			if(offset<fileSize){
				fis.skip(skipLength); //跳过不需要数据
			}	
		}catch(Exception ex){
			
		}
		
		return offset;
	}
	
	/**
	 * Each thread reads another file node into this same reader and updates the shared counter.
	 * readFileNode waits for the counter to reach 0.
	 */
	public void startThreads(TaskNode fileNode){
		TaskNode pNode = (TaskNode)fileNode.getNextNode();
		while(pNode!=null){
			if(!pNode.hasError){
				incrementThreads(); //线程加1	
				
				final TaskNode fn = pNode;
				new Thread(){
					@Override
					public void run(){
						readFileDirect(fn);
						decrementThreads(); //线程减1
					}
				}.start();
			}
			
			pNode = (TaskNode)pNode.getNextSibling();
		}
	}
	
	public void readFileDirect(TaskNode fileNode){
		// A chart that already has items needs no reload.
		if(fileNode.metrics.requestStats.totalCounter.rawSeries.series.getItemCount()>0){
			return; //页面已加载初始数据，不需要启动线程
		}
		
		long offset = 0;
		
		try{						
			File file = resolveDpetFile(fileNode);
			if(file==null){
				return;
			} 
			
			FileInputStream fis = new FileInputStream(file);
			long fileSize = file.length();
			
			//公用参数
			byte[] data = new byte[fileNode.metrics.estimatedSize];
			long[] bounds = listBoundsPlain(fis,fileSize,fileNode.metrics.estimatedSize);
			offset = bounds[0];
			fileSize = bounds[1];	
			
			while(offset<fileSize){
				fis.read(data);		
				parseDirectRecord(fileNode,data); //处理数据				
				
				offset += data.length;						
				if(ToolConfig.step==0&&segmentCount>0){
					offset = skipPlain(fis,fileSize,fileNode.metrics.estimatedSize,offset);					
				}
			}
			
			fis.close();
		}catch(Exception ex){
			AnalysisLog.error(getFormat(), "", ex);
		}
	}
	
	public void parseDirectRecord(TaskNode fileNode,byte[] data){
		int pointer = 0;		
		
		int frame = (int)(ByteFileUtil.getValue(data,pointer,4));
		// Skip the frame and the four requestStats values, as parseRecord reads them. The 3*4 below covers
		// the two ioStats values and throughputStats.
		pointer += 5*4;	

		pointer = readValues(fileNode.metrics.latencyStats.wholeTran,frame,data,pointer); 
		pointer = readValues(fileNode.metrics.latencyStats.wholeTranStd,frame,data,pointer);

		pointer += 3*4;
		 
		if(fileNode.metrics.sendThroughputStats!=null)
			pointer += 4; 
		
		if(fileNode.metrics.channelStats!=null){
			int size = fileNode.metrics.channelStats.length;
			pointer += 4*size;
		}
		
		if(fileNode.metrics.groupStats!=null){
			int size = fileNode.metrics.groupStats.length;
			for(int i=0;i<size;i++){
				pointer = readValues(fileNode.metrics.groupStats[i].pane11,frame,data,pointer);
				pointer = readValues(fileNode.metrics.groupStats[i].pane10,frame,data,pointer);			
				pointer = readValues(fileNode.metrics.groupStats[i].pane9,frame,data,pointer);
				pointer = readValues(fileNode.metrics.groupStats[i].pane8,frame,data,pointer);
			}				
		}
	}
	
	/**
	 * Changed from several threads, so all access goes through the synchronized methods.
	 */
	int activeThreads = 0;
	public synchronized void incrementThreads(){
		activeThreads++;
	}
	public synchronized void decrementThreads(){
		activeThreads--;
	}
	public synchronized int getActiveThreads(){
		return activeThreads;
	}
	
	public String getFormat(){
		return "PET23";
	}
}
