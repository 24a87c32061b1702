package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Run-wide values of build B's agents: what each agent sent after its "ok" when it loaded the
 * run, and the limits a cloud licence puts on a run (users per second, trial), which only the
 * cloud licence session sets.
 */
public class AgentLoadData {
	/** Users per second a cloud licence allows. */
	public static int cloudSpeed = 0;
	/** The cloud licence is a trial. */
	public static boolean cloudTrial = false;
	/** The text each agent sent after its "ok", by agent folder. */
	public static ConcurrentHashMap<String, String> loadReplies = new ConcurrentHashMap<String, String>();

	public static void saveReply(String agentFolder, byte[] buf, int offset) {
		if (agentFolder != null)
			loadReplies.put(agentFolder, new String(buf, offset, buf.length - offset));
	}

	/** A new run starts without replies. */
	public static void clear() {
		loadReplies.clear();
	}
}
