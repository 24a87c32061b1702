package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

//曲线图对话框
@SuppressWarnings("serial")
public class WebChartDialog extends JDialog implements ActionListener, FocusListener{
	//过滤按钮
	JComboBox chartTypeBox;
	JComboBox resultBox;
	JButton okButton;
	
	//绘制曲线用的数据源集
	XYSeriesCollection dataset;
	
	JFreeChart chart;
	int successCount = 0;
	int failCount ;
	//y轴的标签： 毫秒
	String yAxisLabel = Resources.bundle.getString("ms");
	XYLineAndShapeRenderer renderer;
	NumberAxis rangeAxis;
	//曲线图对象
	XYPlot plot;
	JComboBox typeBox;
	//状态栏： Max Min Ave
	JLabel statsLabel;
	String baseTitle = null;
	
	public JTextField rangeStartField;
	public JLabel rangeDashLabel;
	public JTextField rangeEndField;
	public JTextField pointStepField;
	JComboBox pointLimitBox;
	int lowerBound = 0;
	/**
	 * Integer.MAX_VALUE means no upper bound; an empty or unparsable end field restores it.
	 */
	int upperBound = Integer.MAX_VALUE;
	/**
	 * Matches the first entry of pointLimitBox, so the default and the box agree until OK is
	 * pressed.
	 */
	int pointLimit = 100000;

	int minTime = 0;
	int maxTime = Integer.MAX_VALUE;
	
	public JTextField timeStartField;
	public JLabel timeDashLabel;
	public JTextField timeEndField;
	public JLabel timeUnitLabel;
	public JLabel timeRangeLabel;
	
	//成功和失败下载的数据
	ArrayList<TimeSums> successList;
	ArrayList<TimeSums> failList;
	//统计量
	SampleStats stats;
	
	boolean success;
	TaskStatistics task;
	
	//任务索引
	int index;
	String address;
	String path;
	
	JFrame owner;
	
	//一共要下载多少个点
	long total;
	
	//上次选择的曲线图---折线图
	int lastChartType = 0;
	//上次选择的类型
	int lastTypeIndex = 0;
	//上次切换的序列集合
	int lastResultIndex = 0;
	
	RunStatisticsTree firstSource;
	SettingNode secondSource;
	
	//记录当前图表范围的组件
	ChartControlPanel rangePanel;
	
	//窗口最北部的容器
	JPanel northPanel;
	
	//构造函数生成整个窗口的各大组件并设置好监听器
	public WebChartDialog(ArrayList<TimeSums> s, 
			ArrayList<TimeSums> f, SampleStats st, 
			TaskStatistics task, boolean success){
		this.successList = s;
		this.failList = f;
		this.task = task;
		this.success = success;
		this.stats = st;
		//假如下载失败，那么只显示总时间
		if(!success){
			yAxisLabel = Resources.bundle.getString("total");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.bundle.getString("urlChangeChart")).append(" -- ").append(task.getUrl());
		baseTitle = sb.toString();
		setTitle(baseTitle);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		//获取系统的分辨率和屏幕大小等， 提前布置好
		setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 40, 
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30);
		getContentPane().setLayout(new BorderLayout());
		
		//北边的组件
		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		getContentPane().add(northPanel, BorderLayout.NORTH);
		
