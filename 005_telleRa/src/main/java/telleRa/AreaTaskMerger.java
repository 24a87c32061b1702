/*
 * Builds per-area aggregate statistics by folding every entry keyed "area@..." into an entry keyed
 * by the area part, across four shared maps in Settings. mergeAreaTask first resets the static
 * areaNames and firstArea. Only when area mode is on does it run one pass per map: task items,
 * index-matched lists, per-code results and per-rule stats. Each pass copies the source values
 * under the area name, then either inserts them or merges them into an existing entry and
 * re-derives its percentile or sorted data. Each pass has its own try block, so an exception is
 * logged and the later passes still run.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AreaTaskMerger {

	/**
	 * Area task names inserted by the first pass of the latest run; names merged into an already
	 * existing entry are not added.
	 */
	public static HashSet<String> areaNames = new HashSet<String>();
	/**
	 * First newly inserted area name whose item type is 0, in map iteration order; null when area
	 * mode is off or no entry qualifies.
	 */
	public static String firstArea = null;
	
	public void mergeAreaTask() {
		// The reset happens before the enable check, so a disabled run leaves both statics empty
		// instead of holding the previous run's values.
		AreaTaskMerger.areaNames.clear();
		AreaTaskMerger.firstArea = null;
		if (!DnsServerDialog.enableArea) {
			return;
		}
		try {
			int index = -1;
			
			// Types 1 and 3 are skipped, and so is any key with no '@' or with '@' as its first
			// character.
			for (Map.Entry<String, TranTaskStats> e : Settings.itemsByName.entrySet()) {
				if (e.getValue().type == 1 
						|| e.getValue().type == 3) {
					continue;
				}				
				index = e.getKey().indexOf("@");
				if (index <= 0) {
					continue;
				}
				String areaTaskName = null;
				// For type 2, the text from the first '-' in the whole key is kept after the area,
				// so "east@login-step" gives "east-step"; other types keep only "east".
				if (e.getValue().type == 2) {
					int hco = e.getKey().indexOf("-");
					areaTaskName = e.getKey().substring(0, index) + e.getKey().substring(hco);
				}
				else {
					areaTaskName = e.getKey().substring(0, index);
				}
				TranTaskStats ts = e.getValue().copy(areaTaskName);
				// The lookup uses the derived name in the same map being iterated, so an area
				// entry inserted by an earlier entry in this loop becomes the merge target.
				TranTaskStats old = Settings.itemsByName.get(areaTaskName);
				if (old == null) {
					areaNames.add(areaTaskName);
					if (firstArea == null && ts.type == 0) {
						firstArea = areaTaskName; 
					}
					Settings.itemsByName.put(areaTaskName, ts);
				}
				else {
					// Percentiles are recomputed after every merge so that the area entry's
					// percent values reflect the combined histogram.
					old.merge(ts);
					old.computePercentiles();
				}
			}
		} catch (Exception e) {
			AnalysisLog.error(getTag(), "public boolean mergeAreaTask():1:", e);
		}
		
		try {
			int index = -1;
			String area = null;
			// Second pass: each list under "area@..." is copied element by element under the area
			// name, then stored whole if the area has no list yet.
			for (Map.Entry<String, ArrayList<TaskStatistics>> e : Settings.listsByName.entrySet()) {
				index = e.getKey().indexOf("@");
				if (index <= 0) {
					continue;
				}
				area = e.getKey().substring(0, index);
				int len = e.getValue().size();	
				ArrayList<TaskStatistics> addAss = new ArrayList<TaskStatistics>(len);
				for (int i = 0; i < len; i++) {
					TaskStatistics ass = e.getValue().get(i).copy(area);
					addAss.add(ass);
				}
				
				ArrayList<TaskStatistics> tmp = Settings.listsByName.get(area);
				if (tmp == null) {
					Settings.listsByName.put(area, addAss);
				}
				else {
					len = addAss.size();
					boolean found = false;
					for (int i = 0; i < len; i ++) {
						TaskStatistics ass = addAss.get(i);
						found = false;
						int len2 = tmp.size();
						for (int j = 0; j < len2; j ++) {
							TaskStatistics asst = tmp.get(j);
							// Items are matched on index. A match is folded into the existing item,
							// and an unmatched item is appended.
							if (ass.index == asst.index) {
								asst.merge(ass);
								asst.computePercentiles();
								found = true;
								break;
							}
						}
						if (!found) {
							tmp.add(ass);
						}
					}
				}
			}
		} catch (Exception e) { 
			AnalysisLog.error(getTag(), "public boolean mergeAreaTask():2:", e);
		}
		
		try {
			int index = -1;
			String area = null;			
			// Third pass: same pattern over maps of StatResult, with the copied entries keyed as
			// in the source map.
			for (Map.Entry<String, HashMap<String, StatResult>> e : Settings.configsByName.entrySet()) {
				index = e.getKey().indexOf("@");
				if (index <= 0) {
					continue;
				}
				area = e.getKey().substring(0, index);
				HashMap<String, StatResult> addHttpCodes = new HashMap<String, StatResult>(e.getValue().size());
				StatResult httpCode = null;
				for (Map.Entry<String, StatResult> es : e.getValue().entrySet()) {
					httpCode = es.getValue().copy(area);
					addHttpCodes.put(es.getKey(), httpCode);
				}
				
				HashMap<String, StatResult> tmpHttpCodes = Settings.configsByName.get(area);
				if (tmpHttpCodes == null) {
					Settings.configsByName.put(area, addHttpCodes);
				}
				else {
					// Codes are matched by map key. A new key is added, and an existing one is
					// merged and then updated by sortAgentList().
					for (Map.Entry<String, StatResult> es : addHttpCodes.entrySet()) {
						String httpCodeHash = es.getKey();
						httpCode = es.getValue();
						StatResult httpCT = tmpHttpCodes.get(httpCodeHash);
						if (httpCT == null) { 
							tmpHttpCodes.put(httpCodeHash, httpCode);
						}
						else {
							httpCT.merge(httpCode);
							httpCT.sortAgentList();
						}
					}
				}
			}
		} catch (Exception e) { 
			AnalysisLog.error(getTag(), "public boolean mergeAreaTask():3:", e);
		}
		
		try {
			int index = -1;
			String area = null;			
			// Fourth pass: as the third, but the copies come from copyWithTaskDes and a merged
			// entry is re-sorted with sortList().
			for (Map.Entry<String, HashMap<String, TaskStat>> e : Settings.rulesByName.entrySet()) {
				index = e.getKey().indexOf("@");
				if (index <= 0) {
					continue;
				}
				area = e.getKey().substring(0, index);
				HashMap<String, TaskStat> addAssertTimes = new HashMap<String, TaskStat>(e.getValue().size());
				TaskStat assertTime = null;
				for (Map.Entry<String, TaskStat> es : e.getValue().entrySet()) {
					assertTime= es.getValue().copyWithTaskDes(area);
					addAssertTimes.put(es.getKey(), assertTime);
				}
				
				HashMap<String, TaskStat> tmpAssertTimes = Settings.rulesByName.get(area);
				if (tmpAssertTimes == null) {
					Settings.rulesByName.put(area, addAssertTimes);
				}
				else {
					for (Map.Entry<String, TaskStat> es : addAssertTimes.entrySet()) {
						String assertTimeHash = es.getKey();
						assertTime = es.getValue();
						TaskStat assertTMT = tmpAssertTimes.get(assertTimeHash);
						if (assertTMT == null) { 
							tmpAssertTimes.put(assertTimeHash, assertTime);
						}
						else {
							assertTMT.merge(assertTime);
							assertTMT.sortList();
						}
					}
				}
			}
		} catch (Exception e) { 
			AnalysisLog.error(getTag(), "public boolean mergeAreaTask():4:", e);
		}
	}

	/**
	 * Tag identifying this class in AnalysisLog messages.
	 */
	public String getTag() {
		return "PET71";
	}
}
