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
    successCounter = new StatsRecorder(doRate && StatisticsTree._$23._$4);
    successCounter._$33 = Resources._$10.getString("success_s");
    failedCounter = new StatsRecorder(doRate && StatisticsTree._$22._$4);
    failedCounter._$33 = Resources._$10.getString("failed_s");
    runningCounter = new StatsRecorder(doRate && StatisticsTree._$24._$4);
    runningCounter._$33 = Resources._$10.getString("running_s");
    totalCounter = new StatsRecorder(doRate && StatisticsTree._$21._$4);
    totalCounter._$33 = Resources._$10.getString("caps_s_s");
  }

  public String getValue(int column) {
    if (column == 0) {
      return null;
    } else if (column == 1) {
      if (state == 0) {
        return Resources._$10.getString("initialState");
      } else if (state == 1) {
        return Resources._$10.getString("stopState");
      } else if (state == 2) {
        return Resources._$10.getString("stopingState");
      } else if (state == 3) {
        return Resources._$10.getString("loadingState");
      }
      return Resources._$10.getString("runningState");
    } else if (column == 2) {
      return String.valueOf(successCounter._$31);
    } else if (column == 3) {
      return String.valueOf(failedCounter._$31);
    } else if (column == 4) {
      return String.valueOf(runningCounter._$30);
    } else if (column == 5) {
      return String.valueOf(pendingCount);
    } else if (column == 6) {
      if (totalCounter._$31 == 0) {
        return "0";
      }
      return String.valueOf(Math.round(failedCounter._$31 *
                                       100.0f / totalCounter._$31));
    }
    return String.valueOf(totalCounter._$30);
  }

	public void reset(boolean doRate) {
		successCounter._$3(doRate && StatisticsTree._$23._$4);
		failedCounter._$3(doRate && StatisticsTree._$22._$4);

		firstTime = 0;
		lastTime = 0;
		runningCounter._$3(doRate && StatisticsTree._$24._$4);

		totalCounter._$3(doRate && StatisticsTree._$21._$4);
		pendingCount = 0;

		state = 0;
  }

  public void clear(){
	  successCounter._$19._$1.clear();
	  successCounter._$3();
	  failedCounter._$19._$1.clear();
	  failedCounter._$3();
	  runningCounter._$19._$1.clear();
	  runningCounter._$3();
	  totalCounter._$19._$1.clear();
	  totalCounter._$3();
  }
 }
