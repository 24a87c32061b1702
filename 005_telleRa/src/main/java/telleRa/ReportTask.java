/*
 * Generates the HTML report in the background while updating a progress dialog. run copies the
 * report template and, unless excluded, writes per-task web detail pages. It then walks every task
 * node and every enabled node of the monitor tree, producing one numbered chart each, before
 * writing the index and summary and opening the folder in the system file manager. Chart
 * generation reads and changes global state in ToolConfig and StatisticsTree, so run saves the
 * current task and selected node and restores them afterwards. Nodes held in
 * ReportExportDialog.selectedItems are left out of the report.
 */
package telleRa;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mybase64.BASE64Encoder;

public class ReportTask implements Runnable{

	MainFrame view;
	ChartView writer;
	/**
	 * Reused for every chart: cleared at the start of each addSection and filled by the
	 * collectors.
	 */
	ArrayList<StatsRecorder> results = new ArrayList<StatsRecorder>();
	/**
	 * Number of the next chart or export, starting at 1. addChart in addNodes reads it just before
	 * addSection uses and then increments it, so an index entry and its chart page share the same
	 * number.
	 */
	int counter = 1;
	String baseDir = null;
	String reportDir = null;
	TreeBuilder reportIndex;
	ExportDialog dialog;
	
	/**
	 * Deletes any previous report directory at once, ignoring failures, so run starts from a fresh
	 * copy of the template.
	 */
	public ReportTask(MainFrame view, String baseDir, ExportDialog dialog) {
		this.view = view;
		this.baseDir = baseDir;
		this.dialog = dialog;
		reportDir = baseDir + "/report";
		try{
			deleteRecursive(new File(reportDir));		
		}catch(Exception e1){
		}
		this.writer = new ChartView(1, view);
		this.writer.applyColors();
	}
	
