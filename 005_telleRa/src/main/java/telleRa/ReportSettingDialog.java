/*
 * Lets the user edit report settings kept in static ToolConfig fields, and shows the task nodes of
 * the main frame's navigator in a table. initialize copies the current ToolConfig values into
 * three digit fields and a combo box. Each field's focus-lost handler then refreshes the label
 * under it with a readable form of the typed number. Only the OK button writes values back to
 * ToolConfig and sets confirmed; Cancel or closing the window leaves ToolConfig unchanged. Both
 * buttons dispose the dialog, so callers read confirmed afterwards.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class ReportSettingDialog extends JDialog implements ActionListener,FocusListener,KeyListener{
	public static final long serialVersionUID = -2587052681008112455L;

	public JButton okButton;

	public JButton cancelButton;
	/**
	 * Stays false unless OK is pressed; read it after the dialog closes to learn whether
	 * ToolConfig was updated.
	 */
	public boolean confirmed=false;
	public JLabel startTimeLabel;
	public JTextField startTimeField;
	public JLabel endTimeLabel;
	public JTextField endTimeField;
	JTextField pointsField;
	JComboBox pointTypeBox;
	public JLabel secondsLabelStart,secondsLabelEnd;
	public JLabel endValueLabel;
	public JLabel startValueLabel;
	public JTable table;
	public JLabel autoLabel;

	public ReportSettingDialog() {
		setTitle(Resources.bundle.getString("reportSet"));
		setIconImage(Toolkit.getDefaultToolkit().
				createImage("resources/analysis.png"));
		initialize();
	}
	public void initialize() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		setSize(448, 353);
		// With a null layout, every component below is placed with setBounds in absolute pixels
		// sized for the 448x353 window, so resizing does not reflow anything.
		getContentPane().setLayout(null);
		

		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setBounds(0, 26, 120, 23);
		getContentPane().add(startTimeLabel);
		
		startTimeField = new JTextField();
		InputFilters.setDigitField(this, startTimeField);
		startTimeField.setText("0");
		startTimeField.setBounds(130, 26, 80, 23);
		getContentPane().add(startTimeField);
		// The start field is seeded from ToolConfig.timeout, and the label below it shows the same
		// value through ByteFileUtil.formatSeconds.
		startTimeField.setText(String.valueOf(ToolConfig.timeout));
		startTimeField.addFocusListener(this);
		
		startValueLabel = new JLabel("");
		startValueLabel.setBounds(130, 52, 80, 15);
		getContentPane().add(startValueLabel);
		startValueLabel.setText(ByteFileUtil.formatSeconds(ToolConfig.timeout));
		
		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setBounds(229, 26, 73, 23);
		getContentPane().add(endTimeLabel);
		
		endTimeField = new JTextField();
		InputFilters.setDigitField(this, endTimeField);
		endTimeField.setText("0");
		endTimeField.setBounds(312, 26, 80, 23);
		getContentPane().add(endTimeField);
		endTimeField.setText(String.valueOf(ToolConfig.retries));
		endTimeField.addFocusListener(this);
		
		endValueLabel = new JLabel("");
		endValueLabel.setBounds(312, 52, 80, 15);
		getContentPane().add(endValueLabel);
		// A zero or negative ToolConfig.retries is shown as the localized "max" text instead of a
		// formatted time; focusLost applies the same rule after the field is edited.
		if(ToolConfig.retries<=0)
			endValueLabel.setText(Resources.bundle.getString("max"));
		else endValueLabel.setText(ByteFileUtil.formatSeconds
				(ToolConfig.retries));
		
		JLabel secondsPointLabel = new JLabel(Resources.bundle.getString("secondsPoint"));
		secondsPointLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		secondsPointLabel.setBounds(0, 84, 120, 23);
		getContentPane().add(secondsPointLabel);
		
		pointsField = new JTextField();		
		InputFilters.setDigitField(this, pointsField);
		pointsField.setBounds(130, 85, 80, 21);
		pointsField.addFocusListener(this);
		getContentPane().add(pointsField);
		// A non-positive ToolConfig.mode is shown as 0 and paired with the "auto" hint set just
		// below.
		if(ToolConfig.mode>0)
			pointsField.setText(String.valueOf(ToolConfig.mode));
		else pointsField.setText("0");
		
		autoLabel = new JLabel("");
		autoLabel.setBounds(130, 106, 80, 15);
		getContentPane().add(autoLabel);
		if(ToolConfig.mode<=0)
			autoLabel.setText(Resources.bundle.getString("auto"));

		

		
		JLabel pointTypeLabel = new JLabel(Resources.bundle.getString("pointType"));
		pointTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		pointTypeLabel.setBounds(229, 84, 73, 23);
		getContentPane().add(pointTypeLabel);
		

		// Item order matters because the selected index is stored as ToolConfig.step: 0 is
		// current, 1 ave, 2 max, 3 min.
		pointTypeBox = new JComboBox(
				new String[] {Resources.bundle.getString("current"),
				Resources.bundle.getString("ave"),
				Resources.bundle.getString("max"),
				Resources.bundle.getString("min")});
		pointTypeBox.setBounds(312, 85, 80, 21);
		getContentPane().add(pointTypeBox);
		// JComboBox rejects an index below -1 or above 3 with IllegalArgumentException, so
		// ToolConfig.step must already be in that range.
		pointTypeBox.setSelectedIndex(ToolConfig.step);
		
		secondsLabelStart = new JLabel("s");
		secondsLabelStart.setBounds(216, 34, 8, 15);
		getContentPane().add(secondsLabelStart);
		
		secondsLabelEnd = new JLabel("s");
		secondsLabelEnd.setBounds(397, 34, 8, 15);
		getContentPane().add(secondsLabelEnd);
		
			
		JLabel secondsLabel = new JLabel("s");
		secondsLabel.setBounds(216, 92, 8, 15);
		getContentPane().add(secondsLabel);
		
		table = new JTable();
		
		// Rows come from the nodes of ToolConfig.mainFrame's navigator model, so the main frame
		// must exist before this dialog is built.
		TaskListTableModel model=new TaskListTableModel
		(ToolConfig.mainFrame.navigator.model.nodes);
		table.setModel(model);
		
		
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This listener lets Tab leave the table; see keyPressed.
		table.addKeyListener(this);
		JScrollPane sp = new JScrollPane(table);
		sp.setBounds(23, 137, 395, 139);
		getContentPane().add(sp);
		
		// "OK" button
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(245, 286, 80, 23);
		getContentPane().add(okButton);
		// "Cancel" button
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(350, 286, 80, 23);
		getContentPane().add(cancelButton);
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// An empty field is written back as "0" before parsing, because Integer.valueOf("")
			// throws NumberFormatException; any other text that is not a valid int still throws
			// here.
			if(startTimeField.getText().length()==0)
				startTimeField.setText("0");
			ToolConfig.timeout=Integer.valueOf(startTimeField.getText());
			if(endTimeField.getText().length()==0)
				endTimeField.setText("0");
			ToolConfig.retries=Integer.valueOf(endTimeField.getText());
			// An empty points field stores 0, the value the dialog shows as "auto".
			if(pointsField.getText().length()==0)
			    ToolConfig.mode=0;
			else ToolConfig.mode=Integer.valueOf(pointsField.getText());
			ToolConfig.step=pointTypeBox.getSelectedIndex();
			// Set only after all four values are stored, so confirmed=true means ToolConfig holds
			// the dialog's values.
			confirmed=true;
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed=false;
			this.dispose();
		}
	}
	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all text on focus lets a newly typed number replace the old one.
		if(e.getSource()==startTimeField)
			startTimeField.selectAll();
		else
		if(e.getSource()==endTimeField)
			endTimeField.selectAll();	
		else
		if(e.getSource()==pointsField)
			pointsField.selectAll();	
	}
	@Override
	public void focusLost(FocusEvent e) {
		if(e.getSource()==startTimeField)
		{
			String str=startTimeField.getText();
			// Empty text shows a zero reading in the label only; the field stays empty until OK
			// turns it into 0.
			if(str.length()==0)
				startValueLabel.setText("000:00:00");
			else startValueLabel.setText(ByteFileUtil.formatSeconds
					(Integer.valueOf(str)));
		}
		else if(e.getSource()==endTimeField)
		{
			String str=endTimeField.getText();
			if(str.length()==0)
				endValueLabel.setText("000:00:00");
			else 
			{
				int value=Integer.valueOf(str);
				// Same rule as in initialize: 0 or less reads as "max".
				if(value<=0)
					endValueLabel.setText(Resources.bundle.getString("max"));
				else endValueLabel.setText(ByteFileUtil.formatSeconds
						(value));
			}

		}
		else if(e.getSource()==pointsField)
		{
			String str=pointsField.getText();
			if(str.length()==0)
				autoLabel.setText(Resources.bundle.getString("auto"));
			else
			{
				// Only a positive count clears the "auto" hint; an empty field or 0 shows it.
				if(Integer.valueOf(str)<=0)
					autoLabel.setText(Resources.bundle.getString("auto"));
				else autoLabel.setText("");
			}
		}
	}
	@Override
	public void keyPressed(KeyEvent e) {
		// JTable normally uses Tab to move between cells, so Tab would not leave the table by
		// itself; here it jumps straight to OK.
		if(e.getID()==KeyEvent.KEY_PRESSED && e.getKeyCode()==KeyEvent.VK_TAB)
		{
			if(e.getSource()==table)
				okButton.requestFocus();
		}
		
	}
	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	

}
