/*
 * Opens a dialog with a horizontal stacked bar chart of transaction timings, one bar row per
 * charted record, taken in the row order of the given table. The constructor first builds a
 * one-series or two-series dataset, counting categories as it goes. It then sizes the window from
 * that count and wraps the data in a sliding view. When not all rows fit, a vertical scroll bar
 * moves the view's first category. Help and close buttons sit at the bottom.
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

/**
 * dialog box to give details of timeline
 */
public class TimelineDialog extends JDialog implements ChangeListener,
		ActionListener {
	
	//control scroll data
	JScrollBar scrollBar;
	//sliding category dataset
	SlidingCategoryDataset slidingData;
	
	/**
	 * Incremented by whichever build method runs, so it is only complete after the dataset exists;
	 * the title, window height and scroll range all read it.
	 */
	int categoryCount = 0;
	HashMap<Integer, ResourceInfo> nodes; //node at higher level
	
	//check to show one or two values
	boolean twoSeries = false;
	
	/**
	 * Selects the session cache to search when an id is not in nodes.
	 */
	int registryIndex;
	
	//names in transactions may be not unique
	HashSet<String> usedNames = new HashSet<String>();
	
	public TimelineDialog(ArrayList<TranRecord> list, JTable table,HashMap<Integer, ResourceInfo> nodes, 
			boolean twoSeries, int registryIndex) {
		this.nodes = nodes; // map from node id to node
	
		this.twoSeries = twoSeries;
		this.registryIndex = registryIndex;
		
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		
		//one or two series depending on twoSeries
		CategoryDataset data = (twoSeries)?buildSplitDataset(list,table):buildSimpleDataset(list,table);
		
		// The title uses categoryCount, which is final only after the dataset line above has run.
		String name = Resources.bundle.getString("timelineChart");
		StringBuilder sb = new StringBuilder(160);
		sb.append(name);
		sb.append(" ---- ");
		sb.append(" (number = ").append(categoryCount).append(")");
		setTitle(sb.toString());
		
		// Allows 40 pixels plus 25 per category. Ten categories give 290, which the floor below
		// raises to 300.
		int height = 40 + 25 * categoryCount;
		int maxHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		
		//too many values displayed
		if(height > maxHeight)
		{
			height = maxHeight;
		}
		if (height < 300)
			height = 300;
		
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-20, height);
		
		// Counts how many categories fit in the height. For example, height 300 gives (300 - 40) /
		// 25 + 1 = 11 categories.
		int written = (height - 40) / 25 + 1;
		slidingData = new SlidingCategoryDataset(data, 0, written);
		
		ChartPanel chart = createPanel(slidingData);
		
		//add scroll bar for bounds
		if(written >= categoryCount )
		{
			// All categories fit, so the chart is shown without a scroll bar.
			getContentPane().add(chart, BorderLayout.CENTER);
		}
		else{
			if(written > categoryCount)
				categoryCount = written;
			// The extent is written and the maximum is categoryCount, so the value runs from 0 to
			// categoryCount - written. For example, 50 categories with 30 shown give values 0 to
			// 20, which keeps the window inside the data.
			scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, written, 0, categoryCount);
			scrollBar.getModel().addChangeListener(this);//stateChanged is called
			
			//change color of dialog for setting bounds of chart, scroll bar
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(chart, BorderLayout.CENTER);
			panel.add(scrollBar,BorderLayout.EAST);
			panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			panel.setBackground(Color.white);
			
			getContentPane().add(panel, BorderLayout.CENTER);
		}
		
		//help and close buttons at bottom
		JPanel buttons = new JPanel();
		FlowLayout flow = (FlowLayout) buttons.getLayout();
		flow.setHgap(40);
		flow.setVgap(2);
		flow.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		
		helpButton = new JButton(Resources.bundle.getString("help"));
		helpButton.addActionListener(this);
		buttons.add(helpButton);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		buttons.add(closeButton);
	}
	
	// synchronize chart and scroll bar
	public void stateChanged(ChangeEvent event) {	
		// The scroll value becomes the index of the first category shown.
		slidingData.setFirstCategoryIndex(scrollBar.getValue());
	}

	
	//one series for each plot
	public CategoryDataset buildSimpleDataset(ArrayList<TranRecord> list, JTable table)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		int length = list.size();
		for (int j = 0; j < length; j++) {
			// Column 0 holds the record's 1-based position in list. Reading the table row by row
			// makes the chart follow the table's current order.
			int index = (Integer) table.getValueAt(j, 0) - 1;
			TranRecord entry = list.get(index);
			
			// Only records with errorCount 0, 1 or 3 become bars. Others are skipped and not
			// counted.
			if(entry.errorCount == 0 || entry.errorCount == 1 || entry.errorCount == 3 )
			{
				categoryCount++;
				// okCount is used as the node id. It is looked up first in nodes, then in the
				// session cache for registryIndex.
				ResourceInfo node = nodes.get(entry.okCount);
				if (node == null) {
					node = MonitorState.sessionCacheById.get(registryIndex).get(entry.okCount);
				}

				// The key is the node's URL text, or the raw id when no node is found. A repeat
				// gets "_" plus the 1-based position, so a second "a" at index 4 becomes "a_5".
				String key = node == null ? String.valueOf(entry.okCount) : ByteFileUtil.urlText(node.url, true);
				if (usedNames.contains(key)) {
					key = key + "_" + (index + 1);
				}
				usedNames.add(key);
				
				if(node != null && node.depth >0)
				{
					// Bar length is sumTime - totalTime - depth, clamped at 0. For example, 1500 -
					// 200 - 1000 = 300. Nodes without a positive depth get 0.
					int speed = (int)(entry.sumTime - entry.totalTime - node.depth);
					if(speed < 0) speed = 0;
					dataset.addValue(speed, Resources.bundle.getString("ms"), key);
				}
				else
				{
					// A zero value still keeps a category row for the record.
					dataset.addValue(0,  Resources.bundle.getString("ms") , key);
				}
			}
		}

		return dataset;
	}

	//two series: first buffer and remaining data
	public CategoryDataset buildSplitDataset(ArrayList<TranRecord> list, JTable table)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		int length = list.size();
		for (int j = 0; j < length; j++) {
			int index = (Integer) table.getValueAt(j, 0) - 1;
			TranRecord entry = list.get(index);
			
			// This view charts only errorCount 0 and 1.
			if(entry.errorCount == 0 || entry.errorCount == 1 )
			{				
				categoryCount++;
				ResourceInfo node = nodes.get(entry.okCount);
				if (node == null) {
					node = MonitorState.sessionCacheById.get(registryIndex).get(entry.okCount);
				}
				String key = node == null ? String.valueOf(entry.okCount) : ByteFileUtil.urlText(node.url, true);
				if (usedNames.contains(key)) {
					key = key + "_" + (index + 1);
				}
				usedNames.add(key);
				
				// Two stacked segments, minTime to maxTime and maxTime to sumTime, together span sumTime -
				// minTime. For example, 0/40/100 gives 40 and 60.
				dataset.addValue(entry.maxTime - entry.minTime, Resources.bundle.getString("firstBuffer"), key);
				dataset.addValue(entry.sumTime - entry.maxTime, Resources.bundle.getString("leftData") + " -- "+ Resources.bundle.getString("ms"), key);
			}
		}
		
		return dataset;
	}
	
	// set up freechart
	public JFreeChart createChart(CategoryDataset data) {

		// Horizontal orientation puts each category on its own row, and stacking places the two
		// series end to end.
		JFreeChart chart = ChartFactory.createStackedBarChart("", "",
				"", // range axis label
				data, // data
				PlotOrientation.HORIZONTAL, // the plot orientation
				true, // legend
				true, // tooltips
				false // urls
				);

		CategoryPlot plot = (CategoryPlot)chart.getPlot();
		
		
		chart.getLegend().setItemFont(new Font("????", Font.PLAIN, 12));

		BarRenderer renderer = (BarRenderer) plot.getRenderer();

		renderer.setBarPainter(new StandardBarPainter());
		renderer.setDrawBarOutline(false);
		
		// The casts to StackedBarRenderer below need this renderer to be of that type, or they
		// throw ClassCastException.
		StackedBarValueRenderer labelRenderer = new StackedBarValueRenderer(true);
		labelRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		labelRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		plot.setRenderer(labelRenderer);
		
		// In two-series mode the first buffer is blue and the remaining data is red.
		if (twoSeries == true) {
			((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(0,
					Color.BLUE);
			((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(1,
					Color.RED);
		} 
		else {
			((StackedBarRenderer) plot.getRenderer()).setSeriesPaint(0,
					Color.BLUE);
		}
		
		// A null background lets the panel's own background show through the plot.
		plot.setBackgroundPaint(null);
		plot.setDomainGridlinePaint(Color.gray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.gray);
		plot.setRangeGridlinesVisible(true);

		((StackedBarRenderer) plot.getRenderer()).setShadowVisible(false);
		CategoryAxis domain = plot.getDomainAxis();
		domain.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));
		domain.setLabelFont(new Font("????", Font.PLAIN, 12));
		
		return chart;
	}

	//add chart into panel
	public ChartPanel createPanel(CategoryDataset data) {
		JFreeChart chart = createChart(data);
		return new ChartPanel(chart);
	}
	
	//buttons at bottom, help and close
	JButton helpButton;
	JButton closeButton;
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == closeButton) {
			// Disposing releases the dialog's window resources.
			this.dispose();
		}
		else if (ae.getSource() == helpButton) {
			// The help dialog is modal, so this call blocks until it is closed.
			ResultNotesDialog help = new ResultNotesDialog(null);
			help.setModal(true);
			help.setLocation(10, 10);
			help.setVisible(true);
		}
	}
}
