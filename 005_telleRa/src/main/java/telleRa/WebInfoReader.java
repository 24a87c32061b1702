/*
 * The constructor opens the file and skips to offset, configure sets the filters, and run parses
 * records until length, a limit or finished stops it, then closes the stream. Each record consumed
 * advances position and Settings.addBytes, even if a filter drops it. Only accepted records
 * increment recordCount, update the observed extremes and, unless stopAtLimit, add page-start
 * offsets to Settings.times.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;

/**
 * Reads length-prefixed records from <dir>/<port>_webInfo, filters them, and appends at most
 * Settings.pageNumber rows to the model.
 */
public class WebInfoReader implements Runnable {

	/**
	 * Set by run after closing the stream. Setting it during parsing also stops the loop at the
	 * next record.
	 */
	public boolean finished = false;
	/**
	 * Counts accepted records only. Row numbers and page starts come from it.
	 */
	public int recordCount = 0;	

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
	/**
	 * These defaults accept everything, and -1 turns off the type, direction and sub filters.
	 */
	int minSize = 0;
	int maxSize = Integer.MAX_VALUE;
	int minTime = 0;
	int maxTime = Integer.MAX_VALUE;
	int typeFilter = -1;
	int minCount = 0;
	int maxCount = Integer.MAX_VALUE;
	int directionFilter = -1;
	int subFilter = -1;
	String nameFilter = null;
	FileInputStream input = null;
	/**
	 * Compared with position, which starts at offset, so maxLength acts as an absolute end. For
	 * example, offset 100 and maxLength 500 scan bytes 100 to 500 of a larger file.
	 */
	public long length;
	public long position = 0;

	UserLogTableModel model;
	boolean reachedLimit = false;
	boolean stopAtLimit = false;

	public int observedMaxResult = 0;
	public int observedMinResult = Integer.MAX_VALUE;
	public int observedMaxCount = 0;
	public int observedMinCount = Integer.MAX_VALUE;
	public int outboundCount = 0;

