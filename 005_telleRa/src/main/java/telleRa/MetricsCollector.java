/*
 * Holds one task's statistics recorders and feeds them to charts and to a flat list of
 * StatsRecorder. The recorders cover request counters, latency, request and response, receive and
 * send throughput, plus optional channel, group, memory and cpu sets. The constructor builds the
 * core recorders, while channelStats, groupStats, memoryStats and cpuStats stay null until
 * assigned from outside. collectNode and collectByType map a stat index to one recorder, or to the
 * recorders of following tree nodes for latency and group indexes. collectStat and collectPrefixed
 * then key each series, hand it to a global and an optional group RealtimeChart, and record it
 * through addStat. addNodeStat, addByType and collectNodeByType follow the same index mapping but
 * only append recorders to the list; setPrefix changes how every later collect call keys its
 * series.
 */
package telleRa;

import java.util.ArrayList;

public class MetricsCollector {
	public TaskStats requestStats;
	public TranStats latencyStats;
	public RequestResponsePair ioStats;
	public StatsRecorder throughputStats;
	public StatsRecorder sendThroughputStats;
	/**
	 * Index 11 reads entries 0 to 3, so when this array is used it needs at least four entries.
	 */
	public StatsRecorder[] channelStats;
	/**
	 * Each PaneGroup supplies pane11, pane10, pane9 and pane8 for group indexes 12, 13, 14 and 15
	 * in that order.
	 */
	public PaneGroup[] groupStats;
	public ConnectionStatus memoryStats;
	public SslCheckPair cpuStats;
	public int count = 0;
	/**
	 * Stays 0 until updateSize is called and is rebuilt from scratch on each call.
	 */
	public int estimatedSize = 0;
	/**
	 * Null means no prefix mode; once setPrefix runs it always ends with an underscore, and
	 * nothing in this class sets it back to null.
	 */
	String prefix = null;
	
	/**
	 * full is passed to the request, io and throughput recorders, while latencyStats gets true
	 * when either flag is set. Example: full false and extended true give requestStats and ioStats
	 * false but latencyStats true.
	 */
	public MetricsCollector(boolean full, boolean extended) 
	{
		requestStats = new TaskStats(full);
		extended = full || extended;
		latencyStats = new TranStats(extended);
		ioStats = new RequestResponsePair(full);
		// In full mode, throughput is built with full set only when throughputNode.enabled is also set; send
		// throughput does the same with sendThroughputNode.enabled.
		throughputStats = new StatsRecorder(full && StatisticsTree.throughputNode.enabled);
		// name is also the item name that collectStat passes on in prefix mode.
		throughputStats.name = Resources.bundle.getString("throughput_s");
		throughputStats.enableScale128();
		sendThroughputStats = new StatsRecorder(full && StatisticsTree.sendThroughputNode.enabled);
		sendThroughputStats.name = Resources.bundle.getString("sendThroughput_s");
		sendThroughputStats.enableScale128();
	}
	
	/**
	 * Makes the prefix end in an underscore without doubling it: "run" becomes "run_" and "run_"
	 * stays "run_". A null name throws, and the prefix then applies to every later collect call.
	 */
	public void setPrefix(String name)
	{
		if (name.endsWith("_")) {
			this.prefix = name;
		} else {
			this.prefix = name + "_";
		}
	}
	
	/**
	 * Pushes the flag to every recorder that is present. Throughput, send throughput and channel
	 * recorders record only when their StatisticsTree node is also enabled, so enabled true with
	 * throughputNode disabled still leaves throughputStats off.
	 */
	public void setEnabled(boolean enabled) 
	{
		requestStats.reset(enabled);
		if (latencyStats != null) {
			latencyStats.setEnabled(enabled);
		}
		ioStats.setEnabled(enabled);
		throughputStats.setRecording(enabled && StatisticsTree.throughputNode.enabled);
		if (sendThroughputStats != null) {
			sendThroughputStats.setRecording(enabled && StatisticsTree.sendThroughputNode.enabled);
		}
		if (channelStats != null) {
			for (int i = 0, max = channelStats.length; i < max; i++) 
			{
				channelStats[i].setRecording(enabled && StatisticsTree.responseCodeNode.enabled);
			}		
		}
		// Groups.
		if (groupStats != null) {
			for (int i = 0, max = groupStats.length; i < max; i++) 
			{
				groupStats[i].setActive(enabled);
			}
		}
		if (memoryStats != null) {
			memoryStats.updateEnabled(enabled);				
		}
		if (cpuStats != null) {
			cpuStats.setEnabled(enabled);
		}		
	}
	
