package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Build B's loss-trace reader of one media record (port of 005 TraceIndex over build B's StatsNode):
 * the loss entries of the record's stream read from the .mpet file.
 */
public class MediaTraceIndex {


	public ArrayList<IntCounters> entries = new ArrayList<IntCounters>();;

	public void load(MediaSeriesRecord i){
		try{
			String filePath = ToolConfig.baseName +"/"+ MediaRecordTableModel.current.label + "1" +  ".mpet";
			File f = new File(filePath);
			FileInputStream is = new FileInputStream(f);
			long size = f.length();
			if(size > i.endOffset){
				size = i.endOffset;
			}
			long  index = i.startOffset;
			is.skip(index);
			byte[] buf = new byte[8];
			byte[] buf1 = new byte[4];	
			int traceLen = 0;
			
			while(index < size){
				is.read(buf);
				traceLen = is.read();
				if(ByteFileUtil.getLong(buf, 0) == i.index){					
					is.read(buf1);
					int ms = ByteFileUtil.getValue(buf1, 0, 4);
					byte[] msg = new byte[traceLen - 13];
					is.read(msg);
					parseRecord(MediaRecordTableModel.current, msg, ms);
				}else{
					is.skip(traceLen - 9);			
				}	
				index += traceLen;
			}
			is.close();	
		}catch(Exception e){
			AnalysisLog.error(getName(), "", e);
		}
	}
	
	public void parseRecord(StatsNode item,byte[] buf,int traceTime){
		int index = 0;
		int traceLen = buf[index++] + 1;
		traceLen += 6;	
		traceLen += 8;
		if(item.options.hostSet){
			int len = ByteFileUtil.getValue(buf, traceLen, 2);
			if(len > 0){
				IntCounters ii = new IntCounters();
				ii.first = traceTime;
				ii.second = len;
				traceLen += 6;
				len = ByteFileUtil.getValue(buf, traceLen, 2);	
				ii.third = len;				
				entries.add(ii);
			}
		}	
	}
	
	public String getName(){
		return "PET169";
	}
}
