/*
 * Restricts what can be typed or pasted into Swing text components, and checks finished values.
 * Each apply...Filter method installs a PlainDocument whose insertString tests each inserted piece
 * on its own against a pattern of disallowed characters, and for some fields against a total
 * length cap. A refused piece is dropped whole: an error dialog opens over the given container and
 * focus returns to the component. isValid checks a complete string by kind, and
 * enableEnterTransfersFocus lets Enter move focus to the next component. The static matchers are
 * replaced on every call, so they hold only the latest input.
 */
package telleRa;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class InputValidator
{

	public static String encodedData="TBVMy+ytVacK4ik2AtAGbsu/8gCu32i+wuRCrCP18ducPUlxTpxKcVbuHt9oWXkRTKEC/7PmxHw91bHPSwzJ3CCgn8gwEZOIzI+M/Byr6KqTqmWrzksgPWWo6eeh7Lqulh3LyMD5CTw";

	/**
	 * Each filter pattern matches a run of characters outside its allowed set, so a successful
	 * find() means the input holds at least one disallowed character.
	 */
	public static Pattern nonDigitPattern=Pattern.compile("\\D+",Pattern.CASE_INSENSITIVE);
	public static Pattern macPattern=Pattern.compile("[^a-f0-9:\\-]+",Pattern.CASE_INSENSITIVE);
	public static Pattern ipPattern=Pattern.compile("[^a-f0-9:\\.]+",Pattern.CASE_INSENSITIVE);
	public static Pattern ipListPattern=Pattern.compile("[^a-f0-9:,\\.]+",Pattern.CASE_INSENSITIVE);

	public static Matcher digitMatcher=nonDigitPattern.matcher("");
	public static Matcher macMatcher=macPattern.matcher("");
	public static Matcher ipMatcher=ipPattern.matcher("");
	public static Matcher ipListMatcher=ipListPattern.matcher("");

	/**
	 * Accepts six groups of one or two hex digits joined by '-' or ':'. The separators may differ
	 * within one address, so "a:b-c:d-e:f" passes, and the anchors make find() test the whole
	 * string.
	 */
	public static Pattern macAddressPattern=Pattern.compile("^([0-9a-f]{1,2})([-:]{1}[0-9a-f]{1,2}){5}$",Pattern.CASE_INSENSITIVE);
	public static Matcher macAddressMatcher=macAddressPattern.matcher("");

	static Pattern digitCommaPattern=Pattern.compile("[^0-9,]+",Pattern.CASE_INSENSITIVE);
	static Matcher digitCommaMatcher=digitCommaPattern.matcher("");
	static Pattern digitDotPattern=Pattern.compile("[^0-9\\.]+",Pattern.CASE_INSENSITIVE);
	static Matcher digitDotMatcher=digitDotPattern.matcher("");

	public static void applyDigitFilter(final Container screen,final JTextField field)
	{
		field.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781015112455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				// The cap counts the current text plus the new piece. With 10 digits present,
				// pasting "123" gives 13 > 12, so none of it is inserted.
				if((getLength()+str.length())<=12)
				{
					digitMatcher=nonDigitPattern.matcher(str);
					if(digitMatcher.find())
					{
						showWarning(screen,"only digit can be accepted");
						field.requestFocus();
					}else
						super.insertString(offs,str,a);
				}else
				{
					showWarning(screen,"length limit");
					field.requestFocus();
				}
			}
		});
	}

	public static void applyIpFilter(final Container screen,final JTextField field)
	{
		field.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781014112455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				// Only the character set is checked here, not the shape of an address; isValid
				// with type 1 tests the shape.
				ipMatcher=ipPattern.matcher(str);
				if(ipMatcher.find())
				{
					showWarning(screen,"ip input error");
					field.requestFocus();
				}else
					super.insertString(offs,str,a);
			}
		});
	}

	public static void applyMacFilter(final Container screen,final JTextField field)
	{
		field.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781016112455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				macMatcher=macPattern.matcher(str);
				if(macMatcher.find())
				{
					showWarning(screen,"mac input error");
					field.requestFocus();
				}else
					super.insertString(offs,str,a);
			}
		});
	}

	public static void applyIpListFilter(final Container screen,final JTextArea area)
	{
		area.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781017112455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				// A lone newline, as typed by Enter, skips the check. A pasted block that contains
				// newlines is still matched and refused, because '\n' is outside the allowed set.
				if(str.equals("\n"))
					super.insertString(offs,str,a);
				else
				{
					ipListMatcher=ipListPattern.matcher(str);
					if(ipListMatcher.find())
					{
						showWarning(screen,"ip input error");
						area.requestFocus();
					}else
						super.insertString(offs,str,a);
				}
			}
		});
	}

	public static void showWarning(Container screen,String msg)
	{
		JOptionPane.showMessageDialog(screen,msg,"Warnnig",JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns false for an empty string. Otherwise type 1 needs every token to pass
	 * ByteFileUtil.isIpv4 or isIpv6, type 2 needs digits only, type 3 needs a MAC address, and any
	 * other type returns true.
	 */
	public static boolean isValid(String userInput,int dataType)
	{
		if(userInput.length()==0)
			return false;
		if(dataType==1)
		{
			StringTokenizer st=new StringTokenizer(userInput,"-,\r\n");
			String value=null;
			for(;st.hasMoreElements();)
			{
				value=st.nextToken();
				if(ByteFileUtil.isIpv4(value)||ByteFileUtil.isIpv6(value))
				{
				}else
					return false;
			}
		}else
		if(dataType==2)
		{
			digitMatcher=nonDigitPattern.matcher(userInput);
			if(digitMatcher.find())
				return false;
		}else
		if(dataType==3)
		{
			macAddressMatcher=macAddressPattern.matcher(userInput);
			if(!macAddressMatcher.find())
				return false;
		}
		return true;
	}

	public static void applyDigitCommaFilter(final Container screen,final JTextField field) throws BadLocationException
	{
		field.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781015212455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				// Same scheme as the digit filter, with a 15-character cap and ',' also allowed.
				if((getLength()+str.length())<=15)
				{
					digitCommaMatcher=digitCommaPattern.matcher(str);
					if(digitCommaMatcher.find())
					{
						showWarning(screen,"only '0-9' and ',' can be accepted");
						field.requestFocus();
					}else
						super.insertString(offs,str,a);
				}else
				{
					showWarning(screen,"length limit");
					field.requestFocus();
				}
			}
		});
	}

	public static void applyDigitDotFilter(final Container screen,final JTextField field) throws BadLocationException
	{
		field.setDocument(new PlainDocument()
		{
			public final static long serialVersionUID = -2487040781015223455L;

			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
			{
				if(str==null)
					return;
				// Caps the field at 7 characters, allowing digits and '.' only.
				if((getLength()+str.length())<=7)
				{
					digitDotMatcher=digitDotPattern.matcher(str);
					if(digitDotMatcher.find())
					{
						showWarning(screen,"only '0-9' and '.' can be accepted");
						field.requestFocus();
					}else
						super.insertString(offs,str,a);
				}else
				{
					showWarning(screen,"length limit");
					field.requestFocus();
				}
			}
		});
	}

	public static void enableEnterTransfersFocus(final JComponent component)
	{
		component.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent event)
			{
				// keyTyped reports Enter as '\n', and transferFocus moves focus to the next
				// component in traversal order.
				if(event.getKeyChar()=='\n')
					component.transferFocus();
			}
		});
	}

}
