/*
 * Edits per-transaction loop settings of a TestConfig through a two-entry combo, the initOne check
 * box and one percentage field per transaction name. The constructor first calls loadLoopList to
 * read the names from the current task's file, then builds one row per name; if there are no
 * names, the list is hidden and the combo is disabled. load copies the config into the controls,
 * and save validates them and writes them back. load should run before save, because save compares
 * the check box against the state load records. itemStateChanged shows the list only for the
 * second combo entry.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class TransactionLoopPanel extends JPanel implements ItemListener
{
	public JLabel timesLabel;
	JComboBox loopCombo;
	JScrollPane scrollPane = null;
	JPanel listPanel = new JPanel();
	JCheckBox initOneBox;
	
	JLabel[] nameLabels;
	JTextField[] percentFields;
	JLabel[] percentLabels;
	JLabel[] percentSigns;
	JPanel[] rowPanels;
	
	TestConfig config;
	/**
	 * The check box state that load records, 0 or 1. It is -1 until load runs, so a save made
	 * before any load always counts as a change.
	 */
	int initState = -1;
	
	public TransactionLoopPanel(TestConfig lc)
	{		
		// Runs before the rows are built, so the names list it fills is the one the row loop below
		// reads.
		loadLoopList();
		config = lc;
		this.setLayout(null);
		
		timesLabel = new JLabel(Resources.bundle.getString("transactionTimes")+":");
		timesLabel.setHorizontalAlignment(JLabel.RIGHT);
		timesLabel.setBounds(0, 18, 70, 15);
		this.add(timesLabel);
		
		loopCombo = new JComboBox(new String[]
				{Resources.bundle.getString("transactionLoop1"), 
				Resources.bundle.getString("transactionLoop3")});
		loopCombo.setBounds(72, 15, 120, 21);
		add(loopCombo);
		
		initOneBox = new JCheckBox(Resources.bundle.getString("initOne"));
		initOneBox.setBounds(210, 15, 200, 21);
		add(initOneBox);
		
		scrollPane = new JScrollPane(listPanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBounds(10, 50, 400, 220);
		
		JLabel infoLabel = new JLabel();
		infoLabel.setBounds(10, 275, 400, 20);
		add(infoLabel);
		
		if(RunTaskTree.current != null && RunTaskTree.current.info != null && 
			RunTaskTree.current.info.names.size() != 0)
		{	
			infoLabel.setText(Resources.bundle.getString("transactionLoopDes2"));
			this.add(scrollPane);
			scrollPane.setVisible(true);
			loopCombo.setEnabled(true);
	        
			int size = RunTaskTree.current.info.names.size();
			nameLabels = new JLabel[size];
			percentFields = new JTextField[size];
			percentLabels = new JLabel[size];
			percentSigns = new JLabel[size];
			rowPanels = new JPanel[size];
			
			listPanel.setLayout(null);
			for(int i=0; i<size; i++)
			{
				JPanel p = new JPanel();
				p.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
				
				nameLabels[i] = new JLabel(RunTaskTree.current.info.names.get(i));
				nameLabels[i].setPreferredSize(new Dimension(200,24));
				nameLabels[i].setToolTipText(RunTaskTree.current.info.names.get(i));
				p.add(nameLabels[i]);		
				
				JPanel rp = new JPanel();
				rowPanels[i] = rp;
				rp.setPreferredSize(new Dimension(120,24));
				rp.setLayout(new BorderLayout());
				percentFields[i] = new JTextField();
				percentFields[i].setPreferredSize(new Dimension(60,24));
				InputValidator.applyDigitFilter(this, percentFields[i]);
				percentFields[i].setToolTipText(Resources.bundle.getString("tranPercentTips"));
				rp.setToolTipText(Resources.bundle.getString("tranPercentTips"));
				rp.add(percentFields[i],BorderLayout.CENTER);
				percentSigns[i] = new JLabel("%");
				rp.add(percentSigns[i],BorderLayout.EAST);
				
				percentLabels[i] = new JLabel(Resources.bundle.getString("tranPercent")+": ");
				rp.add(percentLabels[i], BorderLayout.WEST);
				p.add(rp);		
				
				// Rows are placed absolutely, 35 px apart from y=5, and listPanel's preferred
				// height of size*35+10 matches this. For example, 3 names give rows at 5, 40 and
				// 75 and a height of 115, which lets the scroll pane scroll them.
				p.setBounds(0, i*35+5, 360, 24);
				listPanel.add(p);
			}

			listPanel.setPreferredSize(new Dimension(400, size*35+10));
	        listPanel.updateUI();
	        
	        loopCombo.addItemListener(this);
		}
		else
		{
			scrollPane.setVisible(false);
			loopCombo.setEnabled(false);
			infoLabel.setText(Resources.bundle.getString("transactionLoopDes1"));
		}
	}
	
	public void load()
	{
		// Any value above 1 is clamped to 1, so it stays a valid index into the two-entry combo.
		if(config.extraFlag >= 1)
			config.extraFlag = 1;
		
		loopCombo.setSelectedIndex(config.extraFlag);
		if(config.extraFlag == 0)
			scrollPane.setVisible(false);
		
		// This only ever sets the box; a zero countA leaves it unchanged.
		if(config.countA != 0)
			initOneBox.setSelected(true);
		
		initState = initOneBox.isSelected()?1:0;
		// Without names no rows exist, so only the combo and the check box are loaded.
		if(nameLabels == null)
			return;
		
		int size = config.rows.size();
		if(config.rows.size() > 0)
		{
			for(int i=0; i<nameLabels.length; i++)
			{
				for(int j=0; j<size; j++)
				{
					// Matching uses the trimmed label against each saved row's first element,
					// ignoring case. The first match supplies the percentage, and names with no
					// saved row keep their current text.
					if(nameLabels[i].getText().trim().equalsIgnoreCase(config.rows.get(j)[0]))
					{
						percentFields[i].setText(config.rows.get(j)[1]);
						break;
					}
				}
			}
		}		
		
		updateRows(config.extraFlag);
	}
	
	/**
	 * Shows every row with its percentage label, % sign and 200-px name width restored. It is
	 * reached only when rows were built: load returns early without names, and the combo listener
	 * is registered only when names exist.
	 */
	public void updateRows(int type)
	{
		for(int i=0; i<rowPanels.length; i++)
		{
			rowPanels[i].setVisible(true);

			percentLabels[i].setText(Resources.bundle.getString("tranPercent")+": ");
			percentSigns[i].setVisible(true);
			nameLabels[i].setPreferredSize(new Dimension(200,24));
			rowPanels[i].updateUI();
		}
	}
	
	public boolean save()
	{
		boolean isValidated = true;
		config.countA = initOneBox.isSelected()?1:0;
		// A change from the state that load recorded raises LicenseChecker.extraFlag, even if
		// validation below then fails.
		if(initState != config.countA)
			LicenseChecker.extraFlag = true;
		
		int type = loopCombo.getSelectedIndex();
		// Fields are checked only for the second combo entry. A blank field passes, while a value
		// over 100 or one Float cannot parse focuses that field and stops the check. For example,
		// "150" and "abc" fail, and "" and "99.5" pass.
		if(type > 0 && nameLabels != null)
		{
			for(int i = 0; i<nameLabels.length; i++)
			{
				String s = percentFields[i].getText().trim();
				if(s.length() > 0)
				{
					try
					{
						if(Float.valueOf(s) > 100)
						{
							percentFields[i].requestFocus();
							isValidated = false;
							break;
						}
					}
					catch(Exception ex)
					{
						percentFields[i].requestFocus();
						isValidated = false;
						break;
					}
				}
			}
		}
		
		// On failure nothing below runs, so extraFlag and rows keep their old values.
		if(!isValidated)
		{
			JOptionPane.showMessageDialog(this, Resources.bundle.getString("tranPercentTips"));
			return false;
		}
		
		config.extraFlag = type;
		// Rows are rebuilt from scratch, one [name, percent] pair per name with blanks included,
		// and left empty for the first combo entry.
		config.rows.clear();
		if(type > 0 && nameLabels != null)
		{
			for(int i = 0; i<nameLabels.length; i++)
			{
				String[] s = new String[2];
				s[0] = nameLabels[i].getText().trim();
				s[1] = percentFields[i].getText().trim();
				config.rows.add(s);
			}
		}
		
		return true;
	}
		
	@Override
	public void itemStateChanged(ItemEvent arg0) 
	{
		if(arg0.getSource() == loopCombo)
		{
			// A change fires both a deselect and a select event, and because the current index is
			// read each time, both calls do the same thing.
			int i = loopCombo.getSelectedIndex();
			if(i == 0)
			{
				scrollPane.setVisible(false);
				return;
			}
			
			scrollPane.setVisible(true);
			updateRows(i);
		}
	}
	
	public void loadLoopList()
	{
		try 
		{
			// Any failure, including a missing current task or a short file, is swallowed and
			// leaves the names as they were.
			if(RunTaskTree.current.info.filePath == null)
				return;
			
			// file layout: 2-byte content length, then content; the names are a "`"-separated utf-8 list
			FileInputStream inFile = new FileInputStream(RunTaskTree.current.info.filePath);
			byte[] lenByte = new byte[2];
			inFile.read(lenByte);
			
			byte[] contentByte = new byte[ByteFileUtil.getValue(lenByte, 0, 2)];
			inFile.read(contentByte);
			inFile.close();
			
			// The names length sits at offset 4, or at 36 when the first content byte is 0xFF, and
			// the text starts right after its 2 bytes. For example, without the 0xFF byte the
			// length is read from bytes 4-5 and the text starts at 6.
			int p = 4;
	    	if((contentByte[0] & 0xFF) == 0xFF)
	    		p += 32;
			
	    	int len = ByteFileUtil.getValue(contentByte, p, 2);
	    	p += 2;
	    	// A zero length keeps the existing names; otherwise they are replaced. StringTokenizer
	    	// skips empty tokens, so "a``b" yields two names.
	    	if(len != 0)
	    	{
	    		RunTaskTree.current.info.names.clear();
	    		String allparam = new String(contentByte, p, len, "utf-8");
				StringTokenizer st = new StringTokenizer(allparam, "`");
				while(st.hasMoreTokens())
					RunTaskTree.current.info.names.add(st.nextToken());	    		
	    	}
		} 
		catch (Exception e) 
		{			
		}
	}
}
