package telleRa;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mybase64.BASE64Encoder;

/** Creates a report (in HTML format) **/

public class ReportCreator implements Runnable {

	/** Pointer to main frame **/

	RunMainFrame frame;

	/** Fake output writer - in order to reuse original drawing methods **/

	TimeChart writer;

	/** Text in a HTML page **/

	ArrayList<Statistic> items = new ArrayList<Statistic>();

	/** Current HTML page **/
	
	int fileIndex = 1;

	/** Base name of an image file **/

	String title = null;

	/** Base path of report directory **/

	String reportPath = null;

	/** Writes index.html page containing tree with exported pages **/

	RunReportIndex index;

	/** Progress dialog showing current progress of report generation **/

	ReportBuildProgressDialog progress;

	/** Constructor **/

	public ReportCreator(RunMainFrame frame, String imageFile, ReportBuildProgressDialog progress) {

		// set frame

		this.frame = frame;

		// save image file base name

		this.title = imageFile;

		// progress dialog

		this.progress = progress;

		// set report path

		this.reportPath = ToolConfig.baseName + "/report";

		// writer used to render the exported pages

		writer = new TimeChart(1, frame);
		// This one writer is opened once and reused for every page.
		writer.applyColors();
	}

	/** Starts creation thread **/

	public void run() {

		try {

			// displays state

			progress.label.setText(" " + Resources.bundle.getString("createfile"));

			// creates report directory if needed

			ensureReportDir();

			// sets default progress value

			progress.progress = 5;
			progress.progressBar.setValue(progress.progress);

			// creates the index page writer

			index = new RunReportIndex(reportPath);

			// copy web client app needed for report view to report directory

			try {

				// display status
				progress.label.setText(" " + Resources.bundle.getString("webDetail"));

				// copy selected web pages for exported studies
				LogAnalyzer il = new LogAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
				il.setModes(progress.owner.checkRemoteFiles(), false);

				// copy needed documentation files
				il.doAnalysis(frame, ToolConfig.count3, ToolConfig.indexCache);

				// add each name to the index and write its detail page
				String[] ss = new AnalysisFrame().orderedNames();
				for (int i = 0; i < ss.length && ss[i] != null; i++) {
					// The UTF-8 bytes of each name are Base64-encoded, and the index and the
					// detail page both receive this same key.
					String names = new BASE64Encoder().encode(ss[i].getBytes("utf-8"));
					index.addDetail(ss[i], names, 10000 + i);
					new ResultHtmlBuilder(reportPath, ss[i], names).generate();
				}

			} catch (Exception e) {
				// A failure while copying or writing detail pages is only logged, and chart pages
				// are still generated.
				AnalysisLog.error(getSourceName(), "create detail report", e);
			}

			// update progress

			progress.progress = 10;
			progress.progressBar.setValue(progress.progress);

			progress.label.setText(" " + Resources.bundle.getString("createhtml"));

			// remember current chart

			SettingNode savedNode = ToolConfig.currentNode;

			// remember current selection

			ResourceNode savedItem = RunStatisticsTree.lastNode;

			// update frame view

			if (frame.savedItems != null) {
				frame.restoreSeries();
				frame.plotChart(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
			}

			// process selected chart tables in data result table

			processNodes();

			// finish the index page

			index.write();

			// creates html main page and resource directory

			new RunSummaryReport(reportPath).generate();

			// restore old parameters so save project works properly after
			// creating report

			ToolConfig.currentNode = savedNode;
			// These values are restored only when no exception occurs. Otherwise they keep the
			// last processed node and item.
			RunStatisticsTree.lastNode = savedItem;
		}

		// Catches exception creating and writing report files

		catch (Exception e) {
			// After any failure the dialog is still completed and closed, and the location message
			// is still shown.
			AnalysisLog.error(getSourceName(), "", e);
		}

		// Completes progress bar

		progress.progressBar.setValue(100);

		// Closes progress dialog

		progress.dispose();

		// Displays message after creating report files

		JOptionPane.showConfirmDialog(frame, Resources.bundle.getString("reportLoc") + " '"
				+ reportPath.replace("/", "\\") + "'", "Hint", JOptionPane.DEFAULT_OPTION);
	}

	/** Copies report directory if it does not exist **/

	public void ensureReportDir() throws Exception {

		// if report directory does not exist in current project directory

		if (!new File(reportPath).exists()) {

			// copy report directory from application directory to working
			// directory

			new FileCopier().copyDir("./workspace/Analysis/report", reportPath);
		}
	}

	/** Process selected charts **/

	public void processNodes() {

		// gets node count

		int count = frame.treePanel.model.rows.size();

		// counts the number of checked nodes

		int checkCount = 0;

		// Increments count of selected charts

		for (int i = 0; i < count; i++) {
			SettingNode node = frame.treePanel.model.rows.get(i);
			if (node.editable)
				checkCount++;
		}

		// Processes each checked chart and advances progress

		for (int i = 0; i < count; i++) {
			SettingNode node = frame.treePanel.model.rows.get(i);
			if (node.editable) {
				// processNodes passes this node through ToolConfig.currentNode, which processTree
				// hands to processLeaf.
				ToolConfig.currentNode = node;
				index.addGroup(node);
				// This is an equal share of 80 percent for each checked node, e.g. 3 checked nodes
				// give 26 each (78 in total), so line 234 sets the bar to 90 afterwards.
				// checkCount is at least 1 here, because only checked nodes reach this line.
				int interval = (int) (80 / (double) checkCount);
				processTree(interval);
				progress.progress += interval;
				progress.progressBar.setValue(progress.progress);

			}
		}

		progress.progressBar.setValue(90);
	}

	/** Processes elements of the tree **/

	public void processTree(int interval) {

		// get root

		ResourceNode current = (ResourceNode) frame.monitorTree.rootNode.getNextNode();
		// This counts only the root's direct children, while the loop walks every descendant in
		// preorder.
		int count = frame.monitorTree.rootNode.getChildCount();

		// enumerates tree sequentially

		int progressSum = 0;

		while (current != null) {

			// if current element is leaf and is also selected
			// then create page for current element and write it

			if (current.isLeaf() && current.enabled) {

				// The currently selected chart

				RunStatisticsTree.lastNode = current;

				// Adds selected chart to index

				index.addChart((String) current.getUserObject(), fileIndex);

				// processes leaves (list of charts and views on charts)

				processLeaf(ToolConfig.currentNode);

			} else {

				// if current element is node and it is included
				// then add node to index

				if (current.enabled) {
					index.addFolder(current);
					// This is integer division, e.g. interval 26 and 4 root children advance 6 per
					// included inner node. The first step adds nothing because progressSum starts
					// at 0. A root with no children yields a null first node, so count is never 0
					// here.
					progress.progressBar.setValue(progress.progress + ((int) interval / count) * progressSum);
					progressSum++;
				}
			}

			// skip to next element

			current = (ResourceNode) current.getNextNode();
		}
	}

	/** Process leaves (charts and data views) **/

	public void processLeaf(SettingNode chart) {

		try {

			// if top selected node of tree is leaf (table of data values or
			// chart)

			if (RunStatisticsTree.lastNode.id == 93 && !(RunStatisticsTree.lastNode instanceof MonitorResourceNode)) {

				new ChartWriter(fileIndex, reportPath).write();

				// advance current HTML page

				fileIndex++;

				// Returning here skips the fileIndex++ at the end of the method, so this branch
				// advances fileIndex only once.
				return;

			}

			// if top selected node of tree is group then expand parameters of
			// the group

			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {

				// The X position is rounded down and the Y position rounded up to the grid, e.g.
				// with gridStep 10, X 23 becomes 20 and Y 23 becomes 30.
				int offset = (ToolConfig.timeout) % MonitorHostNode.formatVersion;

				if (offset != 0) {
					ToolConfig.timeout -= offset;
				}

				offset = (ToolConfig.retries) % MonitorHostNode.formatVersion;
				if (offset != 0) {
					ToolConfig.retries += MonitorHostNode.formatVersion - offset;
				}

				if (((MonitorResourceNode) (RunStatisticsTree.lastNode)).detail.rawSeries.series.getItemCount() == 0) {
					MonitorHostNode item = (MonitorHostNode) RunStatisticsTree.lastNode.getParent();
					new PetReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName)
							.processNode((DefaultMutableTreeNode) item);
				}
			} else
			// if current selected node of tree is parameter of group node then
			// expand parameter

			if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {
				StatsNode group = (StatsNode) RunStatisticsTree.lastNode.getParent();
				if (group.runningValue.rawSeries.series.getItemCount() == 0) {
					new PetReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName)
							.processNode((DefaultMutableTreeNode) group);
				}
			} else

			// if no options are selected for the chart then remove its node

			if (chart.state.primary.totalCounter.rawSeries.series.getItemCount() == 0) {
				new PetReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName)
						.processNode((DefaultMutableTreeNode) chart);
			}

