/*
 * The call order is: the constructor opens log.lpet and positions the stream, then setFilters,
 * setRecordMap or outputArea may be set, then load is called once, and load closes the stream.
 * load either restores a cached index file or scans the log with readRaw (mode above 0) or
 * readFiltered (mode 0). While scanning, recordCount counts the records that pass and
 * ToolConfig.timestamps collects the start offset of every maxSize-th record, which load then
 * caches. Filter checks share the stopped flag, which ends the scan early.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

/**
 * Reads records from log.lpet under logDir, each stored as a 4-byte length followed by that many
 * body bytes. Matching records go to LogRow.instances and the table model, or to outputArea when
 * it is set.
 */
public class LogReader {
	/**
	 * Mode 0 parses and filters each field. Mode 1 means there are no content filters, so whole
	 * bodies are read and only the time is checked. Mode 2 additionally has lowerBound 0 and an
	 * upper bound above sampleInterval, and with an index file it skips bodies unread.
	 */
	int mode = 0;
	public int recordCount = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	int lowerBound = 0;
	/**
	 * Compared against each record's time; Integer.MAX_VALUE means unbounded.
	 */
	int upperBound = Integer.MAX_VALUE;
	byte[] firstFilter = null;
	/**
	 * Value 3 accepts any flag, 4 and 5 accept only that exact flag, and any other value accepts
	 * flags up to and including itself.
	 */
	int filterType = 5;
	byte[] secondFilter = null;
	byte[] thirdFilter = null;
	FileInputStream logStream = null;
	long endOffset;
	long offset = 0;
	LogTableModel tableModel;
	boolean stopped = false;
	/**
	 * When true, markIndexPoint and load record no offsets in ToolConfig.timestamps.
	 */
	public boolean ranged = false;
	boolean useIndexFile = false;
	public JTextArea outputArea = null;
	public HashMap<Integer, RequestNode> recordMap;
	String logDir;
	
