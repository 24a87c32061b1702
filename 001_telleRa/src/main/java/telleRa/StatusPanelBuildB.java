package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A fixed-width block of start, end, range and Y labels on the left, with run time and error count
 * sharing the rest.
 */
public class StatusPanelBuildB extends JPanel {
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
	JPanel statsPanel;
	JPanel westPanel;
	JLabel runTimeLabel;
	JLabel errorLogsLabel;

	public StatusPanelBuildB() {
		this.setLayout(new BorderLayout(0, 0));

		westPanel = new JPanel();
		// WEST gets only its preferred width; statsPanel below goes to CENTER and takes what is
		// left.
		this.add(westPanel, BorderLayout.WEST);

		startTimeTitle = new JLabel(Messages.bundle.getString("startT") + " = ");
		startTimeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeValue = new JLabel("000:00:00");

		endTimeTitle = new JLabel(Messages.bundle.getString("endT") + " = ");
		endTimeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeValue = new JLabel("000:00:00");

		rangeTitle = new JLabel(Messages.bundle.getString("range") + " = ");
		rangeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		rangeValue = new JLabel("-1");
		
		// The format takes three arguments; here they are "0", "0" and ")".
		pointsAsOneLabel = new JLabel(Messages.format("pointsAsOne", "0", "0",
				")"));
		pointsAsOneLabel.setHorizontalAlignment(SwingConstants.RIGHT);		

		minYTitle = new JLabel(Messages.bundle.getString("minY") + " = ");
		minYTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		minYValue = new JLabel("0");

		// Leading spaces keep this title apart from the min Y value.
		maxYTitle = new JLabel("  " + Messages.bundle.getString("maxY") + " = ");
		maxYTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		maxYValue = new JLabel("1");

		GroupLayout gl_leftPanel = new GroupLayout(westPanel);
		// All labels sit in one row. Titles are pinned at 60 pixels, times at 70 and the points
		// label at 250, with minimum, preferred and maximum equal so they never stretch; the rest
		// take their text's preferred width.
		gl_leftPanel
				.setHorizontalGroup(gl_leftPanel
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_leftPanel
										.createSequentialGroup()
										.addComponent(startTimeTitle, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
										.addComponent(startTimeValue,
												GroupLayout.PREFERRED_SIZE, 70,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(endTimeTitle,
												GroupLayout.PREFERRED_SIZE, 60,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(endTimeValue,
												GroupLayout.PREFERRED_SIZE, 70,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(rangeTitle,
												GroupLayout.PREFERRED_SIZE, 60,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(rangeValue)
										.addComponent(pointsAsOneLabel,
												GroupLayout.PREFERRED_SIZE, 250,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(minYTitle)
										.addComponent(minYValue)
										.addComponent(maxYTitle)
										.addComponent(maxYValue)));
		// A single parallel group keeps every label on the same line, top-aligned.
		gl_leftPanel.setVerticalGroup(gl_leftPanel
				.createParallelGroup(Alignment.LEADING)
				.addComponent(startTimeTitle).addComponent(startTimeValue)
				.addComponent(endTimeTitle).addComponent(endTimeValue)
				.addComponent(rangeTitle).addComponent(rangeValue)
				.addComponent(pointsAsOneLabel)
				.addComponent(minYTitle).addComponent(minYValue)
				.addComponent(maxYTitle).addComponent(maxYValue));
		westPanel.setLayout(gl_leftPanel);

		statsPanel = new JPanel();
		this.add(statsPanel);
		// One row with as many columns as components, so the two stats labels split the width
		// equally.
		statsPanel.setLayout(new GridLayout(1, 0, 0, 0));

		// 运行时间
		runTimeLabel = new JLabel(Messages.format("runTime", "000:00:00"));
		statsPanel.add(runTimeLabel);
		runTimeLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// 错误日志数
		errorLogsLabel = new JLabel(Messages.format("errorLogs", "0"));
		statsPanel.add(errorLogsLabel);
		errorLogsLabel.setForeground(Color.RED);
		errorLogsLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Only the stats labels are blanked; the time, range and Y labels keep their text.
	 */
	public void clearLabels() {
		this.runTimeLabel.setText("");
		this.errorLogsLabel.setText("");
	}
}
