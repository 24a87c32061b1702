/*
 * Draws stacked bars in a JFreeChart category plot and writes a gray total beside each column's
 * stack. Each item is drawn from the sum of the same-sign values in earlier rows of its column, so
 * positive values stack away from zero on one side and negative values on the other. After drawing
 * the bar and the library's own item label, drawItem asks isTopPositive or isTopNegative whether
 * this item ends its stack. Only then does it draw the value from positiveTotal or negativeTotal,
 * formatted with numberFormat. It also registers a clickable entity when the render state collects
 * them.
 */
package telleRa;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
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

public class LabelledStackedBarRenderer extends StackedBarRenderer 
{

    /**
     * drawItem checks these switches before drawing the positive or negative total; turning one
     * off hides only that side's totals.
     */
    public boolean showPositiveLabels = true;
    public boolean showNegativeLabels = true;
    /**
     * Font used only for the total labels; the constructor sets it to SansSerif bold 10.
     */
    public Font labelFont;
    /**
     * Formats each total; the constructor uses the default locale's number format, and the setter
     * rejects null.
     */
    public NumberFormat numberFormat;

    public LabelledStackedBarRenderer() 
    {
        this.labelFont = new Font("SansSerif", Font.BOLD, 10);
        this.numberFormat = NumberFormat.getInstance();
    }
    
    public NumberFormat getNumberFormat() 
    {
        return this.numberFormat;
    }

    /**
     * Sets the number format used for the total labels.
     *
     * @param numberFormat the new number format (<code>null</code> not permitted).
     */
    public void setNumberFormat (NumberFormat numberFormat) 
    {
        if (numberFormat == null) 
        {
            throw new IllegalArgumentException("Null format not permitted.");
        }
        this.numberFormat = numberFormat;
    }
    
    /**
     * Called once for each item; a null value returns at once, so that item gets no bar, no label
     * and no entity.
     */
    public void drawItem(Graphics2D g2,
                         CategoryItemRendererState state,
                         Rectangle2D dataArea,
                         CategoryPlot plot,
                         CategoryAxis domainAxis,
                         ValueAxis rangeAxis,
                         CategoryDataset dataset,
                         int row,
                         int column,
                         int pass) 
    {

        Number dataValue = dataset.getValue(row, column);
        if (dataValue == null) 
        {
            return;
        }

        double value = dataValue.doubleValue();

        // Start of the bar along the category axis, at the category middle minus half the bar
        // width; with middle 100 and width 20 this gives 90.
        double barW0 = domainAxis.getCategoryMiddle(column, getColumnCount(), 
                dataArea, plot.getDomainAxisEdge()) - state.getBarWidth() / 2.0;

        // sum the previous positive and negative values in this column ...
        double positiveBase = 0.0;
        double negativeBase = 0.0;
        for (int i = 0; i < row; i++) 
        {
            Number v = dataset.getValue(i, column);
            if (v != null) 
            {
                double d = v.doubleValue();
                // Zero values fall into the negative branch, but adding 0 leaves negativeBase
                // unchanged.
                if (d > 0) 
                {
                    positiveBase += d;
                }
                else 
                {
                    negativeBase += d;
                }
            }
        }
        
        PlotOrientation orientation = plot.getOrientation();
        double translatedBase;
        double translatedValue;
        
        RectangleEdge location = plot.getRangeAxisEdge();
        // Worked example for a column with values 5, -3, 4: drawing row 2 gives positiveBase 5, so
        // the bar runs from 5 to 9. A zero value takes the else branch and spans no length.
        if (value > 0.0) 
        {
            translatedBase = rangeAxis.valueToJava2D(positiveBase, dataArea, 
                    location);
            translatedValue = rangeAxis.valueToJava2D(positiveBase + value, 
                    dataArea, location);
        }
        else 
        {
            translatedBase = rangeAxis.valueToJava2D(negativeBase, dataArea, 
                    location);
            translatedValue = rangeAxis.valueToJava2D(negativeBase + value, 
                    dataArea, location);
        }
            
        // Java2D coordinates may grow opposite to data values, so the smaller translated end is
        // taken as the origin and the absolute difference as the length.
        double barL0 = Math.min(translatedBase, translatedValue);
        // getMinimumBarLength raises tiny or zero-length bars, so a zero value still shows as a
        // sliver.
        double barLength = Math.max(Math.abs(translatedValue - translatedBase), 
                    getMinimumBarLength());

        Rectangle2D.Double bar = null;
        // Horizontal plots swap the roles: the length runs along x and the category width along y.
        if (orientation == PlotOrientation.HORIZONTAL) 
        {
            bar = new Rectangle2D.Double(barL0, barW0, barLength, 
                    state.getBarWidth());
        }
        else 
        {
            bar = new Rectangle2D.Double(barW0, barL0, state.getBarWidth(), 
                    barLength);
        }    

        Paint itemPaint = getItemPaint(row, column);
        g2.setPaint(itemPaint);    
        g2.fill(bar);
        
        // Outlines are skipped on bars 3 pixels wide or narrower.
        if (isDrawBarOutline() && state.getBarWidth() > 3) 
        {
            g2.setStroke(getItemStroke(row, column));
            g2.setPaint(getItemOutlinePaint(row, column));
            g2.draw(bar);
        }
        
        CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
        if (generator != null && isItemLabelVisible(row, column)) 
        {
            // The last argument tells the library the value is negative, so it can place the label
            // on the other side.
            drawItemLabel(g2, dataset, row, column, plot, generator, bar, 
                    (value < 0.0));
        }

        // A value of exactly 0 draws no total at all.
        if (value > 0.0)
        {
            // isTopPositive is true only for the highest-index row in the column that has a
            // positive value, so the total is drawn beside the end of the positive stack.
            if (this.showPositiveLabels && isTopPositive(dataset, row, column)) 
            {
                g2.setPaint(Color.gray);
                g2.setFont(this.labelFont);
                double clv = positiveTotal(dataset, column);
                float x0 = (float)bar.getCenterX();
                // Placed 4 pixels above the bar and anchored at bottom centre, so the text sits
                // just above the bar.
                float y0 = (float)bar.getMinY() - 4f;
                TextAnchor ta = TextAnchor.BOTTOM_CENTER;
                if (orientation == PlotOrientation.HORIZONTAL) 
                {
                    // In horizontal plots the label goes 4 pixels to the right of the bar's end,
                    // anchored on its left edge.
                    x0 = (float)bar.getMaxX() + 4f;
                    y0 = (float)bar.getCenterY();
                    ta = TextAnchor.CENTER_LEFT;
                }
                String label = this.numberFormat.format(clv);
                TextUtilities.drawRotatedString(label, g2, x0, y0, ta, 0.0, 
                        TextAnchor.CENTER);
            }    
        }
        else if (value < 0.0)
        {
            if (this.showNegativeLabels && isTopNegative(dataset, row, column)) 
            {
                g2.setPaint(Color.gray);
                g2.setFont(this.labelFont);
                double clv = negativeTotal(dataset, column);
                float x0 = (float)bar.getCenterX();
                // Negative totals go 4 pixels below the bar, anchored at top centre, or to the
                // left of it in horizontal plots.
                float y0 = (float)bar.getMaxY() + 4f;
                TextAnchor ta = TextAnchor.TOP_CENTER;
                if (orientation == PlotOrientation.HORIZONTAL) 
                {
                    x0 = (float)bar.getMinX() - 4f;
                    y0 = (float)bar.getCenterY();
                    ta = TextAnchor.CENTER_RIGHT;
                }
                String label = this.numberFormat.format(clv);
                TextUtilities.drawRotatedString(label, g2, x0, y0, ta, 0.0, TextAnchor.CENTER);
            }    
        }

        // Entities are built only when rendering info is being collected; otherwise tooltips and
        // URLs are not computed.
        if (state.getInfo() != null)
        {
            EntityCollection entities = state.getEntityCollection();
            if (entities != null) 
            {
                String tip = null;
                CategoryToolTipGenerator tipster = getToolTipGenerator(row, column);
                
                if (tipster != null) 
                {
                    tip = tipster.generateToolTip(dataset, row, column);
                }

                String url = null;
                if (getItemURLGenerator(row, column) != null) 
                {
                    url = getItemURLGenerator(row, column).generateURL(
                            dataset, row, column);
                }

                // The filled bar rectangle serves as the hit area for the tooltip and URL of this
                // row and column.
                CategoryItemEntity entity = 
                    new CategoryItemEntity(bar, tip, url, dataset, 
                            dataset.getRowKey(row), dataset.getColumnKey(column));
                entities.add(entity);
            }
        }
    }

