package telleRa;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AgentProbe {
    boolean isRunning = false;

    // asks a locally running agent for its handshake reply on the port from agent/conf/listenport
    public void probe() {
        Socket msSocket = null;
        try {
            try {
                File ileport = new File("agent/conf/listenport");
                if (!ileport.exists()) {
                    return;
                }
                // The port file's text is trimmed. Text that is not a number throws, and isRunning
                // stays false.
                int localport = Integer.valueOf(new String(ByteFileUtil.readFile(ileport.getAbsolutePath())).trim()).intValue();
                msSocket = new Socket();
                // Waits 1 s to connect and 800 ms for the reply.
                msSocket.connect(new InetSocketAddress("127.0.0.1", localport), 1000);
                msSocket.setSoTimeout(800);
                msSocket.getOutputStream().write(new byte[]{0, 0, 0, 0, -123});
                byte[] buffer = new byte[3];
                // A single read is done. A reply that arrives split, or any other bytes, leaves
                // isRunning false.
                int len = msSocket.getInputStream().read(buffer);
                if (len == 3 && buffer[0] == 85 && buffer[1] == 86 && buffer[2] == 87) {
                    this.isRunning = true;
                }
                if (msSocket != null) {
                    try {
                        msSocket.close();
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e3) {
                // The socket is closed on every path, and errors are swallowed, so a failed probe
                // just means not running.
                if (msSocket != null) {
                    try {
                        msSocket.close();
                    } catch (Exception e4) {
                    }
                }
            } catch (Error e5) {
                if (msSocket != null) {
                    try {
                        msSocket.close();
                    } catch (Exception e6) {
                    }
                }
            }
        } catch (Throwable th) {
            if (msSocket != null) {
                try {
                    msSocket.close();
                } catch (Exception e7) {
                }
            }
            throw th;
        }
    }
}
