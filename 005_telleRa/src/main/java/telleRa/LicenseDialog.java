/*
 * On OK the three fields are checked in order, and the first empty one gets an error message and
 * the focus. Once all three are filled, actionPerformed builds a CRLF-separated record of the
 * platform, the values from IIIlIl1IIIllIlll and LicenseState, the three entries and the stored
 * license. That record, with the machine text in front, goes through encrypt to the file write,
 * and then the dialog is disposed. Cancel disposes the dialog without writing anything.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import mybase64.BASE64Encoder;

/**
 * Dialog that collects company, contact person and phone. On OK it appends machine details and
 * writes the result, encrypted, through ByteFileUtil.writeFile.
 */
public class LicenseDialog extends JDialog implements ActionListener
{
	public static final long serialVersionUID = -2487040789559112455L;
	public JButton cancelButton;
	JButton okButton;
	public JTextField personField;
	public JTextField phoneField;
	JTextArea companyArea;
	public JTextArea sendLicArea;
	
	public LicenseDialog(Window parent)
	{
		this.setTitle(Resources.bundle.getString("licenseInfo"));
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The null layout means every component is placed by setBounds inside this fixed 581x238
		// window.
		this.setSize(581, 238);
		getContentPane().setLayout(null);
		// Centres the dialog over parent; a parent at x=100 and 1000 wide gives x = 100 + (1000 -
		// 581) / 2 = 309. parent must not be null.
		this.setLocation(parent.getX() + (parent.getWidth() - this.getWidth()) / 2,
				parent.getY() + (parent.getHeight() - this.getHeight()) / 2);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(259, 168, 93, 23);
		getContentPane().add(cancelButton);
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("company")); //$NON-NLS-1$
		lblNewLabel.setHorizontalAlignment(JLabel.RIGHT);
		lblNewLabel.setBounds(10, 10, 77, 15);
		getContentPane().add(lblNewLabel);
		
		JLabel lblNewLabel_1 = new JLabel(Resources.bundle.getString("person")); //$NON-NLS-1$
		lblNewLabel_1.setHorizontalAlignment(JLabel.RIGHT);
		lblNewLabel_1.setBounds(10, 87, 77, 15);
		getContentPane().add(lblNewLabel_1);
		
		personField = new JTextField();
		personField.setColumns(10);
		personField.setBounds(97, 84, 255, 21);
		getContentPane().add(personField);
		
		JLabel lblNewLabel_2 = new JLabel(Resources.bundle.getString("phone")); //$NON-NLS-1$
		lblNewLabel_2.setHorizontalAlignment(JLabel.RIGHT);
		lblNewLabel_2.setBounds(10, 128, 77, 15);
		getContentPane().add(lblNewLabel_2);
		
		phoneField = new JTextField();
		phoneField.setColumns(10);
		phoneField.setBounds(97, 125, 255, 21);
		getContentPane().add(phoneField);
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(129, 168, 93, 23);
		getContentPane().add(okButton);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(97, 10, 255, 52);
		getContentPane().add(scrollPane);
		
		companyArea = new JTextArea() 
		{
			public static final long serialVersionUID = -2487040781004112455L;
			// Tab / Shift+Tab move the focus instead of inserting a tab character
			protected void processComponentKeyEvent(KeyEvent e) 
			{
				if (e.getID()== KeyEvent.KEY_PRESSED && e.getKeyCode()==KeyEvent.VK_TAB) 
				{
					// Consuming the event stops the text area from also inserting the tab
					// character.
					e.consume();
					if (e.isShiftDown()) 
					{
						transferFocusBackward();
					}
					else 
					{
						transferFocus();
					}
				}
				else 
				{
					// All other keys keep normal text editing.
					super.processComponentKeyEvent(e);
				}
			}
		};
		scrollPane.setViewportView(companyArea);
		
