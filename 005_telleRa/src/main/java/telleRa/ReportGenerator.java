/*
 * Builds a report as one HTML string and then writes it as a .docx or a .pdf in the chosen folder,
 * updating a progress dialog as it goes. run adds a cover, then one chapter per task name in the
 * detail section, then one chapter per top-level task with charts. The charts come from walking
 * the monitor tree, where each enabled leaf is drawn into a shared ChartView and turned into HTML.
 * The walk changes the global current task and selected node, and run restores them afterwards.
 * Chapter, section and item counters give headings their numbers.
 */
package telleRa;

import com.analysis.docx4j.ExportToWord;

import java.io.File;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import mybase64.BASE64Encoder;

public class ReportGenerator implements Runnable {
	MainFrame owner;
	ChartView page;
	ArrayList<StatsRecorder> parts = new ArrayList<StatsRecorder>();
	int index = 1;
	String folder = null;
	String outputPath = null;
	ExportDialog progressDialog;
	StringBuilder html = new StringBuilder();
	/**
	 * Starts at 2 because the cover comes first. Detail chapters raise it directly, and chart
	 * chapters raise it through nextChapterTitle.
	 */
	int chapter = 2;// 章节号，从2开始
	/**
	 * Cleared at the end of run, whether or not generation succeeded.
	 */
	public static boolean running = false;
	boolean usePageA4 = false;
	public int section=1;
	public int item=1;

	public ReportGenerator(MainFrame owner, String folder, ExportDialog progressDialog) {
		this.owner = owner;
		this.folder = folder;
		this.progressDialog = progressDialog;
		// Mode 1 gives report.docx; any other mode gives report.pdf. The suffix chosen here later
		// decides which writer runs.
		this.outputPath = folder + "/report." + (progressDialog.mode == 1 ? "docx" : "pdf");
		// The mere presence of this file switches to A4 pages; otherwise PDF output gets the
		// larger 297mm x 420mm page size below.
		if (new File("workspace/conf/pageA4").exists()) {
			usePageA4 = true;
		}
		// Only PDF output gets this HTML head and style, and run adds the closing tags only for
		// PDF.
		if (outputPath.endsWith("pdf")) {
			html.append(
					"<html><HEAD><meta content=\"text/html; charset=GBK\" http-equiv=\"Content-Type\"><style>@page {\r\n" + 
							"            padding: 10px;\r\n" + 
							"            margin: 10px;\r\n");
			if(!usePageA4) {
				html.append("            size:297mm 420mm;\r\n");
			}
				html.append("          }\r\n" + 
							"th {\r\n" + 
							"    display: table-cell;\r\n" + 
							"    vertical-align: inherit;\r\n" + 
							"    font-weight: normal;\r\n" + 
							"    text-align: -internal-center;\r\n" + 
							"}\r\n" + 
							"table {\r\n" + 
							"  -fs-table-paginate: paginate;\r\n" + 
							"  border-spacing: 0;\r\n" + 
							"}\r\n" + 
							"table tr{\r\n" + 
							"    page-break-inside:avoid;\r\n" + 
							"}" + 
							"</style></HEAD><body style=\"font-family:宋体,SimSun;margin:0;padding:0\">");
		}
		// One ChartView is reused for every chart; appendNode retitles it and resets its range for
		// each leaf.
		page = new ChartView(1, owner);
		page.applyColors();
	}

