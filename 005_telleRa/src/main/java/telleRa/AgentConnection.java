package telleRa;

import java.io.ByteArrayOutputStream;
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
 * 代理连接信息：代理名称、地址、端口、套接字、指标条目及资源可用指标总数。
 */
public class AgentConnection {
	public Object stateLock;
	public Object countLock;
	public boolean flag;
	public String agentName;
	public String host;
	public String port;
	public Socket socket;
	public InputStream input;
	OutputStream output;
	public String tag;
	public String[] fields;
	public ArrayList<String[]> entries;
	public int entryCount;
	public int totalNumber;
	public boolean blockMode;
	public boolean flipped;
	
	public AgentConnection(){
		stateLock = new Object();
		countLock = new Object();
		flag = false;
		agentName = null;
		host = null;
		port = null;
		socket = null;
		tag = null;
		fields = null;
		entryCount = 0;
		totalNumber = 0;
		blockMode = false;
		flipped = false;
	}
	
	/**
	 * Indexes 0 to 2 return name, host and port. Any other index returns connection status as "1"
	 * or "0", or null when agentName is unset.
	 */
	public String getField(int index){
		if(index == 0) return agentName;
		if(index == 1) return host;
		if(index == 2) return port;
		if(agentName == null) return null;
		if(isSocketConnected()) return "1";
		return "0";
	}
	
	public boolean isSocketConnected() {
		if(socket != null && socket.isConnected()) return true;
		return false;
	}
	
