/*
 * Shows a list of key/value entries in a sortable, single-selection table inside a dialog titled
 * with the given start-time string. The constructor builds everything at once: it points the
 * model's rows at the caller's list, attaches a row sorter, fixes the column widths, lays out the
 * table above a right-aligned close button, and sizes the dialog from the row count. The close
 * button disposes the dialog through the action handler.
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

public class StatsTableDialog extends JDialog implements ActionListener{

	public static final long serialVersionUID = -2587040781009112455L;
	public JTable table;
	public RecordStatsTableModel model;
	JButton closeButton;
	TableRowSorter<RecordStatsTableModel> sorter;
	
	public StatsTableDialog(ArrayList<KeyValueEntry> result, String startTimeStr) {
		
		setTitle(startTimeStr);
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		
		table = new JTable();
		table.setRowHeight(21);
		
		model = new RecordStatsTableModel();
		model.rows = result;
		table.setModel(model);
		
		// The sorter wraps the same model, so clicking a column header reorders only the view, not
		// the entries in the list.
		sorter = new TableRowSorter<RecordStatsTableModel>(model);
        table.setRowSorter(sorter);
        
		// Equal minimum and maximum widths keep the first column at exactly 40 pixels.
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(40);
		column.setMinWidth(40);
		
		column = table.getColumnModel().getColumn(1);
		column.setMaxWidth(400);
		column.setMinWidth(200);
		column.setPreferredWidth(300);
		
		getContentPane().setLayout(new BorderLayout(0, 0));

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});

		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(0, 80));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel buttonPane = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPane.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		flowLayout.setHgap(15);
		panel.add(buttonPane, BorderLayout.SOUTH);

		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(this);
		buttonPane.add(closeButton);
		
		// The per-row 21 matches the row height set earlier, plus 50 for the rest of the dialog.
		// For example, 10 rows give 260, which is raised to 300, while 40 rows give 890, which is
		// kept unless the screen is shorter than 910. The maximum is applied before the minimum,
		// so on a very short screen the 300 floor still wins.
		int dialogHeight = result.size()*21+50;
		final int MAX_HEIGHT = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-20;
		if(dialogHeight > MAX_HEIGHT)
			dialogHeight = MAX_HEIGHT;
		if(dialogHeight < 300)
			dialogHeight = 300;
		
		setSize(800, dialogHeight);
		
		table.updateUI();
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeButton){
			dispose();
		}
	}
}
