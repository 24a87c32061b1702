/*
 * Builds a dialog that takes over the analyser frame's chart panel and alternate status bar and
 * adds a row of radio buttons, one per metric enabled in the StatsNode's options. Each button
 * shows its summary value and sits beside a red or green icon. Selecting a button stores its slot
 * in the shared ToolConfig.columns and asks the analyser frame to replot. The detail button opens
 * a modal ChartDataDialog on the raw series of the cell at that same slot. A button's slot is its
 * place among the enabled options, so radio buttons, labels and summary values all share that
 * running index.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class ChartOptionsDialog extends JDialog implements ItemListener, ActionListener {

	public static final long serialVersionUID = -2587052681008112455L;

	JRadioButton radioButtons[];
	JLabel labels[];
	JButton detailButton;
	StatsNode summary;
	DecimalFormat format = new DecimalFormat("#.#");

	public ChartOptionsDialog(TimeChart parentFrame, String title, StatsNode summary) {
		this.summary = summary;
		// Both arrays are sized for every summary value, but only the enabled options fill a slot;
		// the rest stay null. The null slots only meet an identity test in itemStateChanged.
		radioButtons = new JRadioButton[summary.values.length];
		labels = new JLabel[summary.values.length];
		this.setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(ToolConfig.analyserFrame.getWidth() - 20,
				ToolConfig.analyserFrame.getHeight() * 3 / 4);

		getContentPane().setLayout(new BorderLayout(0, 0));
		JPanel panel_1 = new JPanel();
		panel_1.setLayout(new BorderLayout(0, 0));
		// A Swing component has one parent, so adding the shared chart panel here removes it from
		// any container that held it before.
		panel_1.add(ToolConfig.analyserFrame.chartPanel, BorderLayout.CENTER);
		panel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(panel_1, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		int index = 0;
		ButtonGroup buttonGroup = new ButtonGroup();
		if (summary.options.querySet)
			addOption(" MDI DF", index++, panel, buttonGroup);
		if (summary.options.refSet)
			addOption(" MDI MLR", index++, panel, buttonGroup);
		if (summary.options.modeSet)
			addOption(" " + Resources.bundle.getString("throughputDes"), index++, panel, buttonGroup);
		if (summary.options.hostSet) {
			String lossDesc = " RTP " + Resources.bundle.getString("loss");
			// The label depends on options.retries: 2 gives "TCP RR", and any other value keeps
			// the RTP loss text.
			if (summary.options.retries == 2)
				lossDesc = " TCP RR";
			addOption(lossDesc, index++, panel, buttonGroup);
		}
		if (summary.options.portSet) {
			String jitterDesc = " RTP " + Resources.bundle.getString("jitter");
			if (summary.options.retries != 0)
				jitterDesc = " " + Resources.bundle.getString("jitter");
			addOption(jitterDesc, index++, panel, buttonGroup);
		}
		if (summary.options.pathSet) {
			String delayDesc = " RTP " + Resources.bundle.getString("delay");
			if (summary.options.retries != 0)
				delayDesc = " " + Resources.bundle.getString("delay");
			addOption(delayDesc, index++, panel, buttonGroup);
		}

		detailButton = new JButton(Resources.bundle.getString("chartDetail"));
		detailButton.addActionListener(this);
		panel.add(detailButton);

		getContentPane().add(ToolConfig.analyserFrame.altStatusBar, BorderLayout.SOUTH);
		ToolConfig.analyserFrame.altStatusBar.setPreferredSize(new Dimension(0, 22));
		getContentPane().add(panel, BorderLayout.NORTH);
	}

	/**
	 * Fills slot index with a radio button and a status icon label. The button starts selected
	 * when its slot equals ToolConfig.columns, so the metric being plotted is shown as chosen.
	 */
	public void addOption(String text, int index, JPanel panel, ButtonGroup buttonGroup) {
		radioButtons[index] = new JRadioButton();
		if (index == ToolConfig.columns)
			radioButtons[ToolConfig.columns].setSelected(true);

		// Float.MAX_VALUE means no value, so the bracketed number is left off; otherwise "#.#"
		// keeps at most one decimal, e.g. 3.14 gives "MDI DF(3.1)".
		radioButtons[index].setText(text + (summary.values[index] == Float.MAX_VALUE ? "" : "("
				+ format.format(summary.values[index]) + ")"));
		radioButtons[index].setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(radioButtons[index]);
		radioButtons[index].addItemListener(this);
		buttonGroup.add(radioButtons[index]);

		labels[index] = new JLabel();
		// The icon is red when ToolConfig.dialog.valid holds true for this slot and green
		// otherwise.
		labels[index].setIcon(ToolConfig.dialog.valid[index] ? Resources.redIcon
				: Resources.greenIcon);
		labels[index].setText("      ");
		panel.add(labels[index]);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailButton) {
			// Uses the metric chosen through the radio buttons, because ToolConfig.columns is the
			// index they write.
			double chartData[][] = summary.cells[ToolConfig.columns].rawSeries.getData();
			ChartDataDialog dialog = new ChartDataDialog(chartData);
			ToolConfig.centerOnAnalyser(dialog, dialog.getWidth(), dialog.getHeight());
			// Modal, so this call blocks until the data dialog is closed.
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// ButtonGroup also fires DESELECTED for the button losing selection; acting only on
		// SELECTED replots once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (e.getSource() == radioButtons[i]) {
					ToolConfig.columns = i;
					break;
				}
			}
			ToolConfig.analyserFrame.plotChart(false, ToolConfig.rowsOffset,
					ToolConfig.colsOffset, 0d, 0d, -1, -1);
		}
	}

}
