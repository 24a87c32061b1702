package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class RenameDialogBuildB extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587052681008112455L;
	public JTextField nameField;
	public JButton okButton;
	public JButton cancelButton;
	
	boolean confirmed = false;
	
	public RenameDialogBuildB(int w, int h){
		setTitle(Resources.bundle.getString("rename"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		buildLayout();				//Build and layout the GUI
	}
	
	/**
	 * Builds screen elements
	 */
	public void buildLayout() {
		// Closing the window leaves confirmed false, the same as Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setSize(277,149);
		// With no layout manager, every component needs the explicit bounds set below.
		getContentPane().setLayout(null);
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("name"));
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(0, 26, 80, 23);
	
		getContentPane().add(lblNewLabel);
		
		nameField = new JTextField();
		nameField.setBounds(94, 26, 165, 23);
	
		getContentPane().add(nameField);
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 71, 68, 23);
		getContentPane().add(cancelButton);
		
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Confirmed only by OK with non-empty text; whitespace alone counts as non-empty.
		if(e.getSource()==okButton){													
			if(nameField.getText().length()==0){		
				confirmed = false;
			}
			else{
				confirmed = true;							
			}
			dispose();
		}
		else if(e.getSource()==cancelButton){
			confirmed = false;
			dispose();
		}
	}
}
