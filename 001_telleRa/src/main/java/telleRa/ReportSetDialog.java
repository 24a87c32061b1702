/*
 * A settings dialog that edits report parameters held in static ToolConfig fields: a start and end
 * time in seconds, an interval, a point type index, and a table of rows taken from the analyser
 * frame's tree model. initLayout loads the current ToolConfig values into the widgets. focusLost
 * keeps the hint label under each field in step with what was typed. The OK button writes the
 * fields back to ToolConfig and sets confirmed before disposing. Callers read confirmed after the
 * dialog closes; cancelling or closing the window leaves it false.
 */
package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class ReportSetDialog extends JDialog implements ActionListener, FocusListener, KeyListener {

	public static final long serialVersionUID = -2587052681008112455L;
	public JButton okButton, cancelButton;
	public boolean confirmed = false;//是否点击了确定
	public JLabel startLabel;//起始时间标签
	public JTextField startField;//起始时间填写框
	public JLabel endLabel;//结束时间标签
	public JTextField endField;//结束时间填写框
	JTextField intervalField;//时间间隔填写框
	JComboBox pointTypeBox;//点类型组合框
	public JLabel startSecondsLabel, endSecondsLabel;//秒单位标签
	public JLabel endHint;//结束时间提示标签
	public JLabel startHint;//起始时间提示标签
	public JTable table;//表格
	public JLabel autoHint;//自动时间提示

	public ReportSetDialog() {
		setTitle(Resources.bundle.getString("reportSet"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));//设置对话框ICON
		initLayout();//初始化界面
	}

	public void initLayout() {
		// Closing from the title bar disposes the dialog without touching ToolConfig. The layout
		// is null, so every component is placed with absolute bounds sized for the 448 by 353
		// window.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(448, 353);
		getContentPane().setLayout(null);

		startLabel = new JLabel(Resources.bundle.getString("startTime"));
		startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		startLabel.setBounds(0, 26, 120, 23);
		getContentPane().add(startLabel);

		startField = new JTextField();
		InputValidator.applyDigitFilter(this, startField);
		startField.setText("0");
		startField.setBounds(130, 26, 80, 23);
		getContentPane().add(startField);
		// Overrides the initial "0" so the field shows the stored ToolConfig.timeout value. The
		// hint below shows the same value through ByteFileUtil.formatSeconds.
		startField.setText(String.valueOf(ToolConfig.timeout));
		startField.addFocusListener(this);

		startHint = new JLabel("");
		startHint.setBounds(130, 52, 80, 15);
		getContentPane().add(startHint);
		startHint.setText(ByteFileUtil.formatSeconds(ToolConfig.timeout));//显示起始时间

		endLabel = new JLabel(Resources.bundle.getString("endTime"));
		endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endLabel.setBounds(229, 26, 73, 23);
		getContentPane().add(endLabel);

		endField = new JTextField();
		InputValidator.applyDigitFilter(this, endField);
		endField.setText("0");
		endField.setBounds(312, 26, 80, 23);
		getContentPane().add(endField);
		endField.setText(String.valueOf(ToolConfig.retries));
		endField.addFocusListener(this);

		endHint = new JLabel("");
		endHint.setBounds(312, 52, 80, 15);
		getContentPane().add(endHint);
		// A zero or negative end time is shown as the max label instead of a formatted time.
		if (ToolConfig.retries <= 0) {
			endHint.setText(Resources.bundle.getString("max"));
		} else {
			endHint.setText(ByteFileUtil.formatSeconds(ToolConfig.retries));// 显示结束时间
		}

		JLabel intervalLabel = new JLabel(Resources.bundle.getString("secondsPoint"));
		intervalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		intervalLabel.setBounds(0, 84, 120, 23);
		getContentPane().add(intervalLabel);

		intervalField = new JTextField();
		InputValidator.applyDigitFilter(this, intervalField);
		intervalField.setBounds(130, 85, 80, 21);
		intervalField.addFocusListener(this);
		getContentPane().add(intervalField);
		// A non-positive mode is displayed as 0, together with the auto hint below.
		if (ToolConfig.mode > 0) {
			intervalField.setText(String.valueOf(ToolConfig.mode));
		} else {
			intervalField.setText("0");
		}

		autoHint = new JLabel("");
		autoHint.setBounds(130, 106, 80, 15);
		getContentPane().add(autoHint);
		if (ToolConfig.mode <= 0) {
			autoHint.setText(Resources.bundle.getString("auto"));
		}

		JLabel pointTypeLabel = new JLabel(Resources.bundle.getString("pointType"));
		pointTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		pointTypeLabel.setBounds(229, 84, 73, 23);
		getContentPane().add(pointTypeLabel);

		pointTypeBox = new JComboBox(new String[] { Resources.bundle.getString("current"), Resources.bundle.getString("ave"), Resources.bundle.getString("max"),Resources.bundle.getString("min") });
		pointTypeBox.setBounds(312, 85, 80, 21);
		getContentPane().add(pointTypeBox);
		// ToolConfig.step must be 0 to 3 to match the four entries; JComboBox rejects any other
		// index except -1 with IllegalArgumentException.
		pointTypeBox.setSelectedIndex(ToolConfig.step);

		startSecondsLabel = new JLabel("s");
		startSecondsLabel.setBounds(216, 34, 8, 15);
		getContentPane().add(startSecondsLabel);

		endSecondsLabel = new JLabel("s");
		endSecondsLabel.setBounds(397, 34, 8, 15);
		getContentPane().add(endSecondsLabel);

		JLabel lblS_1 = new JLabel("s");
		lblS_1.setBounds(216, 92, 8, 15);
		getContentPane().add(lblS_1);

		table = new JTable();
		// Requires ToolConfig.analyserFrame and its tree panel to exist before the dialog is
		// built; the table model wraps that model's rows.
		SettingListTableModel table_model = new SettingListTableModel(ToolConfig.analyserFrame.treePanel.model.rows);
		table.setModel(table_model);
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addKeyListener(this);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBounds(23, 137, 395, 139);
		getContentPane().add(scrollPane);

		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(245, 286, 80, 23);
		getContentPane().add(okButton);

		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(350, 286, 80, 23);
		getContentPane().add(cancelButton);
	}

	//点击事件处理
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Empty start and end fields are written back as "0" before parsing, so
			// Integer.valueOf never sees an empty string there. An empty interval instead sets
			// mode to 0 without changing the field.
			if (startField.getText().length() == 0) {
				startField.setText("0");
			}
			ToolConfig.timeout = Integer.valueOf(startField.getText());
			if (endField.getText().length() == 0) {
				endField.setText("0");
			}
			ToolConfig.retries = Integer.valueOf(endField.getText());
			if (intervalField.getText().length() == 0) {
				ToolConfig.mode = 0;
			} else {
				ToolConfig.mode = Integer.valueOf(intervalField.getText());
			}
			// Stores the combo index 0 to 3, the same number that initLayout reads back into
			// setSelectedIndex.
			ToolConfig.step = pointTypeBox.getSelectedIndex();
			confirmed = true;
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			confirmed = false;
			this.dispose();
		}
	}

	//焦点获得处理
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == startField) {
			// Selecting all the text makes typing replace the old value instead of appending to
			// it.
			startField.selectAll();
		} else if (e.getSource() == endField) {
			endField.selectAll();
		} else if (e.getSource() == intervalField) {
			intervalField.selectAll();
		}
	}

	//焦点失去处理
	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == startField) {
			String s = startField.getText();
			if (s.length() == 0) {
				// An empty field shows a fixed zero time text rather than calling formatSeconds.
				startHint.setText("000:00:00");
			} else {
				int val = Integer.valueOf(s);
				startHint.setText(ByteFileUtil.formatSeconds(val));
			}
		} else if (e.getSource() == endField) {
			String s = endField.getText();
			if (s.length() == 0) {
				endHint.setText("000:00:00");
			} else {
				int val = Integer.valueOf(s);
				if (val <= 0) {
					endHint.setText(Resources.bundle.getString("max"));
				} else {
					endHint.setText(ByteFileUtil.formatSeconds(val));
				}
			}
		} else if (e.getSource() == intervalField) {
			String s = intervalField.getText();
			if (s.length() == 0) {
				autoHint.setText(Resources.bundle.getString("auto"));
			} else {
				int val = Integer.valueOf(s);
				// An empty or non-positive interval shows the auto hint, matching how OK stores an
				// empty interval as mode 0.
				if (val <= 0) {
					autoHint.setText(Resources.bundle.getString("auto"));
				} else {
					autoHint.setText("");
				}
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			// This listener is registered only on the table, so pressing Tab there requests focus
			// for the OK button instead of leaving it among the cells.
			if (e.getKeyCode() == KeyEvent.VK_TAB) {
				if (e.getSource() == table) {
					okButton.requestFocus();
				}
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}
}
