package telleRa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
* 仿真线程类
* SimulationThread is a class to run a simulation. 
* The class helps to run long-term simulation(s) as a background job.
*/
public class SimulationThread extends Thread {
    /** Ticks for simulation engine(仿真引擎 time). */
    static public int tick = 0;
    /** Remaining space on hard disk(空闲磁盘空间). */
    static public long freeSpace = 0;
    static public long diskThreshold = 109715200L;
    /** Set true if a hard disk warning already popped out. */ 
    static public boolean diskWarned = false;
    /** Directory whose free space is checked. */
    static public File diskRoot = null;
    /** Receiver of the collected node statistics. */  
    TraceLogWriter owner;
    /** 仿真是否终止 signal. */  
    AgentIndexThread stopSignal; 

    /** 
    * Create a simulation thread with a statistics receiver and a stop signal.
    * @param p The receiver of the collected node statistics.
    * @param s The stop signal  (used for thread control).
    */
    public SimulationThread(TraceLogWriter p, AgentIndexThread s) {
        owner = p;
        stopSignal = s;
    }
    /** Override run() method of thread to start the simulation as a background job. */
    public void run() {
        // The thread raises its own priority before any work, so the one-second tick pacing below
        // competes less with other threads.
        setPriority(Thread.MAX_PRIORITY);
        try {
            // Tick and the warning flag are static and shared, so each run resets them here;
            // otherwise the disk warning would show only once per process.
            tick = 0;
            diskWarned = false;
            //	Wait until no work is pending
            while (LicenseChecker.debugMode) {
                // The loop polls every 100 ms until nothing is pending, refreshing the view on
                // each pass; it ends at once if running is cleared.
                if (LicenseChecker.currentShell.getRefCount() == 0) {
                    LicenseChecker.currentShell.closing = true;
                    LicenseChecker.extraData = null;
                    break;
                }
                finish(false);
                sleep(100L);
            }
            //			Init system
            LicenseChecker.currentShell.addScripterTab();
            //
            long stamp;
            SettingNode listener;
            int updateCounter = 0;
            //
            while (LicenseChecker.debugMode) {
                //				Check for auto-stop
                if ((int)LicenseFlags.resourceCheck - 49 != 1) {
                    LicenseChecker.debugMode = false;
                } 
                else if (!LicenseChecker.verifyEnabled) {
                    // Rounds the scaled rate to the nearest whole number for non-negative rates;
                    // for example, rate 10 gives 31.4 + 0.5 = 31.9, stored as 31.
                    stamp = (long)(LicenseState.edition*3.14 + 0.5);
                    if (LicenseChecker.inactiveFlag) {
                        stamp = LicenseState.cloudUsers;
                    }
                    listener = null;
                    //					Estimated run length (not used further)
                    if (stamp < 999900L) {
                        listener = ControllerTaskTableModel.pending.get(0);
                        long total = listener.state.primary.pendingCount + listener.state.primary.runningCounter.current;
                        if (listener.stats != null && listener.stats.isCaps == 0) {
                            long limit;
                            if (!LicenseChecker.inactiveFlag && LicenseChecker.checkEnabled) {
                                limit = stamp*500L;
                            } 
                            else {
                                limit = stamp*3600L;
                            }
                        }
                    }
                    //					Stop at the end
                    if (LicenseChecker.checkEnabled && tick > Resources.unusedInt3
                            && (!LicenseChecker.inactiveFlag || tick > LicenseState.cloudTime)) {
                        if (!LicenseChecker.verifyEnabled) {
                            LicenseChecker.updateStatusText(true);
                        }
                        LicenseChecker.verifyEnabled = true;
                    }
                }
                //				Idle until the first tick
                if (tick == 0) {
                    // Until tick leaves 0 this branch loops. The counter goes back to 0 at each
                    // refresh, so refresh runs on passes 1, 5, 9 and so on, about every 120 ms at
                    // 30 ms per sleep.
                    if (updateCounter%4 == 0) {
                        LicenseChecker.currentShell.repaintTable();
                        updateCounter = 0;
                    }
                    //
                    sleep(30L);
                    updateCounter++;
                    //
                    continue;
                }
                //				Start batch if not yet
                if (LicenseChecker.inactiveFlag && tick <= 1) {
                    new Thread() {
                        public void run() {
                            LicenseChecker.startCloudSession();
                        }
                    }.start();
                }
                //				Stamp - nano
                stamp = System.nanoTime();
                accumulateStatistics();
                finish(false);
                long now = System.nanoTime();
                //				Sleep for the rest of the tick (about one second per tick)
                long remain = 998000000L - (now - stamp + (now - LicenseChecker.minTimestamp) - tick*1000000000L);
                if (remain > 0L) {
                    // sleep(millis, nanos) accepts only 0 to 999999 nanos, which a positive remain
                    // modulo 1000000 always gives; 896000500 ns becomes 896 ms plus 500 ns.
                    int nanos = (int)(remain%1000000L);
                    sleep((remain-nanos)/1000000L, nanos);
                }
                //				Count the space on disk
                checkDiskSpace();
                tick++;
                //
                if (tick%300 == 0) {
                    LicenseChecker.reportResult();
                }
                //				Periodically export data in batch mode
                if (LicenseChecker.inactiveFlag && LicenseState.cloudUnlimited == 1 && tick%60 == 0) {
                    new Thread() {
                        public void run() {	
                            LicenseChecker.cloudReport(false, null);
                        }
                    }.start();
                }
            }
            //			Wait for tail tasks, at most one minute
            stamp = System.currentTimeMillis() + 60000L;
            while (LicenseChecker.currentShell.getActive() != 0 && System.currentTimeMillis() < stamp) {
                finish(false);
                sleep(500L);
            }
            //			Last update, resetting counters
            tick++;
            finish(true);
            //			Wait for report wrote
            stopSignal.running = false;
            //
            while (stopSignal.isAlive()) {
                sleep(10L);
            }
        } 
        catch (Exception ex) {
            AnalysisLog.error(getVersion(), "", ex);
        }
        //		Stop signal
        try {
            if (LicenseChecker.inactiveFlag) {
                LicenseChecker.cloudReport(true, LicenseChecker.workDir);
            }
            //
            LicenseChecker.currentShell.finishRun(false);
        } 
        catch (Exception ex) {
            AnalysisLog.error(getVersion(), "22", ex);
        }
    }
    /**
     * Propagate status from children to their parents.
     */
    public void propagateStatus() {
        //		A parent takes status 4 if a child has it, otherwise the highest status of its visible children
        SettingNode node;
        SettingNode child;
        boolean first;
        //
        node = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
        while (node != null) {
            first = true;
            // Only visible, expanded task nodes with more than one child are processed. The first
            // visible child overwrites the parent's status, so last tick's value does not carry
            // over.
            if (!node.checked && node.getChildCount() > 1 && !node.enabled) {
                child = (SettingNode)node.getNextNode();
                // Walks forward in tree order and stops at the first node whose data is null,
                // which marks the end of this task's children.
                while (child != null && child.data != null) {
                    //
                    if (!child.checked) {
                        if (first) {
                            node.state.primary.state = child.state.primary.state;
                            first = false;
                        } 
                        else if (child.state.primary.state == 4) {
                            node.state.primary.state = 4;
                        } 
                        else if (child.state.primary.state > node.state.primary.state) {
                            node.state.primary.state = child.state.primary.state;
                        }
                    }
                    child = (SettingNode)child.getNextNode();
                }
            }
            //
            node = (SettingNode)node.getNextSibling();
        }
        // The root takes a status only when it has more than one child and there is more than one
        // task; otherwise its status is left unchanged.
        if (LicenseChecker.currentShell.taskTree.root.getChildCount() > 1 && ControllerTaskTableModel.finished.size() > 1) {
            first = true;
            node = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
            while (node != null) {
                if (!node.checked) {
                    if (first) {
                        LicenseChecker.currentShell.taskTree.root.state.primary.state = node.state.primary.state;
                        first = false;
                    } 
                    else if (node.state.primary.state == 4) {
                        LicenseChecker.currentShell.taskTree.root.state.primary.state = 4;
                    } 
                    else if (node.state.primary.state > LicenseChecker.currentShell.taskTree.root.state.primary.state) {
                        LicenseChecker.currentShell.taskTree.root.state.primary.state = node.state.primary.state;
                    }
                }
                node = (SettingNode)node.getNextSibling();
            }
        }
    }
    /**
     * Accumulate statistics. This method merges the children into their task node first, then the task nodes into the root node.
     */
    public void accumulateStatistics() {
        SettingNode node;
        SettingNode trunk_index_root;
        boolean first;
        long waitCount;
        long[] delayCounts;
        long[] sentCounts;
        //
        node = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
        while (node != null) {
            //	Merge only required threads
            if (!node.checked && node.getChildCount() > 1 && !node.enabled && !node.state.enabled) {
                // Locked nodes are skipped entirely, so their lastTick and counters stay at their
                // last merged values.
                node.state.count = tick;
                //	Counts before merging
                waitCount = node.state.secondary.wholeTran.sampleSum;
                delayCounts = null;
                sentCounts = null;
                if (node.info.hasTokens) {
                    int length = node.info.tokenArray.length;
                    delayCounts = new long[length];
                    sentCounts = new long[length];
                    for (int j=0; j<length; j++) {
                        delayCounts[j] = node.state.channels[j].third.sampleSum;
                        sentCounts[j] = node.state.channels[j].first.sum;
                    }
                }
                //	First thread (1st child node) is the root-base
                trunk_index_root = (SettingNode)node.getNextNode();
                first = true;
                //	Merge values - merge children only
                while (trunk_index_root != null && trunk_index_root.data != null) {
                    //
                    if (!trunk_index_root.checked) {
                        // The lock on node.state makes each child merge one step for other code
                        // that locks the same object.
                        synchronized (node.state) {
                            // The first visible child overwrites the target and later ones add to
                            // it, so totals are rebuilt from this tick's children rather than
                            // growing across ticks.
                            mergeNode(node, trunk_index_root, false, first);
                            first = false;
                        }
                    }
                    //
                    trunk_index_root = (SettingNode)trunk_index_root.getNextNode();
                }
                //	Update node counters
                mergeDelays(node, waitCount, delayCounts, sentCounts, false);
                checkStopCondition(node);
            }
            //		Next node
            node = (SettingNode)node.getNextSibling();
        }	
        //
        if (LicenseChecker.currentShell.taskTree.root.getChildCount() > 1 && ControllerTaskTableModel.finished.size() > 1
                && !LicenseChecker.currentShell.taskTree.root.state.enabled) {
            LicenseChecker.currentShell.taskTree.root.state.count = tick;	
            //
            finishRoot();
        }
    }
    /**
     * Accumulate data from the task nodes to the root node.
     */
    public void finishRoot() {
        SettingNode trunk_index_root = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
        boolean first = true;
        while (trunk_index_root != null) {
            //
            if (!trunk_index_root.checked) {
                mergeNode(LicenseChecker.currentShell.taskTree.root, trunk_index_root, true, first);
                first = false;
            }
            //
            trunk_index_root = (SettingNode)trunk_index_root.getNextSibling();
        }
        // The root passes no reference counts. With isRoot set, rate and channel updates are
        // skipped, so the null arrays are never read.
        mergeDelays(LicenseChecker.currentShell.taskTree.root, 0L, null, null, true);
    }
    /**
     * Merge the statistics of a source node into a target node. 
     * @param target 根
     * @param source 被合并的节点
     * @param forRoot true when task nodes are merged into the root node
     * @param isFirst First block in merging 
     */
    public void mergeNode(SettingNode target, SettingNode source, boolean forRoot, boolean isFirst) {
        mergeCounters(target, source, isFirst);
        // Timing values are not merged into the root, and channels are not merged into it either.
        if (!forRoot) {
            mergeTimes(target, source, isFirst);
        }
        mergeSpeeds(target, source, isFirst);
        target.state.throughput.merge(source.state.throughput, isFirst, source.state.enabled);
        target.state.sendThroughput.merge(source.state.sendThroughput, isFirst, source.state.enabled);
        //  Queues exist for node kinds 1 and 2 only
        if ((target.info.minLevel == 1 || target.info.minLevel == 2) 
        && (source.info.minLevel == 1  || source.info.minLevel == 2)) {
            // Both nodes must hold at least four queues.
            for (int k=0; k<4; k++) {
                target.state.slots[k].merge(source.state.slots[k], isFirst, source.state.enabled);
            }
        }
        //	Channels
        if (!forRoot && target.info.hasTokens && source.info.hasTokens) {
            // The loop runs over the target's channel count, so the source needs at least as many
            // channels.
            for (int k=0; k<target.info.tokenArray.length; k++) {
                mergeChannel(target.state.channels[k], source.state.channels[k], isFirst, source.state.enabled);
            }
        }
        //	Samples and extra counters for mode 0 only
        if (target.info.minCount == 0 && source.info.minCount == 0) {
            mergeSamples(target, source, isFirst);	
            if (target.info.hasCustom && source.info.hasCustom) {
                mergeBytes(target, source, isFirst);
            }
        }
    }
    /**
     * Counter counts the counters.
     * @param target Target node.
     * @param source Source node.
     * @param isFirst True if this is the first child node.
     */
    public void mergeCounters(SettingNode target, SettingNode source, boolean isFirst) {
        target.state.primary.successCounter.merge(source.state.primary.successCounter, isFirst, source.state.enabled);
        target.state.primary.failedCounter.merge(source.state.primary.failedCounter, isFirst, source.state.enabled);
        target.state.primary.totalCounter.merge(source.state.primary.totalCounter, isFirst, source.state.enabled);
        target.state.primary.runningCounter.merge(source.state.primary.runningCounter, isFirst, source.state.enabled);
        //
        if (isFirst) {
            target.state.primary.pendingCount = source.state.primary.pendingCount;
        } 
        else {
            target.state.primary.pendingCount += source.state.primary.pendingCount;
        }
    }
    /**
     * Merge the timing counters.
     * @param target 根节点
     * @param source 被合并的节点
     * @param isFirst 合并模式
     */
    public void mergeTimes(SettingNode target, SettingNode source, boolean isFirst) {
        mergeValues(target.state.secondary.wholeTran, target.state.secondary.wholeTranStd, source.state.secondary.wholeTran, source.state.secondary.wholeTranStd, isFirst);
    }
    /**
     * Merge a pair of source accumulators into a pair of target accumulators.
     * @param target Target node value counter.
     * @param endTime Target node time counter.
     * @param source Source node value counter.
     * @param startTime Source node time counter.
     * @param isFirst True for 1st node.
     */
    public void mergeValues(Statistic target, Statistic endTime, Statistic source, Statistic startTime, boolean isFirst) {
        // Count and sum are copied or added, but the extrema below are compared with whatever the
        // target already holds. A maximum or minimum therefore stays in place across ticks and is
        // never reset by isFirst.
        if (isFirst) {
            target.sampleSum = source.sampleSum;
            target.current = source.current;
            endTime.sampleSum = startTime.sampleSum;
            endTime.current = startTime.current;
        } 
        else {
            target.sampleSum += source.sampleSum;
            target.current += source.current;
            endTime.sampleSum += startTime.sampleSum;
            endTime.current += startTime.current;
        }
        //	Keep the maxima
        if (target.sampleMax < source.sampleMax) {
            target.sampleMax = source.sampleMax;
        }
        if (target.max < source.max) {
            target.max = source.max;
        }
        //  Keep the minima
        if (target.sampleMin > source.sampleMin) {
            target.sampleMin = source.sampleMin;
        }
        if (target.min > source.min) {
            target.min = source.min;
        }
    }
    /**
     * Merge speed counter.
     * @param target Target node of speed counter.
     * @param source Source node of speed counter.
     * @param isFirst This is 1st node.
     */
    public void mergeSpeeds(SettingNode target, SettingNode source, boolean isFirst) { 
        target.state.tertiary.request.merge(source.state.tertiary.request, isFirst, source.state.enabled);
        target.state.tertiary.response.merge(source.state.tertiary.response, isFirst, source.state.enabled);
    }
    /**
     * Merge channel counters.
     * @param target Target channel.
     * @param source Source channel.
     * @param isFirst This is 1st node.
     * @param locked The source node is locked.
     */
    public void mergeChannel(NodeSetGroup target, NodeSetGroup source, boolean isFirst, boolean locked) {  
        target.first.merge(source.first, isFirst, locked);
        target.second.merge(source.second, isFirst, locked);
        mergeValues(target.third, target.fourth, source.third, source.fourth, isFirst);
        //
        if (isFirst) {
            // The base is summed apart from the sent merge, with the same rule: copy for the first
            // source, add for the rest.
            target.first.startTime = source.first.startTime;
        } 
        else {
            target.first.startTime += source.first.startTime;
        }	
    }
    /**
     * Merge sample counters.
     * @param target Target node of sample counters.
     * @param source Source node of sample counters.
     * @param isFirst This is 1st node.
     */
    public void mergeSamples(SettingNode target, SettingNode source, boolean isFirst) {  
        target.state.extra.successConnection.merge(source.state.extra.successConnection, isFirst, source.state.enabled);
        target.state.extra.failedConnection.merge(source.state.extra.failedConnection, isFirst, source.state.enabled);
        target.state.extra.connectionTime.merge(source.state.extra.connectionTime, isFirst, source.state.enabled);
        target.state.extra.running.merge(source.state.extra.running, isFirst, source.state.enabled);
    }
    /**
     * Merge extra counters.
     * @param target Target node of extra counter.
     * @param source Source node of extra counter.
     * @param isFirst 1st node in merging,
     */
    public void mergeBytes(SettingNode target, SettingNode source, boolean isFirst) {  
        target.state.other.success.merge(source.state.other.success, isFirst, source.state.enabled);
        target.state.other.failed.merge(source.state.other.failed, isFirst, source.state.enabled);
    }
    /**
     * Update counters and report status for a given node.
     * @param node The node to check.
     * @param waitCount The wait count before merging.
     * @param delayCounts Channel delay counts before merging.
     * @param sentCounts Channel sent counts before merging.
     * @param isRoot The node is root node.
     */
    public void mergeDelays(SettingNode node, long waitCount, long[] delayCounts, long[] sentCounts, boolean isRoot) {
        updateCounters(node);
        if (!isRoot) {
            updateRate(node, waitCount, node.state.primary.successCounter.sum, node.state.primary.successCounter.current);
        }
        updateLatency(node);
        //	Warn on high throughput
        if ((long)node.state.throughput.current/125.0F >= 70.0F) {
            LicenseChecker.addReportError(1, node.getUserObject() + "(Task)");
        }
        node.state.throughput.record(tick, RunStatisticsTree.throughputNode.level);
        node.state.sendThroughput.record(tick, RunStatisticsTree.sendThroughputNode.level);
        if (node.state.sendThroughput.current/125.0F >= 70.0F) {
            LicenseChecker.addReportError(1, node.getUserObject() + " " + Resources.bundle.getString("sendThroughput_s") + "(Task)");
        }
        //	Queues exist for node kinds 1 and 2 only
        if (node.info.minLevel == 1 || node.info.minLevel == 2) {
            for (int i=0; i<4; i++) {
                node.state.slots[i].record(tick, RunStatisticsTree.responseCodeNode.level);
            }
        }
        //	Channel information
        if (!isRoot && node.info.hasTokens) {
            for (int i=0; i<node.info.tokenArray.length; i++) {
                // When isRoot is false and the node has channels, the arrays must be non-null and
                // as long as the channel list; the second argument is the count sent since the
                // merge began.
                updateChannel(node.state.channels[i], delayCounts[i], node.state.channels[i].first.sum-sentCounts[i]);
            }
        }
        if (node.info.minCount == 0) {
            updateByteRates(node);
            //
            if (node.info.hasCustom) {
                updateSpeeds(node);
            }
        }	
        //	Check state before report
        if (!LicenseChecker.checkedOnce) {
            ThresholdChecker.checkThresholds(node.state, LicenseChecker.currentConfig, RunThresholdStore.thresholds);
            owner.writeNode(node);
        }	
    }
    /**
     * Update Counter statistical counts for node.
     * @param node The node to update
     */
    public void updateCounters(SettingNode node) {
        node.state.primary.successCounter.record(tick, RunStatisticsTree.successUsersNode.level);
        node.state.primary.failedCounter.record(tick, RunStatisticsTree.failedUsersNode.level);
        node.state.primary.totalCounter.record(tick, RunStatisticsTree.capsNode.level);
        node.state.primary.runningCounter.record(tick, RunStatisticsTree.runningUsersNode.level);
    }
    /**
     * Update the timing rates of a given node.
     * @param node The node to update.
     * @param refValue The reference value.
     * @param workload The number of samples.
     * @param ticks The number of ticks.
     */
    public void updateRate(SettingNode node, long refValue, long workload, int ticks) {
        updateRateValues(node.state.secondary.wholeTran, node.state.secondary.wholeTranStd, refValue, workload, ticks, RunStatisticsTree.wholeTranNode.level, RunStatisticsTree.wholeTranStdNode.level);
    }
    /**
     * Calculate average, rate and standard deviation on a value source.
     * @param target Counter for work load based values.
     * @param speed Counter for speed based values.
     * @param refValue Reference value subtracted from the sum.
     * @param workload Number of samples.
     * @param ticks Time ticks.
     * @param iRate Label index for rate.
     * @param iSpeed Label index for speed.
     */
    public void updateRateValues(Statistic target, Statistic speed, long refValue, long workload, long ticks, int iRate, int iSpeed) {
        if (workload != 0) {
            // With zero workload the previous average is kept.
            target.sampleAverage = (float)(target.sampleSum * 1.0/workload);
        }	
        //
        if (ticks != 0) {
            // The rate is (sum − refValue) / ticks, rounded; for example, sum 500, ref 100 and
            // ticks 4 give 100.
            target.addValue(java.lang.Math.round((target.sampleSum-refValue)*1.0F/ticks), tick, iRate);
        } 
        else {
            target.addValue(0L, tick, iRate);
        }
        //	Standard deviation
        if (workload > 1 && ticks > 0) {
            // speed.sampleSum is used as a sum of squares: n 3, average 2 and sum 14 give sqrt((14 − 12)
            // / 2) = 1. Workload above 1 avoids dividing by zero. A slightly negative difference
            // yields NaN, which Math.round turns into 0.
            speed.addValue(java.lang.Math.round(java.lang.Math.sqrt((speed.sampleSum-workload*target.sampleAverage*target.sampleAverage)*1.0/(workload-1))), tick, iSpeed);
        }
    }
    /**
     * Update latency information on the node.
     * @param node The node to process.
     */
    public void updateLatency(SettingNode node) {
        node.state.tertiary.request.record(tick, RunStatisticsTree.requestNode.level);
        node.state.tertiary.response.record(tick, RunStatisticsTree.responseNode.level);
    }
    /**
     * Update channel statistical counts.
     * @param channel The channel to update.
     * @param refValue The delay count before merging.
     * @param ticks The number of newly sent items.
     */
    public void updateChannel(NodeSetGroup channel, long refValue, long ticks) {
        channel.first.record(tick, RunStatisticsTree.transactionSuccessNode.level);
        channel.second.record(tick, RunStatisticsTree.transactionFailedNode.level);
        updateRateValues(channel.third, channel.fourth, refValue, channel.first.sum, ticks, RunStatisticsTree.transactionTimeNode.level, RunStatisticsTree.transStdNode.level);
    }
    /**
     * Update sample statistical counts.
     * @param node The node to update.
     */
    public void updateByteRates(SettingNode node) {
        node.state.extra.successConnection.record(tick, RunStatisticsTree.connectionSuccessNode.level);
        node.state.extra.failedConnection.record(tick, RunStatisticsTree.connectionFailedNode.level);
        node.state.extra.connectionTime.record(tick, RunStatisticsTree.connectionTimeNode.level);
        node.state.extra.running.record(tick, RunStatisticsTree.runningConnectionsNode.level);
    }
    /**
     * Update extra statistical counts.
     * @param node The node to update.
     */
    public void updateSpeeds(SettingNode node) {  
        node.state.other.success.record(tick, RunStatisticsTree.sslSuccessNode.level);
        node.state.other.failed.record(tick, RunStatisticsTree.sslFailedNode.level);
    }
    /**
     * Check for the stop status on a given node.
     * @param node The node to update.
     */
    public void checkStopCondition(SettingNode node) {
        // node.stats must be non-null on any node with info.enabled set and more than one child.
        if (!LicenseChecker.verifyEnabled && node.info.enabled && node.getChildCount() > 1) {
            //	Limit kind 1: absolute count, kind 2: percentage
            if ((node.stats.stopIndex == 1 && node.state.primary.failedCounter.sum >= Integer.valueOf(node.stats.stopUser).intValue()) 
            || (node.stats.stopIndex == 2 && node.state.primary.totalCounter.sum != 0
                    && node.state.primary.failedCounter.sum*100L/node.state.primary.totalCounter.sum >= Integer.valueOf(node.stats.stopPercent).intValue())) {
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, "stop by controller [model].");
                LicenseChecker.verifyEnabled = true;
                LogWriter.addComboItems("stop by controller");
            }
        }
    }
    /**
     * Update the status of all nodes.
     * @param isShutdown Reset the counters as well.
     */
    public void finish(boolean isShutdown) {
        propagateStatus();
        //
        if (isShutdown) {
            // Any failure during the reset is ignored, so the view update below still happens.
            try {
                resetCounters();
            } 
            catch (Exception ex) {
            }
        }
        //
        if (ControllerTaskTableModel.extraRows != null && ControllerTaskTableModel.extraRows.size() > 0) {
            saveNodeStats();
        }
        //
        LicenseChecker.currentShell.repaintAll();
    }
    /**
     * Reset the pending counters on all nodes.
     */
    public void resetCounters() {  
        SettingNode node;
        SettingNode trunk_index_root;
        //
        LicenseChecker.currentShell.taskTree.root.state.primary.runningCounter.current = 0;
        //
        node = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
        while (node != null) {
            node.state.primary.runningCounter.current = 0;
            if (node.getChildCount() > 1) {
                trunk_index_root = (SettingNode)node.getNextNode();
                while (trunk_index_root != null && trunk_index_root.data != null) {   
                    // Children without data or stats are skipped rather than failing the reset.
                    if (trunk_index_root.state != null && trunk_index_root.state.primary != null) {
                        trunk_index_root.state.primary.runningCounter.current = 0;
                    }
                    //
                    trunk_index_root = (SettingNode)trunk_index_root.getNextNode();
                }
            }
            //		Next node
            node = (SettingNode)node.getNextSibling();
        }	
    }
    /**
     * Check for free space on hard-disk on a warning threshold.
     */
    public void checkDiskSpace() {
        try {
            if (diskRoot == null) {
                diskRoot = new File(".");
            }	
            freeSpace = diskRoot.getFreeSpace();
            //	Pop out a warning if hard disk space is less than 200 MB
            if (freeSpace < 209715200L && !diskWarned) {
                StringBuilder sb = new StringBuilder();
                Date date = new Date();
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeMessage = sd.format(date);
                //
                sb.append("<html><body>").append(timeMessage).append("<br>");
                sb.append(Resources.bundle.getString("diskWarn"));
                //
                new Thread() {
                    public void run() {
                        JOptionPane.showMessageDialog(LicenseChecker.currentShell, sb.toString());
                    }
                }.start();
                //
                diskWarned = true;
            }
        } 
        catch (Exception ex) {
        }
    }
    /**
     * Copy channel counts to the listener nodes.
     */
    public void saveNodeStats() {
        try {	
            SettingNode node;
            SettingNode target;
            //
            node = (SettingNode)LicenseChecker.currentShell.taskTree.root.getNextNode();
            while (node != null) {
                if (node.state != null && node.state.channels != null) {
                    for (int i=0; i<node.state.channels.length; i++) {
                        // Nodes are matched through the channel's first label; channels with no entry
                        // in the index are skipped.
                        target = ScriptMerger.contextsByName.get(node.state.channels[i].first.label);
                        if (target != null) {
                            target.count1 = node.state.channels[i].first.startTime;
                            target.count2 = node.state.channels[i].first.sum;
                            target.count3 = node.state.channels[i].second.sum;
                            //
                            target.count4 = target.count1 + target.count2 + target.count3;
                            target.comment = node.state.primary.getValue(1);
                        }
                    }
                }
                //
                node = (SettingNode)node.getNextSibling();
            }	
        } 
        catch (Exception ex) {
            // Any exception stops the copy for all remaining nodes and is only logged.
            AnalysisLog.error("", "", ex);
        }
    }
    /**
     * Get engine version.
     * @return String The engine version.
     */
    public String getVersion() {
        // This fixed tag marks the entries this thread writes to the error log.
        return "PET261";
    }
}
