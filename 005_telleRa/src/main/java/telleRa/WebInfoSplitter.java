/*
 * Thread that merges several record files in timestamp order and splits the result into one output
 * file per session. run opens all inputs and keeps one pending record per file. It then repeatedly
 * takes the record whose 4-byte value at offset 2 is smallest. Each record is written with a
 * 4-byte length prefix to baseName_<session>_webInfo beside the first input, after its first two
 * bytes are stamped with the source file's id. The owner gets taskStarted in the constructor and
 * taskDone on every exit from run. Inputs get a _del suffix only when every one was read to its
 * end.
 */
package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebInfoSplitter extends Thread {
	boolean completed = false;

	MergeThread owner;
	String baseName;
	ArrayList<File> files;
	ArrayList<FileInputStream> streams;
	/**
	 * Maps each input index to the id parsed from its file name. exhausted gets an entry once a
	 * file's length prefix can't be read in full.
	 */
	HashMap<Integer, Integer> fileIds = new HashMap<Integer, Integer>();
	HashMap<Integer, FileOutputStream> outputs = new HashMap<Integer, FileOutputStream>();
	HashMap<Integer, Boolean> exhausted = new HashMap<Integer, Boolean>();

	byte[] lengthBuffer = new byte[4];
	byte[][] pending = null;
	int lastIndex = 0;

	public WebInfoSplitter(MergeThread owner, String baseName,
			ArrayList<File> files) {
		this.owner = owner;
		this.baseName = baseName;
		this.files = files;
		owner.taskStarted();
	}

	public void run() {
		try {
			int size = files.size();
			streams = new ArrayList<FileInputStream>(size);
			for (int i = 0; i < size; ++i) {
				fileIds.put(i, parseFileId(files.get(i)));
				FileInputStream in = new FileInputStream(files.get(i));
				streams.add(in);
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run():", ex);
			closeAll();
			owner.taskDone();
			return;
		}

		try {
			pending = new byte[files.size()][];
			fillPending();
			byte[] content;
			int sessionId;
			FileOutputStream out;

			while (owner.running) {
				content = nextRecord();
				if (content == null)
					break;

				// Byte 1 selects the output, and it is read before putValue below overwrites bytes
				// 0 and 1.
				sessionId = (content[1] & 0xff);
				out = outputs.get(sessionId);
				if (out == null) {
					out = new FileOutputStream(files.get(0).getParent() + "/"
							+ baseName + "_" + sessionId + "_webInfo");

					outputs.put(sessionId, out);
				}

				// The next record's prefix was already read into this shared buffer inside
				// nextRecord, so reusing it here disturbs no pending read.
				ByteFileUtil.putValue(content.length, 4, lengthBuffer, 0);
				out.write(lengthBuffer);

				ByteFileUtil.putValue(fileIds.get(lastIndex), 2, content, 0);
				out.write(content);
			}

		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run()2:", ex);
		}

		// Stopping through owner.running leaves some files unread, so completed stays false and
		// finish renames nothing.
		if (exhausted.size() == files.size())
			completed = true;

		closeAll();
		finish();
		owner.taskDone();
	}

	public void fillPending() {
		for (int i = 0; i < pending.length; ++i) {
			pending[i] = readRecord(i);
		}
	}

	public byte[] nextRecord() {
		int size = files.size();
		if (size == 1) {
			byte[] d = pending[0];
			pending[0] = readRecord(0);
			lastIndex = 0;
			return d;
		}

		int time;
		// Ties keep the lowest index: for times 50, 30, 30 the record from index 1 is taken. When
		// every slot is null, timeIndex stays 0, and the null returned ends run's loop.
		int timeMin = 0x7fffffff;
		int timeIndex = 0;

		for (int i = 0; i < size; ++i) {
			if (pending[i] == null)
				continue;

			time = ByteFileUtil.getValue(pending[i], 2, 4);
			if (time < timeMin) {
				timeIndex = i;
				timeMin = time;
			}
		}

		byte[] d = pending[timeIndex];
		pending[timeIndex] = readRecord(timeIndex);

		lastIndex = timeIndex;
		return d;
	}

	public byte[] readRecord(int index) {
		try {
			FileInputStream in = streams.get(index);
			if (exhausted.get(index) != null)
				return null;

			if (in.read(lengthBuffer) == 4) {
				// Clearing byte 0 means that byte no longer counts in the decoded length.
				lengthBuffer[0] = 0;

				int n = ByteFileUtil.getValue(lengthBuffer, 0, 4);
				// Such a length returns null without marking the file exhausted, so that file
				// contributes no more records and completed stays false.
				if (n > 10000000)
					return null;

				byte[] b = new byte[n];
				in.read(b);

				owner.addMerged(n + 4);
				return b;
			} else {
				exhausted.put(index, true);
				return null;
			}

		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void getNextData():", ex);
			exhausted.put(index, true);
			return null;
		}
	}

	public void closeAll() {
		try {
			Iterator<java.util.Map.Entry<Integer, FileOutputStream>> it = outputs
					.entrySet().iterator();
			Map.Entry<Integer, FileOutputStream> entry;
			while (it.hasNext()) {
				entry = it.next();
				entry.getValue().close();
			}

			outputs.clear();
		} catch (Exception ex) {
		}

		try {
			if (streams != null) {
				int size = streams.size();
				for (int i = 0; i < size; ++i)
					streams.get(i).close();
				streams.clear();
			}
		} catch (Exception ex) {
		}
	}

	public void finish() {
		if (completed == true) {
			int size = files.size();
			File f;
			for (int i = 0; i < size; ++i) {
				f = files.get(i);
				f.renameTo(new File(f.getAbsolutePath() + "_del"));
			}
		}
	}

	public int parseFileId(File file) {
		String fileName = file.getName();
		int pos1 = fileName.indexOf("__");
		// For example, "a__7__webInfo" gives 7. A name with no such pair, or one starting with
		// "__", gives 0. A non-numeric id makes Integer.valueOf throw, which the first catch in
		// run handles.
		int pos2 = fileName.indexOf("__", pos1 + 3);
		if (pos2 > pos1 && pos1 > 0)
			return Integer.valueOf(fileName.substring(pos1 + 2, pos2));
		else
			return 0;
	}

	public String getTag() {
		return "PET144";
	}
}
