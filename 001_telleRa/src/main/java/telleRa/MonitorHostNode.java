package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/*******************************************************
 MonitorAgent节点类型，它的字串对象为MonitorAgent地址
 *******************************************************/
public class MonitorHostNode extends ResourceNode {

	public static final long serialVersionUID = -2410050781001113455L;

	/*******************************************************
	 当发送命令时，格式版本按此译码.
	 *******************************************************/
	public static int formatVersion = 1;

	/*******************************************************
	 属主
	 *******************************************************/
	RunStatisticsTree owner;

	/*******************************************************
	 代理端报告的资源名字
	 *******************************************************/
	public StringTable counters = new StringTable();

	/*******************************************************
	 映射表用于快速查找资源监视节点
	 *******************************************************/
	public ConcurrentHashMap<Integer, MonitorResourceNode> nodesById = new ConcurrentHashMap<Integer, MonitorResourceNode>();

	/*******************************************************
	 连接会话
	 *******************************************************/
	public AgentLink connection;

	public boolean stopRequested = false;

	/*******************************************************
	 请求的字串
	 *******************************************************/
	public String serializedForm = null;

	public int pendingCount = 0;

	public ArrayList<int[]> ranges = new ArrayList<int[]>();

	public int idleCount = 0;

	public MonitorPollThread pollTask;

	public MonitorHostNode(String name, RunStatisticsTree owner) {
		super(name);
		this.owner = owner;
		this.id = 5000;
	}

	/*******************************************************
	 序列化本节点，结果存入serializedForm
	 *******************************************************/
	public void serialize() {
		// With no children the form is only the version line "1\r\n", with no group lines.
		int childCount = getChildCount();
		if (childCount == 0) {
			this.serializedForm = "1\r\n";
			return;
		}

		// Children are grouped by kind code joined with name text. Two kind-0 children named "cpu"
		// with values "a" and "b" give the single line "0,cpu@a,b,".
		HashMap<String, StringBuilder> groups = new HashMap<String, StringBuilder>(childCount);
		MonitorResourceNode node = null;
		StringBuilder builder = null;
		String group = null;
		// Every child must be an MonitorResourceNode, or the cast throws.
		for (node = (MonitorResourceNode) this.getChildAt(0); node != null; node = (MonitorResourceNode) node.getNextSibling()) {
			group = node.source.type + node.source.description;
			builder = (StringBuilder) groups.get(group);
			if (builder == null) {
				// 创建新项目
				builder = new StringBuilder(32);

				// 装入新项目
				groups.put(group, builder);
				// 装入序号
				builder.append(node.source.type);
				builder.append(",");

				// For kind 5 the name must end with ")"; "disk (abc)" becomes "abc". Without "("
				// the index is -1, so only the last character is dropped.
				if (node.source.type == 5) {
					// 取括号内的部分
					int idx = node.source.description.indexOf("(");
					builder.append(node.source.description.substring(idx + 1, node.source.description.length() - 1));
				} else if (node.source.type == 1) {
					// 如果末尾有斜线，及时去掉
					if (node.source.description.endsWith("/") || node.source.description.endsWith("\\"))
						builder.append(node.source.description.substring(0, node.source.description.length() - 1));
					else
						builder.append(node.source.description);
				} else if (node.source.type == 4) {
					// 取第一个空格前的部分
					int idx = node.source.description.indexOf(" ");
					// For kind 4 the name must contain a space; "cpu 0" becomes "cpu", and a name
					// without one throws StringIndexOutOfBoundsException.
					builder.append(node.source.description.substring(0, idx));
				} else
					builder.append(node.source.description);

				// 装入分隔符
				builder.append("@");
			}
			// 继续装入
			builder.append(node.source.hostName);
			// Every value is followed by a comma, so each group line ends with ",".
			builder.append(",");
		}

		StringBuilder words = new StringBuilder(64);
		// 格式版本号
		words.append(formatVersion);
		words.append("\r\n");

		// HashMap iteration order is not fixed, so group lines may come out in any order.
		for (Map.Entry<String, StringBuilder> entry : groups.entrySet()) {
			words.append(entry.getValue());
			words.append("\r\n");
		}
		groups.clear();
		groups = null;
		builder = null;

		this.serializedForm = words.toString();
	}

