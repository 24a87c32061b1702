/*
 * Opens a dialog nearly as large as the screen that lists the log records tied to one TaskLogInfo
 * entry. The constructor lays out a wrapping text area and a close button, then calls showData,
 * which has a LogReader load the matching records straight into that text area and shows their
 * count in the title.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示某次搜索中关键字的所有记录中连续的若干条记录
 */
public class DataDialog extends JDialog implements ActionListener{
	
	JTextArea textArea;
	JButton closeButton;

	String name;

	TaskLogInfo info;

	public DataDialog(String name, TaskLogInfo logInfo){
		
		this.name = name;
		this.info = logInfo;
		
		// Both sides are 100 pixels smaller than the screen, e.g. 1820 by 980 on a 1920 by 1080
		// screen.
		this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100, 
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 100);
		
		this.getContentPane().setLayout(new BorderLayout());
		
		textArea = new JTextArea(); // make a JTextArea
		textArea.setLineWrap(true);
		
		JScrollPane areaScrollPane = new JScrollPane(textArea);

		this.getContentPane().add(areaScrollPane, BorderLayout.CENTER);
		
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT)); 
		this.getContentPane().add(btnPanel, BorderLayout.SOUTH);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		btnPanel.add(closeButton);
		
		showData();
	}

	/**
	 * 从数据文件中读取最初几条海量数据
	 */
	public void showData() {
		LogReader searcher = new LogReader(0, 0, name, null, false);
		
		// The time range runs from info.step to info.step + info.code / 1000 + 10 with integer
		// division, e.g. step 300 and code 4500 give 300 to 314.
		String label = MonitorState.codeToName.get(info.total);
		// 注意比实际时间多查10秒钟
		searcher.setFilters(info.step, info.step + info.code / 1000 + 10, label, 0,
				String.valueOf(info.timestamp), null);
		searcher.ranged = true;
		searcher.outputArea = textArea;
		searcher.load();
		// searcher.recordCount is read only after load() has returned.
		this.setTitle("number = " + searcher.recordCount + ", " + "[" + label + ":" + info.timestamp + "]");
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeButton){
			this.dispose();
		}
	}

}
