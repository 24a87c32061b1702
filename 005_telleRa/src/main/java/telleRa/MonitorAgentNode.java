/*
 * Represents one monitored agent in the statistics tree, with its resource children held as
 * ItemNodes. load asks the agent for a resource listing with a hello command, parses it into the
 * four info columns, then removes children whose description no longer appears in the column for
 * their type. buildSummary turns the children into a text block grouped by type and description.
 * fetchInBackground runs load on a thread of its own, so tree removals are passed to the Swing
 * event thread.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

public class MonitorAgentNode extends ResourceNode {
	public static final long serialVersionUID = -2410050781001113455L;

	StatisticsTree tree;
	public ColumnValues info = new ColumnValues(); // 有关此节点的资源信息
	/**
	 * Children keyed by their id. Entries are dropped together with the tree node when a resource
	 * disappears.
	 */
	public ConcurrentHashMap<Integer, ItemNode> childMap = new ConcurrentHashMap<Integer, ItemNode>();
	public AgentConnection connection;
	public boolean connected = false;
	public String content = null;
	public int count = 0;
	public ArrayList<int[]> pending = new ArrayList<int[]>();
	public int index = 0;

	public static int FORMAT_VERSION = 1;

	public MonitorAgentNode(String name, StatisticsTree tree) {
		super(name);
		this.tree = tree;
		// Fixed kind for agent nodes, well above the limit of 30 that AddChartPanel treats as
		// resource children.
		id = 5000;
	}

	/**
	 * Builds content as a header line holding FORMAT_VERSION, then one line per distinct child
	 * kind and text. Each line is kind,name@ followed by every matching child's parentItem.hostName value and a
	 * comma. Lines follow HashMap order, so their order is not stable.
	 */
	public void buildSummary() {
		int count = this.getChildCount();
		if (count == 0) {
			content = "1\r\n";
			return;
		}
		HashMap<String, StringBuilder> map = new HashMap<String, StringBuilder>(
				count);
		ItemNode node = (ItemNode) getChildAt(0);
		StringBuilder sb = null;
		int index;
		String name = null;
		int oid = -1;
		while (node != null) {
			// Children are grouped by type plus description. Only the first child of a group
			// writes the header, and each child then adds its host.
			name = node.parentItem.type + node.parentItem.description;
			sb = map.get(name);
			if (sb == null) {
				sb = new StringBuilder(32);
				map.put(name, sb);
				sb.append(node.parentItem.type);
				sb.append(",");
				// Sample header lines: type 5 with "Label(D1)" gives "5,D1@", type 1 with "/data/"
				// gives "1,/data@", type 4 with "eth0 up" gives "4,eth0@". Two hosts then make
				// "1,/data@h1,h2,".
				if (node.parentItem.type == 5) {
					// Label(diskID )
					oid = node.parentItem.description.indexOf("(");
					sb.append(node.parentItem.description.substring(oid + 1,
							node.parentItem.description.length() - 1));
				} else if (node.parentItem.type == 1) {
					// path
					if (node.parentItem.description.endsWith("/") || node.parentItem.description.endsWith("\\"))
						sb.append(node.parentItem.description.substring(0, node.parentItem.description.length() - 1));
					else
						sb.append(node.parentItem.description);
				} else if (node.parentItem.type == 4) {
					// deviceName status
					index = node.parentItem.description.indexOf(" ");
					sb.append(node.parentItem.description.substring(0, index));
				} else
					sb.append(node.parentItem.description);
				sb.append("@");
			}

			sb.append(node.parentItem.hostName);
			sb.append(",");

			node = (ItemNode) node.getNextSibling();
		}
		// 基本的Summary信息构造结束

		StringBuilder tmp = new StringBuilder(64);
		tmp.append(FORMAT_VERSION);
		tmp.append("\r\n");
		for (Map.Entry<String, StringBuilder> entry : map.entrySet()) {
			tmp.append(entry.getValue());
			tmp.append("\r\n");
		}
		map.clear();

		content = tmp.toString();
	}

	/**
	 * 后台读取此节点对应的主机上的资源信息，不阻塞其他程序的执行。
	 * 
	 */
	public void fetchInBackground() {
		// With no live socket, nothing is started and info stays as it was.
		if (!connection.isSocketConnected())
			return;
		new Thread() {
			public void run() {
				// Passes false, so a failed read never calls info.clear() from here.
				MonitorAgentNode.this.load(false);
			}
		}.start();
	}

	/**
	 * 从此节点对应的MonitorAgent上下载资源信息
	 * 
	 * @param updateNode
	 *            是否更新节点对应的资源信息
	 */
	public void load(boolean updateNode) {
		String resourceText = readResourceText();
		if (resourceText == null) {
			LogRecorder.addEntry(ControllerGlobals.frame.logModel,
					0,
					"can't get resource info from '" + getUserObject() + "'");
			if (updateNode && info.column1 != null)// 目前info内容已经就绪
				info.clear();
			return;
		}

		// Parsing must come first, because the missing-resource check compares children with the
		// columns filled here.
		parseResourceText(resourceText); // 解析资源信息文本，将其载入到info中
		checkMissingResources(); // 检查是否有不存在的资源，如果有则从树中删除这些资源
	}

	public String readResourceText() {
		// 发送hello命令，读取返回数据，格式：
		// 0:1 '@'
		// 2:2 length
		// 4.. 变量，长度由length指定
		if (!connection.sendDataWithDrain(new byte[] { 'h', 'e', 'l', 'l', 'o' }))
			return null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			long end = System.nanoTime() + 4500000000l;// 4.5S
			byte[] bytes;
			while (System.nanoTime() < end) {
				bytes = connection.readData();

				if (bytes == null) {
					// A null read while connection.socket is still set is retried at once until the
					// deadline.
					if(connection.socket==null){
						bos.close();
						return null; 
					}
					continue; //读取不成功，继续
				}
				
				// A chunk held back as incomplete is joined to the new one, and the joined bytes
				// are then checked as one message.
				if(bos.size()>0){
					bos.write(bytes);
					bytes=bos.toByteArray();
					bos.reset();
				}

				// A chunk is skipped only when neither of its first two bytes is '@'.
				if (bytes[0] != '@' && bytes[1] != '@') { // 数据不对，继续
					continue;
				}

				// 数据长度不对，继续
				if (bytes.length < 4) {
					bos.write(bytes);
					continue;
				}

				// The declared payload length is compared with the bytes after the 4-byte header.
				// With a length of 10 and 8 bytes received, 10 > 4, so the bytes are held and the
				// next read is appended.
				if (ByteFileUtil.getValue(bytes, 2, 2) > (bytes.length - 4)) {
					bos.write(bytes);
					continue;
				}

				bos.close();

				// Everything after the header is decoded with the default charset.
				return new String(bytes, 4, bytes.length - 4);
			}
			
		} catch (Exception e) {
			AnalysisLog.error(this.getTypeName(), "",	e);
		}
		return null;
	}

	public void parseResourceText(String resourceText) {
		// Lines come in order: CPU count, then the lists for column5, column1 and column4. A
		// missing line leaves the matching column as it was.
		StringTokenizer st = new StringTokenizer(resourceText, "\r");
		if (st.hasMoreElements()) {
			int cpuCount = Integer.valueOf(st.nextToken());
			// A CPU count of 4 gives "Total","1","2","3","4". A count of 1 gives only "Total".
			if (cpuCount != 1)
				cpuCount += 1;
			info.column0 = new String[cpuCount];
			info.column0[0] = "Total";
			for (int i = 1; i < cpuCount; i++) {
				info.column0[i] = String.valueOf(i);
			}
		}

		if (st.hasMoreElements()) {
			StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
			info.column5 = new String[st1.countTokens()];
			int idx = 0;
			while (st1.hasMoreElements()) {
				info.column5[idx] = st1.nextToken();
				idx++;
			}
		}

		if (st.hasMoreElements()) {
			StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
			int count = st1.countTokens();
			int idx = 0;
			// Several comma entries get a leading "Total": "a,b,c" gives "Total","a","b","c". A
			// single entry is stored alone.
			if (count != 1) {
				info.column1 = new String[count + 1];
				info.column1[0] = "Total";
				idx = 1;
			} else {
				info.column1 = new String[count];
			}

			while (st1.hasMoreElements()) {
				info.column1[idx] = st1.nextToken();
				idx++;
			}
		}

		if (st.hasMoreElements()) {
			StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
			info.column4 = new String[st1.countTokens()];
			int idx = 0;
			while (st1.hasMoreElements()) {
				info.column4[idx] = st1.nextToken();
				idx++;
			}
		}
	}

	public void checkMissingResources() {
		if (getChildCount() == 0)
			return;

		ItemNode child = (ItemNode) this.getChildAt(0);
		ItemNode next;
		StringBuilder deleted = new StringBuilder();
		while (child != null) {
			// 当前节点可能在下面被移除，先取下一个兄弟节点
			next = (ItemNode) child.getNextSibling();
			// Types 0, 1, 4 and 5 are checked against column0, column1, column4 and column5. Other
			// types are never removed.
			if (child.parentItem.type == 0) {
				removeIfMissing(deleted, child, info.column0);
			} else if (child.parentItem.type == 1)
				removeIfMissing(deleted, child, info.column1);
			else if (child.parentItem.type == 4)
				removeIfMissing(deleted, child, info.column4);
			else if (child.parentItem.type == 5) {
				removeIfMissing(deleted, child, info.column5);
			}
			child = next;
		}

		// The log entry is written only when at least one child was removed.
		if (deleted.length() > 0) {
			String msg = "make sure MonitorAgent [" + this.getUserObject()
					+ "] info exist,becase can't get resource below:\r\n"
					+ deleted;
			LogRecorder.addEntry(ControllerGlobals.frame.logModel,
					0, msg);
		}
	}

	public void removeIfMissing(StringBuilder deleted,
			ItemNode child, String[] allEntries) {
		boolean exists = false;
		// 比较从MonitorAgent上读到的数据和现有树中节点的数据
		for (int n = 0; n < allEntries.length; n++)
			if (child.parentItem.description.equals(allEntries[n])) {
				exists = true;
				break;
			}

		if (!exists) {
			deleted.append(child.getUserObject());
			deleted.append(" , ");
			// The map entry is removed at once, while the tree removal may be deferred to the
			// event thread.
			childMap.remove(Integer.valueOf(child.id));
			// A fetch on a thread of its own leaves the tree to the event thread.
			if (SwingUtilities.isEventDispatchThread())
				tree.treeModel.removeNodeFromParent(child);
			else
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tree.treeModel.removeNodeFromParent(child);
					}
				});
		}
	}

	public String getTypeName() {
		return "PET193";
	}
}
