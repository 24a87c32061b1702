/*
 * Edits DNS settings kept in static fields that every instance shares: the constructor seeds the
 * controls from them, and only a successful OK writes them back. The enable check box shows or
 * hides the panel holding the IP, port, protocol and record-type controls. OK checks the IP and
 * then the port, staying open with a warning when either fails. On success, or when DNS is
 * unchecked, it sets confirmed and disposes. Cancel or closing the window disposes with confirmed
 * false and leaves the statics unchanged.
 */
package telleRa;

import static telleRa.Resources.bundle;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class DnsDialog extends JDialog implements ActionListener,FocusListener{
	public static final long serialVersionUID = -2487085781015112455L;
	/**
	 * True only after OK completes, so callers can tell OK apart from Cancel or the window being
	 * closed.
	 */
	public boolean confirmed=false;
	/**
	 * These statics outlive each dialog and are the only place the chosen settings are held;
	 * dnsTypeIndex indexes the three typeCombo entries.
	 */
	public static boolean dnsEnabled=false;
	public static String dnsServerIp=null;
	public static String dnsServerPort=null;
	public static boolean dnsOverTcp=false;
	public static int dnsTypeIndex=0;

	JCheckBox enableDnsCheckBox;
	JPanel dnsPanel;
	public JTextField dnsIpField,dnsPortField;
	JComboBox protocolCombo;
	JComboBox typeCombo;
	public JButton okButton,cancelButton;
	
	public DnsDialog(){
		setTitle(bundle.getString("dnsServer"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(435,251);
		setResizable(false);
		// With a null layout every component is placed by absolute setBounds, which is why the
		// size is fixed and resizing is off.
		getContentPane().setLayout(null);
		
		enableDnsCheckBox=new JCheckBox(bundle.getString("enableDNS"));
		enableDnsCheckBox.setBounds(10,6,103,23);
		enableDnsCheckBox.addActionListener(this);
		getContentPane().add(enableDnsCheckBox);
		
		dnsPanel=new JPanel();
		dnsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		dnsPanel.setBounds(26,35,393,131);
		dnsPanel.setLayout(null);
		getContentPane().add(dnsPanel);
		// The panel's visibility starts from the saved flag, so reopening shows the previous
		// enabled state.
		if(dnsEnabled){
			enableDnsCheckBox.setSelected(true);
			dnsPanel.setVisible(true);
		}else{
			dnsPanel.setVisible(false);
		}
		
		JLabel dnsip=new JLabel(bundle.getString("dnsIP"));
		dnsip.setHorizontalAlignment(SwingConstants.RIGHT);
		dnsip.setBounds(10,19,65,15);
		dnsPanel.add(dnsip);
		dnsIpField=new JTextField();
		InputFilters.setIpField(this,dnsIpField);
		dnsIpField.setBounds(85,16,292,21);
		dnsPanel.add(dnsIpField);
		if(dnsServerIp!=null){
			dnsIpField.setText(dnsServerIp);
		}
		
		JLabel dnsPort=new JLabel(bundle.getString("dnsPort"));
		dnsPort.setHorizontalAlignment(SwingConstants.RIGHT);
		dnsPort.setBounds(0,59,75,15);
		dnsPanel.add(dnsPort);
		dnsPortField=new JTextField();
		InputFilters.setDigitField(this,dnsPortField);
		dnsPortField.setBounds(85,56,98,21);
		dnsPanel.add(dnsPortField);
		// With no saved port the field starts at 53, the standard DNS port.
		if(dnsServerPort!=null) dnsPortField.setText(dnsServerPort);
		else dnsPortField.setText("53");
		
		JLabel overLabel=new JLabel(bundle.getString("over"));
		overLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		overLabel.setBounds(198,59,81,15);
		dnsPanel.add(overLabel);
		protocolCombo=new JComboBox(new String[]{"UDP","TCP"});
		protocolCombo.setBounds(289,56,88,21);
		dnsPanel.add(protocolCombo);
		if(dnsOverTcp) protocolCombo.setSelectedIndex(1);
		
		JLabel dnsType=new JLabel(bundle.getString("dnsType"));
		dnsType.setHorizontalAlignment(SwingConstants.RIGHT);
		dnsType.setBounds(10,99,65,15);
		dnsPanel.add(dnsType);
		typeCombo=new JComboBox(new String[]{"IPv4","IPV6_A6","IPV6_AAAA"});
		typeCombo.setBounds(85,96,98,21);
		dnsPanel.add(typeCombo);
		// dnsTypeIndex must stay within 0 to 2, or setSelectedIndex throws
		// IllegalArgumentException.
		typeCombo.setSelectedIndex(dnsTypeIndex);
		
		okButton=new JButton(bundle.getString("ok"));
		okButton.setBounds(36,182,81,23);
		getContentPane().add(okButton);
		cancelButton=new JButton(bundle.getString("cancel"));
		cancelButton.setBounds(173,182,84,23);
		getContentPane().add(cancelButton);
		
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		
		this.addFocusListeners();
	}
	
	/**
	 * One listener serves the check box and both buttons by comparing the event source.
	 */
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource()==enableDnsCheckBox){
			if(enableDnsCheckBox.isSelected()) dnsPanel.setVisible(true);
			else dnsPanel.setVisible(false);
		}
		else if(ae.getSource()==okButton){
			if(enableDnsCheckBox.isSelected()){
				String s=dnsIpField.getText().trim();
				// Empty IP text passes without a check and is later stored as an empty string;
				// only non-empty text goes through InputFilters.validate.
				if(s.length()!=0&&!InputFilters.validate(s, 1)){
					InputFilters.showWarning(this,bundle.getString("dnsIPError"));
					dnsIpField.requestFocus();
					return;
				}
				// The IP is stored only after the port is checked too, so a rejected port leaves
				// the saved settings as they were while the dialog stays open.
				String ip=s;
				s=dnsPortField.getText().trim();
				if(s.length()!=0&&!InputFilters.validate(s, 2)){
					InputFilters.showWarning(this,bundle.getString("dnsPortError"));
					dnsPortField.requestFocus();
					return;
				}
				// The statics change only once both checks have passed.
				dnsEnabled=true;
				dnsServerIp=ip;
				dnsServerPort=s;

				if(protocolCombo.getSelectedIndex()==0) dnsOverTcp=false;
				else dnsOverTcp=true;
				int i=typeCombo.getSelectedIndex();
				if(i==0) dnsTypeIndex=0;
				else if(i==1) dnsTypeIndex=1;
				else dnsTypeIndex=2;
			}else{
				// Unchecking keeps the previous IP, port, protocol and type, so enabling again
				// later restores them.
				dnsEnabled=false;
			}
			confirmed=true;
			this.dispose();
		}
		else if(ae.getSource()==cancelButton){
			confirmed=false;
			this.dispose();
		}
	}
	
	public void addFocusListeners(){
		dnsIpField.addFocusListener(this);
		dnsPortField.addFocusListener(this);
	}
	
	/**
	 * Selecting all on focus lets typing replace the whole value, including when a failed check
	 * calls requestFocus.
	 */
	public void focusGained(FocusEvent evt) {
		if(evt.getSource()==dnsIpField) dnsIpField.selectAll();
		else if(evt.getSource()==dnsPortField) dnsPortField.selectAll();
	}
	public void focusLost(FocusEvent evt) {}
}
