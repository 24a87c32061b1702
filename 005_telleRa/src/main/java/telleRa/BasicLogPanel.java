/*
 * Builds a two-part toolbar: filter, all-logs and export buttons on the left, and a paging strip
 * on the right. The paging strip holds a total label, record and page counts, previous and next
 * buttons, a page field and a Go button. Every button and the page field send their action events
 * to the one listener given to the constructor. That listener must tell them apart by source,
 * using the public fields. The constructor ends by putting the paging controls into their empty
 * state through updatePageControls.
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

public class BasicLogPanel extends JPanel {

	public static final long serialVersionUID = -2422340791020122455L;

	public JButton filterButton;
	public JButton allLogsButton;
	public JButton exportButton;
	public JButton previousButton;
	public JButton nextButton;
	public JButton goButton;
	public JLabel recordCountLabel;
	public JLabel pageCountLabel;
	public JTextField pageField;
	public JLabel separatorLabel;
	public JLabel totalLabel;
	
	public BasicLogPanel(ActionListener lsnr) {
		// The layout depends on the listener's type. When it is not TableController, the export
		// button is relabelled and the total label is hidden.
		boolean isMobile = lsnr instanceof TableController;
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));
		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.setIcon(Resources.messageIcon2);
		panel.add(filterButton);
		allLogsButton = new JButton(Resources.bundle.getString("allLogs"));
		allLogsButton.setIcon(Resources.insertNextIcon);
		panel.add(allLogsButton);
		exportButton = new JButton(Resources.bundle.getString("export") + " Excel");
		exportButton.setIcon(Resources.insertPreviousIcon);
		panel.add(exportButton);
		filterButton.addActionListener(lsnr);
		exportButton.addActionListener(lsnr);
		allLogsButton.addActionListener(lsnr);

		this.setLayout(new BorderLayout(0, 0));
		this.add(panel);
		
		JPanel pagePanel = new JPanel();
		((FlowLayout) pagePanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		this.add(pagePanel, BorderLayout.EAST);

		totalLabel = new JLabel(Resources.message("totalLog", 0));
		totalLabel.setForeground(Color.BLUE);
		pagePanel.add(totalLabel);
		
		pagePanel.add(new JLabel(Resources.bundle.getString("records")));
		recordCountLabel = new JLabel("0");
		pagePanel.add(recordCountLabel);
		separatorLabel = new JLabel(" / ");
		pagePanel.add(separatorLabel);
		pageCountLabel = new JLabel("0");
		pagePanel.add(pageCountLabel);
		pagePanel.add(new JLabel(" " + Resources.bundle.getString("page")));
		previousButton = new JButton(Resources.bundle.getString("previous"));
		previousButton.addActionListener(lsnr);
		pagePanel.add(previousButton);
		nextButton = new JButton("  " + Resources.bundle.getString("next"));
		nextButton.addActionListener(lsnr);
		pagePanel.add(nextButton);
		pageField = new JTextField();
		InputFilters.setDigitField(this, pageField);
		pageField.setColumns(10);
		pagePanel.add(pageField);
		pageField.addActionListener(lsnr);
		goButton = new JButton("Go");
		goButton.addActionListener(lsnr);
		pagePanel.add(goButton);

		// Starts with zero records and zero pages, so next and Go begin disabled.
		updatePageControls(false, 0, 0);
		
		if (!isMobile) {
			exportButton.setIcon(Resources.responseIcon);
			exportButton.setText("HTTP " + Resources.bundle.getString("ave"));
			exportButton.setToolTipText(Resources.bundle.getString("webDetailAve"));
			totalLabel.setVisible(false);
		}
	}

	/**
	 * Resets paging after a fresh load. Previous is always disabled because the view is back on
	 * page 1, and next and Go are enabled only when fullRange is true and there is more than one
	 * page. For example (true, 250, 3) shows 250 / 3 with next enabled, while (false, 250, 3) or
	 * (true, 40, 1) leaves both disabled. totalLabel is not changed here.
	 */
	public void updatePageControls(boolean fullRange, int size, int pages) {
		previousButton.setEnabled(false);
		boolean nextEnabled = fullRange ? pages > 1 : false;
		nextButton.setEnabled(nextEnabled);
		goButton.setEnabled(nextEnabled);
		recordCountLabel.setText(String.valueOf(size));
		pageCountLabel.setText(String.valueOf(pages));
		pageField.setText("1");
	}
}
