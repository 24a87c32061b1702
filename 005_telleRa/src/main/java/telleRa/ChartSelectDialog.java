/*
 * Lets the user pick two chart lines and a name, titled as a merge or a cross result by the
 * constructor flag. The first chart is pinned to LogPanel.selectedNode and its parent group, so
 * only its line can change. The second side cascades from group to chart to line, and
 * actionPerformed repopulates each combo when the one before it changes. The name field follows
 * the two chosen lines as "first & second". After the dialog closes, confirmed and the public
 * combos and models carry the result.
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

public class ChartSelectDialog extends JDialog implements ActionListener{

	public static final long serialVersionUID = -2587052681008112455L;
	public JTextField nameField;
	public JButton okButton,cancelButton;
	/**
	 * Only the OK button sets this to true; closing through the window frame leaves it false.
	 */
	public boolean confirmed=false;
	LogPanel tree;
	TaskTree context;
	ArrayList<StatsRecorder> groups;
	JComboBox firstGroupCombo,secondGroupCombo,firstChartCombo;
	public JComboBox secondChartCombo,firstLineCombo,secondLineCombo;
	/**
	 * Holds the chart nodes in the same order as the chart combo, and actionPerformed looks them
	 * up by the combo's selected index.
	 */
	public ChildNodeComboModel secondChartModel;
	public StatsComboModel firstLineModel,secondLineModel;
	
	public ChartSelectDialog(boolean isMerge,LogPanel tree,ArrayList<StatsRecorder> groups,TaskTree context)
	{
		this.tree=tree;
		this.groups=groups;
		this.context=context;
		if(isMerge) setTitle(Resources.bundle.getString("mergeChart"));
		else setTitle(Resources.bundle.getString("crossResult"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		initComponents();
	}
	
	public void initComponents()
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(355,415);
		getContentPane().setLayout(null);
		JPanel chartPanel1=new JPanel();
		chartPanel1.setBorder(new TitledBorder(null,Resources.bundle.getString("firstChart"),TitledBorder.LEADING,
		2,null,null));
		chartPanel1.setBounds(10,10,324,141);
		getContentPane().add(chartPanel1);
		chartPanel1.setLayout(null);
		JLabel groupLabel=new JLabel(Resources.bundle.getString("group"));
		groupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		groupLabel.setBounds(10,30,54,15);
		chartPanel1.add(groupLabel);			
		String[] groupNames=getGroupNames();
		// The first group and chart are fixed to the static node selectedNode and its parent, so both
		// combos are disabled.
		firstGroupCombo=new JComboBox(new String[]{(String)((ResourceNode)LogPanel.selectedNode.getParent()).getUserObject()});
		firstGroupCombo.setEnabled(false);
		firstGroupCombo.setBounds(74,27,217,21);						
		chartPanel1.add(firstGroupCombo);
		JLabel chartLabel=new JLabel(Resources.bundle.getString("chart"));
		chartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		chartLabel.setBounds(10,72,54,15);
		chartPanel1.add(chartLabel);	
		firstChartCombo=new JComboBox(new String[]{(String)LogPanel.selectedNode.getUserObject()});
		firstChartCombo.setEnabled(false);
		firstChartCombo.setBounds(74,69,217,21);
		chartPanel1.add(firstChartCombo);		
		JLabel lineLabel=new JLabel(Resources.bundle.getString("line")+":");
		lineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lineLabel.setBounds(10,110,54,15);
		chartPanel1.add(lineLabel);
		firstLineModel=new StatsComboModel();
		firstLineModel.populate(context.root, LogPanel.selectedNode);
		firstLineCombo=new JComboBox(firstLineModel);
		firstLineCombo.setBounds(74,107,217,21);
		chartPanel1.add(firstLineCombo);
		// The listener is attached after the first selection is made, because setSelectedIndex
		// fires an action event and the handler writes nameField, which is still null at this
		// point.
		firstLineCombo.setSelectedIndex(0);
		firstLineCombo.addActionListener(this);
		JPanel chartPanel2=new JPanel();
		chartPanel2.setBorder(new TitledBorder(null,Resources.bundle.getString("secondChart"),TitledBorder.LEADING,
		2,null,null));
		chartPanel2.setLayout(null);
		chartPanel2.setBounds(10,161,324,141);
		getContentPane().add(chartPanel2);
		JLabel groupLabel2=new JLabel(Resources.bundle.getString("group"));
		groupLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		groupLabel2.setBounds(10,30,54,15);
		chartPanel2.add(groupLabel2);		
		secondGroupCombo=new JComboBox(groupNames);
		secondGroupCombo.addActionListener(this);
		secondGroupCombo.setBounds(74,27,217,21);
		chartPanel2.add(secondGroupCombo);
		JLabel chartLabel2=new JLabel(Resources.bundle.getString("chart"));
		chartLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		chartLabel2.setBounds(10,72,54,15);
		chartPanel2.add(chartLabel2);
		secondChartModel=new ChildNodeComboModel();
		// The chart list starts from the first group name, which matches the group combo's default
		// selection.
		secondChartModel.populate((String)secondGroupCombo.getItemAt(0), tree.rootNode, LogPanel.selectedNode);
		secondChartCombo=new JComboBox(secondChartModel);
		//通过combo的ActionListener事件，来实现二级联动的操作
		secondChartCombo.setSelectedIndex(0);
		secondChartCombo.setBounds(74,69,217,21);
		chartPanel2.add(secondChartCombo);	
		// This listener is also added after the first selection, because the handler would use
		// secondLineModel and nameField, which do not exist yet.
		secondChartCombo.addActionListener(this);
		JLabel lineLabel2=new JLabel(Resources.bundle.getString("line")+":");
		lineLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		lineLabel2.setBounds(10,110,54,15);
		chartPanel2.add(lineLabel2);
		secondLineModel=new StatsComboModel();
		// Lines for the first chart come from the model's first node, so the chosen group must
		// yield at least one chart.
		secondLineModel.populate(context.root, secondChartModel.nodes.get(0));
		secondLineCombo=new JComboBox(secondLineModel);
		secondLineCombo.setSelectedIndex(0);
		secondLineCombo.setBounds(74,107,217,21);
		chartPanel2.add(secondLineCombo);
		secondLineCombo.addActionListener(this);
		JLabel nameLabel=new JLabel(Resources.bundle.getString("name"));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setBounds(0,312,74,23);
		getContentPane().add(nameLabel);
		nameField=new JTextField();
		nameField.setBounds(84,312,250,23);		
		getContentPane().add(nameField);		
		// Sets the default name, so lines "cpu" and "mem" give "cpu & mem". actionPerformed
		// rewrites it on every group, chart or line change, which overwrites any name the user
		// typed.
		nameField.setText(firstLineCombo.getSelectedItem()+" & "+secondLineCombo.getSelectedItem());		
		okButton=new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(150,348,81,23);		
		getContentPane().add(okButton);
		cancelButton=new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(256,348,81,23);
		getContentPane().add(cancelButton);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==okButton){
			confirmed=true;
			// A blank or whitespace-only name falls back to the default pair name instead of being
			// accepted empty.
			if(nameField.getText().trim().length()==0) nameField.setText(firstLineCombo.getSelectedItem()+" & "+secondLineCombo.getSelectedItem());
			dispose();
		}
		else if(e.getSource()==cancelButton){
			confirmed=false;
			dispose();
		}
		else if(e.getSource()==secondGroupCombo){
			// The chart listener is detached while the chart list is rebuilt, because
			// setSelectedIndex fires an action event. The line list is then refreshed once, below,
			// and not from inside that nested event.
			secondChartCombo.removeActionListener(this);
			secondChartModel.populate((String)secondGroupCombo.getSelectedItem(), tree.rootNode, LogPanel.selectedNode);
			secondChartCombo.setSelectedIndex(0);
			// updateUI is called so the combo redraws from the repopulated model.
			secondChartCombo.updateUI();
			secondChartCombo.addActionListener(this);
			// After a group change the chart resets to index 0, so the lines come from the first
			// node of the new list.
			secondLineModel.populate(context.root, secondChartModel.nodes.get(0));
			secondLineCombo.setSelectedIndex(0);
			secondLineCombo.updateUI();
			nameField.setText(firstLineCombo.getSelectedItem()+" & "+secondLineCombo.getSelectedItem());
		}
		else if(e.getSource()==secondChartCombo){
			// Lines follow the chart by position, so nodes must stay in the same order as the chart
			// combo.
			secondLineModel.populate(context.root, secondChartModel.nodes.get(secondChartCombo.getSelectedIndex()));
			// Each chart change resets the line to its first entry and rebuilds the name.
			secondLineCombo.setSelectedIndex(0);
			secondLineCombo.updateUI();
			nameField.setText(firstLineCombo.getSelectedItem()+" & "+secondLineCombo.getSelectedItem());
		}
		else if(e.getSource()==secondLineCombo||e.getSource()==firstLineCombo){
			nameField.setText(firstLineCombo.getSelectedItem()+" & "+secondLineCombo.getSelectedItem());
		}
	}
	
	/**
	 * Collects child names of rootNode up to the first child with id >= 1000 other than 5001. The
	 * size allows for one such child, and only when it is last. For example, 4 children with the
	 * last one marked give 3 names.
	 */
	public String[] getGroupNames()
	{
		int count=tree.rootNode.getChildCount();
		// Only the last child is checked when sizing the array. For example, children A, B, C and
		// X with X.id 1200 give a count of 3, while X.id 5001 keeps the count at 4.
		int type=((ResourceNode)tree.rootNode.getLastChild()).id;
		if(type>=1000&&type!=5001) count--;
		String[] names=new String[count];
		ResourceNode node=(ResourceNode)tree.rootNode.getNextNode();
		int i=0;
		// The walk stops at the first marked child, so no child after it is read.
		while(node!=null){
			if(node.id>=1000&&node.id!=5001) break;
			names[i]=(String)node.getUserObject();
			i++;
			node=(ResourceNode)node.getNextSibling();
		}
		return names;
	}
	
}
