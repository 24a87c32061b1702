/*
 * Shows a list of DataRecord rows in a table inside a dialog that is sized and centred over the
 * parent window, with a close button below it. The first five columns share one renderer that
 * centres their text. The dialog listens for the close button's action and for Tab presses in the
 * table; a Tab press moves focus to the button. Closing through either the button or the window
 * frame disposes the dialog.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ChartDetailDialog  
	extends JDialog implements ActionListener,KeyListener{

	JTable table;
	ItemTableModel model;
	JButton closeButton;
	
	public ChartDetailDialog(Window parent,
			String columnNames[],ArrayList<DataRecord>flist,
			boolean isController){
		setTitle(Resources.bundle.getString("chartDetail"));
		
		// The icon path is relative to the working directory; isController picks the controller
		// icon, otherwise the analysis icon is used.
		if(isController) setIconImage(Toolkit.getDefaultToolkit().
				createImage("resources/controller.png"));
		else setIconImage(Toolkit.getDefaultToolkit().
				createImage("resources/analysis.png"));
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Width is 100 less than the parent's and height equals it, so centring shifts x by 50 and
		// y by 0: a 1000x700 parent at (200,100) gives a 900x700 dialog at (250,100).
		setSize(parent.getWidth()-100,parent.getHeight());
		setLocation(parent.getX()+
			(parent.getWidth()-getWidth())/2, 
			parent.getY()+
			(parent.getHeight()-getHeight())/2);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		table = new JTable();
		model=new ItemTableModel(columnNames,flist);
		table.setModel(model);
		
		MyTableCellRenderer cr=new MyTableCellRenderer();
		TableColumnModel columns=table.getColumnModel();
		// The model must report at least five columns, since getColumn throws for an index past
		// the last column.
		TableColumn column0=columns.getColumn(0);
		column0.setCellRenderer(cr);
		
		TableColumn column1=columns.getColumn(1);
		column1.setCellRenderer(cr);
		
		TableColumn column2=columns.getColumn(2);
		column2.setCellRenderer(cr);
		
		TableColumn column3=columns.getColumn(3);
		column3.setCellRenderer(cr);
		
		TableColumn column4=columns.getColumn(4);
		column4.setCellRenderer(cr);
		table.addKeyListener(this);
		
		JScrollPane tablePane=new JScrollPane(table);

		getContentPane().add(tablePane,BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		FlowLayout flowLayout=(FlowLayout)buttonPane.getLayout();
		// With right alignment, the 100-pixel gap also sits between the close button and the right
		// edge of the panel.
		flowLayout.setHgap(100);
		flowLayout.setAlignment(FlowLayout.RIGHT);
		getContentPane().add(buttonPane,BorderLayout.SOUTH);
		closeButton=new JButton("  "
			+Resources.bundle.getString("close")+"  ");
		closeButton.addActionListener(this);
		buttonPane.add(closeButton);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==closeButton) dispose();
	}

	
	public void keyPressed(KeyEvent e) {
		if(e.getID()==KeyEvent.KEY_PRESSED){
			if(e.getKeyCode()==KeyEvent.VK_TAB
				&& e.getSource()==table){
				// A Tab press while the table has focus sends focus to the close button.
				closeButton.requestFocus();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {}
	
	class MyTableCellRenderer extends DefaultTableCellRenderer {

		public MyTableCellRenderer(){
			super();

			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}
}
