package telleRa;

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
}