		//设置筛选数据范围的控件
		JPanel optionsPanel = new JPanel();
		((FlowLayout)optionsPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		getContentPane().add(optionsPanel, BorderLayout.SOUTH);
		
		//设置显示方式的控件：是比的曲线图还是直方图  以及显示的种类：下载+第一次+左侧
		JPanel selectPanel = new JPanel();
		((FlowLayout)selectPanel.getLayout()).setAlignment(FlowLayout.LEFT);
	
		northPanel.add(selectPanel, BorderLayout.CENTER);
		
		//加入"成功"和"失败"的下拉列表框
		JLabel resultLabel = new JLabel(Resources.bundle.getString("successDes")+":");
		resultLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		resultLabel.setPreferredSize(new Dimension(80, 20));
		selectPanel.add(resultLabel);
		
		resultBox = new JComboBox(new String[]{Resources.bundle.getString("all"), 
				Resources.bundle.getString("successDes"), Resources.bundle.getString("isFail") });
		resultBox.setPreferredSize(new Dimension(80, 22));
		selectPanel.add(resultBox);
		// Without a failure list the result filter is hidden and gets no listener, so its index
		// stays 0 and updateChart treats the data as "all".
		if(f == null){
			resultBox.setVisible(false);
			resultLabel.setVisible(false);
		}else{
			resultBox.addActionListener(this);
		}
		
		JLabel slabel = new JLabel(Resources.bundle.getString("chart"));
		slabel.setHorizontalAlignment(SwingConstants.RIGHT);
		slabel.setPreferredSize(new Dimension(80, 22));
		selectPanel.add(slabel);
		chartTypeBox = new JComboBox(new String[]{Resources.bundle.getString("hash"), Resources.bundle.getString("line")});
		selectPanel.add(chartTypeBox);
		// The listener is added after the initial selection, so setting the index does not call
		// updateChart before any data exists.
		chartTypeBox.setSelectedIndex( MonitorState.errorCount);
		chartTypeBox.addActionListener(this);
		
		JLabel label_1 = new JLabel(Resources.bundle.getString("type")+":");
		selectPanel.add(label_1);
		
		typeBox = new JComboBox(new String[]{Resources.bundle.getString("totalTime"), 
				Resources.bundle.getString("firstBuffer"), Resources.bundle.getString("leftData"),"TCP+TLS+Send", "DNS"});
		selectPanel.add(typeBox);
		typeBox.addActionListener(this);
		
		//点击进行配置后，将会使用okButton按钮进行过滤
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		optionsPanel.add(okButton);
		
		//数值范围的配置
		optionsPanel.add(new JLabel(Resources.bundle.getString("range")+":"));
		rangeStartField = new JTextField();
		InputValidator.applyDigitFilter(this, rangeStartField);
		rangeStartField.setText("0");
		optionsPanel.add(rangeStartField);
		rangeStartField.setColumns(10);
		
		rangeDashLabel = new JLabel(" -- ");
		optionsPanel.add(rangeDashLabel);
		rangeEndField = new JTextField();
		InputValidator.applyDigitFilter(this, rangeEndField);
		optionsPanel.add(rangeEndField);
		rangeEndField.setColumns(10);
		
		optionsPanel.add(new JLabel("    "));
		//运行时间范围的配置
		optionsPanel.add(new JLabel(Resources.bundle.getString("runTimeRange")+":"));
		timeStartField = new JTextField();
		InputValidator.applyDigitFilter(this, timeStartField);
		timeStartField.setText(String.valueOf(MonitorState.activeCount));
		optionsPanel.add(timeStartField);
		timeStartField.setColumns(10);
		timeStartField.addFocusListener(this);
		
		timeDashLabel = new JLabel(" -- ");
		optionsPanel.add(timeDashLabel);
		timeEndField = new JTextField();
		InputValidator.applyDigitFilter(this, timeEndField);
		optionsPanel.add(timeEndField);
		if(MonitorState.readyCount > 0)
			timeEndField.setText(String.valueOf(MonitorState.readyCount));
		timeEndField.setColumns(10);
		timeEndField.addFocusListener(this);
		timeUnitLabel = new JLabel(Resources.bundle.getString("timeUnit"));
		optionsPanel.add(timeUnitLabel);
		timeRangeLabel = new JLabel("");
		optionsPanel.add(timeRangeLabel);
		// Needs both time fields built, because it reads their text.
		updateRangeText();
		timeRangeLabel.setPreferredSize(new Dimension(180, 20));
		
		//配置点的数目的上限
		optionsPanel.add(new JLabel(Resources.bundle.getString("pointLimit")+":"));
		pointLimitBox = new JComboBox(new String[]{"100000", "200000", "500000", "1000000", "2000000"});
		optionsPanel.add(pointLimitBox);
		
		//设置步长的控件
		optionsPanel.add(new JLabel(Resources.bundle.getString("toOnePoints")));
		pointStepField = new JTextField();
		InputValidator.applyDigitFilter(this, pointStepField);
		optionsPanel.add(pointStepField);
		pointStepField.setText("1");
		pointStepField.setColumns(10);
		
		//统计信息标签
		statsLabel = new JLabel("");
		statsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		selectPanel.add(statsLabel);
		
		//创建对应数据源和Chart控件
		dataset = new XYSeriesCollection();
		// createChart fills plot, renderer and rangeAxis, which updateChart and setSources rely
		// on. It must run before either of them.
		chart = createChart(dataset);
		ChartPanel panel = new ChartPanel(chart);
		getContentPane().add(panel, BorderLayout.CENTER);
		//假如下载失败，那么只显示总时间
		if(!success){
			label_1.setVisible(false);
			typeBox.setVisible(false);
		}
	}
	
