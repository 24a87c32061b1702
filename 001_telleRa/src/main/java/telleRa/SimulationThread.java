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
    SimulationContext owner;
    /** 仿真是否终止 signal. */  
    StopSignal stopSignal; 

    /** 
    * Create a simulation thread with a statistics receiver and a stop signal.
    * @param p The receiver of the collected node statistics.
    * @param s The stop signal  (used for thread control).
    */
    public SimulationThread(SimulationContext p, StopSignal s) {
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
            while (Simulator.running) {
                // The loop polls every 100 ms until nothing is pending, refreshing the view on
                // each pass; it ends at once if running is cleared.
                if (Simulator.engine.countPending() == 0) {
                    Simulator.engine.finished = true;
                    Simulator.currentTask = null;
                    break;
                }
                finish(false);
                sleep(100L);
            }
            //			Init system
            Simulator.engine.startRun();
            //
            long stamp;
            NodeView listener;
            int updateCounter = 0;
            //
            while (Simulator.running) {
                //				Check for auto-stop
                if ((int)Controller.mode - 49 != 1) {
                    Simulator.running = false;
                } 
                else if (!Simulator.stopped) {
                    // Rounds the scaled rate to the nearest whole number for non-negative rates;
                    // for example, rate 10 gives 31.4 + 0.5 = 31.9, stored as 31.
                    stamp = (long)(Sampler.rate*3.14 + 0.5);
                    if (Simulator.batchMode) {
                        stamp = Sampler.batchLimit;
                    }
                    listener = null;
                    //					Estimated run length (not used further)
                    if (stamp < 999900L) {
                        listener = TaskList.nodes.get(0);
                        long total = listener.data.stats.total + listener.data.stats.pending.current;
                        if (listener.limit != null && listener.limit.status == 0) {
                            long limit;
                            if (!Simulator.batchMode && Simulator.autoStop) {
                                limit = stamp*500L;
                            } 
                            else {
                                limit = stamp*3600L;
                            }
                        }
                    }
                    //					Stop at the end
                    if (Simulator.autoStop && tick > Settings.maxTicks
                            && (!Simulator.batchMode || tick > BatchLimits.ticks)) {
                        if (!Simulator.stopped) {
                            Simulator.stopAll(true);
                        }
                        Simulator.stopped = true;
                    }
                }
                //				Idle until the first tick
                if (tick == 0) {
                    // Until tick leaves 0 this branch loops. The counter goes back to 0 at each
                    // refresh, so refresh runs on passes 1, 5, 9 and so on, about every 120 ms at
                    // 30 ms per sleep.
                    if (updateCounter%4 == 0) {
                        Simulator.engine.refresh();
                        updateCounter = 0;
                    }
                    //
                    sleep(30L);
                    updateCounter++;
                    //
                    continue;
                }
                //				Start batch if not yet
                if (Simulator.batchMode && tick <= 1) {
                    new Thread() {
                        public void run() {
                            Sampler.startBatch();
                        }
                    }.start();
                }
                //				Stamp - nano
                stamp = System.nanoTime();
                accumulateStatistics();
                finish(false);
                long now = System.nanoTime();
                //				Sleep for the rest of the tick (about one second per tick)
                long remain = 998000000L - (now - stamp + (now - Simulator.lastTickNanos) - tick*1000000000L);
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
                    Simulator.saveSnapshot();
                }
                //				Periodically export data in batch mode
                if (Simulator.batchMode && Sampler.mode == 1 && tick%60 == 0) {
                    new Thread() {
                        public void run() {	
                            Sampler.export(false, null);
                        }
                    }.start();
                }
            }
            //			Wait for tail tasks, at most one minute
            stamp = System.currentTimeMillis() + 60000L;
            while (Simulator.engine.pendingCount() != 0 && System.currentTimeMillis() < stamp) {
                finish(false);
                sleep(500L);
            }
            //			Last update, resetting counters
            tick++;
            finish(true);
            //			Wait for report wrote
            stopSignal.active = false;
            //
            while (!stopSignal.writer.isDone()) {
                sleep(10L);
            }
        } 
        catch (Exception ex) {
            ErrorLogger.logError(getVersion(), "", ex);
        }
        //		Stop signal
        try {
            if (Simulator.batchMode) {
                Sampler.export(true, Simulator.outputName);
            }
            //
            Simulator.engine.close(false);
        } 
        catch (Exception ex) {
            ErrorLogger.logError(getVersion(), "22", ex);
        }
    }
    /**
     * Propagate status from children to their parents.
     */
    public void propagateStatus() {
        //		A parent takes status 4 if a child has it, otherwise the highest status of its visible children
        NodeView node;
        NodeView child;
        boolean first;
        //
        node = (NodeView)Simulator.engine.root.tree.getNextNode();
        while (node != null) {
            first = true;
            // Only visible, expanded task nodes with more than one child are processed. The first
            // visible child overwrites the parent's status, so last tick's value does not carry
            // over.
            if (!node.hidden && node.getChildCount() > 1 && !node.collapsed) {
                child = (NodeView)node.getNextNode();
                // Walks forward in tree order and stops at the first node whose thread is null,
                // which marks the end of this task's children.
                while (child != null && child.thread != null) {
                    //
                    if (!child.hidden) {
                        if (first) {
                            node.data.stats.status = child.data.stats.status;
                            first = false;
                        } 
                        else if (child.data.stats.status == 4) {
                            node.data.stats.status = 4;
                        } 
                        else if (child.data.stats.status > node.data.stats.status) {
                            node.data.stats.status = child.data.stats.status;
                        }
                    }
                    child = (NodeView)child.getNextNode();
                }
            }
            //
            node = (NodeView)node.getNextSibling();
        }
        // The root takes a status only when it has more than one child and there is more than one
        // task; otherwise its status is left unchanged.
        if (Simulator.engine.root.tree.getChildCount() > 1 && TaskList.tasks.size() > 1) {
            first = true;
            node = (NodeView)Simulator.engine.root.tree.getNextNode();
            while (node != null) {
                if (!node.hidden) {
                    if (first) {
                        Simulator.engine.root.tree.data.stats.status = node.data.stats.status;
                        first = false;
                    } 
                    else if (node.data.stats.status == 4) {
                        Simulator.engine.root.tree.data.stats.status = 4;
                    } 
                    else if (node.data.stats.status > Simulator.engine.root.tree.data.stats.status) {
                        Simulator.engine.root.tree.data.stats.status = node.data.stats.status;
                    }
                }
                node = (NodeView)node.getNextSibling();
            }
        }
    }
    /**
     * Accumulate statistics. This method merges the children into their task node first, then the task nodes into the root node.
     */
    public void accumulateStatistics() {
        NodeView node;
        NodeView trunk_index_root;
        boolean first;
        long waitCount;
        long[] delayCounts;
        long[] sentCounts;
        //
        node = (NodeView)Simulator.engine.root.tree.getNextNode();
        while (node != null) {
            //	Merge only required threads
            if (!node.hidden && node.getChildCount() > 1 && !node.collapsed && !node.data.locked) {
                // Locked nodes are skipped entirely, so their lastTick and counters stay at their
                // last merged values.
                node.data.lastTick = tick;
                //	Counts before merging
                waitCount = node.data.timing.wait.count;
                delayCounts = null;
                sentCounts = null;
                if (node.info.hasChannels) {
                    int length = node.info.channels.length;
                    delayCounts = new long[length];
                    sentCounts = new long[length];
                    for (int j=0; j<length; j++) {
                        delayCounts[j] = node.data.channels[j].delay.count;
                        sentCounts[j] = node.data.channels[j].sent.count;
                    }
                }
                //	First thread (1st child node) is the root-base
                trunk_index_root = (NodeView)node.getNextNode();
                first = true;
                //	Merge values - merge children only
                while (trunk_index_root != null && trunk_index_root.thread != null) {
                    //
                    if (!trunk_index_root.hidden) {
                        // The lock on node.data makes each child merge one step for other code
                        // that locks the same object.
                        synchronized (node.data) {
                            // The first visible child overwrites the target and later ones add to
                            // it, so totals are rebuilt from this tick's children rather than
                            // growing across ticks.
                            mergeNode(node, trunk_index_root, false, first);
                            first = false;
                        }
                    }
                    //
                    trunk_index_root = (NodeView)trunk_index_root.getNextNode();
                }
                //	Update node counters
                mergeDelays(node, waitCount, delayCounts, sentCounts, false);
                checkStopCondition(node);
            }
            //		Next node
            node = (NodeView)node.getNextSibling();
        }	
        //
        if (Simulator.engine.root.tree.getChildCount() > 1 && TaskList.tasks.size() > 1
                && !Simulator.engine.root.tree.data.locked) {
            Simulator.engine.root.tree.data.lastTick = tick;	
            //
            finishRoot();
        }
    }
    /**
     * Accumulate data from the task nodes to the root node.
     */
    public void finishRoot() {
        NodeView trunk_index_root = (NodeView)Simulator.engine.root.tree.getNextNode();
        boolean first = true;
        while (trunk_index_root != null) {
            //
            if (!trunk_index_root.hidden) {
                mergeNode(Simulator.engine.root.tree, trunk_index_root, true, first);
                first = false;
            }
            //
            trunk_index_root = (NodeView)trunk_index_root.getNextSibling();
        }
        // The root passes no reference counts. With isRoot set, rate and channel updates are
        // skipped, so the null arrays are never read.
        mergeDelays(Simulator.engine.root.tree, 0L, null, null, true);
    }
    /**
     * Merge the statistics of a source node into a target node. 
     * @param target 根
     * @param source 被合并的节点
     * @param forRoot true when task nodes are merged into the root node
     * @param isFirst First block in merging 
     */
    public void mergeNode(NodeView target, NodeView source, boolean forRoot, boolean isFirst) {
        mergeCounters(target, source, isFirst);
        // Timing values are not merged into the root, and channels are not merged into it either.
        if (!forRoot) {
            mergeTimes(target, source, isFirst);
        }
        mergeSpeeds(target, source, isFirst);
        target.data.ioA.merge(source.data.ioA, isFirst, source.data.locked);
        target.data.ioB.merge(source.data.ioB, isFirst, source.data.locked);
        //  Queues exist for node kinds 1 and 2 only
        if ((target.info.kind == 1 || target.info.kind == 2) 
        && (source.info.kind == 1  || source.info.kind == 2)) {
            // Both nodes must hold at least four queues.
            for (int k=0; k<4; k++) {
                target.data.queues[k].merge(source.data.queues[k], isFirst, source.data.locked);
            }
        }
        //	Channels
        if (!forRoot && target.info.hasChannels && source.info.hasChannels) {
            // The loop runs over the target's channel count, so the source needs at least as many
            // channels.
            for (int k=0; k<target.info.channels.length; k++) {
                mergeChannel(target.data.channels[k], source.data.channels[k], isFirst, source.data.locked);
            }
        }
        //	Samples and extra counters for mode 0 only
        if (target.info.mode == 0 && source.info.mode == 0) {
            mergeSamples(target, source, isFirst);	
            if (target.info.flag && source.info.flag) {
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
    public void mergeCounters(NodeView target, NodeView source, boolean isFirst) {
        target.data.stats.requests.merge(source.data.stats.requests, isFirst, source.data.locked);
        target.data.stats.failures.merge(source.data.stats.failures, isFirst, source.data.locked);
        target.data.stats.responses.merge(source.data.stats.responses, isFirst, source.data.locked);
        target.data.stats.pending.merge(source.data.stats.pending, isFirst, source.data.locked);
        //
        if (isFirst) {
            target.data.stats.total = source.data.stats.total;
        } 
        else {
            target.data.stats.total += source.data.stats.total;
        }
    }
    /**
     * Merge the timing counters.
     * @param target 根节点
     * @param source 被合并的节点
     * @param isFirst 合并模式
     */
    public void mergeTimes(NodeView target, NodeView source, boolean isFirst) {
        mergeValues(target.data.timing.wait, target.data.timing.run, source.data.timing.wait, source.data.timing.run, isFirst);
    }
    /**
     * Merge a pair of source accumulators into a pair of target accumulators.
     * @param target Target node value counter.
     * @param endTime Target node time counter.
     * @param source Source node value counter.
     * @param startTime Source node time counter.
     * @param isFirst True for 1st node.
     */
    public void mergeValues(Accumulator target, Accumulator endTime, Accumulator source, Accumulator startTime, boolean isFirst) {
        // Count and sum are copied or added, but the extrema below are compared with whatever the
        // target already holds. A maximum or minimum therefore stays in place across ticks and is
        // never reset by isFirst.
        if (isFirst) {
            target.count = source.count;
            target.sum = source.sum;
            endTime.count = startTime.count;
            endTime.sum = startTime.sum;
        } 
        else {
            target.count += source.count;
            target.sum += source.sum;
            endTime.count += startTime.count;
            endTime.sum += startTime.sum;
        }
        //	Keep the maxima
        if (target.max < source.max) {
            target.max = source.max;
        }
        if (target.peak < source.peak) {
            target.peak = source.peak;
        }
        //  Keep the minima
        if (target.min > source.min) {
            target.min = source.min;
        }
        if (target.low > source.low) {
            target.low = source.low;
        }
    }
    /**
     * Merge speed counter.
     * @param target Target node of speed counter.
     * @param source Source node of speed counter.
     * @param isFirst This is 1st node.
     */
    public void mergeSpeeds(NodeView target, NodeView source, boolean isFirst) { 
        target.data.speed.a.merge(source.data.speed.a, isFirst, source.data.locked);
        target.data.speed.b.merge(source.data.speed.b, isFirst, source.data.locked);
    }
    /**
     * Merge channel counters.
     * @param target Target channel.
     * @param source Source channel.
     * @param isFirst This is 1st node.
     * @param locked The source node is locked.
     */
    public void mergeChannel(Channel target, Channel source, boolean isFirst, boolean locked) {  
        target.sent.merge(source.sent, isFirst, locked);
        target.received.merge(source.received, isFirst, locked);
        mergeValues(target.delay, target.deviation, source.delay, source.deviation, isFirst);
        //
        if (isFirst) {
            // The base is summed apart from the sent merge, with the same rule: copy for the first
            // source, add for the rest.
            target.sent.base = source.sent.base;
        } 
        else {
            target.sent.base += source.sent.base;
        }	
    }
    /**
     * Merge sample counters.
     * @param target Target node of sample counters.
     * @param source Source node of sample counters.
     * @param isFirst This is 1st node.
     */
    public void mergeSamples(NodeView target, NodeView source, boolean isFirst) {  
        target.data.samples.a.merge(source.data.samples.a, isFirst, source.data.locked);
        target.data.samples.b.merge(source.data.samples.b, isFirst, source.data.locked);
        target.data.samples.c.merge(source.data.samples.c, isFirst, source.data.locked);
        target.data.samples.d.merge(source.data.samples.d, isFirst, source.data.locked);
    }
    /**
     * Merge extra counters.
     * @param target Target node of extra counter.
     * @param source Source node of extra counter.
     * @param isFirst 1st node in merging,
     */
    public void mergeBytes(NodeView target, NodeView source, boolean isFirst) {  
        target.data.extra.a.merge(source.data.extra.a, isFirst, source.data.locked);
        target.data.extra.b.merge(source.data.extra.b, isFirst, source.data.locked);
    }
    /**
     * Update counters and report status for a given node.
     * @param node The node to check.
     * @param waitCount The wait count before merging.
     * @param delayCounts Channel delay counts before merging.
     * @param sentCounts Channel sent counts before merging.
     * @param isRoot The node is root node.
     */
    public void mergeDelays(NodeView node, long waitCount, long[] delayCounts, long[] sentCounts, boolean isRoot) {
        updateCounters(node);
        if (!isRoot) {
            updateRate(node, waitCount, node.data.stats.requests.count, node.data.stats.requests.current);
        }
        updateLatency(node);
        //	Warn on high throughput
        if ((long)node.data.ioA.current/125.0F >= 70.0F) {
            Simulator.logMessage(1, node.getUserObject() + "(Task)");
        }
        node.data.ioA.update(tick, Labels.ioA.value);
        node.data.ioB.update(tick, Labels.ioB.value);
        if (node.data.ioB.current/125.0F >= 70.0F) {
            Simulator.logMessage(1, node.getUserObject() + " " + Settings.strings.getString("sendThroughput_s") + "(Task)");
        }
        //	Queues exist for node kinds 1 and 2 only
        if (node.info.kind == 1 || node.info.kind == 2) {
            for (int i=0; i<4; i++) {
                node.data.queues[i].update(tick, Labels.queue.value);
            }
        }
        //	Channel information
        if (!isRoot && node.info.hasChannels) {
            for (int i=0; i<node.info.channels.length; i++) {
                // When isRoot is false and the node has channels, the arrays must be non-null and
                // as long as the channel list; the second argument is the count sent since the
                // merge began.
                updateChannel(node.data.channels[i], delayCounts[i], node.data.channels[i].sent.count-sentCounts[i]);
            }
        }
        if (node.info.mode == 0) {
            updateByteRates(node);
            //
            if (node.info.flag) {
                updateSpeeds(node);
            }
        }	
        //	Check state before report
        if (!Simulator.quiet) {
            Reporter.report(node.data, Simulator.reportName, Config.limits);
            owner.submit(node);
        }	
    }
    /**
     * Update Counter statistical counts for node.
     * @param node The node to update
     */
    public void updateCounters(NodeView node) {
        node.data.stats.requests.update(tick, Labels.requestCount.value);
        node.data.stats.failures.update(tick, Labels.failureCount.value);
        node.data.stats.responses.update(tick, Labels.responseCount.value);
        node.data.stats.pending.update(tick, Labels.pendingCount.value);
    }
    /**
     * Update the timing rates of a given node.
     * @param node The node to update.
     * @param refValue The reference value.
     * @param workload The number of samples.
     * @param ticks The number of ticks.
     */
    public void updateRate(NodeView node, long refValue, long workload, int ticks) {
        updateRateValues(node.data.timing.wait, node.data.timing.run, refValue, workload, ticks, Labels.rateA.value, Labels.rateB.value);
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
    public void updateRateValues(Accumulator target, Accumulator speed, long refValue, long workload, long ticks, int iRate, int iSpeed) {
        if (workload != 0) {
            // With zero workload the previous average is kept.
            target.average = (float)(target.sum * 1.0/workload);
        }	
        //
        if (ticks != 0) {
            // The rate is (sum − refValue) / ticks, rounded; for example, sum 500, ref 100 and
            // ticks 4 give 100.
            target.update(java.lang.Math.round((target.sum-refValue)*1.0F/ticks), tick, iRate);
        } 
        else {
            target.update(0L, tick, iRate);
        }
        //	Standard deviation
        if (workload > 1 && ticks > 0) {
            // speed.sum is used as a sum of squares: n 3, average 2 and sum 14 give sqrt((14 − 12)
            // / 2) = 1. Workload above 1 avoids dividing by zero. A slightly negative difference
            // yields NaN, which Math.round turns into 0.
            speed.update(java.lang.Math.round(java.lang.Math.sqrt((speed.sum-workload*target.average*target.average)*1.0/(workload-1))), tick, iSpeed);
        }
    }
    /**
     * Update latency information on the node.
     * @param node The node to process.
     */
    public void updateLatency(NodeView node) {
        node.data.speed.a.update(tick, Labels.latencyA.value);
        node.data.speed.b.update(tick, Labels.latencyB.value);
    }
    /**
     * Update channel statistical counts.
     * @param channel The channel to update.
     * @param refValue The delay count before merging.
     * @param ticks The number of newly sent items.
     */
    public void updateChannel(Channel channel, long refValue, long ticks) {
        channel.sent.update(tick, Labels.chanSent.value);
        channel.received.update(tick, Labels.chanRecv.value);
        updateRateValues(channel.delay, channel.deviation, refValue, channel.sent.count, ticks, Labels.chanRateA.value, Labels.chanRateB.value);
    }
    /**
     * Update sample statistical counts.
     * @param node The node to update.
     */
    public void updateByteRates(NodeView node) {
        node.data.samples.a.update(tick, Labels.sampleA.value);
        node.data.samples.b.update(tick, Labels.sampleB.value);
        node.data.samples.c.update(tick, Labels.sampleC.value);
        node.data.samples.d.update(tick, Labels.sampleD.value);
    }
    /**
     * Update extra statistical counts.
     * @param node The node to update.
     */
    public void updateSpeeds(NodeView node) {  
        node.data.extra.a.update(tick, Labels.extraA.value);
        node.data.extra.b.update(tick, Labels.extraB.value);
    }
    /**
     * Check for the stop status on a given node.
     * @param node The node to update.
     */
    public void checkStopCondition(NodeView node) {
        // node.limit must be non-null on any node with autoStop set and more than one child.
        if (!Simulator.stopped && node.info.autoStop && node.getChildCount() > 1) {
            //	Limit kind 1: absolute count, kind 2: percentage
            if ((node.limit.kind == 1 && node.data.stats.failures.count >= Integer.valueOf(node.limit.value1).intValue()) 
            || (node.limit.kind == 2 && node.data.stats.responses.count != 0
                    && node.data.stats.failures.count*100L/node.data.stats.responses.count >= Integer.valueOf(node.limit.value2).intValue())) {
                Messages.show(Simulator.engine.messages, 2, "stop by controller [model].");
                Simulator.stopped = true;
                Messages.stop("stop by controller");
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
        if (TaskList.listeners != null && TaskList.listeners.size() > 0) {
            saveNodeStats();
        }
        //
        Simulator.engine.updateView();
    }
    /**
     * Reset the pending counters on all nodes.
     */
    public void resetCounters() {  
        NodeView node;
        NodeView trunk_index_root;
        //
        Simulator.engine.root.tree.data.stats.pending.current = 0;
        //
        node = (NodeView)Simulator.engine.root.tree.getNextNode();
        while (node != null) {
            node.data.stats.pending.current = 0;
            if (node.getChildCount() > 1) {
                trunk_index_root = (NodeView)node.getNextNode();
                while (trunk_index_root != null && trunk_index_root.thread != null) {   
                    // Children without data or stats are skipped rather than failing the reset.
                    if (trunk_index_root.data != null && trunk_index_root.data.stats != null) {
                        trunk_index_root.data.stats.pending.current = 0;
                    }
                    //
                    trunk_index_root = (NodeView)trunk_index_root.getNextNode();
                }
            }
            //		Next node
            node = (NodeView)node.getNextSibling();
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
                sb.append(Settings.strings.getString("diskWarn"));
                //
                new Thread() {
                    public void run() {
                        JOptionPane.showMessageDialog(Simulator.engine, sb.toString());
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
            NodeView node;
            NodeView target;
            //
            node = (NodeView)Simulator.engine.root.tree.getNextNode();
            while (node != null) {
                if (node.data != null && node.data.channels != null) {
                    for (int i=0; i<node.data.channels.length; i++) {
                        // Nodes are matched through the channel's sent id; channels with no entry
                        // in the index are skipped.
                        target = ViewIndex.byId.get(node.data.channels[i].sent.id);
                        if (target != null) {
                            target.a = node.data.channels[i].sent.base;
                            target.b = node.data.channels[i].sent.count;
                            target.c = node.data.channels[i].received.count;
                            //
                            target.total = target.a + target.b + target.c;
                            target.rate = node.data.stats.rate(1);
                        }
                    }
                }
                //
                node = (NodeView)node.getNextSibling();
            }	
        } 
        catch (Exception ex) {
            // Any exception stops the copy for all remaining nodes and is only logged.
            ErrorLogger.logError("", "", ex);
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
