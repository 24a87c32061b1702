package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * @Description URL 显示内部数据生成类
 */
public class WebInfoLoaderBuildB extends ReaderTask {

	public ArrayList<lIIIlIlIlllIIIIl> entries = null;
	TaskResult target;

	public WebInfoLoaderBuildB(String source, String baseDir, long total, TaskResult target) {
		try {
			File file = new File(baseDir + "/" + source + "_webInfo");
			if (!file.exists())
				return ;
			this.target = target;
			int size = (total > 2000000 ? 2000000 : (int) total);
			entries = new ArrayList<lIIIlIlIlllIIIIl>(size);
			_$3 = new FileInputStream(file);
			_$2 = file.length();
			_$1 = 0;
			_$5 = MonitorState._$12;
			if (MonitorState._$11 > 0)
				_$4 = MonitorState._$11;
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(threadName(), "", e);
		}
	}

	@Override
	public void run() {
		if (_$3 == null)
			return ;
		loadEntries();
		closeStream();
		_$7 = true;
	}

	/** 生成记录信息--》放入实体 **/
	public void loadEntries() {
		try {
			byte[] lenBuffer = new byte[4], buffer;
			int length, secondsInt;
			long seconds = 0;
			lIIIlIlIlllIIIIl entry = new lIIIlIlIlllIIIIl();
			while (_$1 < _$2 && !_$7 && _$3.read(lenBuffer) >= 4) {
				length = IllllIlIIIllIIIl._$4(lenBuffer, 0, 4);
				buffer = new byte[length];
				_$3.read(buffer);
				_$1 += length + 4;
				secondsInt = IllllIlIIIllIIIl._$4(buffer, 2, 4);
				if (secondsInt < _$5 || secondsInt > _$4) {
					MonitorState._$1(length + 4);
					if (secondsInt > _$4)
						break;
					continue;
				}
				for (int i = 27; i < buffer.length;) {
					int index = IllllIlIIIllIIIl._$4(buffer, i, 2);
					if (index != target.getIndex()) {
						i += 24;
						continue;
					}
					SeriesOptions packet = new SeriesOptions();
					packet._$13 = index;
					packet._$11 = (buffer[i + 22] & 0xf8) / 8;
					packet._$10 = buffer[i + 2] & 0x3f;
					packet._$9 = IllllIlIIIllIIIl._$4(buffer, i + 6, 3);
					if ((packet._$11 == 0 || packet._$11 == 1 || packet._$11 == 10)
							&& packet._$10 > 0) {
						if (seconds == 0) {
							seconds = packet._$9 / 1000 + secondsInt;
							entry._$3 = (int) seconds;
							entry._$2++;
						} else {
							long milliSeconds = packet._$9 / 1000 + secondsInt;
							if (milliSeconds - seconds > 0) {
								entries.add(entry);
								entry = new lIIIlIlIlllIIIIl();
								entry._$3 = (int) milliSeconds;
								entry._$2 = 1;
								seconds = milliSeconds;
							} else {
								entry._$2++;
							}
						}
					}
					break;
				}

				MonitorState._$1(length + 4);
			}
			if (entry._$3 != -1) {
				entries.add(entry);
			}
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(threadName(), "", e);
		}
	}

	/** 关闭文件流 **/
	public void closeStream() {
		try {
			if (_$3 != null)
				_$3.close();
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(threadName(), "", e);
		}
	}

	/** ThreadName **/
	public String threadName() {
		return "LoadURLChangeTime";
	}
}
