/*
 * Holds one task's state code and four StatsRecorder counters (success, failure, running and
 * total) and renders them as table cells by column number. Each recorder records only when the
 * caller asks for rates and its matching StatisticsTree node is enabled. reset reapplies that
 * choice, while clear empties the recorded series and sums.
 */
package telleRa;

public class TaskStats {
  public int state = 0; //0 = init,1 = stop,2=stoping,3=loadscr,4=runnning
  public StatsRecorder successCounter;
  public StatsRecorder failedCounter;
  public long firstTime;
  public long lastTime;
  public StatsRecorder runningCounter;
  public long pendingCount;
  public StatsRecorder totalCounter;

  public TaskStats(boolean doRate) {
    successCounter = new StatsRecorder(doRate && StatisticsTree.successUsersNode.enabled);
    successCounter.name = Resources.bundle.getString("success_s");
    failedCounter = new StatsRecorder(doRate && StatisticsTree.failedUsersNode.enabled);
    failedCounter.name = Resources.bundle.getString("failed_s");
    runningCounter = new StatsRecorder(doRate && StatisticsTree.runningUsersNode.enabled);
    runningCounter.name = Resources.bundle.getString("running_s");
    totalCounter = new StatsRecorder(doRate && StatisticsTree.capsNode.enabled);
    totalCounter.name = Resources.bundle.getString("caps_s_s");
  }

  /**
   * In column 1, states 0–3 map to their own labels and every other value shows the running label.
   */
  public String getValue(int column) {
    if (column == 0) {
      return null;
    } else if (column == 1) {
      if (state == 0) {
        return Resources.bundle.getString("initialState");
      } else if (state == 1) {
        return Resources.bundle.getString("stopState");
      } else if (state == 2) {
        return Resources.bundle.getString("stopingState");
      } else if (state == 3) {
        return Resources.bundle.getString("loadingState");
      }
      return Resources.bundle.getString("runningState");
    } else if (column == 2) {
      return String.valueOf(successCounter.totalTime);
    } else if (column == 3) {
      return String.valueOf(failedCounter.totalTime);
    } else if (column == 4) {
      return String.valueOf(runningCounter.currentValue);
    } else if (column == 5) {
      return String.valueOf(pendingCount);
    } else if (column == 6) {
      if (totalCounter.totalTime == 0) {
        return "0";
      }
      // Gives the failure percentage of totalCounter.totalTime, rounded; e.g. 3 failed out of 8
      // gives 37.5, shown as 38, and the zero check above avoids dividing by zero.
      return String.valueOf(Math.round(failedCounter.totalTime *
                                       100.0f / totalCounter.totalTime));
    }
    // Columns above 6, and negative ones, show the total counter's currentValue.
    return String.valueOf(totalCounter.currentValue);
  }

	/**
	 * Keeps the recorded series; only clear empties them.
	 */
	public void reset(boolean doRate) {
		successCounter.setRecording(doRate && StatisticsTree.successUsersNode.enabled);
		failedCounter.setRecording(doRate && StatisticsTree.failedUsersNode.enabled);

		firstTime = 0;
		lastTime = 0;
		runningCounter.setRecording(doRate && StatisticsTree.runningUsersNode.enabled);

		totalCounter.setRecording(doRate && StatisticsTree.capsNode.enabled);
		pendingCount = 0;

		state = 0;
  }

  /**
   * Leaves state, the times and pendingCount unchanged.
   */
  public void clear(){
	  successCounter.rawSeries.series.clear();
	  successCounter.clearSums();
	  failedCounter.rawSeries.series.clear();
	  failedCounter.clearSums();
	  runningCounter.rawSeries.series.clear();
	  runningCounter.clearSums();
	  totalCounter.rawSeries.series.clear();
	  totalCounter.clearSums();
  }
 }
