/*
 * Builds a borderless 128-pixel square window that stays above other windows, sits centred on the
 * screen and shows a "loading..." label with an icon read from a relative resource path.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class LoadingFrame extends JFrame {

	public static final long serialVersionUID = -2487040789559112455L;

	/**
	 * Create the frame.
	 */
	public LoadingFrame() {

		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		this.setUndecorated(true);
		this.setSize(128, 128);
		// Subtracting 64, half of the 128-pixel side, from the screen midpoint centres the frame;
		// a 1920x1080 screen puts it at (896, 476).
		this.setLocation((int) size.getWidth() / 2 - 64, (int) size.getHeight() / 2 - 64);
		getContentPane().setLayout(new BorderLayout(0, 0));
		JLabel blank = new JLabel(" loading...");
		blank.setIcon(new ImageIcon("resources/analysis_big.png"));

		getContentPane().add(blank);
		this.setAlwaysOnTop(true);

	}

}