		sendLicArea = new JTextArea();
		sendLicArea.setText(Resources.bundle.getString("sendLic")); //$NON-NLS-1$
		sendLicArea.setBackground(UIManager.getColor("Button.background"));
		// Disabled, read-only and painted in the button colour, this area serves as a wrapping
		// label rather than an input.
		sendLicArea.setEnabled(false);
		sendLicArea.setEditable(false);
		sendLicArea.setLineWrap(true);
		sendLicArea.setBounds(362, 11, 201, 136);
		getContentPane().add(sendLicArea);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// Each value is trimmed, so an entry of only spaces counts as empty.
			String company = companyArea.getText().trim();
			if (company.length() == 0)
			{
				JOptionPane.showMessageDialog(this, Resources.message("errorValue", Resources.bundle.getString("company")),
					"Warnnig", JOptionPane.ERROR_MESSAGE);
				companyArea.requestFocus();
				// Returning leaves the dialog open, so the user can correct the field and press OK
				// again.
				return;
			}
			String person = personField.getText().trim();
			if (person.length() == 0)
			{
				JOptionPane.showMessageDialog(this, Resources.message("errorValue", Resources.bundle.getString("person")),
					"Warnnig", JOptionPane.ERROR_MESSAGE);
				personField.requestFocus();
				return;
			}
			String phone = phoneField.getText().trim();
			if (phone.length() == 0)
			{
				JOptionPane.showMessageDialog(this, Resources.message("errorValue", Resources.bundle.getString("phone")),
					"Warnnig", JOptionPane.ERROR_MESSAGE);
				phoneField.requestFocus();
				return;
			}
			
			// The record starts with the platform line, then the vm=, c=, hd= and mac= lines, then
			// company, person and phone, and ends with reg= and no trailing CRLF.
			StringBuilder sb = new StringBuilder();
			sb.append(Resources.isWindows ? "windows" : "linux or other");
			sb.append("\r\n");
			sb.append("vm=");
			sb.append(IIIlIl1IIIllIlll.flagged);
			sb.append("\r\n");
			sb.append("c=");
			// The c= and hd= values are filled only when isWindows is set and are empty otherwise.
			sb.append(Resources.isWindows ? IIIlIl1IIIllIlll.machineId : "");
			sb.append("\r\n");
			sb.append("hd=");
			sb.append(Resources.isWindows ? IIIlIl1IIIllIlll.machineName : "");
			sb.append("\r\n");
			sb.append("mac=");
			// CRLF breaks in machineText become spaces, which keeps mac= on one line; a lone LF is
			// not replaced.
			sb.append(LicenseState.machineText.toString().replace("\r\n", " "));
			sb.append("\r\n");
			// companyArea allows several lines, so a multi-line company name adds lines to the
			// record as typed.
			sb.append(company);
			sb.append("\r\n");
			sb.append(person);
			sb.append("\r\n");
			sb.append(phone);
			sb.append("\r\n");
			sb.append("reg=");
			sb.append(ControllerGlobals.readLicense());
			
			// The full machineText goes in front of the record. If encrypt fails, null is passed on
			// and the dialog still closes.
			ByteFileUtil.writeFile(new String(new byte[] {108,105,99,73,110,102,111}), encrypt(LicenseState.machineText.toString() + "\r\n" + sb.toString()));
			
			// The dialog closes after the write call whatever the write did.
			dispose();
		}
		else if (e.getSource() == cancelButton)
		{
			// Cancel closes the dialog without any field checks and writes nothing.
			dispose();
		}
	}

	/**
	 * Encodes str with the platform default charset, transforms it with the key and the salt, then
	 * Base64-encodes it with line breaks. Any exception is logged and null is returned.
	 */
	public byte[] encrypt(String str)
	{
		try
		{
			byte[] data = new BASE64Encoder().encodeBuffer(CryptoUtil.encrypt(str.getBytes(), new String(AnalysisLog.keyBytes), ByteFileUtil.salt)).getBytes();
			return data;
		}
		catch (Exception ee)
		{
			AnalysisLog.error(getTag(), "", ee);
		}
		return null;
	}

	public String getTag()
	{
		// Fixed tag passed to AnalysisLog.error, so encrypt failures can be traced back to this
		// dialog.
		return "PET245";
	}
}
