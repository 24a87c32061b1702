/*
 * Opens TCP connections to media agents listed in a semicolon-separated string of "host,port"
 * tuples, then writes length-prefixed command frames to them. With one tuple, one socket receives
 * every message. With several, the constructor opens one socket per distinct host and maps each
 * port to that host's socket. sendMessage and sendSimple then use findSocketIndex to route a
 * command by the port written after its first ';'. Each socket has its own lock object, so frames
 * written to one socket do not interleave. closeAll nulls every slot, so later writes return
 * false.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class MediaAgentConnector {
	/**
	 * 端口到套接字索引的映射，格式为<port,index>
	 */
	HashMap<Integer,Integer> indexByPort = null;
	/**
	 * 控制并发
	 */
	Object[] locks = null;
	/**
	 * 连接套接字
	 */
	Socket[] sockets = null;

	/**
	 * 构造方法
	 * 
	 * @param ipTuple 地址列表
	 */
	public MediaAgentConnector(String ipTuple){
		// An exception from parsing or connecting is only logged, and fields assigned before it
		// keep their values.
		try{
			StringTokenizer tuples = new StringTokenizer(ipTuple, ";");
			// Single-tuple mode reads only the host. The port after the comma is ignored and
			// indexByPort stays null.
			if(tuples.countTokens() == 1){
				sockets = new Socket[1];
				locks = new Object[1];
				locks[0] = new Object();
				StringTokenizer tmp = new StringTokenizer(tuples.nextToken(),",");
				// connect returns null on failure; the slot then stays null, and writeMessage
				// returns false for it.
				sockets[0] = connect(tmp.nextToken());
			}else{
				indexByPort = new HashMap<Integer, Integer>();//each host may have several dst ports, track them here
				HashMap<String, Integer> dpiMap = new HashMap<String, Integer>();// find host index by its name or ip
				ArrayList<String> dpiList = new ArrayList<String>();
				String dpiIp = null;
				Integer index = null;
				Integer dstPort = null;
				int i = 0;
				// Example: "a,5000;a,5002;b,6000" gives dpiList [a,b] and indexByPort {5000→0,
				// 5002→0, 6000→1}, so two sockets are opened. A repeated port keeps the host of
				// its last tuple.
				while(tuples.hasMoreElements()){
					StringTokenizer tmp = new StringTokenizer(tuples.nextToken(),",");
					dpiIp = tmp.nextToken();
					index = dpiMap.get(dpiIp);
					if(index == null)
					{
						dpiMap.put(dpiIp, i);
						index = i;
						dpiList.add(dpiIp);
						i++;
					}
					// The port is only a routing key, because connect always dials
					// GlobalConfig.mediaPort. A non-numeric port throws here, before any socket is
					// opened.
					dstPort = Integer.valueOf(tmp.nextToken());
					this.indexByPort.put(dstPort, index);
				}
				
				int length = dpiList.size();
				sockets = new Socket[length];
				locks = new Object[length];
				// Sockets are opened in first-seen host order, so index i matches the value stored
				// in indexByPort.
				for(i = 0; i < length; i++){
					sockets[i] = connect(dpiList.get(i));
					locks[i] = new Object();
				}
				dpiList.clear();
				dpiMap.clear();
			}
		}catch(Exception e){
			LogUtil.error(getLogTag(), "public initail():" + e.getMessage(), e);
		}
	}
	
	/**
	 * 发送通信消息
	 * 
	 * @param cmd 命令
	 * @param params 参数
	 */
	public void sendMessage(String cmd, String params){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public void meth165()");
		try{
			// With a single socket, the command's content is not inspected.
			if(sockets.length == 1){
				writeMessage(0, true, cmd, params);
			}else{
				// If no port can be found or it is unmapped, the result is -1 and nothing is sent.
				int i = findSocketIndex(cmd);
				if(i > -1){
					writeMessage(i, true, cmd, params);
				}
			}
		}catch(Exception e){
			LogUtil.error(getLogTag(), "public void meth166():" + e.getMessage(), e);
		}
	}
	
	/**
	 * Uses the same routing as sendMessage, but the frame has flag 0 and no params section.
	 */
	public void sendSimple(String cmd){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public void meth167()");
		try{
			if(sockets.length == 1){
				writeMessage(0, false, cmd, null);
			}else{
				int i = findSocketIndex(cmd);
				if(i > -1){
					writeMessage(i, false, cmd, null);
				}
			}
		}catch(Exception e){
			LogUtil.error(getLogTag(), "public void meth168():" + e.getMessage(), e);
		}
	}
	
	/**
	 * 查找命令对应的套接字
	 * 
	 * @param cmd 命令
	 * 
	 * @return 索引
	 */
	public int findSocketIndex(String cmd){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public int meth169()");
		try{
			// Expects "NAME;port" or "NAME;port;rest". A command with no ';' or a leading ';'
			// gives -1. Example: "PLAY;5002;x" has index 4; the search from 6 finds 9, so the port
			// is substring(5,9) = "5002".
			int index = cmd.indexOf(";");
			if(index <= 0)
				return -1;
			
			Integer tmp = null;
			int next = cmd.indexOf(";",index+2);
			if(next > 0)
				tmp = Integer.valueOf(cmd.substring(index+1,next));
			else
				tmp = Integer.valueOf(cmd.substring(index+1));
			
			// An unmapped port gives null, hence -1. In single-tuple mode indexByPort is null; the
			// resulting exception is caught below and -1 is returned.
			tmp = indexByPort.get(tmp);
			if(tmp == null)
				return -1;
			else
				return tmp.intValue();
		}catch(Exception e){
			LogUtil.error(getLogTag(), "public int meth170():" + e.getMessage(), e);
		}
		return -1;
	}
	
	public Socket connect(String ip){
		if(LogUtil.logger.isInfoEnabled()){
			LogUtil.info(getLogTag(), "public Socket meth171()");
		}
		Socket socket = null;
		// At most two attempts, each with a 3500 ms connect timeout to GlobalConfig.mediaPort; only a
		// BindException retries.
		int i = 2;
		// only a BindException leads to a second attempt
		while(i-- != 0){
			try{
				InetAddress inetAddr = InetAddress.getByName(ip);
				socket = new Socket();
				socket.connect(new InetSocketAddress(inetAddr, GlobalConfig.mediaPort), 3500);
				// The handshake is sent before the socket is returned. sendHandshake catches its
				// own errors, so a failed handshake still yields the socket.
				sendHandshake(socket);
				if(AgentLog.sendLevelLimit == 3)
					AgentLog.sendFrame(2, null, "connect to media agent ".getBytes(), ip.getBytes(), null);
				return socket;
			}catch(BindException be){
				continue;
			}catch(ConnectException ce){
				AgentLog.sendSimpleFrame(0, null, ("connect media agent["+ip+"] failed").getBytes());
				LogUtil.error(getLogTag(), "create Socket failed:Connection Refused!");
			}catch(IOException ie){
				LogUtil.error(getLogTag(), "create Socket IOStream failed!:"+ie.getMessage(), ie);
			}catch(Exception ex){
				LogUtil.error(getLogTag(), "public Socket meth172():failure!:" + ex.getMessage(), ex);
			}
			// Every exception other than BindException ends the loop after this attempt.
			break;
		}
		// Reached on every failure path, including two BindExceptions in a row.
		AgentLog.sendFrame(0, null, "can't connect to media agent ".getBytes(), ip.getBytes(), null);
		return null;
	}
	
	/**
	 * 发送握手通信命令
	 * 
	 * @param s 套接字
	 */
	public void sendHandshake(Socket s){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public void meth173()");
		try{
			OutputStream sbuffer = s.getOutputStream();
			sbuffer.write("media".getBytes());//呼叫
			sbuffer.flush();
		}catch(Exception e)
		{
			LogUtil.error(getLogTag(), "public void meth174():" + e.getMessage(), e);
		}
	}
	
	/**
	 * 写入消息
	 * 
	 * @param index 索引
	 * @param hasParams 是否包含参数
	 * @param cmd 命令
	 * @param params 参数
	 * 
	 * @return 是否写入成功
	 */
	public boolean writeMessage(int index, boolean hasParams, String cmd, String params){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public boolean meth175()");
		try{
			// Guards against slots left empty by a failed connect or by closeAll.
			if(sockets[index] == null)
				return false;
			
			// The lock is held for the whole frame write, so concurrent callers on the same socket
			// cannot interleave bytes.
			synchronized (locks[index]){
				OutputStream sbuffer = sockets[index].getOutputStream();
				
				// frame: flag, cmd length, cmd, then optional params length and params
				ByteArrayOutputStream bb = new ByteArrayOutputStream(cmd.length() * 2 + 4);
				// Example: sendMessage("A;1","x") writes [1,3,'A',';','1',1,'x'], and
				// sendSimple("A;1") writes [0,3,'A',';','1']. With hasParams set, null or empty
				// params write a single 0 length byte.
				byte indi = 0;
				if(hasParams)
					indi = 1;
				bb.write(indi);
				byte[] cmdBytes = cmd.getBytes();
				// Each length must fit in one byte because write(int) keeps only the low 8 bits.
				// The limit applies to encoded bytes, not characters, and an oversized command
				// returns false before anything reaches the socket.
				if(cmdBytes.length > 255)
					return false;
				bb.write(cmdBytes.length);
				bb.write(cmdBytes);
				
				if(hasParams){
					if(params != null && params.length() > 0){
						byte[] paramBytes = params.getBytes();
						if(paramBytes.length > 255)
							return false;
						bb.write(paramBytes.length);
						bb.write(paramBytes);
					}else{
						bb.write(0);
					}
				}
				// The frame is assembled first and then sent in one write.
				sbuffer.write(bb.toByteArray());
				sbuffer.flush();
				bb.close();
			}
			return true;
		}catch(Exception e)
		{
		}		
		// Any exception during the write also ends here as false.
		return false;
	}
	
	/**
	 * 关闭所有套接字
	 */
	public void closeAll(){
		if(LogUtil.logger.isInfoEnabled())
			LogUtil.info(getLogTag(), "public void meth177()");
    	try{
	    	int length = sockets.length;
	    	try{
				for(int i = 0; i < length; i++){
					if(sockets[i] == null)
						continue;
					// Writes byte value 2 before closing, a value distinct from the 0/1 flags that
					// begin writeMessage frames.
					sockets[i].getOutputStream().write(2);
					sockets[i].getOutputStream().flush();
					sockets[i].close();
				}
			}catch(Exception e){
			}finally{
				// Runs even if a close failed partway, so every slot and lock is cleared.
				for(int i = 0; i < length; i++){
					locks[i] = null;
					sockets[i] = null;
				}
			}
	    	// indexByPort is null in single-tuple mode.
	    	if(indexByPort != null){
				this.indexByPort.clear();
				this.indexByPort = null;
			}
    	}catch(Exception e){
    		LogUtil.error(getLogTag(), "public void meth178():" + e.getMessage(), e);
    	}
	}
	
	public String getLogTag(){
		return "PET60";
	}

}
