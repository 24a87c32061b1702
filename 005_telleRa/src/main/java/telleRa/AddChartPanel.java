/*
 * Shows an Add and a Cancel button that put a second series onto an existing XYPlot or take it off
 * again. Add opens a modal dialog to pick the data, finds the series, loads it through
 * PetDataReader when the wanted range differs from the last one loaded, and binds it to dataset,
 * renderer and range axis index 1. Cancel clears index 1. For the length of addChart, the static
 * LogPanel.selectedNode and ToolConfig.currentTask are replaced and then put back on every exit
 * path.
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

public class AddChartPanel extends JPanel implements ActionListener {
	public JLabel label;
	public JButton addButton;
	public JButton cancelButton;
	StatisticsTree tree;
	TaskNode node;

	String selectedName;
	/**
	 * Indices chosen in the last confirmed dialog, passed into the next AddChartDialog.
	 */
	int selectedSeriesIndex = 0;
	int selectedAxisIndex = 0;

	/**
	 * Range last handed to PetDataReader, compared with start and the clamped end to decide
	 * whether a reload is needed.
	 */
	int currentStart = 0;
	int currentEnd = 0;

	XYPlot plot;
	JFrame frame;
	public int start = 0;
	public int end = Integer.MAX_VALUE;

	String dataDir;

	/**
	 * currentStart and currentEdn go into start and end, not into currentStart and currentEnd,
	 * which stay at 0. So the first add loads data unless the clamped range is also 0 to 0.
	 */
	public AddChartPanel(XYPlot plot, StatisticsTree tree,
			TaskNode node, JFrame frame, String selectedName,
			String dataDir, int currentStart, int currentEdn) {
		this.plot = plot;
		this.tree = tree;
		this.node = node;
		this.frame = frame;
		this.selectedName = selectedName;
		this.dataDir = dataDir;
		this.start = currentStart;
		this.end = currentEdn;

		addButton = new JButton(Resources.bundle.getString("addChart"));
		this.add(addButton);
		addButton.addActionListener(this);
		addButton.setPreferredSize(new Dimension(90, 24));

		cancelButton = new JButton(Resources.bundle.getString("cancelChart"));
		cancelButton.setPreferredSize(new Dimension(90, 24));
		cancelButton.addActionListener(this);
		this.add(cancelButton);
	}

	public void addChart() {

		// Saves the shared static selection so it can be restored whether the dialog is confirmed,
		// cancelled or the data file is missing.
		ResourceNode tmpOwner = LogPanel.selectedNode;
		TaskNode tmpNode = ToolConfig.currentTask;

		// Set before the dialog is built, so the dialog sees this panel's task and no resource
		// selection.
		LogPanel.selectedNode = null;
		ToolConfig.currentTask = this.node;

		AddChartDialog dlg = new AddChartDialog(this.tree,
				this.selectedName, this.selectedSeriesIndex,
				this.selectedAxisIndex, node);
		dlg.setModal(true);
		Settings
				.centerWindow(this.frame, dlg, dlg.getWidth(), dlg.getHeight());
		dlg.setVisible(true);
		if (dlg.confirmed) {
			selectedSeriesIndex = dlg.groupBox.getSelectedIndex();
			selectedAxisIndex = dlg.chartBox.getSelectedIndex();
		} else {
			LogPanel.selectedNode = tmpOwner;
			ToolConfig.currentTask = tmpNode;
			return;
		}

		XYSeries series = null;

		ItemNode hostChild = null;
		TaskNode currentNode = node;
		// A task with exactly one child is replaced by that child as the default data source.
		if (currentNode.getChildCount() == 1) {
			currentNode = (TaskNode) currentNode.getChildAt(0);
		}

		if (dlg.selectedChart instanceof ItemNode) {
			hostChild = (ItemNode) dlg.selectedChart;

			series = hostChild.node.chartSeries;
		} else {
			// Kinds of 30 and above are handled as resource children; data of such a kind must be
			// a ItemNode or the cast throws.
			if (dlg.selectedChart.id >= 30) {
				hostChild = (ItemNode) dlg.selectedChart;
				series = hostChild.node.chartSeries;
			} else {
				String text = selectedName;
				// Looks first for a file named after selectedName. Failing that, it finds the key
				// whose integerStringMap2 value equals selectedName and tries the integerStringMap
				// label under that key. text keeps whichever label was used and becomes
				// seriesLabel.
				File f = new File(dataDir + "/" + selectedName + ".dpet");
				if (!f.exists()) {
					// 按另一标签查找对应的数据文件
					Iterator<Map.Entry<Integer, String>> it = Settings.integerStringMap2
							.entrySet().iterator();
					Map.Entry<Integer, String> entry = null;
					String oldLabel = null;
					while (it.hasNext()) {
						entry = it.next();
						if (entry.getValue().equals(this.selectedName)) {
							oldLabel = Settings.integerStringMap.get(entry
									.getKey());
							text = oldLabel;
							f = new File(dataDir + "/" + oldLabel + ".dpet");
							break;
						}
					}
				}
				if (!f.exists()) {
					InputFilters.showWarning(this, "can't find " + selectedName);
					LogPanel.selectedNode = tmpOwner;
					ToolConfig.currentTask = tmpNode;
					return;
				}

				// Walks the tree in preorder after node and takes the first task whose user object
				// equals selectedName. With no match, currentNode keeps the value chosen above.
				TaskNode nextNode = (TaskNode) node.getNextNode();
				while (nextNode != null) {
					if (((String) nextNode.getUserObject())
							.equals(this.selectedName)) {
						currentNode = nextNode;
						break;
					}
					nextNode = (TaskNode) nextNode.getNextNode();
				}
				series = currentNode.metrics.requestStats.totalCounter.chartSeries;
				currentNode.seriesLabel = text;

			}
		}

		// Clamps end to currentNode.metrics.count; e.g. an end of Integer.MAX_VALUE with a limit of 600
		// gives 600.
		int mEndIndex = this.end > currentNode.metrics.count ? currentNode.metrics.count
				: this.end;

		if (series == null || this.start != this.currentStart
				|| mEndIndex != this.currentEnd) { // 等于null,起始\结束位置有变化
			// Records the range before loading, so the next add with the same range and a non-null
			// series skips the reload.
			this.currentStart = this.start;
			int oldEnd = this.currentEnd;
			this.currentEnd = mEndIndex;

			PetDataReader task = new PetDataReader(
					false,
					this.start,
					this.end > currentNode.metrics.count ? currentNode.metrics.count
							: this.end, dataDir);

			// The count of entries to read is taken from the range. With start 100, end 400 and
			// count 600 this gives 300. With end Integer.MAX_VALUE or end 0 it gives count minus
			// start, here 500. If end equals start, the default of 10 stays.
			int tryTime = 10;
			if (this.end == 0 || this.end < this.start
					|| this.end > currentNode.metrics.count)
				tryTime = currentNode.metrics.count - this.start;
			else if (this.end > this.start)
				tryTime = this.end - this.start;

			task.start(tryTime);

			// Resource children are loaded through their parent agent node, and task data through
			// the task node.
			if (dlg.selectedChart instanceof ItemNode) {
				task.processNode((DefaultMutableTreeNode) (MonitorAgentNode) hostChild
						.getParent());
			} else if (dlg.selectedChart.id >= 30) {
				task.processNode((DefaultMutableTreeNode) (MonitorAgentNode) hostChild
						.getParent());
			} else
				task.processNode((DefaultMutableTreeNode) currentNode);
		}

		// Picked only after the load, so the series reflects the range just read.
		StatsRecorder set = getSeries(currentNode, dlg.selectedChart, dlg.selectedLine);
		if (set != null && !(set.chartSeries == null)) {

			NumberAxis axis2 = new NumberAxis(dlg.selectedLine + " -- "
					+ dlg.selectedChart.path);
			XYSeriesCollection ds2 = new XYSeriesCollection();
			// Renames the series to the chosen line, so the legend shows the line rather than its
			// earlier key.
			set.chartSeries.setKey(dlg.selectedLine);
			ds2.addSeries(set.chartSeries);

			// Index 1 holds the secondary series. Index 0 is left to the plot's primary data, and
			// Cancel clears only index 1.
			plot.setRangeAxis(1, axis2);
			plot.setDataset(1, ds2);
			plot.mapDatasetToRangeAxis(1, 1);
			axis2.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));

			axis2.setLabelFont(new Font("????", Font.PLAIN, 12));
			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
			renderer2.setBaseShapesVisible(true);
			renderer2.setUseFillPaint(true);

			renderer2.setSeriesShape(0, new Rectangle(0, -1, 3, 3));
			renderer2.setSeriesPaint(0, Color.orange);

			plot.setRenderer(1, renderer2);

			// Pads the axis by a tenth of the span. With sumB 1000 and minB 100, delta is 90 and
			// the range is 10 to 1090. With minB 50 the lower bound stays at 50, since 50 is not
			// above delta. A span under 10 gives delta 0, which becomes 1 so the range is never
			// flat.
			int delta = (int) ((set.sumB - set.minB) / 10.0);
			if (delta == 0)
				delta = 1;

			axis2.setRange(
					set.minB > delta ? (set.minB - delta) : set.minB,
					set.sumB + delta);
		}

		LogPanel.selectedNode = tmpOwner;
		ToolConfig.currentTask = tmpNode;
	}
	
	/**
	 * 获取<DPET>中的相应元素
	 * 
	 * @param node
	 *            代表某一资源的节点
	 * @param key
	 *            用户选择的监控项目的具体属性
	 */
	public StatsRecorder getSeries(TaskNode node,
			ResourceNode data, String key) {
		try {
			// Resource children and kinds 30 and above yield the child's own data. Kinds below 30
			// map to fixed members of node.metrics, and unknown ones to null.
			if (data instanceof ItemNode) {
				return ((ItemNode) data).node;
			}

			if (data.id < 30) {
				switch (data.id) {
				case 1:
					return node.metrics.requestStats.runningCounter;
				case 2:
					return node.metrics.requestStats.successCounter;
				case 3:
					return node.metrics.requestStats.failedCounter;
				case 4:
					return node.metrics.requestStats.totalCounter;
				case 5:
					return node.metrics.latencyStats.wholeTran;
				case 6:
					return node.metrics.latencyStats.wholeTranStd;
				case 7:
					return node.metrics.ioStats.request;
				case 8:
					return node.metrics.ioStats.response;
				case 9:
					return node.metrics.throughputStats;
				case 10:
					return node.metrics.sendThroughputStats;

				case 11:
					return node.metrics.channelStats[0];
				// Cases 12 to 15 find the group whose pane11 name equals key and return pane11,
				// pane10, pane9 or pane8 of it. With no matching group they fall back to
				// memoryStats.success.
				case 12: {
					for(int i=0;i<node.metrics.groupStats.length;i++)
						if(node.metrics.groupStats[i].pane11.name.equals(key))
							return node.metrics.groupStats[i].pane11;
					return node.metrics.memoryStats.success;
				}
				case 13:{
					for(int i=0;i<node.metrics.groupStats.length;i++)
						if(node.metrics.groupStats[i].pane11.name.equals(key))
							return node.metrics.groupStats[i].pane10;
					return node.metrics.memoryStats.success;
				}
				case 14:{
					for(int i=0;i<node.metrics.groupStats.length;i++)
						if(node.metrics.groupStats[i].pane11.name.equals(key))
							return node.metrics.groupStats[i].pane9;
					return node.metrics.memoryStats.success;
				}
				case 15:{
					for(int i=0;i<node.metrics.groupStats.length;i++)
						if(node.metrics.groupStats[i].pane11.name.equals(key))
							return node.metrics.groupStats[i].pane8;
					return node.metrics.memoryStats.success;
				}
				case 16:
					return node.metrics.memoryStats.success;
				case 17:
					return node.metrics.memoryStats.failed;
				case 18:
					return node.metrics.memoryStats.connectionTime;
				case 19:
					return node.metrics.memoryStats.running;
				
				case 20:
					return node.metrics.cpuStats.success;
				case 21:
					return node.metrics.cpuStats.failed;
				default:
					return null;
				}
			} else {
				// A kind of 30 or above that is not an ItemNode throws here. The catch then shows
				// a warning and the method returns null.
				ItemNode child = (ItemNode) data;
				return child.node;
			}
		} catch (Exception e) {
			InputFilters.showWarning(
					this,
					"line not exists. Exception: "
							+ e.getMessage());
		}

		return null;
	}

	/**
	 * Cancel only empties index 1, and addChart leaves the shared statics untouched when it
	 * returns.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.addButton) {
			addChart();
		} else if (e.getSource() == this.cancelButton) {
			plot.setDataset(1, null);
			plot.setRangeAxis(1, null);
		}
	}

}
