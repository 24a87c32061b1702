/*
 * Edits one AgentLink's name, IP and port in a fixed-layout Swing dialog, and for type-1 entries
 * also a monitoring choice with an SSH user and password. init builds the controls and fills them
 * from the item or with defaults picked by which LicenseChecker group the owner's table holds. OK
 * writes the fields straight into the shared item, validates them, rejects duplicates, re-keys the
 * task-tree node and may start a thread that reconnects the item. Cancel writes the captured
 * originals back, and confirmed records whether OK closed the dialog.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ItemDialog extends JDialog implements ActionListener, FocusListener {
	public static final long serialVersionUID = -2487040789559112455L;
	/**
	 * Only disables the OK button; the fields stay editable.
	 */
	boolean readOnly = false;
	public JTextField nameField;
	public JTextField ipField;
	public JTextField portField;
	public JTextField userField;
	public JTextField passwordField;
	JRadioButton agentsRadio;
	JRadioButton sshRadio;
	public JButton okButton;
	public JButton cancelButton;
	/**
	 * Row that isDuplicate skips; -1 skips no row.
	 */
	int editIndex = -1;
	boolean confirmed = false;
	/**
	 * Edited in place: OK and Cancel both write to this object, not to a copy.
	 */
	AgentLink item;
	String originalIp = null;
	String originalPort = null;
	String originalName = null;
	String originalUser = null;
	String originalPassword = null;
	/**
	 * Stays null with the item-based constructor, so every owner-dependent step on the OK path is
	 * skipped and isDuplicate returns false.
	 */
	RunAgentListDialog owner;
	
	public ItemDialog(RunAgentListDialog frame, int index, boolean fromMenu, boolean readOnly) {
		owner = frame;
		init(frame, index, fromMenu, readOnly);
	}
	public ItemDialog(Window frame, AgentLink item, boolean fromMenu, boolean readOnly) {
		this.item = item;
		// 10000 tells init to keep the item given here instead of reading a table row.
		init(frame, 10000, fromMenu, readOnly);
	}
	public void init(Window frame, int index, boolean fromMenu, boolean readOnly) {
		this.readOnly = readOnly;
		// fromMenu picks the Add or Edit title and decides whether the fields get defaults or the
		// item's values.
		setTitle(fromMenu? Resources.bundle.getString("add") : Resources.bundle.getString("edit"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocation(frame.getX() + (frame.getWidth() - getWidth())/2, frame.getY() + (frame.getHeight() - getHeight())/2);
		getContentPane().setLayout(null);
		
		// 10000 marks an item passed in directly rather than looked up by index
		if (index != 10000) {
			editIndex = index;
			item = owner.tableModel.items.get(index);
		}
		// Captured before any edit so that OK can tell whether the name, IP or port changed and
		// Cancel can put them back.
		originalIp = item.host;
		originalPort = item.port;
		originalName = item.agentName;
		originalUser = item.relayHost;
		originalPassword = item.relayToken;
		JLabel label1 = new JLabel(Resources.bundle.getString("name"));
		label1.setBounds(20, 13, 43, 23);
		getContentPane().add(label1);
		nameField = new JTextField();
		nameField.setBounds(65, 13, 187, 23);
		nameField.addFocusListener(this);
		getContentPane().add(nameField);
		
		// The type picks the default name and port. Type 1 also adds the monitoring choice and the
		// credential rows. When editing, the type is 1 only if item.relayHost is non-empty, and 0
		// otherwise. Type 2 falls to the "media" name and port 1996.
		int type = 0;
		// The groups are compared with ==, so the identity of the list object picks the type, not
		// its contents.
		if ((fromMenu && owner.tableModel.items == LicenseChecker.agentGroup2) ||
				(!fromMenu && item.relayHost != null && item.relayHost.length() > 0)) type = 1;
		else if (fromMenu && owner.tableModel.items == LicenseChecker.agentGroup6) type = 2;
		else if (fromMenu && owner.tableModel.items == LicenseChecker.agentGroup3) type = 3;
		else if (fromMenu && owner.tableModel.items == LicenseChecker.agentGroup5) type = 4;
		else if (fromMenu && owner.tableModel.items == LicenseChecker.agentGroup4) type = 8;
		
		// Type 1 needs the taller window to fit the radio row and the user and password rows.
		setSize(281, type == 1? 346 : 226);
		if (!fromMenu) {
			nameField.setText(item.agentName);
		} else if (type == 0) {
			// The default name counts the rows already shown: with 4 rows it becomes "agent5".
			nameField.setText("agent" + (owner.tableModel.items.size() + 1));
		} else if (type == 1) {
			nameField.setText("monitor" + (owner.tableModel.items.size() + 1));
		} else if (type == 3) {
			nameField.setText("jvm" + (owner.tableModel.items.size() + 1));
		} else if (type == 4) {
			nameField.setText("iis" + (owner.tableModel.items.size() + 1));
		} else if (type == 8) {
			nameField.setText(Resources.bundle.getString("networkRes") + (owner.tableModel.items.size() + 1));
		} else {
			nameField.setText("media" + (owner.tableModel.items.size() + 1));
		}
			
		JLabel label2 = new JLabel("IP");
		label2.setBounds(20, 57, 43, 23);
		getContentPane().add(label2);
		ipField = new JTextField();
		InputValidator.applyIpFilter(this, ipField);
		ipField.setBounds(65, 57, 187, 23);
		ipField.addFocusListener(this);
		getContentPane().add(ipField);
		// The IP is filled from the item only for a non-negative index; the item-based
		// constructor's 10000 also qualifies.
		if (index > -1) ipField.setText(item.host);
		
		JLabel label3 = new JLabel(Resources.bundle.getString("port"));
		label3.setBounds(20, 103, 43, 23);
		getContentPane().add(label3);
		portField = new JTextField();
		InputValidator.applyDigitFilter(this, portField);
		portField.setBounds(65, 103, 187, 23);
		portField.addFocusListener(this);
		getContentPane().add(portField);
		if (!fromMenu) {
			portField.setText(item.port);
		} else if (type == 0) {
			portField.setText("1998");
		} else if (type == 1) {
			portField.setText("5000");
		} else if (type == 3) {
			portField.setText("8000");
		} else if (type == 4) {
			portField.setText("161");
		} else {
			portField.setText("1996");
		}
		
		if (type == 1) {
			agentsRadio = new JRadioButton(" " + Resources.bundle.getString("monitorAgents"));
			sshRadio = new JRadioButton(" " + Resources.bundle.getString("sshMonitor"));
			ButtonGroup bg = new ButtonGroup();
			bg.add(agentsRadio);
			bg.add(sshRadio);
			sshRadio.addActionListener(this);
			agentsRadio.addActionListener(this);
			agentsRadio.setBounds(20, 140, 120, 23);
			sshRadio.setBounds(140, 140, 140, 23);
			getContentPane().add(agentsRadio);
			getContentPane().add(sshRadio);
			agentsRadio.setSelected(true);
	
			JLabel userLabel = new JLabel(Resources.bundle.getString("user"));
			userLabel.setBounds(20, 180, 43, 23);
			getContentPane().add(userLabel);
			userField = new JTextField();
			userField.setBounds(65, 180, 187, 23);
			userField.addFocusListener(this);
			getContentPane().add(userField);
			
			JLabel passwordLabel = new JLabel(Resources.bundle.getString("password"));
			passwordLabel.setBounds(20, 240, 43, 23);
			getContentPane().add(passwordLabel);
			passwordField = new JTextField();
			passwordField.setBounds(65, 240, 187, 23);
			passwordField.addFocusListener(this);
			getContentPane().add(passwordField);
			// SSH starts selected only when both relayHost and relayToken are non-empty; otherwise
			// the agents choice stays selected.
			if (item.relayHost != null && item.relayHost.length() > 0 && item.relayToken != null && item.relayToken.length() > 0) {
				sshRadio.setSelected(true);
				userField.setText(item.relayHost);
				passwordField.setText(item.relayToken);
			}
			// Brings the enabled state of the credential fields in line with the initial
			// selection.
			toggleAuthFields();
		} else if (type == 8) {
			// The port row is hidden, but portField still holds "1996", so OK validates and stores
			// that value.
			label3.setVisible(false);
			portField.setVisible(false);
		}

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(20, type == 1? 271 : 159, 93, 23);
		getContentPane().add(okButton);
		if (readOnly) okButton.setEnabled(false);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(159, type == 1? 271 : 159, 93, 23);
		getContentPane().add(cancelButton);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Each value is stored in item before it is checked, so a failed check leaves a
			// partial edit in the item until OK succeeds or Cancel restores the originals.
			item.agentName = nameField.getText().trim();
			if (!InputValidator.isValid(item.agentName, 0)) {
				showError(Resources.message("inputError", Resources.bundle.getString("name")));
				nameField.requestFocus();
				return;
			}
			// The prefix follows owner.type, not the dialog's own type: with type 3, "db1" becomes
			// "jvm_db1" while "jvm2" stays unchanged.
			if (owner != null && owner.type == 3) {
				if (!item.agentName.startsWith("jvm")) item.agentName = "jvm_" + item.agentName;
			} else if (owner != null && owner.type == 4) {
				if (!item.agentName.startsWith("iis")) item.agentName = "iis_" + item.agentName;
			} else if (owner != null && owner.type == 8) {
				if (!item.agentName.startsWith(Resources.bundle.getString("networkRes"))) item.agentName = Resources.bundle.getString("networkRes") + "_" + item.agentName;
			}
			item.host = ipField.getText().trim();
			if (!InputValidator.isValid(item.host, 1)) {
				showError(Resources.message("inputError", "IP"));
				ipField.requestFocus();
				return;
			}
			item.port = portField.getText().trim();
			// Credentials are checked and stored only with SSH selected; choosing the agents
			// option leaves the item's existing relayHost and relayToken untouched.
			if (sshRadio != null && sshRadio.isSelected()) {
				if (userField.getText().trim().length() == 0) {
					showError(Resources.message("inputError", Resources.bundle.getString("user")));
					userField.requestFocus();
					return;
				}
				if (passwordField.getText().trim().length() == 0) {
					showError(Resources.message("inputError", Resources.bundle.getString("password")));
					passwordField.requestFocus();
					return;
				}
				item.relayHost = userField.getText().trim();
				item.relayToken = passwordField.getText().trim();
			}
			// The port is checked after the credentials, so a missing user or password is reported
			// before a bad port.
			if (!InputValidator.isValid(item.port, 2)) {
				showError(Resources.message("inputError", Resources.bundle.getString("port")));
				portField.requestFocus();
				return;
			}

			if (isDuplicate(item)) return;
			// For owner type 0, the SettingNode filed under the old name is relabelled, moved to
			// the new key in taskMap and reloaded in the tree.
			if (owner != null && owner.type == 0 && originalName != null && originalName != item.agentName) {
				SettingNode node = LicenseChecker.taskMap.get(originalName);
				if (node != null) {
					node.setUserObject(item.agentName);
					LicenseChecker.taskMap.remove(originalName);
					LicenseChecker.taskMap.put(item.agentName, node);
					owner.taskTree.model.reload(node);
				}
			}
			// The background update starts only for a new entry (no original IP) or when the IP or
			// port changed, and never when owner.type is 4. A name-only edit skips it. The dialog
			// closes without waiting for the thread.
			if ((owner == null || owner.type != 4) &&
					(originalIp == null || originalIp.length() == 0 || (originalIp != null && originalPort != null && (!originalIp.equals(item.host) || !originalPort.equals(item.port))))) {
				new Thread() {
					@Override
					public void run() {
						// Only an existing entry of a type-1 owner has its counters cleared, and
						// this happens before the disconnect.
						if (originalIp != null && owner != null && owner.type == 1) {
							MonitorHostNode agent = owner.searchTab(item);
							if (agent != null) agent.counters.clear();
						}
						boolean connectionChanged = false;
						if (item.isConnected()) connectionChanged = true;
						item.disconnect();
						// The table and tree are refreshed after the disconnect only if the item
						// had been connected and its socket is now null, so they show the dropped
						// link before the reconnect.
						if (originalName != null && connectionChanged && item.socket == null) {
							if (owner != null && !owner.isRefresh) owner.table.repaint(); 
							SettingNode node = LicenseChecker.taskMap.get(item.agentName);
							if (node != null) {
								LicenseChecker.currentShell.taskTree.model.reload(node);
							}
						}
						item.reconnect(false);
						if (item.isConnected()) {
							if (owner != null && !owner.isRefresh) owner.table.repaint();
							SettingNode node = LicenseChecker.taskMap.get(item.agentName);
							if (node != null) {
								LicenseChecker.currentShell.taskTree.model.reload(node);
							}
						}
						if (owner != null && owner.type == 1) {
							// A new entry waits 500 ms before its tab is looked up and polling
							// starts; an interrupted sleep is ignored.
							if (originalIp == null) {
								try { Thread.sleep(500); } catch (Exception ex) {}
							}
							MonitorHostNode agent = owner.searchTab(item);
							if (agent != null) agent.startPolling();
						}
					}
				}.start();
			}
			confirmed = true;
			dispose();
		} else if (e.getSource() == cancelButton) {
			// Restores all five values captured in init, undoing whatever a failed OK attempt
			// wrote into the item.
			item.agentName = originalName;
			item.host = originalIp;
			item.port = originalPort;
			item.relayHost = originalUser;
			item.relayToken = originalPassword;
			confirmed = false;
			dispose();
		} else if (e.getSource() == agentsRadio) {
			toggleAuthFields();
		} else if (e.getSource() == sshRadio) {
			toggleAuthFields();
		}
	}
	
	/**
	 * Works only for type-1 dialogs, since the radios and credential fields are null otherwise.
	 * Choosing agents empties the user field but keeps the password text.
	 */
	public void toggleAuthFields() {
		if (agentsRadio.isSelected()) {
			userField.setEnabled(false);
			passwordField.setEnabled(false);
			userField.setText("");
		} else if (sshRadio.isSelected()) {
			userField.setEnabled(true);
			passwordField.setEnabled(true);
		}
	}
	
	public void showError(String msg) {
		JOptionPane.showMessageDialog(this, msg, "Warnnig", JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Compares the edited item with every other row of the owner's table, skipping editIndex, and
	 * shows the error itself before returning true.
	 */
	public boolean isDuplicate(AgentLink item) {
		if (owner == null) return false;
		int size = owner.tableModel.items.size();
		AgentLink m;
		for (int k=0; k<size; k++) {
			if (k == editIndex) continue;
			m = owner.tableModel.items.get(k);
			if (item.agentName.equals(m.agentName) || (item.host.equals(m.host) && item.port.equals(m.port))) {
				showError(Resources.bundle.getString("agentExist"));
				return true;
			}
		}
		return false;
	}
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == nameField) {
			nameField.selectAll();
		} else if (e.getSource() == ipField) {
			ipField.selectAll();
		} else if (e.getSource() == portField) {
			portField.selectAll();
		}
	}
	@Override
	public void focusLost(FocusEvent e) {}

}
