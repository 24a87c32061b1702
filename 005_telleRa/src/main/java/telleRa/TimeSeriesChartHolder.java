/*
 * Builds a time-series line chart over the series in a SeriesData and keeps handles to its axes so
 * callers can rescale it later. The constructor creates the data, wraps its series in a
 * TimeSeriesCollection and builds the chart through createChart, which also stores dateAxis and
 * valueAxis. setDateAxisUnit and setValueRange act on those stored axes, and createChartPanel
 * wraps the chart for display. Points added to data.series reach the chart through the dataset.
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
 * 封装时间序列曲线图及其坐标轴的相关操作
 */
public class TimeSeriesChartHolder
{

    public TimeSeriesChartHolder()
    {
        data = null;
        data = new SeriesData();
        dataset = new TimeSeriesCollection(data.series);
        chart = createChart(dataset);
    }
    
    public JFreeChart createChart(TimeSeriesCollection dataset)
    {
        // The factory gives an empty title and no legend, tooltips or URLs; the axis labels are
        // looked up in Resources.bundle under "time" and "caps_s".
        JFreeChart chart = ChartFactory.createTimeSeriesChart("", Resources.bundle.getString("time"), Resources.bundle.getString("caps_s"), dataset, false, false, false);
        TextTitle title = chart.getTitle();
        if(Resources.languageIndex == 1)
            title.setFont(new Font("????", 1, 14));
        else
            title.setFont(new Font("SansSerif", 1, 14));
        // 图表及绘图区背景透明
        chart.setBackgroundPaint(null);
        XYPlot xyPlot = (XYPlot)chart.getPlot();
        xyPlot.setBackgroundPaint(null);
        xyPlot.setAxisOffset(new RectangleInsets(0.0D, 0.0D, 0.0D, 0.0D));
        xyPlot.setDomainGridlinePaint(Color.white);
        xyPlot.setRangeGridlinePaint(Color.white);
        SimpleDateFormat flyoverDateFormat = new SimpleDateFormat("mm:ss");
        XYLineAndShapeRenderer r = (XYLineAndShapeRenderer)xyPlot.getRenderer();
        r.setBaseShapesVisible(true);
        r.setBaseShapesFilled(true);
        r.setSeriesPaint(0, Color.BLUE);
        r.setShape(new Ellipse2D.Double(-2D, -2D, 4D, 4D));
        // Tooltips are added on the renderer instead: "{1} , {2}" shows the x value as
        // minutes:seconds and the y value as a plain number.
        r.setToolTipGenerator(new StandardXYToolTipGenerator("{1} , {2}", flyoverDateFormat, NumberFormat.getNumberInstance()));
        dateAxis = (DateAxis)xyPlot.getDomainAxis();
        dateAxis.setTickUnit(new DateTickUnit(5, 1, flyoverDateFormat));
        if(Resources.languageIndex == 1)
            dateAxis.setLabelFont(new Font("????", 1, 12));
        valueAxis = (NumberAxis)xyPlot.getRangeAxis();
        // Integer tick units keep automatic tick choices at whole numbers; the fixed bounds below
        // give a starting range of 0 to 20 with a tick every 1.
        valueAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        valueAxis.setTickUnit(new NumberTickUnit(1.0D));
        valueAxis.setUpperMargin(0.35D);
        valueAxis.setLowerMargin(0.45D);
        valueAxis.setLowerBound(0.0D);
        valueAxis.setUpperBound(20D);
        if(Resources.languageIndex == 1)
            valueAxis.setLabelFont(new Font("????", 1, 12));
        return chart;
    }
    
    /**
     * 设置dateAxis显示单位
     * @param range 显示时间跨度（秒）
     * @param tickCount 刻度间隔（秒）
     * @param format 单位格式，如"mm:ss"
     */
    public void setDateAxisUnit(int range, int tickCount, String format)
    {
        // Uses the same tick unit type as createChart, with tickCount units between ticks. range
        // is in seconds and is turned into milliseconds for the fixed auto range, so 60 gives
        // 60000 ms, and the axis then spans that length up to the newest data.
        dateAxis.setTickUnit(new DateTickUnit(5, tickCount, new SimpleDateFormat(format)));
        dateAxis.setFixedAutoRange((double)range * 1000D);
    }
    
    /**
     * 设置valueAxis的范围及刻度
     * @param min 下界
     * @param max 上界
     * @param step 刻度数目，最多19
     */
    public void setValueRange(int min, int max, int step)
    {
        // step must be nonzero, or the division below throws ArithmeticException; values above 19
        // are clamped to 19.
        if(step > 19)
            step = 19;
        // Integer division: min 0, max 10, step 4 gives a tick of 2 and an upper bound of 12, one
        // tick above max. If the span is smaller than step, the tick becomes half the span, and at
        // least 1; so min 0, max 3, step 5 gives tick 1 and bound 4.
        int upperStep = (max - min) / step;
        if(upperStep == 0)
        {
            upperStep = (max - min) / 2;
            if(upperStep == 0)
            	upperStep = 1;
        }
        valueAxis.setLowerBound(min);
        valueAxis.setUpperBound(max + upperStep);
        valueAxis.setTickUnit(new NumberTickUnit(upperStep));
    }

    public ChartPanel createChartPanel()
    {
        // Each call makes a new panel and replaces the stored chartPanel; removing the popup menu
        // means right-clicking shows no chart menu.
        chartPanel = new ChartPanel(chart);
        chartPanel.setPopupMenu(null);
        return chartPanel;
    }

    /**
     * Set by createChart. Both setters dereference these axes, so createChart must have run first,
     * which the constructor ensures.
     */
    DateAxis dateAxis;
    public NumberAxis valueAxis;
    public SeriesData data;
    public TimeSeriesCollection dataset;
    public JFreeChart chart;
    public ChartPanel chartPanel;
}
