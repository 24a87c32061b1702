package telleRa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties of the node selected in the task tree (ControllerTaskTree.lastNode): a task's
 * script and load model, an agent's model, network interface and source-IP ranges. The tree
 * handler fills the fields when the selection changes.
 */
public class PropertyPanel extends JPanel implements ActionListener
{
	public static final long serialVersionUID = -2412340781020112456L;

	public JPanel agentPanel;
	JLabel hostTitle;
	public JLabel hostLabel;
	JLabel agentTitle;
	public JLabel agentLabel;
	JPanel taskPanel;
	JLabel nameTitle;
	public JLabel nameLabel;
	JLabel scriptTitle;
	JLabel modelTitle;
	/**
	 * The buttons that change the task; hidden while a test runs.
	 */
	public JPanel editPanel;
	JPanel chartPanel;
	JLabel infoTitle;
	/**
	 * Network interface of an agent, shown in source-IP mode 2 only.
	 */
	public JPanel interfacePanel;
	public IpRangePanel ipRangePanel;
	public JLabel infoLabel;
	public JTextField scriptField;
	public JButton scriptButton;
	public JCheckBox modelCheck;
	public JButton modelButton;
	JLabel interfaceLabel;
	public JComboBox<String> interfaceCombo;
	public TimeSeriesChartHolder modelChart;
	ControllerFrame owner;

	public PropertyPanel(ControllerFrame owner, String name, boolean visible)
	{
		this.owner = owner;
		setName(name);
		setLayout(new BorderLayout(0, 0));

		taskPanel = new JPanel(new GridLayout(4, 1));
		add(taskPanel, BorderLayout.NORTH);

		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nameTitle = new JLabel(Resources.bundle.getString("task") + ":");
		row.add(nameTitle);
		nameLabel = new JLabel();
		row.add(nameLabel);
		taskPanel.add(row);

		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scriptTitle = new JLabel(Resources.bundle.getString("scriptPath") + ":");
		row.add(scriptTitle);
		scriptField = new JTextField(40);
		scriptField.setEditable(false);
		row.add(scriptField);
		taskPanel.add(row);

		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		infoTitle = new JLabel(Resources.bundle.getString("transaction") + ":");
		row.add(infoTitle);
		infoLabel = new JLabel();
		row.add(infoLabel);
		taskPanel.add(row);

		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		modelTitle = new JLabel(Resources.bundle.getString("model") + ":");
		row.add(modelTitle);
		editPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		scriptButton = new JButton(Resources.bundle.getString("scriptPath"));
		scriptButton.setIcon(Resources.openIcon);
		scriptButton.addActionListener(this);
		editPanel.add(scriptButton);
		// Checked: one load model for the whole task; unchecked: each agent has its own.
		modelCheck = new JCheckBox(Resources.bundle.getString("task"));
		modelCheck.addActionListener(this);
		editPanel.add(modelCheck);
		modelButton = new JButton(Resources.bundle.getString("editModel"));
		modelButton.setIcon(Resources.settingIcon);
		modelButton.addActionListener(this);
		editPanel.add(modelButton);
		row.add(editPanel);
		taskPanel.add(row);

		modelChart = new TimeSeriesChartHolder();
		chartPanel = new JPanel(new BorderLayout(0, 0));
		chartPanel.add(modelChart.createChartPanel(), BorderLayout.CENTER);
		add(chartPanel, BorderLayout.CENTER);

		agentPanel = new JPanel(new BorderLayout(0, 0));
		JPanel agentInfo = new JPanel(new FlowLayout(FlowLayout.LEFT));
		agentTitle = new JLabel(Resources.bundle.getString("agent") + ":");
		agentInfo.add(agentTitle);
		agentLabel = new JLabel();
		agentInfo.add(agentLabel);
		hostTitle = new JLabel("  IP:");
		agentInfo.add(hostTitle);
		hostLabel = new JLabel();
		agentInfo.add(hostLabel);
		interfacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		interfaceLabel = new JLabel("  " + Resources.bundle.getString("interface") + ":");
		interfacePanel.add(interfaceLabel);
		// Editable, since only the local agent's interfaces can be listed here.
		interfaceCombo = new JComboBox<String>();
		interfaceCombo.setEditable(true);
		interfaceCombo.setPreferredSize(new Dimension(260, 22));
		interfaceCombo.addActionListener(this);
		interfacePanel.add(interfaceCombo);
		agentInfo.add(interfacePanel);
		agentPanel.add(agentInfo, BorderLayout.NORTH);
		ipRangePanel = new IpRangePanel();
		ipRangePanel.setPreferredSize(new Dimension(0, 140));
		agentPanel.add(ipRangePanel, BorderLayout.CENTER);
		agentPanel.setVisible(false);
		add(agentPanel, BorderLayout.SOUTH);
		setVisible(visible);
	}