	/**
	 * True only when the peer is this machine and the node's parent has exactly one child. The
	 * peer counts as this machine when the local and remote addresses match, when the local
	 * address is the wildcard and the peer is the local host address, or when the peer is
	 * 127.0.0.1. Any exception yields false.
	 */
	public boolean isSameHost(TaskNode node){
		if(socket != null){
			try {
				String localAddress = socket.getLocalAddress().getHostAddress();
				String remoteAddress = socket.getInetAddress().getHostAddress();
				String selfAddress = InetAddress.getLocalHost().getHostAddress();
				if(localAddress.equals(remoteAddress) 
					|| (localAddress.equals("0.0.0.0") && selfAddress.equals(remoteAddress))
					|| remoteAddress.equals("127.0.0.1")
				){
					if(node.getParent().getChildCount() == 1)
						return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Runs under stateLock. Errors are ignored, and socket is always null afterwards.
	 */
	public void closeSocket(){
		synchronized (stateLock){
			try {
				if (!socket.isInputShutdown())
					socket.shutdownInput();

				if (!socket.isOutputShutdown())
					socket.shutdownOutput();

				if (socket != null)
					socket.close();
			} catch (Exception ex) {
				;
			} finally {
				socket = null;
			}
		}
		return;
	}
	
	/**
	 * On a write failure the socket is cleared, so later checks see the agent as disconnected.
	 */
	public synchronized boolean sendData(byte[] data){
		try {
			output.write(data);
			output.flush();
		} catch (Exception e) {
			LogRecorder.addEntry(
					ControllerGlobals.frame.logModel, 0,
					"agent ["+ agentName + "] sendData failed.make sure agent is connecting.");
			socket = null;
			return false;
		}
		return true;
	}
	
	public synchronized boolean sendData(byte[] data, int offset, int len){
		try {
			output.write(data, offset, len);
			output.flush();
		} catch (Exception e) {
			LogRecorder.addEntry(
					ControllerGlobals.frame.logModel, 0,
					"agent ["+ agentName + "] sendData failed.make sure agent is connecting.");
			socket = null;
			return false;
		}
		return true;
	}
	
	/*发送前先将socket中残留的数据读光，连接已断开时重连
	 * */
	public boolean sendDataWithDrain(byte[] data){
		// A 10 ms timeout lets the drain probe return at once when nothing is pending. End of
		// stream triggers a reconnect before the write.
		int client_timeout = 0;
		try {
			client_timeout = socket.getSoTimeout();
			socket.setSoTimeout(10);
			byte[] buffer = new byte[4];
			int count = input.read(buffer);
			if(count == -1){
				try{
					connect();
				}catch(Exception e){}
			}else if(count > 0){
				count = input.available();
				if(count > 0)
					input.read(new byte[count]);
			}
		} catch (Exception e) {}
		
		try {
			// The saved timeout is restored only when it was positive.
			if(client_timeout > 0)
				socket.setSoTimeout(client_timeout);
			output.write(data);
			output.flush();
		} catch (Exception e1) {
				// A failed write gets one reconnect and one resend before giving up.
				try {
					connect();
					output.write(data);
					output.flush();
				} catch (Exception e) {
					LogRecorder.addEntry(
							ControllerGlobals.frame.logModel, 0,
							"agent ["+ agentName + "] sendData failed.make sure agent is connecting.");
					AnalysisLog.error(getVersion(), "", e);
					socket = null;
					return false;
				}
		}
		return true;
	}
	
	public void connect() throws Exception
	{
		InetSocketAddress address
				= new InetSocketAddress(host,
										Integer.valueOf(port).intValue());
		socket = new Socket();
		// The connect timeout is 10 s. The port must parse as an int.
		socket.connect(address, 10000);
		output = socket.getOutputStream();
		input = socket.getInputStream();
	}
	
	public void onReadFailed(){
		LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0,
				"agent ["+ agentName + "] readData failed.make sure agent is connecting.");
		try{
			socket.close();
		}catch(Exception ex){}
		socket = null;
	}
	
	/**
	 * A frame is a 4-byte header followed by a body whose length the header gives.
	 */
	public byte[] readBlock(){
		byte[] result = null;
		boolean responsed = false;
		try {
			flipped = false;
			// A short timeout keeps idle polls quick. Once header bytes arrive, the limit rises to
			// 120 s.
			socket.setSoTimeout(100);
			byte[] buffer = new byte[4]; //必须4个
			int count = input.read(buffer);
			if (count == -1) {
				onReadFailed();
				return null;
			}
			
			socket.setSoTimeout(1000 * 120);
			if(count < 4){
				int pos = count; 
				while(pos < 4 && count > -1){
					count = input.read(buffer, pos, 4 - pos);
					pos += count;
				}//while;
			}
			responsed = true;
			// A nonzero first byte is stored as 255 minus the value. For example, 0xFE restores to
			// 0x01 and sets flipped.
			if((buffer[0] & 0xFF) > 0){//首字节非零时还原长度并记录标志
				buffer[0] = (byte)(255 - buffer[0]);
				flipped = true;
			}
			count = ByteFileUtil.getValue(buffer, 0, 4);
			if(count < 0){
				onReadFailed();
				return null;
			}
			ByteArrayOutputStream received = new ByteArrayOutputStream(count > 2048 ? 2048 : count);
			byte[] chunk = new byte[2048];
			int offset = 0;
			// Each read is capped at 2048 bytes, and the last read is shortened so no bytes past
			// this frame are taken. For example, 5000 reads as 2048, 2048, 904.
			int len = count > 2048 ? 2048 : count;
			while(offset < count){
				int len2 = input.read(chunk, 0, len);
				if(len2 < 0){
					onReadFailed();
					return null;
				}
				received.write(chunk, 0, len2);
				offset += len2;
				if((offset + len) > count)
					len = count - offset;
			}
			result = received.toByteArray();
		} catch (SocketTimeoutException e) {
			// A timeout is logged only when a header had started arriving.
			if(responsed)
				LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0,
						"agent ["+ agentName + "] read data over time.");
			return null;
		} catch (Exception e) {
			onReadFailed();
		}
		return result;
	}
	
	/**
	 * Waits up to 1 s for the first byte, then reads with a 20 ms timeout. That timeout marks the
	 * end of the message and returns what was gathered.
	 */
	public byte[] readData() {
		if(blockMode)
			return readBlock();
			
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		int count = -1;
		try {
			socket.setSoTimeout(1000);
			byte[] buffer = new byte[1];
			count = input.read(buffer);
			if (count > 0) {
				socket.setSoTimeout(20);
				baos = new ByteArrayOutputStream(
						input.available() > 0 ? input.available() : 2048);
				baos.write(buffer);
				byte[] data = new byte[2048];
				while ((count = input.read(data)) > -1) {
					baos.write(data, 0, count);
				}
				if (baos.size() > 0)
					result = baos.toByteArray();
			}
			if(count == -1){
				LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0,
						"agent ["+ agentName + "] readData failed.make sure agent is connecting.");
				socket = null;
			}
		} catch (SocketTimeoutException e) {
			if (baos != null && baos.size() > 0)
				result = baos.toByteArray();

		}catch(Exception ex){
			LogRecorder.addEntry(ControllerGlobals.frame.logModel, 0,
					"agent ["+ agentName + "] readData failed.make sure agent is connecting.");
			socket = null;
		}
		
		if (baos != null) {
			try {
				baos.close();
				baos = null;
			} catch (Exception ex) {
			}
		}

		return result;
	}
	
	public void ensureConnected(boolean single){
		synchronized(stateLock){
			if (socket != null && socket.isConnected()) {
				try {
					// Probes the live socket with a 100 ms read. A timeout means alive. End of
					// stream or an error drops the socket. Up to 2 probe bytes are discarded.
					socket.setSoTimeout(100);
					byte[] data = new byte[2];
					int count = input.read(data);
					if (count == -1) socket = null;
				} catch (SocketTimeoutException e) {
					;
				} catch (Exception e) {
					socket = null;
				}

				if (socket != null) {
					try {
						socket.setSoTimeout(1000);
					} catch (Exception e) {
						;
					}
					return;
				}
			} // if

			// Only a BindException retries, for at most 2 attempts. Any other failure stops after
			// one. A single connect waits 800 ms, otherwise 5000 ms.
			int count = 2;
			while (count-- > 0) {
				InetSocketAddress address = null;
				try {
					InetAddress hostAddress = InetAddress.getByName(host);
					address = new InetSocketAddress(hostAddress,
							Integer.valueOf(port).intValue());
					socket = new Socket();
					socket.connect(address, single ? 800 : 5000);
					input = socket.getInputStream();
					output = socket.getOutputStream();
				} catch (BindException ex) {
					continue;
				} catch (ConnectException e) {
					AnalysisLog.error("Connect Agent " + agentName,
							"create Socket failed:Connection Refused!");
				} catch (Exception e) {
					AnalysisLog.error("Connect Agent " + agentName,
							"public void createSocket():failure!:" + e.getMessage(), e);
				}
				break;
			} // while
		}
	}
	
	/**
	 * Each entry is joined as "first-second". Expressions with ':' after the first character go to
	 * ByteFileUtil.countIpv6Range, the rest to ByteFileUtil.countIpv4Range. Entries need at least 2 elements.
	 */
	public void computeTotal() {
		synchronized (countLock) {
			totalNumber = 0;
			for (int i = 0; i < entryCount; i++) {
				String[] entry = (String[]) entries.get(i);
				String expr = entry[0] + "-" + entry[1];
				if (expr.indexOf(":") > 0)
					totalNumber += ByteFileUtil.countIpv6Range(expr);
				else
					totalNumber += ByteFileUtil.countIpv4Range(expr);
			}// for
		}
		return;
	}
	
	public void appendEntries(StringBuilder builder){
		for (int i = 0; i < entryCount; i++) {
			String[] entry = (String[]) entries.get(i);
			if(entry == null) continue;
			
			builder.append(entry[0]);
			builder.append("-");
			builder.append(entry[1]);
			builder.append("`");
		}
		// Each entry ends with a backtick. The trailing one is removed only when entryCount is 1.
		if(entryCount == 1)
			builder.deleteCharAt(builder.length() - 1);
	}
	
	/**
	 * Read under countLock so the value is never seen while computeTotal is summing from zero.
	 */
	public int getTotalNumber() {
		int total = -1;
		synchronized (countLock) {
			total = totalNumber;
		}
		return total;
	}
	
	/**
	 * Six backtick-separated fields, e.g. 7`3`ab`h`80`a.
	 */
	public String buildKey(long newId, int entrantid, String execodes){
		StringBuilder builder = new StringBuilder(40);
		builder.append(newId);
		builder.append("`");
		builder.append(entrantid);
		builder.append("`");
		builder.append(execodes);
		builder.append("`");
		builder.append(host);
		builder.append("`");
		builder.append(port);
		builder.append("`");
		builder.append(agentName);
		return builder.toString();
	}
	
	public String getVersion() { return "PET260"; } 
}
