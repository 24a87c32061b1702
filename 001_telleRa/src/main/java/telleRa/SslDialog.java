/*
 * Builds a fixed-size dialog with an SSL/TLS version selector above two tabs: a client tab holding
 * a check-box cipher suite list and a client certificate table with Add and Delete buttons, and a
 * server tab holding four text fields prefilled from KeystoreSettings static values. The dialog
 * itself is the action listener for the combo box and buttons and the key listener for the
 * certificate table, and it dispatches on the event source. Version and certificate edits write
 * into shared static state at once and set modified. The Delete button and the Delete key both go
 * through deleteSelected, so they behave the same.
 */
package telleRa;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Dialog for SSL/TLS settings. Edits go straight into static fields (CipherSuiteTable.version for the
 * version, CertTableModel.certs for client certs), so there is no cancel; closing by OK or the
 * window keeps them.
 */
public class SslDialog extends JDialog implements ActionListener, KeyListener {
	public static final long serialVersionUID = -2487085781015112455L;
	
	/**
	 * Set to true when the version actually changes, when a certificate row is added or when a row
	 * is deleted; nothing in this class sets it back to false.
	 */
	public boolean modified = false;
	JComboBox versionBox;
	JList cipherList;
	public JButton okButton;
	public JTable certTable;
	/**
	 * Wraps the static CertTableModel.certs list, so changes made through this model are seen by
	 * every other user of that list.
	 */
	CertTableModel certModel;
	JButton addButton;
	JButton deleteButton;
	
	public JTextField serverCertField;
	public JTextField serverPasswordField;
	
	public JTextField trustKeyField;
	public JTextField trustPasswordField;
	
