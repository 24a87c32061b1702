package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class LoadingFrameBuildB extends JFrame  
{
	public static final long serialVersionUID = -2487040789559112455L;

	public LoadingFrameBuildB()
	{
		JLabel jl = null;
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		this.setUndecorated(true);
		
		this.setSize(128, 128);
		
		// Centers the 128×128 window: on a 1920×1080 screen it is placed at (896, 476).
		this.setLocation((int)dim.getWidth()/2-64,(int)dim.getHeight()/2-64);

		this.getContentPane().setLayout(new BorderLayout(0,0));
		
		jl = new JLabel(" loading...");
		// The icon path is relative to the working directory.
		jl.setIcon( new ImageIcon("resources/tool.png")  );
		this.getContentPane().add(jl);
		
		this.setAlwaysOnTop(true);
	}
}
