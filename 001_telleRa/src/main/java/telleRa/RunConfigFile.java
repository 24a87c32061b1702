package telleRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Build B's copy of the chart settings in workspace/conf/cConf.ini: the tick count and the level
 * of 19 statistics nodes, comma-separated, read back by position.
 */
public class RunConfigFile {

	static ResourceNode[] nodes() {
		return new ResourceNode[] { RunStatisticsTree.runningUsersNode, RunStatisticsTree.successUsersNode,
				RunStatisticsTree.failedUsersNode, RunStatisticsTree.capsNode, RunStatisticsTree.wholeTranNode,
				RunStatisticsTree.wholeTranStdNode, RunStatisticsTree.requestNode, RunStatisticsTree.responseNode,
				RunStatisticsTree.throughputNode, RunStatisticsTree.sendThroughputNode, RunStatisticsTree.responseCodeNode,
				RunStatisticsTree.transactionTimeNode, RunStatisticsTree.transStdNode, RunStatisticsTree.transactionSuccessNode,
				RunStatisticsTree.transactionFailedNode, RunStatisticsTree.connectionSuccessNode,
				RunStatisticsTree.connectionFailedNode, RunStatisticsTree.connectionTimeNode,
				RunStatisticsTree.runningConnectionsNode };
	}

	public static void load() {
		try {
			FileInputStream fis = new FileInputStream("workspace/conf/cConf.ini");
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			StringTokenizer st = new StringTokenizer(new String(b), ",\r\n");
			RealtimeChart.defaultTickCount = Integer.valueOf(st.nextToken());
			ResourceNode[] nodes = nodes();
			for (int i = 0; i < nodes.length; i++)
				nodes[i].level = Integer.valueOf(st.nextToken());
		} catch (Exception e) {
		}
	}

	public static void save() {
		try {
			StringBuilder ss = new StringBuilder();
			ss.append(RealtimeChart.defaultTickCount);
			ResourceNode[] nodes = nodes();
			for (int i = 0; i < nodes.length; i++)
				ss.append(",").append(nodes[i].level);
			FileOutputStream fos = new FileOutputStream("workspace/conf/cConf.ini");
			fos.write(ss.toString().getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}
}
