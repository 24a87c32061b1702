package telleRa;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog listing remote agents. Its cancel button stops every agent, after confirmation, and then
 * closes the dialog.
 */
public class AgentStopDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2487140781011112455L;
	public JTable agentTable;
	public AgentTableModel model;
	public JButton cancelButton;
	public boolean stopping = false;
	public boolean closed = false;
	ArrayList<AgentInfo> agents;
	public JPanel centerPanel;
	public JLabel statusLabel;

	public AgentStopDialog(ArrayList<AgentInfo> agents) {
		this.agents = agents;
		setTitle(Resources.bundle.getString("agent"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		// The window close button does nothing, so the dialog only closes through the cancel
		// button, which is what sets closed.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 5));

		centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));
		setSize(597, 220);
		model = new AgentTableModel(agents);
		agentTable = new JTable();
		agentTable.setModel(model);

		agentTable.getColumnModel().getColumn(0).setPreferredWidth(20);
		agentTable.getColumnModel().getColumn(1).setPreferredWidth(160);
		agentTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		agentTable.getColumnModel().getColumn(3).setPreferredWidth(300);
		agentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(agentTable);
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		
		centerPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setBorder(new EmptyBorder(3, 0, 3, 10));
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		bottomPanel.setLayout(new BorderLayout(10, 0));
		bottomPanel.add(cancelButton, BorderLayout.EAST);

		statusLabel = new JLabel("");
		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bottomPanel.add(statusLabel, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == cancelButton) {
			// If stopping is already set, the confirmation and the stop calls are skipped and the
			// dialog just closes.
			if (!stopping) {
				int res = JOptionPane.showConfirmDialog(this, Resources.bundle.getString("cancelRemote"), "Warnnig", JOptionPane.OK_CANCEL_OPTION);
				if (res != JOptionPane.OK_OPTION) {
					return;
				}
				// Every agent in the list passed to the constructor is stopped, not only the
				// selected row.
				int size = agents.size();
				for (int i=0;i<size;i++) {
					agents.get(i).stop();
				}
			}
			// Set before dispose so callers can tell the user closed the dialog.
			closed = true;
			dispose();
		}
	}
}