	/**
	 * Clears the contents of every recorder that is present; the channel and group arrays
	 * themselves are kept and each element is cleared in place.
	 */
	public void reset() 
	{
		requestStats.clear();
		if (latencyStats != null) {
			latencyStats.clear();
		}
		ioStats.clear();
		// The items of rawSeries.series are cleared before clearSums() on each throughput and channel stat, so
		// rawSeries must be non-null here.
		throughputStats.rawSeries.series.clear();
		throughputStats.clearSums();
		if (sendThroughputStats != null) {
			sendThroughputStats.rawSeries.series.clear();
			sendThroughputStats.clearSums();
		}
		if (channelStats != null) {
			for (int i = 0, max = channelStats.length; i < max; i++) 
			{
				channelStats[i].rawSeries.series.clear();
				channelStats[i].clearSums();
			}		
		}
		// Groups.
		if (groupStats != null) {
			for (int i = 0, max = groupStats.length; i < max; i++) 
			{
				groupStats[i].clearAll();
			}
		}
		if (memoryStats != null) {
			memoryStats.reset();				
		}
		if (cpuStats != null) {
			cpuStats.reset();
		}
	}

	/**
	 * Sums a size from which optional parts are present. Example: latency and send throughput
	 * present, 4 channels, 2 groups and no memory or cpu stats give 40 + 4 + 16 + 32 = 92.
	 */
	public void updateSize()
	{
		this.estimatedSize = 40;
		if (this.latencyStats == null) {
			this.estimatedSize -= 8;
		}
		if (this.sendThroughputStats != null) {
			this.estimatedSize += 4;
		}
		if (this.channelStats != null) {
			this.estimatedSize += this.channelStats.length * 4;
		}
		if (this.groupStats != null) {
			this.estimatedSize += this.groupStats.length * 16;
		}
		if (this.memoryStats != null) {
			this.estimatedSize += 16;
		}
		if (this.cpuStats != null) {
			this.estimatedSize += 8;			
		}
	}
	
