/*
 * Wraps a JFreeChart TimeSeries in which each point's position is a count of seconds, mapped onto
 * times counted from BASE_TIME. getData turns the stored periods back into pairs of seconds and
 * values.
 */
package telleRa;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class SeriesData{//线图的数据
	
	public TimeSeries series;
	
	// Second 0 of the charts: 2000-01-01 00:00:00 in the local zone, where add puts index 0.
	public static final long BASE_TIME=new Millisecond(0,0,0,0,1,1,2000).getFirstMillisecond();
	
	public SeriesData()
	{
		series=new TimeSeries("",Millisecond.class);
		// Once 1440 items are held, each further add drops the oldest one.
		series.setMaximumItemCount(1440);
	}
	
	public SeriesData(int lineNumber)
	{
		series=new TimeSeries("",Millisecond.class);
		series.setMaximumItemCount(lineNumber);
	}
	
	public void add(int index,double d,boolean fore)
	{
		// Converts seconds into a date in January 2000. For example, index 90061 gives day 2, hour
		// 1, minute 1 and second 1.
		int day=index/(3600*24)+1;
		int restDay=index%(3600*24);
		int hour=restDay/3600;
		int restHour=restDay-hour*3600;
		int minute=restHour/60;
		int second=restHour%60;
		try{
			// The millisecond field gives one second three slots: 0 for plain points, 1 when fore
			// is set, and 2 for the -1 marker, which is stored with value 0.
			if(d==-1) series.add(new Millisecond(2,second,minute,hour,day,1,2000),0);
			else series.add(new Millisecond(fore?1:0,second,minute,hour,day,1,2000),d);
		}
		catch(Exception e){
			AnalysisLog.error(getName(),"",e);
		}
	}
	
	public double[][] getData()
	{
		int size=series.getItemCount();
		double[][] values=new double[size][2];
		for(int i=0;i<size;i++){
			TimeSeriesDataItem item=series.getDataItem(i);
			// Subtracting BASE_TIME and dividing by 1000 recovers the index and drops the slot
			// milliseconds. For example, day 2 at 01:01:01.001 gives 90061.
			values[i][0]=(int)(item.getPeriod().getLastMillisecond()-BASE_TIME)/1000;
			values[i][1]=(item.getValue()).doubleValue();
		}
		return values;
	}
	
	public String getName()
	{
		return "PET138";
	}

}