			// returns number of lines of data table and pixel offset of current
			// series of data

			int[] count = frame.collectBounds(false, ToolConfig.timeout, ToolConfig.retries, -1, -1);

			// resets inherited offset

			RunStatisticsTree.totalValue = 0.0;
			// 2.147483647E9 is Integer.MAX_VALUE held as a double. It is reset together with the
			// offset before every page, so no value carries over from the previous page.
			RunStatisticsTree.minValue = 2.147483647E9;

			// clears list of text entries

			items.clear();

			// titles of the page

			String chartTitle = null;
			String seriesTitle = null;

			// if current node is group

			if (RunStatisticsTree.lastNode instanceof MonitorResourceNode) {

				String[] names = new String[2];
				frame.addSeries(RunStatisticsTree.lastNode, names, writer, items);
				chartTitle = names[0];
				seriesTitle = names[1];

				// set current level

				frame.addExtraSeries(false, ToolConfig.timeout, ToolConfig.retries, writer, items);

			} else

			// if current selected node is parameter of group
			// (kind between 90 and 100)

			if (RunStatisticsTree.lastNode.id > 90 && RunStatisticsTree.lastNode.id < 100) {

				// fill data labels

				String[] names = new String[2];
				frame.addSeries(RunStatisticsTree.lastNode, names, writer, items);
				chartTitle = names[0];
				seriesTitle = names[1];

			} else

