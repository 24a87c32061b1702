package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Loads the per-second counts for one task from the file "<infoPath>/<urls>_webInfo". If that file
 * is missing, the stream stays null and run() does nothing.
 */
public class WebInfoLoader extends ReaderTask {

	public ArrayList<FragmentSample> timeRecords = null;
	TaskStatistics task;
	
	public WebInfoLoader(String urls, String infoPath, long timeOffsetNs, TaskStatistics task) {
		try {
			File f = new File(infoPath + "/" + urls + "_webInfo");
			if (!f.exists()) {
				return;
			}
			this.task = task;
			// The list's starting capacity is timeOffsetNs, capped at 2,000,000.
			int len = timeOffsetNs > 2000000L ? 2000000 : (int)timeOffsetNs;
			timeRecords = new ArrayList<FragmentSample>(len);
			input = new FileInputStream(f);
			fileLength = f.length();
			bytesRead = 0;
			// Records are kept only when their time lies within [minIndex, maxIndex]. The upper bound is
			// replaced only by a positive timeRangeEnd.
			minIndex = Settings.timeRangeStart;
			if (Settings.timeRangeEnd > 0) {
				maxIndex = Settings.timeRangeEnd;
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}
	
	@Override
	public void run() {
		if (input == null) {
			return;
		}
		loadRecords();
		closeStream();
		// Marks loading as finished. If this flag is set earlier, the read loop stops.
		stopped = true;
	}

	
	public void loadRecords() {
		try {
			byte[] tmp = new byte[4];		
			byte[] record = null;
			int len = 0;
			long lastScriptTime = 0;
			long timeSec = 0;
			int now = 0;
			TranRecord urlInfo = null;
			FragmentSample rec = new FragmentSample();
			// bytesRead counts the bytes consumed so far, including each 4-byte length prefix. It is
			// checked against the file length.
			while (bytesRead < fileLength && !stopped) {
				// A length prefix shorter than 4 bytes ends the file.
				if (input.read(tmp) < 4) {
					break;
				}
				len = ByteFileUtil.getValue(tmp, 0, tmp.length);
				record = new byte[len];
				input.read(record);
				bytesRead += 4 + len;
				// The record's time is the 4-byte field at offset 2.
				now = ByteFileUtil.getValue(record, 2, 4);
				// An out-of-range record is still passed on by its size. Once a record is past the
				// upper bound, reading stops.
				if (now < minIndex || now > maxIndex) {
					Settings.addBytes(4 + len);
					if (now > maxIndex)
						break;
					continue;
				}
				// entries of 24 bytes start at offset 27; only the first one of this task is used
				len = 27;
				while (len < record.length) {
					int wid = ByteFileUtil.getValue(record, len, 2);
					if (wid != task.getIndex()) {
						len += 24;
						continue;
					}
					urlInfo = new TranRecord();
					urlInfo.okCount = wid;
					// errorCount is the top 5 bits of byte 22 (0 to 31), and level is the low 6 bits of
					// byte 2.
					urlInfo.errorCount = (record[len + 22]&0xF8)/0x08;
					urlInfo.level = record[len + 2]&0x3F;
					urlInfo.totalTime = ByteFileUtil.getValue(record, len + 6, 3);
					if ((urlInfo.errorCount == 0 || urlInfo.errorCount == 1 
							|| urlInfo.errorCount == 10) && urlInfo.level > 0) {
						if (lastScriptTime == 0) {
							// The offset totalTime is integer-divided by 1000 and added to the record
							// time. For example, now=100 and totalTime=2500 give 102.
							lastScriptTime = now + (urlInfo.totalTime/1000L);
							rec.index = (int)lastScriptTime;
							rec.count ++;
						}
						else {
							timeSec = (urlInfo.totalTime/1000L) + now;
							// A later second closes the current bucket and starts a new one with a
							// count of 1. The same or an earlier second only adds to the current
							// count.
							if (timeSec - lastScriptTime > 0) {
								timeRecords.add(rec);
								rec = new FragmentSample();
								rec.index = (int)timeSec;
								rec.count = 1;
								lastScriptTime = timeSec;
							}
							else {
								rec.count ++;
							}
						}
					}
					break;
				}
				Settings.addBytes(4 + record.length);
			}
			// The bucket still open when the loop ends is added here.
			if (rec.index != -1) {
				timeRecords.add(rec);
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}
	
	public void closeStream() {
		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}
	
	public String getTag() {
		return "LoadURLChangeTime";
	}
}