	//------------------------------------------------------------------
	// Collect stats methods.
	//------------------------------------------------------------------
	public boolean collectStat(RealtimeChart globalCollector, RealtimeChart groupCollector,
			String name, String groupName, String slotName, StatsRecorder stat, ArrayList<StatsRecorder> allStats)
	{
		// In prefix mode name, groupName and slotName are ignored and the stat becomes an extra
		// series keyed from its own name. The result is true for any non-null stat, even one whose
		// rawSeries is null.
		if (prefix != null) {
			if (stat != null) {
				collectPrefixed(globalCollector, groupCollector, stat, stat.name, allStats);
				return true;							
			} 
			return false;
		} else {
			// Without a prefix, stat must be non-null. It is added to allStats before rawSeries is
			// checked, so it is listed even when nothing goes to the collectors. The false return
			// lets collectSiblings stop its walk.
			addStat(allStats, stat);
			if (stat.rawSeries == null) {
				// With no series to chart, StatusConfig.provider is passed in its place and the
				// call reports false.
				globalCollector.setPrimary(name, groupName, slotName, StatusConfig.provider, stat.maxValue);
				if (groupCollector != null) {
					groupCollector.setPrimary(name, groupName, slotName, StatusConfig.provider, stat.maxValue);
				}
				return false;
			} else {
				// The key is set before rawSeries is handed to the global collector, so the collector
				// receives it already keyed.
				setStatKey(stat, stat.name);
			 	globalCollector.setPrimary(name, groupName, slotName, stat.rawSeries, stat.maxValue);
				if (groupCollector != null) {
					// The group chart gets aggregatedSeries rather than rawSeries; outside prefix
					// mode setStatKey has already keyed it with the same name when it is non-null.
					groupCollector.setPrimary(name, groupName, slotName, stat.aggregatedSeries, stat.maxValue);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Adds the stat as an additional chart series rather than the primary one, under itemName once
	 * the prefix is applied.
	 */
	public void collectPrefixed(RealtimeChart globalCollector, RealtimeChart groupCollector,
			StatsRecorder stat, String itemName, ArrayList<StatsRecorder> allStats)
	{
		// In prefix mode a null stat is dropped without adding anything to allStats.
		if (this.prefix != null && stat == null) {
			return;
		}
		// A stat with a null rawSeries is not sent to either collector but is still added to allStats.
		// Without a prefix, a null stat throws here.
		if (stat.rawSeries != null) {
			// Keying comes before addSeriesToChart so the series carries its final key when added;
			// in prefix mode this call may also rewrite stat.name.
			setStatKey(stat, itemName);
			globalCollector.addSeriesToChart(stat.rawSeries, stat.maxValue);
			if (groupCollector != null) {
				groupCollector.addSeriesToChart(stat.aggregatedSeries, stat.maxValue);
			}
		}
		addStat(allStats, stat);
	}

	/**
	 * Every stat that takes a chart path passes through here. It is appended even when rawSeries
	 * is null, and staticCounter grows by the raw series item count, so a series of 30 items adds
	 * 30.
	 */
	public void addStat(ArrayList<StatsRecorder> allStats, StatsRecorder stat)
	{		
		allStats.add(stat);
		RealtimeChart.staticCounter += (stat.rawSeries == null) ? 0 : stat.rawSeries.series.getItemCount();
		// A accumulator of -1 becomes 1; other values are left alone.
		if (stat.accumulator == -1) {
			stat.accumulator = 1;
		}
		// Update the top and lowest values.
		if (StatsRecorder.useShortWindows) {
			// These extremes only widen. With StatisticsTree.maxValue at 50, a stat.maxValue of 80
			// raises it to 80 and 40 leaves it at 50. A non-zero StatisticsTree.count widens the
			// maxTime and minTime pair instead.
			if (StatisticsTree.count == 0) {
				if (stat.maxValue > StatisticsTree.maxValue) {
					StatisticsTree.maxValue = stat.maxValue;
				}
				if (stat.minValue < StatisticsTree.minValue) {
					StatisticsTree.minValue = stat.minValue;
				}				
			} else {
				if (stat.maxValue > StatisticsTree.maxTime) {
					StatisticsTree.maxTime = stat.maxValue;
				}
				if (stat.minValue < StatisticsTree.minTime) {
					StatisticsTree.minTime = stat.minValue;
				}				
			}
		} else {
			// Without short windows, sumA and minA are compared instead of maxValue and minValue,
			// still into StatisticsTree.maxValue and minValue.
			if (stat.sumA > StatisticsTree.maxValue) {
				StatisticsTree.maxValue = stat.sumA;
			}
			if (stat.minA < StatisticsTree.minValue) {
				StatisticsTree.minValue = stat.minA;
			}
		}		
	}
	
	/**
	 * Sets the key the charts use for the series. In prefix mode a non-null stat must have a
	 * non-null rawSeries.
	 */
	public void setStatKey(StatsRecorder stat, String itemName)
	{
		if (this.prefix != null) {
			if (stat == null) {
				return;
			}
			// This prevents a double prefix. With prefix "run_", item "lat" becomes "run_lat" and
			// is written back to name, so a later call passing name keeps "run_lat". In this mode
			// only rawSeries is keyed and aggregatedSeries is left as it is.
			if (itemName.startsWith(this.prefix)) {
				stat.rawSeries.series.setKey(itemName);
			} else {
				stat.name = this.prefix + itemName;
				stat.rawSeries.series.setKey(stat.name);				
			}
		} else {
			// Without a prefix, stat and its rawSeries must be non-null; aggregatedSeries is optional.
			stat.rawSeries.series.setKey(itemName);		
			if (stat.aggregatedSeries != null) {
				stat.aggregatedSeries.series.setKey(itemName);
			}
		}
	}

	/**
	 * The recorder set behind an index must be non-null: 5 and 6 need latencyStats, 11
	 * channelStats, 12 to 15 groupStats, 16 to 19 memoryStats and 20 and 21 cpuStats. Index 10
	 * also needs sendThroughputStats unless a prefix is set.
	 */
	public void collectByType(ScriptLoader stats, RealtimeChart globalCollector, RealtimeChart groupCollector,
			String name, String groupName, int index, String slotName, ArrayList<StatsRecorder> allStats)
	{
		// Indexes 1 to 21 each pick one stat, and any other value does nothing. Indexes 12 to 15
		// run only when stats.hasNames is set.
		if (index == 2) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, requestStats.successCounter, allStats);
		} else if (index == 3) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, requestStats.failedCounter, allStats);
		} else if (index == 1) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, requestStats.runningCounter, allStats);			
		} else if (index == 4) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, requestStats.totalCounter, allStats);
		} else if (index == 5) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, latencyStats.wholeTran, allStats);				
		} else if (index == 6) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, latencyStats.wholeTranStd, allStats);				
		} else if (index == 7) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, ioStats.request, allStats);				
		} else if (index == 8) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, ioStats.response, allStats);				
		} else if (index == 9) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, throughputStats, allStats);				
		} else if (index == 10) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, sendThroughputStats, allStats);
		} else if (index == 11) {			
			// The result is ignored, so channels 1 to 3 are collected even when channel 0 is not.
			// channelStats needs at least 4 entries; entries 1 to 3 are named by
			// StatusConfig.statusGroups instead of the caller's name.
			if (collectStat(globalCollector, groupCollector, name, groupName, slotName, channelStats[0], allStats)) {
			}
			collectPrefixed(globalCollector, groupCollector, channelStats[1], StatusConfig.statusGroups[1], allStats);
			collectPrefixed(globalCollector, groupCollector, channelStats[2], StatusConfig.statusGroups[2], allStats);
			collectPrefixed(globalCollector, groupCollector, channelStats[3], StatusConfig.statusGroups[3], allStats);
		} else if (index == 12 && stats.hasNames) {
			// Element 0 takes the caller's name. The others are named from stats.names[j], which
			// needs at least groupStats.length entries.
			if (collectStat(globalCollector, groupCollector, name, groupName, slotName, groupStats[0].pane11, allStats)) {
			}
			// With a single group the loop runs zero times and only element 0 is collected.
			for (int j = 1; j < groupStats.length; j++) { 
				collectPrefixed(globalCollector, groupCollector, groupStats[j].pane11, stats.names[j], allStats);
			}
		} else if (index == 13 && stats.hasNames) {
			if (collectStat(globalCollector, groupCollector, name, groupName, slotName, groupStats[0].pane10, allStats)) {
			}
			for (int j = 1; j < groupStats.length; j++) { 
				collectPrefixed(globalCollector, groupCollector, groupStats[j].pane10, stats.names[j], allStats);
			}		
		} else if (index == 14 && stats.hasNames) {
			if (collectStat(globalCollector, groupCollector, name, groupName, slotName, groupStats[0].pane9, allStats)) {
			}
			for (int j = 1; j < groupStats.length; j++) { 
				collectPrefixed(globalCollector, groupCollector, groupStats[j].pane9, stats.names[j], allStats);
			}
		} else if (index == 15 && stats.hasNames) {
			if (collectStat(globalCollector, groupCollector, name, groupName, slotName, groupStats[0].pane8, allStats)) {
			}
			for (int j = 1; j < groupStats.length; j++) { 
				collectPrefixed(globalCollector, groupCollector, groupStats[j].pane8, stats.names[j], allStats);
			}					
		} else if (index == 16) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, memoryStats.success, allStats);				
		} else if (index == 17) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, memoryStats.failed, allStats);				
		} else if (index == 18) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, memoryStats.connectionTime, allStats);				
		} else if (index == 19) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, memoryStats.running, allStats);								
		} else if (index == 20) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, cpuStats.success, allStats);								
		} else if (index == 21) {
			collectStat(globalCollector, groupCollector, name, groupName, slotName, cpuStats.failed, allStats);				
		}
	}
	
	/**
	 * Uses the same index mapping as collectByType but only appends to allStats. There are no
	 * charts, no keys and none of addStat's counter or extreme updates, and a null recorder is
	 * appended as it is.
	 */
	public void addByType(ScriptLoader stats, int index, ArrayList<StatsRecorder> allStats)
	{
		if (index == 2) {
			allStats.add(requestStats.successCounter);
		} else if (index == 3) {
			allStats.add(requestStats.failedCounter);
		} else if (index == 1) {
			allStats.add(requestStats.runningCounter);			
		} else if (index == 4) {
			allStats.add(requestStats.totalCounter);
		} else if (index == 5) {
			allStats.add(latencyStats.wholeTran);				
		} else if (index == 6) {
			allStats.add(latencyStats.wholeTranStd);				
		} else if (index == 7) {
			allStats.add(ioStats.request);				
		} else if (index == 8) {
			allStats.add(ioStats.response);				
		} else if (index == 9) {
			allStats.add(throughputStats);				
		} else if (index == 10) {
			allStats.add(sendThroughputStats);
		} else if (index == 11) {			
			allStats.add(channelStats[0]);
			allStats.add(channelStats[1]);
			allStats.add(channelStats[2]);
			allStats.add(channelStats[3]);
		} else if (index == 12 && stats.hasNames) {
			for (int j = 0; j < groupStats.length; j++) { 
				allStats.add(groupStats[j].pane11);
			}
		} else if (index == 13 && stats.hasNames) {
			for (int j = 0; j < groupStats.length; j++) { 
				allStats.add(groupStats[j].pane10);
			}		
		} else if (index == 14 && stats.hasNames) {
			for (int j = 0; j < groupStats.length; j++) { 
				allStats.add(groupStats[j].pane9);
			}
		} else if (index == 15 && stats.hasNames) {
			for (int j = 0; j < groupStats.length; j++) { 
				allStats.add(groupStats[j].pane8);
			}					
		} else if (index == 16) {
			allStats.add(memoryStats.success);				
		} else if (index == 17) {
			allStats.add(memoryStats.failed);				
		} else if (index == 18) {
			allStats.add(memoryStats.connectionTime);				
		} else if (index == 19) {
			allStats.add(memoryStats.running);								
		} else if (index == 20) {
			allStats.add(cpuStats.success);								
		} else if (index == 21) {
			allStats.add(cpuStats.failed);				
		}
	}

	public void collectNodeByType(TaskNode node, int statIndex, ArrayList<StatsRecorder> allStats)
	{
		// Only node.script is read from the node; for non-sibling indexes the recorders come from
		// this collector, not from node.metrics.
		ScriptLoader stats = node.script;
		// Latency (5, 6) and group (12 to 15) indexes take the stats of the following nodes
		// instead of this node. The mapping is 5 to 0, 6 to 4, 12 to 1, 13 to 5, 14 to 2 and 15 to
		// 3. Group indexes with stats.hasNames unset fall through to addByType, which also adds nothing
		// for them.
		if (statIndex == 5) {
			addSiblingStats(node, 0, allStats);				
		} else if (statIndex == 6) {
			addSiblingStats(node, 4, allStats);
		} else if (statIndex == 12 && stats.hasNames) {
			addSiblingStats(node, 1, allStats);			
		} else if (statIndex == 13 && stats.hasNames) {
			addSiblingStats(node, 5, allStats);				 
		} else if (statIndex == 14 && stats.hasNames) {
			addSiblingStats(node, 2, allStats);
		} else if (statIndex == 15 && stats.hasNames) {
			addSiblingStats(node, 3, allStats);					
		} else {
			// Process group and normal stats. 			
			addByType(stats, statIndex, allStats);
		}
	}	

	public void addSiblingStats(TaskNode node, int statIndex, ArrayList<StatsRecorder> allStats)
	{
		// The walk starts at node.getNextNode() and moves on with getNextSibling(). Nodes with hasError
		// set are skipped, and group stats are added only for nodes whose script.hasNames is set.
		TaskNode cur = (TaskNode)node.getNextNode();
		boolean firstValid = true;

		while (cur != null) {
			if (!cur.hasError) {
				// Both branches add the same recorders, so each valid node contributes its latency
				// stat or its whole group set from k = 0, in walk order.
				if (firstValid) {
					// !!! duplicated
					if (statIndex == 0) {
						allStats.add(cur.metrics.latencyStats.wholeTran);
					} else if (statIndex == 4) {
						allStats.add(cur.metrics.latencyStats.wholeTranStd);
					} else if (statIndex == 1 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane11);
						}																
					} else if (statIndex == 5 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane10);
						}								
					} else if (statIndex == 2 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane9);
						}								
					} else if (statIndex == 3 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane8);
						}								
					}
					firstValid = false;
				} else {
					// !!! duplicated
					if (statIndex == 0) {
						allStats.add(cur.metrics.latencyStats.wholeTran);
					} else if (statIndex == 4) {
						allStats.add(cur.metrics.latencyStats.wholeTranStd);
					} else if (statIndex == 1 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane11);
						}												
					} else if (statIndex == 5 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane10);
						}																				
					} else if (statIndex == 2 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane9);
						}																				
					} else if (statIndex == 3 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							allStats.add(cur.metrics.groupStats[k].pane8);
						}								
					}
				}
			}
			cur = (TaskNode)cur.getNextSibling();
		}	
	}

	public void collectNode(RealtimeChart globalCollector, RealtimeChart groupCollector,
			TaskNode node, String groupName, int statIndex, String slotName, ArrayList<StatsRecorder> allStats)
	{		
		// The user object must be a String or null. It becomes the primary series name for this
		// collector's stats or for the first valid node after this one.
		String name = (String)node.getUserObject();
		ScriptLoader stats = node.script;
		// Same index-to-sibling mapping as collectNodeByType, but the recorders are charted
		// through collectSiblings instead of only listed.
		if (statIndex == 5) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 0, allStats);				
		} else if (statIndex == 6) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 4, allStats);
		} else if (statIndex == 12 && stats.hasNames) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 1, allStats);			
		} else if (statIndex == 13 && stats.hasNames) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 5, allStats);				 
		} else if (statIndex == 14 && stats.hasNames) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 2, allStats);
		} else if (statIndex == 15 && stats.hasNames) {
			collectSiblings(globalCollector, groupCollector, node, groupName, slotName, name, 3, allStats);					
		} else {
			// Process group and normal stats. 			
			collectByType(stats, globalCollector, groupCollector, name, groupName, statIndex, slotName, allStats);
		}
	}	

	public void collectSiblings(RealtimeChart globalCollector, RealtimeChart groupCollector,
			TaskNode node, String groupName, String slotName, String name, int statIndex, ArrayList<StatsRecorder> allStats)
	{
		// The walk covers the node returned by getNextNode and then the siblings that follow it,
		// skipping nodes with hasError set.
		TaskNode cur = (TaskNode)node.getNextNode();
		boolean firstValid = true;

		while (cur != null) {
			if (!cur.hasError) {
				// Only the first node not skipped by hasError is collected under the caller's name.
				// When collectStat returns false for it, the method returns at once and no later
				// sibling is collected.
				if (firstValid) {
					if (statIndex == 0) {
						if (collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.latencyStats.wholeTran, allStats)) {
							// A user object with "@" after its first character re-keys the first
							// node's series under that name. Example: "lat@host" has "@" at 3 and
							// is re-keyed, while "@host" has it at 0 and keeps the caller's key.
							// In prefix mode stat.name also becomes the prefixed custom name.
							String customName = (String)cur.getUserObject();
							if (customName != null && customName.indexOf("@") > 0) {
								setStatKey(cur.metrics.latencyStats.wholeTran, customName);
							}
						} else {
							return;
						}
					} else if (statIndex == 4) {
						if (collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.latencyStats.wholeTranStd, allStats)) {
							String customName = (String)cur.getUserObject();
							if (customName != null && customName.indexOf("@") > 0) {
								setStatKey(cur.metrics.latencyStats.wholeTranStd, customName);
							}
						} else {
							return;
						}					
					} else if (statIndex == 1 && cur.script.hasNames) {
						if (!collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.groupStats[0].pane11, allStats)) {
							return;
						}
						for (int k = 1; k < cur.metrics.groupStats.length; k++) {
							// cur.script.names needs at least as many entries as
							// cur.metrics.groupStats.
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane11, cur.script.names[k], allStats);
						}												
					} else if (statIndex == 5 && cur.script.hasNames) {
						if (!collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.groupStats[0].pane10, allStats)) {
							return;
						}
						for (int k = 1; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane10, cur.script.names[k], allStats);
						}																				
					} else if (statIndex == 2 && cur.script.hasNames) {
						if (!collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.groupStats[0].pane9, allStats)) {
							return;
						}
						for (int k = 1; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane9, cur.script.names[k], allStats);
						}																				
					} else if (statIndex == 3 && cur.script.hasNames) {
						if (!collectStat(globalCollector, groupCollector, name, groupName, slotName, cur.metrics.groupStats[0].pane8, allStats)) {
							return;
						}
						for (int k = 1; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane8, cur.script.names[k], allStats);
						}								
					}
					// This runs even when no branch above matched, for example a group index on a
					// node whose script.hasNames is unset, so the next valid node is handled as a
					// later one with its own names.
					firstValid = false;
				} else {
					// Later nodes are keyed by their own user object. For group stats they are
					// keyed by cur.script.names[k] from k = 0, since element 0 no longer takes the
					// caller's name.
					if (statIndex == 0) {
						// Unlike the first node, a later node's user object is used as its key
						// with no "@" check.
						collectPrefixed(globalCollector, groupCollector, cur.metrics.latencyStats.wholeTran, (String)cur.getUserObject(), allStats);
					} else if (statIndex == 4) {
						collectPrefixed(globalCollector, groupCollector, cur.metrics.latencyStats.wholeTranStd, (String)cur.getUserObject(), allStats);
					} else if (statIndex == 1 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane11, cur.script.names[k], allStats);
						}												
					} else if (statIndex == 5 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane10, cur.script.names[k], allStats);
						}																				
					} else if (statIndex == 2 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane9, cur.script.names[k], allStats);
						}																				
					} else if (statIndex == 3 && cur.script.hasNames) {
						for (int k = 0; k < cur.metrics.groupStats.length; k++) {
							collectPrefixed(globalCollector, groupCollector, cur.metrics.groupStats[k].pane8, cur.script.names[k], allStats);
						}								
					}
				}
			}
			cur = (TaskNode)cur.getNextSibling();
		}
	}

	/**
	 * Like addByType, but when node is non-null, latency and group indexes list the nodes after it
	 * through addNodeChildren; when it is null they use this collector's own recorders. Group
	 * indexes here do not test script.hasNames and skip a null groupStats.
	 */
	public void addNodeStat(TaskNode node, int stat, ArrayList<StatsRecorder> allStats)
	{
		if (stat == 2) {
			allStats.add(requestStats.successCounter);
		} else if (stat == 3) {
			allStats.add(requestStats.failedCounter);
		} else if (stat == 1) {
			allStats.add(requestStats.runningCounter);			
		} else if (stat == 4) {
			allStats.add(requestStats.totalCounter);
		} else if (stat == 5) {	
			if (node != null) {
				addNodeChildren(allStats, node, 0);
			} else {
				allStats.add(latencyStats.wholeTran);				
			}
		} else if (stat == 6) {
			if (node != null) {
				addNodeChildren(allStats, node, 4);
			} else {
				allStats.add(latencyStats.wholeTranStd);				
			}
		} else if (stat == 7) {
			allStats.add(ioStats.request);				
		} else if (stat == 8) {
			allStats.add(ioStats.response);				
		} else if (stat == 9) {
			allStats.add(throughputStats);				
		} else if (stat == 10) {
			allStats.add(sendThroughputStats);
		} else if (stat == 11) {			
			allStats.add(channelStats[0]);
			allStats.add(channelStats[1]);
			allStats.add(channelStats[2]);
			allStats.add(channelStats[3]);
		} else if (stat == 12) {
			if (node != null) {
				addNodeChildren(allStats, node, 1);	
			} else if (groupStats != null) {
				for (int j = 0; j < groupStats.length; j++) { 
					allStats.add(groupStats[j].pane11);
				}
			}
		} else if (stat == 13) {
			if (node != null) {
				addNodeChildren(allStats, node, 5);	
			} else if (groupStats != null) {
				for (int j = 0; j < groupStats.length; j++) { 
					allStats.add(groupStats[j].pane10);
				}
			}		
		} else if (stat == 14) {
			if (node != null) {
				addNodeChildren(allStats, node, 2);	
			} else if (groupStats != null) {
				for (int j = 0; j < groupStats.length; j++) { 
					allStats.add(groupStats[j].pane9);
				}
			}
		} else if (stat == 15) {
			if (node != null) {
				addNodeChildren(allStats, node, 3);	
			} else if (groupStats != null) {
				for (int j = 0; j < groupStats.length; j++) { 
					allStats.add(groupStats[j].pane8);
				}
			}
		} else if (stat == 16) {
			allStats.add(memoryStats.success);				
		} else if (stat == 17) {
			allStats.add(memoryStats.failed);				
		} else if (stat == 18) {
			allStats.add(memoryStats.connectionTime);				
		} else if (stat == 19) {
			allStats.add(memoryStats.running);								
		} else if (stat == 20) {
			allStats.add(cpuStats.success);								
		} else if (stat == 21) {
			allStats.add(cpuStats.failed);				
		}
	}

	/**
	 * Same walk and selection as addSiblingStats without the first-node split. Example: following
	 * nodes A, B with hasError set, then C, give A's recorders and then C's.
	 */
	public void addNodeChildren(ArrayList<StatsRecorder> allStats, TaskNode node, int statIndex)
	{
		TaskNode cur = (TaskNode)node.getNextNode();
		while (cur != null) {
			if (!cur.hasError) {
				if (statIndex == 0) {
					allStats.add(cur.metrics.latencyStats.wholeTran);
				} else if (statIndex == 4) {
					allStats.add(cur.metrics.latencyStats.wholeTranStd);
				} else if (statIndex == 1 && cur.script.hasNames) {
					for (int j = 0; j < cur.metrics.groupStats.length; j++) {
						allStats.add(cur.metrics.groupStats[j].pane11);
					}												
				} else if (statIndex == 5 && cur.script.hasNames) {
					for (int j = 0; j < cur.metrics.groupStats.length; j++) {
						allStats.add(cur.metrics.groupStats[j].pane10);
					}														
				} else if (statIndex == 2 && cur.script.hasNames) {
					for (int j = 0; j < cur.metrics.groupStats.length; j++) {
						allStats.add(cur.metrics.groupStats[j].pane9);
					}														
				} else if (statIndex == 3 && cur.script.hasNames) {
					for (int j = 0; j < cur.metrics.groupStats.length; j++) {
						allStats.add(cur.metrics.groupStats[j].pane8);
					}								
				}
			}
			cur = (TaskNode)cur.getNextSibling();
		}
	}	
}