			// if selected level is root level of tree

			if (chart == frame.treeData.root)

			{
				chartTitle = (String) frame.treeData.root.getUserObject();
				seriesTitle = (String) RunStatisticsTree.lastNode.getUserObject();

				// Kinds above 1000 get only titles, and no chart is drawn for them.
				if (RunStatisticsTree.lastNode.id > 1000) {
					frame.addSeriesFor(chartTitle, seriesTitle, writer, items);
				} else {

					// draw chart

					chart.state.addTreeItem(writer, null, frame.treeData.root, seriesTitle, RunStatisticsTree.lastNode.id,
							RunStatisticsTree.lastNode.path, items);

					frame.addLeafSeries(writer, items);

				}

			}

			// all other nodes

			else {

				chartTitle = (String) chart.getUserObject();
				seriesTitle = (String) RunStatisticsTree.lastNode.getUserObject();

				// fill table headers

				if (RunStatisticsTree.lastNode.id > 1000) {
					frame.addSeriesFor(chartTitle, seriesTitle, writer, items);
				} else {

					// draw chart

					chart.state.addStat(chart.info, writer, null, chartTitle, seriesTitle, RunStatisticsTree.lastNode.id,
							RunStatisticsTree.lastNode.path, items);

					frame.addLeafSeries(writer, items);

				}

			}

			// writes to project html page log indicating selected page and
			// selected data

			writer.setTitle(chartTitle + " -- " + seriesTitle);

			// compute the number of lines so the text header does not overlap
			// the data table

			int linesPerPage = chart.state.count;
			// The line count starts at the chart's gridStep, is raised to count[1], is capped at a
			// nonzero currentY, and is then reduced by currentX - 1. For example, 20, 35, currentY
			// 30 and currentX 5 give 35, then 30, then 26.
			if (count != null && linesPerPage < count[1])
				linesPerPage = count[1];
			if (linesPerPage > ToolConfig.retries && ToolConfig.retries != 0)
				linesPerPage = ToolConfig.retries;
			if (ToolConfig.timeout < linesPerPage)
				linesPerPage = linesPerPage - ToolConfig.timeout + 1;

			// writes table in HTML

			writer.setRanges(linesPerPage, ToolConfig.timeout, RunStatisticsTree.totalValue, RunStatisticsTree.minValue);

			// writes header and footer of the HTML page and saves it
			// into the reportPath

			new ChartPageWriter(frame, writer, items, fileIndex, reportPath).write();

		}

		// Catches exceptions while processing leaves

		catch (Exception e) {
			AnalysisLog.error(getSourceName(), "", e);
		}

		// advance current HTML page

		fileIndex++;
	}

	/** Returns Source code name of this class **/

	public String getSourceName() {
		return "PET38";
	}
}
