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
		super(ResourceLoader._$8.getString("language") + (ResourceLoader._$7 == 0 ? "" : "(L)"));
		this.setMnemonic('L');
		this.frame = frame;
		
		english = new JRadioButtonMenuItem(ResourceLoader._$8.getString("english"));
		chinese = new JRadioButtonMenuItem(ResourceLoader._$8.getString("chinese"));
		french = new JRadioButtonMenuItem(ResourceLoader._$8.getString("french"));
		german = new JRadioButtonMenuItem(ResourceLoader._$8.getString("german"));
		japanese = new JRadioButtonMenuItem(ResourceLoader._$8.getString("japanese"));
		russian = new JRadioButtonMenuItem(ResourceLoader._$8.getString("russian"));
		hebrew = new JRadioButtonMenuItem(ResourceLoader._$8.getString("hebrew"));
		arabic = new JRadioButtonMenuItem(ResourceLoader._$8.getString("arabic"));
		italian = new JRadioButtonMenuItem(ResourceLoader._$8.getString("italian"));
		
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
		
		switch(ResourceLoader._$7)
		{
			case 0:english.setSelected(true);break;
			case 1:chinese.setSelected(true);break;
			case 2:french.setSelected(true);break;
			case 3:german.setSelected(true);break;
			case 4:japanese.setSelected(true);break;
			case 5:russian.setSelected(true);break;
			case 6:hebrew.setSelected(true);break;
			case 7:arabic.setSelected(true);break;
			case 8:italian.setSelected(true);break;
		}
	}
		
	public void actionPerformed(ActionEvent ev)
    {
		if(ev.getSource() == english)
			ResourceLoader._$7 = 0;
		else if(ev.getSource() == chinese)
			ResourceLoader._$7 = 1;
		else if(ev.getSource() == french)
			ResourceLoader._$7 = 2;
		else if(ev.getSource() == german)
			ResourceLoader._$7 = 3;
		else if(ev.getSource() == japanese)
			ResourceLoader._$7 = 4;
		else if(ev.getSource() == russian)
			ResourceLoader._$7 = 5;
		else if(ev.getSource() == hebrew)
			ResourceLoader._$7 = 6;
		else if(ev.getSource() == arabic)
			ResourceLoader._$7 = 7;
		else if(ev.getSource() == italian)
			ResourceLoader._$7 = 8;
	
		JOptionPane.showConfirmDialog(frame, ResourceLoader._$8.getString("effectDes") , "Warnnig", JOptionPane.DEFAULT_OPTION);
    }
}
