/*
 * Holds one group of Statistic items and registers them, by numeric type code, with up to two
 * RealtimeChart instances or collects them into plain lists. addStat and addTreeItem feed charts
 * through addItem and addWithKey, and both of those end in addToList, which also updates static
 * counters shared through RealtimeChart and RunStatisticsTree. The collect methods only append
 * items to the list and leave charts and counters alone. The tree variants walk SettingNode
 * siblings and take each item from that node's own state group instead of this one. Once setPrefix
 * has run, a non-null prefix switches keying and null handling in addItem, addWithKey and
 * applyKey.
 */
package telleRa;

import java.util.ArrayList;

public class StatsGroup {
	public UserStatsGroup primary;
	public TransactionStats secondary;
	public RequestResponsePanels tertiary;
	public Statistic throughput;
	public Statistic sendThroughput;
	/**
	 * Read at indices 0 to 3 by type code 11, so there must be at least four entries when that
	 * code is used. setEnabled, reset and calculateSize skip it when null.
	 */
	public Statistic[] slots;
	/**
	 * Type codes 12, 13, 14 and 15 pick each group's third, fourth, first and second item. Index i
	 * pairs with tokenArray[i] of the parser used for keys.
	 */
	public NodeSetGroup[] channels;
	public ConnectionStats extra;
	public SslStatus other;
	public int count = 0;
	/**
	 * Written only by calculateSize.
	 */
	public int size = 0;
	/**
	 * Null selects plain mode. After setPrefix the value always ends with an underscore.
	 */
	String prefix = null;
	public boolean enabled = false;
	
	/**
	 * Builds primary, secondary and tertiary, then two throughput items. Their labels come from
	 * the resource bundle and both are switched to scaled mode.
	 */
	public StatsGroup(boolean overview, boolean secondN) {
		primary = new UserStatsGroup(overview);
		// The secondary stats are enabled for an overview group or when secondN is set, so a
		// non-overview group can still keep them.
		boolean secondON = overview || secondN;
		secondary = new TransactionStats(secondON);
		tertiary = new RequestResponsePanels(overview);
		// A throughput item starts enabled only for an overview group whose tree node is enabled
		// at construction time. setEnabled checks the same node flag again later.
		throughput = new Statistic(overview && RunStatisticsTree.throughputNode.enabled);
		throughput.label = Resources.bundle.getString("throughput_s");
		throughput.setScaled();
		sendThroughput = new Statistic(overview && RunStatisticsTree.sendThroughputNode.enabled);
		sendThroughput.label = Resources.bundle.getString("sendThroughput_s");
		sendThroughput.setScaled();
	}
	
	/**
	 * For example "cpu" becomes "cpu_", while "cpu_" is kept as is. pfx must be non-null.
	 */
	public void setPrefix(String pfx) {
		if (pfx.endsWith("_"))
			prefix = pfx;
		else prefix = pfx + "_";
	}
	
	/**
	 * Passes the flag to each member that exists. Throughput items and slots also need their
	 * RunStatisticsTree node to be enabled, so e=true can still leave them off.
	 */
	public void setEnabled(boolean e) {
		primary.reset(e);
		if (secondary != null)
			secondary.setEnabled(e);
		tertiary.setEnabled(e);
		throughput.reset(e && RunStatisticsTree.throughputNode.enabled);
		if (sendThroughput != null)
			sendThroughput.reset(e && RunStatisticsTree.sendThroughputNode.enabled);
		if (slots != null)
		for (int i = 0, isize = slots.length; i < isize; i++) {
			// All slots share the single responseCodeNode flag.
			slots[i].reset(e && RunStatisticsTree.responseCodeNode.enabled);
		}
		if (channels != null)
		for (int i = 0, isize = channels.length; i < isize; i++) {
			channels[i].setEnabled(e);
		}
		if (extra != null)
			extra.setEnabled(e);
		if (other != null)
			other.updateEnabled(e);
	}
	
