/*
 * Handles clicks on recent-file menu items, where each item's name holds its index into
 * RecentFiles. A missing file has its slot nulled and its item hidden. Otherwise, once the frame
 * agrees to close, the path moves to the front of history, becomes planPath, and a ProjectFile
 * load is queued on the event thread. setHistory must be called before any click.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RecentFileListener implements ActionListener 
{
	RecentFiles history;
	public void setHistory(RecentFiles history)
	{
		this.history = history;
	}
  public void actionPerformed(ActionEvent e) 
  { 
	  JMenuItem m = (JMenuItem)e.getSource();
	  
	  // The item name must be a decimal index such as "2", or parseInt throws.
	  int seq = Integer.parseInt(m.getName());
	  String name = this.history.getRecent(Integer.parseInt(m.getName()));
	  
	  File file = new File(name);
	  if (!file.exists())
	  {
		  JOptionPane.showMessageDialog(ControllerGlobals.frame,"not exists "+name,"Warnnig",JOptionPane.ERROR_MESSAGE);
		  
		  // The slot is set to null rather than removed, so the indices held by other items stay
		  // valid.
		  this.history.recentPaths.set(seq,null);
		  m.setVisible(false);
		  
		  return;
	  }
	  
	  if (ControllerGlobals.frame.confirmClose()) 
	  {
		  try 
		  {
			Thread.sleep(100);
		  } 
		  catch (Exception e2) {}
		  
		  this.history.pushRecent(name);
		  ControllerGlobals.planPath = name;
		  
		  // The project load runs later on the Swing event thread, after this handler returns.
		  SwingUtilities.invokeLater(new ProjectFile(ControllerGlobals.planPath,true));
	  }
    
  }
}
