/*
 * Reads two binary index files beside indexPath into the static name maps in Settings, then loads
 * per-task results and turns them into the sorted lists itemList, configList and ruleList kept in
 * Settings. prepare must run before doAnalysis, because readTaskScripterIndex fills Settings.lock,
 * the map that each later loop walks. doAnalysis either starts remote analysis or creates one
 * WebDetailSummary per Settings.lock entry behind a modal progress dialog. It then saves the
 * loaded maps as gzip-compressed JSON in baseDir, or replaces them from that file when it already
 * exists. refreshViews rebuilds the three lists, and assignOrder fills timing ranges from the main
 * frame's task tree.
 */
package telleRa;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;

public class TaskAnalyzer {
	String baseDir = null;
	String indexPath;
	/**
	 * Largest agentTotalNumberList size among the entries added to configList; it only grows,
	 * since nothing here resets it.
	 */
	public int maxColumns = 0;
	/**
	 * The same running maximum for the entries that addOver5 adds to ruleList.
	 */
	public int maxCount = 0;
	public int pageSize = 2000;
	boolean analysisMode = false;
	boolean showDetail = false;
	
	/**
	 * Built-in error kinds, created on the first isCustomType call; these nine names are the same
	 * ones collectErrors passes to addError.
	 */
	public HashSet<String> keys = null;
	
	/**
	 * The directory holding indexPath is where the index and marker files are looked up; baseDir
	 * is where the loaders read and where the cache file is written.
	 */
	public TaskAnalyzer(String _indexPath, String _baseDir){
		indexPath = _indexPath;
		baseDir = _baseDir;
	}
	
