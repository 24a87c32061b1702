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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/** 结果关联对话框
 */
public class CrossResultDialog extends JDialog implements ActionListener, KeyListener {
	public static final long serialVersionUID = -2587040781001113455L;
	public boolean modified = false;
	/**
	 * Starts true, so closing the window leaves it true; only the cancel button sets it false.
	 */
	public boolean confirmed = true;
	
	JTable table;
	SelectionTableModel tableModel;
	public JButton addButton, deleteButton, okButton, cancelButton;
	
	/**
	 * Shows the dialog alone on the event thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					CrossResultDialog frame = new CrossResultDialog();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public CrossResultDialog() {
		setTitle(Resources.bundle.getString("crossResult"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(600, 260);
		//给出所关联的结果列表
		table = new JTable();
		tableModel = new SelectionTableModel(this);
		table.setModel(tableModel);
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		TableColumn col = table.getColumnModel().getColumn(1);
		col.setPreferredWidth(200);
		col.setMaxWidth(300);
		table.getColumnModel().getColumn(2).setCellRenderer(new TooltipCellRenderer());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //每次只能选择一行
		table.addKeyListener(this);
		
		// Null layout: every part uses fixed bounds that fit the 600x260 size.
		this.getContentPane().setLayout(null);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBounds(0, 0, 594, 187);
		this.getContentPane().add(scrollPane);
		
		//增删操作按钮和提交按钮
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

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==addButton) { //添加一个所关联的结果选择
			String defaultDir = ToolConfig.settings.get("toolPath")+"/workspace/ResultData";
			FileChooserDialog fileDlg = new FileChooserDialog(this, defaultDir, Resources.bundle.getString("openFile"), Resources.bundle.getString("testResult"), new String[]{"rpet"}, true);
			// A value of 1 in result ends the add with nothing changed.
			if(fileDlg.result == 1) return;
			String path = fileDlg.selectedFile.getAbsolutePath();
			// A path not ending in rpet is taken only as a folder holding result.rpet. A chosen
			// .rpet file is swapped for its parent folder, e.g. ".../ResultData/run1/result.rpet"
			// becomes ".../ResultData/run1".
			if(!path.endsWith("rpet")) {
				if(!(new File(path+"/result.rpet")).exists()) { //不支持的格式
					JOptionPane.showMessageDialog(this, Resources.message("errorFile", path), "Warnnig", JOptionPane.ERROR_MESSAGE);
					return;
				} //检查文件扩展名,如果是结果文件则自动移动到上一目录
			} else path = path.substring(0, path.lastIndexOf("/")<0 ? path.lastIndexOf("\\") : path.lastIndexOf("/"));
			ReportModel res = new ReportModel();
			res.displayName = path;
			// Name is the text after the last '/', or after the last '\' when there is no '/',
			// e.g. "run1".
			res.title = path.substring((path.lastIndexOf("/")<0 ? path.lastIndexOf("\\") : path.lastIndexOf("/"))+1);
			// The static list is shared by all dialogs and is created on the first add.
			if(SelectionTableModel.rows == null) SelectionTableModel.rows = new ArrayList<ReportModel>();
			SelectionTableModel.rows.add(res);
			// New entries are always appended, so only the last row is reported as inserted.
			final int insertedRow = SelectionTableModel.rows.size()-1;
			tableModel.fireTableRowsInserted(insertedRow, insertedRow);
			modified = true;
		} else if(e.getSource()==deleteButton) { //删除一个所关联的结果
			deleteSelected();
			// Set even when no row is selected, since the deletion itself runs later.
			modified = true;
		} else if(e.getSource()==okButton) { //确定
			confirmed = true;
			this.dispose();
		} else if(e.getSource()==cancelButton) { //取消
			confirmed = false;
			this.dispose();
		}
	}
	
	/** 删除所选的关联结果
	 */
	public void deleteSelected() {
		// Deferred onto the event queue; the selected row is read only when the task runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int rowID = table.getSelectedRow();
				if(rowID < 0) return;
				SelectionTableModel.rows.remove(rowID);
				tableModel.rowDeleted(rowID);
			}
		});
	}

	@Override
	public void keyPressed(KeyEvent e) { //删除键的内容处理
		// Key code 9 is Tab; in the table it moves focus to the add button instead of between
		// cells.
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == 9){
			if(e.getSource()==this.table) addButton.requestFocus(); //列表中按制表键TAB会跳出列表, 跳出于添加按钮      
		} else if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE){
			deleteSelected();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