	/**
	 * The model that applies to the node: the task's own when it is set on the task, otherwise the
	 * agent's.
	 */
	public RunConfig currentModel(TaskNode node)
	{
		TaskNode task = node.agent == null ? node : (TaskNode) node.getParent();
		return task.script.enabled ? task.runConfig : node.runConfig;
	}

	/**
	 * Redraws the model chart for the selected node; a node without a model shows an empty chart.
	 */
	public void refresh()
	{
		TaskNode node = ControllerTaskTree.lastNode;
		RunConfig model = node == null ? null : currentModel(node);
		if (model == null)
			modelChart.data.series.clear();
		else
			ModelDialog.refreshModel(modelChart, model);
		TaskNode task = node == null ? null : (node.agent == null ? node : (TaskNode) node.getParent());
		if (task != null)
			modelCheck.setSelected(task.script.enabled);
	}

	/**
	 * Fills box with the interfaces the agent can send from and selects the stored one when
	 * select is set. Only an agent on this machine can be listed; for any other agent the box
	 * holds the stored value and takes typed input. A listing failure is shown over parent.
	 */
	public void loadInterfaces(AgentConnection agent, boolean select, JComboBox<String> box, Component parent)
	{
		box.removeActionListener(this);
		box.removeAllItems();
		if (agent.tag != null)
			box.addItem(agent.tag);
		if (agent.host != null && (agent.host.equals("127.0.0.1") || agent.host.equalsIgnoreCase("localhost")))
		{
			try
			{
				Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
				while (list.hasMoreElements())
				{
					NetworkInterface ni = list.nextElement();
					byte[] mac = ni.getHardwareAddress();
					if (mac == null || mac.length != 6)
						continue;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++)
						sb.append(String.format(i == 0 ? "%02x" : ":%02x", mac[i]));
					// The stored value is the 17-character MAC; the name follows it.
					sb.append(" ").append(ni.getDisplayName());
					if (agent.tag == null || !sb.toString().startsWith(agent.tag))
						box.addItem(sb.toString());
				}
			}
			catch (Exception e)
			{
				InputFilters.showWarning((java.awt.Container) parent, e.getMessage());
			}
		}
		if (select && agent.tag != null)
			box.setSelectedIndex(0);
		else
			box.setSelectedIndex(-1);
		box.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		TaskNode node = ControllerTaskTree.lastNode;
		if (node == null)
			return;
		TaskNode task = node.agent == null ? node : (TaskNode) node.getParent();
		if (e.getSource() == scriptButton)
		{
			JFileChooser chooser = new JFileChooser(task.script.scriptPath == null ? "." : new File(task.script.scriptPath).getParent());
			chooser.setDialogTitle(Resources.bundle.getString("selectScriptTips"));
			if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
				return;
			task.script.setPath(chooser.getSelectedFile().getAbsolutePath());
			// Loaded as the control tab loads a changed script, so the statistics tree gets its items.
			// The tree's last paint marked the task as lacking its script; that mark is now stale.
			task.hasError = false;
			if (owner.controlBar.controller.prepareTree(false))
				owner.monitorList.updateView(true);
			scriptField.setText(task.script.scriptPath);
			infoLabel.setText(transactionText(task.script));
			owner.markModified(true);
		}
		else if (e.getSource() == modelCheck)
		{
			task.script.enabled = modelCheck.isSelected();
			refresh();
			owner.markModified(true);
		}
		else if (e.getSource() == modelButton)
		{
			boolean taskView = node.agent == null || task.script.enabled;
			TaskNode target = taskView ? task : node;
			// The dialog edits its model in place, so it gets a copy that replaces the node's on OK only.
			RunConfig model = target.runConfig == null ? new RunConfig() : target.runConfig.clone();
			ModelDialog dialog = new ModelDialog(modelChart, model, (String) target.getUserObject(), taskView);
			dialog.setModal(true);
			ControllerGlobals.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			if (dialog.ok)
			{
				target.runConfig = model;
				owner.markModified(true);
			}
			refresh();
		}
		else if (e.getSource() == interfaceCombo && node.agent != null)
		{
			String value = (String) interfaceCombo.getSelectedItem();
			if (value == null || value.trim().length() == 0)
				return;
			// A listed entry keeps only its MAC address, like the stored value.
			value = value.trim();
			if (value.length() > 17 && value.charAt(17) == ' ')
				value = value.substring(0, 17);
			if (!value.equals(node.agent.tag))
			{
				node.agent.tag = value;
				owner.markModified(false);
			}
		}
	}

	/**
	 * The transaction names of a loaded script, comma separated.
	 */
	public String transactionText(ScriptLoader script)
	{
		if (script.names == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < script.names.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(script.names[i]);
		}
		return sb.toString();
	}
}
