package telleRa;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * 资源监控代理的启动类：在端口(默认5000，控制器的监控代理端口)上监听控制器的连接
 */
public class MonitorAgent {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.valueOf(args[0]) : 5000;
		ServerSocket server = new ServerSocket(port);
		LogHelper.printAndLogError("monitor agent listen on " + port);
		while (true) {
			Socket s = server.accept();
			ControllerConnection active = ControllerConnection.activeConnection;
			if (active == null) {
				new ControllerConnection(s).start();
				continue;
			}
			// 正在监控：由当前连接处理重连、状态查询或接管
			active.attachSocket(s, true);
			if (!active.keepRunning && active.socket == s) new Thread(active).start();
		}
	}
}