	//记录任务的相关信息
	public void setTaskInfo(int index, String address, 
			String path, JFrame owner, long total){
		this.index = index;
		this.address = address;
		this.path = path;
		this.owner = owner;
		this.total = total;
	}
	
	//设置数据源并加入范围组件
	public void setSources(RunStatisticsTree s1, 
			SettingNode s2){
		this.firstSource = s1;
		this.secondSource = s2;
		// Reads owner, address and path, so setTaskInfo has to run first. minTime and maxTime are
		// copied as they are now; actionPerformed pushes later changes.
		this.rangePanel = new ChartControlPanel(plot, s1, s2,
				owner, address, path, minTime, maxTime);
		northPanel.add(rangePanel, BorderLayout.WEST);
	}
	
	//点击OK之后(或者选择的选项发生变化，如 折线图-->转图等)，更新图表
	public void updateChart(boolean showMessage){
		successCount = 0;
		int shownCount = 0;
		failCount = 0;
		dataset.removeAllSeries();
		XYSeries success = new XYSeries(Resources.bundle.getString("successDes"));
		int type = typeBox.getSelectedIndex();
		int xmax = 0;
		int ymax = 0;
		int size = 0;
		//判断是否需要显示成功的数据序列
		if(resultBox.getSelectedIndex() != 2){
			size = successList.size();
			for(int i=0; i<size; ++i){
				TimeSums obj = successList.get(i);
				long v = 0;
				//判断是按照第几个类型作为y坐标轴的
				if(type == 0){
					v = obj.sum1;
				}else if(type == 1){
					v = obj.sum3;
				}else if(type == 2){
					v = obj.sum2;
				}else if(type == 3){
					v = obj.sum4;
				}else if(type == 4){
					v = obj.sum5;
				}
				// Both value bounds and both time bounds are inclusive.
				if(v >= lowerBound 
						&& v <= upperBound){
					if(obj.ratio < minTime || obj.ratio > maxTime){
						continue;
					}	
					// successCount counts every match, but only the first pointLimit matches are
					// plotted; shownCount counts the plotted ones.
					++successCount;
					if(successCount <= pointLimit){
						if(ymax < v){
							ymax = (int)v;
						}
						// Takes the x of the most recently added point, so the order of
						// successList decides xmax.
						xmax = Math.round(obj.ratio);
						success.add(obj.ratio, v);
						++shownCount;
					}
				}
			}
			// Added even when empty, so the success series is always index 0 (blue) when shown.
			dataset.addSeries(success);
			renderer.setSeriesPaint(0, Color.blue);
		}
		//判断是否需要加载失败数据
		if(resultBox.getSelectedIndex() != 1){
			if(failList != null){
				XYSeries failure = new XYSeries(Resources.bundle.getString("isFail"));
				size = failList.size();
				for(int i=0; i<size; ++i){
					TimeSums obj = failList.get(i);
					long v = 0;
					if(type == 0){
						v = obj.sum1;
					}else if(type == 1){
						v = obj.sum3;
					}else if(type == 2){
						v = obj.sum2;
					}else if(type == 3){
						v = obj.sum4;
					}else if(type == 4){
						v = obj.sum5;
					}
					//只有在范围内才加入进去
					if(v >= lowerBound 
							&& v <= upperBound){
						if(obj.ratio < minTime || obj.ratio > maxTime){
							continue;
						}
						++failCount;
						if(failCount <= pointLimit){
							if(ymax < v){
								ymax = (int)v;
							}
							if(xmax < obj.ratio){
								xmax = Math.round(obj.ratio);
							}
							failure.add(obj.ratio, v);
							++shownCount;
						}
					}
				}
				dataset.addSeries(failure);
				// Failures take index 1 when the success series is present, otherwise index 0.
				if(dataset.getSeriesCount() > 1)
					renderer.setSeriesPaint(1, Color.red);
				else
					renderer.setSeriesPaint(0, Color.red);
			}
		}
		//设置坐标轴范围
		if(failList != null || dataset.getSeriesCount() > 1){
			int unit = ymax / 20;
			if(unit == 0)
				unit = 1;
			// Twice the largest plotted value, and 0..1 when no point is plotted.
			rangeAxis.setRange(0.0, Math.max(ymax+ymax, unit));
			this.plot.getDomainAxis().setRange(0.0, xmax+xmax/20+1);
		}
		// Index 0 (hash) draws points only, index 1 draws connected lines.
		if(chartTypeBox.getSelectedIndex() == 0){
			renderer.setBaseLinesVisible(false);
		}else{
			renderer.setBaseLinesVisible(true);
		}
		// The averages are over the success list, whether or not failures are shown; an empty
		// list averages 0.
		size = successList.size();
		if(size == 0)
			size = 1;
		if(type == 0){
			this.statsLabel.setText(Resources.bundle.getString("successDes")+" Max = "+stats.max1
					+", Min = "+toDisplayValue(stats.min1)+", Ave = "+(stats.total1/size));
		}else if(type == 1){
			this.statsLabel.setText(Resources.bundle.getString("successDes")+" Max = "+stats.max3
					+", Min = "+toDisplayValue(stats.min3)+", Ave = "+(stats.total3/size));
		}else if(type == 2){
			this.statsLabel.setText(Resources.bundle.getString("successDes")+" Max = "+stats.max2
					+", Min = "+toDisplayValue(stats.min2)+", Ave = "+(stats.total2/size));
		}else if(type == 3){
			this.statsLabel.setText(Resources.bundle.getString("successDes")+" Max = "+stats.max4
					+", Min = "+toDisplayValue(stats.min4)+", Ave = "+(stats.total4/size));
		}else if(type == 4){
			this.statsLabel.setText(Resources.bundle.getString("successDes")+" Max = "+stats.max5
					+", Min = "+toDisplayValue(stats.min5)+", Ave = "+(stats.total5/size));
		}
		// The failure count is left out of the title when it is zero.
		setTitle(baseTitle+" ["+Resources.bundle.getString("success")+" "
				+Resources.bundle.getString("total")+" = "+successCount+
				", "+(failCount == 0 ?"":(Resources.bundle.getString("isFail")+" "
						+Resources.bundle.getString("total")+" = "+failCount+", "))+
				Resources.bundle.getString("showPoints")+" = "+shownCount+"]");
		// Only an explicit OK shows the notice; selection changes pass false.
		if(showMessage && successCount >= pointLimit){
			AnalysisChartDialog.showLimitWarning(this);
		}
	}
	
