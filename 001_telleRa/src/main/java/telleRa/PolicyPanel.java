/*
 * A Swing panel that edits three integer settings of a TestConfig: countB through a three-item
 * combo, countC through three mutually exclusive radio buttons, and countD through one of two text
 * fields. load copies a config into the widgets with the item listeners detached, save writes the
 * widgets back into that same config, and itemStateChanged keeps the field enabling and the inner
 * panel's visibility in step with what the user picks. save relies on load having been called
 * first.
 */
package telleRa;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Acts as the item listener for the combo and all three radios, and as the focus listener of both
 * text fields, whose handlers are empty.
 */
public class PolicyPanel extends JPanel implements ItemListener, FocusListener {

	JRadioButton postfixRadio;
	JRadioButton prefixRadio1;
	JRadioButton prefixRadio2;
	public JTextField prefixField1;
	public JLabel postfixLabel1;
	public JTextField prefixField2;
	public JLabel postfixLabel2;
	public JLabel rendezvousLabel;
	JComboBox rendezvousCombo;
	/**
	 * The config being edited, set by load and written by save.
	 */
	TestConfig policy;
	/**
	 * Inner bordered box holding the radios and fields, shown only while the combo's index is 1.
	 */
	JPanel policyPanel;


	public PolicyPanel() {
		// With no layout manager, every child is placed by its absolute bounds, and the inner box
		// sits below the combo row at y 68.
		setLayout(null);
		
		policyPanel = new JPanel();
		policyPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("policy"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		policyPanel.setBounds(10, 68, 402, 181);
		add(policyPanel);
		policyPanel.setLayout(null);
		
		postfixRadio = new JRadioButton(" " + Resources.bundle.getString("policyPostfix1"));
		postfixRadio.setBounds(6, 40, 390, 23);
		policyPanel.add(postfixRadio);
		
		prefixRadio1 = new JRadioButton(" " + Resources.bundle.getString("policyPrefix"));
		prefixRadio1.setBounds(6, 86, 110, 23);
		policyPanel.add(prefixRadio1);
		
		prefixRadio2 = new JRadioButton(" " + Resources.bundle.getString("policyPrefix"));
		prefixRadio2.setBounds(6, 127, 110, 23);
		policyPanel.add(prefixRadio2);
		ButtonGroup group = new ButtonGroup();
		group.add(postfixRadio);//把所有RadioButton添加到一个组中，他们将相互排斥，只有一个被选中
		group.add(prefixRadio1);
		group.add(prefixRadio2);
				
		prefixField1 = new JTextField();
		prefixField1.setBounds(122, 87, 56, 21);
		policyPanel.add(prefixField1);
		prefixField1.setColumns(10);
		
		postfixLabel1 = new JLabel(Resources.bundle.getString("policyPostfix2"));
		postfixLabel1.setBounds(188, 90, 204, 15);
		policyPanel.add(postfixLabel1);
		
		prefixField2 = new JTextField();
		prefixField2.setColumns(10);
		prefixField2.setBounds(122, 128, 56, 21);
		policyPanel.add(prefixField2);
		
		postfixLabel2 = new JLabel(Resources.bundle.getString("policyPostfix3"));
		postfixLabel2.setBounds(188, 130, 204, 15);
		policyPanel.add(postfixLabel2);
		
		rendezvousLabel = new JLabel(Resources.bundle.getString("rendezvous")+":");
		rendezvousLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rendezvousLabel.setBounds(10, 28, 88, 15);
		add(rendezvousLabel);
		
		rendezvousCombo = new JComboBox(new String[]{
			Resources.bundle.getString("disable"),
			Resources.bundle.getString("rendezvousbyController"),
			Resources.bundle.getString("rendezvousbyScripter")});
		rendezvousCombo.setBounds(108, 25, 201, 21);
		add(rendezvousCombo);
		
		InputValidator.applyDigitFilter(this,prefixField2);
		InputValidator.applyDigitFilter(this,prefixField1);
		// Focus changes have no effect, because focusGained and focusLost are empty.
		prefixField1.addFocusListener(this);
		prefixField2.addFocusListener(this);
	}
	
	public void load(TestConfig p)
	{
		policy=p;
				
		// Detaching the listeners keeps the programmatic selections below from reaching
		// itemStateChanged, since load sets enabling and visibility itself. Re-adding them at the
		// end after removing them here keeps one registration per widget across repeated loads.
		rendezvousCombo.removeItemListener(this);
		prefixRadio2.removeItemListener(this);
		postfixRadio.removeItemListener(this);
		prefixRadio1.removeItemListener(this);
		
		// Only countC values 0, 1 and 2 change the selection; any other value leaves the radios as
		// they were. Only the active mode's field receives countD, so the other field keeps its old
		// text.
		if (p.countC==0) {
			postfixRadio.setSelected(true);
			prefixField2.setEnabled(false);
			prefixField1.setEnabled(false);
		}else if (p.countC==1) {
			prefixRadio1.setSelected(true);
			prefixField2.setEnabled(false);
			prefixField1.setEnabled(true);
			prefixField1.setText(String.valueOf(p.countD));
		}
		else if (p.countC == 2) {
			prefixRadio2.setSelected(true);
			prefixField2.setEnabled(true);
			prefixField1.setEnabled(false);
			prefixField2.setText(String.valueOf(p.countD));
		}
		
		// countB must be 0..2, the combo's item count, or Swing throws IllegalArgumentException.
		rendezvousCombo.setSelectedIndex(p.countB);
		
		// For example, countB 1 shows the box, while 0 or 2 hides it.
		if (p.countB==0 || p.countB==2) policyPanel.setVisible(false);
		else policyPanel.setVisible(true);
		
		rendezvousCombo.addItemListener(this);
		prefixRadio2.addItemListener(this);
		postfixRadio.addItemListener(this);
		prefixRadio1.addItemListener(this);
	}
	
	/**
	 * Requires a prior load, since policy is set only there. An empty field leaves countD unchanged,
	 * and non-numeric text throws NumberFormatException.
	 */
	public void save()
	{
		// The combo index is stored directly, so countB is always 0, 1 or 2 after save.
		policy.countB=rendezvousCombo.getSelectedIndex();
		// For example, with prefixRadio2 selected and "15" in prefixField2, countC becomes 2 and
		// countD 15. If no radio is selected, countC is left unchanged.
		if (postfixRadio.isSelected()) policy.countC=0;
		else if (prefixRadio1.isSelected()) {			
			policy.countC=1;
			if (prefixField1.getText().length()>0) policy.countD=Integer.valueOf(prefixField1.getText());
		}
		else if (prefixRadio2.isSelected()) {
			policy.countC=2;
			if (prefixField2.getText().length()>0) policy.countD=Integer.valueOf(prefixField2.getText());
		} 	
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
		// Events are not filtered by SELECTED or DESELECTED. For the combo, both events recompute
		// from the current index and give the same result. For the radios, the group deselects the
		// old button before the new one reports selection, so the new button's settings are
		// applied last.
		if (e.getSource()==rendezvousCombo) {			
			int i=rendezvousCombo.getSelectedIndex();
			if (i==0 || i==2) policyPanel.setVisible(false);
			else policyPanel.setVisible(true);
		}
		else if (e.getSource()==postfixRadio) {						
			prefixField2.setEnabled(false);
			prefixField1.setEnabled(false);
		}
		else if (e.getSource()==prefixRadio1) {
			prefixField2.setEnabled(false);
			prefixField1.setEnabled(true);
		}
		else if (e.getSource()==prefixRadio2) {
			prefixField2.setEnabled(true);
			prefixField1.setEnabled(false);
		}
	}

	/**
	 * Empty, as is focusLost, so focus changes on the prefix fields have no effect.
	 */
	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
