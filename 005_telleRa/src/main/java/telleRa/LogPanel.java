/*
 * A tree view rooted at the given TaskTree's root, whose mouse events go to an
 * AnalysisTreeController built from the log items. The same controller is handed to the
 * ChartPopupMenu it builds. reset rebuilds the tree and drops the selection.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class LogPanel extends StatisticsTree {

	public static final long serialVersionUID = -2410740781025212455L;
	public ChartPopupMenu listHelper;
	public AnalysisTreeController mouseHandler;
	public HashMap<Integer, DualSelector> renderers = null;

	public LogPanel(ArrayList<StatsRecorder> logItems, TaskTree config) {
		super(config.root);
		mouseHandler = new AnalysisTreeController(this, logItems, config);
		listHelper = new ChartPopupMenu();
		listHelper.build(mouseHandler);
		this.addMouseListener(mouseHandler);
	}

	public void reset() {
		// The selection is cleared after the rebuild so the old node is not kept as selected.
		this.rebuild(false);
		selectedNode = null;
	}

}