	@Override
	public void run() {
		html.append("<div>");
		try {
			progressDialog.label.setText(" " + Resources.bundle.getString("createfile"));
			progressDialog.progress = 5;
			progressDialog.progressBar.setValue(progressDialog.progress);

			// 报告封面
			HtmlReport report = new HtmlReport(outputPath);
			report.generate();
			html.append(report.html.toString());
			html.append("<br></br><br></br>");
			
			// The detail section is skipped only when the last selected item is the "webDetail"
			// entry. An empty selection still includes it.
			if (ReportExportDialog.selectedItems.size() == 0
					|| !Resources.bundle.getString("webDetail").equals(ReportExportDialog.selectedItems.get(ReportExportDialog.selectedItems.size() - 1).getUserObject())) {
				try {
					progressDialog.label.setText(" " + Resources.bundle.getString("webDetail"));
					TaskAnalyzer web = new TaskAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
					web.setFlags(progressDialog.report.checkRemoteFiles(), false);
					web.doAnalysis(ToolConfig.mainFrame, ToolConfig.count3, ToolConfig.indexCache);
					String[] webIndexAndContents = new HttpInfoFrame().sortedTaskNames();
					for(int i=0;i<webIndexAndContents.length;i++) {
						// Encodes the UTF-8 name with "/" and "+" replaced by "_", giving
						// ReportBuilder an id string free of those characters.
						String webImg = new BASE64Encoder().encode(webIndexAndContents[i].getBytes("utf-8")).replace("/", "_").replace("+", "_");
						ReportBuilder webD = new ReportBuilder(outputPath, webIndexAndContents[i], webImg,chapter);//详情
						webD.generate();//菜单2-详情
						chapter++;
						html.append(webD.html.toString());
						html.append("<br></br><br></br>");
					}
				} catch (Exception e2) {
					AnalysisLog.error(logTag(), "create detail report", e2);
				}
			} // 设备详情

			// 打印底片
			progressDialog.progress = 10;
			progressDialog.progressBar.setValue(progressDialog.progress);
			progressDialog.label.setText(" " + Resources.bundle.getString("createhtml"));

			// 保存当前选择的树和叶子，生成后恢复
			TaskNode selT = ToolConfig.currentTask;
			ResourceNode selL = StatisticsTree.selectedNode;
			if (owner.pendingRecords != null) {
				owner.restoreRecords();
				owner.showResult(false, ToolConfig.timeout, ToolConfig.retries, 0, 0, -1, -1);
			}

			appendCharts();

			ToolConfig.currentTask = selT;
			StatisticsTree.selectedNode = selL;
		} catch (Exception e) {
			AnalysisLog.error(logTag(), "", e);
		}
		html.append("</div>");

		try {
			if (outputPath.endsWith("pdf")) {
				progressDialog.label.setText(" " + Resources.bundle.getString("createWord").replace("Word", "PDF"));
				html.append("</body></html>");
				// If simsun.ttc is missing, the first file found in workspace/fonts is used as the
				// font instead.
				String chinese = "workspace/fonts/simsun.ttc";
				File chineseFont = new File(chinese);
				if(!chineseFont.exists()) {
					File [] list = chineseFont.getParentFile().listFiles();
					if(list.length>0) {
						chinese = list[0].getAbsolutePath();
					}
				}
				new ExportToWord().createPDF(outputPath, html.toString(),chinese);
			} else {
				progressDialog.label.setText(" " + Resources.bundle.getString("createWord"));
				new ExportToWord().run(outputPath, html.toString(), usePageA4);
			}
		} catch (Exception e) {
			AnalysisLog.error(logTag(), "", e);
		}

		// Reached even after a logged failure, so the progress dialog always closes.
		progressDialog.progressBar.setValue(100);
		progressDialog.dispose();
		running = false;
		if (ReportExportDialog.centerOnScreen) {
			// When centerOnScreen is set, the whole JVM exits once the report is written.
			System.exit(0);
		}
	}

	public void appendCharts() {
		int size = owner.navigator.model.nodes.size();
		// A trailing colon is dropped from the label, so "Chart:" becomes "Chart" before it is
		// appended to each chapter title.
		String suffix = Resources.bundle.getString("chart").trim();
		if (suffix.endsWith(":")) {
			suffix = suffix.substring(0, suffix.length() - 1);
		}

		for (int i = 0; i < size; i++) {
			TaskNode root = owner.navigator.model.nodes.get(i);
			ToolConfig.currentTask = root;
			html.append("<h1>").append(nextChapterTitle() + root.getUserObject()).append(suffix).append("</h1>");

			// The charts share 80% of the bar: with 3 tasks each gets 26, and the bar is then
			// forced to 90. The loop never runs with size 0, so there is no division by zero.
			int part = 80 / size;
			appendTree(part);

			html.append("<br></br><br></br>");
			progressDialog.progress += part;
			progressDialog.progressBar.setValue(progressDialog.progress);
		}
		progressDialog.progressBar.setValue(90);
	}

