package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Build B: edits one agent list of LicenseChecker, told apart by the list given: load agents
 * (type 0), monitor agents (1), media agents (2), Tomcat (3), IIS (4) and JVM (8) servers.
 * changed is set once any entry was added, edited or removed. Monitor and server lists also get
 * the resources panel of the selected agent, media agents their settings panel.
 */
public class RunAgentListDialog extends JDialog implements ActionListener
{
	public static final long serialVersionUID = -2487040781006112456L;
	public ArrayList<AgentLink> agents;
	public boolean changed = false;
	/**
	 * Set while a background refresh repaints the table, so an edit does not repaint it as well.
	 */
	public boolean isRefresh = false;
	public JTable table;
	public AgentRowTableModel tableModel;
	JButton addButton;
	JButton editButton;
	JButton deleteButton;
	JButton connectButton;
	JButton closeButton;
	public RunTaskTree taskTree;
	public int type = 0;
	public ResourcePanel resourcesPanel;
	public MediaAgentsPanel mediaPanel;
	JPanel buttonPanel;

	public RunAgentListDialog(RunTaskTree taskTree, ArrayList<AgentLink> agents)
	{
		this.taskTree = taskTree;
		this.agents = agents;
		if (agents == LicenseChecker.agentGroup2)
			type = 1;
		else if (agents == LicenseChecker.agentGroup6)
			type = 2;
		else if (agents == LicenseChecker.agentGroup3)
			type = 3;
		else if (agents == LicenseChecker.agentGroup5)
			type = 4;
		else if (agents == LicenseChecker.agentGroup4)
			type = 8;
		setTitle(Resources.bundle.getString(type == 0 ? "agent" : (type == 2 ? "mediaAgents" : "monitorAgents")));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));

		tableModel = new AgentRowTableModel(agents);
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(560, 200));
		getContentPane().add(scroll, BorderLayout.NORTH);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		addButton = addButton("add", Resources.addIcon);
		editButton = addButton("edit", Resources.settingIcon);
		deleteButton = addButton("delete", Resources.deleteIcon);
		connectButton = addButton("connect", Resources.connectIcon);
		closeButton = addButton("close", Resources.closeIcon);
		// Nothing can be changed while a test runs.
		addButton.setEnabled(!LicenseChecker.debugMode);
		deleteButton.setEnabled(!LicenseChecker.debugMode);
		getContentPane().add(buttonPanel, BorderLayout.CENTER);

		if (type == 2)
		{
			mediaPanel = new MediaAgentsPanel(this);
			getContentPane().add(mediaPanel, BorderLayout.SOUTH);
		}
		else if (type != 0)
		{
			resourcesPanel = new ResourcePanel(this, type);
			getContentPane().add(resourcesPanel, BorderLayout.SOUTH);
		}
		pack();
	}

	public JButton addButton(String key, javax.swing.ImageIcon icon)
	{
		JButton button = new JButton(Resources.bundle.getString(key));
		button.setIcon(icon);
		button.addActionListener(this);
		buttonPanel.add(button);
		return button;
	}

	/**
	 * The monitor-tree node bound to a monitor agent, or null.
	 */
	public MonitorHostNode searchTab(AgentLink agent)
	{
		RunStatisticsTree tree = LicenseChecker.currentShell.monitorList;
		if (tree.listItems == null)
			return null;
		for (int i = 0; i < tree.listItems.size(); i++)
		{
			MonitorHostNode node = tree.listItems.get(i);
			if (node.connection == agent)
				return node;
		}
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		int row = table.getSelectedRow();
		if (e.getSource() == closeButton)
		{
			dispose();
		}
		else if (e.getSource() == addButton)
		{
			final AgentLink agent = new AgentLink();
			agents.add(agent);
			if (!editRow(agents.size() - 1, true))
			{
				agents.remove(agent);
				return;
			}
			if (type == 1)
			{
				MonitorHostNode monitor = new MonitorHostNode(agent.agentName, LicenseChecker.currentShell.monitorList);
				monitor.connection = agent;
				LicenseChecker.currentShell.monitorList.addItem(monitor, false);
			}
			tableModel.fireTableDataChanged();
		}
		else if (e.getSource() == editButton)
		{
			if (row < 0 || row >= agents.size())
				return;
			editRow(row, false);
		}
		else if (e.getSource() == deleteButton)
		{
			if (row < 0 || row >= agents.size())
				return;
			if (JOptionPane.showConfirmDialog(this, Resources.bundle.getString("deleteAsk"), "Warnnig",
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			AgentLink agent = agents.remove(row);
			// A load agent also leaves the task it was given to.
			SettingNode node = type == 0 ? LicenseChecker.taskMap.remove(agent.agentName) : null;
			if (node != null)
				taskTree.model.removeNodeFromParent(node);
			MonitorHostNode monitor = type == 1 ? searchTab(agent) : null;
			if (monitor != null)
				LicenseChecker.currentShell.monitorList.removeItem(monitor);
			if (agent.socket != null)
				agent.disconnect();
			changed = true;
			tableModel.fireTableDataChanged();
		}
		else if (e.getSource() == connectButton)
		{
			if (row < 0 || row >= agents.size())
				return;
			final AgentLink agent = agents.get(row);
			new Thread()
			{
				public void run()
				{
					agent.reconnect(false);
					isRefresh = true;
					table.repaint();
					isRefresh = false;
					SettingNode node = LicenseChecker.taskMap.get(agent.agentName);
					if (type == 0 && node != null)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								taskTree.model.reload(node);
							}});
					MonitorHostNode monitor = type == 1 ? searchTab(agent) : null;
					if (monitor != null)
						monitor.startPolling();
				}
			}.start();
		}
	}

	/**
	 * Opens the agent editor on one row; true when it was confirmed.
	 */
	public boolean editRow(int row, boolean newNode)
	{
		ItemDialog dialog = new ItemDialog(this, row, true, LicenseChecker.debugMode);
		dialog.setModal(true);
		dialog.setVisible(true);
		if (dialog.confirmed)
		{
			changed = true;
			table.repaint();
		}
		return dialog.confirmed;
	}
}
