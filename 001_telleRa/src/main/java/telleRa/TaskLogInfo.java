package telleRa;

import java.util.ArrayList;

public class TaskLogInfo {

	public int phase = 0;

	public int step = 0;

	public long timestamp = 0L;

	public int rounds = 0;

	public int total = 0;

	public int count = 0;

	public int errors = 0;

	public int code = -1;

	public int flag = 0;

	public String text = null;

	public int state = 0;

	public long elapsed = 0L;

	public int suffix = -1;
	
	/**
	 * Text after a backtick is parsed as an integer minus 199. For example, "done`201" gives
	 * suffix 2 and text "done". A non-numeric tail throws.
	 */
	public void setStatus(String s) {
		if (s != null) {
			int i = s.indexOf("`");
			if (i >= 0) {
				this.suffix = Integer.valueOf(s.substring(i + 1)).intValue() - 199;
				s = s.substring(0, i).trim();
			}
		}
		if ("777".equals(s)) {
			s = "init " + Resources.bundle.getString("isFail");
		}
		this.text = s;
	}

	/**
	 * Build B's rows of the user iterations that the remote reader (RemoteTaskManager) gives as
	 * TaskStatus, a class of the same fields in the same order.
	 */
	public static ArrayList<TaskLogInfo> of(ArrayList<TaskStatus> entries) {
		ArrayList<TaskLogInfo> rows = new ArrayList<TaskLogInfo>();
		for (TaskStatus s : entries) {
			TaskLogInfo row = new TaskLogInfo();
			row.phase = s.total;
			row.step = s.success;
			row.timestamp = s.bytes;
			row.rounds = s.errors;
			row.total = s.pending;
			row.count = s.fails;
			row.errors = s.retries;
			row.code = s.delay;
			row.flag = s.state;
			row.text = s.message;
			row.state = s.level;
			row.elapsed = s.elapsed;
			row.suffix = s.agentIndex;
			rows.add(row);
		}
		return rows;
	}
}
