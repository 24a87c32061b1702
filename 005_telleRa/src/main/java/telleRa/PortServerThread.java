/*
 * Opens a ServerSocket on port Resources.unusedInt8 when constructed. If the bind fails, it logs
 * the error, calls ControllerGlobals.showPortInUse() and leaves serverSocket null. Running the
 * thread only closes the socket and logs any failure.
 */
package telleRa;

import java.net.ServerSocket;

import javax.swing.table.AbstractTableModel;

public class PortServerThread extends Thread 
{
	public static int limit = 1000;
	public static  int counter = 0;
	public ServerSocket serverSocket = null;
	public boolean running = false;
	
	AbstractTableModel tableModel;

	public PortServerThread(AbstractTableModel tableModel) 
	{
		this.tableModel = tableModel;

		// The guard skips building the log message when info logging is off.
		if (AnalysisLog.logger.isInfoEnabled())
			AnalysisLog.info(this.getSourceName(),"public PET164()");
		
		try
		{
			// A failed bind is logged and showPortInUse() is called, which leaves serverSocket null.
			serverSocket = new ServerSocket( Resources.unusedInt8 );
		}
		catch(Exception le )
		{
			AnalysisLog.error(this.getSourceName(),"public void PET164() bind "+Resources.unusedInt8+" :"+le.getMessage(),le);
			
			ControllerGlobals.showPortInUse();
		}
	}

	@Override
	public void run()
	{
		try
		{
			// If the bind failed, serverSocket is null here, and the resulting
			// NullPointerException is logged by the catch.
			serverSocket.close();
		}
		catch(Exception e)
		{
			AnalysisLog.error(this.getSourceName(),"public void run():"+e.getMessage(),e);		
		}
	}

	public String getSourceName() {return "PET164";} 

}
