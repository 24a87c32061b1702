/*
 * Builds a Swing panel for editing one media agent's settings and keeps its widgets and the
 * agent's SettingsData in step. The constructor lays out an interface picker, the mode radios,
 * threshold check rows, a card area that switches between monitor and send options, and an IP and
 * port filter. It then attaches listeners and loads a fresh SettingsData. setAgent makes a
 * StatsNode current and loadConfig copies its options into the widgets. From then on,
 * actionPerformed and itemStateChanged write each user change back into currentAgent.options and
 * call markChanged, which raises the owning dialog's changed flag. Dependent widgets (enabled
 * fields, the visible card, label texts) are only adjusted inside itemStateChanged, so listeners
 * must be attached before any defaults are selected.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own ActionListener and ItemListener, so both handlers dispatch on e.getSource()
 * across every widget registered with them.
 */
public class MediaAgentsPanel extends JPanel implements ActionListener, ItemListener {
	/**
	 * Owning dialog; this panel sets its title and its changed flag.
	 */
	RunAgentListDialog frame;
	/**
	 * Agent whose options the widgets edit; it is null until setAgent runs, and the handlers check
	 * for null before writing back.
	 */
	StatsNode currentAgent;	//current selected agent
	
	JPanel interfacePanel;
		public JLabel interfaceLabel;
		public JComboBox interfaceCombo;
		public JButton refreshButton;
	public JPanel centerPanel;
	public JPanel filterPanel;
		public JPanel modePanel, optionsPanel, thresholdPanel, throughputPanel, dstMacPanel, cardPanel;
			public JRadioButton sendMonitorRadio, justMonitorRadio, justSendRadio;
			public JCheckBox throughputCheck, rtpLossCheck, rtpJitterCheck, rtpDelayCheck, mdiDfCheck, mdiLrCheck;
			JRadioButton dstMacRadio, dstIpRadio;
			JTextField dstMacField, dstIpField;
			CardLayout cardLayout;
			JLabel audioFileLabel, videoFileLabel;
			JRadioButton byToolRadio, fromCapUdpRadio, fromCapTcpRadio;
			JComboBox audioTypeCombo, videoTypeCombo;
			public JPanel createMediaPanel, mrPanel;
			JTextField mrField, videoFileField, audioFileField, ipRangeStartField, ipRangeEndField, portField;
			public JLabel mbitLabel, ipRangeLabel, portLabel;
			JRadioButton ipv4Radio, ipv6Radio;
			JTextField throughputField, rtpLossField, rtpJitterField, rtpDelayField, mdiDfField, mdiLrField;
			public JPanel rtpLossPanel, rtpJitterPanel, rtpDelayPanel, mdiDfPanel, mdiLrPanel;
			public JLabel throughputUnit, rtpLossUnit, rtpJitterUnit, rtpDelayUnit, mdiDfUnit;
			JRadioButton mrAutoRadio, mrIsRadio;
	public JPanel monitorCardPanel, mediaTypePanel;
	public JRadioButton overRtpRadio;
	public JRadioButton overUdpRadio;
	public JRadioButton overTcpRadio;
	