	/**
	 * For throughput-style items the collection under rawSeries.series is cleared before resetPeriod() runs, so
	 * each of them needs a non-null rawSeries.
	 */
	public void reset() {
		primary.clear();
		if (secondary != null)
			secondary.clear();
		tertiary.clear();
		throughput.rawSeries.series.clear();
		throughput.resetPeriod();
		if (sendThroughput != null) {
			sendThroughput.rawSeries.series.clear();
			sendThroughput.resetPeriod();
		}
		if (slots != null)
		for (int i = 0, isize = slots.length; i < isize; i++) {
			slots[i].rawSeries.series.clear();
			slots[i].resetPeriod();
		}
		if (channels != null)
		for (int i = 0, isize = channels.length; i < isize; i++) {
			channels[i].clear();
		}
		if (extra != null)
			extra.reset();
		if (other != null)
			other.reset();
	}
	
	/**
	 * Adds a weight for each optional part. Example: secondary present, sendThroughput present, 4
	 * slots and 2 channels give 40 + 4 + 16 + 32 = 92; extra and other would add 16 and 8 more.
	 */
	public void calculateSize() {
		size = 40;
		if (secondary == null)
			size -= 8;
		if (sendThroughput != null)
			size += 4;			
		if (slots != null)
			size += (slots.length * 4);
		if (channels != null)
			size += (channels.length * 16);
		if (extra != null)
			size += 16;
		if (other != null)
			size += 8;
	}
	
	/**
	 * Returns false when nothing was keyed. In prefix mode that is a null data. Otherwise it is a
	 * data without rawSeries, which is still listed while the trees get the placeholder
	 * AppDefaults.defaultHolder. addSiblingItems ends its loop on false.
	 */
	public boolean addItem(RealtimeChart pTree, RealtimeChart lTree, String table,
			String columns, String justBefore, Statistic data, ArrayList<Statistic> all) {
		// Prefix mode keys the item with its own label through addWithKey and ignores table,
		// columns and justBefore.
		if (prefix != null) {
			if (data != null) {
				addWithKey(pTree, lTree, data, data.label, all);
				return true;
			} else return false;
		} else {
			// Plain mode lists the item before checking rawSeries, so data must be non-null here.
			addToList(all, data);
			if (data.rawSeries == null) {
				// The placeholder takes the item's place in both trees so the table and column
				// names are still shown.
				pTree.setPrimary(table, columns, justBefore, AppDefaults.defaultHolder, data.max);
				if (lTree != null)
					lTree.setPrimary(table, columns, justBefore, AppDefaults.defaultHolder, data.max);
				return false;
			} else {
				// Keys rawSeries, and averagedSeries when present, with the label before the
				// series are handed to the charts.
				applyKey(data, data.label);
				pTree.setPrimary(table, columns, justBefore, data.rawSeries, data.max);
				if (lTree != null)
					lTree.setPrimary(table, columns, justBefore, data.averagedSeries, data.max);
				return true;
			}
		}
	}
	
	/**
	 * data must be non-null. Each call updates shared static state, so listing the same item twice
	 * counts it twice.
	 */
	public void addToList(ArrayList<Statistic> all, Statistic data) {
		all.add(data);
		// The global count grows by the number of entries under rawSeries.series; items without rawSeries add
		// 0.
		RealtimeChart.staticCounter += (data.rawSeries == null ? 0 : data.rawSeries.series.getItemCount());
		// Only this assignment depends on sampleAccum; the branch below runs for every item.
		if (data.sampleAccum == -1)
			data.sampleAccum = 1;
			// With the flag set, the item's max and min go into entry tickCount of series. Otherwise
			// totalValue keeps the running maximum of periodTotal and minValue the running minimum of periodMin.
			if (Statistic.multiResolution) {
				// tickCount must be a valid index into RunStatisticsTree.series, and a later call
				// with the same tickCount overwrites max and min.
				RunStatisticsTree.series[RunStatisticsTree.tickCount].max = data.max;
				RunStatisticsTree.series[RunStatisticsTree.tickCount].min = data.min;		
			} else {
				if (data.periodTotal > RunStatisticsTree.totalValue)
					RunStatisticsTree.totalValue = data.periodTotal;
				if (data.periodMin < RunStatisticsTree.minValue)
					RunStatisticsTree.minValue = data.periodMin;		
			}
	}
	
