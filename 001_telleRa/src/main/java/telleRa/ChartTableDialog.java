package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;

public class ChartTableDialog extends JDialog
{
	String[] columnTitles = new String[] { " ", Resources.bundle.getString("fragmentIndex"), Resources.bundle.getString("requestTime") + " (s)",
	Resources.bundle.getString("takesTime") + " (s)", Resources.bundle.getString("fragmentDuration") + " (s)", Resources.bundle.getString("bitrate")  };
	String[] compareModes = new String[] { "current", "before", "after" };
	public ChartTablePanel chartPanel;
	/**
	 * The server flag selects the icon and is passed on to the chart panel.
	 */
	public ChartTableDialog(Window owner, boolean server)
	{
		setTitle(Resources.bundle.getString("showChart"));
		setIconImage(server ? Toolkit.getDefaultToolkit().createImage("resources/controller.png") : Toolkit.getDefaultToolkit().createImage(
		"resources/analysis.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Example: an owner of 1200x900 gives a 1100x720 dialog, placed 50 px right and 90 px down
		// from the owner's corner so it is centred.
		setSize(owner.getWidth() - 100, owner.getHeight() * 4 / 5);
		setLocation(owner.getX() + (owner.getWidth() - getWidth()) / 2, owner.getY() + (owner.getHeight() - getHeight()) / 2);
		getContentPane().setLayout(new BorderLayout(2, 10));
		
		GridTableModel model = new GridTableModel(columnTitles, compareModes);
		chartPanel = new ChartTablePanel(this, model, server);
		setContentPane(chartPanel);
	}
}