	/**
	 * Integer.MAX_VALUE is the "no value" sentinel for a minimum and is shown as 0.
	 */
	public long toDisplayValue(long value){
		if(value == Integer.MAX_VALUE)
			return 0;
		return value;
	}
	
	//创建Chart控件
	public JFreeChart createChart(XYDataset dataset){
		JFreeChart chart = ChartFactory.createXYLineChart(
				"", 													//chart title
				Resources.bundle.getString("changeXDes"), 			//x axis label 
				yAxisLabel, 											//y axis label
                dataset, 												//data 
                PlotOrientation.VERTICAL, 
                true, 													// include legend
                true, 													// tooltips
                false													// urls 
                );
        chart.setBackgroundPaint(Color.white);
        plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setBackgroundPaint(Color.white);
        plot.getRangeAxis().setLabelFont(new Font("????", Font.BOLD,12));
        plot.getDomainAxis().setLabelFont(new Font("????", Font.BOLD,12));
        chart.getLegend().setItemFont(new Font("????", Font.BOLD,12));
        renderer = (XYLineAndShapeRenderer)plot.getRenderer();
        renderer.setBaseShapesVisible(true);
        renderer.setBaseShapesFilled(true);
        // A 2x2 marker at the origin, used for every series.
        renderer.setShape(new Rectangle(2,2));
        rangeAxis = (NumberAxis)plot.getRangeAxis();
        // Integer tick units keep the y-axis labels whole numbers.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        return chart;
	}
	