	public void addWithKey(RealtimeChart pTree, RealtimeChart lTree, Statistic data, String key, ArrayList<Statistic> all) {
		// Only prefix mode tolerates a null item, which is then neither charted nor listed. In
		// plain mode data must be non-null.
		if (!(prefix != null && data == null)) {
			// An item without rawSeries is kept out of both trees but is still listed below.
			if (data.rawSeries != null) {
				applyKey(data, key);
				pTree.addSeriesToChart(data.rawSeries, data.max);
				if (lTree != null)
					lTree.addSeriesToChart(data.averagedSeries, data.max);
			}
			addToList(all, data);
		}
	}
	
	/**
	 * In prefix mode only rawSeries gets the key and averagedSeries is left alone; without a prefix both are
	 * keyed. data.rawSeries must be non-null either way.
	 */
	public void applyKey(Statistic data, String key) {
		if (prefix != null) {
			if (data == null)
				return;
			// Example: prefix "cpu_" and key "load" give "cpu_load", which is also written back to
			// label. A key already starting with "cpu_" is used as is, and label is not changed.
			if (key.startsWith(prefix))
				data.rawSeries.series.setKey(key);
			else {
				data.label = prefix + key;
				data.rawSeries.series.setKey(data.label);
			}
		} else {
			data.rawSeries.series.setKey(key);
			if (data.averagedSeries != null) {
				data.averagedSeries.series.setKey(key);
			}
		}
	}
	
