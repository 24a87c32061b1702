package telleRa;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Summary tab of the scripts of a plan: for each task its script's user and traffic figures. The
 * controller refreshes it while a run goes.
 */
public class ScripterSummaryPanel extends JPanel {
	public static final long serialVersionUID = -2487040781006112458L;

	RunControllerFrame owner;
	AnalysisMonitorTree monitorTree;
	SettingNode root;
	JLabel summaryLabel;

	public ScripterSummaryPanel(RunControllerFrame owner, AnalysisMonitorTree monitorTree, SettingNode root) {
		this.owner = owner;
		this.monitorTree = monitorTree;
		this.root = root;
		setLayout(new BorderLayout(0, 0));
		summaryLabel = new JLabel();
		summaryLabel.setVerticalAlignment(SwingConstants.TOP);
		add(new JScrollPane(summaryLabel), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Rebuilds the text from the tasks under the root.
	 */
	public void refresh() {
		StringBuilder sb = new StringBuilder("<html><body>");
		for (SettingNode task = (SettingNode) root.getNextNode(); task != null; task = (SettingNode) task.getNextSibling()) {
			if (task.info == null)
				continue;
			String stats = task.info.buildStatsHtml();
			sb.append("<b>").append(task.getUserObject()).append("</b><br>");
			// The script's own html block without its outer tags.
			sb.append(stats.replace("<html><body>", "").replace("</body></html>", ""));
		}
		sb.append("</body></html>");
		summaryLabel.setText(sb.toString());
	}
}
