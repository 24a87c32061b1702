package telleRa;

import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Moves agents between the free list and the agent nodes under taskRoot. The dialog uses null
 * layouts, so every component needs fixed bounds.
 */
public class RunNodeEditorDialog extends JDialog implements ActionListener, ListSelectionListener
{
	JList freeList;
    JList taskList;
    JLabel infoLabel;
	JButton addButton, removeButton, agentButton, closeButton;
	ArrayList<AgentLink> freeAgents;
    ArrayList<AgentLink> taskAgents;
    SettingNode taskRoot;
    boolean changed = false;
    RunTaskTree mainWindow;
    
	public RunNodeEditorDialog(String ips, SettingNode taskRoot, RunTaskTree mainWindow)
	{
		this.taskRoot = taskRoot;
		this.mainWindow = mainWindow;
		setTitle(Resources.bundle.getString("itsAgent") + " (" + ips + ")");
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		setSize(488, 399);
		getContentPane().setLayout(null);
		setLayout(null);
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("restAgent") + ":");
		lblNewLabel.setBounds(10, 8, 194, 15);
		add(lblNewLabel);
		
		freeList = new JList();
		
		// Free agents are the entries of LicenseChecker.agentGroup1 whose flag is false. Adding an
		// agent to the task sets that flag and removing it clears it, so the flag decides what the
		// next dialog lists as free.
		int len = LicenseChecker.agentGroup1.size();
		
		freeAgents = new ArrayList<AgentLink>(len);
		
		if(len > 0)
		{
			AgentLink agent;
			
			for(int i=0;i<len;i++)
			{
				agent = LicenseChecker.agentGroup1.get(i);
				if(!agent.stopped)
					freeAgents.add(agent);
			}
		}
		
		freeList.setModel(new RunItemListModel(freeAgents));
		freeList.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(freeList);
		scrollPane.setBounds(10, 25, 194, 255);
		add(scrollPane);
		
		addButton = new JButton(Resources.ipIcon);
		addButton.addActionListener(this);
		addButton.setBounds(217, 106, 38, 23);
		add(addButton);
		
		removeButton = new JButton(Resources.logIcon);
		removeButton.addActionListener(this);
		removeButton.setBounds(217, 161, 38, 23);
		add(removeButton);
		
		JLabel lblNewLabel_1 = new JLabel(Resources.bundle.getString("taskAgents") + ":");
		lblNewLabel_1.setBounds(269, 8, 194, 15);
		add(lblNewLabel_1);
		
		taskList = new JList();
		len = taskRoot.getChildCount();
		taskAgents = new ArrayList<AgentLink>(len);
		
		if(len > 0)
		{
			for(int i=0;i<len;i++)
				taskAgents.add(((SettingNode)taskRoot.getChildAt(i)).data);
		}
		
		taskList.setModel(new RunItemListModel(taskAgents));
		taskList.addListSelectionListener(this);
		JScrollPane scrollPane_1 = new JScrollPane(taskList);
		scrollPane_1.setBounds(269, 25, 194, 255);
		add(scrollPane_1);
		
		infoLabel = new JLabel("");
		infoLabel.setBorder(new LineBorder(SystemColor.activeCaptionBorder));
		infoLabel.setBounds(10, 290, 453, 33);
		add(infoLabel);
		
		JPanel panel = new JPanel();
		panel.setBounds(10, 324, 470, 42);
		getContentPane().add(panel);
		panel.setLayout(null);
		
