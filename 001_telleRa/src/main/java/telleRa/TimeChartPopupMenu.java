package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TimeChartPopupMenu extends JPopupMenu implements ActionListener {

	JMenuItem filterItem;
	JMenuItem zoomYItem;
	JMenuItem compareItem;
	JMenuItem saveItem;
	TimeChart chart;
	RunMainFrame owner;
	public TimeChartPopupMenu(RunMainFrame owner,TimeChart chart){
		this.owner=owner;
		this.chart=chart;
		filterItem=new JMenuItem(Resources.bundle.getString("filter"),KeyEvent.VK_F);
		// Filter, zoom and compare use Ctrl+Alt with their letter; save uses Alt alone.
		filterItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		filterItem.setIcon(Resources.filterIcon);
		add(filterItem);
	
		zoomYItem=new JMenuItem(Resources.bundle.getString("zoomY"),KeyEvent.VK_Z);
		zoomYItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Z, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		
		zoomYItem.setIcon(Resources.zoomIcon);
		add(zoomYItem);
		
		compareItem=new JMenuItem(Resources.bundle.getString("compareChart"),KeyEvent.VK_C);
		compareItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_C, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		compareItem.setIcon(Resources.compareIcon);
		add(compareItem);
		add(new JSeparator());
		
		saveItem=new JMenuItem(Resources.bundle.getString("saveChart"),KeyEvent.VK_S);
			saveItem.setAccelerator(KeyStroke.getKeyStroke(
	                KeyEvent.VK_S, ActionEvent.ALT_MASK));
			saveItem.setIcon(Resources.saveAsIcon);
	
			add(saveItem);
			filterItem.addActionListener(this);
			zoomYItem.addActionListener(this);
			compareItem.addActionListener(this);
			saveItem.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==filterItem){
			showRangeDialog(true);
		}else if(e.getSource()==zoomYItem){
			showRangeDialog(false);
		}else if(e.getSource()==compareItem){
			showCompareDialog();
		}else if(e.getSource()==saveItem){
			saveChart();
		}
	}
	
	/**
	 * 显示图表数据范围进行筛选
	 */
	public void showRangeDialog(boolean isFilter){
		/**
	     * 选择日期范围
	     */
	    // the time axis counts from SeriesData.BASE_TIME ms; convert its bounds to seconds from that origin
	    int firstDay =(int)(chart.domainAxis.getLowerBound()-SeriesData.BASE_TIME)/1000;
	    int lastDay=(int)(chart.domainAxis.getUpperBound()-SeriesData.BASE_TIME)/1000;
	    int offset=0;
	    // A range that starts before the origin is shifted so its first value is 0 and its span
	    // stays the same. For example, -30..90 becomes 0..120, and offset is added back to the
	    // values read from the dialog.
	    if(firstDay<0){
	    	offset=firstDay;
	    	lastDay=lastDay-offset;
	    	firstDay=0;
	    }
	    
	   
	    TimeFilterDialog chartDialog=new TimeFilterDialog((int)chart.rangeAxis.getLowerBound(),(int)chart.rangeAxis.getUpperBound(),firstDay, lastDay,isFilter);
		chartDialog.setModal(true);
		ToolConfig.centerOnAnalyser(chartDialog, chartDialog.getWidth(), chartDialog.getHeight());
		chartDialog.setVisible(true);
		if(chartDialog.confirmed){
			final int lowValue=Integer.valueOf(chartDialog.endYField.getText());
			final int highValue=Integer.valueOf(chartDialog.startYField.getText());
			final int endDay=Integer.valueOf(chartDialog.startTimeField.getText())+offset;
			// The start is read as the entered value plus one second. For example, 59 gives
			// startDay 60 and startTime BASE_TIME + 60000 when offset is 0.
			final int startDay=Integer.valueOf(chartDialog.endTimeField.getText())+1+offset;
			final long startTime=startDay*1000+SeriesData.BASE_TIME;
			final long endTime=endDay*1000+SeriesData.BASE_TIME;
			// Zoom applies the value range first and then the time range, directly on the chart.
			if(!isFilter){
				chart.setRangeY(lowValue, highValue);
				chart.setDomainBounds(startTime,endTime);
			}else{
						// Filtering runs only after this handler returns. Note that the end is
						// passed before the start, and high before low.
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {	
				owner.plotChart(true, endDay, startDay, 0.0, 0.0, highValue, lowValue);
							}
						});
			}
		}
		chartDialog=null;
	}
	
	/**
	 * 曲线比较对话框
	 */
	public void showCompareDialog(){
		CompareDialog compare=new CompareDialog(chart, chart.createPrintablePanel(), ToolConfig.analyserFrame);
		compare.setModal(true);
		ToolConfig.centerOnAnalyser(compare, compare.getWidth(), compare.getHeight());
		compare.setVisible(true);
		// The bounds are copied back every time the dialog closes, with no check of how it was
		// closed.
		this.chart.rangeAxis.setUpperBound(compare.upperBound);
		this.chart.rangeAxis.setLowerBound(compare.lowerBound);
		compare = null;
	}
	
	public void saveChart(){
		try{
			chart.chartPanel.setDefaultDirectoryForSaveAs(new File(ToolConfig.baseName));
			chart.chartPanel.doSaveAs();
		}catch(Exception ex){
			AnalysisLog.error(getCode(),"",ex);
		}
	}
	/**
	 * Code attached to errors reported from this menu.
	 */
	public String getCode(){
		return "PET131";
	}
}
