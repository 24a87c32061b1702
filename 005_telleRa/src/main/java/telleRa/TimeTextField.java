/*
 * Builds a time entry out of three PaddedTextField boxes for hours, minutes and seconds, placed in
 * a one-row grid inside a non-focusable JTextField with colon labels between them. setTime splits
 * an H:M:S string across the boxes, and getTime joins them back with single digits padded; getText
 * returns that joined string. A Left or Right arrow at the caret edge fires a property change on
 * the box. An LRTransListener turns that change into a focus move to the neighbouring box.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class TimeTextField extends JTextField implements Serializable{

	public static final long serialVersionUID = -2487040781011112455L;

	PaddedTextField hourField = new PaddedTextField(2, 0, 0.0, 99.0, true) ;
	PaddedTextField minuteField = new PaddedTextField(2, 0, 0.0, 59.0, true) ;
	PaddedTextField secondField = new PaddedTextField(2, 0, 0.0, 59.0, true);
	public JPanel hourPanel = new JPanel();
	public JPanel minutePanel = new JPanel();
	public JPanel secondPanel = new JPanel();

	public TimeTextField()
	{
		this("00:00:00");
	}

	public TimeTextField(String time)
	{ 
		this.setPreferredSize(new Dimension(100, 25));
		this.setLayout(new GridLayout(1, 4));
		hourField.setBorder(null);
		minuteField.setBorder(null);
		secondField.setBorder(null);
		hourPanel.setLayout(new BorderLayout());
		minutePanel.setLayout(new BorderLayout());
		secondPanel.setLayout(new BorderLayout());
		hourPanel.setBackground(Color.WHITE);
		minutePanel.setBackground(Color.WHITE);
		secondPanel.setBackground(Color.WHITE);
		hourPanel.add(hourField, BorderLayout.CENTER);
		hourPanel.add(createSeparator(":"), BorderLayout.EAST);
		minutePanel.add(minuteField, BorderLayout.CENTER);
		minutePanel.add(createSeparator(":"), BorderLayout.EAST);
		secondPanel.add(secondField, BorderLayout.CENTER);
		this.add(hourPanel);
		this.add(minutePanel);
		this.add(secondPanel);
		
		// The wrapper takes no focus itself, so keyboard focus goes to the inner boxes.
		this.setFocusable(false);

		this.setTime(time);

		// One shared listener serves all three boxes and reads the box from each event.
		LeftRightKeyListener lr = new LeftRightKeyListener();
		hourField.addKeyListener(lr);
		minuteField.addKeyListener(lr);
		secondField.addKeyListener(lr);

		// Only the hour and minute boxes get transfer listeners, so signals fired by the second
		// box move no focus.
		hourField.addPropertyChangeListener(new LRTransListener(null, minuteField));
		minuteField.addPropertyChangeListener(new LRTransListener(hourField, secondField));
	}

	public JLabel createSeparator(String separator)
	{
		JLabel separatorLabel = new JLabel(separator);
		separatorLabel.setOpaque(false);
		return separatorLabel;

	}

	public void setTime(String time)
	{
		// An empty string resets all boxes to 00.
		if (time!=null && time.equals(""))
		{
			hourField.setText("00");
			minuteField.setText("00");
			secondField.setText("00");
		}
		else if (time!=null && time.indexOf(":")!=-1 && time.split("\\:").length==3)
		{
			String[] val = time.split("\\:");
			hourField.setText(val[0].length()==1?"0"+val[0]:""+val[0]);
			minuteField.setText(val[1].length()==1?"0"+val[1]:""+val[1]);
			secondField.setText(val[2].length()==1?"0"+val[2]:""+val[2]);			
		}
		else
		{
			// Null and every other shape end here.
			throw new UnsupportedOperationException("Invalid Time:"+time);
		}
	}

	public String getTime()
	{
		String hours = hourField.getText().trim();
		String minutes = minuteField.getText().trim();
		String seconds = secondField.getText().trim();
		// Each part is trimmed, an empty part becomes 00 and a one-character part gets a leading
		// zero: hours " 7", minutes "" and seconds "30" give "07:00:30".
		return  (hours.equals("")?"00":(hours.length()==1?"0":"")+hours) + ":"
		+ (minutes.equals("")?"00":(minutes.length()==1?"0":"")+minutes) + ":"
		+ (seconds.equals("")?"00":(seconds.length()==1?"0":"")+seconds);		
	}

	@Override
	public String getText()
	{
		// Callers that use plain JTextField methods get the composed time instead of the wrapper's
		// own text.
		return getTime();
	}


	class LeftRightKeyListener extends KeyAdapter
	{
		public static final String LEFT_TRAN = "LEFT_TRAN";
		public static final String RIGHT_TRAN = "RIGHT_TRAN";

		// Signals a move to the neighbouring field when the caret is at either edge
		public void keyPressed(KeyEvent e) 
		{
			JTextComponent target = (JTextComponent)e.getComponent();

			if(e.getKeyCode() == KeyEvent.VK_LEFT)
			{
				if (target.getCaretPosition()==0)
				{
					// The old and new values differ, so the property change is actually delivered
					// to listeners.
					target.firePropertyChange(LEFT_TRAN,0,1);
				}
			}
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyChar()==':')
			{
				if (target.getCaretPosition()==target.getText().length())
				{
					target.firePropertyChange(RIGHT_TRAN,0,1);
				}
			} 
		} 		
	} 

	class LRTransListener implements PropertyChangeListener
	{
		public Component left;
		public Component right;

		public LRTransListener(Component left, Component right)
		{
			this.left = left;
			this.right = right;
		}

		public void propertyChange(PropertyChangeEvent evt) 
		{
			// Comparing with == works because the event carries the same constant object that was
			// passed to firePropertyChange.
			if (evt.getPropertyName()==LeftRightKeyListener.LEFT_TRAN)
			{
				if (this.left!=null)
					this.left.requestFocus();
			}
			else if (evt.getPropertyName()==LeftRightKeyListener.RIGHT_TRAN)
			{
				if (this.right!=null)
					this.right.requestFocus();
			}
		}
	}
}
