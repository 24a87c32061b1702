package telleRa;

import java.util.ArrayList;

/**
 * One of the four live chart slots of the controller: the statistics node the slot shows, the
 * series drawn for it and the range of their values.
 */
public class ChartSlot {
	public ResourceNode node;
	public double max = 0;
	public double min = Integer.MAX_VALUE;
	public ArrayList<Statistic> series = new ArrayList<Statistic>();
}
