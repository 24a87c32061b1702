package telleRa;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mybase64.BASE64Encoder;

/** Creates a report (in HTML format) **/

public class ReportCreator implements Runnable {

	/** Pointer to main frame **/

	MainFrame frame;

	/** Fake output writer - in order to reuse original drawing methods **/

	LogWriter writer;

	/** Text in a HTML page **/

	ArrayList<ReportEntry> items = new ArrayList<ReportEntry>();

	/** Current HTML page **/
	
	int fileIndex = 1;

	/** Base name of an image file **/

	String title = null;

	/** Base path of report directory **/

	String reportPath = null;

	/** Writes index.html page containing tree with exported pages **/

	HtmlIndex index;

	/** Progress dialog showing current progress of report generation **/

	ProgressDialog progress;

	/** Constructor **/

	public ReportCreator(MainFrame frame, String imageFile, ProgressDialog progress) {

		// set frame

		this.frame = frame;

		// save image file base name

		this.title = imageFile;

		// progress dialog

		this.progress = progress;

		// set report path

		this.reportPath = Config.baseDir + "/report";

		// writer used to render the exported pages

		writer = new LogWriter(1, frame);
		// This one writer is opened once and reused for every page.
		writer.open();
	}

	/** Starts creation thread **/

	public void run() {

		try {

			// displays state

			progress.label.setText(" " + Strings.messages.getString("createfile"));

			// creates report directory if needed

			ensureReportDir();

			// sets default progress value

			progress.value = 5;
			progress.bar.setValue(progress.value);

			// creates the index page writer

			index = new HtmlIndex(reportPath);

			// copy web client app needed for report view to report directory

			try {

				// display status
				progress.label.setText(" " + Strings.messages.getString("webDetail"));

				// copy selected web pages for exported studies
				ResourceCopier il = new ResourceCopier(Config.siteName, Config.baseDir);
				il.copy(progress.owner.getSelection(), false);

				// copy needed documentation files
				il.copy(Config.resourceDir, Config.gridStep, Config.indexName);

				// add each name to the index and write its detail page
				String[] ss = new ResourceList().names();
				for (int i = 0; i < ss.length; i++) {
					// The UTF-8 bytes of each name are Base64-encoded, and the index and the
					// detail page both receive this same key.
					String names = new BASE64Encoder().encode(ss[i].getBytes("utf-8"));
					index.add(ss[i], names, 10000 + i);
					new DetailWriter(reportPath, ss[i], names).write();
				}

			} catch (Exception e) {
				// A failure while copying or writing detail pages is only logged, and chart pages
				// are still generated.
				ErrorLog.log(getSourceName(), "create detail report", e);
			}

			// update progress

			progress.value = 10;
			progress.bar.setValue(progress.value);

			progress.label.setText(" " + Strings.messages.getString("createhtml"));

			// remember current chart

			PageNode savedNode = Config.currentNode;

			// remember current selection

			TreeItem savedItem = Selection.current;

			// update frame view

			if (frame.panel != null) {
				frame.clearView();
				frame.render(false, Config.currentX, Config.currentY, 0.0, 0.0, -1, -1);
			}

			// process selected chart tables in data result table

			processNodes();

			// finish the index page

			index.finish();

			// creates html main page and resource directory

			new Finisher(reportPath).finish();

			// restore old parameters so save project works properly after
			// creating report

			Config.currentNode = savedNode;
			// These values are restored only when no exception occurs. Otherwise they keep the
			// last processed node and item.
			Selection.current = savedItem;
		}

		// Catches exception creating and writing report files

		catch (Exception e) {
			// After any failure the dialog is still completed and closed, and the location message
			// is still shown.
			ErrorLog.log(getSourceName(), "", e);
		}

		// Completes progress bar

		progress.bar.setValue(100);

		// Closes progress dialog

		progress.dispose();

		// Displays message after creating report files

		JOptionPane.showConfirmDialog(frame, Strings.messages.getString("reportLoc") + " '"
				+ reportPath.replace("/", "\\") + "'", "Hint", JOptionPane.DEFAULT_OPTION);
	}

	/** Copies report directory if it does not exist **/

