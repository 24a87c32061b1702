package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Reads or writes the ".gpet" file that sits beside filePath. The last four characters of the path
 * become "gpet", so "run.abcd" becomes "run.gpet". The file holds one header line, an optional
 * "merge=" line, one line of selected ids, and then one line per alarm starting with ";".
 */
public class StatusFile {

	// Is a /.gpet file is located in the saving process
	public static boolean saving=false;

	public String filePath=null;
	
	// Is it from file to the gui
	public boolean loading=true; 
	
	LogPanel tree;
	ArrayList<TaskNode>tasks;

	public StatusFile(String fn,boolean loading,
			LogPanel tree,ArrayList<TaskNode> tasks) {
		filePath=fn;
		this.loading=loading;
		this.tree=tree;
		this.tasks=tasks;
		// This is static, so the latest instance sets it for all of them: true while saving, false
		// while loading.
		if(!loading) StatusFile.saving=true;
		else StatusFile.saving=false;
	}
	
	public void execute(){
		if(loading) 
			load();
		else 
			save();
	}
	
	public void writeHeader(StringBuilder sb){
		// Write Header information for a table
		sb.append(ToolConfig.timeout);
		sb.append(",");
		sb.append(ToolConfig.retries);
		sb.append(",");
		sb.append(ToolConfig.mode);
		sb.append(",");
		sb.append(ToolConfig.step);
		
		int tc=tasks.size();
		for(int i=0;i<tc;i++){
			TaskNode task=tasks.get(i);
			sb.append(",");
			sb.append(i);
			sb.append(",");
			sb.append(task.detailed);
		}
		sb.append("\r\n");
	}
	
	/**
	 * The first four tokens are parsed as ints. The rest are read as
	 * "index,boolean" pairs, and each index must be a valid position in tasks. A pair with no
	 * second token makes nextToken throw.
	 */
	public void readHeader(String s){
		StringTokenizer st=new StringTokenizer(s,",");
		ToolConfig.timeout=Integer.valueOf(st.nextToken());
		ToolConfig.retries=Integer.valueOf(st.nextToken());
		ToolConfig.mode=Integer.valueOf(st.nextToken());
		ToolConfig.step=Integer.valueOf(st.nextToken());
		while(st.hasMoreElements()){
			String value2=st.nextToken();
			int index=Integer.valueOf(value2);
			value2=st.nextToken();
			TaskNode task=tasks.get(index);
			task.detailed=Boolean.valueOf(value2);
		}
	}
	
	public void writeMerge(StringBuilder sb){
		ResourceNode rootMerge=
			(ResourceNode)tree.rootNode.getLastChild();
		// If the root is below 1000 or exactly 5001, nothing is written, not even "merge=" or the
		// line end.
		if(rootMerge.id < 1000 || rootMerge.id==5001) 
			return;
		sb.append("merge=");
		ResourceNode aMerge=(ResourceNode)rootMerge.getNextNode();
		while(aMerge!=null){
			DualSelector merge=tree.renderers.get(aMerge.id);
			sb.append("{");
			sb.append(aMerge.getUserObject()); // merge name
			sb.append(";");
			sb.append(aMerge.id); // merge id
			sb.append(";");
			sb.append(merge.firstIndex);
			sb.append(";");
			sb.append(merge.secondIndex);
			sb.append(";");
			sb.append(merge.firstKey); // merge mtype
			sb.append(";");
			sb.append(merge.secondKey); // merge stype
			sb.append(";");
			sb.append(merge.firstLabel); // merge ptype
			sb.append(";");
			sb.append(merge.secondLabel); // append to chart option
			sb.append(";");
			
			if(merge.firstModel!=null
					&& (tree.extraNodes!=null || tree.otherNodes!=null)){
				// A bar-chart index is written with a leading "0", so index 3 becomes "03" and
				// index 0 becomes "00". Other chart indexes are written plain. readMerge relies on
				// that "0" prefix plus a length above 1 to choose the list.
				if(merge.firstModel instanceof MediaStatsNode){ 
					// 0 : point to bar chart
					sb.append("0");
					sb.append(tree.otherNodes.indexOf(merge.firstModel));
				}
				else if(merge.firstModel instanceof MonitorAgentNode) 
					sb.append(tree.extraNodes.indexOf(merge.firstModel));
				else sb.append("-1");
				sb.append(";");
			}
			else sb.append("-1;");

			if(merge.secondModel!=null
					&& (tree.extraNodes!=null || tree.otherNodes!=null)){

				if(merge.secondModel instanceof MediaStatsNode){ 
					// 0 : point to bar chart
					sb.append("0");
					sb.append(tree.otherNodes.indexOf(merge.secondModel));
				}
				else if(merge.secondModel instanceof MonitorAgentNode) 
					sb.append(tree.extraNodes.indexOf(merge.secondModel));

				else sb.append("-1");
				sb.append(";");
			}
			else sb.append("-1;");

			sb.append("},");
			
			aMerge=(ResourceNode)aMerge.getNextNode();
		}
		sb.append("\r\n");
	}
	
