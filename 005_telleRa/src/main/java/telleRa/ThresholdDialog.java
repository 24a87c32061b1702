package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Threshold editor. The left side shows the statistics tree of the controller or of the analyser,
 * the right side the values of the selected node and the list ThresholdStore.thresholds. A node
 * is out of range below min, or above max when max is positive; the action is 0 log, 1 pause
 * adding users for the given seconds, 2 stop. The name is a transaction name prefix and applies
 * to the transaction nodes (codes 12 to 15) only.
 */
public class ThresholdDialog extends JDialog implements TreeSelectionListener, ActionListener {
	public static final long serialVersionUID = -2587052681018132455L;

	/**
	 * Set once a threshold was added, changed or removed, so the caller marks the plan modified.
	 */
	public boolean saved = false;

	StatisticsTree source;
	boolean running;
	ResultTree tree;
	ThresholdTableModel tableModel;
	JTable table;
	JTextField minField;
	JTextField maxField;
	JComboBox actionBox;
	JTextField usersField;
	JTextField nameField;
	JButton setButton;
	JButton removeButton;
	JButton closeButton;

	/**
	 * One of the two trees is null: the controller passes its tree first, the analyser second.
	 */
	public ThresholdDialog(StatisticsTree controllerTree, StatisticsTree analysisTree, boolean running) {
		source = controllerTree != null ? controllerTree : analysisTree;
		this.running = running;
		setTitle(Resources.bundle.getString("threshold"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		initLayout();
	}

	public void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(600, 420);
		getContentPane().setLayout(null);

		tree = new ResultTree(this, source.rootNode);
		tree.setCellRenderer(new ResourceTreeRenderer());
		tree.expandAll();
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setBounds(10, 10, 220, 330);
		getContentPane().add(treeScroll);

		minField = addField("min", 10);
		maxField = addField("max", 40);

		JLabel actionLabel = new JLabel(Resources.bundle.getString("action"));
		actionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		actionLabel.setBounds(240, 70, 80, 23);
		getContentPane().add(actionLabel);
		actionBox = new JComboBox(new String[] { "log", "pause", "stop" });
		actionBox.setBounds(330, 70, 120, 23);
		getContentPane().add(actionBox);

		usersField = addField("users", 100);
		nameField = new JTextField();
		JLabel nameLabel = new JLabel(Resources.bundle.getString("name"));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setBounds(240, 130, 80, 23);
		getContentPane().add(nameLabel);
		nameField.setBounds(330, 130, 120, 23);
		getContentPane().add(nameField);

		setButton = new JButton(Resources.bundle.getString("add"));
		setButton.addActionListener(this);
		setButton.setBounds(470, 10, 100, 23);
		getContentPane().add(setButton);
		removeButton = new JButton(Resources.bundle.getString("delete"));
		removeButton.addActionListener(this);
		removeButton.setBounds(470, 40, 100, 23);
		getContentPane().add(removeButton);

		tableModel = new ThresholdTableModel();
		table = new JTable(tableModel);
		JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.setBounds(240, 170, 330, 170);
		getContentPane().add(tableScroll);

		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		closeButton.setBounds(250, 350, 100, 23);
		getContentPane().add(closeButton);

		showNode(null);
	}

	public JTextField addField(String key, int y) {
		JLabel label = new JLabel(Resources.bundle.getString(key));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(240, y, 80, 23);
		getContentPane().add(label);
		JTextField field = new JTextField();
		InputFilters.setDigitField(this, field);
		field.setBounds(330, y, 120, 23);
		getContentPane().add(field);
		return field;
	}

	/**
	 * Only statistics the threshold file can find again take a threshold: the numbered statistics
	 * 1 to 21 and the resources under a monitor agent.
	 */
	public ResourceNode selectedNode() {
		Object node = tree.getLastSelectedPathComponent();
		if (node instanceof ItemNode)
			return (ResourceNode) node;
		if (node instanceof ResourceNode && ((ResourceNode) node).id >= 1 && ((ResourceNode) node).id <= 21)
			return (ResourceNode) node;
		return null;
	}

	public void showNode(ResourceNode node) {
		ThresholdInfo info = node != null ? node.info : null;
		minField.setText(info != null ? String.valueOf(info.first) : "");
		maxField.setText(info != null ? String.valueOf(info.second) : "");
		actionBox.setSelectedIndex(info != null ? info.third : 0);
		usersField.setText(info != null ? String.valueOf(info.fourth) : "");
		nameField.setText(info != null && info.name != null ? info.name : "");

		setButton.setEnabled(node != null);
		removeButton.setEnabled(info != null);
		nameField.setEnabled(node != null && node.id >= 12 && node.id <= 15);
	}

	public void valueChanged(TreeSelectionEvent e) {
		showNode(selectedNode());
	}

	public int readInt(JTextField field) {
		String text = field.getText().trim();
		return text.length() > 0 ? Integer.valueOf(text) : 0;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			dispose();
			return;
		}
		ResourceNode node = selectedNode();
		if (node == null)
			return;
		int row = ThresholdStore.thresholds.indexOf(node);
		if (e.getSource() == setButton) {
			// A new holder is built and then swapped in whole, since a running MonitorSender
			// reads node.info at any time.
			ThresholdInfo info = new ThresholdInfo();
			info.first = readInt(minField);
			info.second = readInt(maxField);
			info.third = actionBox.getSelectedIndex();
			info.fourth = readInt(usersField);
			if (nameField.isEnabled() && nameField.getText().trim().length() > 0)
				info.name = nameField.getText().trim();
			node.info = info;
			if (row < 0) {
				ThresholdStore.thresholds.add(node);
				tableModel.rowInserted(ThresholdStore.thresholds.size() - 1);
			} else
				tableModel.fireTableRowsUpdated(row, row);
			saved = true;
		} else if (e.getSource() == removeButton && row >= 0) {
			node.info = null;
			ThresholdStore.thresholds.remove(row);
			tableModel.rowDeleted(row);
			// During a run the red mark of a node without threshold would never clear; after a
			// run (and in the analyser) the recorded mark is kept.
			if (running) {
				node.selected = false;
				source.treeModel.nodeChanged(node);
			}
			saved = true;
		}
		showNode(node);
	}
}