	//处理点击事件
	public void actionPerformed(ActionEvent e) {
		//假如是OK按钮被点击了， 重新筛选数据
		if(e.getSource() == okButton){
			// Each field falls back to its unbounded default when it is empty or not an integer,
			// for example "abc" or "1.5".
			String text = rangeStartField.getText().trim();
			if(text.length() == 0){
				lowerBound = 0;
			}else{
				try{
					lowerBound = Integer.valueOf(text);
				}catch(Exception ex){
					lowerBound = 0;
				}
			}
			text = rangeEndField.getText().trim();
			if(text.length() == 0){
				upperBound = Integer.MAX_VALUE;
			}else{
				try{
					upperBound = Integer.valueOf(text);
				}catch(Exception ex){
					upperBound = Integer.MAX_VALUE;
				}
			}
			text = timeStartField.getText().trim();
			if(text.length() == 0){
				minTime = 0;
			}else{
				try{
					minTime = Integer.valueOf(text);
				}catch(Exception ex){
					minTime = 0;
				}
			}
			text = timeEndField.getText().trim();
			if(text.length() == 0){
				maxTime = Integer.MAX_VALUE;
			}else{
				try{
					maxTime = Integer.valueOf(text);
				}catch(Exception ex){
					maxTime = Integer.MAX_VALUE;
				}
			}
			// rangePanel exists only after setSources, so it may still be null here.
			if(rangePanel != null){
				rangePanel.startPoint = minTime;
				rangePanel.endPoint = maxTime;
			}
			// Always parses, because the box holds only fixed numeric strings.
			pointLimit = Integer.valueOf((String)pointLimitBox.getSelectedItem());
			// Not trimmed, so text with spaces fails to parse and the step stays 1.
			String strPointStep = pointStepField.getText();
			int step = 1;
			if(strPointStep.length() != 0){
				try{
					step = Integer.valueOf(strPointStep);
				}catch(Exception ex){					
				}
			}
			// When there are more points than the limit, the data is fetched again with the
			// current filters and step. Element 0 holds successes and element 1, when present,
			// holds failures; without it the failure series disappears.
			if(total > pointLimit){
				ArrayList<ArrayList<TimeSums>> list = 
						UrlRequestDetailDialog.fetchData(
								stats, 
								success, 
								task, index, address, path, owner, 
								minTime, maxTime, 
								lowerBound, upperBound, pointLimit, 
								total, step);
				successList = list.get(0);
				if(list.size() > 1){
					failList = list.get(1);
				}else{
					failList = null;
				}
			}
			updateChart(true);
		}else if(e.getSource() == chartTypeBox){
			int index = chartTypeBox.getSelectedIndex();
			// Redraws only when the selection really changed, without the point-limit notice.
			if(index != lastChartType){
				lastChartType = index;
				updateChart(false);		
			}
		}else if(e.getSource() == typeBox){
			int index = typeBox.getSelectedIndex();
			if(index != lastTypeIndex){
				lastTypeIndex = index;
				updateChart(false);	
			}
		}else if(e.getSource() == resultBox){
			int index = resultBox.getSelectedIndex();
			if(index != lastResultIndex){
				lastResultIndex = index;
				updateChart(false);	
			}			
		}
	}
	
	/**
	 * The start is shown whenever its field has text; an unparsable start counts as 0. The end is
	 * shown only when it is positive and greater than the start.
	 */
	public void updateRangeText(){
		String tmpString = timeStartField.getText().trim();
		String s = timeEndField.getText().trim();
		int min = 0;
		try{
			min = Integer.valueOf(tmpString);
		}catch(Exception ex){}
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		if(tmpString.length() > 0){
			sb.append(ByteFileUtil.formatSeconds(min));
		}
		sb.append(" -- ");
		if(s.length() > 0){
			int max = 0;
			try{
				max = Integer.valueOf(s);
			}catch(Exception ex){}
			if(max > 0 && max > min){
				sb.append(ByteFileUtil.formatSeconds(max));		
			}
		}
		timeRangeLabel.setText(sb.toString());
	}

	/**
	 * Selecting the whole text lets typing replace the old value.
	 */
	public void focusGained(FocusEvent e) {
		if(e.getSource() == timeStartField){
			timeStartField.selectAll();
		}else if(e.getSource() == timeEndField){
			timeEndField.selectAll();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Either time field losing focus refreshes the formatted range label.
		if(e.getSource() == timeStartField){
			updateRangeText();
		}else if(e.getSource() == timeEndField){
			updateRangeText();
		}
	}
}