	public void appendTree(int part) {
		// Preorder walk over the whole monitor tree. Enabled leaves become charts, enabled inner
		// nodes become numbered section headings, and disabled nodes are passed over.
		ResourceNode node = (ResourceNode) owner.monitorTree.rootNode.getNextNode();
		int childCount = owner.monitorTree.rootNode.getChildCount();
		int step = 0;
		while (node != null) {
			if (node.isLeaf() && node.enabled) {
				if (ReportTask.isInSelection(node)) {
					node = (ResourceNode) node.getNextNode();
					continue;
				}
				StatisticsTree.selectedNode = node;
				appendNode(ToolConfig.currentTask);
			} else if (node.enabled) {
				html.append("<h2 style=\"margin-left:20px\">").append(nextSectionTitle() + node.getUserObject()).append("</h2>");
				// The bar moves within this task's share: part 26 over 4 children moves it 6 per
				// section heading.
				progressDialog.progressBar.setValue(progressDialog.progress + part / childCount * step);
				step++;
			}
			node = (ResourceNode) node.getNextNode();
		}
	}

	public void appendNode(TaskNode root) {
		try {
			// A node with id 93 still takes an index but adds nothing to the report.
			if (StatisticsTree.selectedNode.id == 93) {
				index++;
				return;
			}
			if (StatisticsTree.selectedNode instanceof ItemNode) {
				// Rounds timeout down and retries up to multiples of FORMAT_VERSION. With a
				// FORMAT_VERSION of 10, timeout 37 becomes 30 and retries 42 becomes 50.
				int tmpx13 = ToolConfig.timeout % MonitorAgentNode.FORMAT_VERSION;
				if (tmpx13 != 0) {
					ToolConfig.timeout -= tmpx13;
				}
				tmpx13 = ToolConfig.retries % MonitorAgentNode.FORMAT_VERSION;
				if (tmpx13 != 0) {
					ToolConfig.retries += MonitorAgentNode.FORMAT_VERSION - tmpx13;
				}
				// The data is loaded only when the relevant series is still empty, so nodes
				// already read are not read again.
				if (((ItemNode) StatisticsTree.selectedNode).node.rawSeries.series.getItemCount() == 0) {//没有数据，则判断是否包含子节点数据
					new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName).processNode((DefaultMutableTreeNode) (MonitorAgentNode) StatisticsTree.selectedNode.getParent());
				}
			} else if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) {
				MediaStatsNode subDev = (MediaStatsNode) StatisticsTree.selectedNode.getParent();
				if (subDev.runningStats.rawSeries.series.getItemCount() == 0) {
					new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName).processNode((DefaultMutableTreeNode) subDev);
				}
			} else if (root.metrics.requestStats.totalCounter.rawSeries.series.getItemCount() == 0) {
				new PetDataReader(false, ToolConfig.timeout, ToolConfig.retries, ToolConfig.baseName).processNode((DefaultMutableTreeNode) root);
			}

			int[] fix = owner.collectSubEntries(false, ToolConfig.timeout, ToolConfig.retries, -1, -1); // 获取波形

			// The range bounds are reset before each chart, so the collectors below can set them
			// from this chart's data alone.
			StatisticsTree.maxValue = 0;
			StatisticsTree.minValue = 2147483647;
			parts.clear();
			String t1 = null;
			String t2 = null;
			if (StatisticsTree.selectedNode instanceof ItemNode) {//数据和推注
				String[] ts = new String[2];
				owner.fillNames(StatisticsTree.selectedNode, ts, page, parts);
				t1 = ts[0];
				t2 = ts[1];
				owner.collectMonitored(false, ToolConfig.timeout, ToolConfig.retries, page, parts);
			} else if (StatisticsTree.selectedNode.id > 90 && StatisticsTree.selectedNode.id < 100) {//自定义请求算法
				String[] ts = new String[2];
				owner.fillNames(StatisticsTree.selectedNode, ts, page, parts);
				t1 = ts[0];
				t2 = ts[1];
			} else if (root == owner.treeRoot.root) {// 倾向和配置
				t1 = (String) owner.treeRoot.root.getUserObject();
				t2 = (String) StatisticsTree.selectedNode.getUserObject();
				if(StatisticsTree.selectedNode.id>1000) {//倾向数据必须判断下
					owner.dispatch(t1, t2, page, parts);
				}else {
					root.metrics.collectNode(page, null, owner.treeRoot.root, t2,
							StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path, parts);
					owner.collectInto(page, parts);
				}
			} else { // data root
				t1 = (String) root.getUserObject();
				// Any "&" in the leaf name becomes "|", both in the data lookup and in the heading
				// and title.
				t2 = ((String) StatisticsTree.selectedNode.getUserObject()).replace("&", "|");//去除&的影响
				if(StatisticsTree.selectedNode.id>1000) {
					owner.dispatch(t1, t2, page, parts);
				}else {
					root.metrics.collectByType(root.script, page, null, t1, t2,
							StatisticsTree.selectedNode.id, StatisticsTree.selectedNode.path, parts);
					owner.collectInto(page, parts);
				}
			}
			page.setTitle(t1 + " -- " + t2);
			// Works out the first value passed to setViewRange. With count 500, retries 300 and
			// timeout 100, wr is capped to 300 and then becomes 300 - 100 + 1 = 201.
			int wr = root.metrics.count;
			if (fix != null && wr < fix[1]) {
				wr = fix[1];
			}
			//判断实际的采样时间的值
			if (wr > ToolConfig.retries && ToolConfig.retries != 0) {
				wr = ToolConfig.retries;// end time
			}
			if (ToolConfig.timeout < wr) {
				wr = wr - ToolConfig.timeout + 1;// 左偏移量为1
			}
			page.setViewRange(wr, ToolConfig.timeout, StatisticsTree.maxValue, StatisticsTree.minValue);
			
			HtmlReportBuilder export = new HtmlReportBuilder(owner, page, parts, index, outputPath, usePageA4);
			export.build();
			// A heading is added only when the builder produced more than 20 characters. Since
			// nextItemTitle is called only here, empty charts leave no gap in item numbers.
			if(export.html.length()>20) {
				html.append("<h3 style=\"margin-left:40px\">").append(nextItemTitle() + t2).append("</h3>");
				html.append(export.html.toString());
				if (!outputPath.endsWith("pdf")) {// 报告打印的时候不要加换页换行
					html.append("<br></br><br></br>");
				}
			}
		} catch (Exception e) {
			AnalysisLog.error(logTag(), "", e);
		}
		// Advances for every leaf reached, including ones that fail, so each HtmlReportBuilder
		// index follows leaf order.
		index++;
	}
	
	/**
	 * Returns the current number and then advances it, so section and item titles use chapter - 1.
	 * With chapter 5, this returns "5.", then the first section is "5.1 " and its first item
	 * "5.1.1 ".
	 */
	public String nextChapterTitle() {//章标题
		String title = chapter + ".";
		chapter++;
		section = 1;
		return title;
	}

	public String nextSectionTitle() {//节标题
		// Resets item, so numbering starts over for each section.
		String title = (chapter - 1) + "." + (section) + " ";
		section++;
		item = 1;
		return title;
	}

	public String nextItemTitle() {//第几展示项
		// section - 1 is used because nextSectionTitle has already moved section past the heading
		// it returned.
		String title = (chapter - 1) + "." + (section - 1) + "." + item + " ";
		item++;
		return title;
	}

	public String logTag() {
		return "PET42";
	}
}
