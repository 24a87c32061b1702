/*
 * Holds four Statistic objects, each tied to one RunStatisticsTree node: success, failed, time and
 * std. Every method applies one operation to all four. Each node's enabled flag is read at the
 * moment of the call, so construction, refresh and setEnabled all follow the current flags.
 */
package telleRa;

public class NodeSetGroup {
	public Statistic first, second;
	public Statistic third, fourth;
	
	/**
	 * Only third and fourth get setSeconds() right after construction. Each member uses interlace only
	 * when its matching flag is also set.
	 */
	public NodeSetGroup(boolean interlace) {
		third = new Statistic(interlace && RunStatisticsTree.transactionTimeNode.enabled);
		third.setSeconds();
		fourth = new Statistic(interlace && RunStatisticsTree.transStdNode.enabled);
		fourth.setSeconds();
		first = new Statistic(interlace && RunStatisticsTree.transactionSuccessNode.enabled);
		second = new Statistic(interlace && RunStatisticsTree.transactionFailedNode.enabled);
	}
	
	/**
	 * All four statistics get the same label.
	 */
	public void setLabel(String label) {
		third.label = label;
		fourth.label = label;
		first.label = label;
		second.label = label;
	}
	
	/**
	 * Recording follows each node's own flag alone, without the interlace or enable switch used
	 * elsewhere.
	 */
	public void refresh() {
		third.setRecording(RunStatisticsTree.transactionTimeNode.enabled);
		fourth.setRecording(RunStatisticsTree.transStdNode.enabled);
		first.setRecording(RunStatisticsTree.transactionSuccessNode.enabled);
		second.setRecording(RunStatisticsTree.transactionFailedNode.enabled);
	}
	
	/**
	 * Passing false resets all four with false, whatever the node flags are. Passing true resets
	 * each one with its node's flag.
	 */
	public void setEnabled(boolean b) {
		first.reset(b && RunStatisticsTree.transactionSuccessNode.enabled);
		second.reset(b && RunStatisticsTree.transactionFailedNode.enabled);
		third.reset(b && RunStatisticsTree.transactionTimeNode.enabled);
		fourth.reset(b && RunStatisticsTree.transStdNode.enabled);
	}
	
	/**
	 * Empties each raw series and resets its period, but keeps labels and recording state.
	 */
	public void clear() {
		first.rawSeries.series.clear();
		first.resetPeriod();
		second.rawSeries.series.clear();
		second.resetPeriod();
		third.rawSeries.series.clear();
		third.resetPeriod();
		fourth.rawSeries.series.clear();
		fourth.resetPeriod();
	}
}
