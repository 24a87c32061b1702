package telleRa;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Drag-selection handler for owner.chartPanel. A press fixes an anchor, drags draw an XOR rectangle and
 * update time labels, and a release applies or resets the range.
 */
public class SelectionMouseListener implements MouseMotionListener, MouseListener {
	ChartView owner;
	MainFrame host;

	public transient Rectangle2D selectionRect = null;
	public Point anchorPoint = null;
	boolean dragging = false;
	int startPacket = 0;
	int endPacket = 0;
	int startTime = 0;
	int endTime = 0;

	public SelectionMouseListener(ChartView o, MainFrame h) {
		owner = o;
		host = h;

		// Detaches chartPanel's own mouse handling so that only this listener reacts to presses and
		// drags.
		owner.chartPanel.removeMouseListener(owner.chartPanel);
		owner.chartPanel.removeMouseMotionListener(owner.chartPanel);
		owner.chartPanel.addMouseMotionListener(this);
		owner.chartPanel.addMouseListener(this);
	}

	// XOR mode: drawing the same rectangle twice erases it again
	public void drawSelection(Graphics2D g2) {
		g2.setXORMode(java.awt.Color.gray);

		if (selectionRect != null) {
			g2.draw(selectionRect);
		}

		g2.setPaintMode();
	}

	/**
	 * Keeps the point inside the data area on whole pixels. For example, minX 10.4 and maxX 200.7
	 * give bounds 11 and 200, so x = 5 becomes 11 and x = 300 becomes 200.
	 */
	public Point clampPoint(int x, int y, Rectangle2D dataArea) {
		int xx = (int) Math.max(Math.ceil(dataArea.getMinX()),
				Math.min(x, Math.floor(dataArea.getMaxX())));
		int yy = (int) Math.max(Math.ceil(dataArea.getMinY()),
				Math.min(y, Math.floor(dataArea.getMaxY())));
		return new Point(xx, yy);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// The first drag event fixes the start, and every later one moves the end. The end is
		// stored one above what screenToValues returns, and the count adds 1 again: start 10 with a returned
		// 14 gives end 15 and count 6.
		if (!dragging) {
			dragging = true;

			int[] time_packetID = owner.screenToValues(e.getX(), e.getY());
			startTime = time_packetID[0];
			startPacket = time_packetID[1];

			host.statusBar.startTimeValue.setText(ByteFileUtil.formatSeconds(startTime));
		} else {
			int[] time_packetID = owner.screenToValues(e.getX(), e.getY());
			endTime = time_packetID[0] + 1;
			endPacket = time_packetID[1];

			host.statusBar.endTimeValue.setText(ByteFileUtil.formatSeconds(endTime));
			host.statusBar.rangeValue.setText(String.valueOf(endTime - startTime + 1));
		}

		// If the press fell outside any data area, times still update but no rectangle is drawn.
		if (anchorPoint == null) {
			return;
		}

		Graphics2D g2 = (Graphics2D) owner.chartPanel.getGraphics();
		// Redrawing the old rectangle in XOR mode erases it before the new one is drawn.
		drawSelection(g2);

		final Rectangle2D dataArea = owner.chartPanel
				.getScreenDataArea((int) anchorPoint.getX(), (int) anchorPoint.getY());

		// Only the right and bottom edges are clamped here. The anchor was already clamped on
		// press.
		double x = Math.min(e.getX(), dataArea.getMaxX());
		double y = Math.min(e.getY(), dataArea.getMaxY());
		selectionRect = new Rectangle2D.Double(
				anchorPoint.getX() < x ? anchorPoint.getX() : x,
				anchorPoint.getY() < y ? anchorPoint.getY() : y,
				Math.abs(x - anchorPoint.getX()), Math.abs(y - anchorPoint.getY()));

		drawSelection(g2);
		g2.dispose();
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Right click opens the popup, with item compareItem enabled only while owner.hasExtra is true.
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (owner.hasExtra) {
				owner.popupMenu.compareItem.setEnabled(true);
			} else {
				owner.popupMenu.compareItem.setEnabled(false);
			}
			owner.popupMenu.show(owner.chartPanel, e.getX(), e.getY());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A new anchor is taken only when no rectangle is pending from an earlier drag.
		if (selectionRect == null) {
			final Rectangle2D dataArea = owner.chartPanel.getScreenDataArea(e.getX(),
					e.getY());

			if (dataArea != null) {
				anchorPoint = clampPoint(e.getX(), e.getY(), dataArea);
			} else {
				anchorPoint = null;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (dragging) {
			dragging = false;

			// A release counts only after a horizontal drag of more than 10 pixels. Dragging right
			// to left resets the view, and dragging left to right applies the selection.
			if (anchorPoint != null && Math.abs(e.getX() - anchorPoint.getX()) > 10) {
				if (anchorPoint.getX() > e.getX()) {
					if (host.pendingRecords != null) {
						// Deferred so the host update runs after this mouse event has finished.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// A media record's chart (ToolConfig.dialog) returns to the range its
								// dialog set; any other chart to the time window.
								if (ToolConfig.dialog != null)
									host.showResult(false, ToolConfig.rowsOffset,
											ToolConfig.colsOffset, 0, 0, -1, -1);
								else
									host.showResult(false,
											ToolConfig.timeout,
											ToolConfig.retries, 0, 0, -1, -1);
							}
						});
					} else {
						host.updateSummary();
					}
				} else {
					// Packets are ordered so that start is at most end, whichever way the drag
					// went.
					if (startPacket > endPacket) {
						int tmp = startPacket;
						startPacket = endPacket;
						endPacket = tmp;
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							host.showResult(true, startTime, endTime,
									startPacket, endPacket, -1, -1);
						}
					});
				}
			}
		}

		// Final XOR draw erases the rectangle. It draws nothing when selectionRect is null.
		Graphics2D g2 = (Graphics2D) owner.chartPanel.getGraphics();
		drawSelection(g2);
		g2.dispose();

		if (selectionRect != null) {
			anchorPoint = null;
			selectionRect = null;
		}
	}

}
