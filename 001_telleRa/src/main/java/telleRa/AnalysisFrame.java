/*
 * Shows analysis results for one selected task as up to three graph panels stacked in a scrollable
 * content panel that has no layout manager. The constructor builds the controls and panels.
 * rebuildTaskList then fills the task combo from the keys of MonitorState.byteCounterLock, picks a
 * starting name and calls update. update places each panel 20 pixels below the one before it and
 * sizes the content panel to reach the last one. Picking a combo item or pressing the summary
 * button calls update again, and the button may first rerun a LogAnalyzer pass over the start/end
 * range. State is shared through static fields of MonitorState, ToolConfig and AreaTaskMerger.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class AnalysisFrame extends JFrame implements ItemListener, ActionListener, FocusListener {
	JPanel contentPanel;
	
	JPanel taskPanel;
	JPanel timePanel;
	
	JComboBox taskCombo;
	
	JTextField startField;
	JTextField endField;
	JLabel summaryLabel;
	
	public String selectedName = null;
	
	public TaskPanel firstGraph;
	public RunErrorPanel secondGraph;
	public UrlNodePanel thirdGraph;
	
	int topY = 0;
	public JButton summaryButton;
	
	LogAnalyzer owner;
	
	IconCellRenderer graphState = new IconCellRenderer();
	
	public AnalysisFrame() {
		
	}
	
	public AnalysisFrame(LogAnalyzer owner) {
		this.owner = owner;
		
		MonitorState.extraFlag = ToolConfig.sampleEnd;
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		// A failed look-and-feel switch is ignored, so the frame keeps the default look.
		try {
			if (Resources.isWindows) { //使用系统外观		
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else { //使用GTK外观
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
			}			
		} catch(Exception e1){}
		
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.bundle.getString("httpInfo"));
		sb.append(" -- ");
		sb.append(Resources.bundle.getString("webDetailUsers"));
		sb.append(": ");
		sb.append(MonitorState.userPrintFirst);		
		this.setTitle(sb.toString()); 
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		contentPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		// With a null layout every child needs explicit bounds, and the scroll pane relies on the
		// preferred size that update sets.
		contentPanel.setLayout(null);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		taskPanel = new JPanel();
		taskPanel.setBounds(0, 10, 367, 25);
		contentPanel.add(taskPanel);
		taskPanel.setLayout(null);
		
		JLabel lblNewLabel_3 = new JLabel(Resources.bundle.getString("taskList"));		
		lblNewLabel_3.setBounds(0, 0, 87, 25);
		taskPanel.add(lblNewLabel_3);
		lblNewLabel_3.setHorizontalAlignment(SwingConstants.RIGHT);
		
		taskCombo = new JComboBox();
		taskCombo.setBounds(93, 0, 268, 25);
		taskPanel.add(taskCombo);
		
		timePanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) timePanel.getLayout();
		flowLayout.setVgap(0);
		timePanel.setBounds(380, 12, 700, 25);
		contentPanel.add(timePanel);
		
		JLabel lblNewLabel = new JLabel(Resources.bundle.getString("runTimeRange") + ":");
		timePanel.add(lblNewLabel);
		
		startField = new JTextField();
		InputValidator.applyDigitFilter(this, startField);
		// Start defaults to 0 and end stays empty, so the summary label at first shows only the
		// start.
		startField.setText("0");
		timePanel.add(startField);
		startField.setColumns(10);
		startField.addFocusListener(this);
		
		JLabel lblNewLabel_4 = new JLabel(" -- ");
		timePanel.add(lblNewLabel_4);
		
		endField = new JTextField();
		InputValidator.applyDigitFilter(this, endField);
		timePanel.add(endField);
		endField.setColumns(10);
		endField.addFocusListener(this);
		
		JLabel lblNewLabel_1 = new JLabel(Resources.bundle.getString("timeUnit"));
		timePanel.add(lblNewLabel_1);
		
		summaryLabel = new JLabel("");
		timePanel.add(summaryLabel);
		// Runs only after both fields exist, because it reads both of them.
		updateSummaryLabel();
		summaryLabel.setPreferredSize(new Dimension(200, 20));		
				
		summaryButton = new JButton(Resources.bundle.getString("doSummary"));
		summaryButton.setIcon(Resources.startIcon);
		summaryButton.addActionListener(this);
		timePanel.add(summaryButton);
		
		// ToolConfig.analyserFrame must already be set here. firstGraph must be built before
		// secondGraph, which takes its nameColumnWidth.
		firstGraph = new TaskPanel(graphState, owner.maxCount, this, ToolConfig.analyserFrame.monitorTree, ToolConfig.analyserFrame.treeData.root);
		contentPanel.add(firstGraph);
		
		secondGraph = new RunErrorPanel(owner, firstGraph.nameColumnWidth, this, ToolConfig.baseName, ToolConfig.sampleInterval, ToolConfig.analyserFrame.monitorTree, ToolConfig.analyserFrame.treeData.root);
		contentPanel.add(secondGraph);
		
		thirdGraph = new UrlNodePanel(graphState, owner.maxCount, this, ToolConfig.baseName, ToolConfig.sampleInterval, ToolConfig.analyserFrame.monitorTree, ToolConfig.analyserFrame.treeData.root);
		contentPanel.add(thirdGraph);
		
		if (Resources.isWindows) { //最大化
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		else {
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize()); //全屏
			this.setLocation(0, 0);
		}		
	}
	
	public void rebuildTaskList() {
		// Cleared so that the first name added below becomes the selection.
		selectedName = null;
		
		if (MonitorState.byteCounterLock.size() > 1) { //多于一个任务
			taskPanel.setVisible(true);
			
			String[] names = orderedNames();			
			
			// The listener is detached while refilling, so that removing, adding and selecting
			// items do not trigger itemStateChanged and repeated updates.
			taskCombo.removeItemListener(this);
			taskCombo.removeAllItems();
			
			// In area-task mode, the distinct parts before "@" come first. For example, "app@h1"
			// and "app@h2" add a single "app" item. A name that starts with "@" gives no prefix,
			// because pos must be above 0. Because HashSet order is unspecified, any one prefix
			// may become the selection and AreaTaskMerger.firstArea.
			if (AreaTaskDialog.areaTaskChecked) {
				HashSet<String> programNames = new HashSet<String>();
				for (int ii=0; ii<names.length; ii++) {
					int pos = (names[ii] == null) ? -1 : names[ii].indexOf("@");
					if (pos > 0) {
						programNames.add(names[ii].substring(0, pos));
					}
				}
				
				for (String name : programNames) {
					if (selectedName == null) {
						selectedName = name;
						AreaTaskMerger.firstArea = selectedName;
					}
					taskCombo.addItem(name);
				}
			}
			
			for (int ii=0; ii<names.length; ii++) {
				if (selectedName == null) {
					selectedName = names[ii];
				}
				taskCombo.addItem(names[ii]);
			}
			
			// Index 0 is the first item added, so it matches the selectedName chosen above.
			taskCombo.setSelectedIndex(0);
			taskCombo.addItemListener(this);
			// Leaves room for the task combo on the left. The single-task branch moves the time
			// controls to x=0 instead.
			timePanel.setLocation(380, 12);
		}
		else {
			taskPanel.setVisible(false);
			// With zero or one key, selectedName ends as that one key, or stays null when the map
			// is empty.
			Iterator<String> it = MonitorState.byteCounterLock.keySet().iterator();
			while (it.hasNext()) {
				selectedName = it.next();
			}
			timePanel.setLocation(0, 12);
		}
		
		timePanel.setVisible(true);
		
		// Panels start 50 pixels down, below the task and time controls.
		topY = 50;
		update(selectedName);
		
		// Once data is loaded, the range controls are hidden, because actionPerformed reruns
		// analysis only while not loaded.
		if (MonitorState.loaded) {
			summaryButton.setVisible(false);
			timePanel.setVisible(false);
		}		
	}
	
	/**
	 * Each key of labelToCode is followed by the byteCounterLock keys that start with it, with an exact match first.
	 * Keys matching no prefix, or any exception, leave the remaining slots null.
	 */
	public String[] orderedNames() {
		String[] names = new String[MonitorState.byteCounterLock.size()];
		
		try {
			int index = 0;
			// Each byteCounterLock key is stored at most once, so index never goes past the array
			// size. Example: labels {"a"} and keys {"a","ab","b"} give ["a","ab",null]. A key
			// matching several label prefixes goes to whichever label is iterated first.
			HashSet<String> placed = new HashSet<String>();
			
			for (String realName : MonitorState.labelToCode.keySet()) {
				boolean b = false;
				if (MonitorState.byteCounterLock.containsKey(realName) && placed.add(realName)) {
					names[index] = realName;
					index++;
					b = true;
				}
				
				for (Map.Entry<String, ?> entry: MonitorState.byteCounterLock.entrySet()) {
					if (entry.getKey().startsWith(realName)) {
						// Skips the exact match already stored above.
						if (b && entry.getKey().equals(realName)) {
							//已放入
						}
						else if (placed.add(entry.getKey())) {
							names[index] = entry.getKey();
							index++;
						}
					}
				}
			}
		}
		catch (Exception e) {}
		
		return names;
	}
	
	/**
	 * Lays the panels out top to bottom for the given task and sizes the content panel to fit
	 * them.
	 */
	public void update(String name) {		
		int area1Y = 0;
		
		if (MonitorState.userPrintFirst > 0) {
			firstGraph.update(name, topY, MonitorState.streams, ToolConfig.count3, ToolConfig.baseName);
			// secondGraph goes 20 pixels below firstGraph. When both of its section heights are 0,
			// it is hidden and thirdGraph takes its place.
			secondGraph.refresh(name, firstGraph.getY() + firstGraph.getHeight() + 20);
			
			if (secondGraph.over5PanelHeight == 0 && secondGraph.failPanelHeight == 0) {
				area1Y = firstGraph.getY() + firstGraph.getHeight() + 20;
				secondGraph.setVisible(false);
			}
			else {
				area1Y = secondGraph.getY() + secondGraph.getHeight() + 20;
				secondGraph.setVisible(true);
			}
		}
		else if (MonitorState.byteCounterLock.size() == 1) {
			taskPanel.setVisible(false);
			timePanel.setVisible(false);
		}
		else {
			area1Y = topY;
		}
		
		thirdGraph.refresh(name, area1Y);
		// The height runs to 10 pixels past thirdGraph's bottom so the scroll pane can reach all
		// of it. The width is owner.maxCount.
		contentPanel.setPreferredSize(new Dimension(owner.maxCount, thirdGraph.getY() + thirdGraph.getHeight() + 10));
		contentPanel.updateUI();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Ignored until data is loaded. firstArea is updated even when the selection is unchanged.
		if (e.getSource() == taskCombo && MonitorState.loaded) {
			String name = (String)taskCombo.getSelectedItem();
			AreaTaskMerger.firstArea = name;
			
			if (selectedName == null && name == null) {
				return;
			}
			else if (selectedName == null && name != null) {
				selectedName = name;
				update(selectedName);
			}
			else if (selectedName != null && name == null) {
				selectedName = name;
				update(selectedName);
			}
			else {
				// JComboBox sends a deselect and a select event for each change. This equality
				// check lets only the first one trigger update.
				if (selectedName.equals(name) == false) {
					selectedName = name;
					update(selectedName);
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {				
		if (e.getSource() == summaryButton) {
			// The combo's current choice overrides the selection kept from rebuildTaskList.
			if (taskCombo.getItemCount() > 0) {
				selectedName = (String)taskCombo.getSelectedItem();
				AreaTaskMerger.firstArea = selectedName;
			}

			// Empty or unparsable fields become 0. So do values outside the int range, because
			// Integer.valueOf then throws.
			if (MonitorState.loaded == false && MonitorState.userPrintFirst != 0) {
				String timeStart = startField.getText();
				if (timeStart.length() > 0) {
					try{
						MonitorState.activeCount = Integer.valueOf(timeStart);						
					} catch(Exception ex){
						MonitorState.activeCount = 0;					
					}
				}
				else {
					MonitorState.activeCount = 0;
				}
				
				String timeEnd = endField.getText();
				if (timeEnd.length() > 0) {
					try{
						MonitorState.readyCount = Integer.valueOf(timeEnd);
					} catch(Exception ex){
						MonitorState.readyCount = 0;					
					}
				}
				else {
					MonitorState.readyCount = 0;
				}
				
				// A new LogAnalyzer is reset and rerun over the current base directory and name,
				// with this frame passed in.
				LogAnalyzer stateDlg = new LogAnalyzer(ToolConfig.baseDir, ToolConfig.baseName);
				stateDlg.resetState();
				stateDlg.doAnalysis(this, ToolConfig.count3, ToolConfig.indexCache);
			}

			// Runs whether or not analysis was rerun, so the panels always redraw for the current
			// selection.
			update(selectedName);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == startField) {
			// Selecting the whole text lets typing replace the old value.
			startField.selectAll();			
		}
		else if (e.getSource() == endField) {
			endField.selectAll();			
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == startField) {
			updateSummaryLabel();
		}
		else if (e.getSource() == endField) {
			updateSummaryLabel();
		}
	}
	
	public void updateSummaryLabel() {
		String startText = startField.getText().trim();
		String endText = endField.getText().trim();
		
		// Unparsable start text counts as 0 but is still formatted, because only empty text is
		// left out.
		int startVal = 0;
		try {
			startVal = Integer.valueOf(startText);
		}
		catch (Exception e) {}
		
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		if (startText.length() > 0) {
			sb.append(ByteFileUtil.formatSeconds(startVal));
		}
		sb.append(" -- ");
		
		if (endText.length() > 0) {
			int endVal = 0;
			try {
				endVal = Integer.valueOf(endText);
			}
			catch (Exception e) {}
			
			// The end is shown only if it is positive and after the start. For example, start 60
			// and end 30 shows nothing after the separator.
			if (endVal > 0 && endVal > startVal) {
				sb.append(ByteFileUtil.formatSeconds(endVal));
			}
		}
		
		summaryLabel.setText(sb.toString());
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing only hides the frame. Because the superclass handler is not called, no other
		// window event, including the default close operation, is processed here.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
		}		
	}
}
