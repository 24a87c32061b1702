/*
 * Builds a fixed-layout dialog with an option combo box and a card panel of two cards. One card
 * holds a label and a list; the other holds connection labels and a type choice. It shows the
 * monitor card and adds OK and Cancel buttons. No listeners are attached, so the controls take no
 * action here, and main shows the dialog on its own.
 */
package telleRa;

import java.awt.CardLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class GraphOptionsDialog extends JDialog{
	
	public static final long serialVersionUID = -2487040782002112455L;
	public JLabel optionLabel;
	public JComboBox optionBox;
	/**
	 * Kept as a field so the shown card can be switched by name on the panel.
	 */
	CardLayout cardLayout ;
	
	public static void main(String[] args) {
		try {
			GraphOptionsDialog dialog = new GraphOptionsDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public GraphOptionsDialog() {
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(null);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		
		optionLabel=new JLabel("Graph Options");
		optionLabel.setBounds(10, 8, 83, 15);
		optionBox = new JComboBox();
		optionBox.setBounds(97, 5, 130, 21);
		getContentPane().add(optionLabel);
		getContentPane().add(optionBox);
		
		JPanel panel = new JPanel();
		panel.setBounds(5, 31, 424, 195);
		getContentPane().add(panel);
		
		cardLayout = new CardLayout(0, 0);
		panel.setLayout(cardLayout);
		
		JPanel itsChild = new JPanel();
		// The name given with each card is the key that cardLayout.show uses.
		panel.add(itsChild, "itsChild");
		itsChild.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("New label");
		lblNewLabel.setBounds(20, 10, 54, 15);
		itsChild.add(lblNewLabel);
		
		JList list = new JList();
		list.setBounds(100, 10, 283, 164);
		itsChild.add(list);
		
		JPanel monitor = new JPanel();
		panel.add(monitor, "monitor");
		monitor.setLayout(null);
		
		JLabel lblNewLabel_1 = new JLabel("name");
		lblNewLabel_1.setBounds(10, 38, 54, 15);
		monitor.add(lblNewLabel_1);
		
		JLabel lblNewLabel_2 = new JLabel("type");
		lblNewLabel_2.setBounds(10, 13, 54, 15);
		monitor.add(lblNewLabel_2);
		
		JComboBox comboBox = new JComboBox(new String[] {"SSH", "Telnet", "Monitor Agent"});
		comboBox.setBounds(47, 10, 110, 21);
		monitor.add(comboBox);
		
		JLabel lblNewLabel_3 = new JLabel("ip");
		lblNewLabel_3.setBounds(10, 74, 54, 15);
		monitor.add(lblNewLabel_3);
		
		JLabel lblNewLabel_4 = new JLabel("port");
		lblNewLabel_4.setBounds(10, 99, 54, 15);
		monitor.add(lblNewLabel_4);
		
		JLabel lblNewLabel_5 = new JLabel("username");
		lblNewLabel_5.setBounds(10, 120, 54, 15);
		monitor.add(lblNewLabel_5);
		
		JLabel lblNewLabel_6 = new JLabel("password");
		lblNewLabel_6.setBounds(10, 156, 54, 15);
		monitor.add(lblNewLabel_6);
		// Shows the monitor card first instead of the first card added.
		cardLayout.show(panel, "monitor");
		
		// No action listener is added to either button, so neither closes the dialog.
		JButton okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.setBounds(110, 233, 69, 23);
		getContentPane().add(okButton);
		JButton cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.setBounds(294, 233, 69, 23);
		getContentPane().add(cancelButton);
	}
	
	/**
	 * Returns the fixed string formed by joining the two literals.
	 */
	public String version() {
		return "PET" + "278";
	}
}
