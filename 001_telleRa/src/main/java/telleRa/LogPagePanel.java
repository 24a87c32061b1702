package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogPagePanel  extends JPanel{
	
	public static final long serialVersionUID = -2422340791020122455L;
	
	public JButton filterButton;
	
	public JButton allLogsButton;
	
	public JButton exportButton;
	
	public JButton previousButton;
	
	public JButton nextButton;
	
	public JButton goButton;
	
	public JLabel recordsLabel;
	
	public JLabel pagesLabel;
	
	public JTextField pageField;
	
	public JLabel slashLabel;
	
	public JLabel totalLabel;
	
	/**
	 * All buttons and the page field report to owner. When owner is not a TableController, the
	 * export button is relabelled as an HTTP action and the total label is hidden.
	 */
	public LogPagePanel(ActionListener owner){
		boolean isTelleRa=true;
		if(!(owner instanceof TableController)){
			isTelleRa=false;
		}
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));
		filterButton=new JButton(Resources.bundle.getString("filter"));
		filterButton.setIcon(Resources.filterIcon);
		toolbarPanel.add(filterButton);
		
		allLogsButton=new JButton(Resources.bundle.getString("allLogs"));
		allLogsButton.setIcon(Resources.allIcon);
		toolbarPanel.add(allLogsButton);

		exportButton=new JButton(Resources.bundle.getString("export")+" Excel");
		exportButton.setIcon(Resources.exportIcon);
		toolbarPanel.add(exportButton);
		
		filterButton.addActionListener(owner);
		exportButton.addActionListener(owner);
		allLogsButton.addActionListener(owner);

		
		setLayout(new BorderLayout(0, 0));
		// Added without a constraint, the toolbar takes the centre. The paging panel sits to the
		// east.
		add(toolbarPanel);
		//页码面板
	
		JPanel panelNEndPage=new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panelNEndPage.getLayout();
		flowLayout_2.setAlignment(FlowLayout.RIGHT);
		add(panelNEndPage, BorderLayout.EAST);
		
		totalLabel = new JLabel(Resources.message("totalLog",0));
		totalLabel.setForeground(Color.BLUE);
		panelNEndPage.add(totalLabel);
		panelNEndPage.add(new JLabel(Resources.bundle.getString("records")));
		recordsLabel = new JLabel("0");
		panelNEndPage.add(recordsLabel);
		slashLabel= new JLabel(" / ");
		panelNEndPage.add(slashLabel);
		pagesLabel = new JLabel("0");
		panelNEndPage.add(pagesLabel);
		panelNEndPage.add(new JLabel(" " + Resources.bundle.getString("page")));

		previousButton = new JButton(Resources.bundle.getString("previous"));
		previousButton.addActionListener(owner);
		
		panelNEndPage.add(previousButton);

		nextButton = new JButton("  "+Resources.bundle.getString("next"));
		nextButton.addActionListener(owner);
		panelNEndPage.add(nextButton);

		pageField = new JTextField();
		InputValidator.applyDigitFilter(this,pageField);
		pageField.setColumns(10);
		panelNEndPage.add(pageField);
		pageField.addActionListener(owner);

		goButton = new JButton("Go");
		goButton.addActionListener(owner);
		panelNEndPage.add(goButton);

		
		// The panel starts as if nothing was searched: zero records, zero pages and paging
		// disabled.
		updateState(false, 0, 0);
		if(!isTelleRa){
			exportButton.setIcon(Resources.avePointsIcon);
			exportButton.setText("HTTP "+Resources.bundle.getString("ave"));
			exportButton.setToolTipText(Resources.bundle.getString("webDetailAve"));
			totalLabel.setVisible(false);
		}
	}
	
	/**
	 * Every update puts paging back on the first page.
	 */
	public void updateState(boolean isSearched,int total,int counterPages){

		// Previous is always disabled here because the page field is reset to 1.
		previousButton.setEnabled(false);
		// Next and Go are enabled only after a search with more than one page. For example, 3
		// pages enables them, but 1 page or no search does not.
		boolean isNextEnabled=isSearched?counterPages>1:false;
		nextButton.setEnabled(isNextEnabled);
		goButton.setEnabled(isNextEnabled);
		
		recordsLabel.setText(String.valueOf(total));
		
		pagesLabel.setText(String.valueOf(counterPages));
		
		pageField.setText("1");
	}

}