	/**
	 * ty selects which member to register, from 1 to 21; any other value registers nothing. Types
	 * 12 to 15 do nothing unless parser.hasTokens is set.
	 */
	public void addStat(ProjectData parser, RealtimeChart pTree, 
			RealtimeChart lTree, String table, String columns, int ty,
			String justBefore, ArrayList<Statistic> all) {
		// Codes 1 to 4 pick the primary counters, 5 and 6 the secondary stats, 7 and 8 the
		// tertiary panels, and 9 and 10 the two throughput items. Codes 16 to 19 read extra and 20
		// and 21 read other, so those members must be non-null for their codes.
		if (ty == 2)
			addItem(pTree, lTree, table, columns, justBefore, primary.successCounter, all);
		else if (ty == 3)
			addItem(pTree, lTree, table, columns, justBefore, primary.failedCounter, all);
		else if (ty == 1)
			addItem(pTree, lTree, table, columns, justBefore, primary.runningCounter, all);
		else if (ty == 4)
			addItem(pTree, lTree, table, columns, justBefore, primary.totalCounter, all);
		else if (ty == 5)
			addItem(pTree, lTree, table, columns, justBefore, secondary.wholeTran, all);
		else if (ty == 6)
			addItem(pTree, lTree, table, columns, justBefore, secondary.wholeTranStd, all);
		else if (ty == 7)
			addItem(pTree, lTree, table, columns, justBefore, tertiary.request, all);
		else if (ty == 8)
			addItem(pTree, lTree, table, columns, justBefore, tertiary.response, all);
		else if (ty == 9)
			addItem(pTree, lTree, table, columns, justBefore, throughput, all);
		else if (ty == 10)
			addItem(pTree, lTree, table, columns, justBefore, sendThroughput, all);
		else if (ty == 11) {
			// Needs at least four slots. Slot 0 goes in with the table and column names; slots 1
			// to 3 are keyed by AppDefaults.statusRanges at the same index.
			addItem(pTree, lTree, table, columns, justBefore, slots[0], all);
			// applyKey puts the prefix in front of these keys in prefix mode.
			addWithKey(pTree, lTree, slots[1], AppDefaults.statusRanges[1], all);
			addWithKey(pTree, lTree, slots[2], AppDefaults.statusRanges[2], all);
			addWithKey(pTree, lTree, slots[3], AppDefaults.statusRanges[3], all);
		} else if (ty == 12 && parser.hasTokens) {
			// Channel 0 carries the table names and channel i is keyed by parser.tokenArray[i], so that
			// array must be at least as long as channels.
			addItem(pTree, lTree, table, columns, justBefore, channels[0].third, all);
			// Each later channel goes to the charts as an extra series next to the primary one set
			// by channel 0.
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i].third, parser.tokenArray[i], all);
			}
		} else if (ty == 13 && parser.hasTokens) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0].fourth, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i].fourth, parser.tokenArray[i], all);
			}
		} else if (ty == 14 && parser.hasTokens) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0].first, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i].first, parser.tokenArray[i], all);
			}
		} else if (ty == 15 && parser.hasTokens) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0].second, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i].second, parser.tokenArray[i], all);
			}
		} else if (ty == 16)
			addItem(pTree, lTree, table, columns, justBefore, extra.successConnection, all);
		else if (ty == 17)
			addItem(pTree, lTree, table, columns, justBefore, extra.failedConnection, all);
		else if (ty == 18)
			addItem(pTree, lTree, table, columns, justBefore, extra.connectionTime, all);
		else if (ty == 19)
			addItem(pTree, lTree, table, columns, justBefore, extra.running, all);
		else if (ty == 20)
			addItem(pTree, lTree, table, columns, justBefore, other.success, all);
		else if (ty == 21)
			addItem(pTree, lTree, table, columns, justBefore, other.failed, all);
	}
	
	/**
	 * Uses the same code-to-item map as addStat but only appends to the list, and includes channel
	 * 0 in the loops. slots, channels, secondary, extra and other must be non-null for their
	 * codes.
	 */
	public void collectItems(ProjectData parser, int ty, ArrayList<Statistic> all) {
		if (ty == 2)
			all.add(primary.successCounter);
		else if (ty == 3)
			all.add(primary.failedCounter);
		else if (ty == 1)
			all.add(primary.runningCounter);
		else if (ty == 4)
			all.add(primary.totalCounter);
		else if (ty == 5)
			all.add(secondary.wholeTran);
		else if (ty == 6)
			all.add(secondary.wholeTranStd);
		else if (ty == 7)
			all.add(tertiary.request);
		else if (ty == 8)
			all.add(tertiary.response);
		else if (ty == 9)
			all.add(throughput);
		else if (ty == 10)
			all.add(sendThroughput);
		else if (ty == 11) {
			all.add(slots[0]);
			all.add(slots[1]);
			all.add(slots[2]);
			all.add(slots[3]);
		} else if (ty == 12 && parser.hasTokens) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i].third);
			}
		} else if (ty == 13 && parser.hasTokens) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i].fourth);
			}
		} else if (ty == 14 && parser.hasTokens) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i].first);
			}
		} else if (ty == 15 && parser.hasTokens) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i].second);
			}
		} else if (ty == 16)
			all.add(extra.successConnection);
		else if (ty == 17)
			all.add(extra.failedConnection);
		else if (ty == 18)
			all.add(extra.connectionTime);
		else if (ty == 19)
			all.add(extra.running);
		else if (ty == 20)
			all.add(other.success);
		else if (ty == 21)
			all.add(other.failed);
	}
	
	/**
	 * Transaction and channel codes are translated to sibling codes (5 to 0, 6 to 4, 12 to 1, 13
	 * to 5, 14 to 2, 15 to 3) and taken from the node's siblings. Other codes read this group's
	 * own members. A channel code without tokens falls through to collectItems, which checks the
	 * same flag and adds nothing.
	 */
	public void collectTreeItems(SettingNode pNode, int ty, ArrayList<Statistic> all) {
		if (ty == 5)
			collectSiblingItems(pNode, 0, all);
		else if (ty == 6)
			collectSiblingItems(pNode, 4, all);
		else if (ty == 12 && pNode.info.hasTokens)
			collectSiblingItems(pNode, 1, all);
		else if (ty == 13 && pNode.info.hasTokens)
			collectSiblingItems(pNode, 5, all);
		else if (ty == 14 && pNode.info.hasTokens)
			collectSiblingItems(pNode, 2, all);
		else if (ty == 15 && pNode.info.hasTokens)
			collectSiblingItems(pNode, 3, all);
		else collectItems(pNode.info, ty, all);
	}
	
	/**
	 * Starts at pNode.getNextNode() and follows getNextSibling, skipping nodes with checked set.
	 * Channel codes need each visited node's own parser flag.
	 */
	public void collectSiblingItems(SettingNode pNode, int ty, ArrayList<Statistic> all) {
		// Cleared at the first unchecked node. Every visited node still adds the same kind of
		// items.
		boolean pool = true;
		for (SettingNode sNode = (SettingNode)pNode.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode.checked)
				continue;
			if (pool) {
				pool = false;
				if (ty == 0)
					all.add(sNode.state.secondary.wholeTran);
				else if (ty == 4)
					all.add(sNode.state.secondary.wholeTranStd);
				else if (ty == 1 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].third);
					}
				} else if (ty == 5 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].fourth);
					}
				} else if (ty == 2 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].first);
					}
				} else if (ty == 3 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].second);
					}
				}
			} else {
				if (ty == 0)
					all.add(sNode.state.secondary.wholeTran);
				else if (ty == 4)
					all.add(sNode.state.secondary.wholeTranStd);
				else if (ty == 1 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].third);
					}
				} else if (ty == 5 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].fourth);
					}
				} else if (ty == 2 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].first);
					}
				} else if (ty == 3 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						all.add(sNode.state.channels[i].second);
					}
				}
			}
		}
	}
	
	public void addTreeItem(RealtimeChart pTree, RealtimeChart lTree, 
			SettingNode node, String table, int ty, String justBefore, ArrayList<Statistic> all) {
		// The user object must be a String. It becomes the table argument of addStat and
		// addSiblingItems, and the given table moves to the columns position.
		String name = (String)node.getUserObject();
		// The same code translation as collectTreeItems. Any other code, or a channel code without
		// tokens, goes to addStat, which then adds nothing for such a channel code.
		if (ty == 5)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 0, all);
		else if (ty == 6)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 4, all);
		else if (ty == 12 && node.info.hasTokens)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 1, all);
		else if (ty == 13 && node.info.hasTokens)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 5, all);
		else if (ty == 14 && node.info.hasTokens)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 2, all);
		else if (ty == 15 && node.info.hasTokens)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 3, all);
		
		else addStat(node.info, pTree, lTree, name, table, ty, justBefore, all);
	}
	
	// The first visible sibling is added with the given names; the others are keyed by their own node names.
	public void addSiblingItems(RealtimeChart pTree, RealtimeChart lTree, 
			SettingNode pNode, String table, String columns, String name, int ty, ArrayList<Statistic> all) {
		// Stays true until an unchecked sibling is reached. If that sibling's channel code fails
		// its token check, it adds nothing and the next sibling is handled as a later one.
		boolean pool = true;
		for (SettingNode sNode = (SettingNode)pNode.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode.checked)
				continue;
			if (pool) {
				pool = false;
				if (ty == 0) {
					// On false no sibling is added, because the whole walk ends here.
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.secondary.wholeTran, all))
						return;
					String possibleKey = (String)((SettingNode)sNode).getUserObject();
					// The node name replaces the key only when "@" appears after the first
					// character. Example: "login@host" gives index 5 and re-keys; "@host" gives 0
					// and keeps the label key. In prefix mode the prefix is added in front of it.
					if (possibleKey != null && possibleKey.indexOf("@") > 0) {
						applyKey(sNode.state.secondary.wholeTran, possibleKey);
					}
				} else if (ty == 4) {
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.secondary.wholeTranStd, all))
						return;
					String possibleKey = (String)((SettingNode)sNode).getUserObject();
					if (possibleKey != null && possibleKey.indexOf("@") > 0) {
						applyKey(sNode.state.secondary.wholeTranStd, possibleKey);
					}
				} else if (ty == 1 && sNode.info.hasTokens) {
					// Channel 0 goes through addItem, and channels from 1 on are keyed by this
					// node's parser.tokenArray[i].
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.channels[0].third, all))
						return;
					// The first sibling's tokenArray must be at least as long as its channels
					// array.
					for (int i = 1; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].third, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 5 && sNode.info.hasTokens) {
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.channels[0].fourth, all))
						return;
					for (int i = 1; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].fourth, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 2 && sNode.info.hasTokens) {
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.channels[0].first, all))
						return;
					for (int i = 1; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].first, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 3 && sNode.info.hasTokens) {
					if (!addItem(pTree, lTree, name, table, columns, sNode.state.channels[0].second, all))
						return;
					for (int i = 1; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].second, sNode.info.tokenArray[i], all);
					}
				}
			} else {
				// Later siblings are keyed by their own node name without the "@" check. In plain
				// mode the user object must be non-null, because applyKey passes it to setKey.
				if (ty == 0) {
					addWithKey(pTree, lTree, sNode.state.secondary.wholeTran, (String)((SettingNode)sNode).getUserObject(), all);
				} else if (ty == 4) {
					addWithKey(pTree, lTree, sNode.state.secondary.wholeTranStd, (String)((SettingNode)sNode).getUserObject(), all);
				} else if (ty == 1 && sNode.info.hasTokens) {
					// Later siblings key every channel, channel 0 included with tokenArray[0].
					for (int i = 0; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].third, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 5 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].fourth, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 2 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].first, sNode.info.tokenArray[i], all);
					}
				} else if (ty == 3 && sNode.info.hasTokens) {
					for (int i = 0; i < sNode.state.channels.length; i++) {
						addWithKey(pTree, lTree, sNode.state.channels[i].second, sNode.info.tokenArray[i], all);
					}
				}
			}
		}
	}
	
	/**
	 * With tNode null, items come from this group. Otherwise the transaction and channel codes
	 * gather from tNode's children through collectChildItems. Unlike collectItems there is no
	 * token check, and the channel loops here skip a null channels array.
	 */
	public void collectNodeItems(SettingNode tNode, int ty, ArrayList<Statistic> all) {
		if (ty == 2)
			all.add(primary.successCounter);
		else if (ty == 3)
			all.add(primary.failedCounter);
		else if (ty == 1)
			all.add(primary.runningCounter);
		else if (ty == 4)
			all.add(primary.totalCounter);
		else if (ty == 5) {
			// Codes are translated the same way as in collectTreeItems: 5 to 0, 6 to 4, and 12 to
			// 15 to 1, 5, 2, 3.
			if (tNode != null)
				collectChildItems(all, tNode, 0);
			else all.add(secondary.wholeTran);
		} else if (ty == 6) {
			if (tNode != null)
				collectChildItems(all, tNode, 4);
			else all.add(secondary.wholeTranStd);
		} else if (ty == 7)
			all.add(tertiary.request);
		else if (ty == 8)
			all.add(tertiary.response);
		else if (ty == 9)
			all.add(throughput);
		else if (ty == 10)
			all.add(sendThroughput);
		else if (ty == 11) {
			all.add(slots[0]);
			all.add(slots[1]);
			all.add(slots[2]);
			all.add(slots[3]);
		} else if (ty == 12) {
			if (tNode != null)
				collectChildItems(all, tNode, 1);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i].third);
				}
			}
		} else if (ty == 13) {
			if (tNode != null)
				collectChildItems(all, tNode, 5);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i].fourth);
				}
			}
		} else if (ty == 14) {
			if (tNode != null)
				collectChildItems(all, tNode, 2);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i].first);
				}
			}
		} else if (ty == 15) {
			if (tNode != null)
				collectChildItems(all, tNode, 3);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i].second);
				}
			}
		} else if (ty == 16)
			all.add(extra.successConnection);
		else if (ty == 17)
			all.add(extra.failedConnection);
		else if (ty == 18)
			all.add(extra.connectionTime);
		else if (ty == 19)
			all.add(extra.running);
		else if (ty == 20)
			all.add(other.success);
		else if (ty == 21)
			all.add(other.failed);
	}
	
	/**
	 * Starts at parent.getNextNode() and follows its siblings, skipping nodes with checked set. Each
	 * visited node's state supplies the items, and channel codes need that node's own parser flag.
	 */
	public void collectChildItems(ArrayList<Statistic> all, 
			SettingNode parent, int ty) {
		// Has the same item choice as collectSiblingItems, with no special handling of the first
		// node.
		for (SettingNode sNode = (SettingNode)parent.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode.checked)
				continue;
			if (ty == 0) {
				all.add(sNode.state.secondary.wholeTran);
			} else if (ty == 4) {
				all.add(sNode.state.secondary.wholeTranStd);
			} else if (ty == 1 && sNode.info.hasTokens) {
				for (int i = 0; i < sNode.state.channels.length; i++) {
					all.add(sNode.state.channels[i].third);
				}
			} else if (ty == 5 && sNode.info.hasTokens) {
				for (int i = 0; i < sNode.state.channels.length; i++) {
					all.add(sNode.state.channels[i].fourth);
				}
			} else if (ty == 2 && sNode.info.hasTokens) {
				for (int i = 0; i < sNode.state.channels.length; i++) {
					all.add(sNode.state.channels[i].first);
				}
			} else if (ty == 3 && sNode.info.hasTokens) {
				for (int i = 0; i < sNode.state.channels.length; i++) {
					all.add(sNode.state.channels[i].second);
				}
			}
		}
	}
}
