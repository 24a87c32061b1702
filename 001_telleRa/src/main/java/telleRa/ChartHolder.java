/*
 * Builds and holds a JFreeChart time-series line chart together with the objects that feed and
 * show it. The constructor creates a TimeSeriesHolder, wraps its series in a dataset and calls
 * createChart, which also stores the date and number axes in fields. setTimeAxis and setRangeAxis
 * later retune those stored axes, so they rely on createChart having run first. createChartPanel
 * wraps the chart in a Swing panel on demand.
 */
package telleRa;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * 图表持有者，保存图表和所需的各个对象
 *
 */



public class ChartHolder {
	
	/** 数据系列 */
	public TimeSeriesHolder seriesHolder =null ;
	
	/**
	 * Wraps seriesHolder.series, so points added to that series are what the chart plots.
	 */
	public TimeSeriesCollection dataset;
	
	public JFreeChart chart;
	
	/**
	 * Stays null until createChartPanel is called.
	 */
	public ChartPanel chartPanel;
	
	public DateAxis domainAxis;
	
	public NumberAxis rangeAxis;
	
	
	/**
	 * 构造函数
	 */
	public ChartHolder() {

		seriesHolder = new TimeSeriesHolder();
		dataset = new TimeSeriesCollection(seriesHolder.series);
		chart = createChart(dataset);
	}
	
	/**
	 * 创建图表
	 * @param dataset 数据集
	 * @return JFreeChart对象
	 */
	public JFreeChart createChart(TimeSeriesCollection dataset) {
		
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				"",//图表标题
				Resources.bundle.getString("time"),//X轴-时间轴标题
				Resources.bundle.getString("caps_s"),//y轴
				dataset,//数据集 
				false,//是否显示 legend  
				false,// 是否显示工具提示  
				false// 是否显示urls
				);
		
		
		//修改标题字体
		TextTitle tt=chart.getTitle();
		// When languageIndex is 1 a different font family is used; otherwise SansSerif.
		if(Resources.languageIndex==1) {
			tt.setFont(new java.awt.Font("????",Font.BOLD,14));
		}else
			tt.setFont(new java.awt.Font("SansSerif",Font.BOLD,14));
		chart.setBackgroundPaint(null);
		
		//修改背景
		XYPlot plot = (XYPlot)chart.getPlot();
		plot.setBackgroundPaint(null);
		
		plot.setAxisOffset(new RectangleInsets(0d, 0d, 0d, 0d));

		plot.setDomainGridlinePaint(Color.WHITE);//设置domain/X坐标轴刻度线颜色
		plot.setRangeGridlinePaint(Color.WHITE);//设置value/Y坐标轴刻度线颜色		

		// Minute:second pattern shared by the tooltip x values and the axis tick labels.
		final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		//修改折线的节点和颜色
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
		renderer.setBaseShapesVisible(true);//设置节点可见
		renderer.setBaseShapesFilled(true);
		renderer.setSeriesPaint(0, Color.blue);//设置线条颜色
		
		// A 4 by 4 circle offset by -2 on each side, so it is centred on the data point.
		renderer.setShape(new Ellipse2D.Double(-2,-2, 4, 4)); 
		// The tooltip shows the x value as mm:ss and the y value in the locale number format,
		// joined by " , ".
		renderer.setToolTipGenerator(new StandardXYToolTipGenerator("{1} , {2}",format,NumberFormat.getNumberInstance())); //xy都显示
		
		//修改时间轴
		domainAxis = (DateAxis)plot.getDomainAxis();
		domainAxis.setTickUnit(new DateTickUnit(5,1, format)); //每隔1秒一个刻度
		
		if(Resources.languageIndex==1) {
			domainAxis.setLabelFont(new Font("????",Font.BOLD ,12));
		}
		
		//修改y轴
		rangeAxis = (NumberAxis)plot.getRangeAxis();
		// Integer steps of 1 over 0..20 are only the starting y scale; setRangeAxis replaces the
		// bounds and the step.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setTickUnit(new NumberTickUnit(1.0));//值增幅
		rangeAxis.setUpperMargin(0.35); //设置顶部Y轴的35%作为延伸。
		rangeAxis.setLowerMargin(0.45);//设置底部Y轴的45%作为延伸。
		rangeAxis.setLowerBound(0);
		rangeAxis.setUpperBound(20);
		if(Resources.languageIndex==1) {
			rangeAxis.setLabelFont(new Font("????",Font.BOLD ,12));
		}
		
		
		return chart;
	}
	
	/**
	 * Shows a sliding window of displayTime seconds, converted to milliseconds for the fixed auto
	 * range (60 gives 60000), with ticks every tickUnitSecond units of the same unit code
	 * createChart uses, labelled with timeFormat.
	 */
	public void setTimeAxis(int displayTime,int tickUnitSecond ,String timeFormat) {
		
		domainAxis.setTickUnit(new DateTickUnit(5,tickUnitSecond, new SimpleDateFormat(timeFormat)));
		domainAxis.setFixedAutoRange(displayTime*1000d);//自动范围
	}
	
	/**
	 * Starts the y axis at lowerBound and spaces about tickUnitCount whole-number steps (at most
	 * 19) up to upperBound, plus one extra step of headroom. Example: 0, 100, 10 gives step 10 and
	 * range 0..110. When the span is smaller than the count, the step falls back to half the span,
	 * then to 1: 0, 5, 10 gives step 2 and range 0..7; 0, 1, 10 gives step 1 and range 0..2.
	 */
	public void setRangeAxis(int lowerBound,int upperBound,int tickUnitCount) {
		if(tickUnitCount>19) tickUnitCount = 19;
		int diff = lowerBound;
		int interval = (upperBound - diff)/tickUnitCount;
		if(interval == 0) {
			interval = (upperBound - diff)/2;
			if( interval==0) interval = 1;
		}
		
		rangeAxis.setLowerBound(diff);
		rangeAxis.setUpperBound(upperBound+interval);//最大值+增幅
		rangeAxis.setTickUnit(new NumberTickUnit(interval));
		
	}
	

	
	
	
	/**
	 * 创建ChartPanel
	 * @return ChartPanel对象
	 */
	public ChartPanel createChartPanel() {
		
		chartPanel = new ChartPanel(chart);
		// A null popup menu removes the right-click context menu; each call replaces the stored
		// panel.
		chartPanel.setPopupMenu(null);
		
		return chartPanel;
	}
	
	

}
