/*
 * Stacked bar renderer for JFreeChart that draws each segment itself and writes a gray total
 * beside the outermost segment of a column's positive stack and of its negative stack. drawItem
 * places a segment by summing the earlier rows of the same column by sign, maps that base to
 * screen space, then fills, outlines, labels and registers it for tooltips and URLs. The
 * allRowsBelow checks decide whether the current row is the last one stacked in its direction, and
 * the column-total methods supply the printed numbers. includeFirstRow, fixed at construction,
 * controls whether row 0 counts toward those totals.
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

public class StackedBarValueRenderer extends StackedBarRenderer {
    /**
     * When false, row 0 is still drawn and still shifts later segments, but its value is left out
     * of both printed totals.
     */
    boolean includeFirstRow = true;
    public boolean showPositiveLabels;
    public boolean showNegativeLabels;
    public Font labelFont;
    public NumberFormat labelFormat;

    /**
     * Totals are on by default, in bold 10-point SansSerif, formatted with the default-locale
     * NumberFormat.
     */
    public StackedBarValueRenderer(boolean includeFirstRow) {
        this.includeFirstRow = includeFirstRow;
        this.showPositiveLabels = true;
        this.showNegativeLabels = true;
        this.labelFont = new Font("SansSerif", Font.BOLD, 10);
        this.labelFormat = NumberFormat.getInstance();
    }

    public NumberFormat getLabelFormat() {
        return this.labelFormat;
    }

    /**
     * Null is refused because drawItem formats totals with this field without checking it.
     */
    public void setLabelFormat(NumberFormat format) {
        if (format == null) {
            throw new IllegalArgumentException("Null format not permitted.");
        } else {
            this.labelFormat = format;
        }
    }

    /**
     * A null cell draws nothing and adds no entity, but it is also skipped when later rows compute
     * their bases, so it takes no space in the stack.
     */
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot p, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass) {
        Number dataValue = dataset.getValue(row, column);
        if (dataValue == null) {
            return;
        }

        double value = dataValue.doubleValue();

        PlotOrientation orientation = p.getOrientation();
        // Start of the bar along the category axis: half a bar width before the category's centre.
        double barW0 = domainAxis.getCategoryMiddle(column, this.getColumnCount(), dataArea, p.getDomainAxisEdge()) - state.getBarWidth() / 2.0;
        double positiveBase = 0.0;
        double negativeBase = 0.0;

        // Earlier rows of this column set the base, split by sign. Example with rows 3, -2, 5:
        // drawing row 2 gives positiveBase 3 and negativeBase -2, so the segment runs from 3 to 8.
        for (int i = 0; i < row; ++i) {
            Number v = dataset.getValue(i, column);
            if (v != null) {
                double d = v.doubleValue();
                if (d > 0.0) {
                    positiveBase += d;
                } else {
                    negativeBase += d;
                }
            }
        }

        RectangleEdge location = p.getRangeAxisEdge();
        double translatedBase;
        double translatedValue;
        // A zero value falls to the negative branch, giving a zero span that the minimum bar
        // length below then widens.
        if (value > 0.0) {
            translatedBase = rangeAxis.valueToJava2D(positiveBase, dataArea, location);
            translatedValue = rangeAxis.valueToJava2D(positiveBase + value, dataArea, location);
        } else {
            translatedBase = rangeAxis.valueToJava2D(negativeBase, dataArea, location);
            translatedValue = rangeAxis.valueToJava2D(negativeBase + value, dataArea, location);
        }

        // The smaller screen coordinate is the rectangle's origin, because the base can map above
        // or below the tip depending on axis direction and orientation.
        double barL0 = Math.min(translatedBase, translatedValue);
        double barLength = Math.max(Math.abs(translatedValue - translatedBase), this.getMinimumBarLength());
        Rectangle2D.Double bar = null;
        if (orientation == PlotOrientation.HORIZONTAL) {
            bar = new Rectangle2D.Double(barL0, barW0, barLength, state.getBarWidth());
        } else {
            bar = new Rectangle2D.Double(barW0, barL0, state.getBarWidth(), barLength);
        }

        g2.setPaint(this.getItemPaint(row, column));
        g2.fill(bar);

        // Outlines are skipped on bars 3 pixels wide or less.
        if (this.isDrawBarOutline() && state.getBarWidth() > 3.0) {
            g2.setStroke(this.getItemStroke(row, column));
            g2.setPaint(this.getItemOutlinePaint(row, column));
            g2.draw(bar);
        }

        CategoryItemLabelGenerator generator = this.getItemLabelGenerator(row, column);
        if (generator != null && this.isItemLabelVisible(row, column)) {
            this.drawItemLabel(g2, dataset, row, column, p, generator, bar, value < 0.0);
        }

        // The column total is drawn beside the outermost bar of each stack direction
        if (value > 0.0) {
            // Only the positive segment with no later positive row carries the total. Rows 3, -2,
            // 5, -1: row 2 qualifies (only -1 follows) and shows 8, or 5 without row 0. Zero
            // values block neither direction.
            if (this.showPositiveLabels && this.allRowsBelowNonPositive(dataset, row, column)) {
                g2.setPaint(Color.gray);
                g2.setFont(this.labelFont);
                double posTotal = this.positiveColumnTotal(dataset, column);
                float xL = 0.0F;
                float yL = 0.0F;
                TextAnchor anchor = null;
                if (orientation == PlotOrientation.HORIZONTAL) {
                    // Horizontal bars get the text 4 pixels past the bar's right end,
                    // left-anchored; vertical bars get it 4 pixels above the top, bottom-anchored.
                    xL = (float) bar.getMaxX() + 4.0F;
                    yL = (float) bar.getCenterY();
                    anchor = TextAnchor.CENTER_LEFT;
                } else {
                    xL = (float) bar.getCenterX();
                    yL = (float) bar.getMinY() - 4.0F;
                    anchor = TextAnchor.BOTTOM_CENTER;
                }
                TextUtilities.drawRotatedString(this.labelFormat.format(posTotal), g2, xL, yL, anchor, 0.0, TextAnchor.CENTER);
            }
        } else if (value < 0.0 && this.showNegativeLabels && this.allRowsBelowNonNegative(dataset, row, column)) {
            g2.setPaint(Color.gray);
            g2.setFont(this.labelFont);
            double negTotal = this.negativeColumnTotal(dataset, column);
            float xL = 0.0F;
            float yL = 0.0F;
            TextAnchor anchor = null;
            if (orientation == PlotOrientation.HORIZONTAL) {
                // Mirror of the positive case: 4 pixels left of a horizontal bar or below a
                // vertical one, anchored so the text grows away from the bar.
                xL = (float) bar.getMinX() - 4.0F;
                yL = (float) bar.getCenterY();
                anchor = TextAnchor.CENTER_RIGHT;
            } else {
                xL = (float) bar.getCenterX();
                yL = (float) bar.getMaxY() + 4.0F;
                anchor = TextAnchor.TOP_CENTER;
            }
            TextUtilities.drawRotatedString(this.labelFormat.format(negTotal), g2, xL, yL, anchor, 0.0, TextAnchor.CENTER);
        }

        // Entities are only built when the caller asked for rendering info, which is what makes
        // tooltips and item URLs available.
        if (state.getInfo() != null) {
            EntityCollection entities = state.getEntityCollection();
            if (entities != null) {
                String tip = null;
                CategoryToolTipGenerator tipster = this.getToolTipGenerator(row, column);
                if (tipster != null) {
                    tip = tipster.generateToolTip(dataset, row, column);
                }

                String url = null;
                if (this.getItemURLGenerator(row, column) != null) {
                    url = this.getItemURLGenerator(row, column).generateURL(dataset, row, column);
                }

                CategoryItemEntity entity = new CategoryItemEntity(bar, tip, url, dataset, dataset.getRowKey(row), dataset.getColumnKey(column));
                entities.add(entity);
            }
        }

    }

    /**
     * False when this row's own cell is null. Otherwise true when every later non-null cell in the
     * column is zero or negative; null cells are skipped, and the last row is always true.
     */
    public boolean allRowsBelowNonPositive(CategoryDataset dataset, int row, int column) {
        boolean result = true;
        if (null == dataset.getValue(row, column)) {
            return false;
        }

        for (int i = row + 1; i < dataset.getRowCount(); ++i) {
            Number v = dataset.getValue(i, column);
            if (v != null) {
                result &= v.doubleValue() <= 0.0;
            }
        }

        return result;
    }

    /**
     * Same as allRowsBelowNonPositive with the sign reversed: a later positive cell makes it
     * false.
     */
    public boolean allRowsBelowNonNegative(CategoryDataset dataset, int row, int column) {
        boolean result = true;
        if (null == dataset.getValue(row, column)) {
            return false;
        }

        for (int i = row + 1; i < dataset.getRowCount(); ++i) {
            Number v = dataset.getValue(i, column);
            if (v != null) {
                result &= v.doubleValue() >= 0.0;
            }
        }

        return result;
    }

    /**
     * Adds only strictly positive cells, starting at row 0 or row 1 per includeFirstRow; nulls are
     * skipped and an all-non-positive column gives 0.
     */
    public double positiveColumnTotal(CategoryDataset dataset, int column) {
        double total = 0.0;

        for (int row = this.includeFirstRow ? 0 : 1; row < dataset.getRowCount(); ++row) {
            Number v = dataset.getValue(row, column);
            if (v != null) {
                double d = v.doubleValue();
                if (d > 0.0) {
                    total += d;
                }
            }
        }

        return total;
    }

    /**
     * Adds only strictly negative cells from the same starting row, so the result is 0 or below.
     */
    public double negativeColumnTotal(CategoryDataset dataset, int column) {
        double total = 0.0;

        for (int row = this.includeFirstRow ? 0 : 1; row < dataset.getRowCount(); ++row) {
            Number v = dataset.getValue(row, column);
            if (v != null) {
                double d = v.doubleValue();
                if (d < 0.0) {
                    total += d;
                }
            }
        }

        return total;
    }
}
