package telleRa;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Keeps an agent's log connection alive: once a minute it sends the run state as one byte,
 * encrypted with the agent's key (3 no run, 2 stop requested, 1 adding users paused, 0
 * running), until writing fails.
 */
public class AgentWorker extends Thread {
	public OutputStream out = null;
	String key;

	public AgentWorker(Socket s, String key) {
		this.key = key;
		try {
			out = s.getOutputStream();
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "", e);
		}
	}

	public void run() {
		setPriority(4);
		// Without a key for the agent nothing is sent.
		if (out == null || key == null)
			return;
		try {
			while (true) {
				byte[] bs = new byte[1];
				if (!ControllerGlobals.running) {
					bs[0] = 3;
				} else if (ControllerGlobals.stopRequested) {
					bs[0] = 2;
				} else if (ControllerGlobals.addingPaused) {
					bs[0] = 1;
				}
				out.write(CryptoUtil.encrypt(bs, key, ByteFileUtil.salt));
				out.flush();
				Thread.sleep(60000);
			}
		} catch (Exception e) {
		}
	}

	public String getTag() {
		return "PET164";
	}
}
