package telleRa;

/**
 * Build B: source-IP ranges of the selected agent node (RunTaskTree.current), as IpRangePanel
 * shows them for build A.
 */
public class RunIpRangePanel extends IpRangePanel {
	public static final long serialVersionUID = -2487040781008112456L;

	boolean agentSelected() {
		return RunTaskTree.current != null && RunTaskTree.current.data != null;
	}

	void adoptRows() {
		RunTaskTree.current.data.entries = rows;
	}

	void rangesChanged() {
		AgentLink agent = RunTaskTree.current.data;
		agent.entryCount = rows.size();
		agent.updateTotal();
		LicenseChecker.currentShell.markChanged(true);
	}

	boolean readOnly() {
		return LicenseChecker.debugMode;
	}

	public boolean editRow(int row, boolean isAdd) {
		RunIpRangeDialog dialog = new RunIpRangeDialog(rows, row, isAdd, readOnly());
		dialog.setModal(true);
		LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
		dialog.setVisible(true);
		return dialog.confirmed;
	}
}