	public void readMerge(String s){
		String mergeName, value3;
		// The "Merge Chart" node (id 1000) is created once, on the first entry, and appended as
		// the last child. writeMerge later looks for it with getLastChild.
		ResourceNode mergeChart=null;
		DualSelector merge;
		int startIndex, endIndex, value2;
		
		startIndex=s.indexOf("{");
		endIndex=s.indexOf("}",startIndex);
		// The "{" can't be at position 0 because the line starts with "merge=". The loop ends when
		// indexOf returns -1. Fields are read in the order writeMerge wrote them.
		while(endIndex>startIndex && startIndex>0) {
			value3=s.substring(startIndex+1,endIndex);
			
			StringTokenizer st=new StringTokenizer(value3,";");
			mergeName=st.nextToken(); // merge name
			
			value3=st.nextToken(); // merge id
			int mergeId=Integer.valueOf(value3);
			
			ResourceNode mergeItem
				=new ResourceNode(mergeName,mergeId,null);
			if(mergeChart==null) {
				mergeChart=new ResourceNode(
						"Merge Chart",1000,null);
				tree.treeModel.insertNodeInto(
						mergeChart,tree.rootNode, tree.rootNode.getChildCount());
			}
			tree.treeModel.insertNodeInto(
					mergeItem,mergeChart, mergeChart.getChildCount());
			
			merge=new DualSelector();
			value3=st.nextToken(); // chart type of page
			merge.firstIndex=Integer.valueOf(value3);
			
			value3=st.nextToken(); // chart type of chart
			merge.secondIndex=Integer.valueOf(value3); 

			value3=st.nextToken(); // mtype
			merge.firstKey=value3;
			
			value3=st.nextToken(); // stype
			merge.secondKey=value3;
			
			value3=st.nextToken(); // ptype
			merge.firstLabel=value3;
	
			value3=st.nextToken();
			merge.secondLabel=value3;
			
			// merge.firstModel == -1, no combinable chart for rtype
			String chartIndex=st.nextToken(); 
			value2=Integer.valueOf(chartIndex);
			if(value2>=0){
				// 0 : point to bar chart
				if(chartIndex.startsWith("0") && chartIndex.length()>1){
					merge.firstModel=tree.otherNodes.get(value2);

					// For a bar chart, firstChoice is only set when the type is 91 or 92; any other type
					// leaves it unset.
					if(merge.firstIndex==91) 
						merge.firstChoice
							=((MediaStatsNode)merge.firstModel).runningStats;
					else if(merge.firstIndex==92) 
						merge.firstChoice
						=((MediaStatsNode)merge.firstModel).throughputStats;
				}
				else {
					merge.firstModel=tree.extraNodes.get(value2);
					merge.firstChoice
					=((MonitorAgentNode)merge.firstModel)
						.childMap.get(merge.firstIndex).node;
				}
			}
			
			// merge.secondModel == -1, no combinable chart for rtype
			String chartIndex2=st.nextToken();
			value2=Integer.valueOf(chartIndex2);
			if(value2>=0){
				// 0 : point to bar chart
				if(chartIndex2.startsWith("0") && chartIndex2.length()>1){
					merge.secondModel=tree.otherNodes.get(value2);

					if(merge.secondIndex==91) 
						merge.secondChoice
							=((MediaStatsNode)merge.secondModel).runningStats;
					else if(merge.secondIndex==92) 
						merge.secondChoice
							=((MediaStatsNode)merge.secondModel).throughputStats;
				}
				else {
					merge.secondModel=tree.extraNodes.get(value2);
					merge.secondChoice
						=((MonitorAgentNode)merge.secondModel)
						.childMap.get(merge.secondIndex).node;
				}
			}
			
			if(tree.renderers==null)
				tree.renderers=new HashMap<Integer,DualSelector>(); 
			tree.renderers.put(mergeId,merge);

			startIndex=s.indexOf("{",endIndex);
			endIndex=s.indexOf("}",startIndex);
		}
		
		// Runs once after all entries are read, even when the line held none.
		tree.expandAll();
	}
	