	public void ensureReportDir() throws Exception {

		// if report directory does not exist in current project directory

		if (!new File(reportPath).exists()) {

			// copy report directory from application directory to working
			// directory

			new DirCopier().copy("./workspace/Analysis/report", reportPath);
		}
	}

	/** Process selected charts **/

	public void processNodes() {

		// gets node count

		int count = frame.resultPanel.model.nodes.size();

		// counts the number of checked nodes

		int checkCount = 0;

		// Increments count of selected charts

		for (int i = 0; i < count; i++) {
			PageNode node = frame.resultPanel.model.nodes.get(i);
			if (node.checked)
				checkCount++;
		}

		// Processes each checked chart and advances progress

		for (int i = 0; i < count; i++) {
			PageNode node = frame.resultPanel.model.nodes.get(i);
			if (node.checked) {
				// processNodes passes this node through Config.currentNode, which processTree
				// hands to processLeaf.
				Config.currentNode = node;
				index.remove(node);
				// This is an equal share of 80 percent for each checked node, e.g. 3 checked nodes
				// give 26 each (78 in total), so line 234 sets the bar to 90 afterwards.
				// checkCount is at least 1 here, because only checked nodes reach this line.
				int interval = (int) (80 / (double) checkCount);
				processTree(interval);
				progress.value += interval;
				progress.bar.setValue(progress.value);

			}
		}

		progress.bar.setValue(90);
	}

	/** Processes elements of the tree **/

	public void processTree(int interval) {

		// get root

		TreeItem current = (TreeItem) frame.treePanel.root.getNextNode();
		// This counts only the root's direct children, while the loop walks every descendant in
		// preorder.
		int count = frame.treePanel.root.getChildCount();

		// enumerates tree sequentially

		int progressSum = 0;

		while (current != null) {

			// if current element is leaf and is also selected
			// then create page for current element and write it

			if (current.isLeaf() && current.included) {

				// The currently selected chart

				Selection.current = current;

				// Adds selected chart to index

				index.add(current, fileIndex);

				// processes leaves (list of charts and views on charts)

				processLeaf(Config.currentNode);

			} else {

				// if current element is node and it is included
				// then add node to index

				if (current.included) {
					index.add(current);
					// This is integer division, e.g. interval 26 and 4 root children advance 6 per
					// included inner node. The first step adds nothing because progressSum starts
					// at 0. A root with no children yields a null first node, so count is never 0
					// here.
					progress.bar.setValue(progress.value + ((int) interval / count) * progressSum);
					progressSum++;
				}
			}

			// skip to next element

			current = (TreeItem) current.getNextNode();
		}
	}

	/** Process leaves (charts and data views) **/

