/*
 * Binds a server socket when constructed, then, once started as a thread, accepts connections and
 * hands each one to a new ClientHandler thread that shares the same table model. Binding walks
 * Resources.unusedInt8 upward while the onlyport file is absent and saves the first port that
 * binds. Once that file exists, any bind failure stops the search: it is logged and
 * LicenseChecker.showPortInUse is called.
 */
package telleRa;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.table.AbstractTableModel;

public class PortListener extends Thread
{
	public static int port = 1000;
	public static int attempts = 0;
	public static boolean closed = false;
	public ServerSocket serverSocket = null;
	public boolean stopped = false;
	
	AbstractTableModel model;

	public PortListener(AbstractTableModel model)
	{
		this.model = model;
		
		if(AnalysisLog.logger.isInfoEnabled()) AnalysisLog.info(this.tag(), "public PET167()");
		
		try
		{
			File f = new File("workspace/conf/onlyport");

			// Tries Resources.unusedInt8 upward until a bind succeeds, then records that port in
			// "onlyport".
			while(true)
			{
				// For example, with unusedInt8 at 5000, port 5000 busy and no onlyport file, the
				// loop retries on 5001 and, if that binds, writes "5001" to the file.
				try
				{
					this.serverSocket = new ServerSocket(Resources.unusedInt8);
					ByteFileUtil.writeFile(f.getAbsolutePath(), String.valueOf(Resources.unusedInt8).getBytes());
					break;
				}
				
				catch(Exception ex)
				{
					//the only port has been set
					if(f.exists()) throw ex;
					
					//port failed, get another port
					Resources.unusedInt8++;
				}
			}
		}
		
		catch (Exception exc)
		{
			AnalysisLog.error(this.tag(), "public void PET167() bind " + Resources.unusedInt8 + " :" + exc.getMessage(),exc);
			LicenseChecker.showPortInUse();
		}
	}

	public void run()
	{
		try
		{
			//socket listening thread for port usage
			while(!stopped)
			{			
				// accept blocks, so a stopped flag set meanwhile is seen only after the next
				// connection arrives; each client runs on its own thread, and this loop keeps
				// accepting.
				Socket client = this.serverSocket.accept();
				ClientHandler handle = new ClientHandler(this.model, client);
				handle.start();
			}
			
			this.serverSocket.close();
		}

		catch (Exception exc)
		{
			AnalysisLog.error(this.tag(), "public void run():" + exc.getMessage(),exc);
		}
	}

	public String tag()
	{
		return "PET167";
	}
}
