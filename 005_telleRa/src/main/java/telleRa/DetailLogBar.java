/*
 * Builds the paging bar for a log view. A left flow panel holds the show-selected, fail-log and
 * run-log buttons. An east panel shows the total count, "current / total" pages, previous and next
 * buttons, a page-number field and a Go button, with a footer label below. Every button and the
 * page field report to the one ActionListener passed in, so that listener must tell them apart by
 * source or command. The constructor ends with update(false,0,0,0), so navigation starts disabled
 * with zeroed counters.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DetailLogBar extends JPanel 
{
	public static final long serialVersionUID = -2422340791020122455L;
	public JButton showSelectedButton;
	public JButton failLogButton;
	public JButton runLogButton;
	public JButton previousButton;
	public JButton nextButton;
	public JButton goButton;
	public JLabel currentPageLabel;
	public JLabel pageCountLabel;
	public JTextField pageField;
	public JLabel slashLabel;
	public JLabel totalLogLabel;
	public JLabel footerLabel;

	public DetailLogBar(ActionListener aCommandBlock)
	{
		JPanel panel = new JPanel();
		// Left-aligned, with 20 pixels between components and 5 pixels of vertical gap.
		FlowLayout flowlayout = new FlowLayout(FlowLayout.LEFT, 20, 5);
		panel.setLayout(flowlayout); 
		
		showSelectedButton = new JButton(Resources.bundle.getString("showSelected"));
		showSelectedButton.setIcon(Resources.insertChildIcon);
		panel.add(showSelectedButton); 
		showSelectedButton.addActionListener(aCommandBlock);

		// 日志按钮
		setLayout(new BorderLayout(0, 0));
		// Without a constraint, BorderLayout puts this panel in the center region.
		add(panel);
		failLogButton = new JButton(Resources.bundle.getString("failLog"));
		failLogButton.setIcon(Resources.webInfoIcon);
		panel.add(failLogButton); 
		failLogButton.addActionListener(aCommandBlock);
		failLogButton.setEnabled(false);
		
		// The fail-log button is hidden only when Settings.printSecond is 2 and Settings.errorLogCount is below 20. Otherwise it is
		// visible but starts disabled.
		if (Settings.printSecond==2 && Settings.errorLogCount<20 )
		{
			failLogButton.setVisible(false);
		}

		runLogButton = new JButton(Resources.bundle.getString("runLog"));
		runLogButton.setIcon(Resources.webInfoIcon);
		panel.add(runLogButton); 
		// Shares the listener with every other control on the bar.
		runLogButton.addActionListener(aCommandBlock);
		// The run-log button stays enabled only when Settings.printSecond is exactly 1.
		if (Settings.printSecond!=1)
		{
			runLogButton.setEnabled(false);
		}

		// 显示页码信息
		JPanel PanelRecord = new JPanel();
		((FlowLayout)PanelRecord.getLayout()).setAlignment(FlowLayout.RIGHT);
		// The string "East" is the value of BorderLayout.EAST.
		add(PanelRecord, "East");

		totalLogLabel = new JLabel(Resources.message("totalLog",0));
		totalLogLabel.setForeground(Color.BLUE);
		PanelRecord.add(totalLogLabel);
		PanelRecord.add(new JLabel(Resources.bundle.getString("records")));

		
		currentPageLabel = new JLabel("0");
		PanelRecord.add(currentPageLabel);
		slashLabel = new JLabel(" / ");
		PanelRecord.add(slashLabel);
		pageCountLabel = new JLabel("0");
		PanelRecord.add(pageCountLabel);
		PanelRecord.add(new JLabel(" "+Resources.bundle.getString("page")));

		previousButton = new JButton(Resources.bundle.getString("previous"));
		previousButton.addActionListener(aCommandBlock);
		PanelRecord.add(previousButton);
		
		nextButton = new JButton("  "+Resources.bundle.getString("next"));
		nextButton.addActionListener(aCommandBlock);
		PanelRecord.add(nextButton);

		pageField = new JTextField();
		InputFilters.setDigitField(this,pageField);
		pageField.setColumns(10);
		PanelRecord.add(pageField);
		// Pressing Enter in the field fires an action on the same listener as the Go button.
		pageField.addActionListener(aCommandBlock);


		goButton = new JButton("Go");
		goButton.addActionListener(aCommandBlock);
		PanelRecord.add(goButton);

		footerLabel = new JLabel("");
		add(footerLabel,"South");

		// Sets the initial disabled state and zeroed labels through the same path later refreshes
		// use.
		this.update(false,0,0,0);
	}

	public void update(boolean visible,long totalLog,int currentPage, int pageTotal)
	{
		// Each update disables the previous button; nothing in this class enables it again.
		previousButton.setEnabled(false);
		// Next and Go enable only when visible is true and there is more than one page. For
		// example, visible true with pageTotal 1 gives false, and with pageTotal 5 gives true.
		visible = (visible) ? pageTotal > 1:false;
		nextButton.setEnabled(visible); 
		goButton.setEnabled(visible);
		
		this.totalLogLabel.setText(Resources.message("totalLog",String.valueOf(totalLog)));
		this.currentPageLabel.setText(String.valueOf(currentPage));
		this.pageCountLabel.setText(String.valueOf(pageTotal));
		// The field resets to "1" on every update, whatever currentPage is.
		this.pageField.setText("1");
	}
	
}
