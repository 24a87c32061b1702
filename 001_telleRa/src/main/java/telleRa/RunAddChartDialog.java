package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Picks a group, a chart and a line. confirmed is true only after OK, and the selections are read
 * at that moment.
 */
public class RunAddChartDialog extends JDialog implements ActionListener {
    public static final long serialVersionUID = -2597053681008112455L;
    public JButton okButton;
    public JButton cancelButton;
    public boolean confirmed = false;
    RunStatisticsTree owner;
    String name = null;
    JComboBox groupCombo;
    public JComboBox chartCombo;
    public JComboBox lineCombo;
    public ChildNodeComboModel chartModel;
    public ListComboModel unusedLineModel;
    public ListComboModel lineModel;
    public ResourceNode selectedChart;
    public String selectedLine = null;
    public SettingNode script;

    public RunAddChartDialog(RunStatisticsTree owner, String name, int group, int chart, SettingNode script) {
        this.owner = owner;
        this.name = name;
        this.script = script;
        this.setTitle(Resources.bundle.getString("addChart"));
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
        this.build(group, chart);
    }

    public void build(int group, int chart) {
        // 2 is DISPOSE_ON_CLOSE, so closing the window leaves confirmed false.
        this.setDefaultCloseOperation(2);
        this.setSize(355, 230);
        this.getContentPane().setLayout(null);
        JPanel panel = new JPanel();
        // Justification 4 is LEADING and position 2 is TOP.
        panel.setBorder(new TitledBorder(null, Resources.bundle.getString("secondChart"), 4, 2, null, null));
        panel.setLayout(null);
        panel.setBounds(13, 10, 324, 141);
        this.getContentPane().add(panel);
        JLabel label = new JLabel(Resources.bundle.getString("group"));
        // 4 is SwingConstants.RIGHT.
        label.setHorizontalAlignment(4);
        label.setBounds(10, 30, 54, 15);
        panel.add(label);
        String[] groups = this.groupNames();
        this.groupCombo = new JComboBox(groups);
        this.groupCombo.setBounds(74, 27, 217, 21);
        panel.add(this.groupCombo);
        this.groupCombo.addActionListener(this);
        label = new JLabel(Resources.bundle.getString("chart"));
        label.setHorizontalAlignment(4);
        label.setBounds(10, 72, 54, 15);
        panel.add(label);
        this.chartModel = new ChildNodeComboModel();
        // Filled for the first group. The requested group and chart are applied last.
        this.chartModel.populate((String) this.groupCombo.getItemAt(0), this.owner.rootNode, RunStatisticsTree.lastNode);
        this.chartCombo = new JComboBox(this.chartModel);
        this.chartCombo.setSelectedIndex(0);
        this.chartCombo.setBounds(74, 69, 217, 21);
        panel.add(this.chartCombo);
        this.chartCombo.addActionListener(this);
        label = new JLabel(Resources.bundle.getString("line") + ":");
        label.setHorizontalAlignment(4);
        label.setBounds(10, 110, 54, 15);
        panel.add(label);
        this.lineModel = new ListComboModel();
        this.lineModel.updateItems(this.script, this.chartModel.nodes.get(0));
        this.lineCombo = new JComboBox(this.lineModel);
        this.lineCombo.setSelectedIndex(0);
        this.lineCombo.setBounds(74, 107, 217, 21);
        panel.add(this.lineCombo);
        this.lineCombo.addActionListener(this);
        this.okButton = new JButton(Resources.bundle.getString("ok"));
        this.okButton.addActionListener(this);
        this.okButton.setBounds(136, 161, 81, 23);
        this.getContentPane().add(this.okButton);
        this.cancelButton = new JButton(Resources.bundle.getString("cancel"));
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(242, 161, 81, 23);
        this.getContentPane().add(this.cancelButton);
        // Applied after all listeners are attached. Each selection fires actionPerformed, which
        // reloads the chart list and then the line list.
        this.groupCombo.setSelectedIndex(group);
        this.chartCombo.setSelectedIndex(chart);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            this.confirmed = true;
            this.selectedChart = this.chartModel.getNode(this.chartCombo.getSelectedIndex());
            this.selectedLine = (String) this.lineCombo.getSelectedItem();
            this.dispose();
        } else if (e.getSource() == this.cancelButton) {
            this.confirmed = false;
            this.dispose();
        } else if (e.getSource() == this.groupCombo) {
            // The listener is detached so resetting the chart does not also reload the lines. The
            // lines are reloaded once for chart 0 below.
            this.chartCombo.removeActionListener(this);
            this.chartModel.populate((String) this.groupCombo.getSelectedItem(), this.owner.rootNode, RunStatisticsTree.lastNode);
            this.chartCombo.setSelectedIndex(0);
            // Repaints after the model contents were replaced.
            this.chartCombo.updateUI();
            this.chartCombo.addActionListener(this);
            this.lineModel.updateItems(this.script, this.chartModel.nodes.get(0));
            this.lineCombo.setSelectedIndex(0);
            this.lineCombo.updateUI();
        } else if (e.getSource() == this.chartCombo) {
            this.lineModel.updateItems(this.script, this.chartModel.nodes.get(this.chartCombo.getSelectedIndex()));
            this.lineCombo.setSelectedIndex(0);
            this.lineCombo.updateUI();
        }

    }

    /**
     * Counts children, leaving out the last one when its id is at least 1000 and not 5000 or
     * 5001. Walks siblings while id qualifies. Slots after the first non-qualifying group stay
     * null.
     */
    public String[] groupNames() {
        int groupCount = this.owner.rootNode.getChildCount();
        int linesOfFirst = ((ResourceNode) this.owner.rootNode.getLastChild()).id;
        if (linesOfFirst >= 1000 && linesOfFirst != 5001 && linesOfFirst != 5000) {
            --groupCount;
        }

        String[] groupNames = new String[groupCount];
        ResourceNode group = (ResourceNode) this.owner.rootNode.getNextNode();

        for (int i = 0; group != null && (group.id < 1000 || group.id == 5001 || group.id == 5000); ++i) {
            groupNames[i] = (String) group.getUserObject();
            group = (ResourceNode) group.getNextSibling();
        }

        return groupNames;
    }
}