	/**
	 * Widgets are built container by container, then addListeners runs before showDefault; the
	 * defaults selected in addListeners rely on the listeners already being attached.
	 */
	public MediaAgentsPanel(RunAgentListDialog frame) {
		this.frame = frame;
		setLayout(new BorderLayout(5, 0));
		
		interfacePanel = new JPanel();
		interfacePanel.setBorder(new TitledBorder(null, Resources.bundle.getString("selectInterface"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(interfacePanel, BorderLayout.NORTH);
		interfacePanel.setLayout(new BorderLayout(5, 5));
		
		interfaceLabel = new JLabel(Resources.bundle.getString("interface"));
		interfacePanel.add(interfaceLabel, BorderLayout.WEST);
		
		interfaceCombo = new JComboBox();
		interfaceCombo.addActionListener(this);
		interfacePanel.add(interfaceCombo);
		
		refreshButton = new JButton(Resources.bundle.getString("refresh"));
		interfacePanel.add(refreshButton, BorderLayout.EAST);
		
		centerPanel = new JPanel();
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BorderLayout(0, 0));
		
		modePanel = new JPanel();
		modePanel.setBorder(new TitledBorder(null, Resources.bundle.getString("mediaMode"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		centerPanel.add(modePanel, BorderLayout.NORTH);
		
		// One group keeps exactly one mode chosen. justMonitorRadio is preselected before any
		// listener exists, so no ItemEvent fires for it; the monitor card still shows because it
		// is the first card added to cardPanel.
		ButtonGroup bg = new ButtonGroup();
		sendMonitorRadio = new JRadioButton(Resources.bundle.getString("sendMonitor"));
		justMonitorRadio = new JRadioButton(Resources.bundle.getString("justMonitor"));
		justMonitorRadio.setSelected(true);
		justSendRadio = new JRadioButton(Resources.bundle.getString("justSend"));
		bg.add(sendMonitorRadio);
		bg.add(justMonitorRadio);
		bg.add(justSendRadio);
		GroupLayout gl_modePanel = new GroupLayout(modePanel);
		gl_modePanel.setHorizontalGroup(
			gl_modePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_modePanel.createSequentialGroup()
					.addComponent(sendMonitorRadio, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(justMonitorRadio, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(justSendRadio, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
					.addGap(18))
		);
		gl_modePanel.setVerticalGroup(
			gl_modePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_modePanel.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_modePanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(sendMonitorRadio)
						.addComponent(justMonitorRadio)
						.addComponent(justSendRadio)))
		);
		modePanel.setLayout(gl_modePanel);
		
		optionsPanel = new JPanel();
		centerPanel.add(optionsPanel, BorderLayout.CENTER);
		optionsPanel.setLayout(new BorderLayout(0, 0));
		
		thresholdPanel = new JPanel();
		// Threshold rows start with their text fields enabled; only the checkbox handler, with an
		// agent present, ties a field's enabled state to its checkbox.
		thresholdPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("itemsThreshold"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		optionsPanel.add(thresholdPanel);
		// Zero rows and two columns means the grid grows one row per pair, so each checkbox must
		// be added directly before its "> value unit" panel.
		thresholdPanel.setLayout(new GridLayout(0, 2, 0, 5));
		
		throughputCheck = new JCheckBox(" Throughput");
		thresholdPanel.add(throughputCheck);
		
		throughputPanel = new JPanel();
		thresholdPanel.add(throughputPanel);
		throughputPanel.setLayout(new BorderLayout(0, 0));
		
		throughputField = new JTextField();
		throughputPanel.add(new JLabel("> "), BorderLayout.WEST);
		throughputPanel.add(throughputField, BorderLayout.CENTER);
		throughputUnit = new JLabel(" KB");
		throughputPanel.add(throughputUnit, BorderLayout.EAST);
		
		rtpLossCheck = new JCheckBox(" RTP Loss");
		thresholdPanel.add(rtpLossCheck);
		
		rtpLossPanel = new JPanel();
		thresholdPanel.add(rtpLossPanel);
		rtpLossPanel.setLayout(new BorderLayout(0, 0));
		
		rtpLossField = new JTextField();
		rtpLossPanel.add(new JLabel("> "), BorderLayout.WEST);
		rtpLossPanel.add(rtpLossField, BorderLayout.CENTER);
		rtpLossUnit = new JLabel(" n ");
		rtpLossPanel.add(rtpLossUnit, BorderLayout.EAST);
		
		rtpJitterCheck = new JCheckBox(" RTP Jitter");
		thresholdPanel.add(rtpJitterCheck);
		
		rtpJitterPanel = new JPanel();
		thresholdPanel.add(rtpJitterPanel);
		rtpJitterPanel.setLayout(new BorderLayout(0, 0));
		
		rtpJitterField = new JTextField();
		rtpJitterPanel.add(new JLabel("> "), BorderLayout.WEST);
		rtpJitterPanel.add(rtpJitterField, BorderLayout.CENTER);
		rtpJitterUnit = new JLabel(" ms");
		rtpJitterPanel.add(rtpJitterUnit, BorderLayout.EAST);
		
		rtpDelayCheck = new JCheckBox(" RTP Delay");
		thresholdPanel.add(rtpDelayCheck);
		
		rtpDelayPanel = new JPanel();
		thresholdPanel.add(rtpDelayPanel);
		rtpDelayPanel.setLayout(new BorderLayout(0, 0));
		
		rtpDelayField = new JTextField();
		rtpDelayPanel.add(new JLabel("> "), BorderLayout.WEST);
		rtpDelayPanel.add(rtpDelayField, BorderLayout.CENTER);
		rtpDelayUnit = new JLabel(" ms");
		rtpDelayPanel.add(rtpDelayUnit, BorderLayout.EAST);
		
		mdiDfCheck = new JCheckBox(" MDI DF");
		thresholdPanel.add(mdiDfCheck);
		
		mdiDfPanel = new JPanel();
		thresholdPanel.add(mdiDfPanel);
		mdiDfPanel.setLayout(new BorderLayout(0, 0));
		
		mdiDfField = new JTextField();
		mdiDfPanel.add(new JLabel("> "), BorderLayout.WEST);
		mdiDfPanel.add(mdiDfField, BorderLayout.CENTER);
		mdiDfUnit = new JLabel(" ms");
		mdiDfPanel.add(mdiDfUnit, BorderLayout.EAST);
		
		mdiLrCheck = new JCheckBox(" MDI LR");
		thresholdPanel.add(mdiLrCheck);
		
		mdiLrPanel = new JPanel();
		thresholdPanel.add(mdiLrPanel);
		mdiLrPanel.setLayout(new BorderLayout(0, 0));
		
		mdiLrField = new JTextField();
		mdiLrPanel.add(new JLabel("> "), BorderLayout.WEST);
		mdiLrPanel.add(mdiLrField, BorderLayout.CENTER);
		JLabel label_1 = new JLabel(" KB");
		mdiLrPanel.add(label_1, BorderLayout.EAST);
		
		// bg is reassigned to a new group for the destination radios; the mode group lives on
		// through the buttons that were added to it.
		bg = new ButtonGroup();
		cardPanel = new JPanel();
		optionsPanel.add(cardPanel, BorderLayout.EAST);
		// cardPanel holds the "monitor" and "send" cards; itemStateChanged switches between them
		// whenever a mode radio becomes selected.
		cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);
		
		monitorCardPanel = new JPanel();
		cardPanel.add(monitorCardPanel, "monitor");
		monitorCardPanel.setLayout(new GridLayout(2, 1, 0, 0));
			mediaTypePanel = new JPanel();
			FlowLayout flowLayout = (FlowLayout) mediaTypePanel.getLayout();
			flowLayout.setHgap(20);
			flowLayout.setAlignment(FlowLayout.LEFT);
			mediaTypePanel.setBorder(new TitledBorder(null, Resources.bundle.getString("mediaType"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			monitorCardPanel.add(mediaTypePanel);
				overRtpRadio = new JRadioButton(" Over RTP");
				mediaTypePanel.add(overRtpRadio);
				overUdpRadio = new JRadioButton(" Over UDP");
				mediaTypePanel.add(overUdpRadio);
				overTcpRadio = new JRadioButton(" Over TCP");
				mediaTypePanel.add(overTcpRadio);
				ButtonGroup bbg = new ButtonGroup();
				bbg.add(overRtpRadio);
				bbg.add(overUdpRadio);
				bbg.add(overTcpRadio);
			mrPanel = new JPanel();
			monitorCardPanel.add(mrPanel);
			mrPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("mr"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
			// A null layout places each child by the absolute bounds given with setBounds.
			mrPanel.setLayout(null);
				mrField = new JTextField();
				mrField.setBounds(126, 68, 96, 21);
				// The MR rate starts at "2" and disabled; only selecting mrIsRadio enables it.
				mrField.setText("2");
				mrPanel.add(mrField);
				mrField.setEnabled(false);
				mbitLabel = new JLabel("Mbit/s");
				mbitLabel.setBounds(226, 71, 36, 15);
				mrPanel.add(mbitLabel);
				mrAutoRadio = new JRadioButton(" MDI MR By Auto");
				mrAutoRadio.setBounds(30, 31, 221, 23);
				mrPanel.add(mrAutoRadio);		//enable in default
				mrIsRadio = new JRadioButton(" MDI MR Is");
				mrIsRadio.setBounds(29, 67, 96, 23);
				mrPanel.add(mrIsRadio);
				ButtonGroup bbbg = new ButtonGroup();
				bbbg.add(mrAutoRadio);
				bbbg.add(mrIsRadio);
		
		JPanel sendCardPanel = new JPanel();
		cardPanel.add(sendCardPanel, "send");
		// A CardLayout's preferred size is the largest of its cards, so this 380 width keeps the
		// east area at least that wide whichever card shows.
		sendCardPanel.setPreferredSize(new Dimension(380, 0));
		sendCardPanel.setLayout(new GridLayout(0, 1, 0, 0));
			
			dstMacPanel = new JPanel();
			sendCardPanel.add(dstMacPanel);
			dstMacPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("mediaDstMAC"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				dstMacRadio = new JRadioButton(Resources.bundle.getString("dstMAC"));
				dstMacRadio.setBounds(10, 23, 130, 24);
				bg.add(dstMacRadio);
				dstMacField = new JTextField();
				dstMacField.setBounds(142, 24, 178, 24);
				dstMacField.setEnabled(false);
				dstIpRadio = new JRadioButton(Resources.bundle.getString("bydstIP"));	//enable in default
				dstIpRadio.setBounds(10, 58, 130, 24);
				bg.add(dstIpRadio);
				dstIpField = new JTextField();
				dstIpField.setBounds(142, 59, 178, 24);
				dstIpField.setEnabled(false);
				// Absolute layout: the radios sit in a column at x 10, and each text field sits at
				// x 142 on the same row as its radio.
				dstMacPanel.setLayout(null);
				dstMacPanel.add(dstMacRadio);
				dstMacPanel.add(dstMacField);
				dstMacPanel.add(dstIpRadio);
				dstMacPanel.add(dstIpField);
			
			createMediaPanel = new JPanel();
			createMediaPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("createMedia"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			sendCardPanel.add(createMediaPanel);
			createMediaPanel.setLayout(null);
				// A third group for the media source radios; the destination radios stay in the
				// group created above.
				bg = new ButtonGroup();
				fromCapUdpRadio = new JRadioButton(Resources.bundle.getString("fromCap") + " (UDP)");
				fromCapUdpRadio.setBounds(13, 20, 140, 23);
				createMediaPanel.add(fromCapUdpRadio);
				fromCapTcpRadio = new JRadioButton(Resources.bundle.getString("fromCap") + " (TCP)");
				fromCapTcpRadio.setBounds(155, 20, 140, 23);
				createMediaPanel.add(fromCapTcpRadio);
				byToolRadio = new JRadioButton(Resources.bundle.getString("byTool"));
				byToolRadio.setBounds(297, 20, 109, 23);
				createMediaPanel.add(byToolRadio);		//enable in default
				bg.add(fromCapUdpRadio);
				bg.add(byToolRadio);
				bg.add(fromCapTcpRadio);
				audioFileLabel = new JLabel(Resources.bundle.getString("audioFile"));
				audioFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				audioFileLabel.setBounds(0, 49, 117, 15);
				createMediaPanel.add(audioFileLabel);
				videoFileLabel = new JLabel(Resources.bundle.getString("videoFile"));
				videoFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				videoFileLabel.setBounds(0, 77, 117, 15);
				createMediaPanel.add(videoFileLabel);
				// The audio file field and audioTypeCombo share almost the same rectangle, as do
				// the video pair; updateFileLabels makes only one of each pair visible.
				audioFileField = new JTextField();
				audioFileField.setBounds(126, 46, 156, 21);
				createMediaPanel.add(audioFileField);
				videoFileField = new JTextField();
				videoFileField.setBounds(127, 74, 155, 21);
				createMediaPanel.add(videoFileField);
				// loadConfig selects from this list through index1, so valid positions are 0 to 5;
				// videoTypeCombo's list gives index2 the range 0 to 2.
				audioTypeCombo = new JComboBox(new String[]{"G711A", "G711u", "G723", "G729", "G722", "AMR"});
				audioTypeCombo.addActionListener(this);
				audioTypeCombo.setBounds(127, 46, 155, 21);
				createMediaPanel.add(audioTypeCombo);
				videoTypeCombo = new JComboBox(new String[]{"H263", "H264", "MPEG"});
				videoTypeCombo.addActionListener(this);
				videoTypeCombo.setBounds(127, 74, 155, 21);
				createMediaPanel.add(videoTypeCombo);
			
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(5, 5));
		
		// The filter box fills the south panel's center, with the agent caption below it.
		optionsPanelFilterInit(panel);
		panel.add(new JLabel(" " + Resources.bundle.getString("mediaAgent")), BorderLayout.SOUTH);

		addListeners();
		showDefault();
	}
	/**
	 * Builds the IP range and port filter into the given panel. It lays out two rows: start field,
	 * "--", end field; then port field and the IPv4 and IPv6 radios. The labels are fixed at 76 px
	 * and the range fields at 192 px.
	 */
	private void optionsPanelFilterInit(JPanel panel) {
		filterPanel = new JPanel();
		filterPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("mediaFilter"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		panel.add(filterPanel, BorderLayout.CENTER);
		ipRangeLabel = new JLabel(Resources.bundle.getString("ipRange"));
		ipRangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ipRangeStartField = new JTextField();
		JLabel label = new JLabel("--");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		ipRangeEndField = new JTextField();
		
		portLabel = new JLabel(Resources.bundle.getString("port") + ":");
		portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		portField = new JTextField();
		portField.setColumns(10);
		ipv4Radio = new JRadioButton(" IPv4");
		ipv6Radio = new JRadioButton(" IPv6");
		// IPv4 is selected before listeners are attached, so this default fires no event and
		// writes nothing.
		ButtonGroup bg = new ButtonGroup();
		bg.add(ipv4Radio);
		bg.add(ipv6Radio);
		ipv4Radio.setSelected(true);
		
		// Horizontally, the start field and the port field share one left column; the "--" label,
		// then either the end field or the IP version radios, follow to the right.
		GroupLayout gl_optionsPanel = new GroupLayout(filterPanel);
		gl_optionsPanel.setHorizontalGroup(
			gl_optionsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_optionsPanel.createSequentialGroup()
					.addGroup(gl_optionsPanel.createParallelGroup(Alignment.LEADING, false)
						.addGroup(gl_optionsPanel.createSequentialGroup()
							.addComponent(ipRangeLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(ipRangeStartField, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_optionsPanel.createSequentialGroup()
							.addComponent(portLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(portField)))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(label, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
					.addGroup(gl_optionsPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, gl_optionsPanel.createSequentialGroup()
							.addGap(3)
							.addComponent(ipv4Radio, GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(ipv6Radio, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
							.addGap(58))
						.addGroup(gl_optionsPanel.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(ipRangeEndField, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
							.addContainerGap()))) );
		gl_optionsPanel.setVerticalGroup(
			gl_optionsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_optionsPanel.createSequentialGroup()
					.addGroup(gl_optionsPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(ipRangeLabel)
						.addComponent(ipRangeStartField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label)
						.addComponent(ipRangeEndField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED, 13, Short.MAX_VALUE)
					.addGroup(gl_optionsPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(portLabel)
						.addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(ipv4Radio)
						.addComponent(ipv6Radio)))
		);
		filterPanel.setLayout(gl_optionsPanel);
	}
	
	/**
	 * Registers this panel on every radio and checkbox, attaches document listeners to the text
	 * fields, then selects the default radios. Calling it twice would register the panel twice and
	 * double every callback.
	 */
	public void addListeners() {
		refreshButton.addActionListener(this);
		sendMonitorRadio.addItemListener(this);
		justMonitorRadio.addItemListener(this);
		justSendRadio.addItemListener(this);
		throughputCheck.addItemListener(this);
		rtpLossCheck.addItemListener(this);
		rtpDelayCheck.addItemListener(this);
		rtpJitterCheck.addItemListener(this);
		mdiDfCheck.addItemListener(this);
		mdiLrCheck.addItemListener(this);
		dstMacRadio.addItemListener(this);
		dstIpRadio.addItemListener(this);
		fromCapUdpRadio.addItemListener(this);
		fromCapTcpRadio.addItemListener(this);
		byToolRadio.addItemListener(this);
		ipv4Radio.addItemListener(this);
		ipv6Radio.addItemListener(this);
		mrAutoRadio.addItemListener(this);
		mrIsRadio.addItemListener(this);
		overRtpRadio.addItemListener(this);
		overUdpRadio.addItemListener(this);
		overTcpRadio.addItemListener(this);
		// Each text field's document gets its own FieldChangeListener, built with this panel and a
		// distinct index from 0 to 13.
		dstMacField.getDocument().addDocumentListener(new FieldChangeListener(this, 1));
		dstIpField.getDocument().addDocumentListener(new FieldChangeListener(this, 2));
		mrField.getDocument().addDocumentListener(new FieldChangeListener(this, 0));
		videoFileField.getDocument().addDocumentListener(new FieldChangeListener(this, 4));
		audioFileField.getDocument().addDocumentListener(new FieldChangeListener(this, 3));
	    ipRangeStartField.getDocument().addDocumentListener(new FieldChangeListener(this, 5));
	    ipRangeEndField.getDocument().addDocumentListener(new FieldChangeListener(this, 6));
	    portField.getDocument().addDocumentListener(new FieldChangeListener(this, 7));
	    throughputField.getDocument().addDocumentListener(new FieldChangeListener(this, 8));
		rtpLossField.getDocument().addDocumentListener(new FieldChangeListener(this, 9));
		rtpJitterField.getDocument().addDocumentListener(new FieldChangeListener(this, 10));
		rtpDelayField.getDocument().addDocumentListener(new FieldChangeListener(this, 11));
		mdiDfField.getDocument().addDocumentListener(new FieldChangeListener(this, 12));
	    mdiLrField.getDocument().addDocumentListener(new FieldChangeListener(this, 13));
		// These selections come after registration so their SELECTED events run. dstIpRadio
		// enables its field, byToolRadio swaps in the type combos through updateFileLabels(false),
		// mrAutoRadio disables mrField and overRtpRadio sets the RTP labels. At construction
		// currentAgent is null, so nothing is written back or marked changed.
		dstIpRadio.setSelected(true);
		byToolRadio.setSelected(true);
		mrAutoRadio.setSelected(true);
		overRtpRadio.setSelected(true);
	}
	
	/**
	 * Makes an agent current and shows its settings. Picking the agent that is already current is
	 * a no-op, checked by reference, so its widgets are not reloaded.
	 */
	public void setAgent(StatsNode agent, boolean selectMediaInterface) {	//agent is not null
		if(agent == currentAgent) return;
		currentAgent = agent;
		frame.setTitle("Media Agents Manager("+agent.summary.agentName+")");
		// Hands the agent's summary, the selectMediaInterface flag, interfaceCombo and this panel
		// to the shell's properties panel.
		LicenseChecker.currentShell.propertiesPanel.loadInterfaces(agent.summary, selectMediaInterface, interfaceCombo, this, true);
		// currentAgent is already switched, so any listener events fired while loading write to
		// the new agent's options.
		loadConfig(agent.options);
	}
	
	/**
	 * Copies a SettingsData into the widgets. Radios and checkboxes whose state actually changes
	 * fire their listeners, so the dependent widgets follow; with an agent current, those handlers
	 * write the same values back and mark the dialog changed.
	 */
	public void loadConfig(SettingsData conf) {
		// Mode mapping: 2 selects send and monitor, 1 selects just send, and any other value, such
		// as 0 or 5, selects just monitor.
		if(conf.mode == 2) sendMonitorRadio.setSelected(true);
		else if(conf.mode == 1) justSendRadio.setSelected(true);
		else justMonitorRadio.setSelected(true);
		
		// Each threshold checkbox reads its own boolean flag; for example, throughputCheck reads
		// modeSet and rtpLossCheck reads hostSet.
		throughputCheck.setSelected(conf.modeSet);
		rtpLossCheck.setSelected(conf.hostSet);
		rtpDelayCheck.setSelected(conf.pathSet);
		rtpJitterCheck.setSelected(conf.portSet);
		mdiDfCheck.setSelected(conf.querySet);
		mdiLrCheck.setSelected(conf.refSet);
		
		// retries picks the transport: 0 is RTP, 1 is UDP and any other value is TCP.
		if(conf.retries == 0) overRtpRadio.setSelected(true);
		else if(conf.retries == 1) overUdpRadio.setSelected(true);
		else overTcpRadio.setSelected(true);
		// mrField is enabled here explicitly because setSelected on a radio that is already
		// selected fires no ItemEvent, so the handler would not adjust the field.
		if(conf.retriesSet) {
			mrAutoRadio.setSelected(true);
			mrField.setEnabled(false);
		}
		else {
			mrIsRadio.setSelected(true);
			mrField.setEnabled(true);
		}
		
		mrField.setText(conf.level);
		throughputField.setText(conf.hostName);
		rtpLossField.setText(conf.port);
		rtpJitterField.setText(conf.path);
		rtpDelayField.setText(conf.query);
		mdiDfField.setText(conf.ref);
		mdiLrField.setText(conf.timeout);
		// Both destination fields are filled from the config; only the chosen one is enabled.
		dstMacField.setText(conf.tag);
		dstIpField.setText(conf.tag2);
		// levelSet true selects the MAC destination and false the IP one; the fields' enabled
		// states change only when this selection actually changes.
		if(conf.levelSet) {
			dstMacRadio.setSelected(true);
		}
		else {
			dstIpRadio.setSelected(true);
		}
		videoFileField.setText(conf.name2);
		audioFileField.setText(conf.name1);
		// count picks the media source: 0 is capture over UDP, 1 is capture over TCP and any other
		// value is the tool.
		if(conf.count == 0) fromCapUdpRadio.setSelected(true);
		else if(conf.count == 1) fromCapTcpRadio.setSelected(true);
		else byToolRadio.setSelected(true);
		// JComboBox.setSelectedIndex throws IllegalArgumentException below -1 or past the list
		// end, so index1 must stay within -1 to 5 and index2 within -1 to 2.
		audioTypeCombo.setSelectedIndex(conf.index1);
		videoTypeCombo.setSelectedIndex(conf.index2);
		// The range start comes from text4, the end from text3 and the port from text2.
		ipRangeStartField.setText(conf.text4);
		ipRangeEndField.setText(conf.text3);
		portField.setText(conf.text2);
		// flag true selects IPv4 and false selects IPv6.
		if(conf.flag) ipv4Radio.setSelected(true);
		else ipv6Radio.setSelected(true);
	}

	/**
	 * Resets the title and loads a newly constructed SettingsData. currentAgent is left as it is,
	 * so if an agent is current, the events fired during loading write these defaults into its
	 * options.
	 */
	public void showDefault() {
		frame.setTitle("Media Agents Manager");
		SettingsData conf = new SettingsData();
		loadConfig(conf);
	}

	/**
	 * Only raises the dialog's flag; nothing in this panel clears it.
	 */
	public void markChanged() {
		frame.changed = true;
	}

	/**
	 * Handles the interface combo, the refresh button and the two media type combos.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == interfaceCombo) {
			// getSelectedItem returns null while the combo is empty, so an empty list changes
			// nothing.
			String str = (String) interfaceCombo.getSelectedItem();
			if(str != null) {
				// The prefix comparison means that re-selecting the interface already stored
				// leaves the agent unchanged. Otherwise the first 17 characters become the stored
				// value, so every item must be at least 17 characters long, because substring(0,
				// 17) throws on shorter strings.
				if((currentAgent.summary.info == null) || !str.startsWith(currentAgent.summary.info)) {
					currentAgent.summary.info = str.substring(0, 17);
					markChanged();
				}
			}
		}
		else if((e.getSource() == refreshButton) && (currentAgent != null)) {
			// Refresh reloads the interface list with selectMediaInterface false.
			LicenseChecker.currentShell.propertiesPanel.loadInterfaces(currentAgent.summary, false, interfaceCombo, this, true);
		}
		else if ((e.getSource() == this.audioTypeCombo) && (currentAgent != null)) {
	        int index = this.audioTypeCombo.getSelectedIndex();
	        // The dialog is marked changed only when the index differs; choosing the codec already
	        // stored, for example index 3 over index 3, does nothing.
	        if (index != currentAgent.options.index1) {
	        	currentAgent.options.index1 = index;
	        	markChanged();
	        }
	      }
	      else if ((e.getSource() == this.videoTypeCombo) && (this.currentAgent != null)) {
	        int index = this.videoTypeCombo.getSelectedIndex();
	        if (index != currentAgent.options.index2) {
	        	currentAgent.options.index2 = index;
	        	markChanged();
	        }
	      } 
	}
	
	/**
	 * Relabels and enables the delay, loss and jitter checkboxes for transport type 0 (RTP), 1
	 * (UDP) or anything else (TCP). Only the checkboxes change; their text fields keep their
	 * state. UDP disables the loss checkbox, and TCP disables both MDI checkboxes.
	 */
	public void updateRtpLabels(int type) {
		if (type == 0) {
			rtpLossCheck.setEnabled(true);
			mdiDfCheck.setEnabled(true);
			mdiLrCheck.setEnabled(true);
			rtpLossCheck.setText(" RTP Loss");
			rtpDelayCheck.setText(" RTP Delay");
			rtpJitterCheck.setText(" RTP Jitter");
		} 
		else if (type == 1) {
			rtpLossCheck.setEnabled(false);
			mdiDfCheck.setEnabled(true);
			mdiLrCheck.setEnabled(true);
			rtpLossCheck.setText(" UDP Loss");
			rtpDelayCheck.setText(" UDP Delay");
			rtpJitterCheck.setText(" UDP Jitter");
		} 
		else {
			rtpLossCheck.setEnabled(true);
			mdiDfCheck.setEnabled(false);
			mdiLrCheck.setEnabled(false);
			rtpLossCheck.setText(" TCP RR");
			rtpDelayCheck.setText(" TCP Delay");
			rtpJitterCheck.setText(" TCP Jitter");
		}
	}

	/**
	 * Radios are handled only on SELECTED, while checkboxes, in the second chain, react to both
	 * selecting and deselecting.
	 */
	public void itemStateChanged(ItemEvent e) {
		// Selecting one radio in a group also fires DESELECTED for the radio it replaces; ignoring
		// that event keeps each choice from being written twice.
		if(e.getStateChange() == ItemEvent.SELECTED) {
			if(e.getSource() == dstMacRadio) {	//dstMac option is checked
				if(dstMacRadio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.levelSet = true;
						markChanged();
					}
					dstMacField.setEnabled(true);
					dstIpField.setEnabled(false);
				}
			}
			else if(e.getSource() == dstIpRadio) {	//dstIp option is checked
				if(dstIpRadio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.levelSet = false;
						markChanged();
					}
					dstMacField.setEnabled(false);
					dstIpField.setEnabled(true);
				}
			}
			else if((e.getSource() == sendMonitorRadio) || (e.getSource() == justSendRadio)) {
				cardLayout.show(cardPanel, "send");
				mdiDfCheck.setVisible(false);
				mdiLrCheck.setVisible(false);
				mdiDfPanel.setVisible(false);
				mdiLrPanel.setVisible(false);
				// Just send uses a single file: the audio field is disabled, the video label reads
				// as a generic file and the tool source cannot be chosen.
				if(e.getSource() == justSendRadio) {
					audioFileField.setEnabled(false);
					videoFileLabel.setText(Resources.bundle.getString("file") + ":");
					byToolRadio.setEnabled(false);
				} else {
					audioFileField.setEnabled(true);
					videoFileLabel.setText(Resources.bundle.getString("videoFile"));
					byToolRadio.setEnabled(true);
				}
				if(currentAgent != null) {
					// The mode number is written only when it differs, so reselecting the current
					// mode leaves the dialog unmarked.
					if((e.getSource() == sendMonitorRadio) && sendMonitorRadio.isSelected()) {
						if(currentAgent.options.mode != 2) {
							currentAgent.options.mode = 2;
							markChanged();
						}
					} else if(justSendRadio.isSelected()) {
						if(currentAgent.options.mode != 1) {
							currentAgent.options.mode = 1;
							markChanged();
						}
					}
				}
			}
			else if(e.getSource() == justMonitorRadio) {
				// Monitor mode restores the monitor card and shows the MDI rows again.
				cardLayout.show(cardPanel, "monitor");
				mdiDfCheck.setVisible(true);
				mdiLrCheck.setVisible(true);
				mdiDfPanel.setVisible(true);
				mdiLrPanel.setVisible(true);
				if(currentAgent != null) {
					if(currentAgent.options.mode != 0) {
						currentAgent.options.mode = 0;
						markChanged();
					}
				}
			}
			else if(e.getSource() == byToolRadio) {		//generate by tool
				// The tool source stores count 2 and shows the type combos in place of the file
				// fields.
				if(byToolRadio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.count = 2;
						markChanged();
					}
					updateFileLabels(false);
				}
			}
			else if(e.getSource() == fromCapUdpRadio) {		//generate by file
				// Capture sources store count 0 for UDP and 1 for TCP, and show the file fields.
				if(fromCapUdpRadio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.count = 0;
						markChanged();
					}
					updateFileLabels(true);
				}
			}
			else if(e.getSource() == fromCapTcpRadio) {		//generate by file
				if(fromCapTcpRadio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.count = 1;
						markChanged();
					}
					updateFileLabels(true);
				}
			}
			else if(e.getSource() == ipv4Radio) {		//ipv4 profile
				// flag records the IP version: true for IPv4 and false for IPv6.
				if(ipv4Radio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.flag = true;
						markChanged();
					}
				}
			}
			else if(e.getSource() == ipv6Radio) {		//ipv6 profile
				if(ipv6Radio.isSelected()) {
					if(currentAgent != null) {
						currentAgent.options.flag = false;
						markChanged();
					}
				}
			}
			else if(e.getSource() == mrAutoRadio) {		//default
				// Automatic MR stores retriesSet true and locks mrField; the next branch does the
				// reverse.
				if(mrAutoRadio.isSelected()) {
					mrField.setEnabled(false);
					if(currentAgent != null) {
						currentAgent.options.retriesSet = true;
						markChanged();
					}
				}
			}
			else if(e.getSource() == mrIsRadio) {
				if(mrIsRadio.isSelected()) {
					mrField.setEnabled(true);
					if(currentAgent != null) {
						currentAgent.options.retriesSet = false;
						markChanged();
					}
				}
			}
			else if(e.getSource() == overRtpRadio) {
				// Each transport radio relabels the checkboxes through updateRtpLabels and stores
				// the same number, 0, 1 or 2, in retries.
				if(overRtpRadio.isSelected()) {
					updateRtpLabels(0);
					if(currentAgent != null) {
						currentAgent.options.retries = 0;
						markChanged();
					}
				}
			}
			else if(e.getSource() == overUdpRadio) {
				if(overUdpRadio.isSelected()) {
					updateRtpLabels(1);
					if(currentAgent != null) {
						currentAgent.options.retries = 1;
						markChanged();
					}
				}
			}
			else if(e.getSource() == overTcpRadio) {
				if(overTcpRadio.isSelected()) {
					updateRtpLabels(2);
					if(currentAgent != null) {
						currentAgent.options.retries = 2;
						markChanged();
					}
				}
			}
		}
		
		// With an agent current, each threshold field's enabled state follows its checkbox; with
		// none, neither the option nor the field changes.
		if(e.getSource() == throughputCheck) {
			if(currentAgent != null) {
				currentAgent.options.modeSet = throughputCheck.isSelected();
				if(currentAgent.options.modeSet) throughputField.setEnabled(true);
				else throughputField.setEnabled(false);
				markChanged();
			}
		}
		else if(e.getSource() == rtpLossCheck) {
			if(currentAgent != null) {
				currentAgent.options.hostSet = rtpLossCheck.isSelected();
				if(currentAgent.options.hostSet) rtpLossField.setEnabled(true);
				else rtpLossField.setEnabled(false);
				markChanged();
			}
		}
		else if(e.getSource() == rtpDelayCheck) {
			if(currentAgent != null) {
				currentAgent.options.pathSet = rtpDelayCheck.isSelected();
				if(currentAgent.options.pathSet) rtpDelayField.setEnabled(true);
				else rtpDelayField.setEnabled(false);
				markChanged();
			}
		}
		else if(e.getSource() == rtpJitterCheck) {
			if(currentAgent != null) {
				currentAgent.options.portSet = rtpJitterCheck.isSelected();
				if(currentAgent.options.portSet) rtpJitterField.setEnabled(true);
				else rtpJitterField.setEnabled(false);
				markChanged();
			}
		}
		else if(e.getSource() == mdiDfCheck) {
			if(currentAgent != null) {
				currentAgent.options.querySet = mdiDfCheck.isSelected();
				if(currentAgent.options.querySet) mdiDfField.setEnabled(true);
				else mdiDfField.setEnabled(false);
				markChanged();
			}
		}
		else if(e.getSource() == mdiLrCheck) {
			if(currentAgent != null) {
				currentAgent.options.refSet = mdiLrCheck.isSelected();
				if(currentAgent.options.refSet) mdiLrField.setEnabled(true);
				else mdiLrField.setEnabled(false);
				markChanged();
			}
		}
	}
	
	/**
	 * Switches the media source widgets between file entry (isFile true) and type selection
	 * (isFile false), showing one of each overlapping field and combo pair and retitling the
	 * labels to match.
	 */
	public void updateFileLabels(boolean isFile) {
		audioFileField.setVisible(isFile);
	    videoFileField.setVisible(isFile);
	    audioTypeCombo.setVisible(!isFile);
	    videoTypeCombo.setVisible(!isFile);
	    audioFileLabel.setText(isFile ? Resources.bundle.getString("audioFile") : Resources.bundle.getString("audioType"));
	    // In just send mode, the video label always reads as a generic file, whichever source is
	    // chosen.
	    if (justSendRadio.isSelected()) videoFileLabel.setText(Resources.bundle.getString("file") + ":");
	    else videoFileLabel.setText(isFile ? Resources.bundle.getString("videoFile") : Resources.bundle.getString("videoType"));
	}
}
