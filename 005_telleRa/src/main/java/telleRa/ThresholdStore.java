/*
 * Keeps the thresholds set on statistic tree nodes in one static list and converts them to and
 * from comma-separated lines. appendThresholds writes a "threshold:" header and one line per node.
 * loadThreshold parses one such line, finds the node through findThreshold and appends it to the
 * list. The field order in both methods must therefore match.
 */
package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 功能：性能指标阈值存储类
 */
public class ThresholdStore {
	public static ArrayList<ResourceNode> thresholds = new ArrayList<ResourceNode>();
	/**
	 * 保存阈值到文档
	 * @param sb StringBuilder对象
	 */
	public static void appendThresholds(StringBuilder sb)
	{
		///////////保存阈值
		sb.append("threshold:");
		sb.append("\r\n");
		int size = thresholds.size();
		// The header is written even when the list is empty.
		if(size==0)
			return;
		for (int i=0;i<thresholds.size();i++)
		{
			ResourceNode  node = thresholds.get(i);
			/////是否是layer2
			if(node instanceof ItemNode )
			{
				// Each line holds: a flag of 1 plus the parent agent's user object (or just 0),
				// the node id, info.second, info.first, info.third, info.fourth with an optional
				// backtick and name, and then selected. For example: "0,3,255,1,10,90,true".
				sb.append("1,");
				sb.append(((MonitorAgentNode)node.getParent()).getUserObject());
			}
			else
				sb.append("0");
			sb.append(",");
			/////index
			sb.append(node.id);
			sb.append(",");
			/////颜色
			sb.append(node.info.second);
			sb.append(",");
			sb.append(node.info.first);
			sb.append(",");
			/////最大最小值
			sb.append(node.info.third);
			sb.append(",");
			sb.append(node.info.fourth);
			if(node.info.name!=null&&node.info.name.length()>0)
			{
				sb.append("`").append(node.info.name);
			}
			/////是否CRITICAL
			sb.append(",");
			sb.append(node.selected);
			sb.append("\r\n");
		}
	}
	///从条目字符串中创建阈值
	public static void loadThreshold(String text, StatisticsTree stree)
	{
		// Tokens split on commas only. The name shares its token with fourth, after a backtick,
		// and ids>0 requires a value before that backtick.
		StringTokenizer st = new StringTokenizer(text,",");
		String pid = null;
		if(st.nextToken().equals("1"))
		{
			pid  = st.nextToken();
		}
		///child index
		int idx = Integer.valueOf(st.nextToken());
		ResourceNode nodet = ThresholdStore.findThreshold(pid, idx, stree);
		// When no node matches, the line is dropped and nothing is added to the list.
		if(nodet!=null)
		{
			nodet.info = new ThresholdInfo();
			nodet.info.second = Integer.valueOf(st.nextToken());
			nodet.info.first = Integer.valueOf(st.nextToken());
			nodet.info.third = Integer.valueOf(st.nextToken());
			String sub = st.nextToken();
			int ids = sub.indexOf("`");
			if(ids>0)
			{
				nodet.info.name = sub.substring(ids+1);
				sub = sub.substring(0,ids);
			}
			nodet.info.fourth = Integer.valueOf(sub);
			nodet.selected = Boolean.valueOf(st.nextToken());
			thresholds.add(nodet);
		}
	}
	///获取某阈值
	public static ResourceNode findThreshold(String parent, int idx, StatisticsTree stree)
	{
		ResourceNode nodet=null;
		if(parent!=null)
		{
			if(stree.extraNodes==null)
				return null;
			int size = stree.extraNodes.size();
			// Every extra node whose user object equals parent is checked, so the last match
			// decides the result. A null extraNodes list or no match gives null.
			for(int i=0;i<size;i++)
			{
				MonitorAgentNode snt = stree.extraNodes.get(i);
				if(((String)snt.getUserObject()).equals(parent))
				{
					nodet = snt.childMap.get(idx);
				}
			}
		}
		else
		{
			// A node without a parent is looked up by its index alone.
			nodet = stree.nodeFor(idx);
		}
		return nodet;
	}
	
}
