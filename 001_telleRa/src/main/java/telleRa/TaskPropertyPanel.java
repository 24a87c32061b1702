package telleRa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Build B: properties of the node selected in the task tree (RunTaskTree.current): a task's
 * script, load model and merge list, an agent's model, network interface and source-IP ranges.
 * The tree handler fills the fields when the selection changes.
 */
public class TaskPropertyPanel extends JPanel implements ActionListener
{
	public static final long serialVersionUID = -2412340781020112456L;

	/** The merge list of the selected task's script. */
	public static MergePanel mergePanel;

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
	/** The buttons that change the task; hidden while a test runs. */
	public JPanel editPanel;
	public JPanel chartPanel;
	JLabel infoTitle;
	/** Network interface of an agent, shown in source-IP mode 2 only. */
	public JPanel interfacePanel;
	public RunIpRangePanel ipRangePanel;
	public JLabel infoLabel;
	public JLabel modelLabel;
	public JTextField scriptField;
	public JButton scriptButton;
	public JCheckBox modelCheck;
	public JButton modelButton;
	JLabel interfaceLabel;
	public JComboBox<String> interfaceCombo;
	public TimeSeriesChartHolder modelChart;
	RunControllerFrame owner;

	public TaskPropertyPanel(RunControllerFrame owner, String name, boolean visible)
	{
		this.owner = owner;
		setName(name);
		setLayout(new BorderLayout(0, 0));

		taskPanel = new JPanel(new GridLayout(5, 1));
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

		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		modelLabel = new JLabel();
		row.add(modelLabel);
		taskPanel.add(row);

		modelChart = new TimeSeriesChartHolder();
		chartPanel = new JPanel(new BorderLayout(0, 0));
		chartPanel.add(modelChart.createChartPanel(), BorderLayout.CENTER);
		mergePanel = new MergePanel(owner, this);
		mergePanel.setPreferredSize(new Dimension(0, 160));
		chartPanel.add(mergePanel, BorderLayout.SOUTH);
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
		ipRangePanel = new RunIpRangePanel();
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
	public TestConfig currentModel(SettingNode node)
	{
		SettingNode task = node.data == null ? node : (SettingNode) node.getParent();
		return task.info.enabled ? task.stats : node.stats;
	}

	/**
	 * Shows the user count and length of a load model next to the model buttons.
	 */
	public void showModel(TestConfig config)
	{
		if (config == null)
			modelLabel.setText("");
		else
			modelLabel.setText(Resources.bundle.getString("User_s") + ": " + config.totalUsers);
	}

	/**
	 * Redraws the model chart for the selected node; a node without a model shows an empty chart.
	 */
	public void refresh()
	{
		SettingNode node = RunTaskTree.current;
		TestConfig model = node == null ? null : currentModel(node);
		showModel(model);
		if (model == null)
			modelChart.data.series.clear();
		else
			ModelEditDialog.refreshOwner(modelChart, model);
		SettingNode task = node == null ? null : (node.data == null ? node : (SettingNode) node.getParent());
		if (task != null)
			modelCheck.setSelected(task.info.enabled);
	}

	/**
	 * Fills box with the interfaces the agent can send from and selects the stored one when
	 * select is set. Only an agent on this machine can be listed; for any other agent the box
	 * holds the stored value and takes typed input. A listing failure is shown over parent. A box
	 * of another window (external) keeps its own listener.
	 */
	public void loadInterfaces(AgentLink agent, boolean select, JComboBox<String> box, Component parent, boolean external)
	{
		box.removeActionListener(this);
		box.removeAllItems();
		if (agent.info != null)
			box.addItem(agent.info);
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
					if (agent.info == null || !sb.toString().startsWith(agent.info))
						box.addItem(sb.toString());
				}
			}
			catch (Exception e)
			{
				InputValidator.showWarning((java.awt.Container) parent, e.getMessage());
			}
		}
		if (select && agent.info != null)
			box.setSelectedIndex(0);
		else
			box.setSelectedIndex(-1);
		if (!external)
			box.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		SettingNode node = RunTaskTree.current;
		if (node == null)
			return;
		SettingNode task = node.data == null ? node : (SettingNode) node.getParent();
		if (e.getSource() == scriptButton)
		{
			// Scripts are picked in the script list of the start dialog, which loads the chosen
			// file into the selected task.
			ScriptListDialog dialog = new ScriptListDialog(1);
			dialog.setModal(true);
			LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
		}
		else if (e.getSource() == modelCheck)
		{
			task.info.enabled = modelCheck.isSelected();
			refresh();
			owner.markChanged(true);
		}
		else if (e.getSource() == modelButton)
		{
			boolean taskView = node.data == null || task.info.enabled;
			SettingNode target = taskView ? task : node;
			// The dialog edits its model in place, so it gets a copy that replaces the node's on OK only.
			TestConfig model = target.stats == null ? new TestConfig() : target.stats.copy(false);
			ModelEditDialog dialog = new ModelEditDialog(modelChart, model, (String) target.getUserObject(), taskView);
			dialog.setModal(true);
			LicenseChecker.centerWindow(dialog, dialog.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			if (dialog.confirmed)
			{
				target.stats = model;
				owner.markChanged(true);
			}
			refresh();
		}
		else if (e.getSource() == interfaceCombo && node.data != null)
		{
			String value = (String) interfaceCombo.getSelectedItem();
			if (value == null || value.trim().length() == 0)
				return;
			// A listed entry keeps only its MAC address, like the stored value.
			value = value.trim();
			if (value.length() > 17 && value.charAt(17) == ' ')
				value = value.substring(0, 17);
			if (!value.equals(node.data.info))
			{
				node.data.info = value;
				owner.markChanged(false);
			}
		}
	}
}
