package telleRa;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mybase64.BASE64Encoder;

public class ReportTask implements Runnable{

	MainFrame view;
	ChartView writer;
	ArrayList<StatsRecorder> results = new ArrayList<StatsRecorder>();
	int counter = 1;
	String baseDir = null;
	String reportDir = null;
	TreeBuilder reportIndex;
	ExportDialog dialog;
	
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
		this.writer._$6();
	}
	
	public void run() 
	{
		try{
			dialog._$3.setText(" " + Resources._$10.getString("createfile"));
			createReportDir();
			dialog._$5 = 5;
			dialog._$4.setValue(dialog._$5);
			reportIndex = new TreeBuilder(reportDir);

			if(ReportExportDialog._$17.size() == 0 || !Resources._$10.getString("webDetail").equals(ReportExportDialog._$17.get(ReportExportDialog._$17.size()-1).getUserObject())){
				try{
					dialog._$3.setText(" " + Resources._$10.getString("webDetail"));
					TaskAnalyzer dlgExport = new TaskAnalyzer(llIIIIllIIlIlIIl._$28, llIIIIllIIlIlIIl._$27);
					dlgExport._$1(dialog._$2._$2(), false);
					dlgExport._$1(llIIIIllIIlIlIIl._$29, llIIIIllIIlIlIIl._$17, llIIIIllIIlIlIIl._$16);		
					HttpInfoFrame accessReport = new HttpInfoFrame();
					String[] keys = accessReport._$2();
					for(int i = 0; i < keys.length; i++){
						String encodeStr = new BASE64Encoder().encode(keys[i].getBytes("utf-8")).replace("/", "_").replace("+", "_");
						reportIndex._$1(keys[i], encodeStr, 10000+i);
						new HtmlReportWriter(reportDir, keys[i], encodeStr)._$5();
					}
				}catch(Exception e){
					AnalysisLog._$1(getName(), "create detail report", e);
				}
			}
			
			dialog._$5 = 10;
			dialog._$4.setValue(dialog._$5);
			dialog._$3.setText(" " + Resources._$10.getString("createhtml"));
			IIIIlIIlllllIIIl savedSection = llIIIIllIIlIlIIl._$22;
			lllIIlIIIllIIIIl savedNode = StatisticsTree._$32; 
			if(view._$1 != null){
				view._$6();
				view._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, 0.0, 0.0, -1, -1);
			}
			
			addSections();
			
			reportIndex._$1();
			new HtmlSummary(reportDir)._$10();	
			llIIIIllIIlIlIIl._$22 = savedSection;
			StatisticsTree._$32 = savedNode;
			
		}catch(Exception e){
			AnalysisLog._$1(getName(), "", e);
		}

		dialog._$4.setValue(100);
		dialog.dispose();
		
		String dir = null;
		try{
			if(Resources._$109){
				dir = new File(reportDir.replace("/", "\\")).getCanonicalPath();
				Runtime.getRuntime().exec(new String[]{"explorer", dir});
			}else{
				dir = new File(reportDir).getCanonicalPath();
				Runtime.getRuntime().exec(new String[]{"nautilus", dir});
			}
		}catch(Exception e){
		}
		
		JOptionPane.showConfirmDialog(dialog, Resources._$10.getString("reportLoc") + " '"+dir+"'", "Hint", JOptionPane.DEFAULT_OPTION);
		
		if(ReportExportDialog._$19){
			System.exit(0);
		}
	}
	
	public void createReportDir() throws Exception
	{
		if(!new File(reportDir).exists()){
			new FileCopier()._$1("./workspace/Analysis/report", reportDir);
		}
	}
	
	public void addSections(){
		int size = view._$21._$4._$7.size();
		
		for(int i = 0; i < size; i++){
			IIIIlIIlllllIIIl section = view._$21._$4._$7.get(i);
			llIIIIllIIlIlIIl._$22 = section;
			reportIndex._$1(section);
			
			int sectionSpan = 80 / size;
			addNodes(sectionSpan);
			dialog._$5 += sectionSpan;
			dialog._$4.setValue(dialog._$5);
		}
		dialog._$4.setValue(90);
	}
	
	public void addNodes(int sectionSpan){
		lllIIlIIIllIIIIl node = (lllIIlIIIllIIIIl)view._$17._$36.getNextNode();
		int total = view._$17._$36.getChildCount();
		int step = 0;
		
		while (node != null) {
			if(node.isLeaf() && node._$4){ 
				if(isInSelection(node)){
					node = (lllIIlIIIllIIIIl)node.getNextNode();
					continue;
				}
				
				StatisticsTree._$32 = node;
				String exportName = (String)node.getUserObject();
				if(node._$6 < 12 || node._$6 > 15) {
					if(node._$6 == 11 && !(node instanceof ItemNode)){
						exportName = "200-299";
					}
					reportIndex._$1(exportName, counter);
				}
				addSection(llIIIIllIIlIlIIl._$22);
			}else if(node._$4){			
				reportIndex._$1(node);
				dialog._$4.setValue(dialog._$5 + sectionSpan / total * step);
				step++;
			}
			node = (lllIIlIIIllIIIIl)node.getNextNode();		 
		}		
	}
	
	public void addSection(IIIIlIIlllllIIIl section){
		int savePageBreak = llIIIIllIIlIlIIl._$10;
		
		try{
			if(StatisticsTree._$32._$6 == 93 && !(StatisticsTree._$32 instanceof ItemNode)){
				(new ChartExporter(counter, reportDir))._$3();
				counter++;
				return;
			}
			
			if(savePageBreak == 0) llIIIIllIIlIlIIl._$10 = 1;
			
			if(StatisticsTree._$32 instanceof ItemNode){
				int signal = llIIIIllIIlIlIIl._$13 % MonitorAgentNode._$16;
				if(signal != 0) llIIIIllIIlIlIIl._$13 -= signal;
				signal = llIIIIllIIlIlIIl._$12 % MonitorAgentNode._$16;	
				if(signal != 0) llIIIIllIIlIlIIl._$12 += (MonitorAgentNode._$16 - signal);

				if(((ItemNode)StatisticsTree._$32)._$8._$19._$1.getItemCount() == 0)
				{		
					PetDataReader impJfreeChart = new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27);
					impJfreeChart._$1((DefaultMutableTreeNode)(MonitorAgentNode)StatisticsTree._$32.getParent());	
				}
			}else if(StatisticsTree._$32._$6 > 90 && StatisticsTree._$32._$6 < 100){
				MediaStatsNode sceneNode = (MediaStatsNode)StatisticsTree._$32.getParent();
				if(sceneNode._$19._$19._$1.getItemCount() == 0){
					PetDataReader impJfreeChart = new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27);
					impJfreeChart._$1((DefaultMutableTreeNode)sceneNode);
				}
			}else{
				if(section._$8._$12._$1._$19._$1.getItemCount() == 0){
					PetDataReader impJfreeChart = new PetDataReader(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, llIIIIllIIlIlIIl._$27);
					impJfreeChart._$1((DefaultMutableTreeNode)section);
				}
			}
			
			int[] sizeCP = view._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, -1, -1);
			StatisticsTree._$31 = 0;
			StatisticsTree._$30 = Integer.MAX_VALUE;
			results.clear();
			String filename1 = null;
			String filename2 = null;
			
			if(StatisticsTree._$32 instanceof ItemNode){
				String reportName[] = new String[2];
				view._$1(StatisticsTree._$32, reportName, writer, results);
				filename1 = reportName[0];
				filename2 = reportName[1];				
				view._$1(false, llIIIIllIIlIlIIl._$13, llIIIIllIIlIlIIl._$12, writer, results);
			}else if(StatisticsTree._$32._$6 > 90 && StatisticsTree._$32._$6 < 100){
				String reportName[] = new String[2];
				view._$1(StatisticsTree._$32, reportName, writer, results);
				filename1 = reportName[0];
				filename2 = reportName[1];
			}else if(section == view._$18._$1){
				filename1 = (String)view._$18._$1.getUserObject();
				filename2 = (String)StatisticsTree._$32.getUserObject();
				if(StatisticsTree._$32._$6 > 1000){
					view._$1(filename1, filename2, writer, results);
				}else{
					section._$8._$1(writer, null, view._$18._$1, filename2, StatisticsTree._$32._$6, StatisticsTree._$32._$5, results);
					view._$1(writer, results);
				}		
			}else{//normal
				filename1 = (String)section.getUserObject();
				filename2 = (String)StatisticsTree._$32.getUserObject();
				if(StatisticsTree._$32._$6 > 1000){
					view._$1(filename1, filename2, writer, results);
				}else{
					section._$8._$1(section._$12, writer, null, filename1, filename2, StatisticsTree._$32._$6, StatisticsTree._$32._$5, results);
					view._$1(writer, results);
				}
			}
		
			writer._$1(filename1 + " -- " + filename2);		
			int ih = section._$8._$3;
			if(sizeCP != null && ih < sizeCP[1]) ih = sizeCP[1];
			if(ih > llIIIIllIIlIlIIl._$12 && llIIIIllIIlIlIIl._$12 != 0) ih = llIIIIllIIlIlIIl._$12;
			if(llIIIIllIIlIlIIl._$13 < ih)ih = ih - llIIIIllIIlIlIIl._$13 + 1;
			writer._$1(ih, llIIIIllIIlIlIIl._$13, StatisticsTree._$31, StatisticsTree._$30);	

			ChartReport reportDetail = new ChartReport(view, writer, results, counter, reportDir);
			reportDetail._$1 = reportIndex;
			reportDetail._$6();
			
		}catch(Exception e){
			AnalysisLog._$1(getName(), "", e);	
		}finally{
			llIIIIllIIlIlIIl._$10 = savePageBreak;
		}		
		counter++;
	}
	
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
	
	public static boolean isInSelection(lllIIlIIIllIIIIl node){
		if(ReportExportDialog._$17.size() == 0) return false;
		
		for(int i = 0; i < ReportExportDialog._$17.size(); i++){
			if(ReportExportDialog._$17.get(i) == node){
				return true;
			}
		}
		return false;
	}
	
	public String getName(){
		return "PET38";
	}
}
