/*
 * Configures a RealtimeChart whose callers pass times in whole seconds, which are converted to and
 * from axis units through SeriesData.BASE_TIME. createChartPanel builds the interactive panel and
 * must run before screenToValue, which reads that panel's last rendering info to turn a mouse
 * position into seconds and a range value.
 */
package telleRa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.ui.RectangleEdge;

public class TimeChart extends RealtimeChart
{
	RunMainFrame owner;
	public TimeChartPopupMenu popupMenu;
	ChartMouseHandler mouseHandler;
	
	public TimeChart(int chartMode, RunMainFrame parentDialog)
	{
		super(chartMode);
		owner = parentDialog;
	}
	public void setTitle(String title)
	{
		chart.setTitle(title);
	}
	public void applyColors()
	{
		chart.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.pink);
		plot.setRangeGridlinePaint(Color.pink);
	}
	public ChartPanel createChartPanel()
	{
		chartPanel = new ChartPanel(chart);
		chartPanel.setMouseZoomable(false, false);
		popupMenu = new TimeChartPopupMenu(owner, this);
		chartPanel.setPopupMenu(popupMenu);
		mouseHandler = new ChartMouseHandler(this, owner);
		return chartPanel;
	}
	public ChartPanel createPrintablePanel()
	{
		ChartPanel cPanel = new ChartPanel(chart);
		// ChartPanel listens to its own mouse events, so removing it as its own listener leaves a
		// panel without zoom or popup handling.
		cPanel.removeMouseListener(cPanel);
		cPanel.removeMouseMotionListener(cPanel);
		return cPanel;
	}
	// time axis values are milliseconds offset by SeriesData.BASE_TIME
	public int[] screenToValue(int screenX, int screenY)
	{
		Point2D p = chartPanel.translateScreenToJava2D(new Point(screenX, screenY));
		Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
		RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
		
		int[] v = new int[2];
		// Example: an axis value of BASE_TIME + 60000 gives 60 seconds.
		v[0] = (int)((domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge) - SeriesData.BASE_TIME) / 1000);
		v[1] = (int) rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);
		return v;
	}
	public void setRanges(int width,int lower,double maxY,double minY){
		// Bounds are given in seconds and setDomainBounds takes the upper bound first. For
		// example, width 60 and lower 30 give bounds of 90000 + BASE_TIME and 30000 + BASE_TIME,
		// with a tick argument of round(60/10) = 6.
		setDomainBounds((lower + width) * 1000 + SeriesData.BASE_TIME, lower * 1000 + SeriesData.BASE_TIME);
		if (width > 10) setTick("HH:mm:ss", Math.round(width * 1.f / 10));
		setRangeY(maxY, minY);
	}
	public void setRangeY(double maxY, double minY)
	{
		// Pads the range by a tenth of its span: max 100 and min 0 give bounds from 0 (the -10 is
		// clamped) to 110, with ticks of 10. When max equals min the offset is 0 after both
		// divisions and becomes 1, so 5 and 5 give bounds of 4 to 6.
		double offset = (maxY - minY) / 10;
		if (offset == 0.0)
		{
			offset = (maxY - minY) / 2;
			if (offset == 0.0)
				offset = 1;
		}
		double lower = minY - offset;
		rangeAxis.setLowerBound(lower < 0 ? 0 : lower);
		rangeAxis.setUpperBound(maxY + offset);
		rangeAxis.setTickUnit(new NumberTickUnit(offset));
	}
	public void setDomainBounds(long upper,long lower)
	{
		domainAxis.setLowerBound(lower);
		domainAxis.setUpperBound(upper);
	}
	public void applyStroke(long minX, long maxX)
	{
		renderer.setSeriesStroke(0, new BasicStroke(2.f));
	}
	public String formatTime(long time)
	{
		return timeFormat.format(new Date(time));
	}
}
