/*
 * Builds a chart dialog sized and centred against its owner window. Its whole content pane is a
 * ChartTablePanel over a GridTableModel made from the header labels and three series names. The
 * window icon depends on isController.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class FragmentChartDialog extends JDialog {
	String headers[] = { " ", Resources.bundle.getString("fragmentIndex"), Resources.bundle.getString("requestTime") + " (s)",
		Resources.bundle.getString("takesTime") + " (s)", Resources.bundle.getString("fragmentDuration") + " (s)", Resources.bundle.getString("bitrate") };;
	String seriesNames[] = { "current", "before", "after" };

	public ChartTablePanel chartPanel;

	public FragmentChartDialog(Window owner, boolean isController) {

		setTitle(Resources.bundle.getString("showChart"));

		setIconImage(isController ? Toolkit.getDefaultToolkit().createImage("resources/controller.png") : Toolkit.getDefaultToolkit().createImage(
			"resources/analysis.png"));

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// An owner of 1000x800 gives 900x640.
		setSize(owner.getWidth() - 100, owner.getHeight() * 4 / 5);
		// That same owner places the dialog 50 px right and 80 px down from the owner's corner.
		setLocation(owner.getX() + (owner.getWidth() - getWidth()) / 2, owner.getY() + (owner.getHeight() - getHeight()) / 2);
		getContentPane().setLayout(new BorderLayout(2, 10));

		GridTableModel model = new GridTableModel(headers, seriesNames);
		chartPanel = new ChartTablePanel(this, model, isController);
		setContentPane(chartPanel);

	}

}
