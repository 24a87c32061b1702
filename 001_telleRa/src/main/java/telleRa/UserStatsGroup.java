package telleRa;

/**
 * Build B's virtual-user counters of one task (StatsGroup.primary): succeeded, failed, running and
 * total users, the task state and its first/last times.
 */
public class UserStatsGroup {
  public int state = 0; //0 = init,1 = stop,2=stoping,3=loadscr,4=runnning
  public Statistic successCounter;
  public Statistic failedCounter;
  public long firstTime;
  public long lastTime;
  public Statistic runningCounter;
  public long pendingCount;
  public Statistic totalCounter;

  public UserStatsGroup(boolean doRate) {
    successCounter = new Statistic(doRate && RunStatisticsTree.successUsersNode.enabled);
    successCounter.label = Resources.bundle.getString("success_s");
    failedCounter = new Statistic(doRate && RunStatisticsTree.failedUsersNode.enabled);
    failedCounter.label = Resources.bundle.getString("failed_s");
    runningCounter = new Statistic(doRate && RunStatisticsTree.runningUsersNode.enabled);
    runningCounter.label = Resources.bundle.getString("running_s");
    totalCounter = new Statistic(doRate && RunStatisticsTree.capsNode.enabled);
    totalCounter.label = Resources.bundle.getString("caps_s_s");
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
      return String.valueOf(successCounter.sum);
    } else if (column == 3) {
      return String.valueOf(failedCounter.sum);
    } else if (column == 4) {
      return String.valueOf(runningCounter.current);
    } else if (column == 5) {
      return String.valueOf(pendingCount);
    } else if (column == 6) {
      if (totalCounter.sum == 0) {
        return "0";
      }
      return String.valueOf(Math.round(failedCounter.sum * 100.0f / totalCounter.sum));
    }
    return String.valueOf(totalCounter.current);
  }

  public void reset(boolean doRate) {
    successCounter.setRecording(doRate && RunStatisticsTree.successUsersNode.enabled);
    failedCounter.setRecording(doRate && RunStatisticsTree.failedUsersNode.enabled);
    firstTime = 0;
    lastTime = 0;
    runningCounter.setRecording(doRate && RunStatisticsTree.runningUsersNode.enabled);
    totalCounter.setRecording(doRate && RunStatisticsTree.capsNode.enabled);
    pendingCount = 0;
    state = 0;
  }

  public void clear() {
    successCounter.rawSeries.series.clear();
    successCounter.resetPeriod();
    failedCounter.rawSeries.series.clear();
    failedCounter.resetPeriod();
    runningCounter.rawSeries.series.clear();
    runningCounter.resetPeriod();
    totalCounter.rawSeries.series.clear();
    totalCounter.resetPeriod();
  }
}