	/*******************************************************
	 在后台线程中轮询代理的资源.
	 *******************************************************/
	public void startPolling() {
		// No thread is started when the connection's isConnected() returns false.
		if (this.connection.isConnected() == false)
			return;

		// 判断是否是本程序支持的连接
		if (this.connection.agentName.startsWith("jvm"))
			return;
		if (this.connection.agentName.startsWith("iis"))
			return;
		if (this.connection.agentName.startsWith("db"))
			return;

		// 开一个线程，由于必须从SERVER端读取响应数据
		new Thread() {
			// Each call starts a new thread. The locked branch of readResponse() holds the
			// connection so overlapping reads do not interleave.
			public void run() {
				 poll(false);//读取失败时不清除资源
			}
		}
		.start();
	}

	/*******************************************************
	 读取代理响应，更新资源列表并报告缺失的资源
	 *******************************************************/
	public void poll(boolean report) {

		String resp = readResponse();
		// A "::" prefix is what readResponse() builds from a code-17 reply, so a warning is
		// handled the same way as no reply.
		if (resp == null || resp.startsWith("::")) {//读取不正常时报错，需要时清空资源列表
			LogWriter.addMessage(LicenseChecker.currentShell.logModel, 
					0,
					Resources.message("monitor9","'"+this.getUserObject()+"'"));//错误信息
			// The lists are cleared only when the caller asks for it and a list has already been
			// parsed.
			if(report && counters.oneRows != null)
				counters.clear();//清除本Agent的资源
			return;
		}


		// Parsing must come first, because the missing-resource check compares nodes against the
		// freshly parsed lists.
		parseResponse(resp);//分析资源

		reportMissingResources();//报告资源缺失
	}

	/*******************************************************
	 读取对于先前发送的命令的响应
	 *******************************************************/
	public String readResponse() {
		String resp = null;

		//不需要同步
		if(this.connection.relay != null)
			return new SystemInfoCollector().getSystemInfo(this.connection.relay);

		// 必须同步，否则会串流
		synchronized (this.connection) {
			// 发送读取请求
			boolean ok = this.connection.sendWithRetry(new byte[]{0, 0, 0, 1, 2});
			if (ok == false)
				return null;

			// The deadline is 4,500,000,000 ns. nanoTime() is used because it does not follow
			// wall-clock changes.
			long endTime = System.nanoTime() + 4500000000L;// 4.5秒
			try {
				while (System.nanoTime() < endTime) {
					byte[] buf = this.connection.readFrame();
					if (buf != null) {
						resp = new String(buf, "utf-8");
						// 如果是确认信息则继续读取一条
						if ("finish".equalsIgnoreCase(resp)) {
							resp = null;
							continue;
						} else if ((buf[0]&0xFF) == 17) {
							// 转成警告
							resp = "::" + Resources.bundle.getString("run")
									+ (buf.length == 1 ? "" : (", " + new String(buf, 1, buf.length - 1)));
							break;
						} else
							break;
					} else if (this.connection.socket == null)// 已经注销
						break;
				}
			} catch (Exception ex) {
				// Errors are logged under this node's code. resp keeps its last value, so a
				// timeout or failure returns null.
				AnalysisLog.error(getCode(), "", ex);
			}
		}
		return resp;
	}

