/*
 * Shows a list of remote agents in a four-column table with a status label and a cancel button.
 * The window's close box does nothing, so the cancel button is this dialog's only way to set
 * cancelled and dispose. The public finished flag decides whether cancelling first asks the user
 * and sends a cancel to each agent, or just closes.
 */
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class RemoteAgentsDialog extends JDialog implements ActionListener
{
	public static final long serialVersionUID = -2487140781011112455L;
	public JTable table;
	public ClientTableModel model;
	public JButton cancelButton;
	public JPanel contentPanel;
	public boolean finished = false;
	public boolean cancelled = false;
	ArrayList<RemoteRunner> agents;
	public JLabel statusLabel;

	public RemoteAgentsDialog(ArrayList<RemoteRunner> agents) 
	{
		this.agents = agents;
		setTitle(Resources.bundle.getString("agent"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		// The close box is ignored so that closing always goes through actionPerformed and its
		// confirmation.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 5));
		
		
		{
			contentPanel = new JPanel();
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			contentPanel.setLayout(new BorderLayout(0, 0));
		}
		 
		this.setSize(597, 220);
		
		// The model wraps the same list kept in agents, so the rows shown are the agents that
		// receive sendCancel.
		this.model = new ClientTableModel(agents);
		this.table = new JTable();
		this.table.setModel(this.model);
		// 设置列宽
		this.table.getColumnModel().getColumn(0).setPreferredWidth(20);
		this.table.getColumnModel().getColumn(1).setPreferredWidth(160);
		this.table.getColumnModel().getColumn(2).setPreferredWidth(100);
		this.table.getColumnModel().getColumn(3).setPreferredWidth(300);
		// Mode 0 is ListSelectionModel.SINGLE_SELECTION, so only one row can be selected at a
		// time.
		this.table.setSelectionMode(0);
		
		JScrollPane js = new JScrollPane(table);
		contentPanel.add(js, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setBorder(new EmptyBorder(3, 0, 3, 10));
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		buttonPane.setLayout(new BorderLayout(10, 0));
		buttonPane.add(cancelButton, BorderLayout.EAST);
		
		statusLabel = new JLabel("");
		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		buttonPane.add(statusLabel, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == cancelButton)
		{
			// Before finished is set, the user must confirm. Declining keeps the dialog open, and
			// confirming calls sendCancel on every agent. After finished, it closes without asking.
			if (!finished) {
				if (JOptionPane.showConfirmDialog(this, Resources.bundle.getString("cancelRemote"), "Warnnig", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
				
				int size = agents.size();
				for (int i = 0; i < size; i++) {
					agents.get(i).sendCancel();
				}
			}
			
			// Set in both branches, so cancelled is true even when closing after finished.
			cancelled = true;
			dispose();
		} 
	}
}
