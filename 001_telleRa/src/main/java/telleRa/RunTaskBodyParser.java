package telleRa;

import java.util.StringTokenizer;

/**
 * Reads the body of a task instance line of a build B plan: the agent's source-IP ranges, one
 * "a-b`" entry each, as AgentLink.appendEntries writes them.
 */
public class RunTaskBodyParser {

	/**
	 * Adds each range of the body to the agent's entries as {start, end}; a single address is its
	 * own range.
	 */
	public static void parseRanges(String body, SettingNode node) {
		StringTokenizer st = new StringTokenizer(body, "`");
		while (st.hasMoreTokens()) {
			String range = st.nextToken().trim();
			if (range.length() == 0)
				continue;
			int dash = range.indexOf("-");
			if (dash < 0)
				node.data.entries.add(new String[] { range, range });
			else
				node.data.entries.add(new String[] { range.substring(0, dash), range.substring(dash + 1) });
		}
	}

	/**
	 * Counts the ranges read and the addresses they hold.
	 */
	public static void finishRanges(SettingNode node) {
		node.data.entryCount = node.data.entries.size();
		node.data.updateTotal();
	}
}
