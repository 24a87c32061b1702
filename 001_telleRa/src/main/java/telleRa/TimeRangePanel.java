/*
 * Single-row form for a start time, an end time, a points value in seconds, a point-type choice
 * and a trailing tool label. All captions come from Resources.bundle. One GroupLayout places every
 * component: horizontally as one left-to-right sequence of fixed widths and gaps, vertically as
 * parallel groups, each dropped from the top by its own gap.
 */
package telleRa;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TimeRangePanel extends JPanel {

	public static final long serialVersionUID = -2587052681008112455L;

	/**
	 * Resources.bundle is read here during field initialisation, before the constructor body runs.
	 */
	public JLabel startLabel = new JLabel(Resources.bundle.getString("startTime"));

	public JTextField startField;

	public JLabel endLabel;

	public JTextField endField;

	public JTextField pointsField;

	public JComboBox pointTypeCombo;

	public JLabel unitLabel;

	public JLabel unitLabel2;

	/**
	 * All three numeric fields start at "0", and each is passed to InputValidator.applyDigitFilter with this
	 * panel right after creation.
	 */
	public TimeRangePanel() {
		this.startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.startField = new JTextField();
		InputValidator.applyDigitFilter(this, this.startField);
		this.startField.setText("0");

		this.endLabel = new JLabel(Resources.bundle.getString("endTime"));
		this.endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.endField = new JTextField();
		InputValidator.applyDigitFilter(this, this.endField);
		this.endField.setText("0");

		// Kept as a local, like the point-type, third unit and tool labels, so callers cannot
		// reach it after construction.
		JLabel secondsPointLabel = new JLabel(Resources.bundle.getString("secondsPoint"));
		secondsPointLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		this.pointsField = new JTextField();
		InputValidator.applyDigitFilter(this, this.pointsField);
		this.pointsField.setText("0");

		JLabel pointTypeLabel = new JLabel(Resources.bundle.getString("pointType"));
		pointTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Entry order is current, ave, max, min, so a selected index of 0 to 3 maps to those in
		// turn.
		this.pointTypeCombo = new JComboBox(
				new String[] { Resources.bundle.getString("current"), Resources.bundle.getString("ave"),
						Resources.bundle.getString("max"), Resources.bundle.getString("min") });
		// Index 1 makes the ave entry the initial choice.
		this.pointTypeCombo.setSelectedIndex(1);

		this.unitLabel = new JLabel("s");
		this.unitLabel2 = new JLabel("s");
		JLabel unitLabel3 = new JLabel("s");

		JLabel byToolLabel = new JLabel(Resources.bundle.getString("byTool0"));

		GroupLayout groupLayout = new GroupLayout(this);
		// PREFERRED_SIZE as both minimum and maximum pins each component to its stated width, so
		// none stretch. Summing the widths and gaps before byToolLabel gives 793 pixels:
		// 86+4+80+5+8+7+73+5+80+4+8+15+120+5+80+2+8+16+73+4+80+30. byToolLabel therefore starts at
		// x=793 at its own preferred width. Only the closing container gap, from 16 up to 32767,
		// absorbs extra panel width.
		groupLayout
				.setHorizontalGroup(
						groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(
										groupLayout.createSequentialGroup()
												.addComponent(this.startLabel, GroupLayout.PREFERRED_SIZE, 86,
														GroupLayout.PREFERRED_SIZE)
												.addGap(4)
												.addComponent(this.startField, GroupLayout.PREFERRED_SIZE, 80,
														GroupLayout.PREFERRED_SIZE)
												.addGap(5)
												.addComponent(this.unitLabel, GroupLayout.PREFERRED_SIZE, 8,
														GroupLayout.PREFERRED_SIZE)
												.addGap(7)
												.addComponent(this.endLabel, GroupLayout.PREFERRED_SIZE, 73,
														GroupLayout.PREFERRED_SIZE)
												.addGap(5)
												.addComponent(this.endField, GroupLayout.PREFERRED_SIZE, 80,
														GroupLayout.PREFERRED_SIZE)
												.addGap(4)
												.addComponent(this.unitLabel2, GroupLayout.PREFERRED_SIZE, 8,
														GroupLayout.PREFERRED_SIZE)
												.addGap(15)
												.addComponent(secondsPointLabel, GroupLayout.PREFERRED_SIZE, 120,
														GroupLayout.PREFERRED_SIZE)
												.addGap(5)
												.addComponent(this.pointsField, GroupLayout.PREFERRED_SIZE, 80,
														GroupLayout.PREFERRED_SIZE)
												.addGap(2)
												.addComponent(unitLabel3, GroupLayout.PREFERRED_SIZE, 8,
														GroupLayout.PREFERRED_SIZE)
												.addGap(16)
												.addComponent(pointTypeLabel, GroupLayout.PREFERRED_SIZE, 73,
														GroupLayout.PREFERRED_SIZE)
												.addGap(4)
												.addComponent(this.pointTypeCombo, GroupLayout.PREFERRED_SIZE, 80,
														GroupLayout.PREFERRED_SIZE)
												.addGap(30).addComponent(byToolLabel).addContainerGap(16, 32767)));

		// Each component sits in its own sequential group, so all share the top edge plus their
		// gap. Labels, fields and the combo start at y=4 and are 23 high. The unit labels start at
		// 12 at their natural height. The -1 used for pointsField and byToolLabel is
		// GroupLayout.DEFAULT_SIZE, which pins them to their own preferred height.
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.startLabel,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.startField,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(12).addComponent(this.unitLabel))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.endLabel,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.endField,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(12).addComponent(this.unitLabel2))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(secondsPointLabel,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.pointsField,
						GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(12).addComponent(unitLabel3))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(pointTypeLabel,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(4).addComponent(this.pointTypeCombo,
						GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup().addGap(8).addComponent(byToolLabel,
						GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));

		// The GroupLayout was created with this panel as its host, and it rejects use on any other
		// container.
		setLayout(groupLayout);
	}
}
