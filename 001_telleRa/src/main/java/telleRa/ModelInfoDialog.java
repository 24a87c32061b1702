/*
 * Shows a fixed-size, non-resizable dialog of localized model descriptions from Resources.bundle
 * in a line-wrapping text area, with a right-aligned close button below it. The dialog is its own
 * button listener and disposes itself on a click, just as on a window close.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ModelInfoDialog extends JDialog
		implements ActionListener {
	public static final long serialVersionUID = -2487185781015112455L;

	public JTextArea textArea;
	public JPanel buttonPanel;
	public JButton closeButton;

	public ModelInfoDialog() {
		super();
		super.setIconImage(Toolkit.getDefaultToolkit().createImage(
				"resources/controller.png"));
		super.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		super.setSize(867, 525);
		super.setResizable(false);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		// 1400 is only a starting capacity; the builder grows if the bundle texts are longer. Each
		// text is followed by a CRLF blank line, and the three line breaks before modelDes10 set
		// it further apart.
		StringBuilder builder = new StringBuilder(1400);
		builder.append(Resources.bundle.getString("modelDes1"));
		builder.append("\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes2"));
		builder.append("\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes3"));
		builder.append("\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes4"));
		builder.append("\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes5"));
		builder.append("\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes6"));
		builder.append("\r\n\r\n\r\n");
		builder.append(Resources.bundle.getString("modelDes10"));
		
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		getContentPane().add(textArea, BorderLayout.CENTER);
		textArea.setText(builder.toString());

		buttonPanel = new JPanel();
		((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		closeButton = new JButton(Resources.bundle.getString("close"));
		buttonPanel.add(closeButton);
		closeButton.addActionListener(this);
		closeButton.setPreferredSize(new Dimension(80, 24));
	}

	public void actionPerformed(ActionEvent e) {
		// The source check keeps events from any other source from closing the dialog.
		if (e.getSource() == closeButton) {
			this.dispose();
		}
	}
}