	/**
	 * Writes id of every leaf whose enabled is false, each followed by a comma, e.g. "3,7,". The line
	 * end is written even when no leaf matches.
	 */
	public void writeSelected(StringBuilder sb){
		ResourceNode node=(ResourceNode)tree.rootNode.getNextNode();
		while(node!=null){
			if(node.isLeaf() && node.enabled==false){
				sb.append(node.id);
				sb.append(",");
			}
			node=(ResourceNode)node.getNextNode();
		}
		sb.append("\r\n");
	}
	
	public void readSelected(String s){
		StringTokenizer st=new StringTokenizer(s,",");
		// The node cursor only moves forward. Ids must come in tree order, and an id that matches
		// nothing uses up the rest of the tree. This only sets enabled to false; it never sets true.
		ResourceNode node=(ResourceNode)tree.rootNode.getNextNode();
		while(st.hasMoreElements()){
			String value2=st.nextToken();
			int chartIndex=Integer.valueOf(value2);
			while(node!=null){
				if(node.isLeaf() && node.id==chartIndex){
					node.enabled=false;
					node=
						(ResourceNode)node.getNextNode();
					break;
				}
				else {
					node=
						(ResourceNode)node.getNextNode();
				}
			}
		}
	}
	
	/**
	 * Writes one ";a;b" line per alarm, or nothing if the list is null or empty.
	 */
	public void writeExtras(StringBuilder sb){
		if(SelectionTableModel.rows==null 
				|| SelectionTableModel.rows.size()==0) return;
		int alarmCount=SelectionTableModel.rows.size();
		for(int i=0;i<alarmCount;i++){
			ReportModel alarmTask=SelectionTableModel.rows.get(i);
			sb.append(";");
			sb.append(alarmTask.title);
			sb.append(";");
			sb.append(alarmTask.displayName);
			sb.append("\r\n");
		}
	}
	
	public void readExtra(String s){
		StringTokenizer st=new StringTokenizer(s,";");
		
		// Alarms are appended, never cleared, so loading twice adds each alarm twice.
		if(SelectionTableModel.rows==null)
			SelectionTableModel.rows=new ArrayList<ReportModel>();
		
		// Start Alarm Section
		ReportModel alarmTask=new ReportModel();
		alarmTask.title=st.nextToken();
		alarmTask.displayName=st.nextToken();
		alarmTask.enabled=false;
		SelectionTableModel.rows.add(alarmTask);
		// End Alarm Section
	}
	
	public void save(){
		try {
			StringBuilder sb=new StringBuilder(300);

			// The order matters: load takes the first non-blank line as the header and sorts the
			// remaining lines by their prefix.
			writeHeader(sb); // Write table section
			writeMerge(sb); // Write merged chart section
			writeSelected(sb); // Write selected tree nodes section
			writeExtras(sb);
				
			FileOutputStream fos=new FileOutputStream(
				filePath.substring(0, filePath.length()-4)+"gpet"); 

			// getBytes here and FileReader in load both use the platform default charset.
			fos.write(sb.toString().getBytes());
			fos.flush();
			fos.close();

		} catch (Exception e) {
			// Failures are reported with the version tag and not rethrown.
			AnalysisLog.error(getVersion(), "", e);
		}
	}

	public void load(){
		try {
			File file=new File(
				filePath.substring(0, filePath.length()-4)+"gpet");
			// If there is no .gpet file, nothing is changed.
			if(!file.exists()) return;
			
			BufferedReader br=new BufferedReader(
					new FileReader(file));
			String s=null;
			while((s=br.readLine())!=null){
				// Only leading blank lines are skipped here. The inner loop reads the rest of the
				// file, so the header is read once.
				if(s.trim().length()<=0) continue;
					
				readHeader(s); 
				
				while((s=br.readLine())!=null){
					if(s.startsWith("merge=")) {
						readMerge(s);
						continue;
					}
					// Start Alarm Section
					if(s.startsWith(";")) {
						readExtra(s);
						continue;
					}
					// Any other non-empty line is taken as the list of selected ids.
					if(s.length()>0) readSelected(s);
				}
			}
			
			br.close();
		} catch (Exception e) {
			AnalysisLog.error(getVersion(), "", e);
		}
	}

	public String getVersion(){
		return "PET45";
	}
}
