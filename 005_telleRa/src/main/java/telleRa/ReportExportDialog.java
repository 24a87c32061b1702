/*
 * Dialog that collects the report settings and then opens an ExportDialog for them. The settings
 * are the report type (HTML, Word or PDF), a save folder, filter boxes built from the static
 * allItems list, and two numeric time fields stored into ToolConfig.timeout and
 * ToolConfig.retries. The constructor restores type, folder and ticked filters from
 * workspace/conf/reportExport. On OK, the dialog fills the static selectedItems, writes the
 * settings file back and shows the export dialog modally.
 */
package telleRa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class ReportExportDialog extends JDialog implements ActionListener, FocusListener {
	public static final long serialVersionUID = -2487047981001112455L;
	/**
	 * When true, the OK handler centres the export dialog on the screen itself instead of calling
	 * ToolConfig.centerWindow.
	 */
	public static boolean centerOnScreen = false;
	
	// 所有可供选择的实体列表
	public static ArrayList<ResourceNode> allItems = new ArrayList<>();
	
	// 被选中的实体列表
	public static ArrayList<ResourceNode> selectedItems = new ArrayList<>();
	
	JTextField dirField;
	/**
	 * 0 selects HTML, 1 Word and any other value PDF; the value is loaded from the settings file.
	 */
	public int reportType = 0;
	
	// 文件选择按钮
	JButton openButton;

	// 确定按钮
	JButton okButton;

	// 选择类型
	// - 生成HTML报表
	// - 生成Word报表
	// - 生成PDF报表
	JRadioButton htmlRadio = null;
	JRadioButton wordRadio = null;
	JRadioButton pdfRadio = null;
	
	/**
	 * Static, so the chosen folder carries over to later dialogs in the same run; it is set from
	 * the settings file or the file chooser.
	 */
	public static String savePath = null;
	
	MainActionListener owner;
	
	/**
	 * Parallel to allItems: box i stands for allItems.get(i), which the OK handler relies on when
	 * filling selectedItems.
	 */
	JCheckBox[] filterBoxes;
	
	// 起始时间和结束时间
	public JLabel startTimeLabel;
	public JTextField startTimeField;
	public JLabel endTimeLabel;
	public JTextField endTimeField;
	
	public JLabel endHintLabel;
	public JLabel startHintLabel;

	public ReportExportDialog(MainActionListener parent) {
		owner = parent;
		
		// 标题
		setTitle(Resources.bundle.getString("htmlReport"));
		// 图标
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// 初始大小
		setSize(620, 180);
		setLayout(null);

		
		// The settings file holds type,path[,filters]: for 1,/out,A,B, the type is 1, savePath is
		// /out and filters is ,A,B,. A missing file or a parsing error leaves the values read so
		// far.
		File f = new File("workspace/conf/reportExport");
		String filters = "";
		if(f.exists()) {
			try {
				String reportExport = new String(ByteFileUtil.readFile(f.getAbsolutePath())).trim();
				int fp = reportExport.indexOf(",");
				reportType = Integer.valueOf(reportExport.substring(0, fp));
				// Searching from fp+2 skips the first character after the first comma. filters
				// keeps its leading comma, so every saved name is enclosed in commas for the
				// contains check below.
				int fp2 = reportExport.indexOf(",", fp+2);
				if(fp2 > 0) {
					savePath = reportExport.substring(fp+1, fp2);
					filters = reportExport.substring(fp2);
				} else {
					savePath = reportExport.substring(fp+1);
				}
			} catch(Exception ex) {}
		}
		
		
		JLabel fileTypeLabel = new JLabel(Resources.bundle.getString("type") + ":");
		fileTypeLabel.setHorizontalAlignment(JLabel.RIGHT);
		fileTypeLabel.setBounds(14, 20, 80, 24);
		fileTypeLabel.setFont(new Font("??????", 0, 14));
		fileTypeLabel.setForeground(new Color(102, 102, 102));
		getContentPane().add(fileTypeLabel);
		
		// html
		htmlRadio = new JRadioButton(" HTML");
		htmlRadio.setBounds(110, 20, 100, 24);
		
		// word
		wordRadio = new JRadioButton(" Word");
		wordRadio.setBounds(230, 20, 100, 24);
		
		// pdf
		pdfRadio = new JRadioButton(" PDF");
		pdfRadio.setBounds(350, 20, 100, 24);
		
		ButtonGroup g = new ButtonGroup();
		g.add(htmlRadio);
		g.add(wordRadio);
		g.add(pdfRadio);
		
		getContentPane().add(htmlRadio);
		getContentPane().add(wordRadio);
		getContentPane().add(pdfRadio);
		
		if(reportType == 0) {
			htmlRadio.setSelected(true);
		} else if(reportType == 1) {
			wordRadio.setSelected(true);
		} else {
			pdfRadio.setSelected(true);
		}
		
		// 保存的文件夹名
		JLabel fileDirLabel = new JLabel(Resources.bundle.getString("savedir") + ":");
		fileDirLabel.setHorizontalAlignment(JLabel.RIGHT);
		fileDirLabel.setBounds(14, 60, 80, 24);
		fileDirLabel.setFont(new Font("??????", 0, 14));
		fileDirLabel.setForeground(new Color(102, 102, 102));
		getContentPane().add(fileDirLabel);
		
		dirField = new JTextField("");
		dirField.setBounds(110, 60, 400, 24);
		dirField.setEditable(false);
		getContentPane().add(dirField);
		
		if (savePath != null) {
			dirField.setText(savePath);
		}
		
		// “打开”按钮
		openButton = new JButton(Resources.bundle.getString("open"));
		openButton.setBounds(520, 60, 70, 24);
		openButton.addActionListener(this);
		getContentPane().add(openButton);

		// Adds the webDetail entry only when there is more than one item and the last one is not
		// already it, so reopening the dialog does not append it again.
		if(allItems.size() > 1 && !Resources.bundle.getString("webDetail").equals(allItems.get(allItems.size()-1).getUserObject())) {
			ResourceNode node = new ResourceNode(Resources.bundle.getString("webDetail"));
			allItems.add(node);
		}
		
		// Emptied here and refilled only when OK is pressed.
		selectedItems.clear();
		JPanel filterPanel = new JPanel();
		filterPanel.setBorder(new TitledBorder(null, Resources.bundle.getString("reportFilter"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Rows are the item count divided by four, rounded up. For example, 9 items give 3 rows, a
		// 140-pixel panel, a 340-pixel dialog, and the OK button and time fields at y 250.
		int row = allItems.size() / 4;
		if(allItems.size() % 4 != 0) row++;
		filterPanel.setBounds(0, 100, 590, 40*row+20);
		filterPanel.setLayout(new GridLayout(row, 4));
		
		setSize(620, 40*row+220);
		
		filterBoxes = new JCheckBox[allItems.size()];
		for (int i = 0; i < allItems.size(); i++) {
			ResourceNode t = allItems.get(i);
			if(t instanceof ItemNode) {
				filterBoxes[i] = new JCheckBox(((ItemNode)t).node.name);
			} else {
				filterBoxes[i] = new JCheckBox((String)t.getUserObject());
			}
			// A box starts ticked when its label appears between commas in the saved filter
			// string.
			if(filters != null && filters.contains("," + filterBoxes[i].getText() + ",")) {
				filterBoxes[i].setSelected(true);
			}
			filterBoxes[i].setToolTipText(filterBoxes[i].getText());
			filterPanel.add(filterBoxes[i]);
		}
		
		getContentPane().add(filterPanel);
		
		// “确定”按钮
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(500, 100+40*row+20+10, 80, 24);
		getContentPane().add(okButton);
		
		int timeY = 100+40*row+20+10;
		startTimeLabel = new JLabel(Resources.bundle.getString("startTime"));
		startTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startTimeLabel.setBounds(0, timeY, 90, 23);
		getContentPane().add(startTimeLabel);
		
		startTimeField = new JTextField();
		InputFilters.setDigitField(this, startTimeField);
		startTimeField.setText("0");
		startTimeField.addFocusListener(this);
		startTimeField.setBounds(100, timeY, 80, 23);
		getContentPane().add(startTimeField);
		startTimeField.setText(String.valueOf(ToolConfig.timeout));
		
		startHintLabel = new JLabel("");
		startHintLabel.setBounds(100, timeY+26, 80, 15);
		getContentPane().add(startHintLabel);
		// 时长
		startHintLabel.setText(ByteFileUtil.formatSeconds(ToolConfig.timeout));
		
		endTimeLabel = new JLabel(Resources.bundle.getString("endTime"));
		endTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endTimeLabel.setBounds(199, timeY, 73, 23);
		getContentPane().add(endTimeLabel);
		
		endTimeField = new JTextField();
		InputFilters.setDigitField(this, endTimeField);
		endTimeField.setText("0");
		endTimeField.addFocusListener(this);
		endTimeField.setBounds(282, timeY, 80, 23);
		getContentPane().add(endTimeField);
		endTimeField.setText(String.valueOf(ToolConfig.retries));
		
		endHintLabel = new JLabel("");
		endHintLabel.setBounds(282, timeY+26, 80, 15);
		getContentPane().add(endHintLabel);
		
		// 时长
		if(ToolConfig.retries <= 0) {
			endHintLabel.setText(Resources.bundle.getString("timeMax"));
		} else {
			endHintLabel.setText(ByteFileUtil.formatSeconds(ToolConfig.retries));
		}
	}
	
	/**
	 * Pressing OK with an empty folder only shows an error and keeps the dialog open. Otherwise
	 * the dialog is disposed and the radio choice becomes type 0, 1 or 2. Ticked items are
	 * appended to selectedItems, the settings are saved, and a modal ExportDialog is shown with
	 * owner and type.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton) {
			if(dirField.getText().length() == 0) {
				JOptionPane.showConfirmDialog(
						this, Resources.message("errorFile", "null"),
						"", JOptionPane.DEFAULT_OPTION);
				return;
			}
			this.dispose();
            
			int type = 0;
			if (wordRadio.isSelected()) {
				type = 1;
			} else if (pdfRadio.isSelected()) {
				type = 2;
			}
			StringBuilder filters = new StringBuilder();
			for(int i=0;i<filterBoxes.length;i++) {
				if(filterBoxes[i].isSelected()) {
					selectedItems.add(allItems.get(i));
					filters.append(filterBoxes[i].getText()).append(",");
				}
			}
			
			// The filter part is written only when at least one box is ticked. Each ticked label
			// adds a trailing comma, so with A and B ticked the file holds type,path,A,B, which
			// the constructor reads back.
			ByteFileUtil.writeFile("workspace/conf/reportExport", (type + "," + savePath + (filters.length() > 1 ? ("," + filters) : "")).getBytes());
			
			// A field that does not parse leaves its ToolConfig value unchanged, and the export
			// still goes ahead. timeout is set before retries, so a bad end value still keeps a
			// good start value.
			try {
				ToolConfig.timeout = Integer.valueOf(startTimeField.getText());
				ToolConfig.retries = Integer.valueOf(endTimeField.getText());
			} catch (Exception ex) { }

			ExportDialog rpd = new ExportDialog(
					owner, type);
			rpd.setModal(true);
			
			if(centerOnScreen) {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				rpd.setLocation((int)((screenSize.getWidth()-rpd.getWidth())/2), (int)((screenSize.getHeight()-rpd.getHeight())/2));				
			} else {
				ToolConfig.centerWindow(rpd, rpd.getWidth(), rpd.getHeight());
			}
			rpd.setVisible(true);
		} else if(e.getSource() == openButton) {
			FileChooserDialog fc = new FileChooserDialog(this, savePath == null ? new File(".").getAbsolutePath() : savePath, Resources.bundle.getString("save"), Resources.bundle.getString("htmlReport"), null, false);
			
			// Cancelling keeps the previous savePath; otherwise the chosen file's absolute path
			// becomes the folder for this and later dialogs.
			if (fc.result == JFileChooser.CANCEL_OPTION) {
				return;
			}
			savePath = fc.selectedFile.getAbsolutePath();
			dirField.setText(savePath);
		}
	}

	@Override
	public void focusGained(FocusEvent e) { }

	/**
	 * Refreshes the hint under a time field when it loses focus. An empty start field shows
	 * 000:00:00, while an empty or non-positive end field shows the timeMax text.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if(e.getSource() == startTimeField) {
			String s = startTimeField.getText();
			if(s.length() == 0) {
				startHintLabel.setText("000:00:00");
			} else {
				startHintLabel.setText(ByteFileUtil.formatSeconds(Integer.valueOf(s)));
			}
		} else if(e.getSource() == endTimeField) {
			String s = endTimeField.getText();
			if(s.length() == 0) {
				endHintLabel.setText(Resources.bundle.getString("timeMax"));
			} else {
				int i = Integer.valueOf(s);
				if(i <= 0) {
					endHintLabel.setText(Resources.bundle.getString("timeMax"));					
				} else {
					endHintLabel.setText(ByteFileUtil.formatSeconds(i));					
				}
			}
		}
	}
	
}
