/*
 * Status bar panel with two parts. A west strip holds title and value labels for start time, end
 * time, range, a points-as-one message, min Y and max Y. A centre grid holds a run-time label and
 * a red error-count label. Texts come from Resources, with starting values such as 000:00:00 and
 * -1; only the start, end and range value labels are public. reset blanks the two centre labels
 * and leaves the west strip unchanged.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusPanel extends JPanel {
	public static final long serialVersionUID = -2512350751020112455L;
	JLabel startTimeTitle;
	public JLabel startTimeValue;
	JLabel endTimeTitle;
	public JLabel endTimeValue;
	JLabel rangeTitle;
	public JLabel rangeValue;
	JLabel pointsAsOneLabel;
	JLabel minYTitle;
	JLabel minYValue;
	JLabel maxYTitle;
	JLabel maxYValue;
	JPanel bottomPanel;
	JPanel leftPanel;
	JLabel runTimeLabel;
	JLabel errorLogsLabel;

	public StatusPanel() {
		this.setLayout(new BorderLayout(0, 0));
		leftPanel = new JPanel();
		this.add(leftPanel, BorderLayout.WEST);

		startTimeTitle = new JLabel(Resources.bundle.getString("startT") + " = ");
		startTimeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeValue = new JLabel("000:00:00");
		endTimeTitle = new JLabel(Resources.bundle.getString("endT") + " = ");
		endTimeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeValue = new JLabel("000:00:00");
		rangeTitle = new JLabel(Resources.bundle.getString("range") + " = ");
		rangeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		rangeValue = new JLabel("-1");
		pointsAsOneLabel = new JLabel(Resources.message("pointsAsOne","0","0",")"));
		pointsAsOneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		minYTitle = new JLabel(Resources.bundle.getString("minY") + " = ");
		minYTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		minYValue = new JLabel("0");
		maxYTitle = new JLabel("  " + Resources.bundle.getString("maxY") + " = ");
		maxYTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		maxYValue = new JLabel("1");

		GroupLayout gl_leftPanel = new GroupLayout(leftPanel);
		// All labels sit in one horizontal run. Titles are fixed at 60 pixels, time values at 70
		// and the points-as-one label at 250; the rest take their natural widths.
		gl_leftPanel.setHorizontalGroup(gl_leftPanel.createParallelGroup(Alignment.LEADING).addGroup(
				gl_leftPanel.createSequentialGroup().addComponent(startTimeTitle, GroupLayout.PREFERRED_SIZE, 60,
						GroupLayout.PREFERRED_SIZE)
						.addComponent(startTimeValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
						.addComponent(endTimeTitle, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(endTimeValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
						.addComponent(rangeTitle, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addComponent(rangeValue).addComponent(pointsAsOneLabel, GroupLayout.PREFERRED_SIZE, 250,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(minYTitle).addComponent(minYValue).addComponent(maxYTitle)
						.addComponent(maxYValue)));
		// A single parallel vertical group puts every label on the same line, top-aligned.
		gl_leftPanel.setVerticalGroup(gl_leftPanel.createParallelGroup(Alignment.LEADING).addComponent(startTimeTitle)
				.addComponent(startTimeValue).addComponent(endTimeTitle).addComponent(endTimeValue)
				.addComponent(rangeTitle).addComponent(rangeValue).addComponent(pointsAsOneLabel)
				.addComponent(minYTitle).addComponent(minYValue).addComponent(maxYTitle).addComponent(maxYValue));
		leftPanel.setLayout(gl_leftPanel);

		bottomPanel = new JPanel();
		// Added with no constraint, so BorderLayout places it at CENTER, where it takes the width
		// the west strip leaves.
		this.add(bottomPanel);
		// One row with 0 columns lets the column count follow the number of components, so the two
		// labels split the width equally.
		bottomPanel.setLayout(new GridLayout(1, 0, 0, 0));

		runTimeLabel = new JLabel(Resources.message("runTime","000:00:00"));
		bottomPanel.add(runTimeLabel);
		runTimeLabel.setHorizontalAlignment(SwingConstants.CENTER);

		errorLogsLabel = new JLabel(Resources.message("errorLogs","0"));
		bottomPanel.add(errorLogsLabel);
		errorLogsLabel.setForeground(Color.RED);
		errorLogsLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public void reset() {
		// Set to empty text rather than back to the starting 000:00:00 and 0 messages.
		runTimeLabel.setText("");
		errorLogsLabel.setText("");
	}
}
