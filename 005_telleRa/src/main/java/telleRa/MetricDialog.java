/*
 * Shows a chart dialog that lets the user pick one of the enabled media metrics with radio
 * buttons. The constructor moves the main frame's chart area and alternate status bar into this
 * dialog, then builds one radio and one status icon for each enabled metric. Choosing a radio
 * stores its position in the shared ToolConfig.columns and asks the main frame to redraw, so the
 * chart follows the selection. The detail button passes the raw series of the row that
 * ToolConfig.columns names to a modal ChartDataDialog.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class MetricDialog extends JDialog implements ItemListener,
		ActionListener {

	public static final long serialVersionUID = -2587052681008112455L;

	/**
	 * Indexed by compacted metric position, like labels; slots past the number of enabled metrics
	 * stay null.
	 */
	JRadioButton[] radios;
	JLabel[] labels;
	JButton detailButton;
	MediaStatsNode media;
	DecimalFormat df = new DecimalFormat("#.#");

	/**
	 * Radios are compacted: each enabled metric takes the next free position in the order DF, MLR,
	 * throughput, loss, jitter, delay. That position also indexes media.values, ToolConfig.dialog.valid and
	 * media.statsRows. values must be at least as long as the number of enabled metrics.
	 */
	public MetricDialog(ChartView owner, String title, MediaStatsNode media) {
		super();

		this.media = media;
		radios = new JRadioButton[media.values.length];
		labels = new JLabel[media.values.length];

		setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Sized from the main frame: a 1000 by 800 frame gives a 980 by 600 dialog.
		setSize(ToolConfig.mainFrame.getWidth() - 20,
				ToolConfig.mainFrame.getHeight() * 3 / 4);
		getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout(0, 0));
		// A Swing component has only one parent, so adding chartArea here takes it out of the
		// container that held it. The same holds for statusBarAlt below.
		panel.add(ToolConfig.mainFrame.chartArea, BorderLayout.CENTER);
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.getContentPane().add(panel, BorderLayout.CENTER);

		JPanel metricPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) metricPanel.getLayout();

		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.RIGHT);

		int counter = 0;
		ButtonGroup bg = new ButtonGroup();

		if (media.settings.boolSetting19) {
			addOption(" MDI DF", counter, metricPanel, bg);
			counter++;
		}

		if (media.settings.boolSetting17) {
			addOption(" MDI MLR", counter, metricPanel, bg);
			counter++;
		}

		if (media.settings.boolSetting27) {
			addOption(" " + Resources.bundle.getString("throughputDes"), counter,
					metricPanel, bg);
			counter++;
		}

		if (media.settings.boolSetting25) {
			String s = " RTP " + Resources.bundle.getString("loss");

			// When intSetting15 is 2, the loss option reads TCP RR. Any nonzero value also drops
			// the RTP prefix from the jitter and delay options below.
			if (media.settings.intSetting15 == 2)
				s = " TCP RR";

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		if (media.settings.boolSetting23) {
			String s = " RTP " + Resources.bundle.getString("jitter");

			if (media.settings.intSetting15 != 0)
				s = " " + Resources.bundle.getString("jitter");

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		if (media.settings.boolSetting21) {
			String s = " RTP " + Resources.bundle.getString("delay");

			if (media.settings.intSetting15 != 0)
				s = " " + Resources.bundle.getString("delay");

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		detailButton = new JButton(Resources.bundle.getString("chartDetail"));
		detailButton.addActionListener(this);
		metricPanel.add(detailButton);

		this.getContentPane().add(ToolConfig.mainFrame.statusBarAlt, BorderLayout.SOUTH);

		ToolConfig.mainFrame.statusBarAlt.setPreferredSize(new Dimension(0, 22));
		this.getContentPane().add(metricPanel, BorderLayout.NORTH);
	}

	public void addOption(String name, int position, JPanel panel, ButtonGroup bg) {
		radios[position] = new JRadioButton();

		// The radio matching the current ToolConfig.columns starts selected. This happens before
		// the item listener is added, so building the dialog triggers no redraw.
		if (position == ToolConfig.columns)
			radios[ToolConfig.columns].setSelected(true);

		// Float.MAX_VALUE marks a metric with no value, which shows as the bare name. Otherwise
		// the value is appended with at most one decimal, so 12.34 shows as name(12.3).
		radios[position]
				.setText(name
						+ (media.values[position] == Float.MAX_VALUE ? ""
								: "(" + df.format(media.values[position]) + ")"));
		radios[position].setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(radios[position]);
		radios[position].addItemListener(this);
		bg.add(radios[position]);

		labels[position] = new JLabel();
		// A true valid flag shows the red icon and false shows the green one; the blank text only
		// pads the space after it.
		labels[position]
				.setIcon(ToolConfig.dialog.valid[position] ? Resources.redIcon
						: Resources.greenIcon);
		labels[position].setText("      ");

		panel.add(labels[position]);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailButton) {
			double[][] data = media.statsRows[ToolConfig.columns].rawSeries
					.getData();
			ChartDataDialog dlg = new ChartDataDialog(data);

			ToolConfig.centerWindow(dlg, dlg.getWidth(), dlg.getHeight());

			// The dialog is set modal before it is shown, so setVisible blocks until the data
			// dialog is closed.
			dlg.setModal(true);
			dlg.setVisible(true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only the SELECTED event acts. The DESELECTED event that the button group fires for the
		// previously chosen radio is ignored.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Null slots never match the source, so only created radios can be found. If none
			// matches, columns stays unchanged but the chart is still redrawn.
			for (int i = 0; i < radios.length; i++)
				if (e.getSource() == radios[i]) {
					ToolConfig.columns = i;
					break;
				}

			ToolConfig.mainFrame.showResult(false, ToolConfig.rowsOffset,
					ToolConfig.colsOffset, 0, 0, -1, -1);

			return;
		}
	}
}