	public void run() 
	{
		try{
			dialog.label.setText(" " + Resources.bundle.getString("createfile"));
			createReportDir();
			dialog.progress = 5;
			dialog.progressBar.setValue(dialog.progress);
			reportIndex = new TreeBuilder(reportDir);

			// Detail pages are made unless the last selected item is the webDetail entry. Each
			// task name is Base64-encoded, with / and + replaced by _, to form a file-name token.
			// Its index id is 10000 plus its position.
			if(ReportExportDialog.selectedItems.size() == 0 || !Resources.bundle.getString("webDetail").equals(ReportExportDialog.selectedItems.get(ReportExportDialog.selectedItems.size()-1).getUserObject())){
				try{
					dialog.label.setText(" " + Resources.bundle.getString("webDetail"));
					TaskAnalyzer dlgExport = new TaskAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
					dlgExport.setFlags(dialog.report.checkRemoteFiles(), false);
					dlgExport.doAnalysis(ToolConfig.mainFrame, ToolConfig.count3, ToolConfig.indexCache);		
					HttpInfoFrame accessReport = new HttpInfoFrame();
					String[] keys = accessReport.sortedTaskNames();
					for(int i = 0; i < keys.length; i++){
						String encodeStr = new BASE64Encoder().encode(keys[i].getBytes("utf-8")).replace("/", "_").replace("+", "_");
						reportIndex.addDetail(keys[i], encodeStr, 10000+i);
						new HtmlReportWriter(reportDir, keys[i], encodeStr).writeReport();
					}
				}catch(Exception e){
					AnalysisLog.error(getName(), "create detail report", e);
				}
			}
			
			dialog.progress = 10;
			dialog.progressBar.setValue(dialog.progress);
			dialog.label.setText(" " + Resources.bundle.getString("createhtml"));
			// addNodes and addSection overwrite these globals for every chart, so the current
			// values are saved here and put back after the index and summary are written.
			TaskNode savedSection = ToolConfig.currentTask;
			ResourceNode savedNode = StatisticsTree.selectedNode; 
			// Pending records are restored and the result view rebuilt before any chart is
			// collected.
			if(view.pendingRecords != null){
				view.restoreRecords();
				view.showResult(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
			}
			
			addSections();
			
			reportIndex.write();
			new HtmlSummary(reportDir).writeReport();	
			ToolConfig.currentTask = savedSection;
			StatisticsTree.selectedNode = savedNode;
			
		}catch(Exception e){
			AnalysisLog.error(getName(), "", e);
		}

		// Runs even when generation failed, so the dialog always closes.
		dialog.progressBar.setValue(100);
		dialog.dispose();
		
		String dir = null;
		try{
			// A failure to start the file manager is ignored; the message below still shows the
			// path, or null if resolving it failed.
			if(Resources.isWindows){
				dir = new File(reportDir.replace("/", "\\")).getCanonicalPath();
				Runtime.getRuntime().exec(new String[]{"explorer", dir});
			}else{
				dir = new File(reportDir).getCanonicalPath();
				Runtime.getRuntime().exec(new String[]{"nautilus", dir});
			}
		}catch(Exception e){
		}
		
		JOptionPane.showConfirmDialog(dialog, Resources.bundle.getString("reportLoc") + " '"+dir+"'", "Hint", JOptionPane.DEFAULT_OPTION);
		
		if(ReportExportDialog.centerOnScreen){
			System.exit(0);
		}
	}
	
	public void createReportDir() throws Exception
	{
		// The template is copied only when the directory is absent.
		if(!new File(reportDir).exists()){
			new FileCopier().copyDir("./workspace/Analysis/report", reportDir);
		}
	}
	
	/**
	 * Splits 80 points of the progress bar evenly between task nodes, on top of the 10 already
	 * shown. With 3 tasks each gets 80 / 3 = 26, reaching 88, after which the bar is set to 90.
	 * Each task becomes ToolConfig.currentTask before its nodes are added, because addSection
	 * reads that global.
	 */
	public void addSections(){
		int size = view.navigator.model.nodes.size();
		
		for(int i = 0; i < size; i++){
			TaskNode section = view.navigator.model.nodes.get(i);
			ToolConfig.currentTask = section;
			reportIndex.addGroup(section);
			
			int sectionSpan = 80 / size;
			addNodes(sectionSpan);
			dialog.progress += sectionSpan;
			dialog.progressBar.setValue(dialog.progress);
		}
		dialog.progressBar.setValue(90);
	}
	
	/**
	 * Walks the whole monitor tree in pre-order through getNextNode, starting at the root's first
	 * descendant. Enabled leaves become charts, enabled inner nodes become index folders, and
	 * disabled nodes are passed over.
	 */
	public void addNodes(int sectionSpan){
		ResourceNode node = (ResourceNode)view.monitorTree.rootNode.getNextNode();
		int total = view.monitorTree.rootNode.getChildCount();
		int step = 0;
		
		while (node != null) {
			if(node.isLeaf() && node.enabled){ 
				if(isInSelection(node)){
					node = (ResourceNode)node.getNextNode();
					continue;
				}
				
				StatisticsTree.selectedNode = node;
				String exportName = (String)node.getUserObject();
				// Ids 12 to 15 still get a chart from addSection but no index entry. A plain node
				// with id 11 is listed as 200-299 instead of its own label.
				if(node.id < 12 || node.id > 15) {
					if(node.id == 11 && !(node instanceof ItemNode)){
						exportName = "200-299";
					}
					reportIndex.addChart(exportName, counter);
				}
				addSection(ToolConfig.currentTask);
			}else if(node.enabled){			
				reportIndex.addFolder(node);
				// The integer division happens before the multiply: a span of 26 with 4 children
				// moves the bar 6 per folder. With more children than the span, the bar does not
				// move.
				dialog.progressBar.setValue(dialog.progress + sectionSpan / total * step);
				step++;
			}
			node = (ResourceNode)node.getNextNode();		 
		}		
	}
	
	/**
	 * Builds one chart for StatisticsTree.selectedNode within the given task. If ToolConfig.mode
	 * is 0 it is set to 1 while the chart is built. The finally block restores the saved value on
	 * every path, including the early export return and exceptions.
	 */
	public void addSection(TaskNode section){
		int savePageBreak = ToolConfig.mode;
		
		try{
			// A plain node with id 93 is exported directly by ChartExporter. counter is advanced
			// here because the return skips the increment at the end.
			if(StatisticsTree.selectedNode.id == 93 && !(StatisticsTree.selectedNode instanceof ItemNode)){
				(new ChartExporter(counter, reportDir)).export();
				counter++;
				return;
			}
			
			if(savePageBreak == 0) ToolConfig.mode = 1;
			
			if(StatisticsTree.selectedNode instanceof ItemNode){
				// Rounds timeout down and retries up to a multiple of
				// MonitorAgentNode.FORMAT_VERSION; these globals stay changed after the call.
				int signal = ToolConfig.timeout % MonitorAgentNode.FORMAT_VERSION;
				if(signal != 0) ToolConfig.timeout -= signal;
				signal = ToolConfig.retries % MonitorAgentNode.FORMAT_VERSION;	
				if(signal != 0) ToolConfig.retries += (MonitorAgentNode.FORMAT_VERSION - signal);

				// In each branch the data source is loaded by PetDataReader only while its series
				// has no items, so later charts from the same source reuse what was read.
				if(((ItemNode)StatisticsTree.selectedNode).node.rawSeries.series.getItemCount() == 0)
				{		
					PetDataReader impJfreeChart = new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName);
					impJfreeChart.processNode((DefaultMutableTreeNode)(MonitorAgentNode)StatisticsTree.selectedNode.getParent());	
				}
			}else if(StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100){
				MediaStatsNode sceneNode = (MediaStatsNode)StatisticsTree.selectedNode.getParent();
				if(sceneNode.runningStats.rawSeries.series.getItemCount() == 0){
					PetDataReader impJfreeChart = new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName);
					impJfreeChart.processNode((DefaultMutableTreeNode)sceneNode);
				}
			}else{
				if(section.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0){
					PetDataReader impJfreeChart = new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName);
					impJfreeChart.processNode((DefaultMutableTreeNode)section);
				}
			}
			
