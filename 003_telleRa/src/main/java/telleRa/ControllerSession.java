package telleRa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The older agent's session with build A's controller (MonitorAgentNode, MonitorSender): raw bytes,
 * no length frames. "hello" is answered with "@@", a 2-byte length and the host's resource text; a
 * key (2-byte length, then the text) goes to ReportThread.configure and is answered with "@@"; "r"
 * starts the reports, "s" stops them, and ReportThread then sends "finish".
 */
public class ControllerSession extends Thread {
	ReportThread report = null;
	/** 0 idle, 1 configured, 2 reporting; ReportThread.finish sets it back to 0 */
	public static int agentStatus = 0;
	Socket socket;
	InputStream input;
	OutputStream output;

	public ControllerSession(Socket socket) throws Exception {
		this.socket = socket;
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	public void run() {
		try {
			int command;
			while ((command = input.read()) != -1) {
				if (command == 'h') {
					input.readNBytes(4);
					// CPU count, then processes, file systems and interfaces, as MonitorAgentNode.parseResourceText reads them
					byte[] text = SystemInfo.getSystemInfo();
					if (text == null)
						continue;
					// build A's parser puts "Total" before the file systems itself: SystemInfo's own is left out
					text = new String(text, "utf-8").replace("\rTotal,", "\r").getBytes("utf-8");
					byte[] reply = new byte[4 + text.length];
					reply[0] = reply[1] = '@';
					Bytes.putValue(text.length, 2, reply, 2);
					System.arraycopy(text, 0, reply, 4, text.length);
					sendData(reply);
				} else if (command == 'r') {
					if (report != null && report.getState() == Thread.State.NEW) {
						agentStatus = 2;
						report.start();
					}
				} else if (command == 's') {
					if (report != null)
						report.running = false;
				} else {
					byte[] key = input.readNBytes(command << 8 | input.read());
					if (report != null)
						report.running = false;
					report = new ReportThread(this);
					if (report.configure(new String(key))) {
						agentStatus = 1;
						sendData(new byte[] { '@', '@' });
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(getTag(), "void run():", e);
		}
		if (report != null)
			report.running = false;
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	public synchronized boolean sendData(byte[] data) {
		try {
			output.write(data);
			output.flush();
			return true;
		} catch (Exception e) {
			LogUtil.error(getTag(), "boolean sendData():", e);
			if (report != null)
				report.running = false;
			return false;
		}
	}

	public String getTag() {
		return "PET3";
	}
}
