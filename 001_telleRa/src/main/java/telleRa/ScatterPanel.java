package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class ScatterPanel extends StatisticsTree {
	
	public static final long serialVersionUID = -2410740781025212455L;

	public lIIlllIIIllIIIIl painter;
	
	public ChartTreeListener mouseHandler;
	
	public HashMap<Integer, SeriesSelection> pointsByKey = null;
	
	public ScatterPanel(ArrayList<Statistic> data, TaskTree custom) {
		super(custom._$1);
				
		// Created before the painter because painter._$1 takes this handler.
		mouseHandler = new ChartTreeListener(this, data, custom);
		painter = new lIIlllIIIllIIIIl();
		painter._$1(mouseHandler);
		addMouseListener(mouseHandler);
	}
	
	/**
	 * Calls the inherited _$2(false) and drops the reference in _$29.
	 */
	public void reset() {		
		_$2(false);
		count = null;
	}
}
