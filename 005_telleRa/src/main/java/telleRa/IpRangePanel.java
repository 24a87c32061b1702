package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Source-IP ranges of the selected agent node (ControllerTaskTree.lastNode). Each row is
 * {start IP, end IP}; the list is the agent's own entries, edited in place.
 */
public class IpRangePanel extends JPanel implements ActionListener {
	public static final long serialVersionUID = -2487040781008112456L;
	ArrayList<String[]> rows;
	JTable table;
	JButton addButton, editButton, deleteButton;
	AbstractTableModel tableModel = new AbstractTableModel() {
		public static final long serialVersionUID = -2487040781008112457L;

		public int getRowCount() {
			return rows == null ? 0 : rows.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return Resources.bundle.getString(column == 0 ? "startIP" : "endIP");
		}

		public Object getValueAt(int row, int column) {
			return rows.get(row)[column];
		}
	};

	public IpRangePanel() {
		setLayout(new BorderLayout(0, 0));
		table = new JTable(tableModel);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addButton = new JButton(Resources.bundle.getString("addIP"));
		addButton.addActionListener(this);
		buttons.add(addButton);
		editButton = new JButton(Resources.bundle.getString("editIP"));
		editButton.addActionListener(this);
		buttons.add(editButton);
		deleteButton = new JButton(Resources.bundle.getString("delete"));
		deleteButton.addActionListener(this);
		buttons.add(deleteButton);
		add(buttons, BorderLayout.SOUTH);
	}

	public void setRanges(ArrayList<String[]> rows) {
		this.rows = rows;
		tableModel.fireTableDataChanged();
	}

	public void actionPerformed(ActionEvent e) {
		if (!agentSelected())
			return;
		int row = table.getSelectedRow();
		if (e.getSource() == addButton) {
			// A new agent has no list yet; the one made here becomes the agent's.
			if (rows == null) {
				rows = new ArrayList<String[]>();
				adoptRows();
			}
			rows.add(new String[] { "", "" });
			if (!editRow(rows.size() - 1, true)) {
				rows.remove(rows.size() - 1);
				return;
			}
		} else if (e.getSource() == editButton) {
			if (row < 0 || !editRow(row, false))
				return;
		} else if (e.getSource() == deleteButton) {
			if (row < 0)
				return;
			rows.remove(row);
		}
		rangesChanged();
		tableModel.fireTableDataChanged();
	}

	/**
	 * Opens the range editor on one row; true when it was confirmed.
	 */
	public boolean editRow(int row, boolean isAdd) {
		IpRangeDialog dialog = new IpRangeDialog(rows, row, isAdd, readOnly());
		dialog.setModal(true);
		centerDialog(dialog);
		dialog.setVisible(true);
		return dialog.confirmed;
	}

	// What differs between the builds: the selected agent node of each build's task tree, the
	// frame and the flag that makes the editor read-only. Build B's RunIpRangePanel overrides these.

	boolean agentSelected() {
		return ControllerTaskTree.lastNode != null && ControllerTaskTree.lastNode.agent != null;
	}

	void adoptRows() {
		ControllerTaskTree.lastNode.agent.entries = rows;
	}

	/**
	 * The agent's range count and address total follow the list, and the plan is marked changed.
	 */
	void rangesChanged() {
		AgentConnection agent = ControllerTaskTree.lastNode.agent;
		agent.entryCount = rows.size();
		agent.computeTotal();
		ControllerGlobals.frame.markModified(true);
	}

	boolean readOnly() {
		return ControllerGlobals.running;
	}

	void centerDialog(IpRangeDialog dialog) {
		ControllerGlobals.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
	}
}
