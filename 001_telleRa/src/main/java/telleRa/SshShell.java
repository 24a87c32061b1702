/*
 * Drives an SSH session to a monitored host and turns its readings into byte packets on a fixed
 * period. connect either uses SshClient when protocol > 0 or opens a shell session through
 * SshConnectionHelper, and read, send and close follow the same choice. start launches a thread
 * that publishes a packet every formatVersion seconds: a 4-byte counter, the parser's values, and
 * two 255 bytes. take hands each packet to a consumer through the shared output field, guarded by
 * this object's monitor. handleOutput must have set parser before the thread publishes.
 */
package telleRa;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SshShell {

	Connection connection = null;
	public Session session = null;
	InputStream stdout = null;
	OutputStream stdin = null;

	StringBuffer buffer = new StringBuffer();
	public boolean running = false;

	public String host;
	public int port;
	public String user;
	public String password;
	byte[] output = null;

	SystemMonitor parser;
	int version = 2;

	public int protocol = 0;

	public SshClient jschClient;
	
	public String tag = null;

	public void connect(String host, int port, String user, String password, int protocol) {

		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.protocol = protocol;

		if (protocol > 0) {
			AnalysisLog.error(name(), "ssh jsch " + host);
			jschClient = new SshClient();

			try {
				jschClient.createConnection(host, port, user, password);
			}
			catch (Exception e) {
				AnalysisLog.error(name(), "public void createConnection() jsch: ", e);
			}
			return;
		}

		try {
			SshConnectionHelper helper = new SshConnectionHelper(host, port, user, password);
			helper.connect();
			helper.openShell();

			connection = helper.getConnection();
			session = helper.getSession();

			stdout = session.getStdout();
			stdin  = session.getStdin();
		}
		catch (Exception e) {
			AnalysisLog.error(name(), "public void createConnection(): ", e);
		}
	}

	public void handleOutput(String msg) {

		// Drops everything up to and including the first CRLF. If there is none, indexOf gives -1
		// and only the first character is dropped.
		String content = msg.substring(msg.indexOf("\r\n") + 2);
		parser = new SystemMonitor();
		parser.initialStatistic(content, this, protocol);
	}


	public void start() {

		running = true;

		// Only the SSH-library path sets session, so with protocol > 0 every start reconnects.
		if (session == null) {
			connect(host, port, user, password, protocol);

			try {
				// Up to 3 seconds of initial shell output are read and discarded.
				read(3000);
			}
			catch (Exception e) {}
		}

		new Thread() {

			@Override
            public void run() {

                try {
                    // Hosts tagged "_docker" get one packet published at once, without the counter
                    // header.
                    if (tag != null && tag.contains("_docker")) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        publish(out);
                    }
                    long time1 = System.nanoTime();

                    byte[] head = new byte[4];
                    // Period in ms, 2 ms short of formatVersion seconds; for example, formatVersion = 1 gives 998.
                    int sleep = MonitorHostNode.formatVersion*1000 - 2;

                    Thread.sleep(sleep);
                    int number = 0;

                    while (running) {

                        long time2 = System.nanoTime();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // The counter advances by formatVersion each round, so with formatVersion
                        // 2 the headers carry 2, 4, 6 and so on.
                        number += MonitorHostNode.formatVersion;
                        ByteFileUtil.putValue(number, 4, head, 0);

                        out.write(head);
                        publish(out);

                        long time3 = System.nanoTime();

                        // This adds the schedule drift (time3-time1 minus number seconds) to this
                        // round's work time, in ms. For example, with formatVersion 1, number 3,
                        // 3.05 s since time1 and 20 ms of work, time is 50+20 = 70, so the thread
                        // sleeps 998-70 = 928 ms.
                        int time = (int)((time3 - time1 - number*1000000000L + time3 - time2) / 1000000L);

                        if (sleep > time) {
                            Thread.sleep(sleep - time);
                        }
                        else {
                            // When the round is already late, it waits only 10 ms so the next one
                            // follows quickly.
                            Thread.sleep(10);
                        }
                    }
                }
                catch (Exception e) {
                    AnalysisLog.error(name(), "public void run(): ", e);
                }
            }
		}.start();
	}

	public void publish(ByteArrayOutputStream out) throws Exception {

		parser.getMonitorValueAntToBuffer(out);

		// Two 0xFF bytes end each packet.
		out.write(255);
		out.write(255);

		// A packet not yet taken is overwritten, so take always returns the latest one.
		synchronized(this) {
			output = out.toByteArray();
			notify();
		}

		out.close();
	}

	public byte[] take() {

		byte[] content;

		synchronized(this) {
			// The wait lasts at most 1 second, so take may return null. Clearing output makes each
			// packet available only once.
			if (output == null) {
				try {
					wait(1000);
				}
				catch (Exception e) {}
			}
			content = output;
			output = null;
		}
		return content;
	}

	public String read(int timeout) throws Exception {

		if (protocol > 0) return jschClient.readOutput(timeout);

		byte[] buff = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Data is collected until the deadline, or until the first 100 ms with no new data after
		// something has arrived.
		long time = System.currentTimeMillis() + timeout;

		while (System.currentTimeMillis() < time) {

			try {
				if (session.waitUntilDataAvailable(100) == 1) {
					out.write(buff, 0, stdout.read(buff));
					continue;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (out.size() > 0) break;
		}
		String result = new String(out.toByteArray());
		AnalysisLog.logger.info(result);
		return result;
	}

	public String send(String cmd) {
		try {
			if (protocol > 0) return jschClient.execute(cmd);

			AnalysisLog.info("", System.currentTimeMillis() + " cmd=" + cmd);

			stdin.write(cmd.getBytes());
			stdin.write("\n".getBytes());
			stdin.flush();
			String msg = read(5000);
			// If the reply ends with the command itself, the shell only echoed it, so the output
			// is read again.
			if (msg.trim().endsWith(cmd)) msg = read(5000);
			return msg;
		}
		catch (Exception e) {
			AnalysisLog.error(name(), "public void sendCMD(): ", e);
		}
		return null;
	}


	public void close() {

		if (protocol > 0) jschClient.disconnect();
		// Without a shell connection there are no shell streams to close.
		if (connection == null) return;

		try {
			stdout.close();
			stdin.close();

			if (session != null) {
				session.close();
				// A null session makes the next start reconnect.
				session = null;
			}
			if (connection != null) connection.close();
		}
		catch (Exception e) {
			AnalysisLog.error(name(), "public void finish(): ", e);
		}
	}

	public String name() {
		return "PET251";
	}
}
