/*
 * Shows a list of DisplayInfo results in a sortable, single-selection table inside a dialog with a
 * Close button. The caller's list becomes the RowTableModel's rows, a TableRowSorter sits on top
 * of the model, and a mouse-motion listener shows each row's text as a tooltip over the second and
 * third columns. The dialog is 800 px wide, and its height follows the row count, clamped to the
 * screen.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class ResultDialog extends JDialog implements ActionListener
{
	public static final long serialVersionUID = -2587040781009112455L;
	public JTable resultTable;
	public RowTableModel model;
	JButton closeButton;
	TableRowSorter<RowTableModel> sorter;

	public ResultDialog(ArrayList<DisplayInfo> resultList, String title) 
	{	
		this.setTitle(title);
		Toolkit kit = Toolkit.getDefaultToolkit(); 
		setIconImage(kit.createImage("resources/analysis.png"));
		
		resultTable = new JTable();
		resultTable.setRowHeight(21);
		model = new RowTableModel();
		// The list is assigned, not copied, so both the table and the tooltip lookup read the
		// caller's list.
		model.rows = resultList;
		resultTable.setModel(model);
		sorter = new TableRowSorter<RowTableModel>(model);
		resultTable.setRowSorter(sorter);
		
		TableColumn col = resultTable.getColumnModel().getColumn(0);
		col.setMaxWidth(40);
		col.setMinWidth(40);
		col = resultTable.getColumnModel().getColumn(1);
		col.setMaxWidth(400);
		col.setMinWidth(200);
		col.setPreferredWidth(300);
		
		getContentPane().setLayout(new BorderLayout(0, 0));
				
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultTable.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent arg0)
			{
			}
		});
		
		resultTable.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				try 
				{
					int viewRow = resultTable.rowAtPoint(e.getPoint());
					int option = resultTable.columnAtPoint(e.getPoint());
					// Outside any row, or over any column other than 1 and 2, the tooltip is
					// cleared so the previous row's text does not linger.
					if(viewRow < 0 || (option != 1 && option != 2))
					{
						resultTable.setToolTipText("");
						return;
					}
					
					// column 0 holds the model row number (1-based), which survives sorting
					int row = (Integer)resultTable.getValueAt(viewRow, 0)-1;
					// Any exception here, such as a non-Integer in column 0 or an index past the
					// list, is swallowed and the tooltip is left as it was.
					resultTable.setToolTipText(model.rows.get(row).text);
				} 
				catch (Exception e1) 
				{					
				}
			}

		});
		
		JScrollPane scrollPane = new JScrollPane(resultTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
	    JPanel panel = new JPanel();
	    panel.setPreferredSize(new Dimension(0, 80));
	    panel.setBorder(new EmptyBorder(10, 10, 10, 10));
	    getContentPane().add(panel, BorderLayout.SOUTH);
	    panel.setLayout(new BorderLayout(0, 0));
	    
		JPanel buttonPanel = new JPanel();
		FlowLayout flow = (FlowLayout)buttonPanel.getLayout();
		flow.setAlignment(FlowLayout.RIGHT);
		flow.setHgap(15);
		panel.add(buttonPanel, BorderLayout.SOUTH);		
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80,23));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);		
		
		// Each row gets 21 px, matching the row height, plus 50 px. For example, 10 rows give 260,
		// which is raised to the 300 minimum, while 100 rows give 2150, which is cut to the screen
		// height minus 20. The minimum is applied last, so on a very short screen 300 still wins.
		int height = resultList.size()*21+50;
		int screenHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-20;
		if(height > screenHeight)
			height = screenHeight;
		if(height < 300)
			height = 300;
		this.setSize(800, height);
		
		resultTable.updateUI();
	}

	public void actionPerformed(ActionEvent e) 
	{
		Object o = e.getSource();
		if(o == closeButton)
			this.dispose();
	}
	
	
}
