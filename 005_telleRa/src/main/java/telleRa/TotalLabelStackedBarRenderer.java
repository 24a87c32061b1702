/*
 * Draws stacked bars on a category plot and labels each column with the sum of its positive values
 * and the sum of its negative values. drawItem places the current value on top of the earlier
 * rows' positive or negative running sum, then fills and outlines the bar and draws the item
 * label. isOnlyNegativeBelow and isOnlyPositiveBelow decide whether this bar is the outermost one
 * on its side of zero, and if so sumPositive or sumNegative supplies the total drawn just past the
 * bar. When rendering info is collected, each bar is also registered as an entity for tooltips and
 * URLs.
 */
package telleRa;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class TotalLabelStackedBarRenderer extends StackedBarRenderer {
    /**
     * When false, sumPositive and sumNegative skip row 0, so the total labels leave it out while
     * the bars still stack it. For example, a column of 5 and 3 shows a total of 3 on a stack
     * reaching 8.
     */
    boolean includeFirstSeries = true;
	public boolean showPositiveTotals;
	public boolean showNegativeTotals;
	public Font labelFont;
	public NumberFormat labelFormat;

	public TotalLabelStackedBarRenderer(final boolean includeFirstSeries) {
        this.includeFirstSeries = includeFirstSeries;
		this.showPositiveTotals = true;
		this.showNegativeTotals = true;
		this.labelFont = new Font("SansSerif", Font.BOLD, 10);
		this.labelFormat = NumberFormat.getInstance();
	}

	public NumberFormat getLabelFormat() {
		return this.labelFormat;
	}

	public void setLabelFormat(final NumberFormat format) {
		if (format == null) {
			throw new IllegalArgumentException("Null format not permitted.");
		}
		this.labelFormat = format;
	}

	public void drawItem(final Graphics2D g2, final CategoryItemRendererState state, final Rectangle2D dataArea, final CategoryPlot plot, final CategoryAxis domainAxis, final ValueAxis rangeAxis, final CategoryDataset dataset, final int row, final int column, final int pass) {
		final Number dataValue = dataset.getValue(row, column);
		if (dataValue == null) {
			return; // can't render a null value...
		}
		final double value = dataValue.doubleValue();

		// work out the bar position
		final PlotOrientation orientation = plot.getOrientation();
		// Leading edge of the bar along the category axis, found as the category centre minus half
		// the bar width.
		final double transX1 = domainAxis.getCategoryMiddle(column, this.getColumnCount(), dataArea, plot.getDomainAxisEdge()) - state.getBarWidth() / 2.0;

		// sum the positive and negative values of the previous series
		double previous = 0.0;
		double negative = 0.0;
		// Only rows drawn before this one are summed, so each series stacks outward from the
		// earlier ones. Zero goes to negative and adds nothing. For rows 4, -2, 3, drawing row 2
		// gives previous = 4, so the bar spans 4 to 7.
		for (int i = 0; i < row; i++) {
			final Number n = dataset.getValue(i, column);
			if (n != null) {
				final double v = n.doubleValue();
				if (v > 0.0) {
					previous += v;
				} else {
					negative += v;
				}
			}
		}
		final RectangleEdge edge = plot.getRangeAxisEdge();
		double transY1;
		double transY0;
		// A zero value takes the else branch and gets an empty span, which the minimum bar length
		// below then stretches.
		if (value > 0.0) {
			transY1 = rangeAxis.valueToJava2D(previous, dataArea, edge);
			transY0 = rangeAxis.valueToJava2D(previous + value, dataArea, edge);
		} else {
			transY1 = rangeAxis.valueToJava2D(negative, dataArea, edge);
			transY0 = rangeAxis.valueToJava2D(negative + value, dataArea, edge);
		}

		// valueToJava2D can reverse direction, since screen y grows downward, so min and abs keep
		// the rectangle's origin and size non-negative.
		final double minimum = Math.min(transY1, transY0);
		final double length = Math.max(Math.abs(transY0 - transY1), this.getMinimumBarLength());

		// create the rectangle
		Rectangle2D.Double bar = null;
		if (orientation == PlotOrientation.HORIZONTAL) {
			bar = new Rectangle2D.Double(minimum, transX1, length, state.getBarWidth());
		} else {
			bar = new Rectangle2D.Double(transX1, minimum, state.getBarWidth(), length);
		}

		// draw the bar...
		g2.setPaint(this.getItemPaint(row, column));
		g2.fill(bar);

		// Outlines are skipped for bars 3 pixels wide or narrower.
		if (this.isDrawBarOutline() && state.getBarWidth() > 3.0) {
			g2.setStroke(this.getItemStroke(row, column));
			g2.setPaint(this.getItemOutlinePaint(row, column));
			g2.draw(bar);
		}

		final CategoryItemLabelGenerator generator = this.getItemLabelGenerator(row, column);
		if (generator != null && this.isItemLabelVisible(row, column)) {
			// The flag marks negative values so that the label uses the negative item-label
			// position.
			this.drawItemLabel(g2, dataset, row, column, plot, generator, bar, value < 0.0);
		}

		if (value > 0.0) {
			// Each column gets one positive total, at the positive bar with no positive row after
			// it. That bar is the outermost because later rows stack further out. For rows 4, -2,
			// 3, row 0 is skipped because of row 2, and row 2 draws 7.
			if (this.showPositiveTotals && this.isOnlyNegativeBelow(dataset, row, column)) {
				// draw the positive total of the column beyond its outermost positive bar
				g2.setPaint(Color.gray);
				g2.setFont(this.labelFont);
				final double valuePositive = this.sumPositive(dataset, column);
				float xx = (float) bar.getCenterX();
				// A 4-pixel gap beyond the bar's far end: above a vertical bar, whose top is its
				// minimum y, or right of a horizontal one.
				float yy = (float) bar.getMinY() - 4;
				TextAnchor textAnchor = TextAnchor.BOTTOM_CENTER;
				if (orientation == PlotOrientation.HORIZONTAL) {
					xx = (float) bar.getMaxX() + 4;
					yy = (float) bar.getCenterY();
					textAnchor = TextAnchor.CENTER_LEFT;
				}
				TextUtilities.drawRotatedString(this.labelFormat.format(valuePositive), g2, xx, yy, textAnchor, 0.0, TextAnchor.CENTER);
			}

		} else if (value < 0.0) {
			// Values below zero reach this branch. The total is drawn only if no later row in
			// the column is negative.
			if (this.showNegativeTotals && this.isOnlyPositiveBelow(dataset, row, column)) {
				g2.setPaint(Color.gray);
				g2.setFont(this.labelFont);
				final double valueNegative = this.sumNegative(dataset, column);
				float xx = (float) bar.getCenterX();
				// Mirrors the positive case, leaving 4 pixels below a vertical bar or left of a
				// horizontal one.
				float yy = (float) bar.getMaxY() + 4;
				TextAnchor textAnchor = TextAnchor.TOP_CENTER;
				if (orientation == PlotOrientation.HORIZONTAL) {
					xx = (float) bar.getMinX() - 4;
					yy = (float) bar.getCenterY();
					textAnchor = TextAnchor.CENTER_RIGHT;
				}
				TextUtilities.drawRotatedString(this.labelFormat.format(valueNegative), g2, xx, yy, textAnchor, 0.0, TextAnchor.CENTER);
			}
		}
		// add an item entity, if this information is being collected
		if (state.getInfo() != null) {
			final EntityCollection entities = state.getEntityCollection();
			if (entities != null) {
				String tip = null;
				final CategoryToolTipGenerator tipster = this.getToolTipGenerator(row, column);
				if (tipster != null) {
					tip = tipster.generateToolTip(dataset, row, column);
				}
				String url = null;
				if (this.getItemURLGenerator(row, column) != null) {
					url = this.getItemURLGenerator(row, column).generateURL(dataset, row, column);
				}
				@SuppressWarnings("deprecation") 
				final CategoryItemEntity entity = new CategoryItemEntity(bar, tip, url, dataset, dataset.getRowKey(row), dataset.getColumnKey(column));
				entities.add(entity);
			}
		}
	}

	/**
	 * Returns false when the item itself is null. Otherwise it is true when every non-null later
	 * row in the column is zero or less. Nulls are skipped, so the last row is always true.
	 */
	public boolean isOnlyNegativeBelow(final CategoryDataset data, final int r, final int c) {
		final Number val = data.getValue(r, c);
		if (val == null) {
			return false;
		}
		boolean b = true;
		for (int i = r + 1; i < data.getRowCount(); i++) {
			final Number n = data.getValue(i, c);
			if (n != null) {
				b = (b && (n.doubleValue() <= 0));
			}
		}
		return b;
	}

	/**
	 * Mirror of isOnlyNegativeBelow. Zero and null rows after r do not block the negative total.
	 */
	public boolean isOnlyPositiveBelow(final CategoryDataset data, final int r, final int c) {
		final Number val = data.getValue(r, c);
		if (val == null) {
			return false;
		}
		boolean b = true;
		for (int i = r + 1; i < data.getRowCount(); i++) {
			final Number n = data.getValue(i, c);
			if (n != null) {
				b = (b && (n.doubleValue() >= 0));
			}
		}
		return b;
	}

	/**
	 * Only strictly positive values are added, starting at row 1 when includeFirstSeries is false.
	 * A column with no positive value returns 0.0.
	 */
	public double sumPositive(final CategoryDataset data, final int col) {
		double tot = 0.0;
		for (int r = includeFirstSeries ? 0 : 1; r < data.getRowCount(); r++) {
			final Number n = data.getValue(r, col);
			if (n != null) {
				final double v = n.doubleValue();
				if (v > 0) {
					tot += v;
				}
			}
		}
		return tot;
	}

	/**
	 * Adds strictly negative values over the same rows as sumPositive, so the result is zero or
	 * below.
	 */
	public double sumNegative(final CategoryDataset data, final int col) {
		double tot = 0.0;
		for (int r = includeFirstSeries ? 0 : 1; r < data.getRowCount(); r++) {
			final Number n = data.getValue(r, col);
			if (n != null) {
				final double v = n.doubleValue();
				if (v < 0) {
					tot += v;
				}
			}
		}
		return tot;
	}
}
