package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class save pet.gpet file
 *  
 *
 */
public class PetFileStore{
	/** set to true when a store is created for saving, false when created for restoring*/
	public static boolean saving  = false;
	/**file whose name, without its last four characters, gives the gpet file*/
	public String filePath        = null;
	/**save or restore*/
	public boolean loading        = true;
	/**save or restore Data */
	ScatterPanel model;
	ArrayList<SettingNode>  items;
	
	/**
	 *  restore file 
	 * @param file 
	 * @param loading save or restore
	 * @param model
	 * @param items
	 */
	public PetFileStore(String file,boolean loading,ScatterPanel  model,ArrayList<SettingNode>  items){
		this.filePath  = file;
		this.loading   = loading;
		this.model = model;
		this.items = items;
		// saving is static, so the most recently constructed store sets it for every reader of the
		// flag.
		if(!loading){
			saving = true;
		}else{
			saving        = false;
		}
	}
	/**
	 *  save pet to file,  restor from file 
	 */
	public void process(){
		if(loading){
			load();
		}else{
			save();
		}
	}
	
	/**
	 * first line: four settings values, then index,flag for every item
	 */
	public void writeHeader(StringBuilder buf){
		// readHeader reads these values back in exactly this order, so the two methods must change
		// together.
		buf.append(ToolConfig.timeout);
		buf.append(",");
		buf.append(ToolConfig.retries);
		buf.append(",");
		buf.append(ToolConfig.mode);
		buf.append(",");
		buf.append(ToolConfig.step);
		int len=items.size();
		SettingNode item;
		for(int i=0;i<len;i++){
			item = items.get(i);
			buf.append(",");
			buf.append(i);
			buf.append(",");
			buf.append(item.editable);
		}
		buf.append("\r\n");
	}
	
	public void readHeader(String line){
		StringTokenizer items = new StringTokenizer(line,",");
		// The first four tokens must parse as integers; a short or non-numeric header throws and
		// load stops there.
		ToolConfig.timeout= Integer.valueOf(items.nextToken());
		ToolConfig.retries= Integer.valueOf(items.nextToken());
		ToolConfig.mode= Integer.valueOf(items.nextToken());
		ToolConfig.step= Integer.valueOf(items.nextToken());
		int i=0;
		
		// Each index is a position in this.items, so the list must have the saved size and order;
		// an index beyond it throws.
		while(items.hasMoreElements()){
		  i=Integer.valueOf(items.nextToken());
		  this.items.get(i).editable= Boolean.valueOf(items.nextToken());
		}
	}
	
	/*merge={name;id;leftStart;rightStart;leftSelectedName;rightSelectedName;leftDisplayName;rightDisplayName;source index;target index;},...\r\n
	  an index starting with "0" refers to model.otherItems, otherwise to model.listItems*/
	public void writeMerge(StringBuilder buf){
		// Only the last child of model.rootNode is considered; its id decides whether a merge line is
		// written at all, and without that line readMerge never runs on load.
		ResourceNode node,parent=(ResourceNode)model.rootNode.getLastChild();
		//only if have merge field
		if(parent.id<1000 || parent.id==5001){
		   return;
		}
		SeriesSelection dic;
		buf.append("merge=");
		// Walks in preorder from the node after parent; each node's id must have an entry in
		// model.pointsByKey.
		for(node=(ResourceNode)parent.getNextNode(); node!=null;){
			dic = model.pointsByKey.get(node.id);
			buf.append("{"); 
			// The name is written raw, so a ';', '{' or '}' in it would shift every later field
			// when read back.
			buf.append(node.getUserObject());
			buf.append(";");
			buf.append(node.id); 
			buf.append(";");
			buf.append(dic.leftStart); 
			buf.append(";");
			buf.append(dic.rightStart); 
			buf.append(";");
			buf.append(dic.leftSelectedName);  
			buf.append(";");
			buf.append(dic.rightSelectedName);  
			buf.append(";");
			buf.append(dic.leftDisplayName);      
			buf.append(";");
			buf.append(dic.rightDisplayName);
			buf.append(";");
			
			// Positions in model.otherItems carry a leading "0" so readMerge can tell the lists apart:
			// position 3 there is written "03", position 3 in model.listItems is written "3", and no
			// target is written "-1".
			if(dic.leftFixed!=null && (model.listItems!=null ||model.otherItems!=null)){
				if(dic.leftFixed instanceof StatsNode){
					buf.append("0");
					buf.append(model.otherItems.indexOf(dic.leftFixed));
				}else if(dic.leftFixed instanceof MonitorHostNode){
					buf.append(model.listItems.indexOf(dic.leftFixed));
				}else{
					buf.append("-1");
				}
				buf.append(";");
			}else{
				buf.append("-1;");
			}
			if(dic.rightFixed!=null && (model.listItems!=null ||model.otherItems!=null)){
				if(dic.rightFixed instanceof StatsNode ){
					buf.append("0");
					buf.append(model.otherItems.indexOf(dic.rightFixed));
				}else if(dic.rightFixed instanceof MonitorHostNode ){
					buf.append(model.listItems.indexOf(dic.rightFixed));
				}else{
					buf.append("-1");
				}
				buf.append(";");
			}else{
				buf.append("-1;");
			}
			buf.append("}");
			buf.append(",");
			node = (ResourceNode)node.getNextNode(); 
		}	
		buf.append("\r\n");
	}
	
