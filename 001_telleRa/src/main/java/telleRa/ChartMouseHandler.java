/*
 * Replaces a chart panel's own mouse handling with drag-to-select zooming and a right-click popup.
 * While dragging, the start and end positions are turned into data values with view.screenToValue
 * and shown in the frame's status bar, and an XOR rectangle clamped to the data area follows the
 * mouse. The rectangle only appears if mousePressed has set dragStart first. On release, a drag to
 * the right wider than 10 pixels asks the frame to replot that range, and a drag to the left
 * restores a default range or updates run counts. Replots are queued with
 * SwingUtilities.invokeLater.
 */
package telleRa;

import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class ChartMouseHandler implements MouseMotionListener, MouseListener{

	TimeChart view;
	RunMainFrame frame;

	public transient Rectangle2D selection = null; 
	public Point dragStart = null;

	boolean dragging = false;

	int startY = 0;
	int endY = 0;

	int startX = 0;
	int endX = 0;

	public ChartMouseHandler(TimeChart view, RunMainFrame frame) {

		this.view = view;
		this.frame = frame;

		// Removing chartPanel as a listener on itself stops its built-in mouse behaviour from
		// running alongside this handler.
		view.chartPanel.removeMouseListener(view.chartPanel);
		view.chartPanel.removeMouseMotionListener(view.chartPanel);
		view.chartPanel.addMouseMotionListener(this);
		view.chartPanel.addMouseListener(this);

	}

	public void drawSelection(Graphics2D view) {
		// In XOR mode, drawing the same rectangle twice erases it, so mouseDragged calls this once
		// to remove the old selection and once to draw the new one.
		view.setXORMode(Color.gray);
		if (selection != null) {
			view.draw(selection);
		}
		view.setPaintMode();
	}

	public Point clampPoint(int x, int y, Rectangle2D available) {

		// Each coordinate is limited to the whole pixels inside the area, e.g. x=5 with minX 10.3
		// and maxX 200.7 gives max(11, min(5, 200)) = 11.
		int x1 = (int)max(ceil(available.getMinX()), min(x, floor(available.getMaxX())));
		int y1 = (int)max(ceil(available.getMinY()), min(y, floor(available.getMaxY())));

		return new Point(x1, y1);
	}

	/**
	 * Handles a <code>mouseDragged</code> event.
	 */
	public void mouseDragged(MouseEvent e) {

		// The first drag event fixes the start in data values, and later events only move the end.
		if (!dragging) {

			dragging = true;
			int[] xy = view.screenToValue(e.getX(), e.getY());
			startX = xy[0];
			startY = xy[1];

			frame.statusBar.startTimeValue.setText(ByteFileUtil.formatSeconds(startX));
		}
		else {

			int[] xy = view.screenToValue(e.getX(), e.getY());

			// The end is one past the value under the mouse, so a start of 10 and a value of 19
			// give endX 20 and a shown range of 20-10+1 = 11.
			endX = xy[0]+1;
			endY = xy[1];

			frame.statusBar.endTimeValue.setText(ByteFileUtil.formatSeconds(endX));
			frame.statusBar.rangeValue.setText(String.valueOf(endX - startX + 1));
		}

		// Without a press inside the data area, the status bar still updates but no rectangle is
		// drawn.
		if (dragStart == null) return;

		Graphics2D g2 = (Graphics2D) view.chartPanel.getGraphics();

		drawSelection(g2);

		// update the selection region for repainting
		Rectangle2D screenDataArea = view.chartPanel.getScreenDataArea((int) dragStart.getX(), (int) dragStart.getY());

		// Only the data area's maximum edges limit the selection end.
		double selectX = min(e.getX(), screenDataArea.getMaxX());
		double selectY = min(e.getY(), screenDataArea.getMaxY());

		// The origin is the smaller coordinate and the size is the absolute difference, so a drag
		// in any direction gives a positive width and height.
		selection = new Rectangle2D.Double(
				dragStart.getX() < selectX?dragStart.getX():selectX,
				dragStart.getY() < selectY?dragStart.getY():selectY,
				abs(selectX-dragStart.getX()), abs(selectY-dragStart.getY()));

		drawSelection(g2);

		g2.dispose();
	}

	/**
	 * Handles a <code>mousePressed</code> event.
	 *
	 * @param e  the mouse event.
	 */
	public void mousePressed(final MouseEvent e) {

		// While a selection is still shown, a new press keeps the old dragStart.
		if (selection != null) return;

		final Rectangle2D screenDataArea = view.chartPanel.getScreenDataArea(e.getX(), e.getY());
		if (screenDataArea != null) {
			dragStart = clampPoint(e.getX(), e.getY(), screenDataArea);
		}
		else {
			dragStart = null;
		}
	}

	/**
	 * Handles a <code>mouseReleased</code> event.
	 *
	 * @param e  the mouse event.
	 */
	public void mouseReleased(final MouseEvent e) {

		if (dragging) {

			dragging = false;

			// Moves of 10 pixels or less count as clicks and trigger no replot.
			if (dragStart != null && Math.abs(e.getX()-dragStart.getX()) > 10) {

				if (dragStart.getX() > e.getX()) {

					if (this.frame.savedItems != null) {

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {

								// A media record's chart (ToolConfig.dialog) returns to the range its
								// dialog set; any other chart to the time window.
								if (ToolConfig.dialog != null)
									frame.plotChart(false, ToolConfig.rowsOffset, ToolConfig.colsOffset, 0.0, 0.0, -1, -1);
								else
									frame.plotChart(false, ToolConfig.timeout, ToolConfig.retries, 0.0, 0.0, -1, -1);
							}
						});
					}
					else {
						this.frame.updateRunCounts();
					}
				}
				else {
					// The Y values are ordered so that plotChart receives startY <= endY whichever
					// way the mouse moved vertically.
					if (startY > endY) {
						int tmp = startY;
						startY = endY;
						endY = tmp;
					}
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							frame.plotChart(true, startX, endX, startY, endY, -1, -1);
						}
					});
				}
			}
		}

		// Drawing the last rectangle again in XOR mode erases it from the screen.
		Graphics2D g2 = (Graphics2D) view.chartPanel.getGraphics();

		drawSelection(g2);

		g2.dispose();

		// Clearing the selection lets the next press record a new dragStart.
		if (selection != null) {
			dragStart = null;
			selection = null;
		}
	}
	@Override
	public void mouseMoved(MouseEvent e) {

	}
	@Override
	public void mouseClicked(MouseEvent e) {

		if (e.getButton() == MouseEvent.BUTTON3) {

			// On a right click, the compare item of the popup is enabled only when view.hasExtra is set.
			if (this.view.hasExtra) {
				this.view.popupMenu.compareItem.setEnabled(true);
			}
			else {
				this.view.popupMenu.compareItem.setEnabled(false);
			}
			this.view.popupMenu.show(this.view.chartPanel, e.getX(), e.getY());
		}
	}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
}
