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

/**
 * In analysis mode a single panel fills the dialog. Otherwise two panels plus a bottom strip with
 * the local check result and buttons.
 */
public class LocalAgentDialog extends JDialog implements ActionListener
{
    public JPanel agentPanel;
    public JButton startButton;
    public JButton closeButton;
    public JLabel l;
    public JPanel sidePanel;
    
    boolean analysisMode = false;
    
    public LocalAgentDialog(boolean isAnalysis)
    {
        analysisMode = isAnalysis;
        
        setTitle(isAnalysis ? Resources.bundle.getString("analysisTips"): Resources.bundle.getString("createTest"));
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/" + (isAnalysis ? "analysis" : "controller") + ".png"));
        int sw = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int sh = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        int w = 1000;
        int h = 550;
        setSize(w, h);
        // Centers the 1000x550 dialog, e.g. on 1920x1080 at (460, 265).
        setLocation((sw - w) / 2, (sh - h) / 2);
        setLayout(new BorderLayout());
        
        ScriptListPanel tp = new ScriptListPanel(false, null, this);
        
        if(isAnalysis)
            add(tp, BorderLayout.CENTER);
        else
        {
            add(tp, BorderLayout.WEST);
            ScriptListDialog pt = new ScriptListDialog();           
            add(new ScriptListPanel(false, pt, this), BorderLayout.CENTER);
            
            agentPanel = new JPanel();
            agentPanel.setLayout(new BorderLayout());
            
            JLabel l2 = new JLabel(new ImageIcon("resources/con_agent.png"));
            agentPanel.add(l2, BorderLayout.CENTER);
            add(agentPanel, BorderLayout.SOUTH);
            startButton = new JButton(Resources.bundle.getString("startAgent"));
            startButton.addActionListener(this);
            closeButton = new JButton(Resources.bundle.getString("closeFirst"));
            closeButton.addActionListener(this);
            sidePanel = new JPanel();
            sidePanel.setPreferredSize(new Dimension(160, 0));
            sidePanel.setLayout(new BorderLayout());
            // startButton is added later, and only when the local check fails.
            sidePanel.add(closeButton, BorderLayout.SOUTH);          

            refreshLocalAgentPanel();
        }
    }
    
    /**
     * Called only outside analysis mode, because it needs sidePanel and agentPanel. The check runs
     * on a background thread so the dialog opens without waiting.
     */
    public void refreshLocalAgentPanel()
    {
        Thread t = new Thread()
        {
            public void run()
            {
                AgentPortProbe agentTest = new AgentPortProbe();               
                agentTest.probe();
                
                JPanel ap = new JPanel();
                ap.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Resources.bundle.getString("localAgentTips1"), 
                    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
                ap.setPreferredSize(new Dimension(160, 0));
                ap.setLayout(new BorderLayout());
                
                // On failure the start button and a red tip are shown; l is set in both branches
                // for later updates.
                if(!agentTest.agentRunning)
                {
                    ap.add(startButton, BorderLayout.NORTH);
                    l = new JLabel("<html><body>" + Resources.bundle.getString("localAgentTips2") + "</body></html>");
                    l.setForeground(Color.red);
                    ap.add(l, BorderLayout.CENTER);
                }
                else
                {
                    l = new JLabel("<html><body>" + Resources.bundle.getString("localAgentTips3") + "</body></html>");
                    ap.add(l, BorderLayout.CENTER);
                }

                sidePanel.add(ap, BorderLayout.CENTER);
                agentPanel.add(sidePanel, BorderLayout.EAST);
                // Refreshes the panel so components added after it was shown appear.
                agentPanel.updateUI();
            }
        };
        
        t.start();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == closeButton) 
            dispose();
        else if(e.getSource() == startButton)
        {
            // Stays disabled if an exception is thrown below; it is hidden once the recheck
            // passes.
            startButton.setEnabled(false);
            RunTreeMouseHandler.runAgent(RunTaskTree.current, LicenseChecker.currentShell.taskTree, true, LicenseChecker.localAgent);
            
            try
            {
                AgentPortProbe agentTest = new AgentPortProbe();
                agentTest.probe();
                
                if(agentTest.agentRunning)
                {
                    startButton.setVisible(false);
                    l.setText("<html><body>" + Resources.bundle.getString("localAgentTips3") + "</body></html>");
                    l.setForeground(Color.black);
                }
                
                startButton.setEnabled(true);
            }
            catch(Exception e2) {}
        }
    }
}