	/*reads the line written by writeMerge*/
	public void readMerge(String line){
		SeriesSelection dic;
		String tk;
		ResourceNode merge = null, tmp;
		// index>0 holds because the line starts with "merge="; the loop ends when no further '{'
		// ... '}' pair follows.
		int index=line.indexOf("{"),id=0,n=0,len=0;
	    len = line.indexOf("}",index);
	    while(len>index && index>0){
		  tk = line.substring(index+1,len);
		  StringTokenizer items = new StringTokenizer(tk,";");
		  tk=items.nextToken();
		  id=Integer.valueOf(items.nextToken());
		  
		  tmp = new ResourceNode(tk,id,null);
		  // The "Merge Chart" node (id 1000) is created once, on the first entry, and appended as
		  // the last child of model.rootNode, where writeMerge looks for it.
		  if(merge==null){
			  merge = new ResourceNode("Merge Chart",1000,null);
			  model.treeModel.insertNodeInto(merge, model.rootNode, model.rootNode.getChildCount()); 	
		  }
		  model.treeModel.insertNodeInto(tmp, merge, merge.getChildCount()); 
		  
		  dic = new SeriesSelection();
		  dic.leftStart= Integer.valueOf(items.nextToken());
		  dic.rightStart= Integer.valueOf(items.nextToken());
		  dic.leftSelectedName=items.nextToken();      
		  dic.rightSelectedName=items.nextToken();       
		  dic.leftDisplayName=items.nextToken();  
		  dic.rightDisplayName=items.nextToken();
		  
		  tk=items.nextToken();
		  n=Integer.valueOf(tk);
		  if(n>=0){
			  // A lone "0" means position 0 of model.listItems; "00" means position 0 of model.otherItems.
			  if(tk.startsWith("0") && tk.length()>1){
				     dic.leftFixed = model.otherItems.get(n);
				     // For model.otherItems entries the value comes from runningValue when the code is 91 and
				     // from throughputValue when it is 92; any other code leaves it unset.
				     if(dic.leftStart==91){
				    	 dic.leftSelected=((StatsNode)dic.leftFixed).runningValue;
				     }else if(dic.leftStart==92){
				    	 dic.leftSelected=((StatsNode)dic.leftFixed).throughputValue;
				     }
			  }else{
			         dic.leftFixed = model.listItems.get(n);
			         // nodesById must hold a key equal to leftStart, or this lookup fails.
			         dic.leftSelected=((MonitorHostNode)dic.leftFixed).nodesById.get(dic.leftStart).detail;
			  }
		  }
		  
		  tk=items.nextToken();
		  n=Integer.valueOf(tk);
		  if(n>=0){
			  if(tk.startsWith("0") && tk.length()>1){
			         dic.rightFixed = model.otherItems.get(n);
			         if(dic.rightStart==91){
			        	 dic.rightSelected=((StatsNode)dic.rightFixed).runningValue;
				     }else if(dic.rightStart==92){
				    	 dic.rightSelected=((StatsNode)dic.rightFixed).throughputValue;
				     }
			  }else{
			         dic.rightFixed = model.listItems.get(n);
				     dic.rightSelected=((MonitorHostNode)dic.rightFixed).nodesById.get(dic.rightStart).detail;
			  }
		  }
		 
		  if(model.pointsByKey==null){
			  model.pointsByKey = new HashMap<Integer, SeriesSelection>();
		  }
		  // Keyed by node id, so a repeated id keeps the last entry.
		  model.pointsByKey.put(id, dic);
		  
		  index=line.indexOf("{",len);
		  len = line.indexOf("}",index);
		}	
		
		// Runs once, after every entry is in model.pointsByKey.
		model.expandRoot();
	}
	
	
	public void writeLeafs(StringBuilder buf){	
		ResourceNode node ;
		// Only leaves whose enabled is false are written, each id followed by a comma, the last one
		// included.
		for(node = (ResourceNode)model.rootNode.getNextNode(); node!=null;  node = (ResourceNode)node.getNextNode()){	 
			if(node.isLeaf() && node.enabled==false){
				buf.append(node.id);
				buf.append(",");
			}
		}
		buf.append("\r\n");
	}
	
