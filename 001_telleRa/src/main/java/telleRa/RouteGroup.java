package telleRa;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One rendezvous group of RouteManager: the first node of a task, the users its agents run in
 * total, and the users each agent reported as waiting at the rendezvous point.
 */
public class RouteGroup {
	public SettingNode firstNode;
	public int totalCount = 0;
	public ConcurrentHashMap<String, Integer> targets = new ConcurrentHashMap<String, Integer>();

	/**
	 * The users waiting in the group: the sum of the reported counts.
	 */
	public int waiting() {
		int sum = 0;
		Iterator<Integer> it = targets.values().iterator();
		while (it.hasNext())
			sum += it.next().intValue();
		return sum;
	}
}
