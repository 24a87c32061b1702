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
			lllllIlIIIllIIIl._$1(getVersion(), "", e);
		}
	}

	// Sends a one-byte status message every minute until writing fails.
	public void run() {
		// Priority 4 is one below Thread.NORM_PRIORITY.
		this.setPriority(4);
		if (out == null || name == null)
			return;
		try {
			while (true) {
				// A fresh array each pass, so the byte stays 0 when none of the three branches
				// sets it.
				byte[] bs = new byte[1];
				if (!LicenseChecker._$55) {
					bs[0] = 3;
				} else if (LicenseChecker._$54) {
					bs[0] = 2;
				} else if (LicenseChecker._$51) {
					bs[0] = 1;
				}
				out.write(lllIIIllIllIIIIl._$2(bs, name, IllllIlIIIllIIIl._$11));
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
