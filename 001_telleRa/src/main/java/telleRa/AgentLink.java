package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * agent连接类
 */
public class AgentLink {
	public Object socketLock = new Object();
	public Object statsLock = new Object();
	
	public boolean stopped = false;
	
	public String agentName = null;
	public String host = null;
	public String port = null;

	public Socket socket = null;
    public InputStream cIn;
    public OutputStream cOut;

	public String info = null;
	public String[] params = null;
	
	public ArrayList<String[]> entries;
	public int entryCount = 0;
	public int totalValue = 0;
	public boolean isAgent = false;
	public boolean compressed = false;

	public String relayHost;
	public String relayToken;
	public SshShell relay;
	
	/**
	 * Columns 0 to 2 return name, host and port. Any other column returns "1" or "0" for the
	 * connection state, or null while no agent name is set.
	 */
	public String getValue(int col) {
		if (col == 0)
			return agentName;
		if (col == 1)
			return host;
		if (col == 2)
			return port;
		if (agentName == null)
			return null;
		return isConnected() ? "1" : "0";
	}
	
	/**
	 * With a relay, the state comes from the relay's fields and not from the socket. Which field
	 * is checked depends on relay.protocol being positive.
	 */
	public boolean isConnected() {
		if (relay != null) {
			if (relay.protocol > 0)
				return relay.jschClient.session != null;
			return relay.session != null;
		}
		// Socket.isConnected stays true after the peer closes, because it only reports that a
		// connect once succeeded.
		return socket != null && socket.isConnected();
	}
	
	/**
	 * Returns true only when the project-level checks pass, the socket's peer is this machine, and
	 * node is its parent's only child. Any exception yields false.
	 */
	public boolean isSoleLocalAgent(SettingNode node) {
		SettingNode proj = (SettingNode)node.getParent();
		if ((proj.info == null || proj.info.mergeEntries == null)
			&& (proj.stats == null || proj.stats.extraFlag <= 0 || proj.stats.rows.size() <= 0)
			&& !AreaTaskDialog.areaTaskChecked && LicenseChecker.runMode <= 1) {
			try {
				if (socket != null) {
					String localIP = socket.getLocalAddress().getHostAddress(); 
					String remoteIP = socket.getInetAddress().getHostAddress();
					String ip = InetAddress.getLocalHost().getHostAddress(); 
					// A loopback peer or a peer with the same address counts as local. A wildcard
					// local address is matched against this host's own address instead.
					if (localIP.equals(remoteIP) 
						|| localIP.equals("0.0.0.0") && ip.equals(remoteIP)
						|| remoteIP.equals("127.0.0.1")) {
						if (node.getParent().getChildCount() == 1)
							return true;
					}
				}
			} catch (Exception ex) {
			}
		}
		return false;
	}
	
	/**
	 * With a relay, closing is left to the relay and the socket is not touched. Otherwise socket
	 * is set to null even if shutdown or close throws.
	 */
	public void disconnect() {
		if (relay != null) {
			relay.close();
			return;
		}
		synchronized (socketLock) {
			try {
				if (!socket.isInputShutdown())
					socket.shutdownInput();
				if (!socket.isOutputShutdown())
					socket.shutdownOutput();
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			} finally {
				socket = null;
			}
		}
	}

