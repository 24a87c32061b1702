package telleRa;

import java.util.ArrayList;

/**
 * Holds one set of statistic objects and registers them with two trees and a flat list. Only
 * primary, secondary, tertiary, throughput and sendThroughput are created here. slots, channels,
 * extra and other stay null until assigned from outside, so each method that reaches them without
 * a null check needs them set.
 */
public class StatsGroup {
	public lllllIIlIlIlIIIl primary;
	public TransactionStats secondary;
	public RequestResponsePanels tertiary;
	public Statistic throughput;
	public Statistic sendThroughput;
	public Statistic[] slots;
	public NodeSetGroup[] channels;
	public ConnectionStats extra;
	public SslStatus other;
	public int count = 0;
	/**
	 * Set only by calculateSize; zero until that runs.
	 */
	public int size = 0;
	/**
	 * Non-null switches to prefix mode: items are keyed as prefix + key and inserted with the
	 * two-argument tree call. Null selects the table and column insertion.
	 */
	String prefix = null;
	public boolean enabled = false;
	
	/**
	 * secondary is switched on by either flag, both throughput entries also need their global
	 * flag, and primary and tertiary follow overview alone.
	 */
	public StatsGroup(boolean overview, boolean secondN) {
		primary = new lllllIIlIlIlIIIl(overview);
		boolean secondON = overview || secondN;
		secondary = new TransactionStats(secondON);
		tertiary = new RequestResponsePanels(overview);
		throughput = new Statistic(overview && StatisticsTree._$15._$4);
		throughput._$26 = ResourceLoader._$8.getString("throughput_s");
		throughput._$5();
		sendThroughput = new Statistic(overview && StatisticsTree._$14._$4);
		sendThroughput._$26 = ResourceLoader._$8.getString("sendThroughput_s");
		sendThroughput._$5();
	}
	
	/**
	 * Guarantees a trailing underscore: "cpu" becomes "cpu_", and "cpu_" is kept. A null argument
	 * throws.
	 */
	public void setPrefix(String pfx) {
		if (pfx.endsWith("_"))
			prefix = pfx;
		else prefix = pfx + "_";
	}
	
	/**
	 * Throughput, send throughput and slots are enabled only if their global switch is on as well.
	 * Members that may be null are checked first, but primary, tertiary and throughput must exist.
	 */
	public void setEnabled(boolean e) {
		primary._$1(e);
		if (secondary != null)
			secondary._$1(e);
		tertiary._$1(e);
		throughput._$3(e && StatisticsTree._$15._$4);
		if (sendThroughput != null)
			sendThroughput._$3(e && StatisticsTree._$14._$4);
		if (slots != null)
		for (int i = 0, isize = slots.length; i < isize; i++) {
			slots[i]._$3(e && StatisticsTree._$13._$4);
		}
		if (channels != null)
		for (int i = 0, isize = channels.length; i < isize; i++) {
			channels[i]._$1(e);
		}
		if (extra != null)
			extra._$1(e);
		if (other != null)
			other._$1(e);
	}
	
	/**
	 * For throughput-style items the collection under _$15._$1 is cleared before _$2() runs, so
	 * each of them needs a non-null _$15.
	 */
	public void reset() {
		primary._$1();
		if (secondary != null)
			secondary._$1();
		tertiary._$1();
		throughput._$15._$1.clear();
		throughput._$2();
		if (sendThroughput != null) {
			sendThroughput._$15._$1.clear();
			sendThroughput._$2();
		}
		if (slots != null)
		for (int i = 0, isize = slots.length; i < isize; i++) {
			slots[i]._$15._$1.clear();
			slots[i]._$2();
		}
		if (channels != null)
		for (int i = 0, isize = channels.length; i < isize; i++) {
			channels[i]._$1();
		}
		if (extra != null)
			extra._$1();
		if (other != null)
			other._$1();
	}
	