	public SslDialog() {	
		
		setTitle(Resources.bundle.getString("tlsSSL") + " -- " + Resources.bundle.getString("customIP"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// Every component below is placed with absolute pixel bounds under a null layout, so the
		// window is kept at this size rather than letting it resize over a layout that cannot
		// adapt.
		setSize(693, 469);
		setResizable(false);
		getContentPane().setLayout(null);
		
		//主协议
		JLabel label = new JLabel(Resources.bundle.getString("type"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(0, 10, 80, 15);
		getContentPane().add(label);
		
		// Item order must match the stored index in CipherSuiteTable.version (0 = SSLv3 ... 3 =
		// TLSv1.2); reordering changes what stored values mean.
		versionBox = new JComboBox(new String[]{"SSLv3" , "TLSv1.0", "TLSv1.1", "TLSv1.2"});
		versionBox.setBounds(90, 7, 94, 21);
		getContentPane().add(versionBox);
		// The listener is attached before the stored index is selected; if that selection fires an
		// action event, actionPerformed finds the index equal to CipherSuiteTable.version and
		// leaves modified false.
		versionBox.addActionListener(this);
		versionBox.setSelectedIndex(CipherSuiteTable.version);
		
		//tab
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
		tabs.setBounds(16, 40, 661, 354);
		getContentPane().add(tabs);
		
		//------------------------客户端---------------------------//
		JPanel clientPanel = new JPanel();
		tabs.addTab("  " + Resources.bundle.getString("asClient") + "  ", null, clientPanel, null);
		clientPanel.setLayout(null);
		
		// ciphers
		JLabel cipherLabel = new JLabel(Resources.bundle.getString("cipherSuites"));
		cipherLabel.setHorizontalAlignment(SwingConstants.LEFT);
		cipherLabel.setBounds(30, 10, 158, 15);
		clientPanel.add(cipherLabel);
				
		JScrollPane cipherScroll = new JScrollPane();
		cipherScroll.setBounds(30, 35, 304, 278);
		clientPanel.add(cipherScroll);
				
		// Fills CipherSuiteTable.suites on first use, before the list model below is created.
		if(CipherSuiteTable.suites == null) CipherSuiteTable.initSuites();
		EntryListModel cipherModel = new EntryListModel();
		cipherList = new JList(cipherModel);
		CheckBoxCellRenderer cipherRenderer = new CheckBoxCellRenderer();
		cipherList.setCellRenderer(cipherRenderer);
		cipherScroll.setViewportView(cipherList);
		cipherList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// One handler receives both mouse and key events from the cipher list and is given this
		// dialog.
		ItemToggleListener cipherHandler = new ItemToggleListener(this);
		cipherList.addMouseListener(cipherHandler);
		cipherList.addKeyListener(cipherHandler);
		
		//client keys
		certModel = new CertTableModel(this);
		certTable = new JTable(certModel);
		certTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Sends Tab and Delete presses from the table to keyPressed.
		certTable.addKeyListener(this);
		JScrollPane certScroll = new JScrollPane(certTable);
		certScroll.setToolTipText(Resources.bundle.getString("certExist"));
		certScroll.setBounds(344, 35, 296, 234);
		clientPanel.add(certScroll);
		
		JLabel certLabel = new JLabel(Resources.bundle.getString("clientCert"));
		certLabel.setHorizontalAlignment(SwingConstants.LEFT);
		certLabel.setBounds(344, 10, 150, 15);
		clientPanel.add(certLabel);
		
		addButton = new JButton(Resources.bundle.getString("add"));
		addButton.addActionListener(this);
		addButton.setBounds(344, 279, 80, 23);
		clientPanel.add(addButton);
		
		deleteButton = new JButton(Resources.bundle.getString("delete"));
		deleteButton.addActionListener(this);
		deleteButton.setBounds(560, 279, 80, 23);
		clientPanel.add(deleteButton);
		
		//----------------------服务端-------------------------//
		JPanel serverPanel = new JPanel();
		tabs.addTab("  " + Resources.bundle.getString("asServer") + "  ", null, serverPanel, null);
		serverPanel.setLayout(null);
		
		//------------server cert-----------//
		JPanel certPanel = new JPanel();//服务器证书
		certPanel.setBounds(20, 10, 396, 104);
		serverPanel.add(certPanel);
		certPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("cert"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		
		JLabel certFileLabel = new JLabel(Resources.bundle.getString("filename"));
		certFileLabel.setToolTipText(Resources.bundle.getString("certExist"));
		certFileLabel.setBounds(0, 28, 72, 15);
		certFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		serverCertField = new JTextField();
		serverCertField.setToolTipText(Resources.bundle.getString("certExist"));
		serverCertField.setBounds(82, 25, 297, 21);
		// These fields are only filled here from KeystoreSettings; this class contains no code
		// that copies them back.
		serverCertField.setText(KeystoreSettings.keystoreFile);
		
		certPanel.setLayout(null);
		certPanel.add(certFileLabel);
		certPanel.add(serverCertField);
		
		JLabel serverPasswordLabel = new JLabel(Resources.bundle.getString("password"));
		serverPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		serverPasswordLabel.setBounds(0, 63, 72, 15);
		certPanel.add(serverPasswordLabel);
		
		serverPasswordField = new JTextField();
		serverPasswordField.setBounds(82, 60, 297, 21);
		certPanel.add(serverPasswordField);
		serverPasswordField.setText(KeystoreSettings.keystoreAlias);
				
		//------------trust cert-----------//
		JPanel trustPanel = new JPanel();
		trustPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("trustKey"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		trustPanel.setLayout(null);
		trustPanel.setBounds(20, 130, 396, 104);
		serverPanel.add(trustPanel);
		
		JLabel trustFileLabel = new JLabel(Resources.bundle.getString("filename"));
		trustFileLabel.setToolTipText(Resources.bundle.getString("certExist"));
		trustFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		trustFileLabel.setBounds(0, 28, 72, 15);
		trustPanel.add(trustFileLabel);
		
		trustKeyField = new JTextField();
		trustKeyField.setToolTipText(Resources.bundle.getString("certExist"));
		trustKeyField.setBounds(82, 25, 297, 21);
		trustKeyField.setText(KeystoreSettings.storePassword);
		trustPanel.add(trustKeyField);
				
		JLabel trustPasswordLabel = new JLabel(Resources.bundle.getString("password"));
		trustPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		trustPasswordLabel.setBounds(0, 63, 72, 15);
		trustPanel.add(trustPasswordLabel);
		
		trustPasswordField = new JTextField();
		trustPasswordField.setBounds(82, 60, 297, 21);
		trustPasswordField.setText(KeystoreSettings.keyPassword);
		trustPanel.add(trustPasswordField);
		
		//ok  button
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(596, 404, 81, 23);
		getContentPane().add(okButton);
	}
	
	public void actionPerformed(ActionEvent e) {		
		// A version change is written only when the new index differs from the stored one, so
		// reselecting the current item does not mark the dialog modified.
		if(e.getSource() == versionBox) {
			if(versionBox.getSelectedIndex() != CipherSuiteTable.version) {
				CipherSuiteTable.version = versionBox.getSelectedIndex();
				modified = true;
			}
		}
		else if(e.getSource() == addButton) {
			// Appends an empty pair to the shared list and then selects the new last row (index
			// size - 1), so the next Delete acts on the row just added.
			StringPair cert = new StringPair();
			CertTableModel.certs.add(cert);
			certModel.fireTableRowsInserted(CertTableModel.certs.size(), CertTableModel.certs.size());
			certTable.setRowSelectionInterval(CertTableModel.certs.size() - 1, CertTableModel.certs.size() - 1);
			modified = true;
		}
		else if(e.getSource() == deleteButton) {
			deleteSelected();
		}
		else if(e.getSource() == okButton) {
			// Only closes the window, because every edit has already been applied to the static
			// fields.
			dispose();
		}
	}
	
	/**
	 * Removes the selected row from the shared list and then keeps a selection where possible. For
	 * example, deleting row 2 of 4 selects row 1; deleting row 0 of 3 selects the new row 0;
	 * deleting the only row leaves nothing selected. With no selection (index -1) nothing happens.
	 */
	public void deleteSelected() {
		int i = certTable.getSelectedRow();
		if(i >= 0) {
			CertTableModel.certs.remove(i);
			certModel.fireTableRowsDeleted(i, i);
			modified = true;
			// The model is notified before the reselection, so the table's row count already
			// matches the shorter list.
			if(i>0) certTable.setRowSelectionInterval(i-1, i-1);
			else if(CertTableModel.certs.size() >0) certTable.setRowSelectionInterval(0, 0);
		}
	}
	
	public void keyPressed(KeyEvent e) {
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
			// Tab in the certificate table moves focus to the Add button.
			if(e.getSource() == certTable) {
				addButton.requestFocus();
			}
		}
		else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelected();
		}
	}
	
	/**
	 * The empty methods are here only because KeyListener requires them.
	 */
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
}
