/*
 * Reads the binary file "<dir>/<name>_url_time" as a run of 12-byte records and copies their
 * fields into the ResourceInfo entries that Settings.stringToTaskMap holds for key. Each record is
 * a 2-byte entry index, a 4-byte depth, a 2-byte value stored as decimal text in name, and a
 * 4-byte port.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class UrlTimeReader {
	String name, key, dir;

	public UrlTimeReader(String key, String name, String dir) {
		this.name = name;
		this.key = key;
		this.dir = dir;
	}

	/**
	 * Returns false only when the file is missing; any exception while reading is logged, and true
	 * is still returned.
	 */
	@SuppressWarnings("unchecked")
	public boolean loadUrlTimes() {
		File urlTimeFile = new File(dir + "/" + name + "_url_time");
		if (!urlTimeFile.exists())
			return false;
		try {
			HashMap<Integer, ResourceInfo> urls = Settings.stringToTaskMap.get(key);
			FileInputStream in = new FileInputStream(urlTimeFile);
			// The buffer is sized from available() and filled by a single read call.
			byte[] content = new byte[in.available()];
			in.read(content);
			in.close();
			int index = 0;
			while (index < content.length) {
				int fileIndex = ByteFileUtil.getValue(content, index, 2);
				index += 2;

				ResourceInfo urlTime = urls.get(fileIndex);
				if (urlTime == null) {
					// skip the rest of this 12-byte record
					index += 10;
					continue;
				}

				urlTime.depth = ByteFileUtil.getValue(content, index, 4);
				if (urlTime.depth == 100000000)
					Settings.overConfigFirst = 100000000;
				index += 4;

				urlTime.name = String.valueOf(ByteFileUtil.getValue(content, index, 2));
				index += 2;

				urlTime.port = ByteFileUtil.getValue(content, index, 4);
				index += 4;
			}
		} catch (Exception ex) {
			AnalysisLog.error(this.tag(), "public void createURL_IndexMap():", ex);
		}
		return true;
	}

	public String tag() {
		return "PET68";
	}

}
