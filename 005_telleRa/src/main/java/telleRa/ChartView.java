/*
 * Adapts the realtime chart for reports. The domain axis carries milliseconds offset by
 * SeriesData.BASE_TIME, while callers work in whole seconds from that base. setViewRange turns a
 * window of seconds into axis bounds, and screenToValues turns a mouse position back into a
 * (second, value) pair. createChartPanel must run before screenToValues, because it assigns the
 * interactive chartPanel that the conversion reads.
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

public class ChartView extends RealtimeChart {

	MainFrame owner;
	public ReportChartMenu popupMenu;
	SelectionMouseListener mouseHandler;

	public ChartView(int chartType, MainFrame mainWnd) {
		super(chartType);
		owner = mainWnd;
	}

	public void setTitle(String title) {
		chart.setTitle(title);
	}

	public void applyColors() {
		chart.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.pink);
		plot.setRangeGridlinePaint(Color.pink);
	}

	public ChartPanel createChartPanel() {
		chartPanel = new ChartPanel(chart);
		chartPanel.setMouseZoomable(false, false);

		popupMenu = new ReportChartMenu(owner, this);
		chartPanel.setPopupMenu(popupMenu);

		mouseHandler = new SelectionMouseListener(this, owner);
		return chartPanel;
	}

	/**
	 * ChartPanel handles its own mouse events for zooming and popups, so removing it as its own
	 * listener leaves a display-only panel. This panel is not stored in chartPanel, so
	 * screenToValues never uses it.
	 */
	public ChartPanel createStaticPanel() {
		ChartPanel panel = new ChartPanel(chart);
		panel.removeMouseListener(panel);
		panel.removeMouseMotionListener(panel);
		return panel;
	}

	/**
	 * Returns {second, value}, both truncated toward zero; for example, an axis value of BASE_TIME
	 * + 12750 gives second 12.
	 */
	public int[] screenToValues(int x, int y) {
		Point2D p = chartPanel.translateScreenToJava2D(new Point(x, y));
		Rectangle2D plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
		RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
		int[] ret = new int[2];
		double chartX = domainAxis.java2DToValue(p.getX(), plotArea, xAxisLocation);
		chartX = (chartX - SeriesData.BASE_TIME) / 1000.0; // axis milliseconds back to seconds
		ret[0] = (int) chartX;
		ret[1] = (int) rangeAxis.java2DToValue(p.getY(), plotArea, yAxisLocation);

		return ret;
	}

	/**
	 * The axis runs from start*1000 + BASE_TIME to (start + total)*1000 + BASE_TIME. For spans
	 * over 10 seconds the tick step is about a tenth of the span, so 65 seconds gives
	 * Math.round(6.5f) = 7.
	 */
	public void setViewRange(int totalSeconds, int startSecond, double max, double min) {
		setDomainRange((startSecond + totalSeconds) * 1000 + SeriesData.BASE_TIME, startSecond * 1000 + SeriesData.BASE_TIME);

		if (totalSeconds > 10)
			setTick("HH:mm:ss", Math.round(totalSeconds * 1.0f / 10));

		setRangeAxis(max, min);
	}

	/**
	 * Pads the range by one tick on each side and keeps the lower bound at 0 or above. For max 50
	 * and min 0 the tick is 5 and the axis runs from 0 to 55. When max equals min, for example 7
	 * and 7, the tick falls back to 1 and the axis runs from 6 to 8.
	 */
	public void setRangeAxis(double max, double min) {
		double delta = (max - min) / 10; // 10 + 1 ticks
		if (delta == 0)
			delta = (max - min) / 2;
		if (delta == 0)
			delta = 1;

		min -= delta; // one tick down
		rangeAxis.setLowerBound(min < 0 ? 0 : min);

		max += delta; // one tick up
		rangeAxis.setUpperBound(max);

		rangeAxis.setTickUnit(new NumberTickUnit(delta));
	}

	/**
	 * Takes the end time before the start time, both in axis milliseconds.
	 */
	public void setDomainRange(long endTime, long startTime) {
		domainAxis.setLowerBound(startTime);
		domainAxis.setUpperBound(endTime);
	}
	
	public void applyStroke(long duration, long checkPos) {
		renderer.setSeriesStroke(0, new BasicStroke(2.0f));
	}

	public String formatTime(long time) {
		return timeFormat.format(new Date(time));
	}
}
