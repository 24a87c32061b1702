/*
 * Dialog for editing a Y range and a start/end time in seconds, in either filter or update mode.
 * Both constructors set the title and then call init, which lays out fixed-position fields
 * prefilled from the arguments. On OK the Y fields must be non-empty, and empty time fields become
 * "0". The outcome is left in confirmed and in the public text fields, which stay readable after
 * dispose. Focus events select field text and refresh the formatted-time hints under the time
 * fields.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The same instance listens to both buttons and to focus on the two time fields.
 */
public class TimeFilterDialog extends JDialog implements ActionListener,FocusListener{
	
	public static final long serialVersionUID = -2587052681008112455L;
	public JTextField startYField;
	public JButton okButton;
	public JButton cancelButton;
	/**
	 * Stays false on Cancel and when the window is closed from its frame; it becomes true only
	 * after OK passes validation.
	 */
	public boolean confirmed = false;
	public JTextField endYField;
	public JLabel startTimeLabel;
	public JTextField startTimeField;
	public JLabel endTimeLabel;
	public JTextField endTimeField;
	public JLabel startYUnitLabel;
	public JLabel endYUnitLabel;
	public JLabel endSecondsLabel;
	public JLabel startTimeHint;
	boolean filterMode;
	

	/**
	 * filterMode chooses the title here and, inside init, the Y labels, the order of the Y values
	 * and the error texts.
	 */
	public TimeFilterDialog(int startY, int endY, int startTime, int endTime,boolean filterMode) {
		super();
		this.filterMode = filterMode;
		if(filterMode)
			setTitle(Resources.bundle.getString("filterY"));
		else
			setTitle(Resources.bundle.getString("updateY"));
		
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		init(startY,endY,startTime,endTime,filterMode);
	    
	}
	
	/**
	 * Always runs in filter mode, with the plain "filter" title.
	 */
	public TimeFilterDialog(int startY, int endY, int startTime, int endTime) {
		super();
		this.filterMode = true;
		setTitle(Resources.bundle.getString("filter"));		
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		init(startY,endY,startTime,endTime,filterMode);
	    
	}
    
    public void init(int startY, int endY, int startTime, int endTime, boolean filterMode){
    	// Closing from the frame disposes the dialog without touching confirmed, which has the
    	// same effect as Cancel.
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	setSize(416, 205);
    	// A null layout means every component is placed by the setBounds values below, so moving
    	// one field means editing its coordinates.
    	getContentPane().setLayout(null);       
		
		// in filter mode the Y fields are swapped: "smaller than" shows endY, "larger than" shows startY
		String startYLab = Resources.bundle.getString("startY");
		if(filterMode) startYLab = Resources.bundle.getString("smallerThan");
		JLabel lblStartyLabel = new JLabel(startYLab);
		lblStartyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartyLabel.setBounds(0, 84, 95, 23);
		getContentPane().add(lblStartyLabel); 
		
		startYField = new JTextField();
		// Each numeric field goes through InputFilters.setDigitField, which is also given the
		// dialog.
		InputFilters.setDigitField(this,startYField);
		startYField.setBounds(105, 84, 80, 23);
		getContentPane().add(startYField);		
		// Example in filter mode: startY 10 and endY 50 put 50 under "smaller than" and 10 under
		// "larger than".
		startYField.setText(filterMode ? String.valueOf(endY): String.valueOf(startY)); 
		
		String endYLab = Resources.bundle.getString("endY");
		if(filterMode) endYLab = Resources.bundle.getString("largerThan");
		JLabel lblEndyLabel = new JLabel(endYLab);
		lblEndyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblEndyLabel.setBounds(201, 84, 73, 23);
		getContentPane().add(lblEndyLabel);  
		
		endYField = new JTextField();
		InputFilters.setDigitField(this,endYField);
		endYField.setBounds(284, 84, 80, 23);
		getContentPane().add(endYField);
		endYField.setText(filterMode? String.valueOf(startY):String.valueOf(endY)); 
		
		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setBounds(0, 26, 95, 23);
		getContentPane().add(startTimeLabel);
		
		startTimeField = new JTextField();
		InputFilters.setDigitField(this,startTimeField);		
		startTimeField.setText("0"); 
		startTimeField.setBounds(105, 26, 80, 23);
		getContentPane().add(startTimeField);
		// This replaces the "0" set a few lines above with the passed start time.
		startTimeField.setText(String.valueOf(startTime)); 		
		
		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setBounds(201, 26, 73, 23);
		getContentPane().add(endTimeLabel);
		
		endTimeField = new JTextField();
		InputFilters.setDigitField(this,endTimeField);		
		endTimeField.setText("0"); 
		endTimeField.setBounds(284, 26, 80, 23);
		getContentPane().add(endTimeField);
		endTimeField.setText(String.valueOf(endTime)); 
		
		okButton = new JButton(Resources.bundle.getString("ok"));		
		okButton.addActionListener(this);
		okButton.setBounds(191, 130, 80, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));		
		cancelButton.addActionListener(this);
		cancelButton.setBounds(296, 130, 80, 23);
		getContentPane().add(cancelButton);
		
