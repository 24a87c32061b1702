package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog for a start and end offset in seconds, a point type and seconds per point. The caller
 * reads the fields after it closes, and confirmed tells whether OK was pressed.
 */
public class RunTimeRangeDialog extends JDialog implements ActionListener, FocusListener{
	public static final long serialVersionUID = -2587052681008112455L;
	public JButton okButton;
	public boolean confirmed = false;
	public JLabel startLabel;
	public JTextField startField;
	public JLabel endLabel;
	public JTextField endField;
	public JLabel startUnitLabel;
	public JLabel endUnitLabel;
	public JLabel endDurationLabel;
	public JLabel startDurationLabel;
	public JLabel startDateLabel;
	public JLabel endDateLabel;
	public JLabel pointTypeLabel;
	public JComboBox pointTypeCombo;
	public JTextField secondsField;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	public RunTimeRangeDialog() {
		setTitle(Resources.bundle.getString("mediaInfo"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
	
		initComponents();
		
	}
	public void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	
		setSize(400+18, 276+16);
		// With a null layout, each component is shown only at the bounds given by setBounds; a
		// component added without bounds has zero size and does not show.
		getContentPane().setLayout(null);
		
		startLabel = new JLabel(Resources.bundle.getString("startTime"));
		startLabel.setHorizontalAlignment(JLabel.RIGHT);
		startLabel.setBounds(0, 26, 95, 23);
		getContentPane().add(startLabel);
		
		startField = new JTextField();
		InputValidator.applyDigitFilter(this, startField);
		startField.setText(String.valueOf(ToolConfig.rowsOffset));
		startField.setBounds(105, 26, 80, 23);
		getContentPane().add(startField);
		startField.addFocusListener(this);
		
		startDurationLabel = new JLabel("000:00:00");
		startDurationLabel.setHorizontalAlignment(JLabel.RIGHT);
		startDurationLabel.setBounds(105, 52, 80, 15);
		getContentPane().add(startDurationLabel);
		
		startDateLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime)));
		startDateLabel.setHorizontalAlignment(JLabel.RIGHT);
		startDateLabel.setBounds(57, 73, 128, 15);
		getContentPane().add(startDateLabel);
		
		endLabel = new JLabel(Resources.bundle.getString("endTime"));
		endLabel.setHorizontalAlignment(JLabel.RIGHT);
		endLabel.setBounds(201, 26, 73, 23);
		getContentPane().add(endLabel);
		
		endField = new JTextField();
		InputValidator.applyDigitFilter(this, endField);
		endField.setText(String.valueOf(ToolConfig.colsOffset));
		endField.setBounds(284, 26, 80, 23);
		getContentPane().add(endField);
		endField.addFocusListener(this);
		
		endDurationLabel = new JLabel(Resources.bundle.getString("max"));
		endDurationLabel.setHorizontalAlignment(JLabel.RIGHT);
		endDurationLabel.setBounds(284, 52, 80, 15);
		getContentPane().add(endDurationLabel);
		
		// The offset is in seconds and the date needs milliseconds, hence the factor 1000; for
		// example, 90 seconds adds 90000 ms to the base time.
		endDateLabel = new JLabel(dateFormat.format(new Date(ToolConfig.baseTime+1000*ToolConfig.sampleInterval)));
		endDateLabel.setHorizontalAlignment(JLabel.RIGHT);
		endDateLabel.setBounds(232, 73, 128, 15);
		getContentPane().add(endDateLabel);
		
		pointTypeLabel = new JLabel(Resources.bundle.getString("pointType"));
		pointTypeLabel.setHorizontalAlignment(JLabel.RIGHT);
		pointTypeLabel.setBounds(0, 98, 95, 23);
		getContentPane().add(pointTypeLabel);
		
		String[] type = new String[] {
				Resources.bundle.getString("current"),
				Resources.bundle.getString("ave"),
				Resources.bundle.getString("max"),
				Resources.bundle.getString("min")};
		pointTypeCombo = new JComboBox(type);
		pointTypeCombo.setSelectedIndex(ToolConfig.flagA);
		pointTypeCombo.setBounds(105, 98, 259, 23);
		getContentPane().add(pointTypeCombo);
		
		JLabel secondsLabel = new JLabel(Resources.bundle.getString("secondsPoint"));
		secondsLabel.setHorizontalAlignment(JLabel.RIGHT);
		secondsLabel.setBounds(0, 141, 95, 23);
		getContentPane().add(secondsLabel);
		
		secondsField = new JTextField();
		InputValidator.applyDigitFilter(this, secondsField);
		secondsField.setText(String.valueOf(ToolConfig.flagB));
		secondsField.setBounds(105, 142, 259, 23);
		getContentPane().add(secondsField);
		
		JLabel byToolLabel = new JLabel(Resources.bundle.getString("byTool0"));
		byToolLabel.setHorizontalAlignment(JLabel.RIGHT);
		byToolLabel.setBounds(201, 169, 163, 23);
		getContentPane().add(byToolLabel);
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(269, 213, 102, 23);
		getContentPane().add(okButton);
		
	    startUnitLabel = new JLabel("s");
	    startUnitLabel.setBounds(191, 34, 8, 15);
	    getContentPane().add(startUnitLabel);
	    
	    endUnitLabel = new JLabel("s");
	    endUnitLabel.setBounds(369, 34, 8, 15);
	    getContentPane().add(endUnitLabel);
		
		// Bring the duration and date labels in line with the initial field values, since
		// otherwise they update only when a field loses focus.
		updateStartTime();
		updateEndTime();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton){
			// Empty fields are stored as "0" so that readers of the fields always get a number;
			// for the end field, 0 means "max", as in updateEndTime.
			if(startField.getText().length() == 0)
				startField.setText("0");
			if(endField.getText().length() == 0)
				endField.setText("0");
			// Only the OK button sets this; closing the window leaves it false.
			confirmed = true;
			this.dispose();
		}
	}


	@Override
	public void focusGained(FocusEvent e) {
		// Select all the text so typing replaces the old value.
		if(e.getSource() == startField)
			startField.selectAll();
		else if(e.getSource() == endField)
			endField.selectAll();
	}
	
	/**
	 * An empty start shows zero duration and the base date. Otherwise the date is the base plus
	 * start seconds, so start 90 gives 90000 ms later. Text that is not an integer makes
	 * Integer.valueOf throw NumberFormatException, and the labels keep their old text.
	 */
	public void updateStartTime() {
		String tempStart = startField.getText();
		if(tempStart.length() == 0){
			startDurationLabel.setText("000:00:00");
			startDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime)));
		}else{
			int start = Integer.valueOf(tempStart);
			startDurationLabel.setText(ByteFileUtil.formatSeconds(start));
			startDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime+start*1000)));
		}
	}
	
	public void updateEndTime() {
		String tempEnd = endField.getText();
		// An empty end resets only the duration; the date label keeps its previous text.
		if(tempEnd.length() == 0){
			endDurationLabel.setText("000:00:00");
		}else{
			int end = Integer.valueOf(tempEnd);
			// A zero or negative end means open-ended: it shows "max" and the date at the base
			// plus sampleInterval seconds.
			if(end <= 0){
				endDurationLabel.setText(Resources.bundle.getString("max"));
				endDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime+1000*ToolConfig.sampleInterval)));
			}else{
				endDurationLabel.setText(ByteFileUtil.formatSeconds(end));
				endDateLabel.setText(dateFormat.format(new Date(ToolConfig.baseTime+end*1000)));
			}
		}
	}


	@Override
	public void focusLost(FocusEvent e) {
		// Labels are recomputed on focus loss, not on each keystroke.
		if(e.getSource() == startField){
			updateStartTime();
		}else if(e.getSource() == endField){
			updateEndTime();
		}
	}

}
