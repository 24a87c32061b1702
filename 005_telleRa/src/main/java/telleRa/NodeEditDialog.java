/*
 * Edits the name, host and port of one AgentConnection, either one looked up by index in the
 * owner's agent list or one passed in directly. init fills the form from the node and keeps its
 * original values. OK writes the fields into the node, validates them and rejects duplicates. For
 * a new or changed address, it then reconnects on a background thread and refreshes the agent
 * table and task tree. Cancel writes the kept values back, and the owner's list and type decide
 * the default names and ports, task tree renaming and monitor refetching.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NodeEditDialog extends JDialog implements ActionListener,FocusListener{
	public static final long serialVersionUID = -2487040789559112455L;
	boolean readOnly=false;
	public JTextField nameField,ipField,portField;
	public JButton okButton,cancelButton;
	/**
	 * Holds the position in owner.agents when the dialog is built by index, so isDuplicate can
	 * skip the node's own entry. It stays -1 for a node passed in directly, and then no entry is
	 * skipped.
	 */
	int index=-1;
	boolean confirmed=false;
	AgentConnection node;	
	/**
	 * Keeps the node's values from before the edit. Cancel uses them to restore the node, and OK
	 * uses them to detect a rename or an address change.
	 */
	String originalIp=null,originalPort=null,originalName=null;
	AgentListDialog owner;
	
	public NodeEditDialog(AgentListDialog owner,int id,boolean newNode,boolean readOnly)
	{
		this.owner=owner;
		init(owner,id,newNode,readOnly);
	}
	
	public NodeEditDialog(Window owner,AgentConnection node,boolean newNode,boolean readOnly)
	{
		this.node=node;
		if(owner instanceof AgentListDialog) this.owner=(AgentListDialog)owner;
		// The value 10000 marks a node passed in directly, so init does not look it up by index.
		init(owner,10000,newNode,readOnly);
	}
	
	public void init(Window owner,int id,boolean newNode,boolean readOnly) 
	{
		this.readOnly=readOnly;
		setTitle(newNode?Resources.bundle.getString("add"):Resources.bundle.getString("edit"));		
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(281,226);
		// Centers the dialog on its owner. For example, a 600x400 owner at (100,100) puts this
		// 281x226 dialog at (259,187).
		setLocation(owner.getX()+(owner.getWidth()-getWidth())/2,owner.getY()+(owner.getHeight()-getHeight())/2);
		getContentPane().setLayout(null);
		// The lookup goes through this.owner, which the second constructor sets only for an AgentListDialog.
		if(id!=10000){
			this.index=id;
			node=this.owner.agents.get(id);
		}
		originalIp=node.host;
		originalPort=node.port;
		originalName=node.agentName;
		JLabel nameLabel=new JLabel(Resources.bundle.getString("name"));
		nameLabel.setBounds(20,13, 43, 23);
		getContentPane().add(nameLabel);
		nameField=new JTextField();
		nameField.setBounds(65, 13, 187, 23);
		nameField.addFocusListener(this);
		getContentPane().add(nameField);
		int type=0;	//0:agent node
		// A new node's kind follows which global list the owner holds, matched by reference. For
		// example, a new entry in a list of 3 monitors is named "monitor4" and gets port 5000.
		if(newNode&&this.owner.agents==ControllerGlobals.monitorAgents) type=1;	//1:monitor node
		else if(newNode&&this.owner.agents==ControllerGlobals.mediaAgents) type=2;	//2:media node
		if(!newNode) nameField.setText(node.agentName);
		else if(type==0) nameField.setText("agent"+(this.owner.agents.size()+1));
		else if(type==1) nameField.setText("monitor"+(this.owner.agents.size()+1));
		else nameField.setText("media"+(this.owner.agents.size()+1));
		JLabel ipLabel=new JLabel("IP");
		ipLabel.setBounds(20, 57, 43, 23);
		getContentPane().add(ipLabel);
		ipField=new JTextField();
		InputFilters.setIpField(this, ipField);
		ipField.setBounds(65, 57, 187, 23);
		ipField.addFocusListener(this);
		getContentPane().add(ipField);
		// An id of 10000 passes this test, so a node passed in directly also shows its host.
		if(id>-1) ipField.setText(node.host);
		JLabel portLabel=new JLabel(Resources.bundle.getString("port"));
		portLabel.setBounds(20,103,43,23);
		getContentPane().add(portLabel);
		portField=new JTextField();
		InputFilters.setDigitField(this, portField);
		portField.setBounds(65,103,187,23);
		portField.addFocusListener(this);
		getContentPane().add(portField);
		if(!newNode) portField.setText(node.port);
		else if(type==0) portField.setText("1998");
		else if(type==1) portField.setText("5000");
		else portField.setText("1996");
		okButton=new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(20, 159, 93, 23);
		getContentPane().add(okButton);
		if(readOnly) okButton.setEnabled(false);
		cancelButton=new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(159,159,93,23);
		getContentPane().add(cancelButton);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==okButton){
			// Each field is stored into the node before it is checked, so a failed check leaves
			// the earlier fields changed until OK succeeds or Cancel restores them.
			node.agentName=nameField.getText().trim();
			if(!InputFilters.validate(node.agentName, 0)){
				showWarning(Resources.message("inputError", Resources.bundle.getString("name")));
				nameField.requestFocus();
				return;
			}			
			node.host=ipField.getText().trim();
			if(!InputFilters.validate(node.host, 1)){
				showWarning(Resources.message("inputError", "IP"));
				ipField.requestFocus();
				return;
			}
			node.port=portField.getText().trim();
			if(!InputFilters.validate(node.port, 2)){
				showWarning(Resources.message("inputError", Resources.bundle.getString("port")));
				portField.requestFocus();
				return;
			}						
			// Duplicates are checked against the node's already updated values.
			if(isDuplicate(node)) return;
			// For owner type 0, the task tree entry keyed by the old name is re-keyed under the
			// new name and its label is updated.
			if(owner.type==0&&originalName!=null&&originalName!=node.agentName){
				TaskNode tree=ControllerGlobals.taskNodes.get(originalName);
				if(tree!=null){
					tree.setUserObject(node.agentName);
					ControllerGlobals.taskNodes.remove(originalName);
					ControllerGlobals.taskNodes.put(node.agentName,tree);
					owner.taskTree.treeModel.reload(tree);
				}
			}
			// Reconnects when the node had no host before, as with a new node, or when the host or
			// port changed; an edit of the name alone skips this.
			if(originalIp==null||originalIp.length()==0||(originalIp!=null&&originalPort!=null&&(!originalIp.equals(node.host)||!originalPort.equals(node.port)))){
				// The socket work runs off the event thread, so the dialog closes without waiting
				// for it.
				new Thread(){
					public void run(){
						if(originalIp!=null&&owner.type==1){
							MonitorAgentNode model=owner.searchTab(node);
							if(model!=null) model.info.clear();
						}
						// The connection state is read before closeSocket so the tree is refreshed only for
						// a node that was connected.
						boolean offline=false;
						if(node.isSocketConnected()) offline=true;
						node.closeSocket();
						if(originalName!=null&&offline&&node.socket==null){
							if(owner!=null&&!owner.isRefresh) owner.table.repaint();
							TaskNode root=ControllerGlobals.taskNodes.get(node.agentName);
							if(root!=null) ControllerGlobals.frame.taskTree.treeModel.reload(root);
						}
						// Opens a fresh connection to the current address, and the table and tree
						// are refreshed again only if it connects.
						node.ensureConnected(false);
						if(node.isSocketConnected()){
							if(owner!=null&&!owner.isRefresh) owner.table.repaint();
							TaskNode root=ControllerGlobals.taskNodes.get(node.agentName);
							if(root!=null) ControllerGlobals.frame.taskTree.treeModel.reload(root);
						}
						// A new monitor node waits 500 ms after connecting before its data is
						// fetched.
						if(owner.type==1&&originalIp==null){
							try{
								Thread.sleep(500);
							}
							catch(Exception ei){}
						}
						if(owner.type==1){
							MonitorAgentNode model=owner.searchTab(node);
							if(model!=null) model.fetchInBackground();
						}
					}
				}.start();
			}
			// confirmed is set without waiting for the connection thread to finish.
			confirmed=true;
			dispose();
		}
		else if(e.getSource()==cancelButton){
			// Restores any values that a rejected OK may already have written.
			node.agentName=originalName;
			node.host=originalIp;
			node.port=originalPort;
			confirmed=false;
			dispose();
		}
	}
	
	public void showWarning(String text) 
	{
		JOptionPane.showMessageDialog(this,text,"Warnnig",JOptionPane.ERROR_MESSAGE);
	}
	
	public boolean isDuplicate(AgentConnection node) 
	{
		// A clash is another entry with the same name, or with the same host and port. For
		// example, editing index 2 skips owner.agents.get(2).
		for(int i=0,size=owner.agents.size();i<size;i++){
			if(i==this.index) continue;
			AgentConnection oldNode=owner.agents.get(i);
			if(node.agentName.equals(oldNode.agentName)||(node.host.equals(oldNode.host)&&node.port.equals(oldNode.port))){
				showWarning(Resources.bundle.getString("agentExist"));
				return true;
			}
		}
		return false;
	}

	public void focusGained(FocusEvent e) 
	{
		// Selecting all the text on focus makes typing replace the whole value.
		if(e.getSource()==nameField) nameField.selectAll();
		else if(e.getSource()==ipField) ipField.selectAll();
		else if(e.getSource()==portField) portField.selectAll();
	}

	public void focusLost(FocusEvent e) {}
	
}