	/*******************************************************
	 分析资源
	 首行为格式版本，其后每行是逗号分隔的资源名字
	 *******************************************************/
	public void parseResponse(String resp) {
		// StringTokenizer drops empty tokens, and lines are assigned by position: the second fills
		// twoRows, the third oneRows, the fourth fourRows. A line that is absent leaves the previous array in
		// place.
		StringTokenizer aloneLines = new StringTokenizer(resp, "\r");
		String line = null;

		int fmtVersion = 1;
		if (aloneLines.hasMoreElements()) {
			line = aloneLines.nextToken();
			// A first line that is not an integer throws NumberFormatException.
			fmtVersion = Integer.valueOf(line);

			// Whenever a first line exists, zeroRows is reset to just "Total", so kind-0 nodes match
			// only that name.
			this.counters.zeroRows = new String[1];
			this.counters.zeroRows[0] = "Total";
		}
		if (aloneLines.hasMoreElements())
		{
			line = aloneLines.nextToken();
			StringTokenizer more = new StringTokenizer(line, ",");
			this.counters.twoRows = new String[more.countTokens()];
			int idx = 0;
			while (more.hasMoreElements()) {
				this.counters.twoRows[idx] = more.nextToken();
				idx++;
			}
		}
		if (aloneLines.hasMoreElements()) {
			line = aloneLines.nextToken();
			StringTokenizer more = new StringTokenizer(line, ",");
			int idx = 0;
			this.counters.oneRows = new String[more.countTokens()];
			while (more.hasMoreElements()) {
				this.counters.oneRows[idx] = more.nextToken();
				idx++;
			}
		}
		if (aloneLines.hasMoreElements()) {
			line = aloneLines.nextToken();
			StringTokenizer more = new StringTokenizer(line, ",");
			this.counters.fourRows = new String[more.countTokens()];
			int idx = 0;
			while (more.hasMoreElements()) {
				this.counters.fourRows[idx] = more.nextToken();
				idx++;
			}
		}
	}

	/**************************************************************************
	 报告资源缺失情况，并删除缺失资源的节点
	 *************************************************************************/
	public void reportMissingResources() {
		if (this.getChildCount() == 0)
			return;

		StringBuilder missings = new StringBuilder();
		MonitorResourceNode node = null;
		MonitorResourceNode next = null;
		// Kinds 0, 1, 4 and 5 are checked against zeroRows, oneRows, fourRows and twoRows respectively. Other kinds
		// are never removed. The list used must already be set, or removeIfMissing throws
		// NullPointerException.
		for (node = (MonitorResourceNode) this.getChildAt(0); node != null; node = next) {
			// the node may leave the tree below, so its next sibling is taken first
			next = (MonitorResourceNode) node.getNextSibling();
			if (node.source.type == 0) {
				removeIfMissing(missings, node, this.counters.zeroRows);
			} else if (node.source.type == 1) {
				removeIfMissing(missings, node, this.counters.oneRows);
			} else if (node.source.type == 4) {
				removeIfMissing(missings, node, this.counters.fourRows);
			} else if (node.source.type == 5) {
				removeIfMissing(missings, node, this.counters.twoRows);
			}
		}

		if (missings.length() > 0) {
			// Missing names are listed, each followed by " , ".
			String msg = "make sure MonitorAgent" + " [" + this.getUserObject() + "] info exist,"
					+ "becase can't get resource below:\r\n" + missings;
			LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, msg);
		}
	}

	/*******************************************************
	 如果资源不在列表中，删除节点
	 *******************************************************/
	public void removeIfMissing(StringBuilder missings, MonitorResourceNode node, String[] map) {
		// 是否符合记录
		boolean hit = false;
		// The match is exact and case-sensitive against the node's full description.
		for (int i = 0; i < map.length; i++) {
			if (node.source.description.equals(map[i])) {
				hit = true;
				break;
			}
		}
		if (hit == false) {
			missings.append(node.getUserObject());
			missings.append(" , ");

			// The id entry is dropped before the node leaves the tree, so lookups by id do not
			// return a detached node.
			this.nodesById.remove(node.id);
			// A poll on a thread of its own leaves the tree to the event thread.
			if (SwingUtilities.isEventDispatchThread())
				this.owner.treeModel.removeNodeFromParent(node);
			else
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						owner.treeModel.removeNodeFromParent(node);
					}
				});
		}
	}

	/*******************************************************
	 返回报错编号
	 *******************************************************/
	public String getCode() {
		// Fixed error code that readResponse() uses when logging exceptions.
		return "PET204";
	}
}
