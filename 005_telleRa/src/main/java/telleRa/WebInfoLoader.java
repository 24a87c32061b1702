package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Loads the per-second counts for one task from the file "<infoPath>/<urls>_webInfo". If that file
 * is missing, the stream stays null and run() does nothing.
 */
public class WebInfoLoader extends AnalysisTask {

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
			_$3 = new FileInputStream(f);
			timeRecords = f.length();
			task = 0;
			// Records are kept only when their time lies within [_$5, _$4]. The upper bound is
			// replaced only by a positive _$12.
			_$5 = Settings.unusedInt13;
			if (Settings.unusedInt12 > 0) {
				_$4 = Settings.unusedInt12;
			}
		} catch (Exception e) {
			AnalysisLog._$1(getTag(), "", e);
		}
	}
	
	@Override
	public void run() {
		if (_$3 == null) {
			return;
		}
		loadRecords();
		closeStream();
		// Marks loading as finished. If this flag is set earlier, the read loop stops.
		_$7 = true;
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
			// _$1 counts the bytes consumed so far, including each 4-byte length prefix. It is
			// checked against the file length.
			while (task < timeRecords && !_$7) {
				// A length prefix shorter than 4 bytes ends the file.
				if (_$3.read(tmp) < 4) {
					break;
				}
				len = ByteFileUtil._$4(tmp, 0, tmp.length);
				record = new byte[len];
				_$3.read(record);
				task += 4 + len;
				// The record's time is the 4-byte field at offset 2.
				now = ByteFileUtil._$4(record, 2, 4);
				// An out-of-range record is still passed on by its size. Once a record is past the
				// upper bound, reading stops.
				if (now < _$5 || now > _$4) {
					Settings._$1(4 + len);
					if (now > _$4)
						break;
					continue;
				}
				// entries of 24 bytes start at offset 27; only the first one of this task is used
				len = 27;
				while (len < record.length) {
					int wid = ByteFileUtil._$4(record, len, 2);
					if (wid != task.getIndex()) {
						len += 24;
						continue;
					}
					urlInfo = new TranRecord();
					urlInfo.okCount = wid;
					// _$11 is the top 5 bits of byte 22 (0 to 31), and _$10 is the low 6 bits of
					// byte 2.
					urlInfo.errorCount = (record[len + 22]&0xF8)/0x08;
					urlInfo.level = record[len + 2]&0x3F;
					urlInfo.totalTime = ByteFileUtil._$4(record, len + 6, 3);
					if ((urlInfo.errorCount == 0 || urlInfo.errorCount == 1 
							|| urlInfo.errorCount == 10) && urlInfo.level > 0) {
						if (lastScriptTime == 0) {
							// The offset _$9 is integer-divided by 1000 and added to the record
							// time. For example, now=100 and _$9=2500 give 102.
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
				Settings._$1(4 + record.length);
			}
			// The bucket still open when the loop ends is added here.
			if (rec.index != -1) {
				timeRecords.add(rec);
			}
		} catch (Exception e) {
			AnalysisLog._$1(getTag(), "", e);
		}
	}
	
	public void closeStream() {
		try {
			if (_$3 != null) {
				_$3.close();
			}
		} catch (Exception e) {
			AnalysisLog._$1(getTag(), "", e);
		}
	}
	
	public String getTag() {
		return "LoadURLChangeTime";
	}
}
