/*
 * Builds a log-view toolbar with a group of action buttons filling the centre, paging controls on
 * the east side and a status label along the bottom. Every button and the page field report to the
 * one ActionListener passed to the constructor, which can tell them apart through the public
 * fields. The constructor ends by calling update so the paging controls start in their reset
 * state, and update is called again whenever the log or page counts change.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogToolbarPanel extends JPanel
{
	public static final long serialVersionUID = -2422340791020122455L;
	public JButton showSelectedButton;
	public JButton failLogButton;
	public JButton runLogButton;
	public JButton previousButton;
	public JButton nextButton;
	public JButton goButton;
	public JLabel currentPageLabel;
	public JLabel pageCountLabel;
	public JTextField pageField;
	public JLabel separatorLabel;
	public JLabel totalLabel;
	public JLabel statusLabel;

	public LogToolbarPanel(ActionListener e)
	{
		JPanel showSelectedPanel = new JPanel();
		showSelectedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));
		showSelectedButton = new JButton(Resources.bundle.getString("showSelected"));
		showSelectedButton.setIcon(Resources.summaryIcon);
		showSelectedPanel.add(showSelectedButton);
		showSelectedButton.addActionListener(e);

		// The button group is added without a constraint, so BorderLayout puts it in the centre,
		// where it takes the space the east and south parts leave.
		setLayout(new BorderLayout(0, 0));
		add(showSelectedPanel);
		
		failLogButton = new JButton(Resources.bundle.getString("failLog"));
		failLogButton.setIcon(Resources.logIcon);
		showSelectedPanel.add(failLogButton);
		failLogButton.addActionListener(e);
		failLogButton.setEnabled(false);
		
		// Hidden when userPrintSecond is 2 and extraFlag is below 20.
		if (MonitorState.userPrintSecond==2 && MonitorState.extraFlag < 20)
			failLogButton.setVisible(false);
		
		runLogButton = new JButton(Resources.bundle.getString("runLog"));
		runLogButton.setIcon(Resources.logIcon);
		showSelectedPanel.add(runLogButton);
		runLogButton.addActionListener(e);
		// Run log is enabled only when userPrintSecond is 1.
		if(MonitorState.userPrintSecond != 1)
			runLogButton.setEnabled(false);

		JPanel pageTurnPanel = new JPanel();
		((FlowLayout)pageTurnPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		add(pageTurnPanel, BorderLayout.EAST);
		
		// Created with a count of 0; the update call at the end of the constructor sets this text
		// again.
		totalLabel = new JLabel(Resources.message("totalLog", 0));
		totalLabel.setForeground(Color.blue);
		pageTurnPanel.add(totalLabel);
		pageTurnPanel.add(new JLabel(Resources.bundle.getString("records")));
		
		currentPageLabel = new JLabel("0");
		pageTurnPanel.add(currentPageLabel);
		
		separatorLabel = new JLabel(" / ");
		pageTurnPanel.add(separatorLabel);

		pageCountLabel = new JLabel("0");
		pageTurnPanel.add(pageCountLabel);
		pageTurnPanel.add(new JLabel(" " + Resources.bundle.getString("page")));

		previousButton = new JButton(Resources.bundle.getString("previous"));
		previousButton.addActionListener(e);
		pageTurnPanel.add(previousButton);
		
		nextButton = new JButton("  " + Resources.bundle.getString("next"));
		nextButton.addActionListener(e);
		pageTurnPanel.add(nextButton);

		pageField = new JTextField();
		InputValidator.applyDigitFilter(this, pageField);
		pageField.setColumns(10);
		pageTurnPanel.add(pageField);
		// Pressing Enter in the field sends an action event to the same listener as the Go button.
		pageField.addActionListener(e);

		goButton = new JButton("Go");
		goButton.addActionListener(e);
		pageTurnPanel.add(goButton);

		statusLabel = new JLabel("");
		add(statusLabel, BorderLayout.SOUTH);
		
		update(false, 0, 0, 0);		
	}
	/**
	 * Previous is disabled on every call, while Next and Go are enabled only when logFilterChanged
	 * is true and there is more than one page. Example: update(true, 250, 1, 3) shows 250 as the
	 * total and "1 / 3" and enables Next and Go, while update(false, 250, 1, 3) shows the same
	 * numbers with both buttons disabled.
	 */
	public void update(boolean logFilterChanged, long totalLogs, int curPage, int maxPage)
	{
		previousButton.setEnabled(false);
		boolean enabled = logFilterChanged && maxPage > 1;
		nextButton.setEnabled(enabled);
		goButton.setEnabled(enabled);
		
		totalLabel.setText(Resources.message("totalLog", String.valueOf(totalLogs)));
		currentPageLabel.setText(String.valueOf(curPage));
		pageCountLabel.setText(String.valueOf(maxPage));
		pageField.setText("1");
	}
}