	public void readLeafs(String line){
		int i=0;
		// A single forward walk: ids must arrive in tree order, as writeLeafs emits them. An id
		// with no matching leaf ahead uses up the walk, so later ids are ignored. Leaves that are
		// not listed keep their current enabled.
		ResourceNode node = (ResourceNode)model.rootNode.getNextNode();
		StringTokenizer items = new StringTokenizer(line,",");
		while(items.hasMoreElements()){
		  i=Integer.valueOf(items.nextToken()); 
		  while(node!=null){
		     if(node.isLeaf() && node.id==i){
		    	 node.enabled = false;
		        node = (ResourceNode)node.getNextNode();
		        break;
		     }
		     node = (ResourceNode)node.getNextNode();
		  }
		}
	}
	
	/*one line per entry: ;title;displayName\r\n*/
	public void writeExtras(StringBuilder buf){	
		if(EventTableModel.rows==null || EventTableModel.rows.size()==0 ){
			return;
		}
		int len = EventTableModel.rows.size();
		RunReportModel spair;
		for(int i=0;i<len;i++){
			spair = EventTableModel.rows.get(i);
		    // The leading ';' is how load tells extra lines from the leaf line; a value containing
		    // ';' would split into extra tokens.
		    buf.append(";");
		    buf.append(spair.title);
		    buf.append(";");
		    buf.append(spair.displayName);
		    buf.append("\r\n");
		}
	}
	
	public void readExtras(String line){
		StringTokenizer items = new StringTokenizer(line,";");
		if(EventTableModel.rows==null){
			EventTableModel.rows = new ArrayList<RunReportModel>(); 
		}
		RunReportModel spair = new RunReportModel();
		spair.title=items.nextToken();
		spair.displayName=items.nextToken();
		// enabled is not stored in the file and always comes back false.
		spair.enabled=false;
		EventTableModel.rows.add(spair);
		
	}
	
	/**
	 * writes header, merge line, leaf line and extra lines to the gpet file
	 */
	public void save(){
		try{
			StringBuilder buf = new StringBuilder(300);
			writeHeader(buf);
			writeMerge(buf); 
			writeLeafs(buf);
			// Order matters on load: the merge line comes before the leaf line, so the merge nodes
			// already exist when readLeafs walks the tree.
			writeExtras(buf);
			
			// The last four characters of filePath are replaced by "gpet": "data.xpet" becomes
			// "data.gpet". The text uses the platform default charset, as FileReader does in load.
			FileOutputStream out = new FileOutputStream(filePath.substring(0, filePath.length()-4)+"gpet");
			out.write(buf.toString().getBytes());
			out.flush();
			out.close();
		}catch (Exception ex) {
			// Any failure, including a filePath shorter than four characters, goes to
			// AnalysisLog.error with the version tag.
			AnalysisLog.error(getVersion(),"",ex);
		} 
		
	}
	
	/**
	 * read pet from file
	 */
	public void load(){
		try{

			File file = new File(filePath.substring(0, filePath.length()-4)+"gpet");
			// No file means nothing is restored and the current values stay as they are.
			if(!file.exists()){
				return;
			}
			
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = null;
			
			// Blank lines before the header are skipped; the first non-blank line must be the
			// header.
			while((line=in.readLine())!=null){
				if(line.trim().length()>0){
					readHeader(line);
					break;
				}
			}
			 
			while((line=in.readLine())!=null){
				if(line.startsWith("merge=")){
					readMerge(line);
				}else if(line.startsWith(";")){
					readExtras(line);
				}else if(line.length()>0){
					readLeafs(line);
				}
			}
			in.close();	
			
		}catch (Exception ex) {
			// Lines applied before a failure stay applied.
			AnalysisLog.error(getVersion(),"",ex);
		} 
	}	
	
	
	public String getVersion(){
		return "PET41";
	}
	
}