	public WebInfoReader(String port, long offset, long maxLength, String dir, UserLogTableModel model) {

		try {
			File file = new File(dir + "/" + port + "_webInfo");
			// A missing file leaves input null, and run then returns without parsing.
			if (!file.exists())
				return;

			this.model = model;

			input = new FileInputStream(file);
			length = file.length();
			if (offset > 0)
				input.skip(offset);
			position = offset;
			if (maxLength > 0 && maxLength < length)
				length = maxLength;

		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public void configure(int typeFilter, int minSize, int maxSize, int minTime, int maxTime, int minCount, int maxCount, int directionFilter, int subFilter, String nameFilter, boolean stopAtLimit) {

		try {

			this.stopAtLimit = stopAtLimit;
		    this.typeFilter = typeFilter;
    		this.directionFilter = directionFilter;
    		this.subFilter = subFilter;
    		this.nameFilter = nameFilter;
		    
			// A min and max of 0 and 0 keep the defaults. Otherwise the min is used as given, and
			// the max only if it is positive and above the min. For example, minSize 10 and
			// maxSize 5 give the range 10 to Integer.MAX_VALUE.
			if (minSize != 0 || maxSize != 0) {
				this.minSize = minSize;
				if (maxSize > 0 && maxSize > minSize)
					this.maxSize = maxSize;
				}

			if (minTime != 0 || maxTime != 0) {
				this.minTime = minTime;
				if (maxTime > 0 && maxTime > minTime)
					this.maxTime = maxTime;
				}

			if (minCount != 0 || maxCount != 0) {
				this.minCount = minCount;
				if (maxCount > 0 && maxCount > minCount)
					this.maxCount = maxCount;
				}
	
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public void run() {
		if (input == null)
			return;

		parseRecords();

		closeInput();

		finished = true;
	}

	public void parseRecords() {

		try {

			boolean outbound;
			int recordLength, recordSize, type, realStart, firstSize, recordCount, directSize;
			long lastTime, firstTime, directTime, realTime, recordPosition;
			TranRecord part;
			byte[] lengthBuffer = new byte[4];
			byte[] buffer;
			TaskStatus html;

			while (position < length && !reachedLimit && !finished) {

				// Each record is a 4-byte length followed by that many bytes. Fewer than 4 bytes
				// left ends the scan.
				if (input.read(lengthBuffer) < 4)
					break;
				recordLength = ByteFileUtil.getValue(lengthBuffer, 0, 4);

				buffer = new byte[recordLength];

				input.read(buffer);

				recordPosition = position;
				// Position and the byte total advance before any filter, so a filtered record is
				// still consumed.
				Settings.addBytes(recordLength + 4);
				position += recordLength + 4;

				type = ByteFileUtil.getValue(buffer, 0, 2);
				if (type == typeFilter || typeFilter == -1) {
					;
				} else
					continue;

				recordSize = ByteFileUtil.getValue(buffer, 2, 4);
				if (recordSize >= minSize && recordSize <= maxSize)
					;
				else {
					// A size above maxSize ends the whole scan after this record. A size below
					// minSize only skips the record.
					if (recordSize > maxSize)
						reachedLimit = true;
					continue;
				}

				directSize = recordSize;

				// Byte 22 equal to zero means outbound. directionFilter 0 keeps only outbound
				// records, any positive value keeps only inbound ones, and -1 keeps both.
				outbound = buffer[22] == 0;
				if (directionFilter != -1 && (directionFilter == 0 && !outbound || directionFilter > 0 && outbound))
					continue;

				recordCount = 0;
				firstSize = 0;
				firstTime = -1;
				directTime = lastTime = 0;
				// Parts start at offset 27 and take 24 bytes each. A part whose first two bytes
				// equal 0xf9ff supplies js and jsPort and ends the part list.
				realStart = 27;

				int ip = -1;
				String host = null;

				int js = -1;
				int jsPort = 0;

				while (realStart < buffer.length) {

					if (ByteFileUtil.getValue(buffer, realStart, 2) == 0xf9ff) {
						js = Settings.readValue(buffer, realStart);
						jsPort = ByteFileUtil.getValue(buffer, realStart + 6, 4);
						break;
					}

					part = WebDetailSummary.parseRecord(realStart, buffer, false, Settings.overConfigFirst == 100000000);

					// A later part of kind 0, 1 or 10 with a positive level overwrites ip and host.
					// "777" is taken only if no host is set yet.
					if (part.level > 0 && (part.errorCount == 0 || part.errorCount == 1 || part.errorCount == 10)) {
						ip = part.level;
						host = part.name;
					} else if (host == null && "777".equals(part.name)) {
						host = part.name;
					}

					realStart += 24;

					// Kinds 0 and 10 take firstTime from totalTime and firstSize from sampleCount,
					// and kind 1 takes firstTime from maxTime. Only the first such part sets them.
					// Kind 4 adds sumTime - minTime to directTime, and lastTime keeps the largest
					// end seen.
					if (part.errorCount == 0) {

						if (firstTime == -1) {
							firstSize = part.sampleCount;
							firstTime = part.totalTime;
						}

						if (part.sumTime > 0 && part.sumTime > lastTime)
							lastTime = part.sumTime;
						else if (lastTime < part.minTime)
							lastTime = part.minTime;

						recordCount++;
					}

					else if (part.errorCount == 4) {

						directTime += part.sumTime - part.minTime;
					}

					else if (part.errorCount == 10) {
						recordCount++;
						if (firstTime == -1) {
							firstSize = part.sampleCount;
							firstTime = part.totalTime;
						}
						if (lastTime < part.minTime)
							lastTime = part.minTime;
					}

					else if (part.errorCount == 1) {
						recordCount++;
						if (firstTime == -1)
							firstTime = part.maxTime;
						if (lastTime < part.sumTime)
							lastTime = part.sumTime;
					}
				}

				// Example: firstTime 1000, lastTime 1500, directTime 100 and firstSize 20 give
				// 420. A zero or negative result becomes 1, and a non-negative js replaces it.
				realTime = lastTime - firstTime - directTime + firstSize;
				if (realTime <= 0)
					realTime = 1;
				if (js >= 0)
					realTime = js;

				// Only outbound records face the time range. Inbound ones face the sub and name
				// filters, and only when directionFilter is 1 and subFilter is positive.
				if (outbound) {

					if (realTime < minTime || realTime > maxTime)
						continue;
				} else {
					if (directionFilter == 1 && subFilter > 0 && (ip != subFilter || subFilter == 1 && nameFilter != null && host != null && !host.equals(nameFilter)))
						continue;
				}

				if (recordCount < minCount || recordCount > maxCount)
					continue;

				if (outbound) {
					outboundCount++;
					// The result extremes track outbound records only. The count extremes cover
					// every accepted record.
					if (realTime > observedMaxResult)
						observedMaxResult = (int) realTime;
					if (realTime < observedMinResult)
						observedMinResult = (int) realTime;
				}
				
				if (recordCount > observedMaxCount)
					observedMaxCount = recordCount;
				if (recordCount < observedMinCount)
					observedMinCount = recordCount;

				// Only the first Settings.pageNumber accepted records become rows. Later ones still update the
				// counters and extremes.
				if (this.recordCount < Settings.pageNumber) {

					html = new TaskStatus();

					// total is the 1-based row number. errors adds jsPort in units of 65536 to
					// bytes 12–13 of the record.
					html.total = this.recordCount + 1;
					html.success = directSize;
					html.errors = ByteFileUtil.getValue(buffer, 14, 2) + jsPort * 65536;

					// Bytes 14–15 are zeroed after errors reads them, so the bytes read from offset
					// 14 sees them as zero.
					buffer[14] = buffer[15] = 0;
					html.bytes = ByteFileUtil.getLong(buffer, 14);

					html.pending = type;
					// fails is 0 for outbound and 1 for inbound. elapsed keeps the record's start
					// offset, so the row can be traced back to the file.
					html.fails = outbound ? 0 : 1;
					html.retries = ip;
					html.delay = (int) realTime;
					html.state = recordCount;
					html.setMessage(host);
					html.level = recordLength;
					html.elapsed = recordPosition;

					model.rows.add(html);
					model.fireTableRowsInserted(
							this.recordCount, this.recordCount);
					// With stopAtLimit, the scan ends as soon as row number Settings.pageNumber is added.
					if (this.recordCount + 1 == Settings.pageNumber
							&& stopAtLimit)
						reachedLimit = true;
				}

				addPosition(recordPosition);

				this.recordCount++;
			}

			// Without stopAtLimit, the end length goes in after the page starts, so Settings.times
			// holds each page start followed by the end.
			if (!stopAtLimit)
				Settings.times.add(length);

		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	/**
	 * This runs before recordCount is incremented, so it records the starts of records 0, Settings.pageNumber,
	 * 2·Settings.pageNumber, and so on. With Settings.pageNumber = 100, it records records 0, 100 and 200.
	 */
	public void addPosition(long position) {
		if (!stopAtLimit
				&& recordCount % Settings.pageNumber == 0)
			Settings.times.add(position);
	}

	public void closeInput() {
		try {
			if (input != null)
				input.close();
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public String getTag() {
		return "PET103";
	}
}
