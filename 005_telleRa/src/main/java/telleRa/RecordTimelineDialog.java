/*
 * Shows a dialog with a horizontal stacked bar chart, one bar per kept TranRecord, taken in the
 * table's current row order. The constructor first builds either the buffer dataset or the
 * timeline dataset; building it counts the bars in categoryCount. It then sizes the dialog from
 * that count and wraps the dataset in a SlidingCategoryDataset that shows a window of rows. When
 * not all bars fit, a vertical scrollbar is added, and stateChanged moves the window. Bar labels
 * come from itemMap or the group's task map and are kept unique through usedNames. The help button
 * opens a notes dialog and the close button disposes this one.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;

public class RecordTimelineDialog
extends JDialog
implements ChangeListener,
ActionListener {
    JScrollBar scrollBar;
    SlidingCategoryDataset slidingDataset;
    /**
     * Counts the bars. The dataset builder raises it for each record it keeps, so it is only
     * meaningful after the constructor has built the dataset.
     */
    int categoryCount = 0;
    HashMap<Integer, ResourceInfo> itemMap;
    boolean bufferMode = false;
    int groupIndex;
    /**
     * Holds the labels already used. A repeated label gets the item number appended, so addValue
     * does not overwrite the value of an earlier bar that has the same category key.
     */
    HashSet<String> usedNames = new HashSet<>();
    JButton helpButton;
    JButton closeButton;

    public RecordTimelineDialog(ArrayList<TranRecord> _items, JTable table, HashMap<Integer, ResourceInfo> _itemMap, boolean _bufferMode, int _groupIndex) {
        this.itemMap = _itemMap;
        this.bufferMode = _bufferMode;
        this.groupIndex = _groupIndex;
        this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
        CategoryDataset dataset = null;
        // The dataset is built before the dialog is sized, because building it sets categoryCount.
        dataset = this.bufferMode ? this.createBufferDataset(_items, table) : this.createTimelineDataset(_items, table);
        StringBuilder sb = new StringBuilder(160);
        sb.append(Resources.bundle.getString("timelineChart")).append(" ---- ");
        sb.append(" (number = ").append(this.categoryCount).append(")");
        this.setTitle(sb.toString());
        // Height is 25 pixels per bar plus 40, clamped between 300 and the screen height minus 20.
        // For example, 10 bars give 290, which is raised to 300.
        int height = this.categoryCount * 25 + 40;
        int maxHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
        if (height > maxHeight) {
            height = maxHeight;
        }
        if (height < 300) {
            height = 300;
        }
        this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 20, height);
        // With a height of 300, (300 - 40) / 25 + 1 = 11 rows are visible, so 10 bars need no
        // scrollbar. With 50 bars on a 1080-pixel screen, the height is 1060, giving (1060 - 40) /
        // 25 + 1 = 41 visible rows, so a scrollbar is added.
        int visibleRowCount = (height - 40) / 25 + 1;
        this.slidingDataset = new SlidingCategoryDataset(dataset, 0, visibleRowCount);
        ChartPanel panel = this.createChartPanel(this.slidingDataset);
        if (visibleRowCount >= this.categoryCount) {
            this.getContentPane().add(panel, "Center");
        } else {
            if (visibleRowCount > this.categoryCount) {
                this.categoryCount = visibleRowCount;
            }
            // Orientation 1 is vertical. The extent equals the window size and the maximum equals
            // the bar count, so the value runs from 0 to categoryCount - visibleRowCount (9 for 50
            // bars with 41 visible) and the window never passes the last bar.
            this.scrollBar = new JScrollBar(1, 0, visibleRowCount, 0, this.categoryCount);
            this.scrollBar.getModel().addChangeListener(this);
            JPanel panel2 = new JPanel(new BorderLayout());
            panel2.add(panel, "Center");
            panel2.add(this.scrollBar, "East");
            panel2.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            panel2.setBackground(Color.white);
            this.getContentPane().add(panel2, "Center");
        }
        JPanel panel2 = new JPanel();
        FlowLayout layout = (FlowLayout)panel2.getLayout();
        layout.setHgap(40);
        layout.setVgap(2);
        // Alignment 2 is FlowLayout.RIGHT, which puts the help and close buttons on the right.
        layout.setAlignment(2);
        this.getContentPane().add(panel2, "South");
        this.helpButton = new JButton(Resources.bundle.getString("help"));
        this.helpButton.addActionListener(this);
        panel2.add(this.helpButton);
        this.closeButton = new JButton(Resources.bundle.getString("close"));
        this.closeButton.addActionListener(this);
        panel2.add(this.closeButton);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The scrollbar value is used directly as the first visible category index of the sliding
        // window.
        this.slidingDataset.setFirstCategoryIndex(this.scrollBar.getValue());
    }

    /**
     * Column 0 of table row i holds a 1-based index into _items, so the bars follow any sorting of
     * the table. The table needs at least _items.size() rows. Records whose errorCount is not 0, 1
     * or 3 are skipped and add no bar.
     */
    public CategoryDataset createTimelineDataset(ArrayList<TranRecord> _items, JTable table) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        int i = 0;
        int c = _items.size();
        while (i < c) {
            String name;
            int rowIndex = ((Integer)table.getValueAt(i, 0)).intValue() - 1;
            TranRecord item = _items.get(rowIndex);
            if (item.errorCount != 0 && item.errorCount != 1 && item.errorCount != 3) {
                ++i;
                continue;
            }
            ++this.categoryCount;
            // If the id is missing from itemMap, it falls back to this group's map in
            // Settings.integerToTaskMap. An id in neither map is labelled with the id itself.
            ResourceInfo threadItem = this.itemMap.get(item.okCount);
            if (threadItem == null) {
                threadItem = Settings.integerToTaskMap.get(this.groupIndex).get(item.okCount);
            }
            // The label is the resource's URL text, or okCount as text when no resource is found.
            // A duplicate label gets '_' and the 1-based item number, so a second "login" from
            // item 7 becomes "login_7".
            if (this.usedNames.contains(name = threadItem == null ? String.valueOf(item.okCount) : ByteFileUtil.urlText(threadItem.url, true))) {
                name = name + "_" + (rowIndex + 1);
            }
            this.usedNames.add(name);
            if (threadItem != null && threadItem.depth > 0) {
                // The bar length is sumTime - totalTime - depth, floored at 0; for example,
                // sumTime 500, totalTime 120 and depth 80 give 300. A record with no resource, or
                // with depth 0 or less, gets a zero-length bar so it still appears as a row.
                int busyTime = (int)(item.sumTime - item.totalTime - threadItem.depth);
                if (busyTime < 0) {
                    busyTime = 0;
                }
                dataset.addValue(busyTime, Resources.bundle.getString("ms"), name);
            } else {
                dataset.addValue(0.0, Resources.bundle.getString("ms"), name);
            }
            ++i;
        }
        return dataset;
    }

    /**
     * Uses the same row mapping, label lookup and de-duplication as createTimelineDataset. Only
     * records with errorCount 0 or 1 are kept, and each bar has two stacked series.
     */
    public CategoryDataset createBufferDataset(ArrayList<TranRecord> _items, JTable table) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        int i = 0;
        int c = _items.size();
        while (i < c) {
            String name;
            int rowIndex = ((Integer)table.getValueAt(i, 0)).intValue() - 1;
            TranRecord item = _items.get(rowIndex);
            if (item.errorCount != 0 && item.errorCount != 1) {
                ++i;
                continue;
            }
            ++this.categoryCount;
            ResourceInfo threadItem = this.itemMap.get(item.okCount);
            if (threadItem == null) {
                threadItem = Settings.integerToTaskMap.get(this.groupIndex).get(item.okCount);
            }
            if (this.usedNames.contains(name = threadItem == null ? String.valueOf(item.okCount) : ByteFileUtil.urlText(threadItem.url, true))) {
                name = name + "_" + (rowIndex + 1);
            }
            this.usedNames.add(name);
            // The two stacked segments add up to sumTime - minTime. Example: minTime=100, maxTime=130 and sumTime=400
            // give segments of 30 and 270, for a bar of 300. Series order follows the first
            // addValue, so this is series 0 (blue).
            dataset.addValue(item.maxTime - item.minTime, Resources.bundle.getString("firstBuffer"), name);
            dataset.addValue(item.sumTime - item.maxTime, Resources.bundle.getString("leftData") + " -- " + Resources.bundle.getString("ms"), name);
            ++i;
        }
        return dataset;
    }

    public JFreeChart createChart(CategoryDataset dataset) {
        // The chart has horizontal stacked bars with legend and tooltips on and URLs off. The
        // empty strings leave the title and both axis labels blank.
        JFreeChart chart = ChartFactory.createStackedBarChart("", "", "", dataset, PlotOrientation.HORIZONTAL, true, true, false);
        CategoryPlot plot = (CategoryPlot)chart.getPlot();
        chart.getLegend().setItemFont(new Font("????", 0, 12));
        BarRenderer renderer = (BarRenderer)plot.getRenderer();
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setDrawBarOutline(false);
        // TotalLabelStackedBarRenderer must be a StackedBarRenderer, or the casts below throw
        // ClassCastException.
        TotalLabelStackedBarRenderer renderer2 = new TotalLabelStackedBarRenderer(true);
        renderer2.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer2.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
        // The series paints and the shadow setting below are applied after this swap, so they
        // reach the renderer that actually draws the bars.
        plot.setRenderer(renderer2);
        // Buffer mode has two series, first buffer and remaining data, so each gets a colour.
        // Timeline mode has only series 0.
        if (this.bufferMode) {
            ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(0, Color.BLUE);
            ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(1, Color.RED);
        } else {
            ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(0, Color.BLUE);
        }
        // A null background paint leaves the plot area unfilled.
        plot.setBackgroundPaint(null);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.gray);
        plot.setRangeGridlinesVisible(true);
        ((StackedBarRenderer)plot.getRenderer()).setShadowVisible(false);
        CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setTickLabelFont(new Font("sans-serif", 0, 12));
        domainAxis.setLabelFont(new Font("????", 0, 12));
        return chart;
    }

    public ChartPanel createChartPanel(CategoryDataset dataset) {
        JFreeChart chart = this.createChart(dataset);
        return new ChartPanel(chart);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Close disposes this dialog. Help opens the notes dialog as modal, so setVisible blocks
        // until the user closes it.
        if (event.getSource() == this.closeButton) {
            this.dispose();
        } else if (event.getSource() == this.helpButton) {
            ResultNotesDialog dialog = new ResultNotesDialog(null);
            dialog.setModal(true);
            dialog.setLocation(10, 10);
            dialog.setVisible(true);
        }
    }
}
