package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Stores 20 comma-separated integers in workspace/conf/cConf.ini, relative to the working
 * directory.
 */
public class ConfigFile {

	public static void save() {
		try {
			FileOutputStream fos = new FileOutputStream(
					"workspace/conf/cConf.ini");
			StringBuilder ss = new StringBuilder();
			// The field order here must match load() exactly, since values are read back by
			// position only.
			ss.append(IlIllllIlllIIIIl.defaultTickCount);
			ss.append(",");
			ss.append(ResultTree.runningUsersNode._$1);
			ss.append(",");
			ss.append(ResultTree.successUsersNode._$1);
			ss.append(",");
			ss.append(ResultTree.failedUsersNode._$1);
			ss.append(",");
			ss.append(ResultTree.capsNode._$1);
			ss.append(",");
			ss.append(ResultTree.wholeTranNode._$1);
			ss.append(",");
			ss.append(ResultTree.wholeTranStdNode._$1);
			ss.append(",");
			ss.append(ResultTree.requestNode._$1);
			ss.append(",");
			ss.append(ResultTree.responseNode._$1);
			ss.append(",");
			ss.append(ResultTree.throughputNode._$1);
			ss.append(",");
			ss.append(ResultTree.sendThroughputNode._$1);
			ss.append(",");
			ss.append(ResultTree.responseCodeNode._$1);
			ss.append(",");
			ss.append(ResultTree.transactionTimeNode._$1);
			ss.append(",");
			ss.append(ResultTree.transStdNode._$1);
			ss.append(",");
			ss.append(ResultTree.transactionSuccessNode._$1);
			ss.append(",");
			ss.append(ResultTree.transactionFailedNode._$1);
			ss.append(",");
			ss.append(ResultTree.connectionSuccessNode._$1);
			ss.append(",");
			ss.append(ResultTree.connectionFailedNode._$1);
			ss.append(",");
			ss.append(ResultTree.connectionTimeNode._$1);
			ss.append(",");
			ss.append(ResultTree.connectionRunningNode._$1);
			fos.write(ss.toString().getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	public static void load() {
		try {
			FileInputStream fis = new FileInputStream(
					"workspace/conf/cConf.ini");
			// available() is taken as the file size, and the whole file is read in one call.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			// Commas and line breaks both separate values, so a file split across lines still
			// loads.
			StringTokenizer st = new StringTokenizer(new String(b), ",\r\n");
			IlIllllIlllIIIIl.defaultTickCount = Integer.valueOf(st.nextToken());
			ResultTree.runningUsersNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.successUsersNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.failedUsersNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.capsNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.wholeTranNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.wholeTranStdNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.requestNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.responseNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.throughputNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.sendThroughputNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.responseCodeNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionTimeNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.transStdNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionSuccessNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.transactionFailedNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionSuccessNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionFailedNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionTimeNode._$1 = Integer
					.valueOf(st.nextToken());
			ResultTree.connectionRunningNode._$1 = Integer
					.valueOf(st.nextToken());
		} catch (Exception e) {

		}
	}
}
