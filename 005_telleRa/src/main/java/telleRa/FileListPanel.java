/*
 * Builds the table for choosing a Scripter, Controller or Analysis workspace entry, with the
 * newest entries first. The constructor picks the mode: summaryWin with analysis set, or an owner
 * in mode 2, means Analysis; an owner in mode 1 means Controller; any other case means Scripter.
 * That choice sets the ini file, directory and extension. Rows come from the paths listed in the
 * ini file, then from files found by collectFiles that are not yet listed. A double-click or the
 * open button sets selectedPath and closes the owning window, or loads an analysis result through
 * openResult. The filter button narrows the shown rows by matching text in the name column.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

public class FileListPanel extends JPanel implements ActionListener
{
	public JTable table;
	/**
	 * While true, double-clicks are ignored, and openButton acts only when host is set and its analysis flag
	 * is true.
	 */
	public boolean selectOnly = true;
	public String  selectedPath = null;
	public JButton openButton = null;
	JButton filterButton = null;
	/**
	 * Its mode decides which workspace type is listed, together with host's analysis flag.
	 */
	ControllerDialog ownerWindow;
	public JTextField filterField;
	/**
	 * Holds the unfiltered rows. The filter button rebuilds tableModel.rows from this list.
	 */
	ArrayList<String []> allRows;
	ScriptTableModel tableModel;
	/**
	 * These three defaults describe Scripter files; the constructor switches them for the
	 * Controller and Analysis modes before any file is read or listed.
	 */
	String workspaceDir = "workspace/Scripter";
	String fileExtension = "spet";
	String typeName = "Scripter";
	StartTipDialog host;
	
	/**
     * Constructor
     * 
     * @param selectOrOpen 
     *        -- selectOrOpen=true : only select, cannot open file
     *        -- selectOrOpen=false: can select and can open file
     *         
     */
	public FileListPanel(boolean selectOrOpen, ControllerDialog owner, StartTipDialog summaryWin)
	{
		host = summaryWin;
		this.selectOnly = selectOrOpen;
		final ControllerDialog ownerWin = owner;
		ownerWindow = owner;
		setLayout(new BorderLayout());
		if(owner == null)
			setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("firstSc"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		
    	table   = new JTable();
		tableModel = new ScriptTableModel();
		// The three-column header with the "name" and "lastModify" titles is set only when
		// summaryWin is present and not in analysis mode.
		if(summaryWin != null && summaryWin.analysis == false)
		{
			tableModel.columnNames = new String [] {"", Resources.bundle.getString("name"), Resources.bundle.getString("lastModify")};
			if(owner != null)
				setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("selectControllerTips"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
			else
				setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("selectScriptTips"),     TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
		}
		table.setModel(tableModel);
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		TableColumn col = table.getColumnModel().getColumn(0);
    	col.setMaxWidth(30);
    	col.setPreferredWidth(30);
    	
    	// Column 1 gets a fixed width only when summaryWin is null or its analysis is true.
    	if(summaryWin == null || summaryWin.analysis)
    	{
    		col = table.getColumnModel().getColumn(1);
    		col.setMaxWidth(260);
    		col.setPreferredWidth(260);
    	}
    	
    	col = table.getColumnModel().getColumn(2);
    	col.setMaxWidth(160);
    	col.setPreferredWidth(160);
    	
    	// dirNameSet collects canonical paths already represented by a row, so the directory scan
    	// below skips them; parentSet collects the folders that collectFiles scans.
    	HashSet<String> dirNameSet = new HashSet<String>();
    	HashSet<String> parentSet = new HashSet<String>();
    	String iniFile;
		String [] cont;
		File   file;
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try
		{
			iniFile = "workspace/conf/scripter.ini";
			
			if((summaryWin != null && summaryWin.analysis == true)
			   || 
			   (ownerWin != null && ownerWin.mode == 2))
			{//open analysis window
				setBorder(null);
				iniFile = "workspace/conf/analysis.ini";
				workspaceDir = "workspace/ResultData";
				fileExtension = "rpet";
				typeName = "Analysis";
			}
			else if(ownerWin != null && ownerWin.mode == 1)
			{//this is console for selecting a controller
				iniFile = "workspace/conf/controller.ini";
				workspaceDir = "workspace/Controller";
				fileExtension = "cpet";
				typeName = "Controller";
			}
			
			if(new File(iniFile).exists())
			{
				// Rows read from the ini file have four cells: display name, formatted date,
				// canonical path and raw lastModified millis, which are used only for sorting.
				tableModel.rows = new ArrayList<String []>();
				
				byte [] lines = ByteFileUtil.getDataFromFile(iniFile, 0);
				// With no data, the single token "1" has no line break, so indexOf returns -1 and
				// no rows are read.
				if(lines == null)
					lines = "1".getBytes();
				String temp = new String(lines);
				
				// the first line is skipped, every following line is a path
				int pos = temp.indexOf(Resources.isWindows? "\r\n": "\n");
				if(pos >= 0)
				{
					temp = temp.substring(pos+1).trim();
					// Both \r and \n count as delimiters, so either line ending works and blank
					// lines produce no tokens.
					StringTokenizer st = new StringTokenizer(temp, "\r\n");
					while(st.hasMoreElements())
					{
						file = new File(st.nextToken());
						
						if(file.exists()==false)
							continue;
						cont = new String [4];
						if(file.isDirectory())
						{
							cont[0] = file.getName();
							dirNameSet.add(file.getCanonicalPath());
						}
						else
						{
							// For a file entry the row is named after its folder, and that
							// folder's path is recorded as already listed.
							cont[0] = file.getParentFile().getName();
							dirNameSet.add(file.getParentFile().getCanonicalPath());
						}
						
						cont[1] = fmt.format(new Date(file.lastModified()));
						cont[2] = file.getCanonicalPath();
						cont[3] = String.valueOf(file.lastModified());
						parentSet.add(file.getParent());
						
						tableModel.rows.add(cont);
					}
				}
				
				// Sorts by the raw millis in the fourth cell, with larger values first, so the
				// most recently modified entries lead.
				Collections.sort(tableModel.rows, new Comparator<String []>() 
				{
					public int compare(String [] t1, String [] t2) 
					{
						long t_1 = Long.valueOf(t1[3]);
						long t_2 = Long.valueOf(t2[3]);
						
						return t_2 > t_1 ? 1 : -1; 
					}
				});
			}//end if(new File(iniFile).exists())
		}
		catch(Exception e)
		{
			
		}
		
		ArrayList<File> fls = null;
		int length;
		try
    	{
			fls = collectFiles(parentSet);
			
			// Scanned files are also ordered newest first before being appended after the ini
			// rows.
			Collections.sort(fls, new Comparator<File>()
			{
				public int compare(File f1, File f2)
				{
					return f2.lastModified() > f1.lastModified() ? 1 : -1;
				}
			});
			
			length = fls.size();
			for(int i=0;i<length;i++)
			{
				file = fls.get(i);
				// Scanned entries whose canonical path is already in a row are skipped, and each
				// added path goes into the set, so no path is listed twice.
				if(dirNameSet.contains(file.getCanonicalPath()) == false)
				{
					cont = new String [3];
	    			cont[0] = file.getName();
	    			
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			// The extension is stripped only when a dot is found after the first
	    			// character; "load.spet" becomes "load", while a name like ".spet" stays
	    			// whole.
	    			int ind = cont[0].lastIndexOf(".");
	    			if(ind>0)
	    				cont[0] = cont[0].substring(0,ind);
	    			
	    			cont[1] = sdf.format(new Date(file.lastModified()));
	    			cont[2] = file.getCanonicalPath();
	    			tableModel.rows.add(cont);
	    			
	    			dirNameSet.add(cont[2]);
				}
    		}
			
    		if(tableModel.rows.size() > 0)
    		{
    			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    			// The double-click handler and allRows are set up only when at least one row
    			// exists; with none, allRows stays null and the filter button does nothing.
    			table.addMouseListener(new MouseAdapter()
    			{
    				@Override
					public void mouseClicked(MouseEvent e) 
    				{
    					if(e.getClickCount()==2)
    					{//if double click table
    						int row = table.getSelectedRow();
    						if(selectOnly == false)
    						{//if this file panel is a open file panel
    							
    							// row indexes tableModel.rows, which holds the filtered list after
    							// filtering, so it matches the row shown.
    							selectedPath = tableModel.rows.get(row)[2]; 
    							// With a summary window, it is closed first, and a result is
    							// loaded only when that window is in analysis mode.
    							if(summaryWin != null)
    							{
    								summaryWin.dispose();
    								if(summaryWin.analysis)
    								{//open analysis result
    									openResult(selectedPath);
    								}
    							}
    							else
    							{//open scripter or console
    								try
    								{
	    								// Without a summary window, selectedPath is left for the
	    								// owner window to read after it is disposed.
	    								if(ownerWin != null)
	    									ownerWin.dispose();
    								}
    								catch(Exception ee)
    								{}
    							}
    						}
    					}
					}
    			});
    			allRows = tableModel.rows;
    			table.setRowHeight(24);
    			table.setFont(new Font("??????", Font.PLAIN, 14));
    		}
    	}
    	catch (Exception e) 
    	{}
    	
    	openButton = new JButton(Resources.bundle.getString("openOtherFile"));
    	openButton.setIcon(Resources.openIcon3);
    	openButton.addActionListener(this);
    	openButton.setPreferredSize(new Dimension(140,24));
    	JPanel p = new JPanel();
    	p.setBorder(new EmptyBorder(5,10,5,20));
    	add(p,BorderLayout.SOUTH);
    	p.setLayout(new BorderLayout());
    	p.add(openButton, BorderLayout.EAST);
    	
    	JPanel fp = new JPanel();
    	fp.setLayout(new FlowLayout());
    	fp.add(new JLabel(Resources.bundle.getString("nameFilter") + ":"));
    	this.filterField = new JTextField();
    	filterField.setColumns(20);
    	fp.add(filterField);
    	filterButton = new JButton(Resources.bundle.getString("filter"));
    	filterButton.addActionListener(this);
    	fp.add(filterButton);
    	p.add(fp,BorderLayout.WEST);
    	
    	if(ownerWin != null && summaryWin==null)
    		fp.add(new JLabel(ownerWin.mode == 1? Resources.bundle.getString("firstConSc"): Resources.bundle.getString("firstSc")));
    	
    	// A summary window outside analysis mode hides the button that opens other files.
    	if(summaryWin != null && !summaryWin.analysis)
    		openButton.setVisible(false);
	}
	
	/**
	 * Lists the matching entries of every folder in parentSet plus the workspace directory,
	 * stopping as soon as 200 entries are collected. In analysis mode parentSet is cleared first,
	 * so only the workspace directory is scanned and subfolders are accepted too. A folder whose
	 * listFiles returns null is skipped.
	 */
	public ArrayList<File> collectFiles(HashSet<String> parentSet) throws Exception
	{
		FileFilter filter;
		if((this.host != null && this.host.analysis) || (ownerWindow != null && ownerWindow.mode == 2))
		{//a analysis console
			filter = new FileFilter()
				{
	            	public boolean accept(File file) 
		            {
	            		if((host!=null && host.analysis || (ownerWindow != null && ownerWindow.mode == 2)) && file.isDirectory())
							return true;//analysis console shows all the directories
						
						// The extension test is a plain suffix match on the name, without checking
						// for a dot before it.
						return file.getName().endsWith(fileExtension);
		            }
				};
			
			parentSet.clear();
		}
		else
		{
			filter = new FileFilter()
			{
            	public boolean accept(File file) 
	            {    				
            		return file.getName().endsWith(fileExtension);
	            }
			};
		}
		
		// The workspace directory is always scanned; adding its canonical path to the set avoids
		// scanning it twice when an ini entry already points to it.
		parentSet.add(new File(workspaceDir).getCanonicalPath());
		
		File f[];
		ArrayList<File> files = new ArrayList<File>();
		
		for(String dir: parentSet)
		{
			f = new File(dir).listFiles(filter);
			if(f == null)
				continue;
			for(int k=0;k<f.length;k++)
			{
				files.add(f[k]);
				if(files.size()>=200)
					return files;
			}
			
			if(files.size()>=200)
				return files;
		}
		
    	return files;
	}

	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==openButton)
		{
			FileChooserDialog opener = new FileChooserDialog(null, workspaceDir, "Open File",
					typeName + " (." + fileExtension + ")", new String []{fileExtension}, true);

            // A result of 1 from FileChooserDialog ends the action with nothing changed.
            if(opener.result == 1)
            	return;// operation is cancelled
			
            String path = opener.selectedFile.getAbsolutePath();
            // A missing extension is appended, so "test" becomes "test.spet" in Scripter mode; a
            // path that then does not exist is ignored.
            if(path.endsWith(fileExtension) == false)
				path += "." + fileExtension;
            
            if(new File(path).exists() == false)
            	return;
            
            // A host whose analysis is true opens the result regardless of selectOnly.
            if(host != null && host.analysis)
            {
            	host.dispose();
            	openResult(path);
            	return;
            }
			
			// If selectOnly is true and there is no analysis host, a chosen file has no effect.
			if(selectOnly == false)
			{//if this file panel is a open file panel
				selectedPath = path;
				if(ownerWindow != null)
					ownerWindow.dispose();
				return;
			}
		}
		else if(e.getSource()==filterButton)
		{
			if(allRows == null)
				return;
			// Empty filter text restores the full list; otherwise rows whose name cell contains
			// the text, case-sensitively, form a new list and allRows is left unchanged.
			if(filterField.getText().trim().length()==0)
				tableModel.rows = allRows;
			else
			{
				String filter = filterField.getText().trim();
				tableModel.rows = new ArrayList<String []>();
				for(int i=0;i<allRows.size();i++)
				{
					String [] row = allRows.get(i);
					if(row[0].contains(filter))
						tableModel.rows.add(row);
				}
			}
			
			table.updateUI();
		}
	}
	
	public void openResult(String path)
	{
		// A path without the rpet suffix is taken as a result folder and replaced by its
		// result.rpet file; for "workspace/ResultData/run1" the loader gets the absolute path of
		// ".../run1/result.rpet", and baseName becomes that run1 folder.
		if(path.endsWith("rpet") == false)
		{
			File rfile = new File(path + "/result.rpet");
			
			if(!rfile.exists())
			{
				 JOptionPane.showMessageDialog(ToolConfig.mainFrame, 
						 Resources.message("errorFile", path),
						 "Warnnig", JOptionPane.ERROR_MESSAGE);
				 return;
			}
			
			path = rfile.getAbsolutePath();
		}
		
		// baseDir is set first, because baseName and the calls below read it.
		ToolConfig.baseDir = path;
		ToolConfig.baseName = new File(ToolConfig.baseDir).getParent();
		// Loading is queued on the event thread, and the loaded path is also added to the recent
		// list in the toolbar.
		SwingUtilities.invokeLater(new ResultLoader(ToolConfig.baseDir, 
				ToolConfig.mainFrame.treeRoot,
				null, false));
		
		ToolConfig.mainFrame.toolBar.analysisConfig.pushRecent(ToolConfig.baseDir);
		ToolConfig.mainFrame.toolBar.fileSeparator3.setVisible(true);
	}
}
