package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class ScatterPanel extends RunStatisticsTree {
	
	public static final long serialVersionUID = -2410740781025212455L;

	public MonitorTreePopupMenu painter;
	
	public ChartTreeListener mouseHandler;
	
	public HashMap<Integer, SeriesSelection> pointsByKey = null;
	
	public ScatterPanel(ArrayList<Statistic> data, SettingTree custom) {
		super(custom.root);
				
		// Created before the painter because painter.build takes this handler.
		mouseHandler = new ChartTreeListener(this, data, custom);
		painter = new MonitorTreePopupMenu();
		painter.build(mouseHandler);
		addMouseListener(mouseHandler);
	}
	
	/**
	 * Calls the inherited rebuild(false) and drops the reference in lastNode.
	 */
	public void reset() {		
		rebuild(false);
		lastNode = null;
	}
}
