package telleRa;

public class NodeSetGroup {
	public Statistic first, second;
	public Statistic third, fourth;
	
	/**
	 * Only third and fourth get _$4() right after construction. Each member uses interlace only
	 * when its matching flag is also set.
	 */
	public NodeSetGroup(boolean interlace) {
		third = new Statistic(interlace && StatisticsTree._$11._$4);
		third._$4();
		fourth = new Statistic(interlace && StatisticsTree._$10._$4);
		fourth._$4();
		first = new Statistic(interlace && StatisticsTree._$9._$4);
		second = new Statistic(interlace && StatisticsTree._$8._$4);
	}
	
	public void setLabel(String label) {
		third.label = label;
		fourth.label = label;
		first.label = label;
		second.label = label;
	}
	
	public void refresh() {
		third._$2(StatisticsTree._$11._$4);
		fourth._$2(StatisticsTree._$10._$4);
		first._$2(StatisticsTree._$9._$4);
		second._$2(StatisticsTree._$8._$4);
	}
	
	/**
	 * Each member is enabled only when b and its own flag are both true.
	 */
	public void setEnabled(boolean b) {
		first._$3(b && StatisticsTree._$9._$4);
		second._$3(b && StatisticsTree._$8._$4);
		third._$3(b && StatisticsTree._$11._$4);
		fourth._$3(b && StatisticsTree._$10._$4);
	}
	
	public void clear() {
		first.rawSeries.series.clear();
		first._$2();
		second.rawSeries.series.clear();
		second._$2();
		third.rawSeries.series.clear();
		third._$2();
		fourth.rawSeries.series.clear();
		fourth._$2();
	}
}
