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

	JRadioButton[] radios;
	JLabel[] labels;
	JButton detailButton;
	MediaNode media;
	DecimalFormat df = new DecimalFormat("#.#");

	/**
	 * Radios are compacted: each enabled metric takes the next free position in the order DF, MLR,
	 * throughput, loss, jitter, delay. That position also indexes media.values, model.enabled and
	 * media.channels. values must be at least as long as the number of enabled metrics.
	 */
	public MetricDialog(AppWindow owner, String title, MediaNode media) {
		super();

		this.media = media;
		radios = new JRadioButton[media.values.length];
		labels = new JLabel[media.values.length];

		setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(MainFrame.view.getWidth() - 20,
				MainFrame.view.getHeight() * 3 / 4);
		getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout(0, 0));
		// A Swing component has one parent, so adding the shared chart panel and status bar here
		// moves them out of their previous container.
		panel.add(MainFrame.view.chartPanel, BorderLayout.CENTER);
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.getContentPane().add(panel, BorderLayout.CENTER);

		JPanel metricPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) metricPanel.getLayout();

		flowLayout.setHgap(0);
		flowLayout.setAlignment(FlowLayout.RIGHT);

		int counter = 0;
		ButtonGroup bg = new ButtonGroup();

		if (media.info.df) {
			addOption(" MDI DF", counter, metricPanel, bg);
			counter++;
		}

		if (media.info.mlr) {
			addOption(" MDI MLR", counter, metricPanel, bg);
			counter++;
		}

		if (media.info.throughput) {
			addOption(" " + Res.messages.getString("throughputDes"), counter,
					metricPanel, bg);
			counter++;
		}

		if (media.info.loss) {
			String s = " RTP " + Res.messages.getString("loss");

			// Protocol 2 replaces the loss label with a TCP one; any nonzero protocol drops the
			// RTP prefix for jitter and delay.
			if (media.info.protocol == 2)
				s = " TCP RR";

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		if (media.info.jitter) {
			String s = " RTP " + Res.messages.getString("jitter");

			if (media.info.protocol != 0)
				s = " " + Res.messages.getString("jitter");

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		if (media.info.delay) {
			String s = " RTP " + Res.messages.getString("delay");

			if (media.info.protocol != 0)
				s = " " + Res.messages.getString("delay");

			addOption(s, counter, metricPanel, bg);
			counter++;
		}

		detailButton = new JButton(Res.messages.getString("chartDetail"));
		detailButton.addActionListener(this);
		metricPanel.add(detailButton);

		this.getContentPane().add(MainFrame.view.statusBar, BorderLayout.SOUTH);

		MainFrame.view.statusBar.setPreferredSize(new Dimension(0, 22));
		this.getContentPane().add(metricPanel, BorderLayout.NORTH);
	}

	public void addOption(String name, int position, JPanel panel, ButtonGroup bg) {
		radios[position] = new JRadioButton();

		if (position == MainFrame.selected)
			radios[MainFrame.selected].setSelected(true);

		// Float.MAX_VALUE means no value, so no parenthesised number is shown.
		radios[position]
				.setText(name
						+ (media.values[position] == Float.MAX_VALUE ? ""
								: "(" + df.format(media.values[position]) + ")"));
		radios[position].setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(radios[position]);
		radios[position].addItemListener(this);
		bg.add(radios[position]);

		labels[position] = new JLabel();
		labels[position]
				.setIcon(MainFrame.model.enabled[position] ? Res.iconOn
						: Res.iconOff);
		labels[position].setText("      ");

		panel.add(labels[position]);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailButton) {
			double[][] data = media.channels[MainFrame.selected].series
					.toMatrix();
			ChartDialog dlg = new ChartDialog(data);

			MainFrame.placeWindow(dlg, dlg.getWidth(), dlg.getHeight());

			// Modality is set before showing, so this call blocks until the chart dialog closes.
			dlg.setModal(true);
			dlg.setVisible(true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Deselection events from the button group are ignored. Only the newly selected radio
		// updates the selection and triggers a refresh.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			for (int i = 0; i < radios.length; i++)
				if (e.getSource() == radios[i]) {
					MainFrame.selected = i;
					break;
				}

			MainFrame.view.refresh(false, MainFrame.timeline,
					MainFrame.visible, 0, 0, -1, -1);

			return;
		}
	}
}
