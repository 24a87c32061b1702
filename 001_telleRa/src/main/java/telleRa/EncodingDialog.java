/*
 * Shows a small dialog with an encoding choice for a log source. The constructor sets the title
 * and keeps the source, then layoutDialog centres the dialog over its parent and places a label, a
 * three-option combo box and a button. The dialog listens to the combo box itself.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

// a dialog to choose the log encoding  
public class EncodingDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587045781008112459L;  

	public JLabel encodingLabel;
	JComboBox encodingBox;
	LogMessageRecord source;
	int selectedIndex = 0;

	/**
	 * Neither argument may be null, because layoutDialog reads the parent's bounds and calls
	 * source.getType().
	 */
	public EncodingDialog(Window theParent, LogMessageRecord source) {
		setTitle(Resources.bundle.getString("log"));  
		this.source = source;
		layoutDialog(theParent);
	}
	
	public void layoutDialog(Window theParent) {
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));	
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(257, 160);
		// Centring example: a parent at x=100 and 800 wide gives 100 + (800 - 257) / 2 = 371.
		setLocation(theParent.getX() + (theParent.getWidth() - getWidth()) / 2,
				theParent.getY() + (theParent.getHeight() - getHeight()) / 2);
		// With no layout manager, each setBounds call fixes a component's position and size
		// exactly.
		getContentPane().setLayout(null);	  
		encodingLabel = new JLabel(Resources.bundle.getString("encoding")); 
		encodingLabel.setBounds(22, 30, 68, 23);
		getContentPane().add(encodingLabel);
		encodingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		encodingBox = new JComboBox<String>(new String[]{"Default", "UTF-8", "GBK"});
		encodingBox.setBounds(100, 31, 111, 21);
		getContentPane().add(encodingBox);  
		JButton button = new JButton("New button");
		button.setBounds(118, 78, 93, 23);
		getContentPane().add(button);
		encodingBox.addActionListener(this);
		
		// The encoding choice is enabled only when source.getType() returns 3; otherwise it is shown
		// but disabled.
		if (source.getType() != 3) {
			encodingBox.setEnabled(false); 
		}
	}

	public void actionPerformed(ActionEvent e) {
		 
	}

}
