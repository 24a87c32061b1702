package telleRa;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/** Build B's receiving thread of an agent's log connection (PortListener accepts it). */
public class ClientHandler extends Thread {
	
	Socket socket; 
	
	InputStream input = null;
	
	
	public boolean running = true;
	/*-------------------- 客户端数据接收--------------------*/
    public String agent = "unkown agent";
    
    AbstractTableModel model = null;
	
	/**
	 * 构造函数
	 * @param socket 提供Socket通信的操作
	 */
	public ClientHandler(AbstractTableModel model, Socket socket) {
		// Logging
		if (AnalysisLog.logger.isInfoEnabled()) {
			AnalysisLog.info(tag(), "public PET166()");
		}
		this.model = model;
		try {
			super.setPriority(NORM_PRIORITY - 2);
			this.socket = socket;
			this.input = socket.getInputStream();
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "public PET166():" + ex.getMessage(), ex);
		}
	}

	public void run() {
		if (AnalysisLog.logger.isInfoEnabled()) {
			AnalysisLog.info(tag(), "public void run()");
		}
		try {
			running = true;
			
			boolean firstMessage = true;
			
			while (running) {
				
				// 读取Socket中的数据块内容
				byte[] data = readMessage();
				
				if (data == null || data.length == 0) {
					Thread.sleep(500);
					continue;
				}
				
				if(firstMessage) {
					int size = data[0];
					this.agent = new String(data, 1, size);
					
					KeepAliveThread worker = new KeepAliveThread(socket, LicenseChecker.fileTable.get(agent));
					worker.start();
					
					firstMessage = false;
					if(data.length > size + 1) {
						LogWriter.handlePacket(model, agent, data, size+1);						
					}
					continue;
				}
				
				int start = 0;
				// 以结束标记收尾的数据块表示传输结束
				if(data[data.length-1] == 'h' && data[data.length-2] == 's' && data[data.length-6] == 'f') {
					if(data.length > 6)
						LogWriter.handlePacket(model, agent, data, start);
					break;
				} else {
					LogWriter.handlePacket(model, agent, data, start);
				}
			}
				
			finish();
		} catch (Exception ex) {
			AnalysisLog.error(tag(), "public void run():" + ex.getMessage(), ex);
		}
	}

	/**
	 * 从Socket通信的InputStream中读取下一个数据块
	 * @return 数据块的byte[]内容
	 */
	public byte[] readMessage() {
		byte[] data = null;
		try {
			socket.setSoTimeout(10 * 1000);
			
			byte[] len = new byte[4];
			// 读取数据块内容长度数据信息
			int i = input.read(len);
			// 长度头可能分几次到达，读满4字节
			while (i > 0 && i < 4) {
				int n = input.read(len, i, 4 - i);
				i = n == -1 ? -1 : i + n;
			}
			if (i == -1) {
				// 连接问题
				running = false;
			} else {
				int total = ByteFileUtil.getValue(len, 0, 4);
				if (total < 0) {
					// 连接问题
					running = false;
				} else {
					// 缓冲区随实际收到的数据逐步扩大
					byte[] buf = new byte[Math.min(total, 2048)];

					int x = 0;
					while (x < total) {
						if (x == buf.length) {
							buf = Arrays.copyOf(buf, (int) Math.min((long) total, 2L * buf.length));
						}
						int n = input.read(buf, x, Math.min(buf.length - x, 2048));
						if (n == -1) {
							// 连接问题
							running = false;
							buf = null;
							break;
						}
						x += n;
					}
					data = buf;
				}
			}
		} catch (SocketTimeoutException ex) {
		} catch (Exception e) {
			// 连接问题
			running = false;
		}
		return data;
	}

	/**
	 * 连接中断时相关资源的关闭操作
	 */
	public void finish() {
		// Logging
		if (AnalysisLog.logger.isInfoEnabled()) {
			AnalysisLog.info(tag(), "public void finish()");
		}
		try {
			input.close();
			socket.close();
		} catch (Exception e) {
			AnalysisLog.error(tag(), "public void finish():" + e.getMessage(), e);
		} finally {
			input = null;
			socket = null;
		}
	}
	
	public String tag() {
		return "PET166";
	}
}
