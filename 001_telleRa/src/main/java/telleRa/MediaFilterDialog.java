package telleRa;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MediaFilterDialog extends JDialog implements ActionListener, FocusListener, ItemListener {
	public static final long serialVersionUID = -2587052681008112455L;
	
	public JButton okButton;
	public JButton cancelButton;
	public boolean confirmed = false;
	public JLabel startTimeLabel;
	public JTextField startTimeField;
	public JLabel endTimeLabel;
	public JTextField endTimeField;
	public JLabel secondsLabel2;
	public JLabel secondsLabel1;
	public JLabel maxLabel;
	public JLabel startHmsLabel;
	public JLabel startDateLabel;
	public JLabel endDateLabel;
	public JLabel mediaWarnLabel;
	public JComboBox mediaWarnCombo;
	public JComboBox mediaRangeCombo;
	public JLabel streamLabel;
	public JTextField streamField;
	public JTextField rangeFromField;
	public JLabel rangeDashLabel;
	public JTextField rangeToField;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	LogNavigationPanel settings;
	public JTextField packetsFromField;
	public JTextField packetsToField;
	public JTextField lossFromField;
	public JTextField lossToField;
	
	public MediaFilterDialog(LogNavigationPanel settings) {
		super();
		this.settings = settings;
		this.setTitle(Resources.bundle.getString("mediaInfo"));
		Image iconImage = Toolkit.getDefaultToolkit().createImage("resources/analysis.png");
		this.setIconImage(iconImage);
		
		buildUi();
	}
	
	public void buildUi() {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		this.setSize(418, 447);
		this.getContentPane().setLayout(null);
		
		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(4);
		startTimeLabel.setBounds(0, 26, 95, 23);
		this.getContentPane().add(startTimeLabel);
		
		startTimeField = new JTextField();
		InputValidator.applyDigitFilter(this, startTimeField);
		startTimeField.setText(String.valueOf(settings.startSecond));
		startTimeField.setBounds(105, 26, 80, 23);
		this.getContentPane().add(startTimeField);
		startTimeField.addFocusListener(this);
		
		startHmsLabel = new JLabel("000:00:00");
		startHmsLabel.setHorizontalAlignment(4);
		startHmsLabel.setBounds(105, 52, 80, 15);
		this.getContentPane().add(startHmsLabel);
		
		startDateLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime)));
		startDateLabel.setHorizontalAlignment(4);
		startDateLabel.setBounds(57, 73, 128, 15);
		this.getContentPane().add(startDateLabel);
		
		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(4);
		endTimeLabel.setBounds(201, 26, 73, 23);
		this.getContentPane().add(endTimeLabel);
		
		endTimeField = new JTextField();
		InputValidator.applyDigitFilter(this, endTimeField);
		endTimeField.setText(String.valueOf(settings.endSecond));
		endTimeField.setBounds(284, 26, 80, 23);
		this.getContentPane().add(endTimeField);
		endTimeField.addFocusListener(this);
		
		maxLabel = new JLabel(Resources.bundle.getString("max"));
		maxLabel.setHorizontalAlignment(4);
		maxLabel.setBounds(284, 52, 80, 15);
		this.getContentPane().add(maxLabel);
		
		endDateLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
		endDateLabel.setHorizontalAlignment(4);
		endDateLabel.setBounds(232, 73, 128, 15);
		this.getContentPane().add(endDateLabel);
		
		mediaWarnLabel = new JLabel(Resources.bundle.getString("mediaWarn") + ":");
		mediaWarnLabel.setHorizontalAlignment(4);
		mediaWarnLabel.setBounds(0, 98, 95, 23);
		this.getContentPane().add(mediaWarnLabel);
		
		mediaWarnCombo = new JComboBox<String>(new String[] {"All", "Yes", "No"});
		mediaWarnCombo.setBounds(105, 98, 259, 23);
		this.getContentPane().add(mediaWarnCombo);
		mediaWarnCombo.setSelectedIndex(settings.warnIndex);
		
		streamLabel = new JLabel("Stream:");
		streamLabel.setHorizontalAlignment(4);
		streamLabel.setBounds(0, 141, 95, 23);
		this.getContentPane().add(streamLabel);
		
		streamField = new JTextField();
		streamField.setBounds(105, 142, 259, 23);
		this.getContentPane().add(streamField);
		if(settings.streamName != null && settings.streamName.length() > 0) streamField.setText(settings.streamName);
		this.streamField.addFocusListener(this);
		
		JLabel mediaRangeLabel = new JLabel(Resources.bundle.getString("mediaRange") + ":");
		mediaRangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		mediaRangeLabel.setBounds(0, 184, 95, 23);
		this.getContentPane().add(mediaRangeLabel);
		
		mediaRangeCombo = new JComboBox<String>(new String[] {"Null",
				Resources.bundle.getString("throughputDes"),
				Resources.bundle.getString("loss"),
				Resources.bundle.getString("jitter"),
				Resources.bundle.getString("delay"),
				"MDI DF",
				"MDI LR"});
		mediaRangeCombo.setBounds(105, 184, 259, 23);
		this.getContentPane().add(mediaRangeCombo);
		mediaRangeCombo.setSelectedIndex(settings.rangeIndex);
		mediaRangeCombo.addItemListener(this);
		
		JPanel rangePanel = new JPanel();
		rangePanel.setBounds(60, 224, 317, 30);
		this.getContentPane().add(rangePanel);
		
		rangeFromField = new JTextField();
		InputValidator.applyDigitFilter(this, rangeFromField);
		rangeFromField.setText("0");
		rangePanel.add(rangeFromField);
		rangeFromField.setColumns(15);
		rangeFromField.setText(String.valueOf(settings.rangeFrom));
				
		rangeDashLabel = new JLabel(" -- ");
		rangePanel.add(rangeDashLabel);
		
		rangeToField = new JTextField();
		InputValidator.applyDigitFilter(this, rangeToField);
		rangePanel.add(rangeToField);
		rangeToField.setColumns(15);
		if(settings.rangeTo > 0) rangeToField.setText(String.valueOf(settings.rangeTo));
		
		updateRangeEnabled();
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(188, 365, 80, 23);
		this.getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(284, 365, 80, 23);
		this.getContentPane().add(cancelButton);
		
		secondsLabel2 = new JLabel("s");
		secondsLabel2.setBounds(191, 34, 8, 15);
		this.getContentPane().add(secondsLabel2);
		
		secondsLabel1 = new JLabel("s");
		secondsLabel1.setBounds(369, 34, 8, 15);
		this.getContentPane().add(secondsLabel1);
		
		JLabel packetsRangeLabel = new JLabel(Resources.bundle.getString("mediaPacketsRange") + ":");
		packetsRangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		packetsRangeLabel.setBounds(0, 277, 95, 23);
		this.getContentPane().add(packetsRangeLabel);
		
		packetsFromField = new JTextField();
		InputValidator.applyDigitFilter(this, packetsFromField);
		packetsFromField.setColumns(15);
		packetsFromField.setBounds(105, 279, 94, 21);
		this.getContentPane().add(packetsFromField);
		packetsFromField.setText(String.valueOf(settings.packetsFrom));
		
		JLabel label = new JLabel(" -- ");
		label.setBounds(205, 281, 24, 15);
		this.getContentPane().add(label);
		
		packetsToField = new JTextField();
		InputValidator.applyDigitFilter(this, packetsToField);
		packetsToField.setColumns(10);
		packetsToField.setBounds(239, 278, 95, 21);
		this.getContentPane().add(packetsToField);
		if(settings.packetsTo > 0) packetsToField.setText(String.valueOf(settings.packetsTo));
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("lossPercentRange") + ":");
		lblNewLabel.setHorizontalAlignment(4);
		lblNewLabel.setBounds(0, 322, 95, 23);
		this.getContentPane().add(lblNewLabel);
		
		lossFromField = new JTextField();
		lossFromField.setColumns(15);
		lossFromField.setBounds(105, 324, 94, 21);
		this.getContentPane().add(lossFromField);
		lossFromField.setText(String.valueOf(settings.lossFrom));
		
		JLabel lblNewLabel_1 = new JLabel(" -- ");
		lblNewLabel_1.setBounds(205, 326, 24, 15);
		this.getContentPane().add(lblNewLabel_1);
		
		lossToField = new JTextField();
		lossToField.setColumns(10);
		lossToField.setBounds(239, 323, 95, 21);
		this.getContentPane().add(lossToField);
		if(settings.lossTo > 0) lossToField.setText(String.valueOf(settings.lossTo));
		
		updateStartTimeLabels();
		updateEndTimeLabels();
	}
	
	public void updateRangeEnabled() {
		if(mediaRangeCombo.getSelectedIndex() == 0) {
			rangeFromField.setEnabled(false);
			rangeToField.setEnabled(false);
		}
		else {
			rangeFromField.setEnabled(true);
			rangeToField.setEnabled(true);
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == okButton) {
			// A loss bound that is no number is refused before any setting is stored.
			try {
				if(lossFromField.getText().length() > 0) Float.valueOf(lossFromField.getText());
				if(lossToField.getText().length() > 0) Float.valueOf(lossToField.getText());
			}
			catch(NumberFormatException e) {
				InputValidator.showWarning(this, "only number can be accepted");
				return;
			}
			
			if(startTimeField.getText().length() == 0) {
				startTimeField.setText("0");
			}
			
			if(endTimeField.getText().length() == 0) {
				endTimeField.setText("0");
			}
			
			settings.startSecond = Integer.valueOf(startTimeField.getText());
			settings.endSecond = Integer.valueOf(endTimeField.getText());
			settings.warnIndex = mediaWarnCombo.getSelectedIndex();
			
			settings.streamName = streamField.getText();
			if(settings.streamName.trim().length() == 0) settings.streamName = null;
			
			settings.rangeIndex = mediaRangeCombo.getSelectedIndex();
			if(rangeFromField.getText().length() == 0) settings.rangeFrom = 0;
			else settings.rangeFrom = Integer.valueOf(rangeFromField.getText());
			
			if(rangeToField.getText().length() == 0) settings.rangeTo = 0;
			else settings.rangeTo = Integer.valueOf(rangeToField.getText());
			
			if(packetsFromField.getText().length() == 0) settings.packetsFrom = 0;
			else settings.packetsFrom = Integer.valueOf(packetsFromField.getText());
			if(packetsToField.getText().length() == 0) settings.packetsTo = 0;
			else settings.packetsTo = Integer.valueOf(packetsToField.getText());
			
			if(lossFromField.getText().length() == 0) settings.lossFrom = 0;
			else settings.lossFrom = Float.valueOf(lossFromField.getText());
			if(lossToField.getText().length() == 0) settings.lossTo = 0;
			else settings.lossTo = Float.valueOf(lossToField.getText());
			
			confirmed = true;
			this.dispose();
		}
		else if(ae.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		}
	}

	public void focusGained(FocusEvent fe) {
		if(fe.getSource() == startTimeField) {
			startTimeField.selectAll();
		}
		else if(fe.getSource() == endTimeField) {
			endTimeField.selectAll();
		}
		else if(fe.getSource() == this.streamField) {
			this.streamField.selectAll();
		}
	}

	public void updateStartTimeLabels() {
		String text = startTimeField.getText();
		if(text.length() == 0) {
			startHmsLabel.setText("000:00:00");
			startDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime)));
		}
		else{
			int s = Integer.valueOf(text);
			startHmsLabel.setText(ByteFileUtil.formatSeconds(s));
			startDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + s * 1000)));
		}
	}

	public void updateEndTimeLabels() {
		String text = endTimeField.getText();
		if(text.length() == 0) {
			maxLabel.setText("000:00:00");
		}
		else{
			int s = Integer.valueOf(text);
			if(s <= 0) {
				maxLabel.setText(Resources.bundle.getString("max"));
				endDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + ToolConfig.sampleInterval * 1000)));
			}
			else {
				maxLabel.setText(ByteFileUtil.formatSeconds(s));
				endDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime + s * 1000)));
			}
		}
	}

	public void focusLost(FocusEvent fe) {
		if(fe.getSource() == startTimeField) {
			updateStartTimeLabels();
		}
		else if(fe.getSource() == endTimeField) {
			updateEndTimeLabels();
		}
	}
	
	public void itemStateChanged(ItemEvent event) {
		if(event.getSource() == mediaRangeCombo) {
			updateRangeEnabled();
		}
	}
}
