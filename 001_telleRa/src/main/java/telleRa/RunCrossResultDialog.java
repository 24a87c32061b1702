package telleRa;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

// a dialog to choose test result files for cross results
public class RunCrossResultDialog extends JDialog implements ActionListener, KeyListener {
	public static final long serialVersionUID = -2587040781001113455L;
	public boolean changed = false; // whether the list of cross results was modified
	/**
	 * Starts true, so closing the window by its close box also counts as confirmed; only Cancel
	 * sets it false.
	 */
	public boolean confirmed = true; // whether OK is clicked on this dialog
	JTable table;
	EventTableModel tableModel;
	public JButton addButton, deleteButton, okButton, cancelButton;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					RunCrossResultDialog dialog = new RunCrossResultDialog();
					dialog.setVisible(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public RunCrossResultDialog() {
		setTitle(Resources.bundle.getString("crossResult"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));	
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(600, 260);          		

		// table to list all cross result files
		table = new JTable();  
		tableModel = new EventTableModel(this); 
		table.setModel(tableModel);
		table.getColumnModel().getColumn(0).setMaxWidth(20); 
		TableColumn column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(200); 
		column.setMaxWidth(300);  
		
		table.getColumnModel().getColumn(2).setCellRenderer(new StatusIconCellRenderer());
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addKeyListener(this);  

		// With a null layout every component is placed by the fixed bounds below, sized to the
		// 600x260 non-resizable dialog.
		getContentPane().setLayout(null); 
		JScrollPane scrollPane = new JScrollPane(table);	
		scrollPane.setBounds(0, 0, 594, 187);		
		getContentPane().add(scrollPane);
 
		addButton = new JButton(Resources.bundle.getString("add"));
		addButton.setBounds(5, 195, 80, 24);	
		addButton.addActionListener(this);
		deleteButton = new JButton(Resources.bundle.getString("delete"));
		deleteButton.setBounds(104, 195, 80, 24);	
		deleteButton.addActionListener(this);
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.setBounds(404, 195, 80, 24);	
		okButton.addActionListener(this);
		cancelButton = new JButton(Resources.bundle.getString("cancel"));			
		cancelButton.setBounds(504, 195, 80, 24);  
		cancelButton.addActionListener(this);		
		add(addButton);
		add(deleteButton);
		add(okButton);
		add(cancelButton);    
	}    
 
	public void actionPerformed(ActionEvent e) { 
		int index;
 
		if (e.getSource() == addButton) {
			// an appropriate folder	
			String defaultPath = ToolConfig.settings.get("toolPath") + "/workspace/ResultData";
			FileChooserDialog dialog = new FileChooserDialog(this, defaultPath, 
					Resources.bundle.getString("openFile"), 
					Resources.bundle.getString("testResult"), 
					new String[] {"rpet"}, true);
			// A result of 1 from the file dialog ends the action with the list unchanged.
			if (dialog.result == 1) { 
				return;
			}
			
			// get the chosen folder
			String rpath = dialog.selectedFile.getAbsolutePath();  
			// A chosen folder is accepted only if it holds result.rpet; a chosen rpet file is
			// replaced by its parent folder below.
			if (!rpath.endsWith("rpet")) {	
				if (!(new File(rpath + "/result.rpet")).exists()) {
					// error file
					String msg = Resources.message("errorFile", rpath); 
					JOptionPane.showMessageDialog(this, msg, "Warnnig", JOptionPane.ERROR_MESSAGE); 
					return;
				}
			} 
			else {
				// the real folder of chosen file
				index = rpath.lastIndexOf("/");
				if (index < 0)
					index = rpath.lastIndexOf("\\");
				rpath = rpath.substring(0, index);
			}
			
			// add a new cross result item 
			RunReportModel item = new RunReportModel();
			item.displayName = rpath; 
			// The item name is the last path segment, e.g. ".../ResultData/run1" gives "run1".
			index = rpath.lastIndexOf("/");
			if (index < 0)
				index = rpath.lastIndexOf("\\");
			item.title = rpath.substring(index + 1); 
			// The list lives in a static field of the table model and is created on the first add.
			if (EventTableModel.rows == null)
				EventTableModel.rows = new ArrayList<RunReportModel>();
			EventTableModel.rows.add(item);  
			// New items are always appended, so the inserted row is the last index.
			index = EventTableModel.rows.size() - 1;
			tableModel.fireTableRowsInserted(index, index); 
			changed = true; 
		} 
		else if (e.getSource() == deleteButton) { // delete button
			// The flag is set here, before the deferred removal has run.
			deleteSelected();
			changed = true;
		}
		else if (e.getSource() == okButton) { // ok button
			confirmed = true;
			this.dispose();
		}
		else if (e.getSource() == cancelButton) { // cancel button
			confirmed = false;
			this.dispose();
		}
	}
	
	public void deleteSelected() {
		// delete the selected row later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int selected;
			    
				selected = table.getSelectedRow();
				if (selected < 0)
					return;
				EventTableModel.rows.remove(selected);
				tableModel.notifyDeleted(selected);
			}
		});
	}

	public void keyPressed(KeyEvent e) {
		// Tab in the table moves focus to the Add button instead of moving between cells; Delete
		// removes the selected row.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
			if (e.getSource() == table) {
				addButton.requestFocus();   
			}
		}
		else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelected();	
		}
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public void keyTyped(KeyEvent e) {
		
	}
}
