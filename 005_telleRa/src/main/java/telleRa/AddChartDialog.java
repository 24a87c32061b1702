/*
 * Lets the user pick a group, then a chart in that group, then a line for that chart, through
 * three chained combo boxes, and reports the choice through public fields. A group change refills
 * the chart model from the statistics tree's root and LogPanel.selectedNode. A chart change
 * refills the line model from the frame and the chosen chart node. Callers read confirmed,
 * selectedChart and selectedLine after the dialog is disposed.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class AddChartDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2597053681008112455L;

	public JButton okButton;
	public JButton cancelButton;
	/**
	 * Stays false unless OK is pressed; Cancel sets it false, and closing the window disposes the
	 * dialog without touching it.
	 */
	public boolean confirmed = false;

	StatisticsTree statisticsTree;
	String title = null;
	JComboBox groupBox;
	public JComboBox chartBox;
	public JComboBox lineBox;

	public ChildNodeComboModel chartModel;
	public StatsComboModel unusedLineModel;
	public StatsComboModel lineModel;
	public ResourceNode selectedChart;
	public String selectedLine = null;
	
	public TaskNode frame = null;

	/**
	 * gindex and index are the group and chart positions to select at first; they are applied only
	 * at the end of layoutComponents.
	 */
	public AddChartDialog(StatisticsTree statisticsTree, String name, int gindex, int index, TaskNode frame) {
		this.statisticsTree = statisticsTree;
		this.title = name;
		this.frame = frame;
		
		setTitle(Resources.bundle.getString("addChart"));
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		layoutComponents(gindex, index);
	}

	public void layoutComponents(int gindex, int index) {
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setSize(355, 230);
		// With a null layout, every component below is placed by absolute setBounds pixel
		// coordinates inside the 355 by 230 window.
		this.getContentPane().setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, Resources.bundle.getString("secondChart"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(null);
		panel.setBounds(13, 10, 324, 141);
		getContentPane().add(panel);

		JLabel gl = new JLabel(Resources.bundle.getString("group"));
		gl.setHorizontalAlignment(SwingConstants.RIGHT);
		gl.setBounds(10, 30, 54, 15);
		panel.add(gl);
		
		String[] groupNames = groupNames();
		groupBox = new JComboBox(groupNames);
		groupBox.setBounds(74, 27, 217, 21);
		panel.add(groupBox);
		groupBox.addActionListener(this);

		JLabel cl = new JLabel(Resources.bundle.getString("chart"));
		cl.setHorizontalAlignment(SwingConstants.RIGHT);
		cl.setBounds(10, 72, 54, 15);
		panel.add(cl);
		
		chartModel = new ChildNodeComboModel();
		// Charts are first filled for group 0 so the chart box has items before an index is set;
		// the requested group is applied later.
		chartModel.populate((String) groupBox.getItemAt(0), statisticsTree.rootNode, LogPanel.selectedNode);
		chartBox = new JComboBox(chartModel);
		chartBox.setSelectedIndex(0);
		chartBox.setBounds(74, 69, 217, 21);
		panel.add(chartBox);
		chartBox.addActionListener(this);

		JLabel ll = new JLabel(Resources.bundle.getString("line") + ":");
		ll.setHorizontalAlignment(SwingConstants.RIGHT);
		ll.setBounds(10, 110, 54, 15);
		panel.add(ll);
		
		lineModel = new StatsComboModel();
		// The line model starts from the first chart of group 0, matching the chart box's first
		// selection.
		lineModel.populate(frame, chartModel.nodes.get(0));
		lineBox = new JComboBox(lineModel);
		lineBox.setSelectedIndex(0);
		lineBox.setBounds(74, 107, 217, 21);
		panel.add(lineBox);
		lineBox.addActionListener(this);
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(136, 161, 81, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(242, 161, 81, 23);
		getContentPane().add(cancelButton);
		
		// This runs last, after every listener is attached, because setSelectedIndex fires an
		// action event even when the index does not change. So this line runs the group branch of
		// actionPerformed, which refills charts and lines, and the next line runs the chart
		// branch, which refills lines for the chart at index.
		groupBox.setSelectedIndex(gindex);
		chartBox.setSelectedIndex(index);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == okButton) {
			confirmed = true;

			// The chart node is looked up by index in chartModel, while selectedLine is the line
			// box's selected item cast to String.
			selectedChart = chartModel.getNode(chartBox.getSelectedIndex());
			selectedLine = (String) lineBox.getSelectedItem();
			this.dispose();
		} else if (evt.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		} else if (evt.getSource() == groupBox) {
			// The chart box listener is detached while its model is refilled, so
			// setSelectedIndex(0) does not trigger the chart branch; the lines are then refilled
			// once, for chart 0.
			chartBox.removeActionListener(this);
			chartModel.populate((String) groupBox.getSelectedItem(), statisticsTree.rootNode, LogPanel.selectedNode);
			chartBox.setSelectedIndex(0);
			// Redraws the box after its model was refilled in place.
			chartBox.updateUI();
			chartBox.addActionListener(this);

			lineModel.populate(frame, chartModel.nodes.get(0));
			lineBox.setSelectedIndex(0);
			lineBox.updateUI();
		} else if (evt.getSource() == chartBox) {
			lineModel.populate(frame, chartModel.nodes.get(chartBox.getSelectedIndex()));
			lineBox.setSelectedIndex(0);
			lineBox.updateUI();
		}
	}

	// 收集根节点下的分组名称，代码不小于 1000 的节点（5000、5001 除外）不计入
	public String[] groupNames() {
		// Example: five root children whose last child has id 2000 give an array of four; if the
		// last has id 5000, 5001 or any id below 1000, all five are counted.
		int gcount = statisticsTree.rootNode.getChildCount();
		ResourceNode node = (ResourceNode) statisticsTree.rootNode.getLastChild();
		int code = node.id;
		if (code >= 1000 && code != 5001 && code != 5000) {
			gcount--;
		}
		String gnames[] = new String[gcount];
		
		int i = 0;
		// getNextNode on the root returns its first child in depth-first order; the walk then
		// moves across siblings and stops at the first node whose id fails the same test.
		node = (ResourceNode) statisticsTree.rootNode.getNextNode();
		while (node != null && (node.id < 1000 || node.id == 5001 || node.id == 5000)) {
			gnames[i++] = (String) node.getUserObject();
			node = (ResourceNode) node.getNextSibling();
		}
		return gnames;
	}
}
