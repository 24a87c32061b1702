/*
 * Swing dialog that edits one RunConfig load model and previews it as a chart built by the parent
 * TimeSeriesChartHolder. The constructor lays out four tabs (model, start, stop, online), loads
 * the stored values into them, and selects the radio buttons last, because each selection enables
 * the matching inputs. While editing, the five cap fields write back on focus loss and the two
 * combo boxes write back on change; each write calls refreshModel, which rebuilds the chart series
 * through ChartAlgorithms on the event thread. OK checks the digit fields and the cap ordering,
 * copies the chosen start, stop and online settings into the model, sets ok and disposes; cancel
 * only disposes.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * One instance listens to its own radio buttons, buttons, combo boxes and text fields. Each
 * handler tells the sources apart by reference comparison with the fields below.
 */
public class ModelDialog extends JDialog implements ItemListener, ActionListener, FocusListener{
	public static final long serialVersionUID = -2487040781002112455L;
	/**
	 * Chart holder whose axis label, data series, value range and date axis this dialog rewrites.
	 * It also supplies the chart panel shown in the dialog's center.
	 */
	TimeSeriesChartHolder parent = null;
	RunConfig model = null;
	/**
	 * Set to true only after OK passes every check. Cancel sets it to false, and closing the
	 * window leaves it false.
	 */
	public boolean ok = false;
	/**
	 * The selected index is stored as model.modelType, so the order of the seven entries built
	 * below fixes the meaning of each type number.
	 */
	JComboBox typeBox;
	JRadioButton radCaps;
	JRadioButton radUser;
	/**
	 * Holds the chooseType options for the current type. populateIncreaseBox refills it when the
	 * type is 1, 2 or 6.
	 */
	JComboBox incrBox;
	//model
	public JTextField totalCaps;
	public JTextField initCaps;
	public JTextField maxCaps;
	public JTextField keepCaps;
	/**
	 * Start choices, saved by OK as startIndex 0, 1 and 2.
	 */
	JRadioButton startNow;
	JRadioButton startFrom;
	JRadioButton startAt;
	/**
	 * Stop choices, saved by OK as stopIndex 0 to 4 in the order declared here.
	 */
	JRadioButton stopFinish;
	JRadioButton stopUser;
	JRadioButton stopPercent;
	JRadioButton stopRun;
	JRadioButton stopTime;
	/**
	 * Online choices, saved by OK as onlineIndex 0, 1 and 2.
	 */
	JRadioButton online;
	JRadioButton onlineBetw;
	JRadioButton onlineRamp;
	public JButton okButt;
	public JButton cancelButt;
	JButton btnStartTime;
	JButton btnEndTime;
	/**
	 * Read-only text; its only writer after construction is pickDateTime.
	 */
	public JTextField startTime;
	public JTextField stopAfterTime;
	public JTextField incrCaps;
	public JTextField stopAfterUsers;
	public JTextField stopAfterPercent;
	/**
	 * Labels that updateTypeFields hides or retitles to suit the selected model type.
	 */
	JLabel lblInitCaps;
	JLabel lbls;
	JLabel lblAlterCaps;
	JLabel lblKeepCaps;
	JLabel lblIncrCaps;
	JLabel lblAfterMax;
	JLabel lblTotalCaps;
	public JTextField onlineTimes;
	/**
	 * Duration inputs. Their hour, minute and second parts are switched on and off through
	 * setStopEnabled.
	 */
	TimeTextField stopSleep;
	TimeTextField startSleep;
	/**
	 * caseFile and taskView only change the window title. The model is edited directly, so a
	 * caller can read the result from it once ok is true.
	 */
	public ModelDialog(TimeSeriesChartHolder parent, 
			RunConfig model, String caseFile, boolean taskView) {
			this.parent = parent;
			// A null model is replaced by a fresh RunConfig. The dialog edits this instance in
			// place: type, peak option, cap values and picked times are written while editing, and
			// cancel does not roll them back.
			if(model == null) model = new RunConfig();
			this.model = model;
			setTitle(Resources.bundle.getString("editModel")+
					" (" + (taskView?"Task:":"Agent:") + caseFile + ")");
			// Loads the icon from a path relative to the working directory.
			setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
			setResizable(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(1000, 400);
			getContentPane().setLayout(new BorderLayout(0, 0));
			
			// Left column holding the tabs and the OK and cancel row. The chart fills the center
			// of the content pane, added further down.
			JPanel fieldPane = new JPanel();	
			fieldPane.setLayout(new BorderLayout(0,0));			
			getContentPane().add(fieldPane, BorderLayout.WEST);
			
			JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			// Fixes the tab column at 420 pixels wide. BorderLayout.WEST stretches it to the full
			// height.
			tabbedPane.setPreferredSize(new Dimension(420, 0));
			fieldPane.add(tabbedPane, BorderLayout.WEST);
						
			JPanel modelPane = new JPanel();
			tabbedPane.addTab("  "+Resources.bundle.getString("model"),
					null, modelPane, null);
			// Null layout, so every child below needs explicit bounds to appear.
			modelPane.setLayout(null);
			
			//model type
			JLabel lblModelType = new JLabel(Resources.bundle.getString("modelType")); //$NON-NLS-1$
			lblModelType.setBounds(11, 14, 73, 15);
			modelPane.add(lblModelType);
			
			typeBox = new JComboBox(new String[]{
				Resources.bundle.getString("stableCaps"),
				Resources.bundle.getString("increasing"),
				Resources.bundle.getString("decreasing"),
				Resources.bundle.getString("wave"),
				Resources.bundle.getString("oscillate"),
				Resources.bundle.getString("random"),
				Resources.bundle.getString("wavePeak")
			});
			typeBox.setBounds(80, 11, 116, 21);
			modelPane.add(typeBox);
			// The listener is attached before the stored type is selected below. That selection
			// therefore runs actionPerformed too.
			typeBox.addActionListener(this);
			
			JPanel modelDetail = new JPanel();
			modelDetail.setBorder(new LineBorder(null));
			modelDetail.setBounds(0, 39, 415, 269);
			modelPane.add(modelDetail);
			modelDetail.setLayout(null);
			
			lblTotalCaps = new JLabel(Resources.bundle.getString("totalUser")); //$NON-NLS-1$
			lblTotalCaps.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTotalCaps.setBounds(0, 23, 95, 15);
			modelDetail.add(lblTotalCaps);
			
			totalCaps = new JTextField();
			InputFilters.setDigitField(this,totalCaps);
			// Default shown when the model has no stored totalUsers.
			totalCaps.setText("10");
			totalCaps.setBounds(105, 20, 78, 21);
			modelDetail.add(totalCaps);
			String tmp0 = this.model.totalUsers;
			if(tmp0!=null){
				totalCaps.setText(tmp0);
			}
			
			lblInitCaps = new JLabel(Resources.bundle.getString("initialCaps")); //$NON-NLS-1$
			lblInitCaps.setHorizontalAlignment(SwingConstants.RIGHT);
			lblInitCaps.setBounds(200, 23, 93, 15);
			modelDetail.add(lblInitCaps);
						
			initCaps = new JTextField();
			InputFilters.setDigitField(this,initCaps);
			initCaps.setText("10");
			initCaps.setBounds(303, 20, 100, 21);
			modelDetail.add(initCaps);
			String tmp1 = this.model.caps;
			if(tmp1!=null){
				initCaps.setText(tmp1);
			}
			
			lblAlterCaps = new JLabel(Resources.bundle.getString("maxCaps")); //$NON-NLS-1$
			lblAlterCaps.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAlterCaps.setBounds(0, 64, 95, 15);
			modelDetail.add(lblAlterCaps);
			
			maxCaps = new JTextField();
			InputFilters.setDigitField(this,maxCaps);
			maxCaps.setBounds(105, 61, 78, 21);
			modelDetail.add(maxCaps);
			String tmp2 = this.model.limit;
			if(tmp2!=null){
				maxCaps.setText(tmp2);
			}
			
			lblKeepCaps = new JLabel(Resources.bundle.getString("alterFrequency")); //$NON-NLS-1$
			lblKeepCaps.setHorizontalAlignment(SwingConstants.RIGHT);
			lblKeepCaps.setBounds(200, 64, 93, 15);
			modelDetail.add(lblKeepCaps);
			
			keepCaps = new JTextField();
			InputFilters.setDigitField(this,keepCaps);
			keepCaps.setText("1");
			keepCaps.setBounds(303, 61, 100, 21);
			modelDetail.add(keepCaps);
			String tmp3 = this.model.keepTime;
			if(tmp3!=null){
				keepCaps.setText(tmp3);
			}
			
			// Seconds suffix beside keepCaps. It is hidden together with keepCaps for types 0 and
			// 7.
			lbls = new JLabel("s");
			lbls.setBounds(405, 67, 12, 15);
			modelDetail.add(lbls);
			
			lblIncrCaps = new JLabel(Resources.bundle.getString("increaseCaps")); //$NON-NLS-1$
			lblIncrCaps.setHorizontalAlignment(SwingConstants.RIGHT);
			lblIncrCaps.setBounds(0, 103, 95, 15);
			modelDetail.add(lblIncrCaps);
					
			incrCaps = new JTextField();
			InputFilters.setDigitField(this,incrCaps);
			incrCaps.setBounds(105, 100, 78, 21);
			modelDetail.add(incrCaps);
			String tmp4 = this.model.step;
			if(tmp4!=null){
				incrCaps.setText(tmp4);
			}
			
			lblAfterMax = new JLabel(Resources.bundle.getString("peakTime")); //$NON-NLS-1$
			lblAfterMax.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAfterMax.setBounds(200, 103, 93, 15);
			modelDetail.add(lblAfterMax);
			
			incrBox = new JComboBox();
			incrBox.addActionListener(this);
			incrBox.setBounds(303, 100, 110, 21);
			modelDetail.add(incrBox);	
			// The stored type is selected only after incrBox and every label exist, because the
			// selection runs actionPerformed and updateTypeFields, which touch them. An index
			// outside the seven entries makes setSelectedIndex throw. The empty catch then skips
			// updateTypeFields and keeps the first entry.
			int capsType = model.modelType;
			try{
				typeBox.setSelectedIndex(capsType);	
				updateTypeFields(capsType);
			}catch(Exception ex){}
							
			radCaps = new JRadioButton(" "+Resources.bundle.getString("caps_s")); //$NON-NLS-1$
			radCaps.addItemListener(this);
			radCaps.setBounds(230, 10, 90, 23);
			modelPane.add(radCaps);
			
			radUser = new JRadioButton(" "+Resources.bundle.getString("User_s")); //$NON-NLS-1$
			radUser.addItemListener(this);
			radUser.setBounds(324, 10, 90, 23);
			modelPane.add(radUser);
			
			ButtonGroup group1 = new ButtonGroup();
			group1.add(radCaps);
			group1.add(radUser);
			// isCaps 1 selects caps and any other value selects users. The selection fires
			// itemStateChanged, which relabels the chart at once.
			if(model.isCaps==1){
				radCaps.setSelected(true);
			}else{
				radUser.setSelected(true);
			}
			
			
			ButtonGroup startGroup = new ButtonGroup();
			ButtonGroup stopGroup = new ButtonGroup();
			ButtonGroup onlineGroup = new ButtonGroup();
			//Start Model			
			JPanel startPanel = new JPanel();
			tabbedPane.addTab("  "+Resources.bundle.getString("modelStart"), null, startPanel, null); //$NON-NLS-1$
			
			startNow = new JRadioButton(Resources.bundle.getString("startImmediately")); //$NON-NLS-1$
			startNow.setBounds(7, 7, 402, 32);
			startNow.addItemListener(this);
			startPanel.setLayout(null);
			startPanel.add(startNow);
			
			startFrom = new JRadioButton(Resources.bundle.getString("startSleep")); //$NON-NLS-1$
			startFrom.addItemListener(this);
			startFrom.setBounds(7, 44, 181, 32);
			startPanel.add(startFrom);
			
			// A stored delay is shown only when startIndex is 1; otherwise the field starts empty.
			String sta = model.startUser;
			if(model.startIndex!=1){
				sta="";
			}else if(sta==null){
				sta = "";
			}
			// Disabled at first. itemStateChanged later switches only its three parts, through
			// setStopEnabled.
			startSleep = new TimeTextField(sta);
			setStopEnabled(startSleep,false);
			startSleep.setEnabled(false);
			startSleep.setBounds(194, 51, 103, 21);
			startPanel.add(startSleep);
					
			startAt = new JRadioButton(Resources.bundle.getString("startAt")); //$NON-NLS-1$
			startAt.setBounds(7, 82, 181, 32);
			startAt.addItemListener(this);
			startPanel.add(startAt);
			
			JPanel panel_6 = new JPanel();
			panel_6.setBounds(191, 84, 224, 32);
			startPanel.add(panel_6);
			panel_6.setLayout(null);
						
			startTime =new  JTextField();
			startTime.setBounds(2, 5, 150, 21);						
			panel_6.add(startTime);	
			// Neither editable nor focusable, so a time can be entered only through the calendar
			// button.
			startTime.setEditable(false);
			startTime.setFocusable(false);
			// The stored start time is shown only when startIndex is 2.
			sta = model.startTime;
			if(model.startIndex==2){
				if(sta!=null){
					startTime.setText(sta);
				}
			}
			btnStartTime = new JButton("");
			btnStartTime.setIcon(Resources.calendarIcon);
    		btnStartTime.setBounds(155, 5, 24, 21);
    		btnStartTime.setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
    		btnStartTime.addActionListener(this);
    		panel_6.add(btnStartTime);
			// Enabled only while startAt is selected, by itemStateChanged.
			btnStartTime.setEnabled(false);
			// The group keeps one start choice selected. The deselected button's event is ignored
			// by itemStateChanged.
			startGroup.add(startNow);
			startGroup.add(startFrom);
			startGroup.add(startAt);
			
			//stop models
			JPanel stopPanel = new JPanel();
			tabbedPane.addTab("  "+Resources.bundle.getString("modelStop"), null, stopPanel, null);
			
			stopFinish = new JRadioButton(Resources.bundle.getString("stopFinish")); //$NON-NLS-1$
			stopFinish.setBounds(7, 13, 408, 21);
			stopFinish.setHorizontalAlignment(SwingConstants.LEFT);
			stopFinish.addItemListener(this);
			stopPanel.setLayout(null);
			stopPanel.add(stopFinish);
			
			stopUser = new JRadioButton(Resources.bundle.getString("stopUser")); //$NON-NLS-1$
			stopUser.setBounds(7, 43, 145, 35);
			stopUser.addItemListener(this);
			stopPanel.add(stopUser);
			
			JPanel panel_2 = new JPanel();
			panel_2.setBounds(165, 41, 250, 35);
			stopPanel.add(panel_2);
			panel_2.setLayout(null);
			
			stopAfterUsers = new JTextField();
			InputFilters.setDigitField(this,stopAfterUsers);
			stopAfterUsers.setBounds(2, 7, 55, 21);
			panel_2.add(stopAfterUsers);
			stopAfterUsers.setEnabled(false);
			// Default 0 unless the model stores a stopUser value.
			stopAfterUsers.setText("0");
			String tmp = model.stopUser;
			if(tmp!=null){
				stopAfterUsers.setText(tmp);
			}
			
			
			JLabel lblAfterUsers = new JLabel(" "+Resources.bundle.getString("stopUser2"));
			lblAfterUsers.setBounds(60, 7, 181, 21);
			panel_2.add(lblAfterUsers);
			
			// Shares the stopUser label text. The "%" label beside its field marks it as the
			// percentage choice.
			stopPercent = new JRadioButton(Resources.bundle.getString("stopUser"));
			stopPercent.setBounds(7, 82, 152, 35);
			stopPanel.add(stopPercent);
			stopPercent.addItemListener(this);
			
			JPanel panel_8 = new JPanel();
			panel_8.setBounds(165, 80, 250, 35);
			stopPanel.add(panel_8);
			panel_8.setLayout(null);
			
			stopAfterPercent = new JTextField();
			InputFilters.setDigitField(this,stopAfterPercent);
			stopAfterPercent.setBounds(2, 7, 55, 21);
			panel_8.add(stopAfterPercent);
			stopAfterPercent.setEnabled(false);
			stopAfterPercent.setText("0");
			tmp = model.stopPercent;
			if(tmp!=null){
				stopAfterPercent.setText(tmp);
			}
			
			JLabel lblAfterPercent = new JLabel("% "+Resources.bundle.getString("stopUser2"));
			lblAfterPercent.setBounds(60, 7, 183, 21);
			panel_8.add(lblAfterPercent);
					
			stopRun = new JRadioButton(Resources.bundle.getString("stopUser1"));
			stopRun.setBounds(7, 123, 152, 35);
			stopPanel.add(stopRun);
			stopRun.addItemListener(this);
			
			// The stored stop delay is shown only when stopIndex is 3.
			sta = model.onlineTime;
			if(model.stopIndex!=3){
				sta="";
			}else if(sta==null){
				sta = "";
			}
			// Shows model.onlineTime. OK writes this field back to onlineTime when stopRun is
			// selected.
			stopSleep = new TimeTextField(sta);
			setStopEnabled(stopSleep,false);
			stopSleep.setEnabled(false);
			stopSleep.setBounds(165, 130, 103, 21);
			stopPanel.add(stopSleep);
			
			stopTime = new JRadioButton(Resources.bundle.getString("stopAt"));
			stopTime.setBounds(7, 160, 150, 32);
			stopPanel.add(stopTime);
			stopTime.addItemListener(this);
			
			JPanel panel_9 = new JPanel();
			panel_9.setBounds(162, 160, 250, 32);
			stopPanel.add(panel_9);
			panel_9.setLayout(null);
						
			stopAfterTime =new  JTextField();
			stopAfterTime.setBounds(2, 5, 150, 21);						
			panel_9.add(stopAfterTime);	
			stopAfterTime.setEditable(false);
			stopAfterTime.setFocusable(false);
			// The stored stop time is shown only when stopIndex is 4.
			sta = model.stopTime;
			// startTime and stopTime are kept apart in the model, so each text field shows only
			// its own stored value.
			if(model.stopIndex==4){
				if(sta!=null){
					stopAfterTime.setText(sta);
				}
			}
			btnEndTime = new JButton("");
			btnEndTime.setIcon(Resources.calendarIcon);
    		btnEndTime.setBounds(155, 5, 24, 21);
    		btnEndTime.setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
    		btnEndTime.addActionListener(this);
    		panel_9.add(btnEndTime);
    		btnEndTime.setEnabled(false);
			
			stopGroup.add(stopFinish);
			stopGroup.add(stopUser);
			stopGroup.add(stopPercent);
			stopGroup.add(stopRun);
			stopGroup.add(stopTime);
			
					
			//online model
			JPanel onlinePanel = new JPanel();
			tabbedPane.addTab(Resources.bundle.getString("modelOnline"), null, onlinePanel, null); //$NON-NLS-1$
			onlinePanel.setLayout(null);
			online = new JRadioButton(Resources.bundle.getString("online1")); //$NON-NLS-1$
			online.setBounds(7, 7, 408, 32);
			online.addItemListener(this);
			onlinePanel.add(online);
			
			onlineBetw = new JRadioButton(Resources.bundle.getString("online2")); //$NON-NLS-1$
			onlineBetw.setBounds(7, 43, 408, 32);
			onlineBetw.addItemListener(this);
			onlinePanel.add(onlineBetw);
			
			onlineRamp = new JRadioButton(Resources.bundle.getString("online3"));//$NON-NLS-1$
			onlineRamp.setBounds(7, 79, 175, 35);
			onlineRamp.setHorizontalAlignment(SwingConstants.LEFT);
			onlineRamp.addItemListener(this);
			onlinePanel.add(onlineRamp);
			
			JPanel panel_1 = new JPanel();
			panel_1.setBounds(182, 78, 233, 35);
			onlinePanel.add(panel_1);
			panel_1.setLayout(null);
			
			onlineTimes = new JTextField();
			InputFilters.setDigitField(this,onlineTimes);
			onlineTimes.setBounds(2, 7, 66, 21);
			panel_1.add(onlineTimes);
			onlineTimes.setEnabled(false);
			// Default 1 unless the model stores loopTimes. OK reads this field only for the ramp
			// choice.
			onlineTimes.setText("1");
			tmp = model.loopTimes;
			if(tmp!=null){
				onlineTimes.setText(tmp);
			}
			
			JLabel lbltimes = new JLabel(Resources.bundle.getString("times")); //$NON-NLS-1$
			lbltimes.setBounds(76, 11, 54, 15);
			panel_1.add(lbltimes);
			
			onlineGroup.add(online);
			onlineGroup.add(onlineBetw);
			onlineGroup.add(onlineRamp);
									
			JPanel panel_3 = new JPanel();
			fieldPane.add(panel_3, BorderLayout.SOUTH);
			// Left-aligned flow with an 80 pixel gap between the OK and cancel buttons.
			panel_3.setLayout(new FlowLayout(FlowLayout.LEFT, 80, 4));
			
			okButt = new JButton(Resources.bundle.getString("ok")); //$NON-NLS-1$
			okButt.addActionListener(this);
			panel_3.add(okButt);
			
			cancelButt = new JButton(Resources.bundle.getString("cancel")); //$NON-NLS-1$
			cancelButt.addActionListener(this);
			panel_3.add(cancelButt);
			
			JPanel panel_4 = new JPanel();
			getContentPane().add(panel_4, BorderLayout.CENTER);
			panel_4.setLayout(new BorderLayout(0,0));
			
			// The chart panel comes from the parent holder, so refreshModel's changes to that
			// holder show here.
			panel_4.add(parent.createChartPanel(), BorderLayout.CENTER);
			
			// Radio selections are made only here, after every control exists. Each selection
			// fires itemStateChanged, which enables the matching inputs and would reach fields not
			// yet built. A startIndex other than 0 or 1 selects startAt.
			int startType = model.startIndex;
			if(startType==0){
				startNow.setSelected(true);
			}else if(startType==1){
				startFrom.setSelected(true);
			}else{
				startAt.setSelected(true);
			}
			// Any stopIndex outside 0 to 3 selects stopTime.
			int stopType = model.stopIndex;
			if(stopType==0){
				stopFinish.setSelected(true);
			}else if(stopType==1){
				stopUser.setSelected(true);
			}else if(stopType==2){
				stopPercent.setSelected(true);
			}else if(stopType==3){
				stopRun.setSelected(true);
			}else{
				stopTime.setSelected(true);
			}
			// An onlineIndex outside 0 to 2 leaves no online choice selected and onlineTimes
			// disabled. OK then saves onlineIndex 0.
			int onlineModel = this.model.onlineIndex;
			if(onlineModel==0){
				online.setSelected(true);
			}else if(onlineModel==1){
				onlineBetw.setSelected(true);
			}else if(onlineModel==2){
				onlineRamp.setSelected(true);
			}
			// Focus listeners are attached after every field holds its loaded value. refreshModel
			// then draws the first preview from the model as loaded.
			this.addFocusListeners();
			refreshModel(parent,model);
	}
	/**
	 * Queued with invokeLater, so the chart is always updated on the event thread. Any exception,
	 * such as a null or non-numeric totalUsers or caps, is swallowed before the series is
	 * cleared, which leaves the previous plot in place.
	 */
	public static void refreshModel(final TimeSeriesChartHolder parent,final RunConfig model){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				try{
				// Same label choice as the radCaps and radUser branches of itemStateChanged, but
				// this reads model.isCaps, which only OK updates.
				if(model.isCaps==1){
					parent.valueAxis.setLabel(Resources.bundle.getString("caps_s"));
				}else{
					parent.valueAxis.setLabel(Resources.bundle.getString("User_s"));
				}
				
				int type = model.modelType;
				// Integer.valueOf throws for null, empty or non-numeric text, which jumps to the
				// outer catch before the series is touched.
				int tc = Integer.valueOf(model.totalUsers); 
				int ic = Integer.valueOf(model.caps); 
				int mc = 0;
				int kh = 0; 
				int ih = 0;
				int ah = 0;
								
				// Types 0 and 7 use only the total and single caps values. A failing parse stops
				// at that value, so it and the ones after it stay 0; an empty limit leaves all
				// four at 0.
				if(type>0 && type!=7){
					try{
					mc = Integer.valueOf(model.limit); 
					kh = Integer.valueOf(model.keepTime); 
					ih = Integer.valueOf(model.step);
					ah = model.chooseType;
					}catch(Exception ex){}
				}
				// Cleared first so that generate's output replaces the old curve rather than
				// adding to it.
				parent.data.series.clear();
				
				// generate fills parent.data and sets ChartAlgorithms' static minValue, maxValue,
				// segmentCount and pointCount. The lines below read those statics, so they must
				// run after this call.
				ChartAlgorithms.generate(parent.data, 
					type,tc,ic, mc,kh,ih,ah);
				parent.setValueRange(ChartAlgorithms.minValue,ChartAlgorithms.maxValue,ChartAlgorithms.segmentCount);
				String timeFmt = "mm:ss";
				int step = 1;
				// The tick step grows with segmentCount: up to 15 gives 1, 20 gives 2, and 100 gives
				// 100/15 = 6.
				if(ChartAlgorithms.segmentCount>15 && ChartAlgorithms.segmentCount<30)step = 2;
				else
				if(ChartAlgorithms.segmentCount>30)step = ChartAlgorithms.segmentCount/15;
				if(step==0)step = 1;
				// The date axis spans pointCount points, labels every step-th one and formats the
				// time as minutes and seconds.
				parent.setDateAxisUnit(ChartAlgorithms.pointCount, step,timeFmt);
				}catch(Exception e0){
					 
				}
			}
		});	
	}
	
	/**
	 * radio button selection changes
	 */
	public void itemStateChanged(ItemEvent arg0) {
		// 1 is ItemEvent.SELECTED, so deselection events are ignored. Each branch therefore sets
		// the whole enabled state of its group itself.
		if(arg0.getStateChange()==1){
			if (arg0.getSource() == stopFinish) {
				// Each stop branch enables only the input that belongs to its choice and disables
				// the other three.
				stopAfterUsers.setEnabled(false);
				stopAfterPercent.setEnabled(false);
				btnEndTime.setEnabled(false);
				setStopEnabled(stopSleep,false);
			}else if(arg0.getSource() == radCaps){
				// radCaps and radUser only relabel the axis here. model.isCaps changes only when
				// OK is pressed.
				parent.valueAxis.setLabel(Resources.bundle.getString("caps_s"));
			}else if(arg0.getSource() == radUser){
				parent.valueAxis.setLabel(Resources.bundle.getString("User_s"));
			}
			else if(arg0.getSource() == stopUser){
				stopAfterUsers.setEnabled(true);
				stopAfterPercent.setEnabled(false);
				btnEndTime.setEnabled(false);
				setStopEnabled(stopSleep,false);
			}
			else if(arg0.getSource() == stopPercent){
				stopAfterUsers.setEnabled(false);
				stopAfterPercent.setEnabled(true);
				btnEndTime.setEnabled(false);
				setStopEnabled(stopSleep,false);
			}
			else if(arg0.getSource() == stopRun){
				stopAfterUsers.setEnabled(false);
				stopAfterPercent.setEnabled(false);
				btnEndTime.setEnabled(false);
				setStopEnabled(stopSleep,true);
			}
			else if(arg0.getSource() == stopTime){
				stopAfterUsers.setEnabled(false);
				stopAfterPercent.setEnabled(false);
				btnEndTime.setEnabled(true);
				setStopEnabled(stopSleep,false);
			}
			else if(arg0.getSource() == startNow){
				// Each start branch enables at most one of the calendar button and the delay
				// parts.
				btnStartTime.setEnabled(false);
				setStopEnabled(startSleep,false);
			}
			else if(arg0.getSource() == startFrom){
				setStopEnabled(startSleep,true);
				btnStartTime.setEnabled(false);
			}
			else if(arg0.getSource() == startAt){
				btnStartTime.setEnabled(true);
				setStopEnabled(startSleep,false);
			}
			else if(arg0.getSource() == online){
				// Only the ramp choice takes a repeat count.
				onlineTimes.setEnabled(false);
			}
			else if(arg0.getSource() == onlineBetw){
				onlineTimes.setEnabled(false);
			}
			else if(arg0.getSource() == onlineRamp){
				onlineTimes.setEnabled(true);
			}
		}
	}
	/**
	 * button and combo box actions
	 */
	public void actionPerformed(ActionEvent e) {
		// Also fires when the constructor selects the stored type. updateTypeFields runs on every
		// event, but the model changes only when the index differs.
		if(e.getSource()==typeBox){
			int cate = typeBox.getSelectedIndex();
			updateTypeFields(cate);
			// Only a real change redraws. The selection made during construction matches modelType,
			// so it skips the redraw.
			if(cate!=model.modelType){
				model.modelType = cate;
				refreshModel(this.parent,model);
			}
		}
		else if(e.getSource()==incrBox){
			// Also fires when populateIncreaseBox selects an entry after re-attaching the
			// listener.
			int cate = incrBox.getSelectedIndex();
			if(cate!=model.chooseType){
				model.chooseType = cate;
				refreshModel(this.parent,model);
			}
		}
		else if(e.getSource() == okButt){
			String fd = "'"+Resources.bundle.getString("totalUser")+"'";
			// An empty field passes validateField, so a blank total is accepted here.
			if(validateField(fd,totalCaps,"totalUsers")==false)return;
			// Written before the remaining checks, so it stays in the model even if a later check
			// returns.
			model.isCaps = (radCaps.isSelected()?1:0);
			int idx = typeBox.getSelectedIndex();
			// Only the warning text depends on the type. For example, type 4 names the field
			// minCaps and type 1 names it initialCaps.
			fd = "'"+Resources.bundle.getString("caps")+"'";
			if(idx==1 || idx==2)
				fd = "'"+Resources.bundle.getString("initialCaps")+"'";
			else if(idx==3 || idx==4 || idx==5|| idx==6)
				fd = "'"+Resources.bundle.getString("minCaps")+"'";
			if(validateField(fd,initCaps,"caps")==false)return;
			// Only declared; nothing below reads it.
			String xt = "";
			if(idx==2)
				fd = "'"+Resources.bundle.getString("minCaps")+"'";
			else
				fd = "'"+Resources.bundle.getString("maxCaps")+"'";
			// For the decreasing type (2), maxCaps holds the minimum, so its warning names
			// minCaps.
			if(validateField(fd,maxCaps,"limit")==false)return;
			fd = "'"+Resources.bundle.getString("alterFrequency")+"'";
			if(validateField(fd,keepCaps,"keep")==false)return;
			if(idx==1)
				fd = "'"+Resources.bundle.getString("increaseCaps")+"'";
			else if(idx==2)
				fd = "'"+Resources.bundle.getString("decreaseCaps")+"'";
			else  
				fd = "'"+Resources.bundle.getString("peakCaps")+"'";
			if(validateField(fd,incrCaps,"step")==false)return;
			
			// Reads model.caps and model.limit, which focusLost keeps in step with the fields.
			// Type 2 needs the limit not above the caps. The other listed types need caps not
			// above the limit. For example, type 1 with caps 50 and limit 20 warns and focuses
			// maxCaps.
			if((idx==1 || idx==2 || idx==3 || idx==5|| idx==6)
					&& model.caps!=null && model.caps.length()>0
					&& model.limit!=null && model.limit.length()>0){
				int tmp1 = Integer.valueOf(model.caps);
				int tmp2 = Integer.valueOf(model.limit);
				if(idx==2){
					if(tmp1<tmp2){
						InputFilters.showWarning(this, 
							"'"+Resources.bundle.getString("minCaps")+"' "+
							Resources.bundle.getString("mustSmall")+
							" '"+Resources.bundle.getString("initialCaps")+"'");
						maxCaps.requestFocus();
						return;
					}
				}else if(tmp1>tmp2){//max
					InputFilters.showWarning(this, 
							"'"+Resources.bundle.getString("initialCaps")+"' "+
							Resources.bundle.getString("mustSmall")+
							" '"+Resources.bundle.getString("maxCaps")+"'");
					maxCaps.requestFocus();
					return;
				}
			}
			//stop model		
			if(stopUser.isSelected()){
				if(validateField("'"+Resources.bundle.getString("modelStop")+"'",stopAfterUsers,"stopNum")==false)return;
			}
			model.stopUser = stopAfterUsers.getText();
			if(stopPercent.isSelected()){
				if(validateField("'"+Resources.bundle.getString("modelStop")+"'",stopAfterPercent,"stopPercent")==false)return;
			}
			model.stopPercent = stopAfterPercent.getText();
			//start time && model
			if(startAt.isSelected()){
				model.startTime = startTime.getText();
			}else if(startFrom.isSelected()){
				model.startUser = startSleep.getText();
			}
			//stop time && model
			if(stopRun.isSelected()){
				model.onlineTime = stopSleep.getText();
			}else if(stopTime.isSelected()){
				model.stopTime = stopAfterTime.getText();
			}
			//model
			model.startIndex = 0;
			if(startFrom.isSelected()){
				model.startIndex = 1;
			}else if(startAt.isSelected()){
				model.startIndex = 2;
			}
			model.stopIndex = 0;
			if(stopUser.isSelected()){
				model.stopIndex = 1;
			}else if(stopPercent.isSelected()){
				model.stopIndex = 2;
			}else if(stopRun.isSelected()){
				model.stopIndex = 3;
			}else if(stopTime.isSelected()){
				model.stopIndex = 4;
			}
			//online
			model.onlineIndex = 0;
			if(onlineBetw.isSelected()){
				model.onlineIndex = 1;
			}else if(onlineRamp.isSelected()){
				// loopTimes is validated and stored only for the ramp choice. A failed check
				// returns after onlineIndex is already set to 2.
				model.onlineIndex = 2;
				String fds = "'"+Resources.bundle.getString("modelOnline")+"'";
				if(validateField(fds,onlineTimes,"onlineTimes")==false)return;
				model.loopTimes = onlineTimes.getText();
			}
			ok = true;
			this.dispose();
		}else if(e.getSource()==cancelButt){
			ok = false;
			this.dispose();
		}else if(e.getSource()==btnStartTime){
    		pickDateTime("Start Time", 
    				model.startTime,startTime,"startTime");
    		
    	}
    	else if(e.getSource()==btnEndTime){
    		pickDateTime("Start Time", 
    				model.stopTime,stopAfterTime,"stopTime");
    		
    	}
		
	}
	/**
	 * Opens a modal DateTimeDialog seeded with st. If st is null or empty, the seed is the current
	 * time as yyyy-MM-dd HH:mm:ss. setVisible blocks until that dialog closes. A null newTime,
	 * meaning no choice, leaves both the text field and the model unchanged. Otherwise fg
	 * beginning with "stop" writes model.stopTime, and any other fg writes model.startTime.
	 */
	public void pickDateTime(String title,String st,JTextField ds,String fg){
		if(st==null || st.length()==0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			try{
				st = sdf.format(date);
			}catch(Exception ex){}
		}
		DateTimeDialog dtf = new DateTimeDialog("Start Time",st,this); 
		dtf.setModal(true);
		dtf.setVisible(true);
		if(dtf.newTime!=null){
			ds.setText(dtf.newTime);
			if(fg.startsWith("stop")){
				model.stopTime = dtf.newTime;
			}else{
				model.startTime = dtf.newTime;
			}
		}
	}
	
	/**
	 * s is the quoted field label used in the warning, and field names the value being checked.
	 * Empty text always passes. Non-matching text shows a warning, focuses tf and returns false.
	 * For "stopPercent" only, a value above 100 is clamped in the field, so 250 becomes 100 and
	 * the method still returns true.
	 */
	public boolean validateField(String s,JTextField tf,String field){
		String ds = tf.getText();
		if(ds.length()==0) return true;
		
		int numberMode = 2;
		if(InputFilters.validate(ds, numberMode)==false){
			InputFilters.showWarning(this, s+" "+
					Resources.bundle.getString("onlyDigit")); //$NON-NLS-1$
			tf.requestFocus();
			return false;
		}else{
			if(field.equals("stopPercent")){
				int v = Integer.valueOf(ds);
				if(v>100){
					ds = "100";
					tf.setText(ds);
				}
			}
			
		}
		return true;
	}
	//type change
	public void updateTypeFields(int cate){
		if(cate==0 || cate==7){
			lblAlterCaps.setVisible(false);
			lblKeepCaps.setVisible(false);
			lbls.setVisible(false);
			lblIncrCaps.setVisible(false);
			maxCaps.setVisible(false);
			keepCaps.setVisible(false);
			incrCaps.setVisible(false);
			lblAfterMax.setVisible(false);
			incrBox.setVisible(false);
			lblInitCaps.setText(Resources.bundle.getString("caps")); 
		}
		else if(cate==1 || cate==2){
			lblAlterCaps.setVisible(true);
			lblKeepCaps.setVisible(true);
			lbls.setVisible(true);
			lblIncrCaps.setVisible(true);
			maxCaps.setVisible(true);
			keepCaps.setVisible(true);
			incrCaps.setVisible(true);
			lblAfterMax.setVisible(true);
			incrBox.setVisible(true);
			lblInitCaps.setText(Resources.bundle.getString("initialCaps")); 
			if(cate==1){
				lblAlterCaps.setText(Resources.bundle.getString("maxCaps")); 
				lblIncrCaps.setText(Resources.bundle.getString("increaseCaps")); //$NON-NLS-1$
				lblAfterMax.setText(Resources.bundle.getString("afterMax")); 
			}
			else{
				lblAlterCaps.setText(Resources.bundle.getString("minCaps")); 
				lblIncrCaps.setText(Resources.bundle.getString("decreaseCaps")); //$NON-NLS-1$
				lblAfterMax.setText(Resources.bundle.getString("afterMin")); 
			}
			// Only types 1, 2 and 6 use incrBox, so only they rebuild its list.
			populateIncreaseBox(cate);
		}
		else if(cate==3 || cate==4 || cate==5){
			lblAlterCaps.setVisible(true);
			lblKeepCaps.setVisible(true);
			lbls.setVisible(true);
			lblIncrCaps.setVisible(false);
			maxCaps.setVisible(true);
			keepCaps.setVisible(true);
			incrCaps.setVisible(false);
			lblAfterMax.setVisible(false);
			incrBox.setVisible(false);
			lblInitCaps.setText(Resources.bundle.getString("minCaps")); 
			lblAlterCaps.setText(Resources.bundle.getString("maxCaps")); 
		}
		else if(cate==6){
			lblAlterCaps.setVisible(true);
			lblKeepCaps.setVisible(true);
			lbls.setVisible(true);
			lblIncrCaps.setVisible(true);
			maxCaps.setVisible(true);
			keepCaps.setVisible(true);
			incrCaps.setVisible(true);
			lblAfterMax.setVisible(true);
			incrBox.setVisible(true);
			lblInitCaps.setText(Resources.bundle.getString("minCaps")); 
			lblAlterCaps.setText(Resources.bundle.getString("maxCaps")); 
			lblIncrCaps.setText(Resources.bundle.getString("peakCaps"));
			lblAfterMax.setText(Resources.bundle.getString("peakTime")); 
			populateIncreaseBox(cate);
		}
	}
	public void populateIncreaseBox(int cate){
		// The listener is detached while the list is rebuilt, so the selection changes caused by
		// removeAllItems and addItem do not overwrite model.chooseType.
		incrBox.removeActionListener(this);
		// Any other cate keeps the current entries. Only the re-attach and reselect below run.
		if(cate==1){
			incrBox.removeAllItems();
			incrBox.addItem(Resources.bundle.getString("fromInitial"));
			incrBox.addItem(Resources.bundle.getString("keepMax"));
			incrBox.addItem(Resources.bundle.getString("returnInitial"));
		}
		else if(cate==2){
			incrBox.removeAllItems();
			incrBox.addItem(Resources.bundle.getString("fromInitial"));
			incrBox.addItem(Resources.bundle.getString("keepMin"));
			incrBox.addItem(Resources.bundle.getString("returnInitial"));
		}
		else if(cate==6){
			incrBox.removeAllItems();
			incrBox.addItem(Resources.bundle.getString("random"));
			incrBox.addItem(Resources.bundle.getString("halfCycle"));
			incrBox.addItem(Resources.bundle.getString("oneCycle"));
			incrBox.addItem(Resources.bundle.getString("twoCycle"));
		}
		incrBox.addActionListener(this);
		int aa = model.chooseType;
		// A stored -1, or an index past this type's list, falls back to entry 0. For example,
		// chooseType 3 from the four wave-peak entries becomes 0 when switching to the three
		// increasing entries.
		if(aa==-1 || aa>=incrBox.getItemCount())aa=0;
		// The listener is already back, so this selection reaches actionPerformed. A fallback
		// index differs from model.chooseType, so the model is updated and the chart redrawn. For
		// example, a stored -1 becomes 0, is written back and triggers refreshModel.
		incrBox.setSelectedIndex(aa);
		
	}
	/**
	 * All eight digit fields get select-all on focus. focusLost acts only on the five cap fields.
	 */
	public void addFocusListeners(){stopAfterUsers.addFocusListener(this);
		stopAfterPercent.addFocusListener(this);
		maxCaps.addFocusListener(this);
		totalCaps.addFocusListener(this);
		initCaps.addFocusListener(this);
		keepCaps.addFocusListener(this);
		incrCaps.addFocusListener(this);
		onlineTimes.addFocusListener(this);
	}
	@Override
	public void focusGained(FocusEvent fes) {
		if(fes.getSource()==stopAfterUsers){
			stopAfterUsers.selectAll();
		}
		else if(fes.getSource()==stopAfterPercent){
			stopAfterPercent.selectAll();
		}
		else if(fes.getSource()==maxCaps){
			maxCaps.selectAll();
		}
		else if(fes.getSource()==totalCaps){
			totalCaps.selectAll();
		}
		else if(fes.getSource()==initCaps){
			initCaps.selectAll();
		}
		else if(fes.getSource()==keepCaps){
			keepCaps.selectAll();
		}
		else if(fes.getSource()==incrCaps){
			incrCaps.selectAll();
		}
		else if(fes.getSource()==onlineTimes){
			onlineTimes.selectAll();
		}
	}
	@Override
	public void focusLost(FocusEvent fes) {
		if(fes.getSource()==totalCaps){
			String br = model.totalUsers;
			String br2 = totalCaps.getText();
			if((br==null && br2.length()>0) ||
					(br!=null && !br.equals(br2))){
				model.totalUsers = br2;
				refreshModel(parent,model);
			}
		}
		else if(fes.getSource()==initCaps){
			String br = model.caps;
			String br2 = initCaps.getText();
			if((br==null && br2.length()>0) ||
					(br!=null && !br.equals(br2))){
				model.caps = br2;
				refreshModel(parent,model);
			}
		}
		else if(fes.getSource()==keepCaps){
			String br = model.keepTime;
			String br2 = keepCaps.getText();
			if((br==null && br2.length()>0) ||
					(br!=null && !br.equals(br2))){
				model.keepTime = br2;
				refreshModel(parent,model);
			}
		}
		else if(fes.getSource()==incrCaps){
			String br = model.step;
			String br2 = incrCaps.getText();
			if((br==null && br2.length()>0) ||
					(br!=null && !br.equals(br2))){
				model.step = br2;
				refreshModel(parent,model);
			}
		}
		else if(fes.getSource()==maxCaps){
			String br = model.limit;
			String br2 = maxCaps.getText();
			if((br==null && br2.length()>0) ||
					(br!=null && !br.equals(br2))){
				model.limit = br2;
				refreshModel(parent,model);
			}
		}
	}
	//enables or disables the parts of a duration field
	public void setStopEnabled(TimeTextField ds,boolean flag){
		ds.hourField.setEnabled(flag);
		ds.minuteField.setEnabled(flag);
		ds.secondField.setEnabled(flag);
	}
}
