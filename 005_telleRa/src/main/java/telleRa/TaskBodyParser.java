package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads the body of a task instance line of a plan: the agent's source-IP ranges, one "a-b`" entry
 * each, as ProjectFile.writeTasks writes them.
 */
public class TaskBodyParser {

	/**
	 * Adds each range of the body to the agent's entries as {start, end}; a single address is its
	 * own range.
	 */
	public static void parseRanges(String body, ArrayList<String[]> entries) {
		StringTokenizer st = new StringTokenizer(body, "`");
		while (st.hasMoreTokens()) {
			String range = st.nextToken().trim();
			if (range.length() == 0)
				continue;
			int dash = range.indexOf("-");
			if (dash < 0)
				entries.add(new String[] { range, range });
			else
				entries.add(new String[] { range.substring(0, dash), range.substring(dash + 1) });
		}
	}

	/**
	 * Counts the ranges read and the addresses they hold.
	 */
	public static void finishRanges(TaskNode node) {
		node.agent.entryCount = node.agent.entries.size();
		node.agent.computeTotal();
	}
}
