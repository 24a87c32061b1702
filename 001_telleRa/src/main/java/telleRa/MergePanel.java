/*
 * Edits the merge rows of the task selected in RunTaskTree through a table beside a fixed-position
 * button panel. reload points the table model at the current task's info.rows, so addRow,
 * deleteSelected and padRows all edit that same list, and padRows keeps it at five rows or more. A
 * double-click on a row selects it and then fires mergeSelectButton. selectRow and mouseClicked
 * read RunTaskTree.current.info directly, so a current task must exist before rows are selected.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;

/**
 * Merge list table with its buttons. Button and combo box events go to the controller, and row
 * selection is mirrored into RunTaskTree.current.info.selectedRow.
 */
public class MergePanel extends JPanel implements MouseListener{

	public static final long serialVersionUID = -2412340781020112455L;
	RunControllerFrame owner;
	public MergeTableModel tableModel;
	public JTable table;
	
	public JButton mergeSelectButton, mergeParaButton, deleteButton, addButton, itsAgentButton;
	public JComboBox mergeTypeBox;
	TaskPropertyPanel controller;
	
	public MergePanel(RunControllerFrame owner, TaskPropertyPanel controller){
		
		super();
		this.owner = owner;
		this.controller = controller;
		
		this.setLayout(new BorderLayout(0, 0));
		
		table = new JTable();
		tableModel = new MergeTableModel(owner, table);
		table.setModel(tableModel);
		
		// The keyword column's preferred width is two fifths of the screen width and its minimum
		// half of that, e.g. 768 and 384 pixels on a 1920-pixel screen.
		int width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 2 / 5;
		
		// Columns 0 to 3 are fetched by index; if the model has fewer columns, getColumn throws
		// and the remaining widths stay at their defaults.
		try{
			
			TableColumn selectColumn = table.getColumnModel().getColumn(0);
			selectColumn.setMaxWidth(40);
			selectColumn.setPreferredWidth(40);
			
			TableColumn keywordColumn = table.getColumnModel().getColumn(1);
			keywordColumn.setMinWidth(width / 2);
			keywordColumn.setPreferredWidth(width);
			
			TableColumn cpuColumn = table.getColumnModel().getColumn(2);
			cpuColumn.setMaxWidth(100);
			cpuColumn.setPreferredWidth(100);
			
			TableColumn timeColumn = table.getColumnModel().getColumn(3);
			timeColumn.setMaxWidth(100);
			timeColumn.setPreferredWidth(100);
		}catch(Exception e){	}
		
		// Single selection makes getSelectedRow the one chosen row, which deleteSelected and
		// mouseClicked rely on.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(this);
		
		JScrollPane ts = new JScrollPane(table);
		ts.setPreferredSize(new Dimension(100, 112));
		
		ts.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); // 值域拉伸
		
		this.add(ts, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(null));
		this.add(panel, BorderLayout.EAST);
		panel.setPreferredSize(new Dimension(180, 112));
		
		mergeSelectButton = new JButton(Resources.bundle.getString("mergeSelect"));
		mergeSelectButton.setIcon(Resources.openIcon);
		mergeSelectButton.addActionListener(controller);
		mergeSelectButton.setBounds(5, 2, 82, 24);
		
		mergeParaButton = new JButton(Resources.bundle.getString("mergePara"));
		mergeParaButton.setIcon(Resources.openIcon);
		mergeParaButton.addActionListener(controller);
		mergeParaButton.setBounds(91, 2, 82, 24);
		
		deleteButton = new JButton(Resources.bundle.getString("delete"));
		deleteButton.setIcon(Resources.deleteIcon);
		deleteButton.addActionListener(controller);
		deleteButton.setBounds(5, 29, 82, 24);
		
		addButton = new JButton(Resources.bundle.getString("add"));
		addButton.setIcon(Resources.addIcon);
		addButton.addActionListener(controller);
		addButton.setBounds(91, 29, 82, 24);

		itsAgentButton = new JButton(Resources.bundle.getString("itsAgent"));
		itsAgentButton.setIcon(Resources.agentIcon);
		itsAgentButton.addActionListener(controller);
		itsAgentButton.setBounds(5, 83, 168, 24);
		