			int[] sizeCP = view.collectSubEntries(false, ToolConfig.timeout, ToolConfig.retries, -1, -1);
			// Reset before collection so the collectors widen the range from scratch; the values
			// feed setViewRange below.
			StatisticsTree.maxValue = 0;
			StatisticsTree.minValue = Integer.MAX_VALUE;
			results.clear();
			String filename1 = null;
			String filename2 = null;
			
			// The branch picks the title pair and the collector. Item nodes and ids 91 to 99 take
			// their names from fillNames. The root task and normal tasks use the task and node
			// labels, and ids above 1000 go through view.dispatch.
			if(StatisticsTree.selectedNode instanceof ItemNode){
				String reportName[] = new String[2];
				view.fillNames(StatisticsTree.selectedNode, reportName, writer, results);
				filename1 = reportName[0];
				filename2 = reportName[1];				
				view.collectMonitored(false, ToolConfig.timeout, ToolConfig.retries, writer, results);
			}else if(StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100){
				String reportName[] = new String[2];
				view.fillNames(StatisticsTree.selectedNode, reportName, writer, results);
				filename1 = reportName[0];
				filename2 = reportName[1];
			}else if(section == view.treeRoot.root){
				filename1 = (String)view.treeRoot.root.getUserObject();
				filename2 = (String)StatisticsTree.selectedNode.getUserObject();
				if(StatisticsTree.selectedNode.id > 1000){
					view.dispatch(filename1, filename2, writer, results);
				}else{
					section.metrics.collectNode(writer, null, view.treeRoot.root, filename2, StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path, results);
					view.collectInto(writer, results);
				}		
			}else{//normal
				filename1 = (String)section.getUserObject();
				filename2 = (String)StatisticsTree.selectedNode.getUserObject();
				if(StatisticsTree.selectedNode.id > 1000){
					view.dispatch(filename1, filename2, writer, results);
				}else{
					section.metrics.collectByType(section.script, writer, null, filename1, filename2, StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path, results);
					view.collectInto(writer, results);
				}
			}
		
			writer.setTitle(filename1 + " -- " + filename2);		
			// Example: count 100, sizeCP null, retries 0 and timeout 20 keep ih at 100, then 100 -
			// 20 + 1 = 81. A nonzero retries caps ih before the timeout subtraction.
			int ih = section.metrics.count;
			if(sizeCP != null && ih < sizeCP[1]) ih = sizeCP[1];
			if(ih > ToolConfig.retries && ToolConfig.retries != 0) ih = ToolConfig.retries;
			if(ToolConfig.timeout < ih)ih = ih - ToolConfig.timeout + 1;
			writer.setViewRange(ih, ToolConfig.timeout, StatisticsTree.maxValue, StatisticsTree.minValue);	

			ChartReport reportDetail = new ChartReport(view, writer, results, counter, reportDir);
			// The chart report adds its entries to the same index that run writes at the end.
			reportDetail.writer = reportIndex;
			reportDetail.generate();
			
		}catch(Exception e){
			AnalysisLog.error(getName(), "", e);	
		}finally{
			ToolConfig.mode = savePageBreak;
		}		
		counter++;
	}
	
	/**
	 * Deletes children before their directory, since File.delete does not remove a non-empty
	 * directory. Missing paths are ignored.
	 */
	public static void deleteRecursive(File fp)
	{
		if(!fp.exists()){
			return;
		}
		if(fp.isFile()){
			fp.delete();
		}else if(fp.isDirectory()){
			File[] files = fp.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursive(files[i]);
			}
			fp.delete();
		}
	}
	
	/**
	 * Compares by reference, so only the same node objects held in the list match.
	 */
	public static boolean isInSelection(ResourceNode node){
		if(ReportExportDialog.selectedItems.size() == 0) return false;
		
		for(int i = 0; i < ReportExportDialog.selectedItems.size(); i++){
			if(ReportExportDialog.selectedItems.get(i) == node){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tag passed to AnalysisLog.error to mark where a logged error came from.
	 */
	public String getName(){
		return "PET38";
	}
}
