/*
 * Merges download part files that sit beside the given path, one worker per name group, and
 * records which groups finished. The constructor reads the names listed in the sibling
 * "mergeFile", then scans the directory for entries ending in "__download", groups them by the
 * text before the first "__", and leaves out groups already listed. run starts a WebInfoSplitter
 * per group and polls the synchronized pending counter until it is zero. It then appends each
 * completed group's name to mergeFile and writes "mergeResult".
 */
package telleRa;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

public class MergeThread extends Thread {

	String filePath;

	public boolean running = true;

	public long totalBytes = 0, mergedBytes;

	String[] names = null;

	HashMap<String, ArrayList<File>> groups = new HashMap<String, ArrayList<File>>();

	public int pending = 0;

	HashSet<String> mergedNames = new HashSet<String>();

	public MergeThread(String path) {
		this.filePath = path;

		File f = new File(path);

		loadMerged();

		// Group "<name>__..." download parts by name, skipping already merged ones
		names = f.getParentFile().list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean result = name.endsWith("__download");
				if (result) {
					File file = new File(dir.getAbsoluteFile() + "/" + name);
					// Counted for every matching file, including those of groups skipped just
					// below.
					totalBytes += file.length();
					// Group key is the text before the first "__", e.g. "report__2__download"
					// gives "report"; the suffix check guarantees "__" is present.
					String gname = name.substring(0, name.indexOf("__"));
					if (mergedNames.contains(gname)) {
						return result;
					}
					ArrayList<File> list = groups.get(gname);
					if (list == null) {
						list = new ArrayList<File>();
						list.add(file);
						groups.put(gname, list);
					} else {
						list.add(file);
					}
				}
				return result;
			}
		});

	}

	public void loadMerged() {
		try {
			File file = new File(filePath);
			byte[] bytes = ByteFileUtil.readFile(file.getParent() + "/mergeFile");
			if (bytes != null) {
				// Names are separated by backticks; StringTokenizer skips empty tokens, so doubled
				// separators add nothing.
				StringTokenizer freader = new StringTokenizer(new String(bytes, "utf-8"), "`");
				while (freader.hasMoreElements()) {
					mergedNames.add(freader.nextToken());
				}
			}
		} catch (Exception ex) {

		}
	}

	public void run() {
		ArrayList<WebInfoSplitter> list = new ArrayList<WebInfoSplitter>();

		for (Map.Entry<String, ArrayList<File>> entry : groups.entrySet()) {
			WebInfoSplitter thread = new WebInfoSplitter(MergeThread.this, entry.getKey(), entry.getValue());
			list.add(thread);
			thread.start();
		}

		try {
			// Waits by polling every 100 ms; pending is read through the synchronized accessor so
			// worker updates are seen.
			while (pendingCount() != 0) {
				sleep(100);
			}
			running = false;
		} catch (Exception e) {
		}

		groups.clear();

		boolean success = true;

		File mergeFile = new File(filePath);
		try {
			RandomAccessFile raf = new RandomAccessFile(mergeFile.getParent() + "/mergeFile", "rw");
			// Seeking to the end appends, so names recorded by earlier runs are kept for the next
			// loadMerged.
			raf.seek(raf.length());
			for (int i = 0, size = list.size(); i < size; i++) {
				WebInfoSplitter thread = list.get(i);
				if (thread.completed) {
					raf.write((thread.baseName).getBytes("utf-8"));
					raf.write("`".getBytes());
				} else {
					// One unfinished worker makes the result "failed", while names of the groups
					// that did complete are still recorded.
					success = false;
				}
			}
			raf.close();
			list.clear();
		} catch (Exception e) {
		}
		if (!success) {
			ByteFileUtil.writeFile(mergeFile.getParent() + "/mergeResult", "failed".getBytes());
		} else {
			ByteFileUtil.writeFile(mergeFile.getParent() + "/mergeResult", new byte[] { '0' });
		}
	}

	synchronized public void taskStarted() {
		pending++;
	}

	synchronized public void taskDone() {
		pending--;
	}

	synchronized public int pendingCount() {
		return pending;
	}

	synchronized public void addMerged(int len) {
		mergedBytes += len;
	}

}
