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
	int chapter = 2;// 章节号，从2开始
	public static boolean running = false;
	boolean usePageA4 = false;
	public int section=1;
	public int item=1;

	public ReportGenerator(MainFrame owner, String folder, ExportDialog progressDialog) {
		this.owner = owner;
		this.folder = folder;
		this.progressDialog = progressDialog;
		this.outputPath = folder + "/report." + (progressDialog._$1 == 1 ? "docx" : "pdf");
		if (new File("workspace/conf/pageA4").exists()) {
			usePageA4 = true;
		}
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
		page = new ChartView(1, owner);
		page._$6();
	}

	@Override
	public void run() {
		html.append("<div>");
		try {
			progressDialog._$3.setText(" " + Resources._$10.getString("createfile"));
			progressDialog._$5 = 5;
			progressDialog._$4.setValue(progressDialog._$5);

			// 报告封面
			HtmlReport report = new HtmlReport(outputPath);
			report._$10();
			html.append(report._$3.toString());
			html.append("<br></br><br></br>");
			
			if (ReportExportDialog._$17.size() == 0
					|| !Resources._$10.getString("webDetail").equals(ReportExportDialog._$17.get(ReportExportDialog._$17.size() - 1).getUserObject())) {
				try {
					progressDialog._$3.setText(" " + Resources._$10.getString("webDetail"));
					TaskAnalyzer web = new TaskAnalyzer(llIIIIllIIlIlIIl._$28, llIIIIllIIlIlIIl._$27);
					web._$1(progressDialog._$2._$2(), false);
					web._$1(llIIIIllIIlIlIIl._$29, llIIIIllIIlIlIIl._$17, llIIIIllIIlIlIIl._$16);
					String[] webIndexAndContents = new HttpInfoFrame()._$2();
					for(int i=0;i<webIndexAndContents.length;i++) {
						String webImg = new BASE64Encoder().encode(webIndexAndContents[i].getBytes("utf-8")).replace("/", "_").replace("+", "_");
						ReportBuilder webD = new ReportBuilder(outputPath, webIndexAndContents[i], webImg,chapter);//详情
						webD._$5();//菜单2-详情
						chapter++;
						html.append(webD._$6.toString());
						html.append("<br></br><br></br>");
					}
				} catch (Exception e2) {
					AnalysisLog._$1(logTag(), "create detail report", e2);
				}
			} // 设备详情

			// 打印底片
			progressDialog._$5 = 10;
			progressDialog._$4.setValue(progressDialog._$5);
			progressDialog._$3.setText(" " + Resources._$10.getString("createhtml"));

			// 保存当前选择的树和叶子，生成后恢复
			IIIIlIIlllllIIIl selT = llIIIIllIIlIlIIl._$22;
			lllIIlIIIllIIIIl selL = StatisticsTree._$32;
			if (owner._$1 != null) {
				owner._$6();
				owner._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, 0, 0, -1, -1);
			}

			appendCharts();

			llIIIIllIIlIlIIl._$22 = selT;
			StatisticsTree._$32 = selL;
		} catch (Exception e) {
			AnalysisLog._$1(logTag(), "", e);
		}
		html.append("</div>");

		try {
			if (outputPath.endsWith("pdf")) {
				progressDialog._$3.setText(" " + Resources._$10.getString("createWord").replace("Word", "PDF"));
				html.append("</body></html>");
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
				progressDialog._$3.setText(" " + Resources._$10.getString("createWord"));
				new ExportToWord().run(outputPath, html.toString(), usePageA4);
			}
		} catch (Exception e) {
			AnalysisLog._$1(logTag(), "", e);
		}

		progressDialog._$4.setValue(100);
		progressDialog.dispose();
		running = false;
		if (ReportExportDialog._$19) {
			System.exit(0);
		}
	}

	public void appendCharts() {
		int size = owner._$21._$4._$7.size();
		String suffix = Resources._$10.getString("chart").trim();
		if (suffix.endsWith(":")) {
			suffix = suffix.substring(0, suffix.length() - 1);
		}

		for (int i = 0; i < size; i++) {
			IIIIlIIlllllIIIl root = owner._$21._$4._$7.get(i);
			llIIIIllIIlIlIIl._$22 = root;
			html.append("<h1>").append(nextChapterTitle() + root.getUserObject()).append(suffix).append("</h1>");

			int part = 80 / size;
			appendTree(part);

			html.append("<br></br><br></br>");
			progressDialog._$5 += part;
			progressDialog._$4.setValue(progressDialog._$5);
		}
		progressDialog._$4.setValue(90);
	}

	public void appendTree(int part) {
		lllIIlIIIllIIIIl node = (lllIIlIIIllIIIIl) owner._$17._$36.getNextNode();
		int childCount = owner._$17._$36.getChildCount();
		int step = 0;
		while (node != null) {
			if (node.isLeaf() && node._$4) {
				if (ReportTask._$1(node)) {
					node = (lllIIlIIIllIIIIl) node.getNextNode();
					continue;
				}
				StatisticsTree._$32 = node;
				appendNode(llIIIIllIIlIlIIl._$22);
			} else if (node._$4) {
				html.append("<h2 style=\"margin-left:20px\">").append(nextSectionTitle() + node.getUserObject()).append("</h2>");
				progressDialog._$4.setValue(progressDialog._$5 + part / childCount * step);
				step++;
			}
			node = (lllIIlIIIllIIIIl) node.getNextNode();
		}
	}

	public void appendNode(IIIIlIIlllllIIIl root) {
		try {
			if (StatisticsTree._$32._$6 == 93) {
				index++;
				return;
			}
			if (StatisticsTree._$32 instanceof ItemNode) {
				int tmpx13 = llIIIIllIIlIlIIl._$13 % MonitorAgentNode._$16;
				if (tmpx13 != 0) {
					llIIIIllIIlIlIIl._$13 -= tmpx13;
				}
				tmpx13 = llIIIIllIIlIlIIl._$12 % MonitorAgentNode._$16;
				if (tmpx13 != 0) {
					llIIIIllIIlIlIIl._$12 += MonitorAgentNode._$16 - tmpx13;
				}
				if (((ItemNode) StatisticsTree._$32)._$8._$19._$1.getItemCount() == 0) {//没有数据，则判断是否包含子节点数据
					new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27)._$1((DefaultMutableTreeNode) (MonitorAgentNode) StatisticsTree._$32.getParent());
				}
			} else if (StatisticsTree._$32._$6 > 90 && StatisticsTree._$32._$6 < 100) {
				MediaStatsNode subDev = (MediaStatsNode) StatisticsTree._$32.getParent();
				if (subDev._$19._$19._$1.getItemCount() == 0) {
					new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27)._$1((DefaultMutableTreeNode) subDev);
				}
			} else if (root._$8._$12._$1._$19._$1.getItemCount() == 0) {
				new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27)._$1((DefaultMutableTreeNode) root);
			}

			int[] fix = owner._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, -1, -1); // 获取波形

			StatisticsTree._$31 = 0;
			StatisticsTree._$30 = 2147483647;
			parts.clear();
			String t1 = null;
			String t2 = null;
			if (StatisticsTree._$32 instanceof ItemNode) {//数据和推注
				String[] ts = new String[2];
				owner._$1(StatisticsTree._$32, ts, page, parts);
				t1 = ts[0];
				t2 = ts[1];
				owner._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, page, parts);
			} else if (StatisticsTree._$32._$6 > 90 && StatisticsTree._$32._$6 < 100) {//自定义请求算法
				String[] ts = new String[2];
				owner._$1(StatisticsTree._$32, ts, page, parts);
				t1 = ts[0];
				t2 = ts[1];
			} else if (root == owner._$18._$1) {// 倾向和配置
				t1 = (String) owner._$18._$1.getUserObject();
				t2 = (String) StatisticsTree._$32.getUserObject();
				if(StatisticsTree._$32._$6>1000) {//倾向数据必须判断下
					owner._$1(t1, t2, page, parts);
				}else {
					root._$8._$1(page, null, owner._$18._$1, t2,
							StatisticsTree._$32._$6, StatisticsTree._$32._$5, parts);
					owner._$1(page, parts);
				}
			} else { // data root
				t1 = (String) root.getUserObject();
				t2 = ((String) StatisticsTree._$32.getUserObject()).replace("&", "|");//去除&的影响
				if(StatisticsTree._$32._$6>1000) {
					owner._$1(t1, t2, page, parts);
				}else {
					root._$8._$1(root._$12, page, null, t1, t2,
							StatisticsTree._$32._$6, StatisticsTree._$32._$5, parts);
					owner._$1(page, parts);
				}
			}
			page._$1(t1 + " -- " + t2);
			int wr = root._$8._$3;
			if (fix != null && wr < fix[1]) {
				wr = fix[1];
			}
			//判断实际的采样时间的值
			if (wr > llIIIIllIIlIlIIl._$12 && llIIIIllIIlIlIIl._$12 != 0) {
				wr = llIIIIllIIlIlIIl._$12;// end time
			}
			if (llIIIIllIIlIlIIl._$13 < wr) {
				wr = wr - llIIIIllIIlIlIIl._$13 + 1;// 左偏移量为1
			}
			page._$1(wr, llIIIIllIIlIlIIl._$13, StatisticsTree._$31, StatisticsTree._$30);
			
			HtmlReportBuilder export = new HtmlReportBuilder(owner, page, parts, index, outputPath, usePageA4);
			export._$4();
			if(export._$5.length()>20) {
				html.append("<h3 style=\"margin-left:40px\">").append(nextItemTitle() + t2).append("</h3>");
				html.append(export._$5.toString());
				if (!outputPath.endsWith("pdf")) {// 报告打印的时候不要加换页换行
					html.append("<br></br><br></br>");
				}
			}
		} catch (Exception e) {
			AnalysisLog._$1(logTag(), "", e);
		}
		index++;
	}
	
	public String nextChapterTitle() {//章标题
		String title = chapter + ".";
		chapter++;
		section = 1;
		return title;
	}

	public String nextSectionTitle() {//节标题
		String title = (chapter - 1) + "." + (section) + " ";
		section++;
		item = 1;
		return title;
	}

	public String nextItemTitle() {//第几展示项
		String title = (chapter - 1) + "." + (section - 1) + "." + item + " ";
		item++;
		return title;
	}

	public String logTag() {
		return "PET42";
	}
}
