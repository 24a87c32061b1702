package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLServerSocket;

public class SocketConnection extends Session
{
	Socket socket = null;
	InputStream inputStream = null;
	OutputStream outputStream = null;
	byte[] buffer = null;
	int pendingByte = -2;
	public SocketConnection(int engineId,int user,int bufferSize)
	{
		index = engineId;
		slot = user;
		GlobalConfig.sessions[engineId][user] = this;
		resolveAddress();
		rawAddress = (GlobalConfig.localAddresses == null) ? null : GlobalConfig.localAddresses[engineId];
		if (GlobalConfig.rawMode)
		{
			port = GlobalConfig.portsArray[user] + (GlobalConfig.index % GlobalConfig.portStep) * GlobalConfig.portsArray.length;
			if (port > 65535)
			{
				port = GlobalConfig.portsArray[user];
			}
		}
		else
		{
			port = GlobalConfig.portsArray[user];
		}
		buffer = new byte[bufferSize];
	}
	@Override
	public void connect()
	{
		try
		{
			socket.setSoTimeout(1);
			pendingByte = inputStream.read();
			if (pendingByte == -1)
			{
				isOpen();
				pendingByte = -2;
			}
		}
		catch (SocketTimeoutException e)
		{
		}
		catch (Exception e)
		{
			if (GlobalConfig.shuttingDown)
			{
				return;
			}
			LogUtil.error(getLogPrefix(), "public void meth434():" + e.getMessage(), e);
			isOpen();
		}
	}
	public void onReceive(byte[] msgbuffer)
	{
	}

