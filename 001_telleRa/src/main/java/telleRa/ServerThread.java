/*
 * Accepts TCP connections and hands each one to a new HttpRequestHandler thread. run first tries
 * port 1011 and, after any bind failure, tries the next port up until one binds; it then logs the
 * port and sets listening. A failure in accept ends the loop and closes the server socket.
 */
package telleRa;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ServerThread extends Thread
{
	public final Logger logger = Logger.getLogger(ServerThread.class);
	public ServerSocket serverSocket = null;
	public int port = 1011;
	public boolean listening = false;

	public void run()
	{
		while(true) {
			try
			{
				this.serverSocket = new ServerSocket(port);
				break;
			}
			catch (Exception e)
			{
				port = port + 1;
			}
		}		
		logger.info(" listen port = " + port);
		listening = true;
		
		while (true)
		{
			try
			{
				Socket socket = serverSocket.accept();
					try
					{
						new HttpRequestHandler(socket).start();
					}
					catch (Exception e2)
					{
						logger.error("", e2);
					}
			}
			catch (Exception e)
			{
				logger.error("", e);
				break;
			}
		}
		try
		{
			if (serverSocket != null)
				serverSocket.close();
		}
		catch (Exception e1)
		{
		}
	}

	public static void main(String[] args)
	{
		new ServerThread().start();
	}
}
