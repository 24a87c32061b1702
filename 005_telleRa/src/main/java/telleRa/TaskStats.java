package telleRa;

public class TaskStats {
  public StatsRecorder successCounter;
  public StatsRecorder failedCounter;
  public long firstTime;
  public long lastTime;
  public StatsRecorder runningCounter;
  public long pendingCount;
  public StatsRecorder totalCounter;
  public int state = 0; //0 = init,1 = stop,2=stoping,3=loadscr,4=runnning

  public TaskStats(boolean doRate) {
    successCounter = new StatsRecorder(doRate && StatisticsTree.successUsersNode._$4);
    successCounter.name = Resources.bundle.getString("success_s");
    failedCounter = new StatsRecorder(doRate && StatisticsTree.failedUsersNode._$4);
    failedCounter.name = Resources.bundle.getString("failed_s");
    runningCounter = new StatsRecorder(doRate && StatisticsTree.runningUsersNode._$4);
    runningCounter.name = Resources.bundle.getString("running_s");
    totalCounter = new StatsRecorder(doRate && StatisticsTree.capsNode._$4);
    totalCounter.name = Resources.bundle.getString("caps_s_s");
  }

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
      return String.valueOf(Math.round(failedCounter.totalTime *
                                       100.0f / totalCounter.totalTime));
    }
    return String.valueOf(totalCounter.currentValue);
  }

	public void reset(boolean doRate) {
		successCounter._$3(doRate && StatisticsTree.successUsersNode._$4);
		failedCounter._$3(doRate && StatisticsTree.failedUsersNode._$4);

		firstTime = 0;
		lastTime = 0;
		runningCounter._$3(doRate && StatisticsTree.runningUsersNode._$4);

		totalCounter._$3(doRate && StatisticsTree.capsNode._$4);
		pendingCount = 0;

		state = 0;
  }

  public void clear(){
	  successCounter.rawSeries.series.clear();
	  successCounter._$3();
	  failedCounter.rawSeries.series.clear();
	  failedCounter._$3();
	  runningCounter.rawSeries.series.clear();
	  runningCounter._$3();
	  totalCounter.rawSeries.series.clear();
	  totalCounter._$3();
  }
 }
