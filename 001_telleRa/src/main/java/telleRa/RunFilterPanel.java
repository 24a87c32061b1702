package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;
import java.util.regex.Pattern;

/**
 * Build B: toolbar under the log table: the origin (agent) picked in a list, regex filter,
 * visible-row count, Excel export and a sort-by-index toggle. LogWriter fills the list.
 */
public class RunFilterPanel extends JPanel implements ActionListener
{
	public static final long serialVersionUID = -2422340791020122455L;
	
	public JComboBox<String> agentBox;
	JLabel agentLabel;
	JTextField filterField;
	JButton filterButton;
	JButton exportButton;
	JButton byIndexButton;
	JLabel countLabel;
	TableRowSorter<RunLogTableModel> sorter;
	JTable table;
	
	public RunFilterPanel(TableRowSorter<RunLogTableModel> sorter, JTable table)
	{
		this.sorter = sorter;
		this.table = table;
		
		agentLabel = new JLabel(Resources.bundle.getString("origin"));
		agentBox = new JComboBox<String>();
		agentBox.addActionListener(this);

		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("filterText"));
		
		filterField = new JTextField();
		filterField.addActionListener(this);
		
		filterButton = new JButton(Resources.bundle.getString("filter"));
		filterButton.addActionListener(this);
		
		exportButton = new JButton(Resources.bundle.getString("export") + " Excel");
		exportButton.addActionListener(this);
		
		countLabel = new JLabel("");
		
		byIndexButton = new JButton(Resources.bundle.getString("byIndex"));
		byIndexButton.addActionListener(this);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(5)
					.addComponent(agentLabel)
					.addGap(5)
					.addComponent(agentBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(lblNewLabel)
					.addGap(5)
					.addComponent(filterField, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(filterButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(exportButton, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(36)
							.addComponent(countLabel))
						.addGroup(groupLayout.createSequentialGroup()
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(byIndexButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
					.addGap(25))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(9)
							.addComponent(agentLabel)
							.addComponent(lblNewLabel))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(5)
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(agentBox)
								.addComponent(exportButton)
								.addComponent(filterButton)
								.addComponent(countLabel)
								.addComponent(byIndexButton)))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(6)
							.addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// An origin picked in the list shows only its messages; the blank entry shows all.
		if (e.getSource() == agentBox)
		{
			String origin = (String) agentBox.getSelectedItem();
			if (origin == null || origin.length() == 0)
				sorter.setRowFilter(null);
			else
				sorter.setRowFilter(RowFilter.regexFilter(Pattern.quote(origin), 1));
			countLabel.setText(String.valueOf(table.getRowCount()));
		}
		// Enter in the field acts the same as the filter button.
		else if (e.getSource() == filterButton || e.getSource() == filterField)
		{
			String txt = filterField.getText();
		    if (txt.length() == 0)
		    {
		        sorter.setRowFilter(null);
		    }
		    else
		    {
		        // Matches the pattern against every column. An invalid pattern throws
		        // PatternSyntaxException here, and the previous filter stays in place.
		        sorter.setRowFilter(RowFilter.regexFilter(txt));
		    } 
		    
		    // getRowCount on the table counts only rows visible after filtering.
		    countLabel.setText(String.valueOf(table.getRowCount()));
		}
		else if (e.getSource() == exportButton)
		{
			// The row count is captured on the event thread before the export starts, and an empty
			// view exports nothing.
			final int rowCount = table.getRowCount();
			if (rowCount == 0)return;
			FileChooserDialog chooser = new FileChooserDialog(LicenseChecker.currentShell, 
					LicenseChecker.resourcePaths.get("toolPath"), "Save File", "Log File", new String[] {"xls", "xlsx"}, false);
			// a result of 1 means the dialog was cancelled
			if (chooser.result != 1)
			{
				final String path = chooser.selectedFile.getAbsolutePath();
				Runnable r = new Runnable() 
				{
					@Override
					public void run()
					{
						XlsExporter manager = new XlsExporter(path);
						manager.exportTable(table, rowCount);
					}
				};
				// The export runs on its own thread so the UI stays responsive while the file is
				// written.
				new Thread(r).start();
			}
		}
		else if (e.getSource() == byIndexButton)
		{
			// Sorts by model column 5, and each click toggles between ascending and descending.
			sorter.toggleSortOrder(5);
		}
	}
}
