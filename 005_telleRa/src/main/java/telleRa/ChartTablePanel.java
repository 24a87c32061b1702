/*
 * Shows a line chart of three value series over record ids, with a three-row table and a slider
 * below it, all kept in step on one selected record. onDataReceived parses a byte buffer on the
 * event thread into DataRecord objects, appends their values to the series and rescales both range
 * axes. Moving the slider moves the chart's domain crosshair, and each finished chart redraw maps
 * the crosshair back to a record index, syncs the slider and fills the table with that record and
 * its neighbours. currentIndex is the state these paths share so they do not keep re-triggering
 * each other. Check boxes toggle series visibility, and two buttons export the records or open a
 * detail dialog.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * Listens to its own chart's redraw progress, the check boxes, the slider and both buttons; each
 * handler tells sources apart by comparing event.getSource() with its fields.
 */
public class ChartTablePanel extends JPanel implements ChartProgressListener,
		ItemListener, ChangeListener, ActionListener {
	Object[][] tableData;
	JTable table;
	GridTableModel model;
	public XYSeries series[];
	public XYSeriesCollection[] datasets;
	public ChartPanel chartPanel;
	public JFreeChart chart;
	/**
	 * leftAxis scales series 0 and 1 and rightAxis scales series 2; onDataReceived resets both
	 * lower bounds on every buffer.
	 */
	NumberAxis leftAxis, rightAxis;
	public JSlider slider;
	/**
	 * These hold x values (record.id) of the first and last received points, not list indices.
	 */
	int firstIndex = 1;
	int lastIndex = 9;
	/**
	 * Null until the first onDataReceived; afterwards it holds every parsed record in arrival
	 * order, so a list index equals a slider position and a series item index.
	 */
	ArrayList<DataRecord> records = null;
	public JPanel optionsPanel;
	public JCheckBox firstCheck;
	public JCheckBox secondCheck;
	public JCheckBox thirdCheck;
	XYLineAndShapeRenderer leftRenderer;
	XYLineAndShapeRenderer rightRenderer;
	/**
	 * List index of the record under the crosshair, compared by stateChanged and chartProgress to
	 * decide whether anything moved.
	 */
	int currentIndex = 0;
	public JLabel infoLabel;
	public JPanel headerPanel;
	public JButton exportButton, detailButton;
	boolean detailed = true;
	Window owner;

	public ChartTablePanel(Window owner, GridTableModel model,
			boolean detailed) {
		super(new BorderLayout());
		this.owner = owner;
		this.model = model;
		this.detailed = detailed;
		// Both arrays must exist before createChart, which fills them through createSeries, so
		// this order matters.
		datasets = new XYSeriesCollection[2];
		series = new XYSeries[3];
		chart = createChart();
		chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(600, 250 + 20));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		CompoundBorder cb = BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder());
		chartPanel.setBorder(cb);
		add(chartPanel);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setPreferredSize(new Dimension(400, 120 + 25));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		headerPanel = new JPanel();
		headerPanel.setBorder(new EmptyBorder(0, 0, 0, 20));
		tablePanel.add(headerPanel, BorderLayout.NORTH);
		headerPanel.setLayout(new BorderLayout(0, 0));

		infoLabel = new JLabel("");
		headerPanel.add(infoLabel, BorderLayout.CENTER);
		infoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		optionsPanel = new JPanel();
		headerPanel.add(optionsPanel, BorderLayout.WEST);
		optionsPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
		FlowLayout fl_optionsPanel = (FlowLayout) optionsPanel.getLayout();
		fl_optionsPanel.setHgap(40);
		fl_optionsPanel.setAlignment(FlowLayout.LEFT);
		// The three check boxes take the names of model columns 3 to 5 and the same colours as the
		// series paints set in createChart; model.columnNames needs at least six entries.
		firstCheck = new JCheckBox(" " + model.columnNames[3]);
		firstCheck.setForeground(Color.BLUE);
		optionsPanel.add(firstCheck);
		firstCheck.setSelected(true);
		firstCheck.addItemListener(this);
		secondCheck = new JCheckBox(" " + model.columnNames[4]);
		secondCheck.setForeground(new Color(255, 0, 0));
		optionsPanel.add(secondCheck);
		secondCheck.setSelected(true);
		secondCheck.addItemListener(this);
		thirdCheck = new JCheckBox(" " + model.columnNames[5]);
		thirdCheck.setForeground(new Color(34, 139, 34));
		optionsPanel.add(thirdCheck);
		thirdCheck.setSelected(true);
		thirdCheck.addItemListener(this);

		exportButton = new JButton(Resources.bundle.getString("export") + " Excel");
		exportButton.setPreferredSize(new Dimension(120, 22));
		optionsPanel.add(exportButton);

		detailButton = new JButton(Resources.bundle.getString("chartDetail"));
		detailButton.setPreferredSize(new Dimension(120, 22));
		optionsPanel.add(detailButton);
		exportButton.addActionListener(this);
		detailButton.addActionListener(this);

		table = new JTable(model);
		tablePanel.add(new JScrollPane(table));
		// This is a placeholder range until onDataReceived sets the maximum to the last record's
		// index.
		slider = new JSlider(0, 1, 0);
		slider.addChangeListener(this);

		// Only a scroll of exactly three units moves the slider, one step at a time: -3 steps back
		// and 3 steps forward, and the value stops at either end.
		slider.addMouseWheelListener(new MouseWheelListener() {

			public void mouseWheelMoved(MouseWheelEvent e) {
				if (-3 == e.getUnitsToScroll()) {
					int v = slider.getValue();
					if (v == slider.getMinimum())
						return;
					slider.setValue(v - 1);

				} else if (3 == e.getUnitsToScroll()) {
					int v = slider.getValue();
					if (v == slider.getMaximum())
						return;
					slider.setValue(v + 1);
				}
			}

		});

		tablePanel.add(slider, BorderLayout.SOUTH);
		add(tablePanel, BorderLayout.SOUTH);
		// Registered last, once the slider, table and series that chartProgress reads all exist.
		chart.addProgressListener(this);
	}

	/**
	 * Puts the crosshair on the exact x of the item at list position pos and ignores positions
	 * past the last item. The crosshair change causes a redraw, so chartProgress runs again, finds
	 * the same index and only refreshes the table.
	 */
	public void moveCrosshair(int pos) {
		if (pos >= series[0].getItemCount())
			return;
		// Set before the crosshair moves, so the redraw it causes sees no index change and does
		// not push the slider again.
		currentIndex = pos;
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainCrosshairValue(series[0].getDataItem(pos).getXValue());
	}

	/**
	 * Layout: an int at 0, a short point count at 4, then pointCount records, each read by
	 * read, which returns the next offset. Parsing runs later on the event thread, so the
	 * array must stay unchanged until then. Records and series points accumulate across calls.
	 */
	public void onDataReceived(final byte[] data) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int totalMilliSeconds = ByteFileUtil.getValue(data, 0, 4);
				short pointCount = (short) ByteFileUtil.getValue(data, 4, 2);
				StringBuilder buf = new StringBuilder(96);
				buf.append("<html>");
				buf.append("<font color=blue>");
				buf.append(Resources.bundle.getString("requestURLTime")).append(": ");
				buf.append(totalMilliSeconds).append(" ").append(
						Resources.bundle.getString("second"));
				buf.append("</font>");
				buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				buf.append(Resources.bundle.getString("pointNumber"))
						.append(": ");
				buf.append(pointCount).append("</html>");
				infoLabel.setText(buf.toString());
				// Created once; later calls append to the same list, so list indices continue
				// across buffers.
				if (records == null) {
					records = new ArrayList<DataRecord>(pointCount + 1);
				}
				// records start after the 4-byte time and 2-byte count header
				int offset = 6;
				// These minimums cover only the points in this buffer.
				float minValueA = Float.MAX_VALUE;
				float minValueB = Float.MAX_VALUE;
				int minValueC = Integer.MAX_VALUE;
				for (int i = 0; i < pointCount; i++) {
					DataRecord record = new DataRecord();
					offset = record.read(data, offset);
					records.add(record);
					if (minValueA > record.ratio)
						minValueA = record.ratio;
					if (minValueB > record.flags)
						minValueB = record.flags;
					if (minValueC > record.count)
						minValueC = record.count;
					// lastIndex ends as the id of the newest record; firstIndex is set only for
					// the first record ever stored.
					lastIndex = record.id;
					if (records.size() == 1)
						firstIndex = record.id;
					series[0].add(record.id, record.ratio);
					series[1].add(record.id, record.flags);
					series[2].add(record.id, record.count);
				}
				// Slider positions are list indices 0 to size-1; each buffer resets the selection
				// to the first record.
				slider.setMaximum(records.size() - 1);
				slider.setValue(0);
				currentIndex = 0;
				// The left axis starts one below the smaller of the ratio and flags minimums, or
				// at 0 when that minimum is 0: minimums 12.5 and 3 give a lower bound of 2.
				if (minValueA > minValueB)
					leftAxis
							.setLowerBound(minValueB == 0 ? 0.0 : minValueB - 1);
				else
					leftAxis
							.setLowerBound(minValueA == 0 ? 0.0 : minValueA - 1);
				// The right axis starts about a tenth below the count minimum, using integer
				// division: a minimum of 95 gives 95 - 9 = 86.
				rightAxis.setLowerBound(minValueC - minValueC / 10);
			}
		});
	}

	/**
	 * Writes record.getValue(0) to getValue(4) into columns 1 to 5 of the row, or blanks them for
	 * null; column 0 is left unchanged.
	 */
	public void setRow(int row, DataRecord record) {
		for (int i = 0; i < 5; i++) {
			model.setValueAt(record == null ? "" : record.getValue(i), row,
					i + 1);
		}
	}

	/**
	 * A value equal to currentIndex is ignored; any other value moves the crosshair to that
	 * record.
	 */
	public void stateChanged(ChangeEvent event) {
		int current = slider.getValue();
		if (current != currentIndex) {
			moveCrosshair(current);
		}
	}

	/**
	 * Runs after every finished redraw, including one after a click on the plot moves the
	 * crosshair, and turns the crosshair's x value back into a list index.
	 */
	public void chartProgress(ChartProgressEvent event) {
		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
			return;
		}
		if (chartPanel != null) {
			JFreeChart chart = chartPanel.getChart();
			if (chart == null)
				return;
			XYPlot plot = (XYPlot) chart.getPlot();
			int crossValue = (int) Math.round(plot.getDomainCrosshairValue());
			int newIndex = 0;
			// Equality means the ids run one per record from firstIndex, so the index is a plain
			// subtraction; otherwise there are gaps and a search is needed.
			if (lastIndex - firstIndex != slider.getMaximum()) {
				// x values are not contiguous: search back for the nearest point
				int start = crossValue - firstIndex;
				if (start > slider.getMaximum())
					start = slider.getMaximum();
				List items = series[0].getItems();
				for (int i = start; i >= 0; i--) {
					XYDataItem xyItem = (XYDataItem) items.get(i);
					if (xyItem.getX().intValue() <= crossValue) {
						newIndex = i;
						break;
					}
				}
			} else {
				// Example: firstIndex 5 and crossValue 8 give index 3, then it is clamped to the
				// slider range.
				newIndex = crossValue - firstIndex;
				if (newIndex > slider.getMaximum())
					newIndex = slider.getMaximum();
				if (newIndex < 0)
					newIndex = 0;
			}
			if (currentIndex != newIndex) {
				// setValue fires stateChanged while currentIndex still holds the old index, so
				// moveCrosshair puts the crosshair onto the chosen point.
				slider.setValue(newIndex);
				currentIndex = newIndex;
			}
			// Row 0 shows the selected record, row 1 the one before and row 2 the one after, with
			// the missing neighbour blanked at either end. At least two records are needed so that
			// both neighbour lookups exist.
			if (records != null && records.size() > 1) {
				if (newIndex == 0) {
					setRow(0, records.get(newIndex));
					setRow(1, null);
					setRow(2, records.get(newIndex + 1));
				} else if (newIndex == slider.getMaximum()) {
					setRow(0, records.get(newIndex));
					setRow(1, records.get(newIndex - 1));
					setRow(2, null);
				} else {
					setRow(0, records.get(newIndex));
					setRow(1, records.get(newIndex - 1));
					setRow(2, records.get(newIndex + 1));
				}
				table.updateUI();
			}
		}
	}

	/**
	 * Index 0 builds the left-axis dataset from series 0 and 1 (model columns 3 and 4); any other
	 * index builds the right-axis dataset from series 2 (column 5).
	 */
	public void createSeries(int index) {
		datasets[index] = new XYSeriesCollection();
		if (index == 0) {
			series[0] = new XYSeries(model.columnNames[3]);
			series[1] = new XYSeries(model.columnNames[4]);
			datasets[index].addSeries(series[0]);
			datasets[index].addSeries(series[1]);
		} else {
			series[2] = new XYSeries(model.columnNames[5]);
			datasets[index].addSeries(series[2]);
		}
	}

	/**
	 * Dataset 0 uses the factory renderer and the left axis. Dataset 1 gets its own renderer and a
	 * second range axis through mapDatasetToRangeAxis, so counts are scaled apart from the other
	 * two series. The crosshair is not locked to data, so a click can place it between points, and
	 * chartProgress then chooses the record index.
	 */
	public JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createXYLineChart("", // title
				model.columnNames[1], // x-axis label
				Resources.bundle.getString("second"), // y-axis label
				null, // data
				PlotOrientation.VERTICAL, true, // create legend?
				true, // generate tooltips?
				false // generate URLs?
				);
		XYPlot plot = (XYPlot) chart.getPlot();
		for (int i = 0; i < 2; i++) {
			createSeries(i);
			if (i == 0) {
				plot.setDataset(datasets[i]);
				leftAxis = (NumberAxis) plot.getRangeAxis(0);
				styleAxis(leftAxis);
				NumberAxis numAxis = (NumberAxis) plot.getDomainAxis(0);
				styleAxis(numAxis);
			} else {
				plot.setDataset(i, datasets[i]);
				rightAxis = new NumberAxis(model.columnNames[5]);
				styleAxis(rightAxis);
				plot.setRangeAxis(i, rightAxis);
				plot.mapDatasetToRangeAxis(i, i);
				rightRenderer = new XYLineAndShapeRenderer(true, false);
				rightRenderer.setSeriesPaint(0, new Color(34, 139, 34));
				plot.setRenderer(i, rightRenderer);
				styleRenderer(rightRenderer);
			}
		}
		chart.getLegend().visible = false;
		chart.setBackgroundPaint(null);
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(null);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(false);
		// This is the renderer the factory made for dataset 0; its series 0 and 1 match firstCheck
		// and secondCheck.
		leftRenderer = (XYLineAndShapeRenderer) plot.getRenderer();
		leftRenderer.setSeriesPaint(0, Color.BLUE);
		leftRenderer.setSeriesPaint(1, new Color(255, 0, 0));
		styleRenderer(leftRenderer);

		return chart;
	}

	/**
	 * Integer tick units keep the ticks on whole numbers, which matches the integer record ids on
	 * the domain axis.
	 */
	public void styleAxis(NumberAxis numAxis) {
		numAxis.setTickLabelFont(new java.awt.Font("sans-serif",
				java.awt.Font.PLAIN, 12));
		numAxis.setLabelFont(new java.awt.Font("????", java.awt.Font.PLAIN, 12));
		numAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	}

	/**
	 * Shapes are shown at every point, and series 0 of this renderer gets a 5x5 square marker.
	 */
	public void styleRenderer(XYLineAndShapeRenderer renderer) {
		renderer.setBaseShapesVisible(true);
		renderer.setUseFillPaint(true);
		renderer.setSeriesShape(0, new Rectangle(0, -1, 5, 5));
	}

	/**
	 * Series indices are counted per renderer, so the third series is index 0 in rightRenderer.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == firstCheck) {
			leftRenderer.setSeriesVisible(0, firstCheck.isSelected());
		} else if (event.getSource() == secondCheck) {
			leftRenderer.setSeriesVisible(1, secondCheck.isSelected());
		} else if (event.getSource() == thirdCheck) {
			rightRenderer.setSeriesVisible(0, thirdCheck.isSelected());
		}
	}

	/**
	 * Export returns only on cancel; any other chooser result writes the records and column names
	 * to the chosen path in a later event-thread task. The detail dialog is modal, so setVisible
	 * blocks until it closes.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == exportButton) {
			FileChooserDialog efc = new FileChooserDialog(owner, ".",
					"Save File", "Log File", new String[] { "xls", "xlsx" },
					false);
			if (efc.result == JFileChooser.CANCEL_OPTION)
				return;
			final String path = efc.selectedFile.getAbsolutePath();
			Object result = null;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new ExcelWriter(path).writeRecords(records, model.columnNames);
				}
			});
		} else if (event.getSource() == detailButton) {
			ChartDetailDialog dialog = new ChartDetailDialog(owner,
					model.columnNames, records, detailed);
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}
}
