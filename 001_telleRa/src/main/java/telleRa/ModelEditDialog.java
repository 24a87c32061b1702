/*
 * Edits one TestConfig through a Swing dialog. The left side holds tabs for the load model,
 * transactions, rendezvous, start and stop conditions and a threshold view, and the right side
 * shows the owner's chart. Combo actions and focus loss on the model fields write into config at
 * once and call refreshOwner, which redraws the chart on the event thread from config alone.
 * Start, stop and online choices, the iteration count and the cycle time reach config only when OK
 * passes its checks in order, and a failed check returns with the dialog still open. Cancel only
 * sets confirmed to false and disposes, so values already written by the immediate handlers stay
 * in config.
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
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own item, action, focus and change listener, so each handler tells controls
 * apart by comparing the event source by identity.
 */
public class ModelEditDialog extends JDialog implements ItemListener, ActionListener,
		FocusListener,ChangeListener{

	public static final long serialVersionUID = -2487040781002112455L;
	/**
	 * Chart holder whose data series, value axis and date axis are rewritten by refreshOwner; it
	 * also supplies the chart panel placed on the right.
	 */
	TimeSeriesChartHolder owner=null;
	/**
	 * The configuration being edited, shared by every handler; after the constructor it is not
	 * null.
	 */
	TestConfig config=null;
	/**
	 * Set to true only by the OK branch after every check passes, and to false by Cancel; it is
	 * read after the dialog has been disposed.
	 */
	public boolean confirmed=false;
	JLabel modelTypeLabel,iterationLabel;
	/**
	 * The model-type index (0 to 6) is mirrored in config.modelType, and the sub-option index is
	 * mirrored in config.chooseType.
	 */
	JComboBox modelTypeCombo,subOptionCombo;
	
	public JTextField  stopTimeField,stopNumField,stopPercentField;
	public JTextField startTimeField;
	JPanel cycleTimePanel;
	JButton modelHelpButton;
	JRadioButton stopFinishRadio,stopUserRadio,stopPercentRadio,stopAfterRadio,stopAtRadio;
	JRadioButton startImmediatelyRadio,startSleepRadio,startAtRadio;
	JRadioButton onlineRadio1,onlineRadio2,onlineRadio3;
	JComboBox<String> onlineUnitCombo;
	JButton startTimePickButton,stopTimePickButton;
	public JButton okButton,cancelButton;
	/**
	 * These fields hold config.totalUsers, config.limit, config.caps, config.keepTime and
	 * config.step, in that order of the names; focusLost copies changed text back into config.
	 */
	public JTextField totalUsersField,maxCapsField,initialCapsField,alterFrequencyField,increaseCapsField;
	/**
	 * Its selected index is stored as config.isCaps: 0 is thread mode, 1 is caps and 2 is user.
	 */
	public JComboBox<String> threadModeCombo;
	JLabel totalUserLabel,initialLabel,maxLabel,alterLabel,secondsLabel,increaseLabel,peakTimeLabel;
	public JTextField onlineTimesField;
	/**
	 * Each TimeField has hours, minutes and seconds spinners, which setSpinnerEnabled switches on
	 * and off together.
	 */
	TimeField startSleepField,stopAfterField;
	/**
	 * Tab order sets the threshold tab's index, which stateChanged recomputes; adding or moving a
	 * tab means changing that index as well.
	 */
	JTabbedPane tabbedPane=new JTabbedPane();
	JPanel onlinePanel=new JPanel();
	PolicyPanel rendezvousPanel;
    public JTextField cycleTimeField;
    TransactionLoopPanel transactionPanel;
	/**
	 * Occupies the same bounds as the model-type combo, and only one of the two is visible at a
	 * time; OK stores its text as config.loopTimes.
	 */
	JTextField iterationField;
	/**
	 * The last tab; while it is selected it hosts the content pane of a QueryControlPanel.
	 */
	JPanel dstPanel=new JPanel();
    /**
     * Replaced by a new QueryControlPanel each time the threshold tab is selected; it stays null
     * until the first selection.
     */
    QueryControlPanel dstDialog;
	JLabel dstLabel;
	/**
	 * Right-hand panel holding the chart; it is hidden while the threshold tab is selected.
	 */
	JPanel contentPanel;
	/**
	 * Builds every control, seeds each from config, and then selects radios and combos so that the
	 * listeners registered earlier enable the matching inputs. uuid and isTaskMode only shape the
	 * title. updateThreadMode touches cycleTimePanel, iterationField and the model labels, so it
	 * runs only after all of them exist.
	 */
	public ModelEditDialog(TimeSeriesChartHolder owner,TestConfig config,String uuid,boolean isTaskMode) {
		
		this.owner=owner;
		// A null config is replaced by a new TestConfig, so every later field read goes through a
		// non-null object.
		if(config==null){
			config=new TestConfig();
		}
		this.config=config;
		setTitle(Resources.bundle.getString("editModel")+" ("+(isTaskMode?"Task:":"Agent:")+uuid+")");
		 setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setResizable(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1000,400);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		
		JPanel mainPanel=new JPanel();
		
		mainPanel.setLayout(new BorderLayout());
		getContentPane().add(mainPanel,BorderLayout.WEST);
		
		
		// The tab column is fixed at 420 pixels wide; stateChanged widens it to 500 for the
		// threshold tab and sets it back afterwards.
		tabbedPane.setPreferredSize(new Dimension(420, 0));  
		tabbedPane.addChangeListener(this);
		mainPanel.add(tabbedPane,BorderLayout.WEST);	
		
		JPanel modelPanel=new JPanel();
		tabbedPane.addTab("  "+Resources.bundle.getString("model"), null, modelPanel,  null);  	
		// The model tab and its settings panel use absolute bounds, so every control is positioned
		// by its setBounds call.
		modelPanel.setLayout(null);
		modelTypeLabel=new JLabel(Resources.bundle.getString("modelType"));
		modelTypeLabel.setBounds(220, 11, 73, 15);
		modelPanel.add(modelTypeLabel);
		// Item order defines the indices 0 to 6 stored in config.modelType and tested in
		// updateModeLayout, refreshOwner and the OK checks.
		modelTypeCombo=new JComboBox<String>(new String[]{Resources.bundle.getString("stableCaps"),
				Resources.bundle.getString("increasing"),Resources.bundle.getString("decreasing"),
				Resources.bundle.getString("wave"),Resources.bundle.getString("oscillate"),
				Resources.bundle.getString("random"),Resources.bundle.getString("wavePeak")});
		modelTypeCombo.setBounds(289, 8, 116, 21);
		modelPanel.add(modelTypeCombo);
		modelTypeCombo.addActionListener(this);
		
		
		iterationLabel=new JLabel(Resources.bundle.getString("iterationTimes"));
		iterationLabel.setToolTipText(Resources.bundle.getString("iterationTimesTips"));
		// Placed at the same spot as modelTypeLabel; updateThreadMode shows the iteration pair in
		// thread mode and the model-type pair otherwise.
		iterationLabel.setBounds(220, 11, 73, 15);
		modelPanel.add(iterationLabel);
		
		iterationField=new JTextField();
		InputValidator.applyDigitFilter(this, iterationField);
		iterationField.setToolTipText(Resources.bundle.getString("iterationTimesTips"));
		iterationField.setBounds(289, 8, 116, 21);
		modelPanel.add(iterationField);

		
		
		JPanel modelSettingsPanel=new JPanel();
		modelSettingsPanel.setBorder(new LineBorder(null));
		modelSettingsPanel.setBounds(0, 39, 415, 269);
		modelPanel.add(modelSettingsPanel);
		modelSettingsPanel.setLayout(null);
		
		totalUserLabel=new JLabel(Resources.bundle.getString("totalUser"));
		totalUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		totalUserLabel.setBounds(0, 23, 95, 15);
		modelSettingsPanel.add(totalUserLabel);
		
		totalUsersField = new JTextField();
		InputValidator.applyDigitFilter(this, totalUsersField);
		// The default of 10 applies only while config.totalUsers is null; the same pattern seeds
		// the caps, keep-time, limit and step fields below.
		totalUsersField.setText("10");
		totalUsersField.setBounds(105, 20, 78, 21);
		modelSettingsPanel.add(totalUsersField);
		String uUserS=config.totalUsers;
		if(uUserS!=null){
			totalUsersField.setText(uUserS);
		}
		
		initialLabel=new JLabel(Resources.bundle.getString("initialCaps"));
		initialLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		initialLabel.setBounds(200, 23, 93, 15);
		modelSettingsPanel.add(initialLabel);
		
		initialCapsField = new JTextField();
		InputValidator.applyDigitFilter(this, initialCapsField);
		initialCapsField.setText("10");
		initialCapsField.setBounds(303, 20, 100, 21);
		modelSettingsPanel.add(initialCapsField);
		String ucapS=config.caps;
		if(ucapS!=null){
			initialCapsField.setText(ucapS);
		}
		
		
		maxLabel=new JLabel(Resources.bundle.getString("maxCaps"));
		maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		maxLabel.setBounds(0, 64, 95, 15);
		modelSettingsPanel.add(maxLabel);
		
		maxCapsField = new JTextField();
		// Unlike its neighbours this field has no default text, so it stays empty when
		// config.limit is null.
		InputValidator.applyDigitFilter(this, maxCapsField);
		
		maxCapsField.setBounds(105, 61, 78, 21);
		modelSettingsPanel.add(maxCapsField);
		String umaxS=config.limit;
		if(umaxS!=null){
			maxCapsField.setText(umaxS);
		}
		
		alterLabel=new JLabel(Resources.bundle.getString("alterFrequency"));
		alterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		alterLabel.setBounds(200, 64, 93, 15);
		modelSettingsPanel.add(alterLabel);
		
		alterFrequencyField = new JTextField();
		InputValidator.applyDigitFilter(this, alterFrequencyField);
		alterFrequencyField.setText("1");
		alterFrequencyField.setBounds(303, 61, 100, 21);
		modelSettingsPanel.add(alterFrequencyField);
		String alterS=config.keepTime;
		if(alterS!=null){
			alterFrequencyField.setText(alterS);
		}
		
		// Unit label for the alter-frequency field; updateModeLayout hides and shows it together
		// with that field.
		secondsLabel=new JLabel("s");
		secondsLabel.setBounds(405, 67, 12, 15);
		modelSettingsPanel.add(secondsLabel);
		
		
		
		increaseLabel=new JLabel(Resources.bundle.getString("increaseCaps"));
		increaseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		increaseLabel.setBounds(0, 103, 95, 15);
		modelSettingsPanel.add(increaseLabel);
		
		increaseCapsField = new JTextField();
		InputValidator.applyDigitFilter(this, increaseCapsField);
		increaseCapsField.setBounds(105, 100, 78, 21);
		modelSettingsPanel.add(increaseCapsField);
		String uics=config.step;
		if(uics!=null){
			increaseCapsField.setText(uics);
		}
		
		
		peakTimeLabel=new JLabel(Resources.bundle.getString("peakTime"));
		peakTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		peakTimeLabel.setBounds(200, 103, 93, 15);
		modelSettingsPanel.add(peakTimeLabel);
		
		
		
		// Created without items; fillSubOptions fills it for model types 1, 2 and 6 and detaches
		// this listener while doing so.
		subOptionCombo=new JComboBox();
		subOptionCombo.addActionListener(this);
		subOptionCombo.setBounds(303, 100, 110, 21);
		modelSettingsPanel.add(subOptionCombo);
		
		modelHelpButton=new JButton(Resources.bundle.getString("modelHelp"));
		modelHelpButton.addActionListener(this);
		modelHelpButton.setBounds(143, 175, 123, 23);	
		
		
		JLabel maxDesLabel = new JLabel("<html><body>"+Resources.bundle.getString("modelDes10")+"</body></html>");
		maxDesLabel.setBounds(10, 205, 393, 54);
		modelSettingsPanel.add(maxDesLabel);
		
		
		
		JLabel modelLabel=new JLabel(Resources.bundle.getString("model"));
		modelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		modelLabel.setBounds(0, 11, 65, 15);
		modelPanel.add(modelLabel);
		
		// When RunRecentFiles.licenseState() is positive, only the thread option is offered, so only
		// index 0 of config.isCaps can be selected at the end of the constructor.
		if(RunRecentFiles.licenseState()>0){
			threadModeCombo=new JComboBox<String>(new String[]{Resources.bundle.getString("threadModel")});
		}else{
			threadModeCombo=new JComboBox<String>(new String[]{Resources.bundle.getString("threadModel"),
				Resources.bundle.getString("caps_s"),
				Resources.bundle.getString("User_s")});     
		}
		threadModeCombo.addActionListener(this);
		threadModeCombo.setBounds(75, 8, 124, 21);
		modelPanel.add(threadModeCombo);
		int modelType=config.modelType;
		
		// config.modelType may be 7, which updateModeLayout treats like 0, but this combo only has
		// indices 0 to 6. In that case setSelectedIndex throws and the layout update is skipped.
		try{
			modelTypeCombo.setSelectedIndex(modelType);
			updateModeLayout(modelType);	
		}catch(Exception cce){}
		
		
		ButtonGroup startGroup = new ButtonGroup();
		ButtonGroup stopGroup = new ButtonGroup();
		ButtonGroup onlineGroup = new ButtonGroup();

		// The panel is always built and loaded, and OK always calls its save, even when the tab
		// itself is not added.
		transactionPanel=new TransactionLoopPanel(config);

		transactionPanel.load();
		// The transaction tab appears only for a current task whose info has no multiple rows;
		// stateChanged applies the same test to locate the threshold tab.
		if(RunTaskTree.current!=null){
			if(!RunTaskTree.current.info.hasMultipleRows()){
				tabbedPane.addTab("  "+Resources.bundle.getString("transaction"), null, transactionPanel,  null);  
			}
		}
		rendezvousPanel=new PolicyPanel();
		rendezvousPanel.load(config);	
		tabbedPane.addTab("  "+Resources.bundle.getString("rendezvous"), null, rendezvousPanel,  null);  			
		
		JPanel startPanel=new JPanel();
		tabbedPane.addTab("  "+Resources.bundle.getString("modelStart"), null, startPanel,  null);  
		
		startImmediatelyRadio = new JRadioButton(Resources.bundle.getString("startImmediately"));
		startImmediatelyRadio.setBounds(7, 7, 402, 32);
		startImmediatelyRadio.addItemListener(this);
		startPanel.setLayout(null);
		startPanel.add(startImmediatelyRadio);
		
 
		startSleepRadio = new JRadioButton(Resources.bundle.getString("startSleep"));
		startSleepRadio.addItemListener(this);
		startSleepRadio.setBounds(7, 44, 181, 32);
		startPanel.add(startSleepRadio);
		// The stored sleep value is shown only when the saved start choice is the sleep option
		// (index 1); otherwise the field starts empty.
		String sleepValue="";
		if(config.startIndex==1){
			if(config.startDate!=null){
				sleepValue=config.startDate;
			}
		}
		startSleepField = new TimeField(sleepValue);
		// Both the spinners and the field start disabled; selecting the sleep radio later
		// re-enables only the spinners.
		setSpinnerEnabled(startSleepField,false);
		startSleepField.setEnabled(false);
		startSleepField.setBounds(194, 51, 103, 21);
		startPanel.add(startSleepField);
		
		startAtRadio = new JRadioButton(Resources.bundle.getString("startAt"));
		startAtRadio.setBounds(7, 82, 181, 32);
		startAtRadio.addItemListener(this);
		startPanel.add(startAtRadio);
		
		JPanel startAtPanel=new JPanel();
		startAtPanel.setBounds(191, 84, 224, 32);
		startPanel.add(startAtPanel);
		startAtPanel.setLayout(null);	
		
		startTimeField = new JTextField();
		startTimeField.setBounds(2, 5, 150, 21);
		startAtPanel.add(startTimeField);
		// The field is neither editable nor focusable, so pickTime is the only path that changes
		// its text.
		startTimeField.setEditable(false);
		startTimeField.setFocusable(false);
		
		String st=config.startTime;
		// The saved start time is shown only for start index 2, the start-at option.
		if(config.startIndex==2){
			if(st!=null){
				startTimeField.setText(st);
			}
		}
		
		startTimePickButton = new JButton("");
		startTimePickButton.setIcon(Resources.calendarIcon);
		startTimePickButton.setBounds(155, 5, 24, 21);
		startTimePickButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null, null)); 

		startTimePickButton.addActionListener(this);
		startAtPanel.add(startTimePickButton);
		startTimePickButton.setEnabled(false);
		
		startGroup.add(startImmediatelyRadio);
		startGroup.add(startSleepRadio);
		startGroup.add(startAtRadio);
		

		
		JPanel stopPanel=new JPanel();
		tabbedPane.addTab("  "+Resources.bundle.getString("modelStop"), null, stopPanel,  null);  
		
		 stopFinishRadio = new JRadioButton(Resources.bundle.getString("stopFinish"));
		 stopFinishRadio.setBounds(7, 13, 408, 21);
		 stopFinishRadio.setHorizontalAlignment(SwingConstants.LEFT);
		 stopFinishRadio.addItemListener(this);
		 stopPanel.setLayout(null);
		 stopPanel.add(stopFinishRadio);
		
		 stopUserRadio = new JRadioButton(Resources.bundle.getString("stopUser"));
		 stopUserRadio.setBounds(7, 43, 145, 35);
		 stopUserRadio.addItemListener(this);
		 stopPanel.add(stopUserRadio);
		
		JPanel stopNumPanel=new JPanel();
		stopNumPanel.setBounds(165, 41, 250, 35);
		stopPanel.add(stopNumPanel);
		stopNumPanel.setLayout(null);
		
		stopNumField = new JTextField();
		InputValidator.applyDigitFilter(this, stopNumField);
		stopNumField.setBounds(2, 7, 55, 21);
		stopNumPanel.add(stopNumField);
		stopNumField.setEnabled(false);
		stopNumField.setText("0");
		// Seeded whatever the saved stop index is; OK writes this text back to config.stopUser
		// regardless of which stop radio is chosen.
		String stopNumValue=config.stopUser;
		if(stopNumValue!=null){
			stopNumField.setText(stopNumValue);
		}
		JLabel stopUser2Label=new JLabel(" "+Resources.bundle.getString("stopUser2"));
		stopUser2Label.setBounds(60, 7, 181, 21);
		stopNumPanel.add(stopUser2Label);
		
		
		 // Shares the stopUser label text with stopUserRadio; the "%" on the label beside it marks
		 // the percentage variant.
		 stopPercentRadio = new JRadioButton(Resources.bundle.getString("stopUser"));
		 stopPercentRadio.setBounds(7, 82, 152, 35);
		 stopPanel.add(stopPercentRadio);
		 stopPercentRadio.addItemListener(this);
		 
		 JPanel stopPercentPanel=new JPanel();
		 stopPercentPanel.setBounds(165, 80, 250, 35);
			stopPanel.add(stopPercentPanel);
			stopPercentPanel.setLayout(null);
			
			stopPercentField = new JTextField();
			InputValidator.applyDigitFilter(this, stopPercentField);
			stopPercentField.setBounds(2, 7, 55, 21);
			stopPercentPanel.add(stopPercentField);
			stopPercentField.setEnabled(false);
			stopPercentField.setText("0");
			String stopPercentValue=config.stopPercent;
			if(stopPercentValue!=null){
				stopPercentField.setText(stopPercentValue);
			}		
			JLabel stopPercentLabel=new JLabel("% "+Resources.bundle.getString("stopUser2"));
			stopPercentLabel.setBounds(60, 7, 183, 21);
			stopPercentPanel.add(stopPercentLabel);
			
		 stopAfterRadio = new JRadioButton(Resources.bundle.getString("stopUser1"));
		 stopAfterRadio.setBounds(7, 123, 152, 35);
		 stopPanel.add(stopAfterRadio);
		 stopAfterRadio.addItemListener(this);
		 
		 String stopSleepValue="";
			// The stored delay is shown only when the saved stop index is 3, the stop-after
			// option.
			if(config.stopIndex==3){
				if(config.stopDate!=null){
					stopSleepValue=config.stopDate;
				}
			}			 
		 stopAfterField = new TimeField(stopSleepValue);
		 setSpinnerEnabled(stopAfterField,false);
		 stopAfterField.setEnabled(false);
		 stopAfterField.setBounds(165, 130, 103, 21);
			stopPanel.add(stopAfterField);
			
			stopAtRadio = new JRadioButton(Resources.bundle.getString("stopAt"));
			stopAtRadio.setBounds(7, 160, 150, 32);
			stopPanel.add(stopAtRadio);
			stopAtRadio.addItemListener(this);
			
			JPanel stopAtPanel=new JPanel();
			stopAtPanel.setBounds(162, 160, 250, 32);
			stopPanel.add(stopAtPanel);
			stopAtPanel.setLayout(null);
			
			stopTimeField = new JTextField();
			stopTimeField.setBounds(2, 5, 150, 21);
			stopAtPanel.add(stopTimeField);
			stopTimeField.setEditable(false);
			stopTimeField.setFocusable(false);
			
			// st is reused, now holding the stop time, which is shown only for stop index 4.
			st=config.stopTime;
			if(config.stopIndex==4){
				if(st!=null){
					stopTimeField.setText(st);
				}
			}			
			
			stopTimePickButton = new JButton("");
			stopTimePickButton.setIcon(Resources.calendarIcon);
			stopTimePickButton.setBounds(155, 5, 24, 21);
			stopTimePickButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null, null)); 

			stopTimePickButton.addActionListener(this);
			stopAtPanel.add(stopTimePickButton);
			stopTimePickButton.setEnabled(false);
			
			stopGroup.add(stopFinishRadio);
			stopGroup.add(stopUserRadio);
			stopGroup.add(stopPercentRadio);
			stopGroup.add(stopAfterRadio);
			stopGroup.add(stopAtRadio);

		onlinePanel.setLayout(null);
			onlineRadio1 = new JRadioButton(Resources.bundle.getString("online1"));
			onlineRadio1.setBounds(7, 7, 408, 32);
			onlineRadio1.addItemListener(this);
			onlinePanel.add(onlineRadio1);
			 
			onlineRadio2 = new JRadioButton(Resources.bundle.getString("online2"));
			onlineRadio2.setBounds(7, 43, 408, 32);
			onlineRadio2.addItemListener(this);
			onlinePanel.add(onlineRadio2);
					
			
			onlineRadio3 = new JRadioButton(Resources.bundle.getString("online3"));
			onlineRadio3.setBounds(7, 79, 175, 35);
			onlineRadio3.setHorizontalAlignment(SwingConstants.LEFT);
			onlineRadio3.addItemListener(this);
			onlinePanel.add(onlineRadio3);
			
			
			
			
			JPanel onlineTimesPanel=new JPanel();
			onlineTimesPanel.setBounds(182, 78, 233, 35);
			onlinePanel.add(onlineTimesPanel);
			onlineTimesPanel.setLayout(null);
			
			onlineTimesField = new JTextField();
			InputValidator.applyDigitFilter(this, onlineTimesField);
			onlineTimesField.setBounds(2, 7, 66, 21);
			onlineTimesPanel.add(onlineTimesField);
			onlineTimesField.setEnabled(false);
			onlineTimesField.setText("1");
			// config.loopTimes seeds iterationField rather than onlineTimesField, so the online
			// count always opens at its default of 1.
			String onlineTimesValue=config.loopTimes;
			if(onlineTimesValue!=null){
				iterationField.setText(onlineTimesValue);
			}
			
			onlineUnitCombo=new JComboBox<String>(new String[]{Resources.bundle.getString("second"),Resources.bundle.getString("times")});
			onlineUnitCombo.setBounds(76, 8, 80, 22);
			onlineTimesPanel.add(onlineUnitCombo);
			
			onlineGroup.add(onlineRadio1);
			onlineGroup.add(onlineRadio2);
			onlineGroup.add(onlineRadio3);	
			

			
			JLabel onlineWarnLabel = new JLabel("<html><body>"+Resources.bundle.getString("onlineWarn")+"</body></html>");

			onlineWarnLabel.setBounds(7, 190, 400, 110);
			onlinePanel.add(onlineWarnLabel);
			
			// Added to the model settings panel below the model fields; updateThreadMode makes it
			// visible only in thread mode.
			cycleTimePanel=new JPanel();
			cycleTimePanel.setLayout(null);
			cycleTimePanel.setBounds(1, 140, 413, 66);
			modelSettingsPanel.add(cycleTimePanel);
			
			JLabel cycleLabel=new JLabel(Resources.bundle.getString("cycleTime"));
			cycleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			cycleLabel.setBounds(7, 2, 186, 23);
			cycleTimePanel.add(cycleLabel);
			
			cycleTimeField = new JTextField();
			InputValidator.applyDigitFilter(this, cycleTimeField);
			cycleTimeField.setBounds(202, 2, 71, 21);
			cycleTimePanel.add(cycleTimeField);
			cycleTimeField.setColumns(10);
			
			// A null cycle time or one of "0" leaves the field empty; OK writes empty text back as
			// null.
			if(config.extraName!=null){
				if(!config.extraName.equals("0")){
				cycleTimeField.setText(config.extraName);
				}
			}
			
			JLabel msLabel=new JLabel(Resources.bundle.getString("msUnit"));
			msLabel.setBounds(280, 5, 54, 15);
			cycleTimePanel.add(msLabel);
			
			JLabel cycleDesLabel = new JLabel("<html><body>"+Resources.bundle.getString("cycleTimeDes")+"</body></html>");
			cycleDesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			cycleDesLabel.setBounds(7, 25, 402, 35);
			cycleTimePanel.add(cycleDesLabel);
			
			
			JPanel buttonPanel=new JPanel();
			mainPanel.add(buttonPanel,BorderLayout.SOUTH);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 80, 4));
			okButton=new JButton(Resources.bundle.getString("ok"));
			okButton.addActionListener(this);
			buttonPanel.add(okButton);
			
			cancelButton=new JButton(Resources.bundle.getString("cancel"));
			cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton);
			

			
			// right side
			contentPanel=new JPanel();
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			contentPanel.setLayout(new BorderLayout(0, 0));
			
			contentPanel.add(owner.createChartPanel(), BorderLayout.CENTER);
			
			// Start index 0 selects immediate start, 1 selects sleep, and any other value selects
			// start-at. Selection fires itemStateChanged, which enables that option's input.
			int start=config.startIndex;
			if(start==0){
				startImmediatelyRadio.setSelected(true);
			}else if(start==1){
				startSleepRadio.setSelected(true);
			}else{
				startAtRadio.setSelected(true);
			}	
			
			// Stop indices 0 to 3 map to their radios in order; any other value, including 4,
			// selects stop-at.
			int stop=config.stopIndex;
			if(stop==0){
				stopFinishRadio.setSelected(true);
			}else if(stop==1){
				stopUserRadio.setSelected(true);
			}else if(stop==2){
				stopPercentRadio.setSelected(true);
			}else if(stop==3){
				stopAfterRadio.setSelected(true);
			}else{
				stopAtRadio.setSelected(true);
			}					
			
			// An online index outside 0 to 2 leaves no online radio selected.
			int online=config.onlineIndex;
			if(online==0){
				onlineRadio1.setSelected(true);
			}else if(online==1){
				onlineRadio2.setSelected(true);
			}else if(online==2){
				onlineRadio3.setSelected(true);
			}
			
			// config.extraCount has to be 0 or 1 to match the two unit items.
			onlineUnitCombo.setSelectedIndex(config.extraCount);
			
			// Attached only after all initial texts are set, so seeding the fields triggers no
			// select-all or config write.
			addFocusListeners();
			
			// config.isCaps must be a valid index for the items built above; any other value makes
			// setSelectedIndex throw an IllegalArgumentException, and construction fails.
			threadModeCombo.setSelectedIndex(config.isCaps);
			// Writes the selected index back into config.isCaps and applies the thread or model
			// layout, replacing the visibility set by the earlier updateModeLayout call.
			updateThreadMode();
			
			refreshOwner(owner,config);

			dstPanel.setLayout(new BorderLayout());

			// Added last, so its index is 4 without the transaction tab and 5 with it, which are
			// the two values stateChanged tests.
			tabbedPane.addTab(Resources.bundle.getString("dstThreshold"), null, dstPanel,  null); 
	}
	
	/**
	 * Posts the redraw with invokeLater, so it reads config when it runs, not when it is called;
	 * several quick calls each redraw from the latest values. Any exception, for example
	 * Integer.valueOf on null or non-digit text, ends the run silently, and if the exception comes
	 * after the series is cleared the chart is left empty.
	 */
	public static void refreshOwner(TimeSeriesChartHolder owner,TestConfig config){  
		SwingUtilities.invokeLater(new Runnable(){
        public void run() {
        	try{
				// The axis label follows isCaps: 0 gives the thread label, 1 the caps label, and
				// any other value the user label.
				if(config.isCaps==0){
					owner.valueAxis.setLabel(Resources.bundle.getString("threadModelY"));
				}else if(config.isCaps==1){
					owner.valueAxis.setLabel(Resources.bundle.getString("caps_sY"));
				}else{
					owner.valueAxis.setLabel(Resources.bundle.getString("User_s"));
				}
				
				int modelType=config.modelType;
				int total=Integer.valueOf(config.totalUsers);
				int initial=Integer.valueOf(config.caps);
				int max=0;
				int alert=0;
				int step=0;
				int subModel=0;
				// Limit, keep time, step and sub-model are read only for model types 1 to 6. They
				// are parsed in order, so a failure on limit leaves alert, step and subModel at 0.
				if(modelType>0&&modelType!=7){
					try{
						max=Integer.valueOf(config.limit);
						alert=Integer.valueOf(config.keepTime);
						step=Integer.valueOf(config.step);
						subModel=config.chooseType;
					}catch(Exception cce){
					}
				}
								
				owner.data.series.clear();
				// Thread mode ignores modelType and draws a ramp from total, initial, limit and
				// keep time; a null or non-numeric limit throws here and ends the run.
				if(config.isCaps==0){
					alert=Integer.valueOf(config.keepTime);
					ChartAlgorithms.ramp(owner.data, total,initial, Integer.valueOf(config.limit), alert);
				}else{
					ChartAlgorithms.generate(owner.data,config.isCaps,modelType,total,initial,max,alert,step,subModel);
				}
				owner.setValueRange(ChartAlgorithms.minValue,ChartAlgorithms.maxValue,ChartAlgorithms.segmentCount);
				String unit="mm:ss";
				// Step value passed with the mm:ss unit, taken from ChartAlgorithms.segmentCount after the
				// computation. Above 15 and below 30 gives 2, above 30 gives value/15, and
				// anything else gives 1. The result is then multiplied by a positive frequency.
				// For example, 60 gives 4, and with frequency 5 gives 20; exactly 30 takes neither
				// branch and stays 1.
				int ss=1;
				if((ChartAlgorithms.segmentCount>15)&&(ChartAlgorithms.segmentCount<30)){
					ss=2;
				}else if(ChartAlgorithms.segmentCount>30){
					ss=(int)(ChartAlgorithms.segmentCount/15);
				}
				if(ss==0){
					ss=1;
				}
				// In thread mode alert is the parsed keep time. For caps or user mode with model
				// type 0 or 7 it stays 0, so ss is not scaled.
				if(alert>0){
					ss=ss*alert;
				}
				owner.setDateAxisUnit(ChartAlgorithms.pointCount, ss, unit);
        	}catch(Exception cce){
        		
        	}
        }
    });		   
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange()==ItemEvent.SELECTED){
			// Each stop radio enables its own input and disables the other three. The stop-after
			// TimeField itself stays disabled, and only its spinners change.
			if(e.getSource()==stopFinishRadio){
				stopNumField.setEnabled(false);
				stopPercentField.setEnabled(false);
				stopTimePickButton.setEnabled(false);
				setSpinnerEnabled(stopAfterField,false);
			}else if(e.getSource()==stopUserRadio){
				stopNumField.setEnabled(true);
				stopPercentField.setEnabled(false);
				stopTimePickButton.setEnabled(false);
				setSpinnerEnabled(stopAfterField,false);
			}else if(e.getSource()==stopPercentRadio){
				stopNumField.setEnabled(false);
				stopPercentField.setEnabled(true);
				stopTimePickButton.setEnabled(false);
				setSpinnerEnabled(stopAfterField,false);
			}else if(e.getSource()==stopAfterRadio){
				stopNumField.setEnabled(false);
				stopPercentField.setEnabled(false);
				stopTimePickButton.setEnabled(false);
				setSpinnerEnabled(stopAfterField,true);
			}else if(e.getSource()==stopAtRadio){
				stopNumField.setEnabled(false);
				stopPercentField.setEnabled(false);
				stopTimePickButton.setEnabled(true);
				setSpinnerEnabled(stopAfterField,false);
			}else if(e.getSource()==startImmediatelyRadio){
				startTimePickButton.setEnabled(false);
				setSpinnerEnabled(startSleepField,false);
			}else if(e.getSource()==startSleepRadio){
				setSpinnerEnabled(startSleepField,true);
				startTimePickButton.setEnabled(false);
			}else if(e.getSource()==startAtRadio){
				startTimePickButton.setEnabled(true);
				setSpinnerEnabled(startSleepField,false);
			}else if(e.getSource()==onlineRadio1){
				onlineTimesField.setEnabled(false);
			}else if(e.getSource()==onlineRadio2){
				onlineTimesField.setEnabled(false);
			}else if(e.getSource()==onlineRadio3){
				onlineTimesField.setEnabled(true);
			}
		}
	}
	
	/**
	 * Stores the thread-mode index in config.isCaps, refreshes the chart, and switches the model
	 * tab. Thread mode shows the iteration and cycle-time fields; the caps and user modes show the
	 * model type and its layout.
	 */
	public void updateThreadMode(){
		
		int selected=threadModeCombo.getSelectedIndex();
		
		config.isCaps=selected;
		
		// The refresh is queued and runs after this method returns, so it sees the isCaps just
		// stored and any modelType written below.
		refreshOwner(owner,config);
		if(selected==0){//thread
			owner.valueAxis.setLabel(Resources.bundle.getString("threadModelY"));
			cycleTimePanel.setVisible(true);

			totalUserLabel.setText(Resources.bundle.getString("threadTotal"));

			
		
			
			modelTypeCombo.setVisible(false);
			modelTypeLabel.setVisible(false);
			iterationLabel.setVisible(true);
			iterationField.setVisible(true);
			
			// Type 1's layout shows the limit, frequency and step rows. The next lines hide the
			// step row and sub-options and relabel the remaining rows for a thread ramp: initial
			// threads, added threads and seconds between additions.
			updateModeLayout(1);
			peakTimeLabel.setVisible(false);
			subOptionCombo.setVisible(false);
			increaseCapsField.setVisible(false);
			increaseLabel.setVisible(false);
			
			initialLabel.setText(Resources.bundle.getString("initialThread"));
			maxLabel.setText(Resources.bundle.getString("increaseThread"));
			alterLabel.setText(Resources.bundle.getString("increaseSecond"));			
		}else{
			
			if(selected==1){//caps
				owner.valueAxis.setLabel(Resources.bundle.getString("caps_sY"));
				cycleTimePanel.setVisible(false);
				totalUserLabel.setText(Resources.bundle.getString("totalUser"));
			
			}else{//user
				owner.valueAxis.setLabel(Resources.bundle.getString("User_s"));
				cycleTimePanel.setVisible(false);
				totalUserLabel.setText(Resources.bundle.getString("totalUser"));
			}
			// Outside thread mode, config.modelType is re-synced with the model-type combo before its
			// layout is applied.
			config.modelType=modelTypeCombo.getSelectedIndex();
			modelTypeCombo.setVisible(true);
			modelTypeLabel.setVisible(true);
			iterationLabel.setVisible(false);
			iterationField.setVisible(false);	
			// Restores the alter-frequency label, which thread mode changes to its seconds
			// wording.
			alterLabel.setText(Resources.bundle.getString("alterFrequency"));
			updateModeLayout(modelTypeCombo.getSelectedIndex());
		}	
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A model-type change always redoes the layout, but refreshes the chart only when the
		// index differs from config.modelType.
		if(e.getSource()==modelTypeCombo){
			int index=modelTypeCombo.getSelectedIndex();
			updateModeLayout(index);
			if(index!=config.modelType){
				config.modelType=index;
				refreshOwner(owner,config);
			}
		}else if(e.getSource()==threadModeCombo){
			updateThreadMode();
		}else if(e.getSource()==subOptionCombo){
			// Same pattern as the model type: the chart is refreshed only when the sub-option
			// index differs from config.chooseType.
			int value=subOptionCombo.getSelectedIndex();
			if(value!=config.chooseType){
				config.chooseType=value;
				refreshOwner(owner,config);
			}
		}else if(e.getSource()==okButton){
			// Each check returns early on failure and leaves the dialog open. validateNumber only
			// checks text; the key passed with it does not choose a config field.
			if(!validateNumber("'"+Resources.bundle.getString("totalUser")+"'",totalUsersField,"totalUsers")){
				return;
			}
			
			// Built in the constructor, so this save always runs, and a false result stops OK
			// before any further check.
			if(transactionPanel!=null){
				if(!transactionPanel.save()){
					return;
				}
			}	
			
			config.isCaps=threadModeCombo.getSelectedIndex();
			// The field name in the warning follows the model type: initial for increasing and
			// decreasing, minimum for types 3 to 6, and the plain caps name otherwise.
			String info="'"+Resources.bundle.getString("caps")+"'";
			int modelType=modelTypeCombo.getSelectedIndex();
			if(modelType==1||modelType==2){
				info="'"+Resources.bundle.getString("initialCaps")+"'";
			}else if(modelType==3||modelType==4||modelType==5||modelType==6){
				info="'"+Resources.bundle.getString("minCaps")+"'";
			}
			if(!validateNumber(info,initialCapsField,"caps")){
				return;
			}
			String limitInfo="";
			if(modelType==2){
				limitInfo="'"+Resources.bundle.getString("minCaps")+"'";
			}else{
				limitInfo="'"+Resources.bundle.getString("maxCaps")+"'";
			}
			if(!validateNumber(limitInfo,maxCapsField,"limit")){
				return;
			}

			
				// The frequency and step checks run even when those fields are hidden by the
				// current layout; empty text passes.
				if(!validateNumber("'"+Resources.bundle.getString("alterFrequency")+"'",alterFrequencyField,"keep")){
					return;
				}
				
				String increase="'Step'";
				if(modelType==1){
					increase="'"+Resources.bundle.getString("increaseCaps")+"'";
				}else if(modelType==2){
					increase="'"+Resources.bundle.getString("decreaseCaps")+"'";
				}else{
					increase="'"+Resources.bundle.getString("peakCaps")+"'";
				}
				if(!validateNumber(increase,increaseCapsField,"step")){
					return;
				}		
			
			// Only outside thread mode, and for types 1, 2, 3, 5 and 6 with both values set, are
			// config.caps and config.limit compared. Type 2 needs caps at least limit: caps 20
			// with limit 50 warns. The other types need caps at most limit: caps 50 with limit 20
			// warns.
			if(config.isCaps>0){
				if((modelType==1||modelType==2||modelType==3||modelType==5||modelType==6)
						&&config.caps!=null&&config.caps.length()>0&&config.limit!=null&&config.limit.length()>0){
					// The values come from config as last stored by focusLost, not from the field
					// text; text that Integer.valueOf rejects throws NumberFormatException here.
					int min=Integer.valueOf(config.caps);
					int max=Integer.valueOf(config.limit);
					if(modelType==2){//min
						if(min<max){
							InputValidator.showWarning(this,"'"+Resources.bundle.getString("minCaps")+"' "+Resources.bundle.getString("mustSmall")+" '"+Resources.bundle.getString("initialCaps")+"'");
							maxCapsField.requestFocus();
							return;	
						}
					}else{//max
						if(min>max){
							InputValidator.showWarning(this,"'"+Resources.bundle.getString("initialCaps")+"' "+Resources.bundle.getString("mustSmall")+" '"+Resources.bundle.getString("maxCaps")+"'");
							maxCapsField.requestFocus();
							return;	
						}
					}
				}
			}
			

			
			if(stopUserRadio.isSelected()){
				if(!validateNumber("'"+Resources.bundle.getString("modelStop")+"'",stopNumField,"stopNum")){
					return;
				}
			}
			// Stored whatever stop radio is chosen; the check above runs only when this option is
			// selected.
			config.stopUser=stopNumField.getText();
			
			if(stopPercentRadio.isSelected()){
				if(!validateNumber("'"+Resources.bundle.getString("modelStop")+"'",stopPercentField,"stopPercent")){
					return;
				}
			}
			config.stopPercent=stopPercentField.getText();

			
			// Only the selected start or stop option's value is written; values stored for the
			// other options stay in config.
			if(startAtRadio.isSelected()){
				config.startTime=startTimeField.getText();
			}else if(startSleepRadio.isSelected()){
				config.startDate=startSleepField.getText();
			}
			
			if(stopAfterRadio.isSelected()){
				config.stopDate=stopAfterField.getText();	
			}else if(stopAtRadio.isSelected()){
				config.stopTime=stopTimeField.getText();	
			}
			
			rendezvousPanel.save();
			
			
			// The index mapping mirrors the constructor's: start 0/1/2 and stop 0 to 4, in radio
			// order.
			config.startIndex=0;
			if(startSleepRadio.isSelected()){
				config.startIndex=1;
			}else if(startAtRadio.isSelected()){
				config.startIndex=2;
			}
			config.stopIndex=0;
			if(stopUserRadio.isSelected()){
				config.stopIndex=1;
			}else if(stopPercentRadio.isSelected()){
				config.stopIndex=2;
			}else if(stopAfterRadio.isSelected()){
				config.stopIndex=3;
			}else if(stopAtRadio.isSelected()){
				config.stopIndex=4;
			}
			
			// With the third online option the count is checked and stored in config.loopTimes,
			// but the assignment from iterationField below runs afterwards in every case and
			// replaces it.
			config.onlineIndex=0;
			if(onlineRadio2.isSelected()){
				config.onlineIndex=1;
			}else if(onlineRadio3.isSelected()){
				config.onlineIndex=2;
				if(!validateNumber("'"+Resources.bundle.getString("modelOnline")+"'",onlineTimesField,"onlineTimes")){
					return;
				}
				config.loopTimes=onlineTimesField.getText();
			}
			
			config.extraCount=onlineUnitCombo.getSelectedIndex();
			config.loopTimes=iterationField.getText();
			
		    // Empty cycle-time text becomes null, matching the constructor, which leaves the field
		    // empty for null or "0".
		    String ctime=cycleTimeField.getText();
		    if(ctime.length()>0){
		    	config.extraName=ctime;
		    }else{
		    	config.extraName=null;
		    }    

			

			
			confirmed=true;
			dispose();	
		}else if(e.getSource()==cancelButton){
			confirmed=false;
			dispose();
		}else if(e.getSource()==startTimePickButton){
			// The key alone decides which config field pickTime writes: a key starting with "stop"
			// writes stopTime, and any other key writes startTime.
			pickTime("Start Time",config.startTime,startTimeField,"startTime");
		}else if(e.getSource()==stopTimePickButton){
			pickTime("Start Time",config.stopTime,stopTimeField,"stopTime");
		}else if(e.getSource()==modelHelpButton){
			ModelInfoDialog dialog=new ModelInfoDialog();
			 dialog.setModal(true);
			 LicenseChecker.centerWindow(dialog,dialog.getWidth(), dialog.getHeight());
			 dialog.setVisible(true);			
		}
		
	}
	
	/**
	 * Opens the modal picker seeded with value, or with the current time as yyyy-MM-dd HH:mm:ss
	 * when value is empty. A non-null result goes into tf and straight into config before OK. Keys
	 * starting with "stop" write stopTime and all others write startTime. A null result changes nothing.
	 */
	public void pickTime(String title,String value,JTextField tf,String key){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dd=new Date();
		try{
			if(value==null||value.length()==0){
				value=sdf.format(dd);
			}
		}catch(Exception cce){
			
		}
		CalendarDialog dialog=new CalendarDialog("Start Time",value,this);
		 dialog.setModal(true);
		 dialog.setVisible(true);	
		 if(dialog.result!=null){
			 tf.setText(dialog.result);
			 if(key.startsWith("stop")){
				 config.stopTime=dialog.result;
			 }else{
				 config.startTime=dialog.result;
			 }
			 
		 }
	}
	
	/**
	 * Shows a message, focuses the field and returns false when the text fails the
	 * InputValidator.isValid(value, 2) check. Empty text always returns true.
	 */
	public boolean validateNumber(String uc,JTextField field,String key){
		
		String value=field.getText();
		if(value.length()==0){
			return true;
		}
		if(!InputValidator.isValid(value,2)){
			InputValidator.showWarning(this,uc+" "+Resources.bundle.getString("onlyDigit"));
			field.requestFocus();
			return false;	
		}else{
			if(key.equals("stopPercent")){
				if(Integer.valueOf(value)>100){
					value="100";
				}
			}
		}
		return true;
	}
	
	/**
	 * Sets visibility and wording for model types: 0 and 7 show only the initial field labelled as
	 * caps, 1 and 2 show every row, 3 to 5 drop the step row and sub-options, and 6 shows every
	 * row with peak labels. Any other type changes nothing.
	 */
	public void updateModeLayout(int type){
		if(type==0||type==7){
			maxLabel.setVisible(false);
			alterLabel.setVisible(false);
			secondsLabel.setVisible(false);
			increaseLabel.setVisible(false);
			maxCapsField.setVisible(false);
			alterFrequencyField.setVisible(false);
			increaseCapsField.setVisible(false);
			peakTimeLabel.setVisible(false);
			subOptionCombo.setVisible(false);
			initialLabel.setText(Resources.bundle.getString("caps"));
		}else if(type==1||type==2){
			maxLabel.setVisible(true);
			alterLabel.setVisible(true);
			secondsLabel.setVisible(true);
			increaseLabel.setVisible(true);
			maxCapsField.setVisible(true);
			alterFrequencyField.setVisible(true);
			increaseCapsField.setVisible(true);
			peakTimeLabel.setVisible(true);
			subOptionCombo.setVisible(true);
			initialLabel.setText(Resources.bundle.getString("initialCaps"));
			
			// Increasing uses maximum wording and decreasing uses minimum wording, which matches
			// the two directions in the OK range check.
			if(type==1){
				maxLabel.setText(Resources.bundle.getString("maxCaps"));
				increaseLabel.setText(Resources.bundle.getString("increaseCaps"));
				peakTimeLabel.setText(Resources.bundle.getString("afterMax"));
			}else{
				maxLabel.setText(Resources.bundle.getString("minCaps"));
				increaseLabel.setText(Resources.bundle.getString("decreaseCaps"));
				peakTimeLabel.setText(Resources.bundle.getString("afterMin"));
			}
			// The sub-option list is rebuilt only for types 1, 2 and 6; for types 3 to 5 the combo
			// is hidden and keeps its old items.
			fillSubOptions(type);
		}else if(type==3||type==4||type==5){
			maxLabel.setVisible(true);
			alterLabel.setVisible(true);
			secondsLabel.setVisible(true);
			increaseLabel.setVisible(false);
			maxCapsField.setVisible(true);
			alterFrequencyField.setVisible(true);
			increaseCapsField.setVisible(false);
			peakTimeLabel.setVisible(false);
			subOptionCombo.setVisible(false);
			initialLabel.setText(Resources.bundle.getString("minCaps"));
			maxLabel.setText(Resources.bundle.getString("maxCaps"));
		}else if(type==6){
			maxLabel.setVisible(true);
			alterLabel.setVisible(true);
			secondsLabel.setVisible(true);
			increaseLabel.setVisible(true);
			maxCapsField.setVisible(true);
			alterFrequencyField.setVisible(true);
			increaseCapsField.setVisible(true);
			subOptionCombo.setVisible(true);
			peakTimeLabel.setVisible(true);
			initialLabel.setText(Resources.bundle.getString("minCaps"));
			maxLabel.setText(Resources.bundle.getString("maxCaps"));
			increaseLabel.setText(Resources.bundle.getString("peakCaps"));
			peakTimeLabel.setText(Resources.bundle.getString("peakTime"));
			fillSubOptions(type);
		}
	}
	
	/**
	 * Refills the sub-option list for model types 1, 2 and 6; any other type leaves the items as
	 * they are. The listener is detached while the items change. Adding the first item to an empty
	 * combo selects it and fires an action event, which would overwrite config.chooseType with 0 and
	 * lose the stored choice.
	 */
	public void fillSubOptions(int type){
		subOptionCombo.removeActionListener(this);
		if(type==1){
			subOptionCombo.removeAllItems();
			subOptionCombo.addItem(Resources.bundle.getString("fromInitial"));
			subOptionCombo.addItem(Resources.bundle.getString("keepMax"));
			subOptionCombo.addItem(Resources.bundle.getString("returnInitial"));
		}else if(type==2){
			subOptionCombo.removeAllItems();
			subOptionCombo.addItem(Resources.bundle.getString("fromInitial"));
			subOptionCombo.addItem(Resources.bundle.getString("keepMin"));
			subOptionCombo.addItem(Resources.bundle.getString("returnInitial"));
		}else if(type==6){
			subOptionCombo.removeAllItems();
			subOptionCombo.addItem(Resources.bundle.getString("random"));
			subOptionCombo.addItem(Resources.bundle.getString("halfCycle"));
			subOptionCombo.addItem(Resources.bundle.getString("oneCycle"));
			subOptionCombo.addItem(Resources.bundle.getString("twoCycle"));
		}
		subOptionCombo.addActionListener(this);
		// A stored index of -1, or one past the end of the new list, falls back to 0. For example,
		// a stored 3 from the four peak options becomes 0 under the three increasing options. The
		// listener is attached again by now, so a fallback also writes 0 back to config.chooseType and
		// refreshes the chart.
		int selectedOption=config.chooseType;
		if(selectedOption==-1||selectedOption>=subOptionCombo.getItemCount()){
			selectedOption=0;
		}
		subOptionCombo.setSelectedIndex(selectedOption);
	}
	
	/**
	 * Only these eight fields get select-all on focus; cycleTimeField and iterationField are left
	 * out. Of these eight, focusLost writes back only the five model fields.
	 */
	public void addFocusListeners(){
		stopNumField.addFocusListener(this);
		stopPercentField.addFocusListener(this);
		maxCapsField.addFocusListener(this);
		totalUsersField.addFocusListener(this);
		initialCapsField.addFocusListener(this);
		alterFrequencyField.addFocusListener(this);
		increaseCapsField.addFocusListener(this);
		onlineTimesField.addFocusListener(this);
	}

	@Override
	public void focusGained(FocusEvent fe) {
		// Selecting all text on entry means typing replaces the value instead of appending to it.
		if(fe.getSource()==stopNumField){
			stopNumField.selectAll();
		}else if(fe.getSource()==stopPercentField){
			stopPercentField.selectAll();
		}else if(fe.getSource()==maxCapsField){
			maxCapsField.selectAll();
		}else if(fe.getSource()==totalUsersField){
			totalUsersField.selectAll();
		}else if(fe.getSource()==initialCapsField){
			initialCapsField.selectAll();
		}else if(fe.getSource()==alterFrequencyField){
			alterFrequencyField.selectAll();
		}else if(fe.getSource()==increaseCapsField){
			increaseCapsField.selectAll();
		}else if(fe.getSource()==onlineTimesField){
			onlineTimesField.selectAll();
		}
		
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// A change is detected when the stored value is null and the new text is non-empty, or
		// when the stored value differs. Null stored with empty text therefore writes nothing, and
		// any real change stores the text and queues a chart refresh.
		if(fe.getSource()==totalUsersField){
			String oldValue=config.totalUsers;
			String newValue=totalUsersField.getText();
			if((oldValue==null&&newValue.length()>0)||(oldValue!=null&&!oldValue.equals(newValue))){
				try{
					// Only the total-users field is parsed here. Text that fails to parse, such as
					// an empty field replacing "10", is stored as "0", while the field still shows
					// what was typed.
					Integer.valueOf(newValue);
				}catch(Exception cce){
					newValue="0";
				}
				config.totalUsers=newValue;
				refreshOwner(owner,config);
			}		
		}else if(fe.getSource()==initialCapsField){
			String oldValue=config.caps;
			String newValue=initialCapsField.getText();
			if((oldValue==null&&newValue.length()>0)||(oldValue!=null&&!oldValue.equals(newValue))){
				// The caps, keep-time, step and limit fields are stored as typed with no parse;
				// text that does not parse makes the queued refresh stop silently.
				config.caps=newValue;
				refreshOwner(owner,config);
			}		
		}else if(fe.getSource()==alterFrequencyField){
			String oldValue=config.keepTime;
			String newValue=alterFrequencyField.getText();
			if((oldValue==null&&newValue.length()>0)||(oldValue!=null&&!oldValue.equals(newValue))){
				config.keepTime=newValue;
				refreshOwner(owner,config);
			}		
		}else if(fe.getSource()==increaseCapsField){
			String oldValue=config.step;
			String newValue=increaseCapsField.getText();
			if((oldValue==null&&newValue.length()>0)||(oldValue!=null&&!oldValue.equals(newValue))){
				config.step=newValue;
				refreshOwner(owner,config);
			}		
		}else if(fe.getSource()==maxCapsField){
			String oldValue=config.limit;
			String newValue=maxCapsField.getText();
			if((oldValue==null&&newValue.length()>0)||(oldValue!=null&&!oldValue.equals(newValue))){
				config.limit=newValue;
				refreshOwner(owner,config);
			}		
		}
	}
	
	/**
	 * Toggles the three inner spinners together; the TimeField component itself keeps the enabled
	 * state set in the constructor.
	 */
	public void setSpinnerEnabled(TimeField spin,boolean enabled){	
		spin.hours.setEnabled(enabled);
		spin.minutes.setEnabled(enabled);
		spin.seconds.setEnabled(enabled);

	}
	
	/**
	 * Adding the first tab in the constructor also fires this, when dstDialog is still null, so
	 * nothing changes then. Leaving the threshold tab puts the chart back, hides the description,
	 * restores the 420 width and removes the query panel's content.
	 */
	public void stateChanged(ChangeEvent e) {
		int index=tabbedPane.getSelectedIndex();
		// the threshold tab moves one place right when the transaction tab is shown
		int dstIndex=4;
		if(RunTaskTree.current!=null){
			if(!RunTaskTree.current.info.hasMultipleRows()){
				dstIndex=5;
			}
		}
		if(index!=dstIndex){
			if(dstDialog!=null){
				contentPanel.setVisible(true);
				if(dstLabel!=null){
					dstLabel.setVisible(false);
				}
				// BorderLayout keeps one component for CENTER, so re-adding contentPanel displaces
				// the description label, which is also hidden above.
				getContentPane().add(contentPanel, BorderLayout.CENTER);
				tabbedPane.setPreferredSize(new Dimension(420, 0));  
				try{
				dstPanel.remove(dstDialog.getContentPane());
				}catch(Exception cce){}
			}
			return;
		}

		try {
			// Asks the monitor list's mouse listener to save all before the query panel reads it;
			// any exception, including a null shell, is ignored.
			LicenseChecker.currentShell.monitorList.mouseListener.saveAll();
		} catch (Exception e1) {
		}
		// The three-line description label is built on the first visit only and shown again on
		// later visits.
		if(dstLabel==null){
			dstLabel=new JLabel("<html><body>"+Resources.bundle.getString("dstThresholdDes1")+  
					"<br>"+
					Resources.bundle.getString("dstThresholdDes2")+
					  "<br>"+
					Resources.bundle.getString("dstThresholdDes3")+                
					"</body></html>");
		}else{
			dstLabel.setVisible(true);
		}
		
		// The chart panel stays a child of the content pane when the label takes CENTER, so it is
		// hidden as well.
		contentPanel.setVisible(false);
		getContentPane().add(dstLabel, BorderLayout.CENTER);
		tabbedPane.setPreferredSize(new Dimension(500, 0));  
		try{
			// A new query panel is built on every visit, and only its content pane is placed in
			// the tab. If construction fails the tab stays empty while the description label still
			// shows.
			dstDialog=new QueryControlPanel(LicenseChecker.currentShell.monitorList, null, LicenseChecker.debugMode, true);
			dstPanel.add(dstDialog.getContentPane(), BorderLayout.CENTER);
		}catch(Exception cce){}
	}

	
}