		agentButton = new JButton(Resources.bundle.getString("agent"));
		agentButton.addActionListener(this);
		agentButton.setBounds(10, 8, 74, 23);
		panel.add(agentButton);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		closeButton.setBounds(380, 8, 74, 23);
		panel.add(closeButton);
	}
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == addButton)
		{
			// The indices are captured now, but the move runs later on the event thread.
			final int[] selectedIndices = freeList.getSelectedIndices();
			if(selectedIndices.length == 0) return;
			changed = true;
			SwingUtilities.invokeLater(new Runnable(){
		        public void run()
		        {
		        	AgentLink agent = null;
		            SettingNode agentNode;
		            
		        	// Walks from the highest index to the lowest, so each remove(int) leaves the
		        	// lower indices still to be processed unchanged. Selecting 2 and 5 removes 5,
		        	// then 2.
		        	for(int i=selectedIndices.length-1;i>=0;i--)
		        	{
		        		agent = freeAgents.get(selectedIndices[i]);
		                agentNode = new SettingNode(agent);
		                agentNode.data.stopped = true;
		                taskRoot.add(agentNode);
		                // Removal finds the node again through this map, keyed by agent.agentName.
		                LicenseChecker.taskMap.put(agent.agentName, agentNode);
		                freeAgents.remove(selectedIndices[i]);
		            	freeList.updateUI();
		            	
		                taskAgents.add(agent);
		            	taskList.updateUI();
		        	}
		        	
		        	// Selection moves to the row above the first moved one, so moving 2 and 5
		        	// selects row 1. If row 0 was moved, the info shows the new first agent, or is
		        	// cleared when none remain.
		        	int ind = selectedIndices[0]-1;
		        	if(ind < 0)
		        	{
		        		if(freeAgents.size() > 0)
		        		{
		        			agent = freeAgents.get(0);
		        			infoLabel.setText("ip=" + agent.host + " port=" + agent.port + 
		                			" state=" + (agent.isConnected()?"on":"off"));
		        		}
		        		else
		        		{
		        			infoLabel.setText("");
		        			freeList.requestFocus(false);
		        			freeList.setSelectedIndex(-1);
		        		}
		        	}
		        	else
		        		freeList.setSelectedIndex(ind);
		        }
		    });
		}
		else if(e.getSource() == removeButton)
		{
			final int[] selectedIndices = taskList.getSelectedIndices();
			if(selectedIndices.length == 0) return;
			changed = true;
			SwingUtilities.invokeLater(new Runnable(){
		        public void run()
		        {
		        	AgentLink agent;
		        	SettingNode agentNode;
		        	for(int i=selectedIndices.length-1;i>=0;i--)
		        	{
		        		agent = taskAgents.get(selectedIndices[i]);
		                // The node must be taken from the map before its entry is removed.
		                agentNode = LicenseChecker.taskMap.get(agent.agentName);
		                LicenseChecker.taskMap.remove(agent.agentName);
		                agentNode.data.stopped = false;
		                mainWindow.model.removeNodeFromParent(agentNode);
		                taskAgents.remove(selectedIndices[i]);
		            	taskList.updateUI();
		            	
		            	freeAgents.add(agent);
		            	freeList.updateUI();
		        	}
		        	
		        	// Uses the same selection rule as the add branch, applied to the task list.
		        	int ind = selectedIndices[0]-1;
		        	if(ind<0)
		        	{
		        		if(taskAgents.size()>0)
		        		{
		        			agent = taskAgents.get(0);
		        			infoLabel.setText("ip=" + agent.host + " port=" + agent.port + 
		                			" state=" + (agent.isConnected()?"on":"off"));
		        		}
		        		else
		        			infoLabel.setText("");
		        	}
		        	else
		        		taskList.setSelectedIndex(ind);
		        }
		    });
		}
		else if(e.getSource() == closeButton)
		{
			dispose();
		}
		else if(e.getSource() == agentButton)
		{
			dispose();
			LicenseChecker.currentShell.actionHandler.openSettingsA();
		}
	}
	public void valueChanged(ListSelectionEvent e) 
	{
		int[] selectedIndices = ((JList) e.getSource()).getSelectedIndices();
		// The info label updates only when exactly one row is selected.
		if(selectedIndices.length != 1) return;
		AgentLink agent = null;
		if(e.getSource() == freeList)
			agent = freeAgents.get(selectedIndices[0]);
		else
			agent = taskAgents.get(selectedIndices[0]);
		
		infoLabel.setText("ip=" + agent.host + " port=" + agent.port + 
    			" state=" + (agent.isConnected()?"on":"off"));
	}
}
