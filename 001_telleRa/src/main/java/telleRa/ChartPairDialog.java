/*
 * Builds a dialog that pairs a line of one chart with a line of another chart. The first group and
 * chart are fixed to ScatterPanel.lastNode. For the second chart, choosing a group refills the
 * chart combo from rootNode's tree, and choosing a chart refills the line combo from context.root.
 * Each line change rewrites the name field as the two selected lines joined by " & ". OK or Cancel
 * sets confirmed and disposes the dialog.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The dialog is the single listener for both buttons and the four active combos, and
 * actionPerformed tells them apart by event source.
 */
public class ChartPairDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587052681008112455L;
	public JTextField nameField;
	public JButton okButton;
	public JButton cancelButton;
	
	/**
	 * Set to true only by OK; Cancel and closing the window through DISPOSE_ON_CLOSE leave it
	 * false. Disposing does not clear it, the name field or the combos, so their values can still
	 * be read after the dialog closes.
	 */
	public boolean confirmed = false;
	ScatterPanel rootNode;
	SettingTree context;
	ArrayList<Statistic> chartList;
	
	JComboBox firstGroupCombo;
	JComboBox secondGroupCombo;
	JComboBox firstChartCombo;
	public JComboBox secondChartCombo;
	public JComboBox firstLineCombo;
	public JComboBox secondLineCombo;
	
	public ChildNodeComboModel secondChartModel;
	public ListComboModel firstLineModel, secondLineModel;
	
	/**
	 * The chart flag only picks the title. The fields must be assigned before initLayout, because
	 * initLayout reads rootNode and context.
	 */
	public ChartPairDialog(boolean chart, ScatterPanel root, ArrayList<Statistic> charts, SettingTree ctx) {
		rootNode = root;
		chartList = charts;
		context = ctx;
		if (chart)
			setTitle(Resources.bundle.getString("mergeChart"));
		else
			setTitle(Resources.bundle.getString("crossResult"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		initLayout();
	}
	
	public void initLayout() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(355, 415);
		// With a null layout, every component is placed by its setBounds call, and the 355 by 415
		// size is chosen so that both panels and the buttons fit.
		getContentPane().setLayout(null);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, Resources.bundle.getString("firstChart"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 10, 324, 141);
		getContentPane().add(panel);
		panel.setLayout(null);
	    JLabel label = new JLabel(Resources.bundle.getString("group"));
	    label.setHorizontalAlignment(SwingConstants.RIGHT);
	    label.setBounds(10, 30, 54, 15);
	    panel.add(label);
	    
	    // These names feed only the second group combo, since the first group is fixed.
	    String[] s = buildGroupNames();
	    // The first group and chart come from ScatterPanel.lastNode and its parent and cannot be
	    // changed, so these combos are disabled.
	    firstGroupCombo = new JComboBox(new String[] {(String)((ResourceNode)ScatterPanel.lastNode.getParent()).getUserObject()});
	    firstGroupCombo.setEnabled(false);
	    firstGroupCombo.setBounds(74, 27, 217, 21);
	    panel.add(firstGroupCombo);
	    
	    JLabel label_1 = new JLabel(Resources.bundle.getString("chart"));
	    label_1.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_1.setBounds(10, 72, 54, 15);
	    panel.add(label_1);
	    firstChartCombo = new JComboBox(new String[] {(String)ScatterPanel.lastNode.getUserObject()});
	    firstChartCombo.setEnabled(false);
	    firstChartCombo.setBounds(74, 69, 217, 21);
	    panel.add(firstChartCombo);
	    
	    JLabel label_2 = new JLabel(Resources.bundle.getString("line")+":");
	    label_2.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_2.setBounds(10, 110, 54, 15);
	    panel.add(label_2);
	    firstLineModel = new ListComboModel();
	    // Fills the first line combo with the lines belonging to the fixed first chart.
	    firstLineModel.updateItems(context.root, ScatterPanel.lastNode);
	    firstLineCombo = new JComboBox(firstLineModel);
	    firstLineCombo.setBounds(74, 107, 217, 21);
	    panel.add(firstLineCombo);
	    // The selection is made before the listener is added: an event fired here would reach
	    // actionPerformed while nameField is still null.
	    firstLineCombo.setSelectedIndex(0);
	    firstLineCombo.addActionListener(this);
	    
	    JPanel panel_1 = new JPanel();
	    panel_1.setBorder(new TitledBorder(null, Resources.bundle.getString("secondChart"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
	    panel_1.setLayout(null);
	    panel_1.setBounds(10, 161, 324, 141);
	    getContentPane().add(panel_1);
	    
	    JLabel label_3 = new JLabel(Resources.bundle.getString("group"));
	    label_3.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_3.setBounds(10, 30, 54, 15);
	    panel_1.add(label_3);
	    secondGroupCombo = new JComboBox(s);
	    secondGroupCombo.addActionListener(this);
	    secondGroupCombo.setBounds(74, 27, 217, 21);
	    panel_1.add(secondGroupCombo);
	    
	    JLabel label_4 = new JLabel(Resources.bundle.getString("chart"));
	    label_4.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_4.setBounds(10, 72, 54, 15);
	    panel_1.add(label_4);
	    secondChartModel = new ChildNodeComboModel();
	    // Starts the second chart list from the first group name, which matches the combo's
	    // initial selection at index 0.
	    secondChartModel.populate((String)secondGroupCombo.getItemAt(0), rootNode.rootNode, RunStatisticsTree.lastNode);
	    secondChartCombo = new JComboBox(secondChartModel);
	    // setSelectedIndex(0) and nodes.get(0) both fail on an empty model, so the first listed
	    // group must hold at least one chart.
	    secondChartCombo.setSelectedIndex(0);
	    secondChartCombo.setBounds(74, 69, 217, 21);
	    panel_1.add(secondChartCombo);
	    secondChartCombo.addActionListener(this);
	    
	    JLabel label_5 = new JLabel(Resources.bundle.getString("line")+":");
	    label_5.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_5.setBounds(10, 110, 54, 15);
	    panel_1.add(label_5);
	    secondLineModel = new ListComboModel();
	    // Uses node 0 because the chart combo was just set to index 0, so the lines shown belong
	    // to the selected chart.
	    secondLineModel.updateItems(context.root, secondChartModel.nodes.get(0));
	    secondLineCombo = new JComboBox(secondLineModel);
	    secondLineCombo.setSelectedIndex(0);
	    secondLineCombo.setBounds(74, 107, 217, 21);
	    panel_1.add(secondLineCombo);
	    secondLineCombo.addActionListener(this);
	    
	    JLabel label_6 = new JLabel(Resources.bundle.getString("name"));
	    label_6.setHorizontalAlignment(SwingConstants.RIGHT);
	    label_6.setBounds(0, 312, 74, 23);
	    getContentPane().add(label_6);
	    nameField = new JTextField();
	    nameField.setBounds(84, 312, 250, 23);
	    getContentPane().add(nameField);
	    // For example, selected lines "A" and "B" give the name "A & B".
	    nameField.setText(firstLineCombo.getSelectedItem() + " & " + secondLineCombo.getSelectedItem());
	    
	    okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(150, 348, 81, 23);
	    getContentPane().add(okButton);
	    
	    cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(256, 348, 81, 23);
	    getContentPane().add(cancelButton);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			confirmed = true;
			// A blank or whitespace-only name is replaced by the default pair name, so a confirmed
			// dialog never leaves the name empty.
			if (nameField.getText().trim().length() == 0)
				nameField.setText(firstLineCombo.getSelectedItem() + " & " + secondLineCombo.getSelectedItem());
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		} else if (e.getSource() == secondGroupCombo) {
			// Detaching the listener stops the selection change below from running the
			// second-chart branch halfway through the refill; the line model is then refilled
			// explicitly from node 0.
			secondChartCombo.removeActionListener(this);
			secondChartModel.populate((String)secondGroupCombo.getSelectedItem(), rootNode.rootNode, RunStatisticsTree.lastNode);
			secondChartCombo.setSelectedIndex(0);
			secondChartCombo.updateUI();
			secondChartCombo.addActionListener(this);
			// Both the chart and line combos are reset to index 0, which needs at least one chart
			// in the group and one line in that chart.
			secondLineModel.updateItems(context.root, secondChartModel.nodes.get(0));
			secondLineCombo.setSelectedIndex(0);
			secondLineCombo.updateUI();
			nameField.setText(firstLineCombo.getSelectedItem() + " & " + secondLineCombo.getSelectedItem());
		} else if (e.getSource() == secondChartCombo) {
			// The combo index is used directly as an index into nodes, so the model must keep
			// nodes in the same order as its listed items.
			secondLineModel.updateItems(context.root, secondChartModel.nodes.get(secondChartCombo.getSelectedIndex()));
			secondLineCombo.setSelectedIndex(0);
			secondLineCombo.updateUI();
			nameField.setText(firstLineCombo.getSelectedItem() + " & " + secondLineCombo.getSelectedItem());
		} else if (e.getSource() == secondLineCombo || e.getSource() == firstLineCombo)
			nameField.setText(firstLineCombo.getSelectedItem() + " & " + secondLineCombo.getSelectedItem());
	}

	/**
	 * Collects child names of rootNode.rootNode in order and stops at the first child whose id is
	 * 1000 or more but not 5001. The array is one shorter only when the last child has such a
	 * type. For example, 4 children with the last one typed 1000 give 3 names.
	 */
	public String[] buildGroupNames() {
		int group_number = rootNode.rootNode.getChildCount();
    	// Only the last child is checked here, so the count drops by one only for a trailing child
    	// such as id 1000; a last id of 5001 keeps the full count.
    	int typeId = ((ResourceNode)rootNode.rootNode.getLastChild()).id;
    	if (typeId >= 1000 && typeId != 5001)
    		group_number--;
		String[] s = new String[group_number];
		// On the tree root, getNextNode returns the first child, and the loop then steps across
		// siblings.
		ResourceNode second_node = (ResourceNode)rootNode.rootNode.getNextNode();
		int j = 0;
		while (second_node != null) {
			// Ids of 1000 or more, apart from 5001, end the group list.
			if (second_node.id >= 1000 && second_node.id != 5001)
				break;
			s[j++] = (String)second_node.getUserObject();
			second_node = (ResourceNode)second_node.getNextSibling();
		}
		return s;
	}
}
