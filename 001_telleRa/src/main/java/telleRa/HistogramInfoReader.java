package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads "<dir>/<filename>_webInfo". When the file is missing, no stream opens, records stays null
 * and run() does nothing.
 */
public class HistogramInfoReader extends ReaderTask {
	
	public ArrayList<FragmentSample> records = null;

	int filterType = 0;
	String filterValue = null;
	
	
	public HistogramInfoReader(String filename, String dir, int filterType, String filterValue, long size) {
		try {
			final File f = new File(dir + "/" + filename + "_webInfo");
			if(!f.exists()) {
				return;
			}	
			
			
			this.filterType = filterType;
			this.filterValue = filterValue;
						
			// Initial capacity is capped at 2,000,000; a size of 5,000,000 gives 2,000,000.
			int count = size > 2000000 ? 2000000 : (int)size;
			records = new ArrayList<FragmentSample>(count);
			
			
			input = new FileInputStream(f);
			fileLength = f.length();
			bytesRead = 0;
			minIndex = MonitorState.activeCount;
			// maxIndex keeps its prior value unless MonitorState.readyCount is positive.
			if(MonitorState.readyCount > 0)
				maxIndex = MonitorState.readyCount;			
			
		}catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}
	
	public void run() {
		if(input == null) {
			return;
		}
		parse();
		closeStream();		
		stopped = true;
	}
	
	public void parse(){
		try {			
			byte[] buf = new byte[4];
			
			long currentSec = 0;
			FragmentSample re = new FragmentSample();
			while(bytesRead < fileLength && !stopped) {
											
				// Each block is a 4-byte length followed by that many bytes. A header shorter than
				// 4 bytes ends the parse.
				int read = input.read(buf);
				if(read < 4) {
					break;
				}
				int contentLen = ByteFileUtil.getValue(buf, 0, 4);
				byte[] contents = new byte[contentLen];
				input.read(contents);
				// The offset includes the header: a 100-byte block adds 104.
				bytesRead += contentLen + 4;
				
				// Bytes 2-5 hold the block's seconds. Blocks outside [minIndex, maxIndex] are skipped, and
				// the first block past maxIndex stops reading.
				int sec = ByteFileUtil.getValue(contents, 2, 4);
				if(sec < minIndex || sec > maxIndex) {//不在指定的时间范围内，不保存
					advance(contentLen);
					if(sec > maxIndex) break;
					continue;
				}
				
				// Entries start at offset 27 and take 24 bytes each; a 75-byte block holds entries
				// at 27 and 51.
				int pos=27;
				while(pos < contents.length) {
					TranRecord webRec = new TranRecord();					
					
					// High 5 bits of byte 22 go to errorCount, high 2 bits of byte 2 to failCount, low 6 bits
					// to level. For example, byte 0xC5 gives failCount = 3 and level = 5.
					webRec.errorCount = (contents[pos + 22] & 0xf8)/8;
					webRec.failCount = (contents[pos + 2] & 0xc0)/64;
							
					webRec.level = (contents[pos + 2] & 0x3f);
					
					webRec.totalTime = ByteFileUtil.getValue(contents, pos + 6, 3);//相对时间
					if(webRec.level == 1) {
						// The high bits of byte 22 are cleared in place before bytes 22-23 are
						// read as the type; errorCount was already taken from them.
						contents[pos+22] = (byte)(contents[pos+22]&0x07);
						int type = ByteFileUtil.getValue(contents, pos + 22, 2);
							
						if(type <= 0) {
							webRec.name = "";
						}
						else {							
							if(type < 100) {//2位的类型
								webRec.name = RunWebDetailSummary.methodName(type);
							}
							else {
								webRec.name = String.valueOf(type);
							}
						}
					}

					pos += 24;
					
					if(webRec.errorCount == 0 
							|| webRec.errorCount == 1
							|| webRec.errorCount == 10) {//这三类是有效数据
						//筛选ws数据
						if((webRec.level == filterType && filterType != 1) || (filterType == 10000 && webRec.failCount >= 2) || 
								(filterType == 1 && webRec.name != null && filterValue.equals(webRec.name))) {
							// Counts are per whole second of sec + totalTime/1000. Moving forward starts
							// a new record, and equal or earlier times add to the current one. For
							// example, sec 100 with totalTime 1500 and 1900 gives second 101 with a
							// count of 2.
							if(currentSec == 0) {
								currentSec = sec + webRec.totalTime/1000;
								re.index = (int)currentSec;
								re.count++;
							}
							else{
								long next = sec + webRec.totalTime/1000;
								if(next - currentSec > 0) {
									records.add(re);
									//新纪录
									re = new FragmentSample();
									re.index = (int)next;
									re.count = 1;
								
									currentSec = next;
								}
								else {
									re.count++;
								}
							}
						}
					}
			
				}//end每条大消息循环
				advance(contentLen);					
			}//end总循环 		
			// Appends the last record, which the loop never adds itself.
			if(re.index != -1) {
				records.add(re);
			}
			
		}catch(Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}//end parse()
	
	public void advance(int contentLen) {
		// Reports the block plus its 4-byte header.
		MonitorState.addTotalBytes(contentLen + 4);
	}
	
	public void closeStream() {		
		try {
			if(input != null) {
				input.close();
			}
		}catch(Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public String getTag() {
		return "PET55";
	}
}
