package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;

//a thread class to read PET101 data from a local file   
public class Pet101Reader implements Runnable {
	public boolean finished = false;
	public int rowCount = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
	/**
	 * These defaults accept every id, value and count; -1 in a filter means that filter is off.
	 */
	int minId = 0, maxId = 2147483647, minValue = 0, maxValue = 2147483647, typeFilter = -1; 
	int minCount = 0, maxCount = Integer.MAX_VALUE, sideFilter = -1, variantFilter = -1;
	String nameFilter = null;
	FileInputStream input = null; 
	public long endOffset, offset = 0;
	LogResultTableModel model;
    boolean stop = false, previewMode = false; 
    public int foundMaxValue = 0; 
    public int foundMinValue = Integer.MAX_VALUE; 
    public int foundMaxCount = 0; 
    public int foundMinCount = Integer.MAX_VALUE; 
    public int matchCount = 0; // PET data record count fits all filters
    
	public Pet101Reader(String dpName, long fromOffset, long limitSize, String folder, LogResultTableModel model) {
		try {
			// If the file is missing, input stays null and run() returns at once.
			File file = new File(folder + "/" + dpName + "_webInfo");
			if (!file.exists())
				return;			
			this.model = model;
			input = new FileInputStream(file);
			endOffset = file.length();
			
			if (fromOffset > 0)
				input.skip(fromOffset);
			offset = fromOffset;
			// limitSize caps the absolute end offset and does not count from fromOffset.
			if (limitSize > 0 && limitSize < endOffset) // use given a limit size
				endOffset = limitSize;			
		}
		catch(Exception e) {
			AnalysisLog.error(getFormatName(), "", e);
		}
	}
	
	// configure the filters
	public void configure(int type, int minId, int maxId, int minValue, int maxValue, 
			int minCount, int maxCount, int side, int variant, String variantName, boolean previewMode) {
		try {
			this.previewMode = previewMode; 
			typeFilter = type;
			sideFilter = side; 
			variantFilter = variant; 
			nameFilter = variantName;
			
			// A 0/0 pair keeps the defaults. A max is taken only when positive and above the min,
			// e.g. min 5 with max 3 gives the range 5 to the default maximum.
			if (minId != 0 || maxId != 0) {
				this.minId = minId;
				if (maxId > 0 && maxId > minId)
					this.maxId = maxId;
			}
			if (minValue != 0 || maxValue != 0) {
				this.minValue = minValue;
				if (maxValue > 0 && maxValue > minValue)
					this.maxValue = maxValue;			
			}
			if (minCount != 0 || maxCount != 0) {
				this.minCount = minCount;
				if (maxCount > 0 && maxCount > minCount)
					this.maxCount = maxCount;		
			}
		}
		catch(Exception e) {
			AnalysisLog.error(getFormatName(), "", e);
		}
	}
	
	// read all records, then close the stream
	public void run() {
		if (input == null)
			return;
			
		readRecords();
		closeStream();
		finished = true;
	}

