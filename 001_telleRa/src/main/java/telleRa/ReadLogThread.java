/*
 * Background reader for one agent socket that pulls length-prefixed packets. The first packet
 * carries the agent name plus optional log data, and every later packet goes to
 * LogWriter.handlePacket for the shared table model. A name beginning with a backtick instead
 * parks the socket in RunAgentThread.socketMap and ends the thread without closing it. A packet
 * ending in the f…sh marker ends the loop; finish then acknowledges with "ok" and closes the
 * connection, and the error tab is refreshed.
 */
package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.swing.table.AbstractTableModel;

/**
 * 读取客户端请求日志的线程
 */
public class ReadLogThread extends Thread
{
	/**
	 * 与智能体的连接
	 */
	Socket socket;
	/**
	 * 网络输入流
	 */
	InputStream inputStream = null;
	/**
	 * 线程是否在运行
	 */
	public boolean running = true;
	/**
	 * 智能体名称
	 */
	public String agentName = "unkown agent";
	/**
	 * 显示表格的模型
	 */
	AbstractTableModel model;
	
	/**
	 * 实例化
	 * @param model
	 * @param socket
	 */
	public ReadLogThread(AbstractTableModel model, Socket socket)
	{
		if(AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(logName(), "public PET170()");
		
		this.model = model;
		
		try
		{
			// Runs below normal priority, so log reading yields to other threads.
			this.setPriority(Thread.NORM_PRIORITY - 2);
			this.socket = socket;
			inputStream = socket.getInputStream();

		}catch(Exception e)
		{
			AnalysisLog.error(logName(), "public PET170():" + e.getMessage() , e);
		}
	}
	
	/**
	 * 读取数据
	 */
	public void run()
	{
		if(AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(logName(), "public void run()");
		
		int offset_tmp;
		boolean firstLog = true;
		
		try
		{
			// readPacket clears this on end of stream, on a negative length or on an I/O error,
			// which ends the loop.
			running = true;
			//读取智能体上送的数据（若干日志的信息）
			while(running)
			{
				byte[] packet = readPacket();
				
				// Null comes from a header timeout or a closed stream, and an empty array comes
				// from a zero length; both wait 500 ms and retry.
				if(packet == null || packet.length == 0)
				{
					Thread.sleep(500);
					continue;
				}
				//第一个日志是个字符串，记录智能体的名称
				if(firstLog)
				{
					int pos = 0;
					offset_tmp = 1;//字符串的长度占一个字节
					// Name layout is one length byte followed by that many bytes, e.g.
					// [3,'a','b','c',…] gives the name "abc" and log data from offset 4.
					int len = packet[pos];
					agentName = new String(packet, offset_tmp, len);
					
					//若是空闲连接（标识符），保存连接后直接返回
					if(agentName.startsWith("`"))
					{
						RunAgentThread.socketMap.put(agentName.substring(1), socket);
						// Returns without finish, so the socket stays open for whoever later takes
						// it from the map.
						return;
					}
					else
						firstLog = false;
					
					offset_tmp += len;
					
					//处理数据长度大于字符串长度的情况
					if(packet.length > offset_tmp)
						LogWriter.handlePacket(model, agentName, packet, offset_tmp);
				}
				else
				{
					// The marker test reads packet[length-6], so packets here are expected to have
					// at least six bytes; a marker packet longer than six bytes is passed whole
					// from offset 0, marker included.
					offset_tmp = 0;
					//以'f'（倒数第6个字节）和"sh"（最后两个字节）结尾的数据包表示日志发送结束
					if(packet[packet.length - 1] == 'h' && packet[packet.length - 2] == 's' && packet[packet.length - 6] == 'f')
					{
						//若数据包还有其他内容
						if(packet.length > 6)
							LogWriter.handlePacket(model, agentName, packet, offset_tmp);
						
						break;
					}
					LogWriter.handlePacket(model, agentName, packet, offset_tmp);
				}
			}
			
			finish();
			
			LicenseChecker.currentShell.updateErrorTab();
			
		}catch(Exception e)
		{
			AnalysisLog.error(logName(), "public void run():" + e.getMessage() , e);
		}
	}
	
	/**
	 * 读取一个数据包
	 * @return
	 */
	public byte[] readPacket()
	{
		byte[] packet = null;
		
		try
		{
			// Each blocking read waits at most 10 seconds.
			socket.setSoTimeout(10000);
			int pos = 0;
			byte[] header = new byte[4];
			
			int n = inputStream.read(header);
			if(n == -1)
				running = false;
			else
			{
				// A header can arrive split across reads, so this loop collects exactly four bytes
				// or stops at end of stream.
				pos = n;
				//拼包
				while(pos < 4)
				{
					n = inputStream.read(header, pos, 4 - pos);
					if(n == -1)
						break;
					pos += n;
				}
				if(pos < 4)
				{
					running = false;
					return null;
				}
				int len = ByteFileUtil.getValue(header, 0, 4);
				if(len < 0)
				{
					running = false;
					return null;
				}
				//计算要分多少次
				int pos1 = len > 2 * 1024 ? 2 * 1024 : len;
				ByteArrayOutputStream out = new ByteArrayOutputStream(pos1);
				byte[] buffer = new byte[2 * 1024];
				//循环读取所有数据
				while(out.size() < len)
				{
					try
					{
						n = inputStream.read(buffer, 0, Math.min(buffer.length, len - out.size()));
					}catch(SocketTimeoutException e)
					{
						//包体未读完时继续等待，避免丢弃已读取的数据
						if(!running)
							return null;
						// A timeout mid-body keeps the bytes already collected and retries for as
						// long as running stays true.
						continue;
					}
					if(n == -1)
					{
						running = false;
						return null;
					}
					out.write(buffer, 0, n);
				}
				packet = out.toByteArray();
			}
		}catch(SocketTimeoutException e)
		{
		}catch(Exception e)
		{
			running = false;
		}
		
		// A timeout before the header arrives returns null with running still true, so run simply
		// polls again.
		return packet;
	}
	
	public void finish()
	{
		if(AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(logName(), "public void finish()");

		try
		{
			OutputStream outputStream = socket.getOutputStream();
			// Acknowledges receipt to the agent before the stream and socket are closed.
			outputStream.write("ok".getBytes());//ok表示服务器成功的接收了日志
			inputStream.close();
			socket.close();
		}catch(Exception e)
		{
			AnalysisLog.error(logName(), "public void finish():" + e.getMessage() , e);
		}
		finally
		{
			// The fields are cleared even when writing or closing failed.
			inputStream = null;
			socket = null;
		}
	}
	
	public String logName()
	{
		return "ReadLogThread";
	}
}
