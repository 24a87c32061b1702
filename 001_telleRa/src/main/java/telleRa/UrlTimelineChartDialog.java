package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
 * 绘制timeline tab中时间线
 *
 */

public class UrlTimelineChartDialog extends JDialog implements ChangeListener, ActionListener
{
  JScrollBar scrollBar;
  
  SlidingCategoryDataset slidingDataset;
  
  int categoryCount=0;
  int extraCount = 0;
  
  boolean msMode = false;
  boolean compact = false;
  
  HashSet<String> usedLables = new HashSet<String>();
  
  JButton helpButton, closeButton;
  
  boolean simple = true;
  
  public UrlTimelineChartDialog(ArrayList<TaskStatistics> result, JTable table,
		  			boolean mode, boolean c, boolean s)
  {
    msMode = mode;
    compact = c;
    simple = s;
    
    setIconImage( Toolkit.getDefaultToolkit().createImage("resources/analysis.png") );
    
    int temp;
    int height;
    
    CategoryDataset dataset = buildDataset(result, table);
    
    StringBuilder sb = new StringBuilder(160);
    sb.append( Resources.bundle.getString("timelineChart") ).append(" ---- ");
    
    sb.append(" (number = ").append(categoryCount).append(")");
    
    setTitle(sb.toString());
    
    //每条25像素，外加40像素
    height = categoryCount*25 + 40;

    temp = (int) java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight() -20;
    if (height > temp)
      height = temp;
    if (height < 300)
      height = 300;

    setSize( (int) java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth()-20, height );
    
    int visibleCategories = (height - 40)/25  + 1;  //number of bars visible at one time
    slidingDataset = new SlidingCategoryDataset(dataset, 0, visibleCategories);
    
    ChartPanel chartPanel = createChartPanel(slidingDataset);
    
    //条目多于可见数量时加滚动条
    if (visibleCategories >= categoryCount)
    {
      getContentPane().add(chartPanel, BorderLayout.CENTER);
    }
    else
    {
      if (visibleCategories > categoryCount)
	categoryCount = visibleCategories;
      
      scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, visibleCategories, 0, categoryCount);
     
      //注册滚动条监听
      scrollBar.getModel().addChangeListener(this);
      
      JPanel pn = new JPanel(new BorderLayout());
      pn.add(chartPanel, BorderLayout.CENTER);
      pn.add(scrollBar, BorderLayout.EAST);

      pn.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      pn.setBackground(Color.white);
      
      getContentPane().add(pn, BorderLayout.CENTER);
    }
    
    JPanel pn = new JPanel();
    FlowLayout fl = (FlowLayout)pn.getLayout();
    fl.setHgap(40);
    fl.setVgap(2);
    fl.setAlignment(FlowLayout.RIGHT);
    getContentPane().add(pn, BorderLayout.SOUTH);
    
    helpButton = new JButton(Resources.bundle.getString("help"));
    helpButton.addActionListener(this);
    pn.add(helpButton);
    