	/**
	 * Clears the loaded results and the done flag so the next local doAnalysis call loads again;
	 * the name and agent maps filled by the two index readers are left in place.
	 */
	public void resetState(){
		try{
			Settings.analysisDone = false;
			
			Settings.itemsByName.clear();
			Settings.listsByName.clear();
			Settings.flagsByName.clear();
			Settings.configsByName.clear();
			Settings.rulesByName.clear();
				
			Settings.timesByName.clear();
			Settings.totalBytes = 0;
			Settings.bytesToRead = 0;
			Settings.analysisCancelled = false;
			
			Settings.itemArray = null;
			// Settings.configList and Settings.ruleList are created in the same refreshViews pass as Settings.itemList, so the check on
			// Settings.itemList covers all three. No exception leaves this method.
			if(Settings.itemList != null){
				Settings.itemList.clear();
				Settings.configList.clear();
				Settings.ruleList.clear();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * analysisMode picks the remote branch of doAnalysis and showDetail is handed to
	 * RemoteTaskManager, so both must be set before doAnalysis runs.
	 */
	public void setFlags(boolean _analysisMode, boolean _showDetail){
		analysisMode = _analysisMode;
		showDetail = _showDetail;
	}

	public boolean prepare(){
		Settings.timeRangeStart = 0;
		Settings.timeRangeEnd = 0;
		boolean ret = true;
		
		readTaskScripterIndex();
		readAgentIndex();
		Settings.analysisDone = false;
		Settings.remoteAnalysis = false;
		Settings.overConfigFirst = 5000;
		Settings.itemsByName.clear();
		Settings.listsByName.clear();
		Settings.flagsByName.clear();
		Settings.configsByName.clear();
		Settings.rulesByName.clear();
		
		Settings.loadPrintConfig(baseDir);
		Settings.loadPageConfig(baseDir);
		
		// This relies on Settings.lock, so readTaskScripterIndex must run before it in prepare.
		if(LogRecorder.entryIndex.size() == 0){
			createUrlIndexes();
		}
		
		HttpInfoReader ots = new HttpInfoReader(baseDir);
		ots.load();
		
		// The result is false only when Settings.printFirst is 0 and no URL entries were loaded.
		if(Settings.printFirst == 0 && Settings.listsByName.size() == 0){
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Builds LogRecorder.entryIndex keyed by the number after the last underscore of each
	 * "condition_size" value, so "login_1" gives key 1. With no underscore past position 0, or a
	 * non-numeric suffix, the key is 0. Every condition with the same size therefore uses the same
	 * key.
	 */
	public void createUrlIndexes(){
		for(Map.Entry<String,String> entry : Settings.lock.entrySet()){
			String key = entry.getValue();
			int lastUnderline = key.lastIndexOf("_");
			int normalTaskIndex = 0;
			if(lastUnderline > 0){
				try{
					normalTaskIndex = Integer.valueOf(key.substring(lastUnderline+1));
				}catch(Exception e){
				}
			}
			try{
				UrlIndexLoader su = new UrlIndexLoader(entry.getKey(), entry.getValue(), baseDir, null);
				byte[] bbase = su.readIndexFile();
				LogRecorder.entryIndex.put(normalTaskIndex, su.parseNames(bbase, 0, bbase.length));
			}catch(Exception e){
				// A failing entry is logged and the loop goes on with the next one.
				AnalysisLog.error(getTag(), "void createURL_IndexForZipLog():", e);
			}
		}
	}
	
	public boolean doAnalysis(JFrame frame, int maxTaskCount, ConcurrentHashMap<String, int[]>pageUsers){
		// The remote branch ignores analysisDone and always returns true.
		if(analysisMode){
			try{
				// One try encloses the whole loop, so an exception in any entry skips the
				// remaining entries but still lets the remote manager start below.
				for(Map.Entry<String,String> entry : Settings.lock.entrySet()){
					UrlIndexLoader su = new UrlIndexLoader(entry.getKey(), entry.getValue(), baseDir, pageUsers);
					su.buildUrlIndex();
					UrlTimeReader aw = new UrlTimeReader(entry.getKey(), entry.getValue(), baseDir);
					if(aw.loadUrlTimes()){
						for(Map.Entry<Integer,String> enIndex : Settings.integerStringMap2.entrySet()){
							// Settings.integerStringMap2 maps an agent index to its agent string
							// from readAgentIndex. Embed URLs are loaded for every agent whose
							// string is a prefix of the task name, and only when loadUrlTimes
							// returned true.
							if(entry.getKey().startsWith(enIndex.getValue())){
								int tagIndex = enIndex.getKey();
								EmbedUrlLoader ssc = new EmbedUrlLoader(tagIndex, baseDir);
								ssc.loadEmbedUrls();
							}
						}
					}
				}
			}catch(Exception e){
				AnalysisLog.error(getTag(), "void doAnalysis():", e);
			}
			
			Settings.remoteAnalysis = true;
			Settings.holder = new RemoteTaskManager(frame, indexPath, showDetail);
			Settings.holder.execute();
			
			refreshViews();
			return true;
		}
		
		// Local branch: remoteAnalysis is cleared even when this call ends up returning false.
		Settings.remoteAnalysis = false;
		// Once a load finishes with Settings.analysisCancelled false, Settings.analysisDone stays true and later calls return false until
		// resetState clears it.
		if(Settings.analysisDone == false){
			
			Settings.timesByName.clear();
			Settings.totalBytes = 0;
			Settings.bytesToRead = 0;
			Settings.analysisCancelled = false;
			String dataFileName = buildFileName();
			File ff = new File(this.baseDir + "/" + dataFileName);
			CyclicBarrier barrier = null;
			// A one-party barrier is made only when there is a single entry; with more entries
			// each WebDetailSummary receives null.
			if(Settings.lock.size() == 1){
				barrier = new CyclicBarrier(Settings.lock.size());
			}
			Settings.itemArray = null;
			Settings.itemArray = new WebDetailSummary[Settings.lock.size()];
			int count = 0;
			for(Map.Entry<String,String> entry : Settings.lock.entrySet()){
				// Each summary is told whether the cache file already exists, and its file size is
				// added to Settings.bytesToRead.
				Settings.itemArray[count] = new WebDetailSummary(entry.getKey(), entry.getValue(), baseDir, barrier, maxTaskCount, pageUsers, ff.exists());
				Settings.bytesToRead += Settings.itemArray[count].getFileSize();
				count++;
			}
			
			if(Settings.bytesToRead < 0){
			}
			TaskProgressDialog dia = new TaskProgressDialog(null);
			dia.setModal(true);
			Settings.centerWindow(frame, dia, dia.getWidth(), dia.getHeight());
			// setVisible on a modal dialog blocks until the dialog is closed, so everything below
			// runs after it is dismissed.
			dia.setVisible(true);

			// With no cache file, percentiles are computed on every task and every URL entry
			// before the maps are serialized and written.
			if(ff.exists() == false){
				for(Map.Entry<String,TranTaskStats> entry : Settings.itemsByName.entrySet()){
					TranTaskStats st = entry.getValue();
					st.computePercentiles();
				}
				for(Map.Entry<String,ArrayList<TaskStatistics>> entry : Settings.listsByName.entrySet()){
					ArrayList<TaskStatistics> tmpSubUrls = entry.getValue();
					int subSize = tmpSubUrls.size();
					for(int is = 0; is < subSize; is++){
						TaskStatistics sub = tmpSubUrls.get(is);
						sub.computePercentiles();
					}
				}
				
				byte[] tby = serializeState();
				// A null result skips the write, so the file is still absent and the next run
				// takes this branch again.
				if(tby != null){
					ByteFileUtil.writeFile(baseDir + "/" + dataFileName, tby);
				}
			}else{
				try{
					// The buffer is sized to the compressed length; any positive size works,
					// because the loop keeps appending until read returns -1.
					byte[] tby = ByteFileUtil.readFile(ff.getAbsolutePath());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(tby));
					byte[] buf = new byte[tby.length];
					int num = -1;
					while ((num = gzip.read(buf)) != -1) {
						baos.write(buf, 0, num);
					}
					
					byte[] resultByte = baos.toByteArray();
					String json = new String(resultByte, "utf-8");
					
					// The six maps are replaced wholesale from the cache, pairing with the setters
					// used in serializeState. A failure is only logged and leaves the maps as the
					// loaders filled them.
					TaskData ss = JSON.parseObject(json, TaskData.class);
					Settings.flagsByName = ss.getErrorCode();
					Settings.rulesByName = ss.getOver5();
					Settings.itemsByName = ss.getTask();
					Settings.configsByName = ss.getTask_error();
					Settings.listsByName = ss.getUrls();
					Settings.timesByName = ss.getPageOffset();
				}catch(Exception e){
					AnalysisLog.error(getTag(), "public void doAnalysis():1: ", e);
				}
			}

			// A cancelled run leaves analysisDone false, so the next call loads again; merging and
			// the list rebuild still run either way.
			if(Settings.analysisCancelled == false){
				Settings.analysisDone = true;
			}
			AreaTaskMerger amw = new AreaTaskMerger();
			amw.mergeAreaTask();
			refreshViews();
			return true;
		}
		return false;
	}

	/**
	 * The three rebuilds read different maps and do not depend on each other's output.
	 */
	public void refreshViews(){
		sortTasks();
		collectErrors();
		sortOver5();
	}
	
	
	public void sortTasks() {
		// Clearing the old list before replacing it also empties it for any code that still holds
		// that reference.
		if (Settings.itemList != null){
			Settings.itemList.clear();
		}
		Settings.itemList = new ArrayList<TranTaskStats>(Settings.itemsByName.size());
		for (Map.Entry<String, TranTaskStats> entry : Settings.itemsByName.entrySet()) {
			TranTaskStats staTask = entry.getValue();
			if(staTask.type == 0){
				staTask.name = entry.getKey();
				Settings.itemList.add(staTask);
			}
		}
		
		// resultSize is taken before any children are appended, so the three passes below walk
		// only the type 0 parents. With parents A and B and keys A-x of type 2 and A-y of type 1,
		// the list ends as A, B, A-x, A-y.
		int resultSize = Settings.itemList.size();
		for(int i = 0; i < resultSize; i++){
			String normalTaskName = Settings.itemList.get(i).name;
			
			for(Map.Entry<String, TranTaskStats> entry : Settings.itemsByName.entrySet()){
				TranTaskStats staTask = entry.getValue();
				if(staTask.type == 2 && entry.getKey().startsWith(normalTaskName + "-")){
					staTask.name = entry.getKey();
					Settings.itemList.add(staTask);
				}
			}
		}
		
		for(int i = 0; i < resultSize; i++){
			String normalTaskName = Settings.itemList.get(i).name;
			
			for(Map.Entry<String, TranTaskStats> entry : Settings.itemsByName.entrySet()){
				TranTaskStats staTask = entry.getValue();
				if(staTask.type == 1 && entry.getKey().startsWith(normalTaskName + "-")){
					staTask.name = entry.getKey();
					Settings.itemList.add(staTask);
				}
			}
		}
		
		for(int i = 0; i < resultSize; i++){
			String normalTaskName = Settings.itemList.get(i).name;
			
			for(Map.Entry<String, TranTaskStats> entry : Settings.itemsByName.entrySet()){
				TranTaskStats staTask = entry.getValue();
				if(staTask.type == 3 && entry.getKey().startsWith(normalTaskName + "-")){
					staTask.name = entry.getKey();
					Settings.itemList.add(staTask);
				}
			}
		}
		
		assignOrder(Settings.itemList);
	}
	
	public void collectErrors() {
		if(Settings.configList != null){
			Settings.configList.clear();
		}
		Settings.configList = new ArrayList<StatResult>();
		// For each task, custom kinds come first in map order under their own key, then the
		// built-in kinds in the fixed order below with localized labels.
		for(Map.Entry<String, HashMap<String, StatResult>> entry : Settings.configsByName.entrySet()){
			HashMap<String, StatResult> hmStaEs = entry.getValue();
			for(Map.Entry<String, StatResult> entry1 : hmStaEs.entrySet()){
				if(isCustomType(entry1.getKey())){
					StatResult staEs = entry1.getValue();
					staEs.displayName = entry1.getKey();
					staEs.taskDes = entry.getKey();
					staEs.sortAgentList();
					if(staEs.agentTotalNumberList != null && staEs.agentTotalNumberList.size() > this.maxColumns){
						this.maxColumns = staEs.agentTotalNumberList.size();
					}
					Settings.configList.add(staEs);
				}
			}
			
			addError("tcpSyn", hmStaEs, entry.getKey());
			addError("time", hmStaEs, entry.getKey());
			addError("tcp", hmStaEs, entry.getKey());
			addError("asset", hmStaEs, entry.getKey());
			addError("callJava", hmStaEs, entry.getKey());
			addError("dns", hmStaEs, entry.getKey());
			addError("file", hmStaEs, entry.getKey());
			addError("serverTcp", hmStaEs, entry.getKey());
			addError("tls", hmStaEs, entry.getKey());
		}
	}
	
	/**
	 * Everything is cleared first, so a missing file leaves Settings.lock empty and the later
	 * loops over it do nothing.
	 */
	public void readTaskScripterIndex(){
		Settings.lock.clear();
		Settings.stringIntegerMap.clear();
		Settings.stringToTaskMap.clear();
		Settings.integerToTaskMap.clear();
		Settings.firstTaskName = null;
		try{
			HashSet<String> lowerkey = new HashSet<String>();
			HashMap<String, String> tmp = new HashMap<String, String>();
			File ff = new File(indexPath);
			File ft_scripter_index_name = new File(ff.getParent() + File.separator +"scripter_index_name");
			if(ft_scripter_index_name.exists() == false){
				return;
			}
			byte[] fby = ByteFileUtil.getDataFromFile(ft_scripter_index_name.getAbsolutePath(), 0);
			int index = 0;
			// Each record is a 2-byte length and that many UTF-8 bytes of condition, one unsigned
			// byte "size", a 2-byte length and an optional UTF-8 script name, then a 2-byte value
			// kept in Settings.stringIntegerMap. A truncated file throws out of the loop, and the maps keep whatever
			// was read before it.
			while(index < fby.length){
				int len = ByteFileUtil.getValue(fby, index, 2);
				index += 2;
				String condition = new String(fby, index, len, "utf-8");
				
				lowerkey.add(condition);
				
				String regionType = null;
				index += len;
				
				// size is an unsigned byte, 0 to 255, and becomes the suffix of the
				// "condition_size" key.
				int size = fby[index] & 0xFF;
				index++;
				len = ByteFileUtil.getValue(fby, index, 2);
				
				index+=2;
				if(len > 0) {
					String scriptName = new String(fby, index, len, "utf-8");
					index += len;
					
					// For condition "login", size 1 and script "pay", the key "login_1" maps to
					// the display name "login-pay"; an empty script name gives just "login".
					tmp.put(condition + "_" + size, condition + "-" + scriptName);
		
				}else{
					tmp.put(condition + "_" + size, condition);
				}
				
				len = ByteFileUtil.getValue(fby, index, 2);
				index+=2;
				
				Settings.stringIntegerMap.put(condition + "_" + size, len);
			}
			
			// Any condition with no "_1" record also gets a "_0" entry that maps to its bare name.
			// No 2-byte value is read for it, so null is stored in Settings.stringIntegerMap under that name.
			for(String addStr : lowerkey){
				String normalTaskName = tmp.get(addStr+"_"+1);
				if(normalTaskName == null){
					tmp.put(addStr+"_"+0, addStr);
				}
			}
			
			// Settings.lock is inverted here: display name -> "condition_size". The first name the HashMap
			// yields becomes Settings.firstTaskName, and that order is not insertion order.
			for(Map.Entry<String, String> entry : tmp.entrySet()){
				Settings.lock.put(entry.getValue(), entry.getKey());
				
				if(Settings.firstTaskName == null){
					Settings.firstTaskName = entry.getValue();
				}
				
				Integer indexLen = Settings.stringIntegerMap.get(entry.getKey());
				// stringIntegerMap is also keyed by display name, holding the value that was read
				// for its "condition_size" key.
				Settings.stringIntegerMap.put(entry.getValue(), indexLen);
			}
		}catch(Exception e){
			AnalysisLog.error(getTag(), "public void readTask_ScripterIndex(): ", e);
		}
	}
	
	/**
	 * Returns a localized label for a built-in kind; any other name, including "callJava", comes
	 * back unchanged. A null name throws NullPointerException.
	 */
	public static String errorLabel(String eName){
		if (eName.equals("time")) {
			return Resources.bundle.getString("errorKeyTime");
		} else if (eName.equals("tcp")) {
			return Resources.bundle.getString("errorKeyTCP");
		} else if (eName.equals("asset")) {
			return Resources.bundle.getString("errorKeyAsset");
		} else if (eName.equals("file")) {
			return Resources.bundle.getString("errorKeyFile");
		} else if (eName.equals("tls")) {
			return Resources.bundle.getString("errorKeyTLS");
		} else if (eName.equals("tcpSyn")) {
			return Resources.bundle.getString("errorKeyTCPSyn");
		} else if (eName.equals("dns")) {
			return "DNS";
		} else if (eName.equals("serverTcp")) {
			return Resources.bundle.getString("errorKeyServerTcp");
		} else {
			return eName;
		}
	}
	
	/**
	 * Kinds missing from the task's map are skipped, so only the kinds that occurred are listed.
	 */
	public void addError(String qok, HashMap<String, StatResult> hs, String taskName){
		StatResult staEs = hs.get(qok);
		if(staEs != null){
			staEs.sortAgentList();
			staEs.displayName = errorLabel(qok);
			staEs.taskDes = taskName;
			if(staEs.agentTotalNumberList != null && staEs.agentTotalNumberList.size() > this.maxColumns){
				this.maxColumns = staEs.agentTotalNumberList.size();
			}
			Settings.configList.add(staEs);
		}
	}
	
	/**
	 * True for every name outside the nine built-in kinds; collectErrors relies on this so each
	 * kind is added exactly once, either in its own loop or through addError.
	 */
	public boolean isCustomType(String qok){
		if(keys == null){
			keys = new HashSet<String> ();
			keys.add("time");
			keys.add("tcp");
			keys.add("asset");
			keys.add("file");
			keys.add("serverTcp");
			keys.add("tcpSyn");
			keys.add("tls");
			keys.add("dns");
			keys.add("callJava");
		}
		return !keys.contains(qok);
	}
	
	/**
	 * For each root, the stat stored under the root's own name comes first, then the rest in map
	 * order, each tagged with the root. For {"A": {"A": s1, "A-x": s2}} the list gets s1, then s2.
	 */
	public void sortOver5(){
		if(Settings.ruleList != null){
			Settings.ruleList.clear();
		}
		Settings.ruleList = new ArrayList<TaskStat>();
		for(Map.Entry<String, HashMap<String, TaskStat>> entry : Settings.rulesByName.entrySet()){
			HashMap<String, TaskStat> hm = entry.getValue();
			TaskStat hmstat = hm.get(entry.getKey());
			if(hmstat != null){
				addOver5(hmstat, entry.getKey(), entry.getKey());
			}
			for(Map.Entry<String, TaskStat> entry1 : hm.entrySet()){
				if(entry1.getKey().equals(entry.getKey())){
					continue;
				}
				addOver5(entry1.getValue(), entry.getKey(), entry1.getKey());
			}
		}
	}
	
	public void addOver5(TaskStat hmstat, String rootName, String realName){
		hmstat.displayName = realName;
		hmstat.taskDes = rootName;
		hmstat.sortList();
		if(hmstat.agentTotalNumberList != null && hmstat.agentTotalNumberList.size() > this.maxCount){
			this.maxCount = hmstat.agentTotalNumberList.size();
		}
		
		Settings.ruleList.add(hmstat);
	}
	
	
	
	/**
	 * Fills four lookups from the agent index file: index to agent string, index to name, name to
	 * index, and agent string to the number of records that carry it.
	 */
	public void readAgentIndex(){
		Settings.integerStringMap.clear();
		Settings.stringIntegerMap2.clear();
		Settings.maxAgentNameLength = 0;
		Settings.integerStringMap2.clear();
		Settings.stringIntegerMap3.clear();
		try{
			File ff = new File(indexPath);
			File ft_scripter_index_name = new File(ff.getParent() + File.separator +"agentIndex");
			if(ft_scripter_index_name.exists() == false){
				return;
			}
			byte[] fby = ByteFileUtil.getDataFromFile(ft_scripter_index_name.getAbsolutePath(), 0);
			int index = 0;
			// Each record is a 1-byte length and a UTF-8 agent string, a 1-byte length and a UTF-8
			// agent name, then a 2-byte agent index. A truncated file throws out of the loop, and
			// the maps keep what was read before it.
			while(index < fby.length){
				int len = fby[index]&0xFF;
				index++;
				String agent_str = new String(fby, index, len, "utf-8");
				index += len;
				
				len = fby[index]&0xFF;
				index++;
				String agent_name = new String(fby, index, len, "utf-8");
				index += len;
				
				int agent_index = ByteFileUtil.getValue(fby, index, 2);
				index += 2;
				
				Settings.integerStringMap2.put(agent_index, agent_str);
				// len now holds the byte length of the agent name, so Settings.maxAgentNameLength ends up as the longest
				// name in bytes.
				if(len > Settings.maxAgentNameLength) {
					Settings.maxAgentNameLength = len;
				}
				Settings.integerStringMap.put(agent_index, agent_name);
				Settings.stringIntegerMap2.put(agent_name, agent_index);
				Integer iteCount = Settings.stringIntegerMap3.get(agent_str);
				if(iteCount == null){
					Settings.stringIntegerMap3.put(agent_str, 1);
				}else{
					Settings.stringIntegerMap3.put(agent_str, iteCount+1);
				}
			}
		}catch(Exception e){
			AnalysisLog.error(getTag(), "public void readTask_AgentIndex(): ", e);
		}
	}
	
	public String buildFileName(){
		StringBuilder ssb = new StringBuilder(40);
		ssb.append("sum");
		// For example, Settings.timeRangeStart = 3 and Settings.timeRangeEnd = 7 give "sum3_7" before it is passed to LogReader.md5. prepare
		// resets both values to 0.
		ssb.append(Settings.timeRangeStart).append("_").append(Settings.timeRangeEnd);
		String mdName = ssb.toString();
		mdName = LogReader.md5(mdName);
		return mdName;
	}
	
	/**
	 * Packs the six result maps into TaskData as UTF-8 JSON and gzip-compresses it; doAnalysis
	 * reads it back through the matching getters.
	 */
	public byte[] serializeState() {
		byte[] resultByte = null;
		try {
			TaskData resulft = new TaskData();
			resulft.setErrorCode(Settings.flagsByName);
			resulft.setOver5(Settings.rulesByName);
			resulft.setTask(Settings.itemsByName);
			resulft.setTask_error(Settings.configsByName);
			resulft.setUrls(Settings.listsByName);
			resulft.setPageOffset(Settings.timesByName);
			String json = JSON.toJSONString(resulft);
			resultByte = json.getBytes("utf-8");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(baos);

			gzip.write(resultByte);
			// finish writes the remaining compressed data and the GZIP trailer; taking the bytes
			// before it would give an incomplete stream.
			gzip.finish();
			resultByte = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "public void toController(): ", e);
		}

		return resultByte;
	}
	
	
	/**
	 * Fills timing ranges on each stat from the nodes reached from the main frame's tree root,
	 * matching them by name.
	 */
	public void assignOrder(ArrayList<TranTaskStats> cHashs) {
		try {
			File ff = new File(indexPath);
			File ft_scripter_index_name = new File(ff.getParent() + "/" +"webdetailusers");
			// When a webdetailusers file sits beside indexPath, the ranges are left as loaded.
			if(ft_scripter_index_name.exists()){
				return;
			}
		} catch (Exception ee) {
		}
		
		try {
			// When an itsiteration file is present, types 0 and 1 are skipped and only types 2 and
			// 3 take values from the tree.
			boolean hasIterationIndex = hasIteration();
			TaskNode root = null;
			// One try covers the loop, so an exception on any stat stops the remaining ones and is
			// logged.
			root = (TaskNode) ToolConfig.mainFrame.treeRoot.root;
			int resultSize = cHashs.size();
			for (int i = 0; i < resultSize; i++) {
				TranTaskStats staTask = cHashs.get(i);
				if (staTask.type == 0 && !hasIterationIndex) {
				TaskNode normalTask = (TaskNode) root.getNextNode();
				while (normalTask != null) {
					if(staTask.name.equals((String) normalTask.getUserObject())) {
						// Type 0 replaces its range outright: getBoundMillis(true) becomes
						// maxTime, getBoundMillis(false) becomes minTime, and the average is
						// stored in tag.
						staTask.maxTime = normalTask.metrics.latencyStats.wholeTran.getBoundMillis(true);
						staTask.minTime = normalTask.metrics.latencyStats.wholeTran.getBoundMillis(false);
						staTask.tag = (int) normalTask.metrics.latencyStats.wholeTran.getAverage();
						applyRange(staTask, normalTask.metrics.latencyStats.wholeTran, "AllAgent");
						clampRange(staTask, normalTask.metrics.latencyStats.wholeTran.getBoundMillis(true), normalTask.metrics.latencyStats.wholeTran.getBoundMillis(false));
						break;
					}
					normalTask = (TaskNode) normalTask.getNextSibling();
				}
				}else if (staTask.type == 1 && !hasIterationIndex) {
					TaskNode normalTask = (TaskNode) root.getNextNode();
					while (normalTask != null) {
						if(staTask.name.startsWith((String) normalTask.getUserObject() + "-")) {
							// Type 1 and type 3 only widen their existing maxTime/minTime toward the
							// node's values. They do not replace them.
							if (staTask.maxTime > normalTask.metrics.latencyStats.wholeTran.getBoundMillis(true)) {
								staTask.maxTime = normalTask.metrics.latencyStats.wholeTran.getBoundMillis(true);
							}
							if (staTask.minTime < normalTask.metrics.latencyStats.wholeTran.getBoundMillis(false)) {
								staTask.minTime = normalTask.metrics.latencyStats.wholeTran.getBoundMillis(false);
							}
							clampRange(staTask, normalTask.metrics.latencyStats.wholeTran.getBoundMillis(true), normalTask.metrics.latencyStats.wholeTran.getBoundMillis(false));
							break;
						}
						normalTask = (TaskNode) normalTask.getNextSibling();
					}	
				}else if (staTask.type == 2) {
					TaskNode normalTask = (TaskNode) root.getNextNode();
					while (normalTask != null) {
						// Type 2 names look like "parent-suffix": the parent is matched by prefix,
						// then the suffix picks the group stats.
						if(staTask.name.startsWith((String) normalTask.getUserObject() + "-")) {
							for(int j = 0; j < normalTask.metrics.groupStats.length; j++){
								// The j-th suffix name pairs with metrics.groupStats[j] at the same index.
								// Only the first parent with a matching prefix is searched, even
								// when none of its suffixes match.
								if(staTask.name.endsWith("-"+normalTask.script.names[j])){
									staTask.maxTime = normalTask.metrics.groupStats[j].pane11.getBoundMillis(true);
									staTask.minTime = normalTask.metrics.groupStats[j].pane11.getBoundMillis(false);
									staTask.tag = (int) normalTask.metrics.groupStats[j].pane11.getAverage();
									applyRange(staTask, normalTask.metrics.groupStats[j].pane11, "AllAgent");
									clampRange(staTask, normalTask.metrics.groupStats[j].pane11.getBoundMillis(true), normalTask.metrics.groupStats[j].pane11.getBoundMillis(false));
									break;
								}
							}
						
							break;
						}
						normalTask = (TaskNode) normalTask.getNextSibling();
					}	
				}else if (staTask.type == 3) {
						TaskNode normalTask = (TaskNode) root.getNextNode();
						while (normalTask != null) {
							if(staTask.name.startsWith((String) normalTask.getUserObject() + "-")) {
								for(int j = 0; j < normalTask.metrics.groupStats.length; j++){
									if(staTask.name.endsWith("-"+normalTask.script.names[j])){
										
										// For example, maxTime 900 with a bound of 700 becomes
										// 700, while maxTime 500 is kept; minTime is raised to the
										// lower bound the same way.
										if (staTask.maxTime > normalTask.metrics.groupStats[j].pane11.getBoundMillis(true) ) {
											staTask.maxTime = normalTask.metrics.groupStats[j].pane11.getBoundMillis(true);
										}
										if(staTask.minTime < normalTask.metrics.groupStats[j].pane11.getBoundMillis(false)){
											staTask.minTime = normalTask.metrics.groupStats[j].pane11.getBoundMillis(false);
										}
										clampRange(staTask, normalTask.metrics.groupStats[j].pane11.getBoundMillis(true), normalTask.metrics.groupStats[j].pane11.getBoundMillis(false));
										break;
									}
								}
								break;
							}
							normalTask = (TaskNode) normalTask.getNextSibling();
						}	
				}
			}
		} catch (Exception e) {
			AnalysisLog.error("", "", e);
		}
	}
	
	/**
	 * Caps every percent value into the range from dbEndTime to dbStartTime, and callers pass the
	 * upper bound first. With bounds 800 and 100, {50, 300, 900} becomes {100, 300, 800}. A null
	 * array is left alone.
	 */
	public void clampRange(TranTaskStats staTask, int dbStartTime, int dbEndTime) {
		if(staTask.percent != null){
			for(int k = 0; k < staTask.percent.length; k++){
				if(staTask.percent[k] > dbStartTime){
					staTask.percent[k] = dbStartTime;
				}
				if(staTask.percent[k] < dbEndTime){
					staTask.percent[k] = dbEndTime;
				}
			}
		}
	}
	
	/**
	 * True only when an itsiteration file exists beside indexPath; any error counts as absent.
	 */
	public boolean hasIteration() {
		try {
			File ff = new File(indexPath);
			File ft_scripter_index_name = new File(ff.getParent() + "/" + "itsiteration");
			if(ft_scripter_index_name.exists() == false){
				return false;
			}
		} catch (Exception ee) {
			return false;
		}
		return true;
	}
	
	/**
	 * Copies one agent's stats into percent slots 0 to 3, narrowing each value to int.
	 */
	public void applyRange(TranTaskStats staTask, StatsRecorder dbTime, String agentStr) {
		if(dbTime.agents != null){
			ScanCursor dbTimeAllAgent = dbTime.agents.get(agentStr);
			if(dbTimeAllAgent == null){
				// fall back to the first available agent entry
				for(Map.Entry<String, ScanCursor> entry: dbTime.agents.entrySet()){
					dbTimeAllAgent = entry.getValue();
					break;
				}
			}
			// This is reached only when agentStr is missing and the map is empty, and then percent
			// is left as it was.
			if(dbTimeAllAgent == null){
				return;
			}
			// percent needs at least four elements. Slot 0 is overwritten only by a positive value,
			// and afterwards it is capped at slot 1.
			if(dbTimeAllAgent.offset > 0) {
				staTask.percent[0] = (int)dbTimeAllAgent.offset;
			}
			staTask.percent[1] = (int)dbTimeAllAgent.index;
			staTask.percent[2] = (int)dbTimeAllAgent.count;
			staTask.percent[3] = (int)dbTimeAllAgent.total;
			
			// For example, with offset 0 and index 120 the previous slot 0 is kept, and if it was
			// 150 it drops to 120.
			if(staTask.percent[0] > staTask.percent[1]) {
				staTask.percent[0] = staTask.percent[1];
			}
		}
	}
	
	/**
	 * A fixed tag, passed to every AnalysisLog.error call in this class except the one in
	 * assignOrder.
	 */
	public String getTag(){
		return "PET125";
	}
}
