/*
 * Shows, in a dialog 100 pixels narrower and shorter than the screen, the records a LogReader
 * loads for one TaskStatus entry, with a close button that disposes the dialog. The constructor
 * calls load at its end, so the text is loaded before the dialog can be shown.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ChartDialog extends JDialog implements ActionListener {
	JTextArea   textArea; 
	JButton closeButton;
	String agentId;
	TaskStatus item;
	public ChartDialog(String agentId, TaskStatus item){
		this.agentId = agentId;
		this.item = item;
		this.setSize(((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-100),
			((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-100) );
		
		Container cp = this.getContentPane();
		cp.setLayout(new BorderLayout());

		textArea = new JTextArea();
		textArea.setLineWrap(true);
	    JScrollPane sp =  new JScrollPane(textArea);
	    cp.add(sp, BorderLayout.CENTER);

	    JPanel bottom = new JPanel();
		bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
		cp.add(bottom, BorderLayout.SOUTH);	    

		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		bottom.add(closeButton);	    
		load();
		
	}
	public void load() {
		LogReader chart = new LogReader(0L,0L, agentId, null, false);
		// The filter string is looked up in Settings.integerStringMap by item.pending and is also
		// shown in the title.
		String sql = Settings.integerStringMap.get(item.pending);
		// The end is success plus delay divided by 1000, plus 10. For example, success = 100 and delay =
		// 5000 give 115.
		chart.setFilters(item.success, item.success+ item.delay/1000+10, sql, 0, String.valueOf(item.bytes),null );
		chart.ranged = true;
		// The output area is assigned before load runs, so the result lands in textArea.
		chart.outputArea = textArea;
		chart.load();
		// recordCount is read only after load returns, so the title shows the value load left
		// there.
		this.setTitle("number = "+chart.recordCount +", [" + sql + ":"+item.bytes + "]");
	}
	public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeButton) {
            this.dispose();
        }	
	}
}
