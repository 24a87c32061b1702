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
 * Build B: source-IP ranges of the selected agent node (RunTaskTree.current). Each row is
 * {start IP, end IP}; the list is the agent's own entries, edited in place.
 */
public class RunIpRangePanel extends JPanel implements ActionListener {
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

	public RunIpRangePanel() {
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
		AgentLink agent = RunTaskTree.current == null ? null : RunTaskTree.current.data;
		if (agent == null)
			return;
		int row = table.getSelectedRow();
		if (e.getSource() == addButton) {
			// A new agent has no list yet; the one made here becomes the agent's.
			if (rows == null) {
				rows = new ArrayList<String[]>();
				agent.entries = rows;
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
		agent.entryCount = rows.size();
		agent.updateTotal();
		tableModel.fireTableDataChanged();
		LicenseChecker.currentShell.markChanged(true);
	}

	/**
	 * Opens the range editor on one row; true when it was confirmed.
	 */
	public boolean editRow(int row, boolean isAdd) {
		IpRangeDialog dialog = new IpRangeDialog(rows, row, isAdd, LicenseChecker.debugMode);
		dialog.setModal(true);
		LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
		dialog.setVisible(true);
		return dialog.confirmed;
	}
}
