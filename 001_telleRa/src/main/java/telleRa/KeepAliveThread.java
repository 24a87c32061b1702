/*
 * Runs a thread that writes one status byte per minute to a socket, encrypted with the thread name
 * and a shared salt, stopping silently once a write or sleep throws.
 */
package telleRa;

import java.io.OutputStream;
import java.net.Socket;

public class KeepAliveThread extends Thread {
	public OutputStream out = null;
	String name;

	public KeepAliveThread(Socket s, String name) {
		this.name = name;
		try {
			out = s.getOutputStream();
		} catch (Exception e) {
			AnalysisLog.error(getVersion(), "", e);
		}
	}

	// Sends a one-byte status message every minute until writing fails.
	public void run() {
		this.setPriority(4);
		// A stream lookup that failed in the constructor leaves out null, so the thread ends
		// without sending.
		if (out == null || name == null)
			return;
		try {
			while (true) {
				// Byte is 3 outside debug mode, else 2 if verifying, 1 if busy, otherwise 0.
				byte[] bs = new byte[1];
				if (!LicenseChecker.debugMode) {
					bs[0] = 3;
				} else if (LicenseChecker.verifyEnabled) {
					bs[0] = 2;
				} else if (LicenseChecker.busy) {
					bs[0] = 1;
				}
				out.write(CryptoUtil.encrypt(bs, name, ByteFileUtil.salt));
				out.flush();
				Thread.sleep(60000);
			}
		} catch (Exception e) {
		}
	}

	public String getVersion() {
		return "PET164";
	}
}
