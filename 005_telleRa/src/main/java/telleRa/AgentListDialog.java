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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits one agent list: the load agents, the monitor agents or the media agents, told apart by
 * the list given (type 0, 1, 2). changed is set once any entry was added, edited or removed.
 * Monitor agents also get the resources panel of the selected agent.
 */
public class AgentListDialog extends JDialog implements ActionListener, ListSelectionListener
{
	public static final long serialVersionUID = -2487040781006112456L;
	public ArrayList<AgentConnection> agents;
	public ControllerTaskTree taskTree;
	public boolean changed = false;
	public int type = 0;
	/**
	 * Set while a background refresh repaints the table, so an edit does not repaint it as well.
	 */
	public boolean isRefresh = false;
	public JTable table;
	public AgentListTableModel tableModel;
	JButton addButton;
	JButton editButton;
	JButton deleteButton;
	JButton connectButton;
	JButton closeButton;
	public ResourcesPanel resourcesPanel;
	JPanel buttonPanel;

	public AgentListDialog(ControllerTaskTree taskTree, ArrayList<AgentConnection> agents)
	{
		this.taskTree = taskTree;
		this.agents = agents;
		if (agents == ControllerGlobals.monitorAgents)
			type = 1;
		else if (agents == ControllerGlobals.mediaAgents)
			type = 2;
		setTitle(Resources.bundle.getString(type == 0 ? "agent" : (type == 1 ? "monitorAgents" : "mediaAgents")));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 0));

		tableModel = new AgentListTableModel(agents);
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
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
		addButton.setEnabled(!ControllerGlobals.running);
		deleteButton.setEnabled(!ControllerGlobals.running);
		getContentPane().add(buttonPanel, BorderLayout.CENTER);

		if (type == 1)
		{
			resourcesPanel = new ResourcesPanel(this);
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
	public MonitorAgentNode searchTab(AgentConnection agent)
	{
		if (ControllerGlobals.frame.monitorList.extraNodes == null)
			return null;
		for (int i = 0; i < ControllerGlobals.frame.monitorList.extraNodes.size(); i++)
		{
			MonitorAgentNode node = ControllerGlobals.frame.monitorList.extraNodes.get(i);
			if (node.connection == agent)
				return node;
		}
		return null;
	}

	public MediaStatsNode searchMedia(AgentConnection agent)
	{
		if (ControllerGlobals.frame.monitorList.otherNodes == null)
			return null;
		for (int i = 0; i < ControllerGlobals.frame.monitorList.otherNodes.size(); i++)
		{
			MediaStatsNode node = ControllerGlobals.frame.monitorList.otherNodes.get(i);
			if (node.view == agent)
				return node;
		}
		return null;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		int row = table.getSelectedRow();
		if (e.getValueIsAdjusting() || type != 1 || row < 0 || row >= agents.size())
			return;
		resourcesPanel.setResource(searchTab(agents.get(row)));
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
			final AgentConnection agent = new AgentConnection();
			agents.add(agent);
			if (!editRow(agents.size() - 1, true))
			{
				agents.remove(agent);
				return;
			}
			if (type == 1)
			{
				// titled name[IP]: a result's readers take the node's name from the text before "["
				MonitorAgentNode monitor = new MonitorAgentNode(agent.agentName + "[" + agent.host + "]", ControllerGlobals.frame.monitorList);
				monitor.connection = agent;
				ControllerGlobals.frame.monitorList.addExtraNode(monitor, false);
			}
			else if (type == 2)
			{
				MediaStatsNode media = new MediaStatsNode(agent.agentName + "[" + agent.host + "]", ControllerGlobals.frame.monitorList);
				media.view = agent;
				ControllerGlobals.frame.monitorList.addOtherNode(media, false);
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
			AgentConnection agent = agents.remove(row);
			// A load agent also leaves the task it was given to.
			TaskNode node = type == 0 ? ControllerGlobals.taskNodes.remove(agent.agentName) : null;
			if (node != null)
				taskTree.treeModel.removeNodeFromParent(node);
			MonitorAgentNode monitor = type == 1 ? searchTab(agent) : null;
			if (monitor != null)
				ControllerGlobals.frame.monitorList.removeExtraNode(monitor);
			MediaStatsNode media = type == 2 ? searchMedia(agent) : null;
			if (media != null)
				ControllerGlobals.frame.monitorList.removeOtherNode(media);
			if (agent.socket != null)
				agent.closeSocket();
			changed = true;
			tableModel.fireTableDataChanged();
		}
		else if (e.getSource() == connectButton)
		{
			if (row < 0 || row >= agents.size())
				return;
			final AgentConnection agent = agents.get(row);
			new Thread()
			{
				public void run()
				{
					agent.ensureConnected(false);
					isRefresh = true;
					table.repaint();
					isRefresh = false;
					TaskNode node = ControllerGlobals.taskNodes.get(agent.agentName);
					if (type == 0 && node != null)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								taskTree.treeModel.reload(node);
							}});
					MonitorAgentNode monitor = type == 1 ? searchTab(agent) : null;
					if (monitor != null)
						monitor.fetchInBackground();
				}
			}.start();
		}
	}

	/**
	 * Opens the node editor on one row; true when it was confirmed.
	 */
	public boolean editRow(int row, boolean newNode)
	{
		NodeEditDialog dialog = new NodeEditDialog(this, row, newNode, ControllerGlobals.running);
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