	/**
	 * Synchronized on this rather than socketLock, so writes are serialized only among sendData
	 * calls. A failure sets socket to null but leaves cOut as it was.
	 */
	public synchronized boolean sendData(byte[] in) {
		try {
			cOut.write(in);
			cOut.flush();
	   } catch (Exception ex) {
		   LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] sendData failed.make sure agent is connecting.");
		   socket = null;
		   return false;
       }
	   return true;
	}
	
	public synchronized boolean sendData(byte[] in, int start, int length) {
		try {
			cOut.write(in, start, length);
			cOut.flush();
	   } catch (Exception ex) {
		   LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] sendData failed.make sure agent is connecting.");
		   socket = null;
		   return false;
       }
	   return true;
	}
	
	/**
	 * A 10 ms probe read detects a stream closed by the peer (-1) and reconnects before writing.
	 * Any bytes already waiting are read and thrown away.
	 */
	public boolean sendWithRetry(byte[] in) {
		int soTimeout = 0;
		try {
			soTimeout = socket.getSoTimeout();
			socket.setSoTimeout(10);
			byte[] buff = new byte[4];
			int len = cIn.read(buff);
			if (len == -1) {
				try {
					connect();
				} catch (Exception ex) {
				}
			} else if (len > 0) {
				int c = cIn.available();
				if (c > 0)
					cIn.read(new byte[c]);
			}
		} catch (Exception ex) {
		}
		try {
			if (soTimeout > 0)
				socket.setSoTimeout(soTimeout);
			cOut.write(in);
			cOut.flush();
	   } catch (Exception ex1) {
		   // One reconnect and resend is tried. A second failure logs, sets socket to null and
		   // returns false.
		   try {
				connect();
				cOut.write(in);
				cOut.flush();
		   } catch (Exception ex2) {
			   LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] sendData failed.make sure agent is connecting.");
			   AnalysisLog.error(getVersion(), "", ex2);
			   socket = null;
			   return false;
		   }	
       }
	   return true;
	}
	
	public void connect() throws Exception {
		InetSocketAddress sa = new InetSocketAddress(host, Integer.valueOf(port).intValue());
		socket = new Socket();
		socket.connect(sa, 10000);//ms
		cOut = socket.getOutputStream();
		cIn = socket.getInputStream();
	}
	
	public void handleReadFailure() {
		LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, (isAgent ? "agent" : "monitor") + " ["+agentName+"] readData failed.make sure agent is connecting.");
		try {socket.close();} catch (Exception ex) {}
		socket = null;
	}
	
	/**
	 * A frame is a 4-byte length header followed by that many payload bytes. Returns null on an
	 * idle timeout, end of stream or a negative length.
	 */
	public byte[] readFrame() {
		byte[] ret = null;
		int readCount = 0;
		try {
			compressed = false;
			// A 100 ms wait for the header lets an idle connection return null quickly. With
			// readCount still 0, the timeout handler keeps the socket open.
			socket.setSoTimeout(100);
			byte[] buff = new byte[4];
			int len = cIn.read(buff);
			if (len == -1) {
				if (!isAgent)
					Thread.sleep(100);
				handleReadFailure();
				return null;
			}
			// Once a header has started arriving, the rest of the frame gets up to 2 minutes. A
			// timeout after this point closes the socket.
			socket.setSoTimeout(2 * 60 * 1000);
			if (len < buff.length) {
				int got = len;
				while (got < buff.length && len > -1) {
					len = cIn.read(buff, got, buff.length - got);
					got += len;
				}
			}
			readCount = 1;
			// A nonzero first byte marks a compressed payload and is restored as 255 minus the
			// byte before the length is decoded. For example, 0xFF becomes 0.
			if ((buff[0] & 0xff) > 0) {
				buff[0] = (byte)(255 - buff[0]);
				compressed = true;
			}
			int datalen = ByteFileUtil.getValue(buff, 0, 4);
			if (datalen < 0) {
				handleReadFailure();
				return null;
			}
			// The payload is read in chunks of at most 2048 bytes, so a large declared length
			// isn't allocated up front. For example, 5000 bytes take at least three reads: 2048,
			// 2048 and 904.
			int contentlen = datalen > 2048 ? 2048 : datalen;
			ByteArrayOutputStream frame = new ByteArrayOutputStream(contentlen);
			byte[] chunk = new byte[contentlen];
			int gotlen = 0;
			while (gotlen < datalen) {
				len = cIn.read(chunk, 0, Math.min(chunk.length, datalen - gotlen));
				if (len == -1)
					throw new EOFException();
				frame.write(chunk, 0, len);
				gotlen += len;
			}
			ret = frame.toByteArray();
		} catch (SocketTimeoutException ex) {
			if (readCount != 0) {
				LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] read data over time.");
			    try {socket.close();} catch (Exception e) {}
			    socket = null;
			}
        	return null;
		} catch (Exception ex) {
		   handleReadFailure();
		}
		return ret;
	}

	/**
	 * Agents use length-framed reads. Monitors read whatever arrives until the stream goes quiet
	 * for 20 ms.
	 */
	public byte[] readData() {
		if (isAgent)
			return readFrame();
		byte[] arr = null;
		ByteArrayOutputStream os = null;
		int len = -1;
		try {
			socket.setSoTimeout(1000);
			byte[] buff = new byte[1];
			len = cIn.read(buff);//block
			if (len > 0) {
				// After the first byte, the 20 ms timeout is what ends the drain loop. The timeout
				// handler then returns the bytes gathered.
				socket.setSoTimeout(20);
				os = new ByteArrayOutputStream(cIn.available() > 0 ? cIn.available() : 2048);
				os.write(buff);
				buff = new byte[2048];
				while ((len=cIn.read(buff))>-1)
					os.write(buff, 0, len);
				if (os.size() > 0) {
					arr = os.toByteArray();
				}
			}
			// End of stream drops the socket even when data was gathered. Those bytes are still
			// returned.
			if (len == -1) {
				LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] readData failed.make sure agent is connecting.");
				socket = null;
			}
		} catch (SocketTimeoutException ex) {
			if (os != null && os.size() > 0)
				arr = os.toByteArray();
		} catch (Exception ex) {
		   LogWriter.addMessage(LicenseChecker.currentShell.logModel, 0, "agent ["+agentName+"] readData failed.make sure agent is connecting.");
		   socket = null;
		}
		if (os != null) {
			try {
				os.close();
				os = null;
			} catch (Exception ex1) {
			}
		}
		return arr;
	}
	
	/**
	 * With a relay host, the relay is reset or created and started. That path returns without
	 * touching the socket.
	 */
	public void reconnect(boolean force) {
		if (relayHost != null) {
			if (relay != null) {
				relay.close();
			} else {
				relay = new SshShell();
			}
			relay.tag = agentName;
			relay.connect(host, Integer.parseInt(port), relayHost, relayToken, typeOf(agentName));
			try {
				relay.read(3000);
			} catch (Exception ex) {
			}
			return;
		}
		synchronized (socketLock) {
			// A live socket is probed with a 100 ms read, which discards up to 2 bytes. A timeout
			// means the socket is still open; -1 or any other error drops it.
			if (socket != null && socket.isConnected()) {
				try {
					socket.setSoTimeout(100);
					byte[] buff = new byte[2];
					int x = cIn.read(buff);
					if (x == -1)
						socket = null;
				} catch (SocketTimeoutException ex) {
				} catch (Exception ex) {
					socket = null;
				}
				if (socket != null) {
					try {socket.setSoTimeout(1000);} catch (Exception e) {}
					return;
				}
			}
			// There are at most two attempts, and only a BindException leads to the second one.
			// Other failures are logged and end the loop. A forced reconnect waits 800 ms per
			// connect, otherwise 5000 ms.
			for (int i=2;i>0;i--) {
				try {
					InetAddress addrs = InetAddress.getByName(host);
					InetSocketAddress sa = new InetSocketAddress(addrs, Integer.valueOf(port).intValue());
					socket = new Socket();
					socket.connect(sa, force ? 800 : 5000);
					cIn = socket.getInputStream();
					cOut = socket.getOutputStream();
				} catch (BindException bindex) {
					continue;
				} catch (ConnectException ex) {
					AnalysisLog.error("Connect Agent " + agentName, "create Socket failed:Connection Refused!");
				} catch (Exception ex) {
					AnalysisLog.error("Connect Agent " + agentName, "public void createSocket():failure!:" + ex.getMessage(), ex);
				}
				break;
			}
		}
	}
	
	/**
	 * Only the first entryCount entries are summed. Each key is built as "first-second", and keys
	 * containing ':' use a different conversion.
	 */
	public void updateTotal() {
		synchronized (statsLock) {
			totalValue = 0;
			for (int i=0;i<entryCount;i++) {
				String[] tmp = entries.get(i);
				String key = tmp[0]+"-"+tmp[1];
				if (key.indexOf(":") > 0)
					totalValue += ByteFileUtil.countIpv6Range(key);
				else
					totalValue += ByteFileUtil.countIpv4Range(key);
			}
		}
	}
	
	public void appendEntries(StringBuilder sb) {
		String[] tmp;
		for (int i=0;i<entryCount;i++) {
			tmp = entries.get(i);
			if (tmp != null) {
				sb.append(tmp[0]).append("-").append(tmp[1]);
				sb.append("`");
			}
		}
		// With exactly one entry the trailing backtick is removed. With more, the last one stays,
		// e.g. "a-b" versus "a-b`c-d`".
		if (entryCount == 1)
			sb.deleteCharAt(sb.length() - 1);
	}
	
	public int getTotal() {
		synchronized (statsLock) {
			return totalValue;
		}
	}
	
	/**
	 * Produces six backtick-separated fields: pos, level, name, host, port and agentName, e.g.
	 * "5`1`n`h`80`a".
	 */
	public String serialize(long pos, int level, String name) {
		StringBuilder sb = new StringBuilder(40);
		sb.append(pos).append("`").append(level).append("`").append(name).append("`").append(host);
		sb.append("`").append(port).append("`").append(agentName);
		return sb.toString();
	}
	
	/**
	 * "_windows" takes priority over "_jsch" when both appear. Names with neither give 0.
	 */
	public int typeOf(String name) {
		int type = 0;
		if (name.contains("_windows"))
			type = 2;
		else if (name.contains("_jsch"))
			type = 1;
		return type;
	}
	
	public String getVersion() {
		return "PET314";
	}
}
