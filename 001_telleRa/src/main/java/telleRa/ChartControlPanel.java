/*
 * Adds or removes a second line on an existing XYPlot. The Add button opens a modal
 * RunAddChartDialog. On confirmation, createChart resolves which SettingNode and series to use and
 * loads data through PetReader when the sample window has changed. It then asks findLineData for
 * the Statistic and installs its series as dataset 1, on its own range axis with an orange
 * renderer. The Cancel button clears dataset and axis 1 again. While the dialog is open, the
 * static ScatterPanel.lastNode and ToolConfig.currentNode are replaced, and they are put back on
 * both return paths of createChart.
 */
package telleRa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartControlPanel extends JPanel implements ActionListener {
	public JLabel statusLabel;
	public JButton addButton;
	RunStatisticsTree chartSource;
	String seriesName;
	/**
	 * Window of the last PetReader load. createChart compares startPoint and the capped end with
	 * these to decide whether to read the data again.
	 */
	int sampleStart = 0, sampleStep = 0;
	XYPlot plot;
	JFrame ownerFrame;
	String dataDir;
	SettingNode treeNode;
	/**
	 * Sample window for the chart, set by the constructor. endPoint is capped at node.state.count
	 * before use.
	 */
	public int startPoint = 0, endPoint = Integer.MAX_VALUE;
	
	/**
	 * Combo indexes from the last confirmed dialog, passed into the next RunAddChartDialog so it
	 * reopens with the same choices.
	 */
	int lastStep = 0, lastMode = 0;
	public JButton cancelButton;

	/**
	 * Stores the collaborators and the sample window, and wires both buttons to this panel. No
	 * data is read until Add is pressed.
	 */
	public ChartControlPanel(XYPlot plot, RunStatisticsTree source, SettingNode node, JFrame frame, String seriesName, String dataDir,
		int startPoint, int endPoint) {
		this.plot = plot;
        chartSource = source;
        treeNode = node;
        this.ownerFrame = frame;
        this.seriesName = seriesName;
        this.dataDir = dataDir;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        addButton = new JButton(Resources.bundle.getString("addChart"));
        this.add(addButton);
        addButton.addActionListener(this);
        addButton.setPreferredSize(new Dimension(90, 24));
        cancelButton = new JButton(Resources.bundle.getString("cancelChart"));
        cancelButton.setPreferredSize(new Dimension(90, 24));
        cancelButton.addActionListener(this);
        this.add(cancelButton);
    }
	
	public void createChart() {
		// the shared selection state is swapped for the dialog and restored afterwards
		ResourceNode sourceSave = ScatterPanel.lastNode;
		SettingNode nodeSave = ToolConfig.currentNode;
		ScatterPanel.lastNode = null;
		ToolConfig.currentNode = treeNode;
		// The dialog is modal, so setVisible below blocks until the user closes it. Its confirmed,
		// selectedChart and selectedLine can be read after that.
		RunAddChartDialog chartDialog = new RunAddChartDialog(chartSource, seriesName, lastStep, lastMode, treeNode);
		chartDialog.setModal(true);
		MonitorState.centerWindow(this.ownerFrame, chartDialog, chartDialog.getWidth(), chartDialog.getHeight());
		chartDialog.setVisible(true);
		if (chartDialog.confirmed) {
			lastStep = chartDialog.groupCombo.getSelectedIndex();
			lastMode = chartDialog.chartCombo.getSelectedIndex();
			SettingNode node = treeNode;
			// With a single child, that child is used as the node holding the statistics instead
			// of treeNode itself.
			if (treeNode.getChildCount() == 1) {
				node = (SettingNode) treeNode.getChildAt(0);
			}
			MonitorResourceNode selectTreeNode = null;
			XYSeries series = null;
			if (chartDialog.selectedChart instanceof MonitorResourceNode) {
				selectTreeNode = (MonitorResourceNode) chartDialog.selectedChart;
				series = ((MonitorResourceNode)selectTreeNode).detail.series;
			}
			else {
				// Ids under 30 are the built-in counters that findLineData switches on. Higher ids
				// are handled as MonitorResourceNode.
				if (chartDialog.selectedChart.id < 30) {
					String fileName = seriesName;
					// Looks for seriesName.dpet first. If it is missing, it takes the first indexToName
					// entry whose value is seriesName and uses codeToName's name for that key instead.
					File f = new File(dataDir + "/" + seriesName + ".dpet");
					if (!f.exists()) {
						Iterator it = MonitorState.indexToName.entrySet().iterator();
						while(it.hasNext()) {
							Map.Entry entry = (Map.Entry)it.next();
							if (((String) entry.getValue()).equals(seriesName)) {
								fileName = (String) MonitorState.codeToName.get(entry.getKey());
								f = new File(dataDir + "/" + fileName + ".dpet");
								break;
							}
						}
					}
					// Restoring the shared selection before returning keeps this early exit from
					// leaving the dialog's values in place.
					if (!f.exists()) {
						InputValidator.showWarning(this, "can't find " + seriesName);
						ScatterPanel.lastNode = sourceSave;
						ToolConfig.currentNode = nodeSave;
						return;
					}
					// getNextNode walks the subtree in depth-first preorder. The first node whose
					// label equals seriesName replaces the node chosen above; if none matches,
					// that node is kept.
					SettingNode sourceNode = (SettingNode) treeNode.getNextNode();
					while (sourceNode != null) {
						if (((String) sourceNode.getUserObject()).equals(seriesName)) {
							node = sourceNode;
							break;
						}
						sourceNode = (SettingNode) sourceNode.getNextNode();
					}
					series = node.state.primary.totalCounter.series;
					// Records the resolved file name, which differs from seriesName when the
					// indexToName lookup was used.
					node.comment = fileName;
				}
				else {
					selectTreeNode = (MonitorResourceNode)chartDialog.selectedChart;
					series = ((MonitorResourceNode)selectTreeNode).detail.series;
				}
			}
			// The end point is capped at node.state.count.
			int stepUsed = endPoint > node.state.count ? node.state.count : endPoint;
			// Data is read again only when nothing is loaded yet or the window moved. For example,
			// start 0 with a capped end of 300, against a cached 0 and 200, triggers a reload.
			if (series == null || startPoint != sampleStart || stepUsed != sampleStep) {
				sampleStart = startPoint;
				int stepOld = sampleStep;
				sampleStep = stepUsed;
				PetReader task = new PetReader(false, startPoint, endPoint > node.state.count ? node.state.count : endPoint, dataDir);
				// Step stays 10 only when the end equals the start. A zero, reversed or too-large
				// end runs from start to state.count, so start 0, end 500 and count 300 gives 300. Otherwise
				// the step is end minus start.
				int step = 10;
				if (endPoint == 0 || endPoint < startPoint || endPoint > node.state.count) {
					step = node.state.count - startPoint;
				}
				else if (endPoint > startPoint) {
					step = endPoint - startPoint;
				}
				task.initChart(step);
				// Monitor resources are read through their parent host node, and built-in counters
				// through the resolved SettingNode.
				if (chartDialog.selectedChart instanceof MonitorResourceNode) {
					task.processNode((DefaultMutableTreeNode) (MonitorHostNode) selectTreeNode.getParent());
				}
				else {
					if (chartDialog.selectedChart.id < 30) {
						task.processNode((DefaultMutableTreeNode) node);
					}
					else {
						task.processNode((DefaultMutableTreeNode) (MonitorHostNode) selectTreeNode.getParent());
					}
				}
			}
			// findLineData returns null for an unmatched id or after showing a warning, and the
			// plot is then left unchanged.
			Statistic lineData = findLineData(node, chartDialog.selectedChart, chartDialog.selectedLine);
			if (lineData != null && lineData.series != null) {
				NumberAxis axis = new NumberAxis(chartDialog.selectedLine + " -- " + chartDialog.selectedChart.path);
				XYSeriesCollection dataset = new XYSeriesCollection();

				// The series key becomes the selected line name. Index 1 keeps it apart from the
				// primary dataset at index 0.
				lineData.series.setKey(chartDialog.selectedLine);
				dataset.addSeries(lineData.series);
				plot.setRangeAxis(1, axis);
				plot.setDataset(1, dataset);
				plot.mapDatasetToRangeAxis(1, 1);
	            axis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));
	            axis.setLabelFont(new Font("????", Font.PLAIN, 12));
				XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
				renderer.setBaseShapesVisible(true);
				renderer.setUseFillPaint(true);
				renderer.setSeriesShape(0, new Rectangle(0, -1, 3, 3));
				renderer.setSeriesPaint(0, Color.orange);
				plot.setRenderer(1, renderer);
				// The axis is padded by a tenth of the count-limit spread, at least 1. Limit 20
				// and count 120 give delta 10 and a range of 10 to 130. Limit 5 and count 12 give
				// delta 0, raised to 1, and a range of 4 to 13. When limit is not above delta, the
				// lower padding is dropped and the axis starts at limit.
				int delta = (lineData.count - lineData.limit) / 10;
				if (delta == 0) {
					delta = 1;
				}
				axis.setRange(lineData.limit > delta ? lineData.limit - delta : lineData.limit, lineData.count + delta);
			}
		}
		ScatterPanel.lastNode = sourceSave;
		ToolConfig.currentNode = nodeSave;
	}
	
	/**
	 * Maps the chosen chart item to a Statistic of node. A MonitorResourceNode yields its own
	 * detail, ids 1 to 21 select fixed fields of node.state, and ids 12 to 15 match key against
	 * each channel's third.label. Any exception shows a warning and null is returned, as it is for
	 * an id with no case.
	 */
	public Statistic findLineData(SettingNode node, ResourceNode child, String key) {
		try {
			if (child instanceof MonitorResourceNode) {
				MonitorResourceNode subFile = (MonitorResourceNode) child;
				return subFile.detail;				
			}
			else {
				if (child.id < 30) {
					switch (child.id) {
					case 1:
						return node.state.primary.runningCounter;
					case 2:
						return node.state.primary.successCounter;
					case 3:
						return node.state.primary.failedCounter;
					case 4:
						return node.state.primary.totalCounter;
					case 5:
						return node.state.secondary.wholeTran;
					case 6:
						return node.state.secondary.wholeTranStd;
					case 7:
						return node.state.tertiary.request;
					case 8:
						return node.state.tertiary.response;
					case 9:
						return node.state.throughput;
					case 10:
						return node.state.sendThroughput;
					// Only the first slot is used for this id.
					case 11: {
						return node.state.slots[0];
					}
					// cases 12 to 15 fall through to the next lookup when no entry matches the key
					case 12: {
						for (int i = 0; i < node.state.channels.length; i++) {
							if (node.state.channels[i].third.label.equals(key)) {
								return node.state.channels[i].third;
							}
						}
					}
					case 13: {
						for (int i = 0; i < node.state.channels.length; i++) {
							if (node.state.channels[i].third.label.equals(key)) {
								return node.state.channels[i].fourth;
							}
						}
					}
					case 14: {
						for (int i = 0; i < node.state.channels.length; i++) {
							if (node.state.channels[i].third.label.equals(key)) {
								return node.state.channels[i].first;
							}
						}
					}
					case 15: {
						for (int i = 0; i < node.state.channels.length; i++) {
							if (node.state.channels[i].third.label.equals(key)) {
								return node.state.channels[i].second;
							}
						}
					}
					case 16:
						return node.state.extra.successConnection;
					case 17:
						return node.state.extra.failedConnection;
					case 18:
						return node.state.extra.connectionTime;
					case 19:
						return node.state.extra.running;
					case 20:
						return node.state.other.success;
					case 21:
						return node.state.other.failed;
					}
				}
				else {
					return ((MonitorResourceNode)child).detail;
				}
			}
		}
		catch (Exception e) {
			InputValidator.showWarning(this, "line not exists. Exception: " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Cancel removes only the secondary axis and dataset, so the primary line at index 0 stays.
	 * lastStep and lastMode are kept for the next Add.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == addButton) {
			createChart();
		}
		else if (evt.getSource() == cancelButton) {
			plot.setDataset(1, null);
			plot.setRangeAxis(1, null);
		}
	}


}