		// With no layout manager the setBounds calls take effect: the four buttons form a
		// two-by-two grid, the type label and combo box sit at y = 58 and itsAgentButton spans
		// both columns at y = 83.
		panel.setLayout(null);
		
		panel.add(mergeSelectButton);
		panel.add(mergeParaButton);
		panel.add(deleteButton);
		panel.add(addButton);
		panel.add(itsAgentButton);
		
		JLabel typeLabel = new JLabel(Resources.bundle.getString("mergeType"));
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setBounds(0, 58, 50, 20);
		
		panel.add(typeLabel);
		
		mergeTypeBox = new JComboBox<String>(new String[] {
				Resources.bundle.getString("mergeType1"),
				Resources.bundle.getString("mergeType2")
		});

		mergeTypeBox.addActionListener(controller);
		
		mergeTypeBox.setBounds(52, 58, 124, 21);
		
		panel.add(mergeTypeBox);
	
	}
	
	public void reload(){
		// Nothing is reloaded until both current and its info exist.
		if(RunTaskTree.current != null && RunTaskTree.current.info != null){
			// The table model shares the rows list itself, so row edits here change info.rows as
			// well.
			tableModel.rows = RunTaskTree.current.info.rows;
			padRows();
			
			table.updateUI();
			tableModel.updatePercentHeader();
			// Only the stored index is reset to the first row; the table's own selection is left
			// as it was.
			RunTaskTree.current.info.selectedRow = 0;
			// info.count is used as the index into the two merge types, so it must be 0 or 1 (or
			// -1 for no selection), otherwise setSelectedIndex throws.
			mergeTypeBox.setSelectedIndex(RunTaskTree.current.info.count);
		}
	}
	
	public void deleteSelected(){
		try{
			int row = table.getSelectedRow();
			CounterSpec component = tableModel.rows.get(row);
			
			// A row with a blank name is kept while there are five rows or fewer, which preserves
			// the padding rows. A filled row can always be removed. With no selection, row is -1,
			// and the exception from get() is swallowed.
			if(component.name == null || component.name.trim().length() == 0){
				if(tableModel.rows.size() <= 5){
					return;
				}
			}

			tableModel.rows.remove(row);
			tableModel.updatePercentHeader();
			// After removing, padRows refills up to five rows, e.g. deleting a filled row from a
			// five-row list leaves four and one blank row is appended.
			padRows();
			selectRow(0); // 删除后默认选择第一个
		}catch(Exception e){	}
	}

	/**
	 * Sets the table selection and info.selectedRow together; RunTaskTree.current and its info
	 * must be non-null here.
	 */
	public void selectRow(int row){
		table.getSelectionModel().setSelectionInterval(row, row);
		table.updateUI();
		RunTaskTree.current.info.selectedRow = row;
	}
	
	public void addRow(){
		
		try{
			// A new blank row is added only when the last row has a non-blank name. An empty list
			// throws here, and nothing is added.
			CounterSpec component = tableModel.rows.get(tableModel.rows.size() - 1);
			
			if(component.name == null || component.name.trim().length() == 0){
				return;
			}

			tableModel.rows.add(new CounterSpec());
			// The appended row becomes the selected row, both in the table and in
			// info.selectedRow.
			selectRow(tableModel.rows.size() - 1);
		}catch(Exception e){	}
	}
	
	public void mouseClicked(MouseEvent e) {
		
		int selectedRow = table.getSelectedRow();
		// The bounds check keeps info.selectedRow a valid index into info.rows; a click with no
		// selected row gives -1 and changes nothing.
		if(selectedRow > -1 && selectedRow < RunTaskTree.current.info.rows.size()){
			RunTaskTree.current.info.selectedRow = selectedRow;
		}
		
		if(e.getClickCount() == 2){
			mergeSelectButton.doClick();
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent arg0) {
		
	}

	public void mousePressed(MouseEvent arg0) {
		
	}

	public void mouseReleased(MouseEvent arg0) {
		
	}
	
	/**
	 * 填充到5行
	 */
	public void padRows(){
		// Adds blank rows from the current size up to five, e.g. two rows gain three; a list of
		// five or more is left alone.
		for(int i = tableModel.rows.size(); i < 5; i++){
			tableModel.rows.add(new CounterSpec());
		}
	}
	
}
