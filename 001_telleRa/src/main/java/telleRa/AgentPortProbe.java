/*
 * Checks whether a local agent answers on the port stored in agent/conf/listenport, and sets
 * agentRunning only when the expected three-byte reply arrives. A missing file, an unparsable
 * port, a timeout or any exception or error leaves the flag as it was, and the socket is closed in
 * every case.
 */
package telleRa;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AgentPortProbe {
    boolean agentRunning = false;

    public void probe() {
        Socket socket = null;

        try {
            File portFile = new File("agent/conf/listenport");
            if (!portFile.exists()) {
                return;
            }

            // The whole file is read, trimmed and parsed as a decimal port; anything non-numeric
            // throws and ends the probe silently.
            int port = Integer.valueOf((new String(ByteFileUtil.readFile(portFile.getAbsolutePath()))).trim());
            socket = new Socket();
            // The connect waits at most 1 second and each read at most 2 seconds.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            socket.setSoTimeout(2000);
            socket.getOutputStream().write(new byte[] { 0, 0, 0, 0, -123 });
            byte[] b = new byte[3];
            // A single read must return all three bytes at once; a shorter read counts as no
            // agent.
            if (socket.getInputStream().read(b) == 3 && b[0] == 85 && b[1] == 86 && b[2] == 87) {
                this.agentRunning = true;
            }
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ignored) {
            }

        }

    }
}
