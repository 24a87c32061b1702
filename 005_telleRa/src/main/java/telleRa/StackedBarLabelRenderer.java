/*
 * Draws stacked bar charts in which each segment sits on the running total of earlier rows of the
 * same sign, and the outermost segment on each side of a column gets an extra gray total label.
 * drawItem is called once per cell. It computes the segment rectangle, fills and outlines it, and
 * hands the normal item label to the base class. It then uses hasOnlyNonPositiveAfter or
 * hasOnlyNonNegativeAfter to decide whether the cell ends its side of the stack, and if so draws
 * sumPositiveAfterFirst or sumNegativeAfterFirst, formatted with labelFormat in labelFont. Last,
 * it registers the bar as an entity when entity info is being collected.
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

public class StackedBarLabelRenderer extends StackedBarRenderer
{

    /**
     * These flags turn the gray total label above positive stacks and below negative stacks on or
     * off separately; they do not affect the normal item labels.
     */
    public boolean showPositiveLabels = true;
    public boolean showNegativeLabels = true;
    public Font labelFont = new Font("SansSerif", Font.BOLD, 10);
    public NumberFormat labelFormat = NumberFormat.getInstance();

    public NumberFormat getLabelFormat()
    {
        return labelFormat;
    }

    public void setLabelFormat(NumberFormat format)
    {
        // Null is rejected because drawItem formats every total label through labelFormat.
        if(format == null)
            throw new IllegalArgumentException("Null format not permitted.");
        else
        {
            labelFormat = format;
            return;
        }
    }

    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis, ValueAxis rangeAxis, 
            CategoryDataset dataset, int row, int column, int pass)
    {
        CategoryItemEntity entity;
        Number dataValue = dataset.getValue(row, column);
        // A null cell draws nothing: no bar, no label and no entity.
        if(dataValue == null)
            return;
        double value = dataValue.doubleValue();
        PlotOrientation orientation = plot.getOrientation();
        // The bar is centred on the category middle, so its leading edge lies half a bar width
        // before that point.
        double barW0 = domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea, plot.getDomainAxisEdge()) - state.getBarWidth() / 2D;
        Number value0 = null;
        double total0 = 0.0D;
        double total1 = 0.0D;
        // Positive values of earlier rows add up in total0 and all other earlier values in total1.
        // For column values 3, -2, 5 at row 2, total0 is 3 and total1 is -2, so the 5 segment
        // spans 3 to 8.
        for(int i = 0; i < row; i++)
        {
            value0 = dataset.getValue(i, column);
            if(value0 != null)
                if(value0.doubleValue() > 0.0D)
                    total0 += value0.doubleValue();
                else
                    total1 += value0.doubleValue();
        }

        RectangleEdge edge = plot.getRangeAxisEdge();
        double transY;
        double transY0;
        // Zero takes the negative branch; both ends then map to the same coordinate, and the
        // length below falls back to the minimum bar length.
        if(value > 0.0D)
        {
            transY0 = rangeAxis.valueToJava2D(total0, dataArea, edge);
            transY = rangeAxis.valueToJava2D(total0 + value, dataArea, edge);
        } else
        {
            transY0 = rangeAxis.valueToJava2D(total1, dataArea, edge);
            transY = rangeAxis.valueToJava2D(total1 + value, dataArea, edge);
        }
        // Java2D coordinates can run opposite to data values, since vertical screen coordinates
        // grow downward. So the smaller end becomes the rectangle origin and the absolute
        // difference its length.
        double barL0 = Math.min(transY0, transY);
        double barLength = Math.max(Math.abs(transY - transY0), getMinimumBarLength());
        Rectangle2D.Double bar = null;
        if(orientation == PlotOrientation.HORIZONTAL)
            bar = new Rectangle2D.Double(barL0, barW0, barLength, state.getBarWidth());
        else
            bar = new Rectangle2D.Double(barW0, barL0, state.getBarWidth(), barLength);
        g2.setPaint(getItemPaint(row, column));
        g2.fill(bar);
        // Outlines are skipped on bars 3 pixels wide or narrower.
        if(isDrawBarOutline() && state.getBarWidth() > 3D)
        {
            g2.setStroke(getItemStroke(row, column));
            g2.setPaint(getItemOutlinePaint(row, column));
            g2.draw(bar);
        }
        CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
        if(generator != null && isItemLabelVisible(row, column))
            drawItemLabel(g2, dataset, row, column, plot, generator, bar, value < 0.0D);
        // A zero value gets no total label.
        if(value > 0.0D)
        {
            // The label is drawn only on the positive cell with no positive cell after it, the top
            // of the positive stack. With values 3, -2, 5 it appears on row 2 only, and its text
            // is sumPositiveAfterFirst, here 5, because row 0 is outside that sum.
            if(showPositiveLabels && hasOnlyNonPositiveAfter(dataset, row, column))
            {
                g2.setPaint(Color.gray);
                g2.setFont(labelFont);
                double latterValues = sumPositiveAfterFirst(dataset, column);
                float x = (float)bar.getCenterX();
                // The text sits 4 pixels past the rectangle: above it when vertical, to its right
                // when horizontal, anchored on the side facing the bar.
                float y = (float)bar.getMinY() - 4F;
                TextAnchor va = TextAnchor.BOTTOM_CENTER;
                if(orientation == PlotOrientation.HORIZONTAL)
                {
                    x = (float)bar.getMaxX() + 4F;
                    y = (float)bar.getCenterY();
                    va = TextAnchor.CENTER_LEFT;
                }
                TextUtilities.drawRotatedString(labelFormat.format(latterValues), g2, x, y, va, 0.0D, TextAnchor.CENTER);
            }
        } else
        if(value < 0.0D && showNegativeLabels && hasOnlyNonNegativeAfter(dataset, row, column))
        {
            // Mirrors the positive case for the last negative cell in the column: the text is
            // sumNegativeAfterFirst, placed 4 pixels below the rectangle, or to its left when
            // horizontal.
            g2.setPaint(Color.gray);
            g2.setFont(labelFont);
            double latterValues = sumNegativeAfterFirst(dataset, column);
            float x = (float)bar.getCenterX();
            float y = (float)bar.getMaxY() + 4F;
            TextAnchor va = TextAnchor.TOP_CENTER;
            if(orientation == PlotOrientation.HORIZONTAL)
            {
                x = (float)bar.getMinX() - 4F;
                y = (float)bar.getCenterY();
                va = TextAnchor.CENTER_RIGHT;
            }
            TextUtilities.drawRotatedString(labelFormat.format(latterValues), g2, x, y, va, 0.0D, TextAnchor.CENTER);
        }
        EntityCollection entities = null;
        // Entities are collected only when the render state carries chart rendering info; each one
        // records the bar rectangle with its tooltip and URL for mouse hit-testing.
        if(state.getInfo() != null)
            entities = state.getEntityCollection();
        if(entities != null)
        {
            String tip = null;
            CategoryToolTipGenerator tipster = getToolTipGenerator(row, column);
            if(tipster != null)
                tip = tipster.generateToolTip(dataset, row, column);
            String url = null;
            if(getItemURLGenerator(row, column) != null)
                url = getItemURLGenerator(row, column).generateURL(dataset, row, column);
            entity = new CategoryItemEntity(bar, tip, url, dataset, dataset.getRowKey(row), dataset.getColumnKey(column));
            entities.add(entity);
        }
    }

    /**
     * Returns false when the cell itself is null, and true when every non-null value in later rows
     * of the column is zero or negative. Nulls are skipped, and the last row returns true because
     * the loop never runs.
     */
    public boolean hasOnlyNonPositiveAfter(CategoryDataset dataset, int row, int column)
    {
        boolean onlyNegativesAfter = true;
        Number value0 = dataset.getValue(row, column);
        if(value0 == null)
            return false;
        for(int i = row + 1; i < dataset.getRowCount(); i++)
        {
            Number numberAfter = dataset.getValue(i, column);
            if(numberAfter != null)
                onlyNegativesAfter = onlyNegativesAfter && numberAfter.doubleValue() <= 0.0D;
        }

        return onlyNegativesAfter;
    }

    /**
     * The same test with the sign reversed: true when no later non-null value in the column is
     * negative.
     */
    public boolean hasOnlyNonNegativeAfter(CategoryDataset dataset, int row, int column)
    {
        boolean onlyPositivesAfter = true;
        Number value0 = dataset.getValue(row, column);
        if(value0 == null)
            return false;
        for(int i = row + 1; i < dataset.getRowCount(); i++)
        {
            Number value = dataset.getValue(i, column);
            if(value != null)
                onlyPositivesAfter = onlyPositivesAfter && value.doubleValue() >= 0.0D;
        }

        return onlyPositivesAfter;
    }

    /**
     * Sums the positive values of the column from row 1 onward, so row 0 never counts; nulls,
     * zeros and negatives are skipped. With values 4, 2, 0, 6 the result is 8.
     */
    public double sumPositiveAfterFirst(CategoryDataset dataset, int column)
    {
        double total = 0.0D;
        for(int i = 1; i < dataset.getRowCount(); i++)
        {
            Number value = dataset.getValue(i, column);
            if(value == null)
                continue;
            double d0 = value.doubleValue();
            if(d0 > 0.0D)
                total += d0;
        }

        return total;
    }

    /**
     * Sums the negative values from row 1 onward in the same way; with -1, -3, 2, -5 the result is
     * -8.
     */
    public double sumNegativeAfterFirst(CategoryDataset dataset, int column)
    {
        double total = 0.0D;
        for(int i = 1; i < dataset.getRowCount(); i++)
        {
            Number value = dataset.getValue(i, column);
            if(value == null)
                continue;
            double d0 = value.doubleValue();
            if(d0 < 0.0D)
                total += d0;
        }

        return total;
    }
}
