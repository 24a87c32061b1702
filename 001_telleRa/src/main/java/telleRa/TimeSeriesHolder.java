package telleRa;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/*创建数据序列*/
public class TimeSeriesHolder {
    public TimeSeries series = null;

    public TimeSeriesHolder() {
        series = new TimeSeries("", Millisecond.class);
        series.setMaximumItemCount(1440);
    }

    public TimeSeriesHolder(int count) {
        series = new TimeSeries("", Millisecond.class);
        series.setMaximumItemCount(count);
    }

    public void addPoint(int secs, double value, boolean isTimeout) {
        int day = 1 + secs / 86400;
        secs = secs % 86400;

        int hour = secs / 3600;
        int min = (secs - hour * 3600) / 60;
        secs = secs % 60;

        // 毫秒字段用作标记位
        try {
            if (value == -1) {//error
                series.add(new Millisecond(2, secs, min, hour, day, 1, 2000), 0);
            } else
                series.add(new Millisecond((isTimeout ? 1 : 0), secs, min, hour, day, 1, 2000), value);
        } catch (Exception ee) {
            AnalysisLog.error(this.getName(), "", ee);
        }
    }

    public double[][] getData() {
        int n = series.getItemCount();
        double[][] data = new double[n][2];
        for (int idx = 0; idx < n; idx++) {
            TimeSeriesDataItem it = series.getDataItem(idx);
            data[idx][0] = (int) (it.getPeriod().getLastMillisecond() - 946656000000L) / 1000;
            data[idx][1] = it.getValue().doubleValue();
        }
        return data;
    }

    public String getName() {
        return "PET136";
    }
}