	/**
	 * Example: with secondary and sendThroughput present, four slots and two channels, the size is
	 * 40 + 4 + 16 + 32 = 92. Without secondary and with every optional member null it is 32.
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
	 * data without _$15, which is still listed while the trees get the placeholder
	 * AppDefaults._$2. addSiblingItems ends its loop on false.
	 */
	public boolean addItem(IIIllllIlllIIIIl pTree, IIIllllIlllIIIIl lTree, String table,
			String columns, String justBefore, Statistic data, ArrayList<Statistic> all) {
		if (prefix != null) {
			if (data != null) {
				addWithKey(pTree, lTree, data, data._$26, all);
				return true;
			} else return false;
		} else {
			// Without a prefix data must be non-null; it is listed before either tree is touched.
			addToList(all, data);
			if (data._$15 == null) {
				pTree._$1(table, columns, justBefore, AppDefaults._$2, data._$21);
				if (lTree != null)
					lTree._$1(table, columns, justBefore, AppDefaults._$2, data._$21);
				return false;
			} else {
				applyKey(data, data._$26);
				pTree._$1(table, columns, justBefore, data._$15, data._$21);
				if (lTree != null)
					lTree._$1(table, columns, justBefore, data._$14, data._$21);
				return true;
			}
		}
	}
	
	public void addToList(ArrayList<Statistic> all, Statistic data) {
		all.add(data);
		// The global count grows by the number of entries under _$15._$1; items without _$15 add
		// 0.
		IIIllllIlllIIIIl._$19 += (data._$15 == null ? 0 : data._$15._$1.getItemCount());
		// Only this assignment depends on _$12; the branch below runs for every item.
		if (data._$12 == -1)
			data._$12 = 1;
			// With the flag set, the item's _$21 and _$20 go into entry _$31 of _$30. Otherwise
			// _$28 keeps the running maximum of _$8 and _$27 the running minimum of _$9.
			if (Statistic._$27) {
				StatisticsTree._$30[StatisticsTree._$31]._$3 = data._$21;
				StatisticsTree._$30[StatisticsTree._$31]._$2 = data._$20;		
			} else {
				if (data._$8 > StatisticsTree._$28)
					StatisticsTree._$28 = data._$8;
				if (data._$9 < StatisticsTree._$27)
					StatisticsTree._$27 = data._$9;		
			}
	}
	
	public void addWithKey(IIIllllIlllIIIIl pTree, IIIllllIlllIIIIl lTree, Statistic data, String key, ArrayList<Statistic> all) {
		// Skips only the prefix-mode null case; without a prefix a null data throws.
		if (!(prefix != null && data == null)) {
			// An item without _$15 is kept out of both trees but is still listed below.
			if (data._$15 != null) {
				applyKey(data, key);
				pTree._$1(data._$15, data._$21);
				if (lTree != null)
					lTree._$1(data._$14, data._$21);
			}
			addToList(all, data);
		}
	}
	
	/**
	 * In prefix mode only _$15 gets the key and _$14 is left alone; without a prefix both are
	 * keyed. data._$15 must be non-null either way.
	 */
	public void applyKey(Statistic data, String key) {
		if (prefix != null) {
			if (data == null)
				return;
			// Example: prefix "cpu_" and key "load" give "cpu_load", which is also written back to
			// _$26. A key already starting with "cpu_" is used as is, and _$26 is not changed.
			if (key.startsWith(prefix))
				data._$15._$1.setKey(key);
			else {
				data._$26 = prefix + key;
				data._$15._$1.setKey(data._$26);
			}
		} else {
			data._$15._$1.setKey(key);
			if (data._$14 != null) {
				data._$14._$1.setKey(key);
			}
		}
	}
	