	// with a while loop to read PET101 data record, conditions can be set to exit from the loop
	public void readRecords() { 
	    long offsetStart, offsetEnd, timeStart, offset2;
		int i, number, length, type, id, side, variant = -1, start = 0;
		long temp = -1;
		String variantName = null;
	    byte buf[], length_buf[] = new byte[4]; 
	    TaskLogInfo row = null;
	    TranRecord data;

		try { 
			while (offset < endOffset && stop == false && finished == false) { 
				// Each record is a 4-byte length followed by that many bytes; at least 23 are
				// needed because byte 22 is read.
				if (input.read(length_buf) < 4) {
					break;
				} 					
				length = ByteFileUtil.getValue(length_buf, 0, 4); // data length
				// a record must hold its header fields and fit in the rest of the file
				if (length < 23 || length > input.available()) {
					break;
				}
				buf = new byte[length];
				input.read(buf);
				offsetStart = offset;				
				MonitorState.addTotalBytes(length_buf.length + length);
				// offset moves past prefix and body, so offsetStart marks the length prefix of
				// this record.
				offset += length + length_buf.length;

				type = ByteFileUtil.getValue(buf, 0, 2); 

				// filter by type
				if (typeFilter != -1 && type != typeFilter)
					continue;
				
				id = ByteFileUtil.getValue(buf, 2, 4); // id 
				
				// filter by id
				if (id < minId || id > maxId) {
					// The first id above maxId stops the whole read; no later record is looked at.
					if (id > maxId)
						stop = true;
					continue;
				}
				
				// A zero byte 22 gives side 1. sideFilter 0 keeps only side 1 records; a positive
				// sideFilter keeps only side 0.
				side = buf[22] == 0 ? 1 : 0; // data record side 
				
				// filter by side 
				if (sideFilter != -1 && 
					(sideFilter == 0 && side == 0 || sideFilter > 0 && side != 0))
						continue;
				
				number = 0;
				// Units start at byte 27 and are 24 bytes each; a unit starting 0xF9FF ends the
				// scan.
				i = 27;			
				offsetEnd = 0;
				timeStart = -1;
				offset2 = 0;
				start = 0;
				variant = -1;
				variantName = null;
				
				int endTime = -1, endTimeHigh = 0;   
				
				while (i < buf.length) {
					if (ByteFileUtil.getValue(buf, i, 2) == 0xF9FF) { 
						// marker unit, take its values and stop                            
						endTime = MonitorState.readOptionalInt(buf, i);	
						endTimeHigh = ByteFileUtil.getValue(buf, i + 6, 4);   
						break;
					}		
					data = RunWebDetailSummary.parseRecord(i, buf, false, 
							MonitorState.overTimeout == 100000000);					
					// A unit of kind 0, 1 or 10 with a positive variant sets both fields, later
					// ones overriding; "777" is taken only while no name is set.
					if (data.level > 0 && (data.errorCount == 0 || data.errorCount == 1 || data.errorCount == 10)) {
						variant = data.level;
						variantName = data.name;
					}
					else if (variantName == null && "777".equals(data.name))						
						variantName = data.name;
					i += 24;  				
					if (data.errorCount == 0) {
						if (timeStart == -1) {
							timeStart = data.totalTime;
							start = data.sampleCount;
						}
						if (data.sumTime > 0 && data.sumTime > offsetEnd)
							offsetEnd = data.sumTime;
						else if (offsetEnd < data.minTime) {
							offsetEnd = data.minTime; 
						}
						number += 1; 
					}
					else if (data.errorCount == 4) {
						offset2 += (data.sumTime - data.minTime);
					}
					else if (data.errorCount == 10) {
						number += 1; 
						if (timeStart == -1) {
							timeStart = data.totalTime;
							start = data.sampleCount;							
						}
						if (offsetEnd < data.minTime) {
							offsetEnd = data.minTime; 
						}
					}
					else if (data.errorCount == 1) {
						number += 1; 
						if (timeStart == -1) {
							timeStart = data.maxTime;
						}
						if (offsetEnd < data.sumTime)
							offsetEnd = data.sumTime;
					}					
				}				
				
				// Span = latest end - first start - gaps + start, e.g. 5000 - 1000 - 300 + 20 =
				// 3720; results of zero or below become 1, and a marker value replaces it.
				offsetEnd = offsetEnd - timeStart - offset2 + start;				
				if (offsetEnd <= 0)
					offsetEnd = 1;
				// use the value of the marker unit if present
				if (endTime >= 0) {
					offsetEnd = endTime;
				}
				
				// filter by values
				if (side != 0) { 
					if (offsetEnd < minValue || offsetEnd > maxValue) { 
						continue;			
					}
				}
 				else{ // filter variant
					if (sideFilter == 1 && variantFilter > 0 && variant != variantFilter) {
						continue;
					}
					else if (sideFilter == 1 && variantFilter == 1 && nameFilter != null && variantName != null && !variantName.equals(nameFilter)) {
						continue;
					}
				}
				 
				// filter by count of data records
				if (number < minCount || number > maxCount) {
					continue;
				}
				
				// Value extremes and matchCount cover side 1 records only; count extremes cover
				// every accepted record.
				if (side != 0) {
					matchCount ++;
					if (offsetEnd > foundMaxValue)
						foundMaxValue = (int) offsetEnd;
					if (offsetEnd < foundMinValue)
						foundMinValue = (int) offsetEnd;
				}
				if (number > foundMaxCount)
					foundMaxCount = number;
				if (number < foundMinCount)
					foundMinCount = number;
				
				// extract a webInfo data record
				if (rowCount < MonitorState.pageNumber) {
					row = new TaskLogInfo(); 
					row.phase = rowCount + 1;
					row.step = id;
					row.rounds = ByteFileUtil.getValue(buf, 14, 2) + endTimeHigh * 0x10000;
					// Bytes 14 and 15 were just used above and are zeroed so the read at offset 14
					// leaves them out.
					buf[14] = 0;
					buf[15] = 0;
					temp = ByteFileUtil.getLong(buf, 14);
					row.timestamp = temp;
					row.total = type;
					// Stored inverted so it equals the sideFilter value that keeps this record.
					row.count = side != 0 ? 0 : 1;         			
					row.errors = variant; 
					row.code = (int) offsetEnd;
					row.flag = number; 
					row.setStatus(variantName);
					row.state = length;         			
					row.elapsed = offsetStart; // used for locate this record
					// add this row after reading a whole PET101 data
					model.rows.add(row);      
		    		model.fireTableRowsInserted(rowCount, rowCount);
		    		
		    		if (rowCount + 1 == MonitorState.pageNumber) {
		    			// read required records in preview mode
		        		if (previewMode)
		    				stop = true;
		    		}
				}					
	    		
				// Filtered records skip this point, so rowCount and the saved offsets count
				// accepted records only.
				addOffsetIfDue(offsetStart);
	    		rowCount ++;
			}	// while 
			
			// add the offset of end of data
			if (previewMode == false)
				MonitorState.recentTimes.add(Long.valueOf(endOffset));			
		} 
		catch (Exception e) {     
			AnalysisLog.error(getFormatName(), "", e);
		} 
	}
	
	public void addOffsetIfDue(long offset) {
		// Saves the start of every MonitorState.pageNumber-th accepted record, taken before rowCount grows, e.g. with
		// 100 the 1st, 101st and 201st.
		if (previewMode == false && rowCount % MonitorState.pageNumber == 0 ) {
			MonitorState.recentTimes.add(Long.valueOf(offset));
		}
	}
	
	// close the streams
	public void closeStream() {		
		try {
			if (input != null)
				input.close();
		} 
		catch (Exception e) {
			AnalysisLog.error(getFormatName(), "", e);
		} 
	}
			
	public String getFormatName() {
		return ("PET101");
	}
}