		startYUnitLabel = new JLabel("s");
		startYUnitLabel.setBounds(191, 34, 8, 15);
		getContentPane().add(startYUnitLabel);
		
		endYUnitLabel = new JLabel("s");
		endYUnitLabel.setBounds(369, 34, 8, 15);
		getContentPane().add(endYUnitLabel);
		
		endSecondsLabel = new JLabel("");
		endSecondsLabel.setBounds(284, 52, 80, 15);
		getContentPane().add(endSecondsLabel);
		
		// a non-positive end time means "up to the maximum"
		if(endTime <= 0){
			endSecondsLabel.setText(Resources.bundle.getString("max"));
		}else{			
			endSecondsLabel.setText(ByteFileUtil.formatSeconds(endTime));		
		}
		
		
		startTimeHint = new JLabel("");
		startTimeHint.setBounds(105, 52, 80, 15);
		getContentPane().add(startTimeHint);
		// The hint shows the start time formatted by ByteFileUtil.formatSeconds and is refreshed when the field loses
		// focus.
		startTimeHint.setText(ByteFileUtil.formatSeconds(startTime)); 
		startTimeField.addFocusListener(this);
		endTimeField.addFocusListener(this);
    }
	
	public void actionPerformed(ActionEvent e) {		
		if(e.getSource() == okButton) {			
			// Checks run in order, start Y first and then end Y, and stop at the first empty
			// field; that field gets focus and the dialog stays open.
			if(startYField.getText().length() == 0) {				
				String error = Resources.bundle.getString("startYError");
				if(filterMode) error = Resources.bundle.getString("smallerThanError");
				JOptionPane 
					.showMessageDialog(this, error, "Warnnig",
							JOptionPane.ERROR_MESSAGE);
				startYField.requestFocus(true);
				return;
			}else if(endYField.getText().length() == 0) {
				String error = Resources.bundle.getString("endYError");
				if(filterMode) error = Resources.bundle.getString("largerThanError");
				JOptionPane 
				.showMessageDialog(this, error, "Warnnig",
						JOptionPane.ERROR_MESSAGE);
				endYField.requestFocus(true);
				return;
			}else{
				// Empty time fields become "0", so a later read of either field always gets
				// digits; for the end time, 0 is treated as "max".
				if(startTimeField.getText().length() == 0) {
					startTimeField.setText("0");
				}
				if(endTimeField.getText().length() == 0) {
					endTimeField.setText("0");
				}
								
				confirmed = true;
				dispose();
			}
		}else if(e.getSource() == cancelButton){
			confirmed = false;
			dispose();
		}		
	}
	public void focusGained(FocusEvent e) {
		if(e.getSource() == startTimeField) {
			 // Selecting everything on focus lets typing replace the old number rather than add to
			 // it.
			 startTimeField.selectAll();			
		}else if(e.getSource() == endTimeField){
			endTimeField.selectAll();
		}		
	}
	public void focusLost(FocusEvent e) {
		if(e.getSource() == startTimeField) {
			String value = startTimeField.getText();
			if(value.length() == 0)
				startTimeHint.setText("000:00:00");
			else{
				// Integer.valueOf throws a NumberFormatException if the text does not fit in an
				// int.
				int seconds = Integer.valueOf(value);
				startTimeHint.setText(ByteFileUtil.formatSeconds(seconds));	
			}			
		}else if(e.getSource() == endTimeField){
			String value = endTimeField.getText();
			if(value.length() == 0){
				// An empty end field shows a zero time here, while a typed 0 or a negative value
				// shows "max".
				endSecondsLabel.setText("000:00:00");
			}else{
				int seconds = Integer.valueOf(value);
				if(seconds <= 0){
					endSecondsLabel.setText(Resources.bundle.getString("max"));
				}else{			
					endSecondsLabel.setText(ByteFileUtil.formatSeconds(seconds));		
				}					
			}			
		}
	}

}
