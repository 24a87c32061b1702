package telleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Asks whether to use the area task. confirmed tells the caller whether OK was pressed. The box
 * state is copied into the static areaTaskChecked only on OK.
 */
public class AreaTaskDialog extends JDialog implements ActionListener{
	public static final long serialVersionUID = -2487085781015112455L;

	public boolean confirmed=false;	
	/**
	 * Static, so the last confirmed choice outlives the dialog and preselects the box the next
	 * time one is built.
	 */
	public static boolean areaTaskChecked=false;
	
	JCheckBox areaTaskBox;
	
	JPanel descPanel;
    public JButton okButton;
    public JButton cancelButton;    

    public JLabel descLabel;
    
    public AreaTaskDialog() {      
    	this.setTitle(Resources.bundle.getString("areaTask"));
    	this.setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
    	this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);  
    	this.setSize(435, 251);
    	this.setResizable(false);
    	// With a null layout every component is placed by setBounds, so the bounds must fit the
    	// fixed 435x251 window.
    	this.getContentPane().setLayout(null);
    	
    	areaTaskBox=new JCheckBox(Resources.bundle.getString("areaTask"));		
		areaTaskBox.setBounds(10, 6, 103, 23);
		areaTaskBox.addActionListener(this);
		
		this.getContentPane().add(areaTaskBox);
		
		descPanel=new JPanel();
		descPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		descPanel.setBounds(26, 35, 393, 131);
		this.getContentPane().add(descPanel);
		descPanel.setLayout(new BorderLayout(0, 0));
		
		// Wrapping the text in html lets the JLabel break the description over several lines
		// inside the panel.
		String str="<html>";
		str+="<body>";
		str+=Resources.bundle.getString("areaTaskDes");
		str+="</body></html>";
		
		descLabel=new JLabel(str);		
		descPanel.add(descLabel);
		
		if(areaTaskChecked) {
			areaTaskBox.setSelected(true);
			descPanel.setVisible(true);
		} else {
			descPanel.setVisible(false);
		}		
		    			        
        okButton = new JButton(Resources.bundle.getString("ok"));        
        okButton.setBounds(36, 182, 81, 23);        
        this.getContentPane().add(okButton);
        
        cancelButton = new JButton(Resources.bundle.getString("cancel"));        
        cancelButton.setBounds(173, 182, 84, 23);        
        this.getContentPane().add(cancelButton);
        
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
    }    

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==areaTaskBox) {
			if(areaTaskBox.isSelected()){								
				descPanel.setVisible(true);
			} else {				
				descPanel.setVisible(false);
			}
		} else if(e.getSource()==this.okButton) {	
			// Cancel and closing the window leave areaTaskChecked unchanged. Closing also leaves
			// confirmed false.
			if(areaTaskBox.isSelected()) {
				this.areaTaskChecked=true;
			} else {
				this.areaTaskChecked=false;
			}			
			confirmed=true;
			this.dispose();			
		} else if(e.getSource()==this.cancelButton) {
			confirmed=false;			
			this.dispose();
		}		
	}	   
}