	/**
	 * ty selects which member to register, from 1 to 21; any other value registers nothing. Types
	 * 12 to 15 do nothing unless parser._$21 is set.
	 */
	public void addStat(ProjectData parser, IIIllllIlllIIIIl pTree, 
			IIIllllIlllIIIIl lTree, String table, String columns, int ty,
			String justBefore, ArrayList<Statistic> all) {
		if (ty == 2)
			addItem(pTree, lTree, table, columns, justBefore, primary._$7, all);
		else if (ty == 3)
			addItem(pTree, lTree, table, columns, justBefore, primary._$6, all);
		else if (ty == 1)
			addItem(pTree, lTree, table, columns, justBefore, primary._$3, all);
		else if (ty == 4)
			addItem(pTree, lTree, table, columns, justBefore, primary._$1, all);
		else if (ty == 5)
			addItem(pTree, lTree, table, columns, justBefore, secondary._$3, all);
		else if (ty == 6)
			addItem(pTree, lTree, table, columns, justBefore, secondary._$2, all);
		else if (ty == 7)
			addItem(pTree, lTree, table, columns, justBefore, tertiary._$2, all);
		else if (ty == 8)
			addItem(pTree, lTree, table, columns, justBefore, tertiary._$1, all);
		else if (ty == 9)
			addItem(pTree, lTree, table, columns, justBefore, throughput, all);
		else if (ty == 10)
			addItem(pTree, lTree, table, columns, justBefore, sendThroughput, all);
		else if (ty == 11) {
			// Needs at least four slots. Slot 0 goes in with the table and column names; slots 1
			// to 3 are keyed by AppDefaults._$1 at the same index.
			addItem(pTree, lTree, table, columns, justBefore, slots[0], all);
			addWithKey(pTree, lTree, slots[1], AppDefaults._$1[1], all);
			addWithKey(pTree, lTree, slots[2], AppDefaults._$1[2], all);
			addWithKey(pTree, lTree, slots[3], AppDefaults._$1[3], all);
		} else if (ty == 12 && parser._$21) {
			// Channel 0 carries the table names and channel i is keyed by parser._$19[i], so that
			// array must be at least as long as channels.
			addItem(pTree, lTree, table, columns, justBefore, channels[0]._$2, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i]._$2, parser._$19[i], all);
			}
		} else if (ty == 13 && parser._$21) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0]._$1, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i]._$1, parser._$19[i], all);
			}
		} else if (ty == 14 && parser._$21) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0]._$4, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i]._$4, parser._$19[i], all);
			}
		} else if (ty == 15 && parser._$21) {
			addItem(pTree, lTree, table, columns, justBefore, channels[0]._$3, all);
			for (int i = 1; i < channels.length; i++) {
				addWithKey(pTree, lTree, channels[i]._$3, parser._$19[i], all);
			}
		} else if (ty == 16)
			addItem(pTree, lTree, table, columns, justBefore, extra._$4, all);
		else if (ty == 17)
			addItem(pTree, lTree, table, columns, justBefore, extra._$3, all);
		else if (ty == 18)
			addItem(pTree, lTree, table, columns, justBefore, extra._$2, all);
		else if (ty == 19)
			addItem(pTree, lTree, table, columns, justBefore, extra._$1, all);
		else if (ty == 20)
			addItem(pTree, lTree, table, columns, justBefore, other._$2, all);
		else if (ty == 21)
			addItem(pTree, lTree, table, columns, justBefore, other._$1, all);
	}
	
	/**
	 * Same ty mapping as addStat, but items are only listed, without keying or tree insertion, and
	 * channel 0 is listed like the others.
	 */
	public void collectItems(ProjectData parser, int ty, ArrayList<Statistic> all) {
		if (ty == 2)
			all.add(primary._$7);
		else if (ty == 3)
			all.add(primary._$6);
		else if (ty == 1)
			all.add(primary._$3);
		else if (ty == 4)
			all.add(primary._$1);
		else if (ty == 5)
			all.add(secondary._$3);
		else if (ty == 6)
			all.add(secondary._$2);
		else if (ty == 7)
			all.add(tertiary._$2);
		else if (ty == 8)
			all.add(tertiary._$1);
		else if (ty == 9)
			all.add(throughput);
		else if (ty == 10)
			all.add(sendThroughput);
		else if (ty == 11) {
			all.add(slots[0]);
			all.add(slots[1]);
			all.add(slots[2]);
			all.add(slots[3]);
		} else if (ty == 12 && parser._$21) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i]._$2);
			}
		} else if (ty == 13 && parser._$21) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i]._$1);
			}
		} else if (ty == 14 && parser._$21) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i]._$4);
			}
		} else if (ty == 15 && parser._$21) {
			for (int i = 0; i < channels.length; i++) {
				all.add(channels[i]._$3);
			}
		} else if (ty == 16)
			all.add(extra._$4);
		else if (ty == 17)
			all.add(extra._$3);
		else if (ty == 18)
			all.add(extra._$2);
		else if (ty == 19)
			all.add(extra._$1);
		else if (ty == 20)
			all.add(other._$2);
		else if (ty == 21)
			all.add(other._$1);
	}
	
	/**
	 * Secondary types 5 and 6, and channel types 12 to 15 when the node's parser flag is set, take
	 * items from the nodes after pNode instead of this group. The codes become 5 to 0, 6 to 4, 12
	 * to 1, 13 to 5, 14 to 2 and 15 to 3. Everything else goes to collectItems with the node's
	 * parser.
	 */
	public void collectTreeItems(SettingNode pNode, int ty, ArrayList<Statistic> all) {
		if (ty == 5)
			collectSiblingItems(pNode, 0, all);
		else if (ty == 6)
			collectSiblingItems(pNode, 4, all);
		else if (ty == 12 && pNode._$17._$21)
			collectSiblingItems(pNode, 1, all);
		else if (ty == 13 && pNode._$17._$21)
			collectSiblingItems(pNode, 5, all);
		else if (ty == 14 && pNode._$17._$21)
			collectSiblingItems(pNode, 2, all);
		else if (ty == 15 && pNode._$17._$21)
			collectSiblingItems(pNode, 3, all);
		else collectItems(pNode._$17, ty, all);
	}
	
	/**
	 * Starts at pNode.getNextNode() and follows getNextSibling, skipping nodes with _$12 set.
	 * Channel codes need each visited node's own parser flag.
	 */
	public void collectSiblingItems(SettingNode pNode, int ty, ArrayList<Statistic> all) {
		boolean pool = true;
		for (SettingNode sNode = (SettingNode)pNode.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode._$12)
				continue;
			if (pool) {
				pool = false;
				if (ty == 0)
					all.add(sNode._$13.secondary._$3);
				else if (ty == 4)
					all.add(sNode._$13.secondary._$2);
				else if (ty == 1 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$2);
					}
				} else if (ty == 5 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$1);
					}
				} else if (ty == 2 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$4);
					}
				} else if (ty == 3 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$3);
					}
				}
			} else {
				if (ty == 0)
					all.add(sNode._$13.secondary._$3);
				else if (ty == 4)
					all.add(sNode._$13.secondary._$2);
				else if (ty == 1 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$2);
					}
				} else if (ty == 5 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$1);
					}
				} else if (ty == 2 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$4);
					}
				} else if (ty == 3 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						all.add(sNode._$13.channels[i]._$3);
					}
				}
			}
		}
	}
	
	/**
	 * The node's user object must be a String. It becomes the table argument of addStat and
	 * addItem, while the table parameter moves into the columns position.
	 */
	public void addTreeItem(IIIllllIlllIIIIl pTree, IIIllllIlllIIIIl lTree, 
			SettingNode node, String table, int ty, String justBefore, ArrayList<Statistic> all) {
		String name = (String)node.getUserObject();
		if (ty == 5)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 0, all);
		else if (ty == 6)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 4, all);
		else if (ty == 12 && node._$17._$21)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 1, all);
		else if (ty == 13 && node._$17._$21)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 5, all);
		else if (ty == 14 && node._$17._$21)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 2, all);
		else if (ty == 15 && node._$17._$21)
			addSiblingItems(pTree, lTree, node, table, justBefore, name, 3, all);
		
		else addStat(node._$17, pTree, lTree, name, table, ty, justBefore, all);
	}
	
	// The first visible sibling is added with the given names; the others are keyed by their own node names.
	public void addSiblingItems(IIIllllIlllIIIIl pTree, IIIllllIlllIIIIl lTree, 
			SettingNode pNode, String table, String columns, String name, int ty, ArrayList<Statistic> all) {
		// Only the first visible sibling goes through addItem. If that returns false the method
		// returns, and no later sibling is registered.
		boolean pool = true;
		for (SettingNode sNode = (SettingNode)pNode.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode._$12)
				continue;
			if (pool) {
				pool = false;
				if (ty == 0) {
					// name, table and columns shift into addItem's table, columns and justBefore.
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.secondary._$3, all))
						return;
					String possibleKey = (String)((SettingNode)sNode).getUserObject();
					// A user object with '@' after its first character replaces the key addItem
					// applied. No '@', or '@' at index 0, keeps that key.
					if (possibleKey != null && possibleKey.indexOf("@") > 0) {
						applyKey(sNode._$13.secondary._$3, possibleKey);
					}
				} else if (ty == 4) {
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.secondary._$2, all))
						return;
					String possibleKey = (String)((SettingNode)sNode).getUserObject();
					if (possibleKey != null && possibleKey.indexOf("@") > 0) {
						applyKey(sNode._$13.secondary._$2, possibleKey);
					}
				} else if (ty == 1 && sNode._$17._$21) {
					// Channel 0 goes through addItem, and channels from 1 on are keyed by this
					// node's parser._$19[i].
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.channels[0]._$2, all))
						return;
					for (int i = 1; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$2, sNode._$17._$19[i], all);
					}
				} else if (ty == 5 && sNode._$17._$21) {
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.channels[0]._$1, all))
						return;
					for (int i = 1; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$1, sNode._$17._$19[i], all);
					}
				} else if (ty == 2 && sNode._$17._$21) {
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.channels[0]._$4, all))
						return;
					for (int i = 1; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$4, sNode._$17._$19[i], all);
					}
				} else if (ty == 3 && sNode._$17._$21) {
					if (!addItem(pTree, lTree, name, table, columns, sNode._$13.channels[0]._$3, all))
						return;
					for (int i = 1; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$3, sNode._$17._$19[i], all);
					}
				}
			} else {
				if (ty == 0) {
					addWithKey(pTree, lTree, sNode._$13.secondary._$3, (String)((SettingNode)sNode).getUserObject(), all);
				} else if (ty == 4) {
					addWithKey(pTree, lTree, sNode._$13.secondary._$2, (String)((SettingNode)sNode).getUserObject(), all);
				} else if (ty == 1 && sNode._$17._$21) {
					// Later siblings key every channel, channel 0 included with _$19[0].
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$2, sNode._$17._$19[i], all);
					}
				} else if (ty == 5 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$1, sNode._$17._$19[i], all);
					}
				} else if (ty == 2 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$4, sNode._$17._$19[i], all);
					}
				} else if (ty == 3 && sNode._$17._$21) {
					for (int i = 0; i < sNode._$13.channels.length; i++) {
						addWithKey(pTree, lTree, sNode._$13.channels[i]._$3, sNode._$17._$19[i], all);
					}
				}
			}
		}
	}
	
	/**
	 * With a tree node, secondary and channel types come from the nodes under it via
	 * collectChildItems; without one they come from this group. On the group path channel types
	 * need no parser flag, and a null channels array lists nothing.
	 */
	public void collectNodeItems(SettingNode tNode, int ty, ArrayList<Statistic> all) {
		if (ty == 2)
			all.add(primary._$7);
		else if (ty == 3)
			all.add(primary._$6);
		else if (ty == 1)
			all.add(primary._$3);
		else if (ty == 4)
			all.add(primary._$1);
		else if (ty == 5) {
			if (tNode != null)
				collectChildItems(all, tNode, 0);
			else all.add(secondary._$3);
		} else if (ty == 6) {
			if (tNode != null)
				collectChildItems(all, tNode, 4);
			else all.add(secondary._$2);
		} else if (ty == 7)
			all.add(tertiary._$2);
		else if (ty == 8)
			all.add(tertiary._$1);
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
					all.add(channels[i]._$2);
				}
			}
		} else if (ty == 13) {
			if (tNode != null)
				collectChildItems(all, tNode, 5);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i]._$1);
				}
			}
		} else if (ty == 14) {
			if (tNode != null)
				collectChildItems(all, tNode, 2);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i]._$4);
				}
			}
		} else if (ty == 15) {
			if (tNode != null)
				collectChildItems(all, tNode, 3);
			else if (channels != null) {
				for (int i = 0; i < channels.length; i++) {
					all.add(channels[i]._$3);
				}
			}
		} else if (ty == 16)
			all.add(extra._$4);
		else if (ty == 17)
			all.add(extra._$3);
		else if (ty == 18)
			all.add(extra._$2);
		else if (ty == 19)
			all.add(extra._$1);
		else if (ty == 20)
			all.add(other._$2);
		else if (ty == 21)
			all.add(other._$1);
	}
	
	/**
	 * Starts at parent.getNextNode() and follows its siblings, skipping nodes with _$12 set. Each
	 * visited node's _$13 supplies the items, and channel codes need that node's own parser flag.
	 */
	public void collectChildItems(ArrayList<Statistic> all, 
			SettingNode parent, int ty) {
		for (SettingNode sNode = (SettingNode)parent.getNextNode(); 
		sNode != null; sNode = (SettingNode)sNode.getNextSibling()) {
			if (sNode._$12)
				continue;
			if (ty == 0) {
				all.add(sNode._$13.secondary._$3);
			} else if (ty == 4) {
				all.add(sNode._$13.secondary._$2);
			} else if (ty == 1 && sNode._$17._$21) {
				for (int i = 0; i < sNode._$13.channels.length; i++) {
					all.add(sNode._$13.channels[i]._$2);
				}
			} else if (ty == 5 && sNode._$17._$21) {
				for (int i = 0; i < sNode._$13.channels.length; i++) {
					all.add(sNode._$13.channels[i]._$1);
				}
			} else if (ty == 2 && sNode._$17._$21) {
				for (int i = 0; i < sNode._$13.channels.length; i++) {
					all.add(sNode._$13.channels[i]._$4);
				}
			} else if (ty == 3 && sNode._$17._$21) {
				for (int i = 0; i < sNode._$13.channels.length; i++) {
					all.add(sNode._$13.channels[i]._$3);
				}
			}
		}
	}
}
