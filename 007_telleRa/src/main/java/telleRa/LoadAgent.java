package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The load agent. It listens for controllers on GlobalConfig.agentPort (the first argument, else
 * agent/conf/listenport, else 1998) and serves each connection on its own thread.
 *
 * Frames in: a 4-byte payload length, a type byte, the payload. 0x85 is the probe, answered with
 * the bare bytes "UVW"; 3 loads a task (a LoadRun), answered "ok" or why not; 4 carries a one-byte
 * command for the run (114 run, 115 stop, 113 stop and end, 112 pause adding users, 117 go on
 * adding users); 'f' the new number of users; 'o' and 110 ask for detail results, which this agent
 * does not keep, answered 1 1 ("not exists"). Frames out: a 4-byte body length and the body; a
 * block of run log frames has the first byte of its length flipped (255 - b).
 *
 * With the arguments "script file class [transaction names]" it writes a script file for the
 * controller instead, which runs a Java script class on AbstractTelleRa.
 */
public class LoadAgent extends Thread
{
	Socket socket;
	OutputStream out;
	volatile LoadRun run = null;

	public LoadAgent(Socket socket)
	{
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length >= 3 && args[0].equals("script"))
		{
			writeScript(args);
			return;
		}
		File port = new File("agent/conf/listenport");
		if (args.length > 0)
			GlobalConfig.agentPort = Integer.valueOf(args[0]).intValue();
		else if (port.exists())
			GlobalConfig.agentPort = Integer.valueOf(new String(Files.readAllBytes(port.toPath())).trim()).intValue();
		ServerSocket server = new ServerSocket(GlobalConfig.agentPort);
		System.out.println("load agent listen on " + GlobalConfig.agentPort);
		while (true)
			new LoadAgent(server.accept()).start();
	}

	public void run()
	{
		try
		{
			out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true)
			{
				byte[] data = new byte[in.readInt()];
				int type = in.readUnsignedByte();
				in.readFully(data);
				if (type == 0x85)
				{
					synchronized (this)
					{
						out.write(new byte[] { 'U', 'V', 'W' });
						out.flush();
					}
				}
				else if (type == 3)
					load(data);
				else if (type == 4 && run != null)
					run.command(data[0]);
				else if (type == 'f' && run != null)
					run.setUsers(Bytes.getValue(data, 0, 4));
				// a cancelled request (mode 0xFF) gets no answer
				else if ((type == 'o' && data[0] != (byte) 0xFF) || type == 110)
					send(new byte[] { 1, 1 }, false);
			}
		}
		catch (Exception e)
		{
			// the controller went away: its run ends
		}
		if (run != null)
			run.command(113);
		try
		{
			socket.close();
		}
		catch (Exception e)
		{
		}
	}

	public void load(byte[] data) throws IOException
	{
		if (run != null)
			run.command(113);
		run = null;
		try
		{
			run = new LoadRun(this, data);
			send("ok".getBytes(), false);
		}
		catch (Exception e)
		{
			send(("load failed: " + e).getBytes("utf-8"), false);
		}
	}

	public synchronized void send(byte[] body, boolean log) throws IOException
	{
		byte[] frame = new byte[4 + body.length];
		Bytes.putValue(body.length, 4, frame, 0);
		if (log)
			frame[0] = (byte) (255 - (frame[0] & 0xFF));
		System.arraycopy(body, 0, frame, 4, body.length);
		out.write(frame);
		out.flush();
	}

	/**
	 * Sends the run log frames that AgentLog holds, as one block.
	 */
	public void sendLog() throws IOException
	{
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		byte[] frame;
		while ((frame = AgentLog.pending.poll()) != null)
			block.write(frame);
		if (block.size() > 0)
			send(block.toByteArray(), true);
	}

	/**
	 * A script file as the controller's ScriptLoader reads it: a 2-byte header length, the header
	 * (protocol 0, connection statistics on, no flags, the '`'-joined transaction names, no further
	 * files), then the body: the class file, or the class name when the class path holds no file
	 * of it.
	 */
	public static void writeScript(String[] args) throws Exception
	{
		StringBuilder names = new StringBuilder();
		for (int i = 3; i < args.length; i++)
			names.append(i > 3 ? "`" : "").append(args[i]);
		byte[] text = names.toString().getBytes("utf-8");
		byte[] header = new byte[10 + text.length];
		Bytes.putValue(8 + text.length, 2, header, 0);
		Bytes.putValue(text.length, 2, header, 6);
		System.arraycopy(text, 0, header, 8, text.length);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(header);
		InputStream in = LoadAgent.class.getClassLoader().getResourceAsStream(args[2].replace('.', '/') + ".class");
		if (in == null)
			file.write(args[2].getBytes("utf-8"));
		else
		{
			file.write(in.readAllBytes());
			in.close();
		}
		Files.write(Paths.get(args[1]), file.toByteArray());
	}
}
