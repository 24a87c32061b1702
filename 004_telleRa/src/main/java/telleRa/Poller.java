package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 后台按周期查询各GPU的使用率、显存总量、已用显存和温度，结果存入samples（每个GPU一项）。
 * 查询较慢，所以不在统计线程中执行。
 */
public class Poller extends Thread {
	public ArrayList<Counters> samples = null;
	StatisticThread statistic;

	public Poller(StatisticThread statistic) {
		this.statistic = statistic;
	}

	public void run() {
		try {
			while (statistic.running) {
				String resp = SystemEnv.exec("nvidia-smi --query-gpu=utilization.gpu,memory.total,memory.used,temperature.gpu --format=csv,noheader,nounits");
				ArrayList<Counters> list = new ArrayList<Counters>();
				StringTokenizer lines = new StringTokenizer(resp == null ? "" : resp, "\r\n");
				while (lines.hasMoreTokens()) {
					StringTokenizer st = new StringTokenizer(lines.nextToken(), ",");
					if (st.countTokens() < 4) continue;
					try {
						Counters c = new Counters();
						c.setFirst(Integer.valueOf(st.nextToken().trim()));
						c.setSecond(Integer.valueOf(st.nextToken().trim()));
						c.setThird(Integer.valueOf(st.nextToken().trim()));
						c.setFourth(Integer.valueOf(st.nextToken().trim()));
						list.add(c);
					} catch (Exception e) {
					}
				}
				if (list.size() > 0) samples = list;
				Thread.sleep(SystemEnv.intervalSeconds * 1000L);
			}
		} catch (Exception e) {
			LogHelper.logError("Poller", "void run():", e);
		}
	}
}
