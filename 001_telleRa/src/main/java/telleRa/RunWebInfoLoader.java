package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * @Description URL 显示内部数据生成类
 */
public class RunWebInfoLoader extends ReaderTask {

	public ArrayList<FragmentSample> entries = null;
	TaskStatistics target;

	public RunWebInfoLoader(String source, String baseDir, long total, TaskStatistics target) {
		try {
			File file = new File(baseDir + "/" + source + "_webInfo");
			if (!file.exists())
				return ;
			this.target = target;
			int size = (total > 2000000 ? 2000000 : (int) total);
			entries = new ArrayList<FragmentSample>(size);
			input = new FileInputStream(file);
			fileLength = file.length();
			bytesRead = 0;
			minIndex = MonitorState.activeCount;
			if (MonitorState.readyCount > 0)
				maxIndex = MonitorState.readyCount;
		} catch (Exception e) {
			AnalysisLog.error(threadName(), "", e);
		}
	}

	@Override
	public void run() {
		if (input == null)
			return ;
		loadEntries();
		closeStream();
		stopped = true;
	}

	/** 生成记录信息--》放入实体 **/
	public void loadEntries() {
		try {
			byte[] lenBuffer = new byte[4], buffer;
			int length, secondsInt;
			long seconds = 0;
			FragmentSample entry = new FragmentSample();
			while (bytesRead < fileLength && !stopped && input.read(lenBuffer) >= 4) {
				length = ByteFileUtil.getValue(lenBuffer, 0, 4);
				buffer = new byte[length];
				input.read(buffer);
				bytesRead += length + 4;
				secondsInt = ByteFileUtil.getValue(buffer, 2, 4);
				if (secondsInt < minIndex || secondsInt > maxIndex) {
					MonitorState.addTotalBytes(length + 4);
					if (secondsInt > maxIndex)
						break;
					continue;
				}
				for (int i = 27; i < buffer.length;) {
					int index = ByteFileUtil.getValue(buffer, i, 2);
					if (index != target.getIndex()) {
						i += 24;
						continue;
					}
					TranRecord packet = new TranRecord();
					packet.okCount = index;
					packet.errorCount = (buffer[i + 22] & 0xf8) / 8;
					packet.level = buffer[i + 2] & 0x3f;
					packet.totalTime = ByteFileUtil.getValue(buffer, i + 6, 3);
					if ((packet.errorCount == 0 || packet.errorCount == 1 || packet.errorCount == 10)
							&& packet.level > 0) {
						if (seconds == 0) {
							seconds = packet.totalTime / 1000 + secondsInt;
							entry.index = (int) seconds;
							entry.count++;
						} else {
							long milliSeconds = packet.totalTime / 1000 + secondsInt;
							if (milliSeconds - seconds > 0) {
								entries.add(entry);
								entry = new FragmentSample();
								entry.index = (int) milliSeconds;
								entry.count = 1;
								seconds = milliSeconds;
							} else {
								entry.count++;
							}
						}
					}
					break;
				}

				MonitorState.addTotalBytes(length + 4);
			}
			if (entry.index != -1) {
				entries.add(entry);
			}
		} catch (Exception e) {
			AnalysisLog.error(threadName(), "", e);
		}
	}

	/** 关闭文件流 **/
	public void closeStream() {
		try {
			if (input != null)
				input.close();
		} catch (Exception e) {
			AnalysisLog.error(threadName(), "", e);
		}
	}

	/** ThreadName **/
	public String threadName() {
		return "LoadURLChangeTime";
	}
}
