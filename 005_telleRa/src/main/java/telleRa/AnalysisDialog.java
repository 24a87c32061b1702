/*
 * Shows a list of DisplayInfo entries in a sortable, single-selection table inside a dialog with a
 * Close button. When the pointer is over column 1 or 2, it shows that entry's text as a tooltip.
 * The constructor does all the work: it hands the caller's list to a RowTableModel, puts a
 * TableRowSorter on the table, fixes the widths of the first two columns, wires the tooltip
 * listener, lays out the button row and sizes the window from the row count. actionPerformed
 * disposes the dialog when Close fires.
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

public class AnalysisDialog extends JDialog implements ActionListener {
	public static final long serialVersionUID = -2587040781009112455L;
	
	public JTable table;
	public RowTableModel model;
    JButton closeButton;
    TableRowSorter<RowTableModel> sorter;
    
    public AnalysisDialog(ArrayList<DisplayInfo> suggs, String title) {
		setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		table = new JTable();
		table.setRowHeight(21);
    	
		model = new RowTableModel();
		// The model holds the caller's list itself, not a copy, and the tooltip listener below
		// indexes into this same list.
		model.rows = suggs;
		table.setModel(model);
		sorter = new TableRowSorter<RowTableModel>(model); 
        table.setRowSorter(sorter);
		
		// Columns 0 and 1 are looked up by position, so the model must report at least two columns
		// or getColumn throws.
		TableColumn idColumn = table.getColumnModel().getColumn(0);
		idColumn.setMaxWidth(40);
		idColumn.setMinWidth(40);
    		
		TableColumn nameColumn = table.getColumnModel().getColumn(1);
		nameColumn.setMaxWidth(400);
		nameColumn.setMinWidth(200);
		nameColumn.setPreferredWidth(300);
		
		getContentPane().setLayout(new BorderLayout(0, 0));
    	
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});
		table.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				try {
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					// The tooltip is cleared outside columns 1 and 2, and below the last row,
					// where rowAtPoint gives -1.
					if (row < 0 || (col == 1 || col == 2) == false) {
						table.setToolTipText("");
						return;
					}
					// The view row is read through the table, so sorting is respected. Column 0
					// minus one becomes the index into model.rows, so column 0 must hold the
					// one-based list position. A bad index or value type is swallowed by the
					// catch.
					int id = (int)table.getValueAt(row, 0) - 1;
					table.setToolTipText(model.rows.get(id).text);
				}
				catch (Exception ex) {}
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setPreferredSize(new Dimension(0, 80));
		buttonPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new BorderLayout(0, 0));
		
		JPanel southPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) southPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setHgap(15);
		buttonPane.add(southPanel, BorderLayout.SOUTH);
    		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		southPanel.add(closeButton);
		
		// The height is 50 plus 21 per row, matching the row height set above. The screen cap is
		// applied before the 300 floor, so the floor wins on very short screens. For example, 10
		// rows gives 260, raised to 300, and 100 rows gives 2150, cut to 1060 on a 1080-pixel-high
		// screen.
		int height = 50 + suggs.size() * 21;
		final int maxHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 20;
		if (height > maxHeight) {
			height = maxHeight;
		}
		if (height < 300) {
			height = 300;
		}
        setSize(800, height);
        table.updateUI();
	}
	
	public void actionPerformed(ActionEvent evt) {
		// The dialog registers itself as the Close button's listener, and only that source is
		// handled.
		if (evt.getSource() == closeButton) {
			this.dispose();
		}
	}
    
}