	public LogReader(long start, long end, String logDir, LogTableModel tableModel,
			boolean useIndexFile) {
		try {
			this.logDir = logDir;
			File logFile = new File(logDir + "/log.lpet");
			if(!logFile.exists()){
				return;
			}
			
			this.tableModel = tableModel;
			this.useIndexFile = useIndexFile;
			this.logStream = new FileInputStream(logFile);
			this.endOffset = logFile.length();
			
			if(start > 0){
				// The skip happens before offset is set to start, so offset tracks the stream
				// position from here on.
				this.logStream.skip(start);
			}
			this.offset = start;
						
			if(end > 0){
				// The end is clipped to the file: with a length of 1000 and end=5000, endOffset
				// stays 1000.
				if(end < this.endOffset){
					this.endOffset = end;
				}
				this.ranged = true;
			}else if(!useIndexFile && start>0){
				this.ranged = true;
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
		
	}
	
	public void setRecordMap(HashMap<Integer, RequestNode> recordMap){
		this.recordMap = recordMap;
	}
	
	public void setFilters(int lowerBound, int upperBound, String firstFilter, int filterType,
			String secondFilter, String thirdFilter) {
		try {
			this.lowerBound = lowerBound;
			// An upperBound of 0 leaves the previous bound, which is unbounded by default.
			if (upperBound != 0)
				this.upperBound = upperBound;
			if (firstFilter != null)
				this.firstFilter = firstFilter.getBytes("utf-8");
			this.filterType = filterType;
			if (secondFilter != null)
				this.secondFilter = secondFilter.getBytes("utf-8");
			if (thirdFilter != null)
				this.thirdFilter = thirdFilter.getBytes("utf-8");

			// Without any content filter the records can be read without parsing their bodies
			if (firstFilter == null && filterType == 3) {
				if (secondFilter == null && thirdFilter == null) {
					mode = 1;
					if(lowerBound == 0 && this.upperBound > ToolConfig.sampleInterval){
						mode = 2;
					}
				}
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public void load() {
		if (logStream == null)
			return;

		String indexFile = null;
		if (useIndexFile) {
			// The file name is an MD5 of the bounds and filters, so each filter combination has
			// its own cache.
			indexFile = buildIndexFileName();
			File idxFile = new File(logDir + "/" + indexFile);
			// Cached index: record count followed by the offsets of the index points
			if (idxFile.exists()) {
				String text = new String(ByteFileUtil.readFile(idxFile.getAbsolutePath()));
				StringTokenizer tokenizer = new StringTokenizer(text, ",");
				ToolConfig.timestamps = new ArrayList<Long>(tokenizer.countTokens());
				recordCount = Integer.valueOf(tokenizer.nextToken());
				while (tokenizer.hasMoreTokens()) {
					ToolConfig.timestamps.add(Long.valueOf(tokenizer.nextToken()));
				}
				// A cached index means no scan happens and no rows are added; only recordCount and
				// the offsets are restored.
				closeStream();
				return;
			}
		}
		
		if(mode>0){
			readRaw();
		}else{
			readFiltered();
		}

		if(!ranged){
			// The final offset is appended as an end marker: with maxSize 100 and 250 records, the
			// list holds the starts of records 0, 100 and 200 plus this end offset.
			ToolConfig.timestamps.add(Long.valueOf(offset));
		}
		
		closeStream();

		if (useIndexFile && ToolConfig.timestamps.size() > 0) {
			if (indexFile == null) {
				indexFile = buildIndexFileName();
			}

			int size = ToolConfig.timestamps.size();
			// The capacity is a guess: 6 characters for the count, plus each entry sized like the
			// last and largest offset.
			StringBuilder builder = new StringBuilder(6 + size * String.valueOf(ToolConfig.timestamps.get(size - 1)).length());
			builder.append(recordCount);
			for (int i = 0; i < size; i++) {
				builder.append(",");
				builder.append(ToolConfig.timestamps.get(i));
			}
			// The layout written is "count,offset,offset,...", which the cached-index branch above
			// parses back.
			ByteFileUtil.writeFile(logDir + "/" + indexFile, builder.toString().getBytes());
		}

	}

	public void readRaw() {
		try {
			byte[] length = new byte[4];
			while (offset < endOffset && !stopped) {
				logStream.read(length);
				int len = ByteFileUtil.getValue(length, 0, 4);
				
				// Only mode 2 with an index file skips the body; the record is still counted and
				// indexed.
				if(mode==2 && useIndexFile){
					logStream.skip(len);
					skipRecord(offset);
				}else{
					byte[] data = new byte[len];
					logStream.read(data);
					addRecord(data, offset);
				}
				
				// The offset advances past the 4-byte prefix and the body, so the loop condition
				// compares the next record's start.
				offset += 4 + len;
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public void readFiltered() {
		try {
			byte[] shortLen = new byte[4];
			byte[] type = new byte[2];
			while (offset < endOffset && !stopped) {
				logStream.read(shortLen);
				int allLen = ByteFileUtil.getValue(shortLen, 0, 4);
				long before = offset;
				// The offset is advanced before parsing, so each continue below leaves it at the
				// next record's start, provided the skips consume the rest of the body exactly.
				offset += 4 + allLen;
				logStream.read(type);
				int t = ByteFileUtil.getValue(type, 0, 2);
				// The origin's name follows its 2-byte length, as LogRecorder writes it; the
				// counts below are taken from the end of the name.
				byte[] typeBytes = new byte[t];
				logStream.read(typeBytes);
				// Taking the name length off allLen leaves the skip amounts below counting only
				// the fixed fields and the text.
				allLen -= t;
				if (firstFilterMismatch(typeBytes)) {
					// Bytes already consumed from the body: name length 2, then flag 3, then
					// padding and time 8, then text length plus the text, making 9 + textLength.
					logStream.skip(allLen - 2);
					continue;
				}
				
				int flag = logStream.read();
				if (typeMismatch(flag)) {
					logStream.skip(allLen - 3);
					continue;
				}

				// Skips the padding byte that follows the flag.
				logStream.skip(1);

				logStream.read(shortLen);
				int time = ByteFileUtil.getValue(shortLen, 0, 4);
				// A time above upperBound also sets stopped, so the scan ends after this record is
				// skipped.
				if (outOfRange(time)) {
					logStream.skip(allLen - 8);
					continue;
				}

				// Masking with 0xff reads the length as unsigned, from 0 to 255.
				int textLength = logStream.read() & 0xff;
				byte[] text = null;
				if (textLength > 0) {
					text = new byte[textLength];
					logStream.read(text);
					if (secondFilterMismatch(text)) {
						logStream.skip(allLen - textLength - 9);
						continue;
					}
				}

				// The first byte of the data length marks binary content
				logStream.read(shortLen);
				boolean isBinary = shortLen[0] == 1;
				// The marker is cleared before getValue so it does not become part of the length.
				shortLen[0] = 0;
				int dataLength = ByteFileUtil.getValue(shortLen, 0, 4);
				byte[] data = new byte[dataLength];
				logStream.read(data);

				// A record rejected here is neither counted nor indexed, although its offset was
				// already advanced.
				if (thirdFilterMismatch(data, isBinary))
					continue;
				
				if(outputArea!=null){
					// With a record map, binary bodies are attached to the map as LogRow objects
					// and text bodies are appended plainly. Without one, each record is preceded
					// by a separator line holding its formatted time.
					if(recordMap!=null){
						if(isBinary){
							LogRow record = new LogRow();
							record.detailed = true;
							record.bytes = data;
							record.attachTo(recordMap);
						}else{
							outputArea.append(new String(data));
							outputArea.append("\r\n");
						}
					}else{
						outputArea.append("-------------" + ByteFileUtil.formatSeconds(time)+ "----------------\r\n");
						if(isBinary){
							LogRow record = new LogRow();
							record.detailed = true;
							record.bytes = data;
							outputArea.append(record.buildLog(false));
						}else{
							outputArea.append(new String(data));
						}
						
						outputArea.append("\r\n");
					}
				}else if (!useIndexFile && recordCount < ToolConfig.maxSize) {
					LogRow record = new LogRow();
					record.id = recordCount;
					record.name = new String(typeBytes, "utf-8");
					record.type = flag;
					record.detailed = isBinary;
					record.title = ByteFileUtil.formatSeconds(time);
					if (textLength > 0) {
						record.target = new String(text);
					}
					// Types above 3 always keep the raw bytes, whatever the binary marker says.
					if (record.type > 3) {
						record.bytes = data;
					} else {
						if (isBinary)
							record.bytes = data;
						else 
							record.content = new String(data);
					}
					LogRow.instances.add(record);

					tableModel.fireTableRowsInserted(recordCount, recordCount);
					if (recordCount + 1 == ToolConfig.maxSize) {
						stopped = true;
					}
				}

				// The start offset is taken before the increment, so the marked offsets are those
				// of records 0, maxSize, 2*maxSize, and so on.
				markIndexPoint(before);
				recordCount++;
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	/**
	 * Parses one body already read by readRaw. In mode 1, a record outside the time range returns
	 * before it is counted or indexed.
	 */
	public void addRecord(byte[] line, long offset) {
		// Layout: name length (2), name, flag (1), padding (1), time (4), text length (1), text, data length (4), data
		int i = 0;
		int typeInt = ByteFileUtil.getValue(line, i, 2);
		
		i += 2;
		String name = new String(line, i, typeInt);
		i += typeInt;
		byte flag = line[i];
		// Adding 2 steps past the flag and the padding byte to the time.
		i += 2;
		int time = ByteFileUtil.getValue(line, i, 4);
		if(mode==1 && outOfRange(time)){
			return;
		}
		
		// With an index file no row is built, but the record below is still counted and indexed.
		if (!useIndexFile && recordCount < ToolConfig.maxSize) {
			LogRow record = new LogRow();
			record.id = recordCount;
			record.name = name;
			record.type = flag;
			record.title = ByteFileUtil.formatSeconds(time);
			i += 4;

			int textLength = line[i] & 0xff;
			i++;
			if (textLength > 0) {
				record.target = new String(line, i, textLength);
				i += textLength;
			}
			
			record.detailed = (line[i] == 1);
			// This clears the binary marker inside the caller's array.
			line[i] = 0;
			int len = ByteFileUtil.getValue(line, i, 4);
			i += 4;

			if (record.type > 3) {
				record.bytes = new byte[len];
				System.arraycopy(line, i, record.bytes, 0, len);
			} else {
				if (record.detailed) {
					record.bytes = new byte[len];
					System.arraycopy(line, i, record.bytes, 0, len);
				} else {
					record.content = new String(line, i, len);
				}
			}
			LogRow.instances.add(record);

			tableModel.fireTableRowsInserted(recordCount, recordCount);
			if (recordCount + 1 == ToolConfig.maxSize) {
				stopped = true;
			}
		}

		markIndexPoint(offset);
		recordCount++;
	}
	
	public void skipRecord(long offset){
		markIndexPoint(offset);
		recordCount++;
	}
	
	// Remembers the file offset of every page-sized block of records
	public void markIndexPoint(long offset){
		// With maxSize 1000, records 0, 1000, 2000 and so on are marked.
		if (!ranged && recordCount % ToolConfig.maxSize == 0) {
			ToolConfig.timestamps.add(offset);
		}
	}
	
	public boolean firstFilterMismatch(byte[] typeBytes){
		if(firstFilter!=null){
			// Because the lengths must match before indexOf runs, a match means the name equals
			// the filter exactly.
			if(typeBytes.length != firstFilter.length){
				return true;
			}else{
				return ByteFileUtil.indexOf(typeBytes, 0, typeBytes.length, firstFilter, 0, firstFilter.length, 0)<0;
			}
		}else{
			return false;
		}
	}
	
	public boolean typeMismatch(int flag){
		if(filterType==3){
			return false;
		}
		
		if(filterType==4){
			if(flag == 4){
				return false;
			}else{
				return true;
			}
		}else if(filterType==5){
			if(flag == 5){
				return false;
			}else{
				return true;
			}
		}else{
			// With filterType 2, flags 0 to 2 pass and flag 3 is rejected.
			if (flag > filterType) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean outOfRange(int time){
		// Both bounds are inclusive.
		if(time<lowerBound || time>upperBound){
			if(time>upperBound){
				stopped = true;
			}
			return true;
		}
		return false;
	}
	
	public boolean secondFilterMismatch(byte[] text){
		if(secondFilter!=null){
			if(text.length != secondFilter.length){
				return true;
			}else{
				return ByteFileUtil.indexOf(text, 0, text.length, secondFilter, 0, secondFilter.length, 0)<0;
			}
		}else{
			return false;
		}
	}
	
	public boolean thirdFilterMismatch(byte[] data, boolean isBinary) throws Exception {
		if(thirdFilter!=null){
			if(!isBinary){
				return ByteFileUtil.indexOf(data, 0, data.length, thirdFilter, 0, thirdFilter.length, 0)<0;
			}else{
				LogRow record = new LogRow();
				record.detailed = true;
				record.bytes = data;
				// A binary body is rendered through LogRow.buildLog and searched as text.
				return record.buildLog(false).indexOf(new String(thirdFilter, "utf-8"))<0;
			}
		}else{
			return false;
		}
	}

	public String buildIndexFileName() {
		StringBuilder builder = new StringBuilder(40);
		builder.append("log");
		// The key order is bounds, filterType, then the first, third and second filters. An upper
		// bound of MAX_VALUE is written as 0.
		builder.append(lowerBound).append("_").append((upperBound == Integer.MAX_VALUE) ? 0 : upperBound)
			.append("_");
		builder.append(filterType).append("_");
		if (firstFilter != null) {
			builder.append(new String(firstFilter)).append("_");
		}
		if (thirdFilter != null) {
			builder.append(new String(thirdFilter)).append("_");
		}
		if (secondFilter != null) {
			builder.append(new String(secondFilter)).append("_");
		}
		return md5(builder.toString());
	}

	public static String md5(String source) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(source.getBytes());
			// The hex from BigInteger drops leading zeros, so names can be shorter than 32
			// characters. If MD5 fails, the source string itself is returned.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			return source;
		}
	}

	public void closeStream() {
		try {
			if (logStream != null) {
				logStream.close();
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public String getTag() {
		return "PET21";
	}
}
