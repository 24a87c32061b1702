/*
 * Shows one LogRow in a dialog with a close button. Time stamp, user, level and origin sit in text
 * fields across two GroupLayout rows, and the description sits in a wrapped, scrolling area below.
 * The dialog listens to its own close button and encoding box. Choosing another encoding replaces
 * the description with logData.decodeContent for that index, and the box is enabled for only one
 * row type. The frame argument is used only to centre the dialog and is not passed to JDialog as
 * its owner.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class LogDialog extends JDialog implements ActionListener {

	public static final long serialVersionUID = -2587045781008112456L;
	public JTextField timeStampField;
	public JTextArea descriptionArea;
	public JButton closeButton;
	public JTextField levelField;
	public JLabel originLabel;
	public JTextField originField;
	public JLabel userLabel;
	public JTextField userField;
	public JLabel encodingLabel;
	@SuppressWarnings("rawtypes")
	JComboBox encodingBox;
	/**
	 * Source of every shown value; initialize reads it with no null check, so it must be set
	 * first.
	 */
	LogRow logData;
	/**
	 * Index of the decoding now shown in descriptionArea. It starts at the box's first item, so
	 * nothing is re-decoded until the user picks a different one.
	 */
	int lastEncodingIndex = 0;
	public JPanel buttonPanel;
	public JPanel centerPanel;
	public JPanel labelPanel;
	public JPanel eastPanel;

	/**
	 * Create the dialog.
	 */
	public LogDialog(Window frame, LogRow ilog) {
		setTitle(Resources.bundle.getString("log"));
		// Assigned before initialize, because initialize reads getText and getType from this
		// field.
		this.logData = ilog;
		initialize(frame);
	}

	@SuppressWarnings("serial")
	public void initialize(Window frame) {
		// The relative path is resolved against the process's working directory, not the
		// classpath.
		this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(674, 522);
		// Centres on the frame using integer division. For a frame at x 100 that is 1000 wide: 100
		// + (1000 - 674) / 2 = 263. A frame smaller than 674 by 522 gives negative offsets, so the
		// dialog spills past its left or top edge.
		this.setLocation(frame.getX() + (frame.getWidth() - this.getWidth()) / 2,
				frame.getY() + (frame.getHeight() - this.getHeight()) / 2);
		getContentPane().setLayout(new BorderLayout(2, 10));
		{
			JPanel topPanel = new JPanel();
			getContentPane().add(topPanel, BorderLayout.NORTH);
			{
				JLabel timeStampLabel = new JLabel(Resources.bundle.getString("timeStamp"));
				timeStampLabel.setHorizontalAlignment(SwingConstants.RIGHT);

				timeStampField = new JTextField();
				// getText indices follow the labels they fill: 0 time stamp, 1 origin, 2 level, 3
				// user, 4 description.
				timeStampField.setText(logData.getText(0));

				userLabel = new JLabel(Resources.bundle.getString("userLabel"));
				userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				userField = new JTextField();
				userField.setText(logData.getText(3));

				JLabel levelLabel = new JLabel(Resources.bundle.getString("level"));
				levelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				levelField = new JTextField();
				levelField.setText(logData.getText(2));

				originLabel = new JLabel(Resources.bundle.getString("origin"));
				originLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				originField = new JTextField();
				originField.setText(logData.getText(1));
				
				encodingLabel = new JLabel(Resources.bundle.getString("encoding"));
				encodingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				// The item order is the index passed to logData.decodeContent(int). Index 0 "Default"
				// matches the starting lastEncodingIndex of 0.
				encodingBox=new JComboBox<String>(new String[]{"Default","UTF-8","GBK"});
				encodingBox.addActionListener(this);

				GroupLayout gl_topPanel = new GroupLayout(topPanel);
				// Two rows share one leading edge after a 10-pixel indent: time stamp and user on
				// the first; level, origin and encoding on the second. Minimum, preferred and
				// maximum are all pinned to the given widths (68 for labels), so resizing the
				// dialog never stretches them.
				gl_topPanel.setHorizontalGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_topPanel.createSequentialGroup().addGap(10).addGroup(gl_topPanel
								.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_topPanel.createSequentialGroup()
										.addComponent(timeStampLabel, GroupLayout.PREFERRED_SIZE, 68,
												GroupLayout.PREFERRED_SIZE)
										.addGap(14)
										.addComponent(timeStampField, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE)
										.addGap(8)
										.addComponent(userLabel, GroupLayout.PREFERRED_SIZE, 68,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)
										.addComponent(userField, GroupLayout.PREFERRED_SIZE, 277,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_topPanel.createSequentialGroup()
										.addComponent(levelLabel, GroupLayout.PREFERRED_SIZE, 68,
												GroupLayout.PREFERRED_SIZE)
										.addGap(14)
										.addComponent(levelField, GroupLayout.PREFERRED_SIZE, 115,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)
										.addComponent(originLabel, GroupLayout.PREFERRED_SIZE, 68,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)
										.addComponent(originField, GroupLayout.PREFERRED_SIZE, 161,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)
										.addComponent(encodingLabel, GroupLayout.PREFERRED_SIZE, 68,
												GroupLayout.PREFERRED_SIZE)
										.addGap(10)
										.addComponent(encodingBox, GroupLayout.PREFERRED_SIZE, 111,
												GroupLayout.PREFERRED_SIZE)))));
				// Both rows are 23 pixels high with a 15-pixel gap above each. The combo box keeps
				// its own preferred height and is pushed down 1 pixel by its nested group.
				gl_topPanel.setVerticalGroup(gl_topPanel.createParallelGroup(Alignment.LEADING).addGroup(
						gl_topPanel.createSequentialGroup().addGap(15)
								.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
										.addComponent(timeStampLabel, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(timeStampField, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(userLabel, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(userField, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE))
								.addGap(15)
								.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
										.addComponent(levelLabel, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(levelField, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(originLabel, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(originField, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)		
										.addComponent(encodingLabel, GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE)
										.addGroup(gl_topPanel.createSequentialGroup().addGap(1).addComponent(encodingBox,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)))));
				topPanel.setLayout(gl_topPanel);
			}
		}		
		{
			centerPanel = new JPanel();
			getContentPane().add(centerPanel);
			centerPanel.setLayout(new BorderLayout(5, 0));
			{
				labelPanel = new JPanel();
				// Only the 86-pixel width matters: BorderLayout gives a WEST component its
				// preferred width and stretches its height, so the 0 height is overridden.
				labelPanel.setPreferredSize(new Dimension(86, 0));
				((FlowLayout) labelPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
				centerPanel.add(labelPanel, BorderLayout.WEST);
				{
					JLabel desLabel = new JLabel(Resources.bundle.getString("des"));
					labelPanel.add(desLabel);
					desLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				}
			}
			{				
				// A plain JTextArea would take Tab as text. This subclass moves focus instead,
				// Shift+Tab going backward, so keyboard users can leave the description area.
				descriptionArea = new JTextArea(){
					public static final long serialVersionUID = -2687040781004112455L;
					@Override
				    protected void processComponentKeyEvent(KeyEvent e) {
				
				        // 拦截tab键
				        if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
				            // 处理这个事件并且不触发focus traversal.
				            e.consume();
				            if(e.isShiftDown()){
				                transferFocusBackward();
				            }else{
				                transferFocus();
				            }
				        }else{
				            super.processComponentKeyEvent(e);
				        }
				    }
					
				};
				// Wraps at the area width; because setWrapStyleWord is not set, breaks may fall
				// inside words.
				descriptionArea.setLineWrap(true);
				descriptionArea.setBorder(new LineBorder(Color.GRAY));
				descriptionArea.setText(logData.getText(4));
                JScrollPane scrollPane = new JScrollPane(descriptionArea);
                centerPanel.add(scrollPane, BorderLayout.CENTER);
			}
			{
				// Holds no components; it only adds a narrow strip, sized by its FlowLayout gaps,
				// to the right of the text.
				eastPanel = new JPanel();
				((FlowLayout) eastPanel.getLayout()).setHgap(2);
				centerPanel.add(eastPanel, BorderLayout.EAST);

			}
			{
				buttonPanel = new JPanel();
				centerPanel.add(buttonPanel, BorderLayout.SOUTH);
				((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
				{
					closeButton = new JButton(Resources.bundle.getString("close"));
					buttonPanel.add(closeButton);
					// The dialog is the listener for both this button and the encoding box;
					// actionPerformed tells them apart by source identity.
					closeButton.addActionListener(this);
				}
			}
		}
		
		// The encoding choice is enabled only when logData.getType() returns 3. Otherwise the text
		// stays as loaded from getText(4).
		if(logData.getType()!=3)
			encodingBox.setEnabled(false);

	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if (arg0.getSource() == closeButton) {
			this.dispose();
		}
		else if (arg0.getSource() == encodingBox) {
			int selectedindex=encodingBox.getSelectedIndex();
			// JComboBox fires an ActionEvent even when the same item is picked again, so this
			// check skips a redundant decode. Going from Default (0) to GBK (2) decodes with index
			// 2; picking GBK again does nothing.
			if(lastEncodingIndex!=selectedindex) {
				lastEncodingIndex=selectedindex;
				// setText replaces the whole area, so edits typed into the description are lost on
				// each switch.
				descriptionArea.setText(logData.decodeContent(lastEncodingIndex));
			}
		}
	}
	
}
