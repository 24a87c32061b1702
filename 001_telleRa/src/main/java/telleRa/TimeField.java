/*
 * Composite hours:minutes:seconds editor: a JTextField that holds three PaddedTextField parts in
 * one row, with colon labels between them. setTime splits a colon string into the parts, and
 * getTime joins them back, zero-padding single digits and turning blanks into 00. getText returns
 * the same joined string. One key listener fires LEFT_TRAN or RIGHT_TRAN property changes when the
 * caret sits at a part's edge. Per-part LRTransListeners then move focus: rightward from hours to
 * minutes to seconds, and leftward only from minutes to hours, because seconds has no such
 * listener.
 */
package telleRa;

import java.awt.BorderLayout;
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

public class TimeField extends JTextField implements Serializable {

	public static final long serialVersionUID = -2487040781011112455L;

	PaddedTextField hours = new PaddedTextField(2, 0, 0.00D, 99D, true);

	PaddedTextField minutes = new PaddedTextField(2, 0, 0.00D, 59D, true);

	PaddedTextField seconds = new PaddedTextField(2, 0, 0.00D, 59D, true);

	public JPanel hoursPanel = new JPanel();

	public JPanel minutesPanel = new JPanel();

	public JPanel secondsPanel = new JPanel();

	public TimeField() {
		this("00:00:00");
	}

	public TimeField(String paramString) {
		// With rows fixed at 1, GridLayout derives the column count from the three panels added
		// below, so each panel gets a third of the 100-pixel preferred width and the 4 goes
		// unused.
		setPreferredSize(new Dimension(100, 25));
		setLayout(new GridLayout(1, 4));

		// Removing the inner borders leaves only the outer field's border framing all three parts.
		this.hours.setBorder(null);
		this.minutes.setBorder(null);
		this.seconds.setBorder(null);

		this.hoursPanel.setLayout(new BorderLayout());
		this.minutesPanel.setLayout(new BorderLayout());
		this.secondsPanel.setLayout(new BorderLayout());

		this.hoursPanel.setBackground(java.awt.Color.WHITE);
		this.minutesPanel.setBackground(java.awt.Color.WHITE);
		this.secondsPanel.setBackground(java.awt.Color.WHITE);

		this.hoursPanel.add(this.hours, "Center");
		// Only hours and minutes get a trailing colon label, so the row reads HH:MM:SS.
		this.hoursPanel.add(createColonLabel(":"), "East");

		this.minutesPanel.add(this.minutes, "Center");
		this.minutesPanel.add(createColonLabel(":"), "East");

		this.secondsPanel.add(this.seconds, "Center");

		add(this.hoursPanel);
		add(this.minutesPanel);
		add(this.secondsPanel);

		// The outer field takes no focus itself, so keyboard focus lands on the three inner
		// fields.
		setFocusable(false);

		// A malformed argument makes setTime throw here, before any listeners below are attached.
		setTime(paramString);
		
		// One shared instance serves all three fields, since it reads the source field from each
		// event.
		LeftRightKeyListener leftRightKeyListener = new LeftRightKeyListener();
		this.hours.addKeyListener(leftRightKeyListener);
		this.minutes.addKeyListener(leftRightKeyListener);
		this.seconds.addKeyListener(leftRightKeyListener);
		
		// Hours has no left neighbour; seconds gets no LRTransListener, so its edge events move
		// focus nowhere.
		this.hours.addPropertyChangeListener(new LRTransListener(null, this.minutes));
		this.minutes.addPropertyChangeListener(new LRTransListener(this.hours, this.seconds));
	}

	public JLabel createColonLabel(String text) {
		JLabel localLabel = new JLabel(text);
		localLabel.setOpaque(false);
		return localLabel;
	}

	public void setTime(String paramString) {
		// Empty string resets all parts to 00. Null, no colon, or a split count other than three
		// throws. Otherwise one-character parts get a leading zero: "1:5:30" becomes 01, 05, 30.
		// Longer parts pass unchanged, and an empty middle part as in "1::3" is stored as empty
		// text.
		if ((paramString != null) && (paramString.equals(""))) {
			this.hours.setText("00");
			this.minutes.setText("00");
			this.seconds.setText("00");
		} else if ((paramString == null) || (paramString.indexOf(":") == -1)
				|| (paramString.split("\\:").length != 3)) {
			throw new UnsupportedOperationException("Invalid Time:" + paramString);
		} else {
			String[] arrayOfString = paramString.split("\\:");
			this.hours.setText((arrayOfString[0].length() == 1 ? "0" : "") + arrayOfString[0]);
			this.minutes.setText((arrayOfString[1].length() == 1 ? "0" : "") + arrayOfString[1]);
			this.seconds.setText((arrayOfString[2].length() == 1 ? "0" : "") + arrayOfString[2]);
		}
	}

	/**
	 * Each part is trimmed, then blank becomes 00 and one digit gets a leading zero: hours " 7",
	 * minutes "" and seconds "30" give "07:00:30".
	 */
	public String getTime() {
		String str1 = this.hours.getText().trim();
		String str2 = this.minutes.getText().trim();
		String str3 = this.seconds.getText().trim();

		String str4 = (str1.equals("") ? "00" : (str1.length() == 1 ? "0" : "") + str1);
		String str5 = (str2.equals("") ? "00" : (str2.length() == 1 ? "0" : "") + str2);
		String str6 = (str3.equals("") ? "00" : (str3.length() == 1 ? "0" : "") + str3);

		return str4 + ":" + str5 + ":" + str6;
	}

	/**
	 * Returns the composed time instead of the outer field's own document text.
	 */
	public String getText() {
		return getTime();
	}

	class LeftRightKeyListener extends KeyAdapter {

		public static final String LEFT_EVENT = "LEFT_TRAN";

		public static final String RIGHT_EVENT = "RIGHT_TRAN";

		LeftRightKeyListener() {
		}

		public void keyPressed(KeyEvent keyEvent) {
			JTextComponent component = (JTextComponent) keyEvent.getComponent();
			// 37 and 39 are KeyEvent.VK_LEFT and VK_RIGHT; a ':' keystroke also counts as a move
			// right. The old and new values 0 and 1 differ, so firePropertyChange does deliver the
			// event.
			if (keyEvent.getKeyCode() == 37) {
				if (component.getCaretPosition() == 0) {
					component.firePropertyChange(LEFT_EVENT, 0, 1);
				}
			} else if ((keyEvent.getKeyCode() == 39) || (keyEvent.getKeyChar() == ':'))
				if (component.getCaretPosition() == component.getText().length())
					component.firePropertyChange(RIGHT_EVENT, 0, 1);
		}
	}

	class LRTransListener implements PropertyChangeListener {

		public Component leftTarget;

		public Component rightTarget;

		public LRTransListener(Component left, Component right) {
			this.leftTarget = left;
			this.rightTarget = right;
		}

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getPropertyName() == "LEFT_TRAN") {
				if (this.leftTarget != null)
					this.leftTarget.requestFocus();
			} else if ((event.getPropertyName() == "RIGHT_TRAN") && (this.rightTarget != null))
				this.rightTarget.requestFocus();
		}
	}
}
