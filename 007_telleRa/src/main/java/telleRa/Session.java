package telleRa;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * One virtual user's connection: its engine and user slot, local address and port, the server it
 * talks to, and its engine's channel settings. Subclasses carry the transport.
 */
public abstract class Session
{
	public int index;
	public int slot;
	public int port;
	public byte[] rawAddress;
	public byte[] ipBytes;
	public int remotePort;
	public ChannelSettings channel;
	public long[] timestamps;
	public boolean closed = true;
	public HashMap<String, String> headers = new HashMap<String, String>();

	/**
	 * Takes the engine's channel settings and resolves the server host they name.
	 */
	public void resolveAddress()
	{
		channel = GlobalConfig.channels[index];
		remotePort = channel.port;
		try
		{
			if (channel.host != null)
				ipBytes = InetAddress.getByName(channel.host).getAddress();
		}
		catch (Exception e)
		{
			LogUtil.error("Session", "resolveAddress:" + e.getMessage(), e);
		}
	}

	/**
	 * name under which the user's messages go to the controller's run log
	 */
	public byte[] getKeyBytes()
	{
		return String.valueOf(slot).getBytes();
	}

	public abstract void connect();
	public abstract boolean tryWrite(byte[] dest, boolean isConn);
	public abstract byte[] readBytes(int timeOut);
	public abstract byte[] readRange(int timeOut, int controlType);
	public abstract void sendBytes(byte[] bytes, int tmpMode);
	public abstract boolean isReady();
	public abstract boolean isOpen();
	public abstract void close();
	public abstract void setHost(String host);
	public abstract void send2(byte[] bytes);
	public abstract byte[] transform(byte[] bs);
	public abstract void setActive(boolean isActive);
}
