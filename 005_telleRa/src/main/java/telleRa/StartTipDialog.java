/*
 * Shows a centered 1000 by 550 dialog for picking files. In analysis mode it holds a single
 * FileListPanel. Otherwise it adds one file list on the west, a second FileListPanel given a
 * ControllerDialog in the center, and a south strip with an image. It then starts a background
 * thread that probes for a local agent and fills the strip's east side with tips. Only
 * closeFirstButton has an effect in actionPerformed, where it disposes the dialog.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class StartTipDialog extends JDialog implements ActionListener {

	public JPanel southPanel;
	
	public JButton startAgentButton;
	
	public JButton closeFirstButton;
	
	public JLabel tipLabel;
	
	public JPanel sidePanel;
	
	boolean analysis = false;
	
	public StartTipDialog(boolean analysis) {
		this.analysis = analysis;
		
		setTitle(analysis ? Resources.bundle.getString("analysisTips") : Resources.bundle.getString("createTest"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/" + (analysis ? "analysis.png" : "controller.png")));

		// On a 1920 by 1080 screen the top-left corner lands at ((1920 - 1000) / 2, (1080 - 550) /
		// 2) = (460, 265).
		int width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int height = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

		int w = 1000;
		int h = 550;
		
		this.setSize(w, h);
		this.setLocation((width - w) / 2, (height - h) / 2);
		
		this.setLayout(new BorderLayout());
		
		FileListPanel panel = new FileListPanel(false, null, this);
		
		// Analysis mode returns here, so southPanel, both buttons and sidePanel stay null and no
		// probe thread starts.
		if(analysis) {
			this.add(panel, BorderLayout.CENTER);
			return;
		}
		else {
			this.add(panel, BorderLayout.WEST);
		}
		
		ControllerDialog addressPanel = new ControllerDialog();
		this.add(new FileListPanel(false, addressPanel, this), BorderLayout.CENTER);

		southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		
		JLabel iconLabel = new JLabel(new ImageIcon("resources/con_agent.png"));
		
		southPanel.add(iconLabel, BorderLayout.CENTER);
		
		this.add(southPanel, BorderLayout.SOUTH);
		
		// Both buttons and sidePanel must exist before showLocalAgentTips runs, because its thread
		// reads startAgentButton and sidePanel.
		startAgentButton = new JButton(Resources.bundle.getString("startAgent"));
		startAgentButton.addActionListener(this);

		closeFirstButton = new JButton(Resources.bundle.getString("closeFirst"));
		closeFirstButton.addActionListener(this);
		
		sidePanel = new JPanel();
		// Width is fixed at 160; the height of 0 is left to BorderLayout, which stretches the east
		// side to the strip's height.
		sidePanel.setPreferredSize(new Dimension(160, 0));
		sidePanel.setLayout(new BorderLayout());
		sidePanel.add(closeFirstButton, BorderLayout.SOUTH);

		showLocalAgentTips();
	}
	
	public void showLocalAgentTips() {
		// The probe runs on a new thread, so the constructor returns without waiting, and the side
		// panel appears only after probe() returns.
		new Thread() {
			@Override
			public void run() {
				AgentProbe p = new AgentProbe();
				p.probe();
				
				JPanel panel2 = new JPanel();
				panel2.setBorder(new TitledBorder(
					UIManager.getBorder("TitledBorder.border"), 
					Resources.bundle.getString("localAgentTips1"),
			        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213))
				);
				
				panel2.setPreferredSize(new Dimension(160, 0));
				panel2.setLayout(new BorderLayout());
				
				// When p.isRunning is false, the start button and a red tip are shown. Otherwise only
				// the other tip is shown.
				if(!p.isRunning) {
		
					panel2.add(startAgentButton, BorderLayout.NORTH);
					tipLabel = new JLabel("<html><body>" + Resources.bundle.getString("localAgentTips2") + "</body></html>");
					tipLabel.setForeground(Color.red);
					panel2.add(tipLabel, BorderLayout.CENTER);
				}
				else {
				    
					tipLabel = new JLabel("<html><body>" + Resources.bundle.getString("localAgentTips3") + "</body></html>");
					panel2.add(tipLabel, BorderLayout.CENTER);
				}
				
				sidePanel.add(panel2, BorderLayout.CENTER);
				
				// The side panel is attached only now, after the strip may already be showing, so
				// updateUI is called to redraw it with the new child.
				southPanel.add(sidePanel, BorderLayout.EAST);
				southPanel.updateUI();
			}
		}.start();
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeFirstButton) {
			dispose();
		}
	}
}
