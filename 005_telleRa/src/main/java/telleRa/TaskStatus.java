package telleRa;

/**
 * 任务综合状态
 */
public class TaskStatus {

	//---------基本属性--------
	public int total = 0;//总文件
	public int success = 0;//已抓取成功
	public long bytes = 0;//总字节数
	public int errors = 0;//引起中断的错误
	public int pending = 0;//正在处理请求
	public int fails = 0;//请求失败
	public int retries = 0;//重试请求
	public int delay = -1;//延时

	//---------扩展属性--------
	public int state = 0;//状态
	public String message = null;//附属信息 主要用于报错和停止时说明原因

	public int level = 0;//任务等级
	public long elapsed = 0;//耗时
	public int agentIndex = -1;

	public void setMessage(String info) {
		if (info != null) {
			//反引号后为编号，减去199得到索引
			int pos = info.indexOf("`");
			if (pos >= 0) {
				// "timeout`201" gives agentIndex 2 and message "timeout". A non-numeric suffix
				// throws NumberFormatException, and without a backtick agentIndex is left as it
				// was.
				agentIndex = Integer.valueOf(info.substring(pos + 1)) - 199;
				info = info.substring(0, pos).trim();
			}
		}
		// Checked after stripping, so "777`199" is also mapped.
		if ("777".equals(info)) {
			info = "init " + Resources.bundle.getString("isFail");
		}
		this.message = info;
	}

}
