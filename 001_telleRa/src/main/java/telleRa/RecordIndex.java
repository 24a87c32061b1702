package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecordIndex	{
	public ArrayList<Triple> records;
		
	public RecordIndex ()	{
		records = new ArrayList<Triple> ();
	}
	
	public void readRecords(MediaSeriesRecord itOne) {
		try	{
			String file_name;
			file_name = ToolConfig.baseName+"/"+MediaRecordTableModel.current.label+"1.mpet";
			
			File file = new File(file_name);
			FileInputStream fi = new FileInputStream(file);
			
			long file_len = file.length();
			if (file_len > itOne.endOffset) file_len = itOne.endOffset;
			long st_pos = itOne.startOffset;
			long position = st_pos;
	        
	     	fi.skip(position);
		
	     	byte[] buf = new byte[8];			
	     	byte[] buf2 = new byte[4];
	     	int content_len;			
	     	int sbuffer_pos = 0;
	     	// Each record starts with an 8-byte header and a 1-byte total length. content_len
	     	// counts those 9 bytes, so position advances by it. Scanning starts at itOne.startOffset and stops
	     	// at the smaller of the file length and itOne.endOffset.
	     	while (position < file_len)	{
	     		fi.read(buf);
		    	content_len = fi.read();
		     	int rectype =(int)ByteFileUtil.getLong(buf,sbuffer_pos);
		    		    	
		     	if (rectype == itOne.index) {
		     		fi.read(buf2);
					int tm = ByteFileUtil.getValue(buf2,0,4);
					// 13 is 8 header bytes, 1 length byte and 4 time bytes, so a 50-byte record
					// yields 37 content bytes.
					byte[] content = new byte[content_len-13];
					
					fi.read(content);

					parseRecord(MediaRecordTableModel.current, content,tm);
				}
				else {
					// Only the 9 header bytes have been consumed at this point.
					fi.skip(content_len-9);
				}
				position += content_len;
	     	}
	     	fi.close();
	     	
	     	
		}
		catch(Exception e)	{
			AnalysisLog.error(getModuleId(),"",e);
		}
	}
	
	public void parseRecord(StatsNode dlgData, byte[]pdata, int tm)	{
		int indx = 0;
		
		indx +=1;
		int t_len = pdata[indx - 1];
		// Skips a field prefixed by its 1-byte length, then 4, 2 and 8 fixed bytes. With a length
		// of 5, indx reaches 20.
		indx += t_len;
		indx += 4;
		indx += 2;
		indx += 8;
		
		if (dlgData.options.hostSet) {
			int rt = ByteFileUtil.getValue(pdata,indx,2);
			if (rt > 0) {
				Triple	rIndex = new Triple();
				
				rIndex.first = tm;
				rIndex.second = rt;
				// Moves past the 2 bytes of rt and 4 more bytes to the 2-byte value stored in third.
				indx +=6;
				rIndex.third = ByteFileUtil.getValue(pdata,indx,2);
				
				records.add(rIndex);
			}
			
		}
	}
	
	public String getModuleId() {
		return "PET177";
	}
	
}
