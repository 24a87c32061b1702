/*
 * Stores and restores twenty integers in workspace/conf/cConf.ini: RealtimeChart.defaultTickCount
 * first, then the level of nineteen ResultTree nodes. Values are matched by position only, so save
 * and load must list the fields in exactly the same order. Both methods catch and ignore every
 * exception, so the caller gets no sign of failure.
 */
package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class ConfigFile {

	/**
	 * Creating the stream creates or truncates the file before any value is appended; if the
	 * directory workspace/conf does not exist, the constructor throws and nothing is written.
	 */
	public static void save() {
		try {
			FileOutputStream fos = new FileOutputStream(
					"workspace/conf/cConf.ini");
			StringBuilder ss = new StringBuilder();
			ss.append(RealtimeChart.defaultTickCount);
			ss.append(",");
			ss.append(ResultTree.runningUsersNode.level);
			ss.append(",");
			ss.append(ResultTree.successUsersNode.level);
			ss.append(",");
			ss.append(ResultTree.failedUsersNode.level);
			ss.append(",");
			ss.append(ResultTree.capsNode.level);
			ss.append(",");
			ss.append(ResultTree.wholeTranNode.level);
			ss.append(",");
			ss.append(ResultTree.wholeTranStdNode.level);
			ss.append(",");
			ss.append(ResultTree.requestNode.level);
			ss.append(",");
			ss.append(ResultTree.responseNode.level);
			ss.append(",");
			ss.append(ResultTree.throughputNode.level);
			ss.append(",");
			ss.append(ResultTree.sendThroughputNode.level);
			ss.append(",");
			ss.append(ResultTree.responseCodeNode.level);
			ss.append(",");
			ss.append(ResultTree.transactionTimeNode.level);
			ss.append(",");
			ss.append(ResultTree.transStdNode.level);
			ss.append(",");
			ss.append(ResultTree.transactionSuccessNode.level);
			ss.append(",");
			ss.append(ResultTree.transactionFailedNode.level);
			ss.append(",");
			ss.append(ResultTree.connectionSuccessNode.level);
			ss.append(",");
			ss.append(ResultTree.connectionFailedNode.level);
			ss.append(",");
			ss.append(ResultTree.connectionTimeNode.level);
			ss.append(",");
			ss.append(ResultTree.connectionRunningNode.level);
			// The result is one line with nineteen commas and no line terminator, encoded with the
			// platform default charset.
			fos.write(ss.toString().getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	public static void load() {
		try {
			FileInputStream fis = new FileInputStream(
					"workspace/conf/cConf.ini");
			// available() gives the number of bytes still readable, which for a local file is its
			// length, so the buffer is sized for the whole file.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			// Commas, CR and LF all separate tokens and empty tokens are skipped, so a file that
			// ends in a line break or is split across lines still parses.
			StringTokenizer st = new StringTokenizer(new String(b), ",\r\n");
			// Fields are assigned one at a time; a missing token or non-integer text throws and
			// stops the load there, leaving earlier fields updated and later ones as they were.
			// For example, a file with only ten numbers sets the tick count and the first nine
			// levels.
			RealtimeChart.defaultTickCount = Integer.valueOf(st.nextToken());
			ResultTree.runningUsersNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.successUsersNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.failedUsersNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.capsNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.wholeTranNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.wholeTranStdNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.requestNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.responseNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.throughputNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.sendThroughputNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.responseCodeNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionTimeNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.transStdNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionSuccessNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionFailedNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionSuccessNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionFailedNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionTimeNode.level = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionRunningNode.level = Integer
					.valueOf(st.nextToken());
		} catch (Exception e) {

		}
	}
}