	public void processLeaf(PageNode chart) {

		try {

			// if top selected node of tree is leaf (table of data values or
			// chart)

			if (Selection.current.kind == 93 && !(Selection.current instanceof GroupItem)) {

				new PageWriter(fileIndex, reportPath).write();

				// advance current HTML page

				fileIndex++;

				// Returning here skips the fileIndex++ at the end of the method, so this branch
				// advances fileIndex only once.
				return;

			}

			// if top selected node of tree is group then expand parameters of
			// the group

			if (Selection.current instanceof GroupItem) {

				// The X position is rounded down and the Y position rounded up to the grid, e.g.
				// with gridStep 10, X 23 becomes 20 and Y 23 becomes 30.
				int offset = (Config.currentX) % GridConfig.gridStep;

				if (offset != 0) {
					Config.currentX -= offset;
				}

				offset = (Config.currentY) % GridConfig.gridStep;
				if (offset != 0) {
					Config.currentY += GridConfig.gridStep - offset;
				}

				if (((GroupItem) (Selection.current)).panel.options.list.getItemCount() == 0) {
					GridConfig item = (GridConfig) Selection.current.getParent();
					new NodeRemover(false, Config.currentX, Config.currentY, Config.baseDir)
							.remove((DefaultMutableTreeNode) item);
				}
			} else
			// if current selected node of tree is parameter of group node then
			// expand parameter

			if (Selection.current.kind > 90 && Selection.current.kind < 100) {
				GroupNode group = (GroupNode) Selection.current.getParent();
				if (group.panel.options.list.getItemCount() == 0) {
					new NodeRemover(false, Config.currentX, Config.currentY, Config.baseDir)
							.remove((DefaultMutableTreeNode) group);
				}
			} else

			// if no options are selected for the chart then remove its node

			if (chart.chart.view.panel.options.list.getItemCount() == 0) {
				new NodeRemover(false, Config.currentX, Config.currentY, Config.baseDir)
						.remove((DefaultMutableTreeNode) chart);
			}

			// returns number of lines of data table and pixel offset of current
			// series of data

			int[] count = frame.computeBounds(false, Config.currentX, Config.currentY, -1, -1);

			// resets inherited offset

			Selection.offset = 0.0;
			// 2.147483647E9 is Integer.MAX_VALUE held as a double. It is reset together with the
			// offset before every page, so no value carries over from the previous page.
			Selection.minimum = 2.147483647E9;

			// clears list of text entries

			items.clear();

			// titles of the page

			String chartTitle = null;
			String seriesTitle = null;

			// if current node is group

			if (Selection.current instanceof GroupItem) {

				String[] names = new String[2];
				frame.fillLabels(Selection.current, names, writer, items);
				chartTitle = names[0];
				seriesTitle = names[1];

				// set current level

				frame.fillLabels(false, Config.currentX, Config.currentY, writer, items);

			} else

			// if current selected node is parameter of group
			// (kind between 90 and 100)

			if (Selection.current.kind > 90 && Selection.current.kind < 100) {

				// fill data labels

				String[] names = new String[2];
				frame.fillLabels(Selection.current, names, writer, items);
				chartTitle = names[0];
				seriesTitle = names[1];

			} else

			// if selected level is root level of tree

			if (chart == frame.treeModel.rootNode)

			{
				chartTitle = (String) frame.treeModel.rootNode.getUserObject();
				seriesTitle = (String) Selection.current.getUserObject();

				// Kinds above 1000 get only titles, and no chart is drawn for them.
				if (Selection.current.kind > 1000) {
					frame.fillTitles(chartTitle, seriesTitle, writer, items);
				} else {

					// draw chart

					chart.chart.draw(writer, null, frame.treeModel.rootNode, seriesTitle, Selection.current.kind,
							Selection.current.level, items);

					frame.flush(writer, items);

				}

			}

			// all other nodes

			else {

				chartTitle = (String) chart.getUserObject();
				seriesTitle = (String) Selection.current.getUserObject();

				// fill table headers

				if (Selection.current.kind > 1000) {
					frame.fillTitles(chartTitle, seriesTitle, writer, items);
				} else {

					// draw chart

					chart.chart.draw(chart.owner, writer, null, chartTitle, seriesTitle, Selection.current.kind,
							Selection.current.level, items);

					frame.flush(writer, items);

				}

			}

			// writes to project html page log indicating selected page and
			// selected data

			writer.log(chartTitle + " -- " + seriesTitle);

			// compute the number of lines so the text header does not overlap
			// the data table

			int linesPerPage = chart.chart.gridStep;
			// The line count starts at the chart's gridStep, is raised to count[1], is capped at a
			// nonzero currentY, and is then reduced by currentX - 1. For example, 20, 35, currentY
			// 30 and currentX 5 give 35, then 30, then 26.
			if (count != null && linesPerPage < count[1])
				linesPerPage = count[1];
			if (linesPerPage > Config.currentY && Config.currentY != 0)
				linesPerPage = Config.currentY;
			if (Config.currentX < linesPerPage)
				linesPerPage = linesPerPage - Config.currentX + 1;

			// writes table in HTML

			writer.write(linesPerPage, Config.currentX, Selection.offset, Selection.minimum);

			// writes header and footer of the HTML page and saves it
			// into the reportPath

			new PageFinisher(frame, writer, items, fileIndex, reportPath).finish();

		}

		// Catches exceptions while processing leaves

		catch (Exception e) {
			ErrorLog.log(getSourceName(), "", e);
		}

		// advance current HTML page

		fileIndex++;
	}

	/** Returns Source code name of this class **/

	public String getSourceName() {
		return "PET38";
	}
}