	@Override
	public boolean tryWrite(byte[] dest, boolean isConn)
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public boolean meth435()");
		}
		try
		{
			if (dest.length > channel.writeChunkSize)
			{
				int i = 0;
				for (; i + channel.writeChunkSize < dest.length; i += channel.writeChunkSize)
				{
					outputStream.write(dest, i, channel.writeChunkSize);
					outputStream.flush();
				}
				outputStream.write(dest, i, dest.length - i);
				outputStream.flush();
			}
			else
			{
				outputStream.write(dest);
				outputStream.flush();
			}
			return true;
		}
		catch (Exception e)
		{
			LogUtil.error(getLogPrefix(), "public boolean meth436():" + e.getMessage(), e);
			isOpen();
		}
		return false;
	}

	@Override
	public byte[] readBytes(int timeOut)
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public byte[] meth437(int)");
		}
		int readCount = 0;
		byte[] returnBytes = null;
		ByteArrayOutputStream bs = null;
		try
		{
			socket.setSoTimeout(timeOut);
			byte[] r = new byte[1];
			readCount = inputStream.read(r);
			if (readCount > 0)
			{
				socket.setSoTimeout(channel.readTimeout);
				bs = new ByteArrayOutputStream(inputStream.available() > 0 ? (inputStream.available() + 2048)
						: channel.receiveBufferSize);
				if (channel.protocolMode != 1)
				{
					if (pendingByte > -1)
					{
						bs.write(pendingByte);
						pendingByte = -2;
					}
				}
				bs.write(r);
				while ((readCount = inputStream.read(buffer)) > -1)
				{
					bs.write(buffer, 0, readCount);
				}
				if (bs.size() > 0)
				{
					returnBytes = bs.toByteArray();
				}
			}
			if (readCount == -1)
			{
				isOpen();
			}
		}
		catch (SocketTimeoutException e)
		{
			if (bs != null && bs.size() > 0)
			{
				returnBytes = bs.toByteArray();
			}
		}
		catch (Exception e)
		{
			if (GlobalConfig.shuttingDown)
			{
				return null;
			}
			LogUtil.error(getLogPrefix(), "public byte[] meth438(int): " + e.getMessage(), e);
			isOpen();
		}
		finally
		{
			try
			{
				if (bs != null)
				{
					bs.close();
					bs = null;
				}
			}
			catch (Exception e)
			{
			}
		}
		return returnBytes;
	}
	/**
	 * Reads from the socket until the condition given by controlType is met or the time is up.
	 * 
	 * @param timeOut
	 * @param controlType
	 *            greater than 0: number of bytes to read. -1: data ending with HttpPatterns.headerEndBytes.
	 *            -2: data ending with a zero byte. -10: drain the input until the time is up.
	 * @return a one-byte array when the condition was met, otherwise null
	 */
	@Override
	public byte[] readRange(int timeOut, int controlType)
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public byte[] meth439(int,int)");
		}
		int readCount = 1;
		byte[] returnBytes = null;
		long timeoutStampNS = System.nanoTime() + timeOut * 1000000L;
		boolean ok = false;
		try
		{
			socket.setSoTimeout(timeOut);
			if (controlType > 0) // 字节长度规约
			{
				while (controlType > 0 && readCount > 0 && TimerThread.lastNanoTime < timeoutStampNS)
				{
					if (controlType >= buffer.length)
					{
						readCount = inputStream.read(buffer);
					}
					else
					{
						readCount = inputStream.read(new byte[controlType]);
					}
					GlobalConfig.trafficStats.addCount(readCount, timestamps, channel.statsId);
					controlType -= readCount;
				}
				if (controlType <= 0)
				{
					returnBytes = new byte[1];
				}
				if (readCount > -1)
				{
					socket.setSoTimeout(1);
					readCount = inputStream.read();
				}
			}
			else if (controlType == -10)
			{
				socket.setSoTimeout(500);
				byte[] destBs = new byte[1320];
				while (readCount > 0 && System.nanoTime() < timeoutStampNS)
				{
					try
					{
						readCount = inputStream.read(destBs);
						TransportStats.addReceived(readCount);
					}
					catch (SocketTimeoutException e)
					{
						TransportStats.addReceived(readCount);
						readCount = 1;
					}
					catch (Exception e)
					{
						if (GlobalConfig.shuttingDown)
						{
							return null;
						}
						readCount = -1;
					}
				}
			}
			else
			{
				byte[] r = new byte[1];
				readCount = inputStream.read(r);
				if (readCount > 0)
				{
					socket.setSoTimeout(channel.readTimeout * 2);
					while (!ok && readCount > 0 && TimerThread.lastNanoTime < timeoutStampNS)
					{
						try
						{
							readCount = inputStream.read(buffer);
							ok = matchesTerminator(r, controlType, readCount);
						}
						catch (SocketTimeoutException e)
						{
							ok = matchesTerminator(r, controlType, readCount);
						}
					}
					if (ok)
					{
						returnBytes = new byte[1];
					}
					if (readCount > -1)
					{
						socket.setSoTimeout(1);
						readCount = inputStream.read();
					}
				}
			}
		}
		catch (SocketTimeoutException e)
		{
		}
		catch (Exception e)
		{
			if (GlobalConfig.shuttingDown)
			{
				return null;
			}
			LogUtil.error(getLogPrefix(), "public byte[] meth440(int,int): " + e.getMessage(), e);
			isOpen();
		}
		if (readCount == -1)
		{
			isOpen();
		}
		return returnBytes;
	}
	public boolean matchesTerminator(byte[] tempbuff, int controlType, int readCount)
	{
		GlobalConfig.trafficStats.addCount(readCount, timestamps, channel.statsId);
		if (controlType == -1)
		{
			int matchPos = -1;
			if (readCount >= HttpPatterns.headerEndBytes.length + 2)
			{
				matchPos = NetUtil.indexOfBytes(buffer, 0, readCount, HttpPatterns.headerEndBytes, 0,
						HttpPatterns.headerEndBytes.length, readCount - HttpPatterns.headerEndBytes.length - 2);
				if (matchPos >= 0)
				{
					return true;
				}
			}
			else if (readCount > 0)
			{
				return true;
			}
		}
		else if (controlType == -2)
		{
			if (readCount >= 2)
			{
				if (buffer[readCount - 1] == 0 && buffer[readCount - 2] < 6)
				{
					return true;
				}
			}
			else if (readCount == 1)
			{
				if (tempbuff[0] == 0 && buffer[0] < 6)
				{
					return true;
				}
			}
			else if (readCount == 0)
			{
				if (tempbuff[0] == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void sendBytes(byte[] bytes, int tmpMode)
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public void meth441()");
		}
		try
		{
			isOpen();
			remotePort = tmpMode;
			ipBytes = bytes;
		}
		catch (Exception e)
		{
			LogUtil.error(getLogPrefix(), "public void meth442():" + e.getMessage(), e);
		}
	}
	public boolean acceptConnection()
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public void meth443()");
		}
		try
		{
			InetAddress local = null;
			if (rawAddress != null)
			{
				local = InetAddress.getByAddress(rawAddress);
			}
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(local, port));
			GlobalConfig.serverSockets.put(server, true);
			Sync.signal();
			socket = server.accept();
			server.close();
			GlobalConfig.serverSockets.remove(server);
			setupStreams();
			return true;
		}
		catch (BindException e)
		{
			Sync.signal();
			AgentLog.sendFrame(0, getKeyBytes(), new byte[]
			{}, String.valueOf(port).getBytes(), new byte[]
			{});
		}
		catch (SocketException e)
		{
		}
		catch (Exception e)
		{
		}
		return false;
	}
	public void setupStreams() throws Exception
	{
		socket.setSendBufferSize(channel.sendBufferSize);
		socket.setReceiveBufferSize(channel.receiveBufferSize);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		closed = false;
		if (rawAddress == null)
		{
			rawAddress = socket.getLocalAddress().getAddress();
			headers.put(SipHeaders.localHost, socket.getLocalAddress().getHostAddress());
		}
		TransportStats.connected(channel.statsKey);
	}
	public boolean acceptSslConnection()
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public void meth444()");
		}
		try
		{
			InetAddress local = null;
			if (rawAddress != null)
			{
				local = InetAddress.getByAddress(rawAddress);
			}
			SSLServerSocket server = (SSLServerSocket) SslContextConfig.sslContext.getServerSocketFactory()
					.createServerSocket();
			server.bind(new InetSocketAddress(local, port));
			if (SslContextConfig.clientAuth)
			{
				server.setNeedClientAuth(true);
			}
			GlobalConfig.serverSockets.put(server, true);
			Sync.signal();
			socket = server.accept();
			server.close();
			GlobalConfig.serverSockets.remove(server);
			setupStreams();
			TransportStats.sslConnected();
			return true;
		}
		catch (BindException e)
		{
			Sync.signal();
			AgentLog.sendFrame(0, getKeyBytes(), new byte[]
			{}, String.valueOf(port).getBytes(), new byte[]
			{});
		}
		catch (SocketException e)
		{
		}
		catch (Exception e)
		{
		}
		return false;
	}
	@Override
	public boolean isReady()
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public void meth445()");
		}
		if (channel.serverMode)
		{
			if (channel.useSsl)
			{
				return acceptSslConnection();
			}
			else
			{
				return acceptConnection();
			}
		}
		int r = GlobalConfig.connectRetries;
		while ((r--) != 0)
		{
			try
			{
				InetAddress remote = InetAddress.getByAddress(ipBytes);
				InetAddress local = null;
				if (rawAddress != null)
				{
					local = InetAddress.getByAddress(rawAddress);
				}
				InetSocketAddress localSocketAddress = null;
				if (r > GlobalConfig.fixedPortRetries)
				{
					socket = new Socket();
					localSocketAddress = new InetSocketAddress(local, port);
					socket.bind(localSocketAddress);
				}
				else
				{
					socket = new Socket();
					localSocketAddress = new InetSocketAddress(local, 0);
					socket.bind(localSocketAddress);
				}
				InetSocketAddress socketAddress = new InetSocketAddress(remote, remotePort);
				socket.connect(socketAddress, 3500);
				setupStreams();
				return true;
			}
			catch (BindException e)
			{
				if (GlobalConfig.rawMode)
				{
					if (r > GlobalConfig.fixedPortRetries)
					{
						port += GlobalConfig.portsArray.length;
						if (port > 65535)
						{
							port = GlobalConfig.portsArray[slot];
						}
						continue;
					}
				}
				if (!GlobalConfig.rawMode)
				{
					AgentLog.sendFrame(0, getKeyBytes(), new byte[]
					{}, String.valueOf(port).getBytes(), new byte[]
					{});
					return false;
				}
			}
			catch (ConnectException e)
			{
				TransportStats.connectFailed(channel.statsKey);
				LogUtil.warn(getLogPrefix(), "create Socket failed:Connection Refused!");
				return false;
			}
			catch (IOException e)
			{
				if (e.getMessage().indexOf("bind") >= 0)
				{
					if (GlobalConfig.rawMode)
					{
						if (r > GlobalConfig.fixedPortRetries)
						{
							port += GlobalConfig.portsArray.length;
							if (port > 65535)
							{
								port = GlobalConfig.portsArray[slot];
							}
							continue;
						}
					}
					if (!GlobalConfig.rawMode)
					{
						AgentLog.sendFrame(0, getKeyBytes(), new byte[]
						{}, String.valueOf(port).getBytes(), new byte[]
						{});
						return false;
					}
				}
				else
				{
					TransportStats.connectFailed(channel.statsKey);
					LogUtil.warn(getLogPrefix(), "create Socket IO failed:Connection Refused!");
					return false;
				}
			}
			catch (Exception e)
			{
				TransportStats.connectFailed(channel.statsKey);
				LogUtil.error(getLogPrefix(), "public void meth446():failure!:" + e.getMessage(), e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean isOpen()
	{
		if (LogUtil.logger.isInfoEnabled())
		{
			LogUtil.info(getLogPrefix(), "public void meth447()");
		}
		try
		{
			if (socket == null)
			{
				return true;
			}
			closed = true;
			if (GlobalConfig.rawMode)
			{
				port += GlobalConfig.portsArray.length;
				if (port > 65535)
				{
					port = GlobalConfig.portsArray[slot];
				}
			}
			try
			{
				outputStream.close();
			}
			catch (Exception e)
			{
			}
			finally
			{
				outputStream = null;
			}
			try
			{
				inputStream.close();
			}
			catch (Exception e)
			{
			}
			finally
			{
				inputStream = null;
			}
			try
			{
				socket.close();
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
			LogUtil.error(getLogPrefix(), "public void meth448():" + e.getMessage(), e);
		}
		socket = null;
		return true;
	}
	public String getLogPrefix()
	{
		return "";
	}
	@Override
	public void close()
	{
	}
	@Override
	public void setHost(String host)
	{
	}
	@Override
	public void send2(byte[] bytes)
	{
	}
	@Override
	public byte[] transform(byte[] bs)
	{
		return null;
	}
	@Override
	public void setActive(boolean isActive)
	{
	}
}
