package telleRa;

import java.net.ServerSocket;

/**
 * The older monitor agent (003): listens on the monitor-agent port build A's controller uses (5000,
 * or the port given) and serves each controller that connects with a ControllerSession.
 */
public class ReportAgent {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.valueOf(args[0]) : 5000;
		ServerSocket server = new ServerSocket(port);
		System.out.println("report agent listen on " + port);
		while (true)
			new ControllerSession(server.accept()).start();
	}
}