    closeButton = new JButton(Resources.bundle.getString("close"));
    closeButton.addActionListener(this);
    pn.add(closeButton);
    
  }
  
  //listener for scrollbar
  public void stateChanged(ChangeEvent event)
  {
    slidingDataset.setFirstCategoryIndex(scrollBar.getValue());
  }
  
  
  /**
   * Creates a dataset based on collected data.
   *
   * @param result  the collected entries.
   * @param table   the table giving the order of the entries.
   *
   * @return A dataset.
   */
  public CategoryDataset buildDataset(ArrayList<TaskStatistics> result, JTable table)
  {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    String label;
    int maxNum = result.size();

    for(int i=0; i<maxNum; i++)
    {
	int tempInt = (Integer)table.getValueAt(i, 0) - 1;
	
	TaskStatistics temp = result.get( tempInt );
  
	//compact模式下丢弃状态为10或3的项目
	if ( compact && (temp.type == 10 || temp.type == 3) )
	    continue;
	
	long netTime = temp.totalNumber - temp.successNumber;
	
	if (netTime == 0 && !simple)
	   continue;
	
	if (temp.successNumber == 0 && simple && !msMode)
	   continue;

	categoryCount++;
	
	label = ByteFileUtil.urlText( temp.url, true );
	
	//标签重复时追加序号
	if ( usedLables.contains(label) )
	  label += "_" + (tempInt+1);  //每个数据项的标志值应该为固定不变值，而不是变化值，否则记录会重复
	
	usedLables.add(label);
	  
	if (msMode)  //毫秒
	{        
		if ( temp.rtTemp > 0 )
		{
	            int tempInt1 = (int) (temp.totalTime/( temp.successNumber == 0 ? 1 : temp.successNumber ) - temp.rtTemp);
	            if ( tempInt1 < 0 )
		      tempInt1 = 0;
	            
	            dataset.addValue(tempInt1, Resources.bundle.getString("ms"), label);
		}
		else
		{
		    dataset.addValue(0, Resources.bundle.getString("ms"), label);
		}
	}
	else
	{     
	      if (simple)
	      {
		    	//计算平均用时
		      	if (!compact)
		      	{
		      		dataset.addValue(temp.totalDNSTime/( temp.successNumber == 0 ? 1 : temp.successNumber ), "DNS", label);
		      		dataset.addValue(temp.totalTCPTLSTime/( temp.successNumber == 0 ? 1 : temp.successNumber ), "TCP+TLS+Send", label);
		      	} 
		      	
		      	dataset.addValue(temp.totalFirstBufferTime/( temp.successNumber == 0 ? 1 : temp.successNumber ), Resources.bundle.getString("firstBuffer"), label);
		      	dataset.addValue(temp.totalLeftReceiveTime/( temp.successNumber == 0 ? 1 : temp.successNumber ), 
		      	    Resources.bundle.getString("leftData") + " -- " + Resources.bundle.getString("timeMill"), label);
	      }
	      else
	      {
		      dataset.addValue(temp.failDNSTime/( netTime == 0 ? 1 : netTime ), "DNS", label);
		      dataset.addValue(temp.failTCPTLSTime/( netTime == 0 ? 1 : netTime ), "TCP+TLS+Send", label);
		      dataset.addValue(temp.failFirstBufferTime/( netTime == 0 ? 1 : netTime ), Resources.bundle.getString("firstBuffer"), label);
		      dataset.addValue(temp.failLeftReceiveTime/( netTime == 0 ? 1 : netTime ), 
			    Resources.bundle.getString("leftData") + " -- " + Resources.bundle.getString("timeMill"), label);
	      }

	}
	
    }  //end for
    
    return dataset;
  }
  
  /**
   * Creates a sample chart.
   * 
   * @param dataset  a dataset.
   * 
   * @return The chart.
   */
  public JFreeChart createChart(CategoryDataset dataset)
  {
      // create the chart...
      final JFreeChart chart = ChartFactory.createStackedBarChart(
      "",  // chart title
      "",                  // domain axis label
      "",                 // range axis label
      dataset,                  // data
      PlotOrientation.HORIZONTAL, // orientation
      true,                     // include legend
      true,                     // tooltips?
      false                     // URLs?
      );

      // get a reference to the plot for further customisation...
      CategoryPlot plot = (CategoryPlot) chart.getPlot();
      chart.getLegend().setItemFont(new Font("????", Font.PLAIN, 12));
      
      // create and configure the renderer...
      BarRenderer renderer = (BarRenderer) plot.getRenderer();
      renderer.setBarPainter(new StandardBarPainter());
      renderer.setDrawBarOutline(false);
      
      StackedBarValueRenderer r = new StackedBarValueRenderer(true);
      r.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
      r.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
      
      plot.setRenderer(r);
      
      //设定条形颜色
      if (msMode)
      {
	  ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(0,Color.BLUE);
      }
      else 
      {
	  if (compact)
	  {
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(0,Color.BLUE);
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(1,Color.RED);
	  }
	  else  //default
	  {
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(0, Color.gray);
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(1, Color.BLUE);
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(2, Color.RED);
	      ((StackedBarRenderer)plot.getRenderer()).setSeriesPaint(3, new Color(100, 240, 60) );
	  }
      }

      plot.setBackgroundPaint(null);
      plot.setDomainGridlinePaint(Color.gray);
      plot.setDomainGridlinesVisible(true);
      plot.setRangeGridlinePaint(Color.gray);
      plot.setRangeGridlinesVisible(true);
      
      //设定条形阴影（设为否）
      ((StackedBarRenderer)plot.getRenderer()).setShadowVisible(false);

      CategoryAxis domainAxis = plot.getDomainAxis();
      domainAxis.setTickLabelFont( new Font("sans-serif", Font.PLAIN, 12) );
      domainAxis.setLabelFont( new Font("????", Font.PLAIN, 12) );
      
      return chart;
  }
  
  
  /**
   * Creates a chart panel for a chart.
   * 
   * @param dataset  a dataset.
   * 
   * @return A chart panel.
   */
  public ChartPanel createChartPanel(CategoryDataset dataset)
  {
      JFreeChart chart = createChart(dataset);
      return new ChartPanel(chart);
  } 
   

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == closeButton)
    {
      dispose();
    }
    else if (e.getSource() == helpButton)
    {
      ResultNotesDialog helpDialog = new ResultNotesDialog(null);
      
      helpDialog.setModal(true);
      helpDialog.setLocation(10, 10);
      helpDialog.setVisible(true);
    }

  }
  
  
}
