/*
 * Builds a Swing menu of nine mutually exclusive language radio items, preselects the one matching
 * Resources.languageIndex, and writes a new index back when the user picks another item. A
 * selection only updates the stored index and shows a notice from the current bundle; no labels
 * are reloaded here.
 */
package telleRa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * 语言菜单
 *
 */
public class LanguageMenu extends JMenu implements ActionListener
{
	JRadioButtonMenuItem english, chinese, french, german, japanese, russian, hebrew, arabic, italian;
	JFrame frame;
	
	public LanguageMenu(JFrame frame)
	{
		// The "(L)" mnemonic hint is appended to the title for every index except 0, which is the
		// English index.
		super(Resources.bundle.getString("language") + (Resources.languageIndex == 0 ? "" : "(L)"));
		this.setMnemonic('L');
		this.frame = frame;
		
		english = new JRadioButtonMenuItem(Resources.bundle.getString("english"));
		chinese = new JRadioButtonMenuItem(Resources.bundle.getString("chinese"));
		french = new JRadioButtonMenuItem(Resources.bundle.getString("french"));
		german = new JRadioButtonMenuItem(Resources.bundle.getString("german"));
		japanese = new JRadioButtonMenuItem(Resources.bundle.getString("japanese"));
		russian = new JRadioButtonMenuItem(Resources.bundle.getString("russian"));
		hebrew = new JRadioButtonMenuItem(Resources.bundle.getString("hebrew"));
		arabic = new JRadioButtonMenuItem(Resources.bundle.getString("arabic"));
		italian = new JRadioButtonMenuItem(Resources.bundle.getString("italian"));
		
		english.addActionListener(this);
		chinese.addActionListener(this);
		french.addActionListener(this);
		german.addActionListener(this);
		japanese.addActionListener(this);
		russian.addActionListener(this);
		hebrew.addActionListener(this);
		arabic.addActionListener(this);
		italian.addActionListener(this);
		
		this.add(english);
		this.add(chinese);
		this.add(french);
		this.add(german);
		this.add(japanese);
		this.add(russian);
		this.add(hebrew);
		this.add(arabic);
		this.add(italian);
		
		// The ButtonGroup lets only one language stay selected, so a pick clears the previous
		// item.
		ButtonGroup group = new ButtonGroup();
		group.add(english);
		group.add(chinese);
		group.add(french);
		group.add(german);
		group.add(japanese);
		group.add(russian);
		group.add(hebrew);
		group.add(arabic);
		group.add(italian);
		
		// Index order differs from menu order: 0 English, 1 Chinese, 2 Japanese, 3 French, 4
		// German, 5 Italian, 6 Russian, 7 Hebrew, 8 Arabic; any other value leaves no item
		// selected.
		switch(Resources.languageIndex)
		{
			case 0:english.setSelected(true);break;
			case 1:chinese.setSelected(true);break;
			case 2:japanese.setSelected(true);break;
			case 3:french.setSelected(true);break;
			case 4:german.setSelected(true);break;
			case 5:italian.setSelected(true);break;
			case 6:russian.setSelected(true);break;
			case 7:hebrew.setSelected(true);break;
			case 8:arabic.setSelected(true);break;
		}
	}
		
	/**
	 * Maps the clicked item back to the same codes used in the constructor, e.g. French stores 3
	 * even though it is third in the menu; an unmatched source leaves the index unchanged, and the
	 * dialog is shown in every case.
	 */
	public void actionPerformed(ActionEvent ev)
    {
		if(ev.getSource() == english)
			Resources.languageIndex = 0;
		else if(ev.getSource() == chinese)
			Resources.languageIndex = 1;
		else if(ev.getSource() == french)
			Resources.languageIndex = 3;
		else if(ev.getSource() == german)
			Resources.languageIndex = 4;
		else if(ev.getSource() == japanese)
			Resources.languageIndex = 2;
		else if(ev.getSource() == russian)
			Resources.languageIndex = 6;
		else if(ev.getSource() == hebrew)
			Resources.languageIndex = 7;
		else if(ev.getSource() == arabic)
			Resources.languageIndex = 8;
		else if(ev.getSource() == italian)
			Resources.languageIndex = 5;
	
		// DEFAULT_OPTION gives a single acknowledgement button, and the dialog's return value is
		// ignored.
		JOptionPane.showConfirmDialog(frame, Resources.bundle.getString("effectDes") , "Warnnig", JOptionPane.DEFAULT_OPTION);
    }
}