    /**
     * Returns false when this item's own value is null; otherwise it returns true unless a later
     * non-null row in the column is above zero. For column values 5, 4, -2, row 1 is true and row
     * 0 is false. It does not check the sign of its own value, because drawItem calls it only for
     * positive values.
     */
    public boolean isTopPositive(CategoryDataset dataset, int series, int item) 
    {
        boolean result = true;
        Number n = dataset.getValue(series, item);
        if (n == null) 
        {
            return false;
        }
        int seriesCount = dataset.getRowCount();
        for (int i = series + 1; i < seriesCount; i++) 
        {
            n = dataset.getValue(i, item);
            if (n != null) 
            {
                result = result && (n.doubleValue() <= 0.0);
            }
        }
        return result;
    }

    /**
     * Mirror of isTopPositive: returns true unless a later non-null row is below zero, and
     * drawItem calls it only for negative values.
     */
    public boolean isTopNegative(CategoryDataset dataset, int series, int item) 
    {
        boolean result = true;
        Number n = dataset.getValue(series, item);
        if (n == null) 
        {
            return false;
        }
        int seriesCount = dataset.getRowCount();
        for (int i = series + 1; i < seriesCount; i++) 
        {
            n = dataset.getValue(i, item);
            if (n != null) 
            {
                result = result && (n.doubleValue() >= 0.0);
            }
        }
        return result;
    }
    
    /**
     * Loop starts at row index 1 and skips nulls and values at or below zero, so the result is
     * never negative.
     */
    public double positiveTotal(CategoryDataset dataset, int item) 
    {
        double total = 0.0;
        int seriesCount = dataset.getRowCount();
        for (int i = 1; i < seriesCount; i++) 
        {
            Number n = dataset.getValue(i, item);
            if (n != null) 
            {
                double v = n.doubleValue();
                if (v > 0.0) 
                {
                    total = total + v;
                }
            }
        }
        return total;
    }

    /**
     * Same loop as positiveTotal but keeps only values below zero, so the result is never
     * positive.
     */
    public double negativeTotal(CategoryDataset dataset, int item) 
    {
        double total = 0.0;
        int seriesCount = dataset.getRowCount();
        for (int i = 1; i < seriesCount; i++) 
        {
            Number n = dataset.getValue(i, item);
            if (n != null) 
            {
                double v = n.doubleValue();
                if (v < 0.0) 
                {
                    total = total + v;
                }
            }
        }
        return total;
    }

}
