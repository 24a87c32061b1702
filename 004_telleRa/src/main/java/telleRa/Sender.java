package telleRa;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 把统计线程生成的报文依次发给控制器，统计结束且报文发完后发送finish
 */
public class Sender extends Thread {
	public boolean busy = true;
	public Output output = new Output();
	StatisticThread statistic;
	ControllerConnection connection;

	public Sender(StatisticThread statistic, ControllerConnection connection) {
		this.statistic = statistic;
		this.connection = connection;
	}

	public void run() {
		try {
			while (statistic.isAlive() || !output.queue.isEmpty()) {
				byte[] data = output.queue.poll(100, TimeUnit.MILLISECONDS);
				if (data != null) connection.sendData(data);
			}
			connection.sendFinish();
		} catch (Exception e) {
			LogHelper.logError("Sender", "void run():", e);
		}
		busy = false;
	}

	/**
	 * 待发报文队列
	 */
	public static class Output {
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

		public void send(byte[] data) {
			queue.add(data);
		}
	}
}
