/*
 * Swing dialog that edits web-detail settings kept in static fields, so values persist across
 * dialog instances. The constructor seeds its controls from the saved fields. The enable checkbox
 * shows or hides the detail panel, OK copies the controls back and sets confirmed, and Cancel
 * leaves the saved values unchanged. restoreSettings applies staged pending values once.
 */
package telleRa;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class WebDetailDialog extends JDialog implements ActionListener
{

	public static final long serialVersionUID = -2487085781015112456L;
	/**
	 * Set to true only by OK; Cancel and closing the window leave it false.
	 */
	public boolean confirmed = false;
    /**
     * Static, so these values outlive the dialog and seed the next one.
     */
    public static boolean savedEnabled = true;
    public static String savedUsers = "1";
    /**
     * Index into saveCombo's three options; the default 2 selects the third.
     */
    public static int savedSaveIndex = 2;
    public static boolean savedPrintLog = false;
    JCheckBox enableBox;
    JPanel detailPanel;
    public JTextField usersField;
    public JButton okButton;
    public JButton cancelButton;
    public JComboBox saveCombo;
    public JCheckBox printLogBox;
    /**
     * Staged values; restoreSettings copies them only while pendingUsers is non-null.
     */
    public static boolean pendingEnabled = false;
    public static String pendingUsers = null;
    public static boolean pendingPrintLog = false;

    public WebDetailDialog()
    {
        setTitle(Resources.bundle.getString("webDetail"));
        setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setSize(465, 488);
        setResizable(false);
        // With a null layout every component is placed by setBounds, so the fixed 465×488 size
        // must fit them.
        getContentPane().setLayout(null);
        
        enableBox=new JCheckBox(Resources.bundle.getString("enable"));
        enableBox.setBounds(10, 6, 103, 23);
        enableBox.addActionListener(this);
        getContentPane().add(enableBox);
        
        detailPanel = new JPanel();
		detailPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		detailPanel.setBounds(26, 35, 424, 371);
		detailPanel.setLayout(null);
        getContentPane().add(detailPanel);
        
        // The checkbox starts unchecked unless savedEnabled is set, matching the panel's
        // visibility.
        if(savedEnabled)
        {
        	enableBox.setSelected(true);
        	detailPanel.setVisible(true);
        }
        else
        {
        	detailPanel.setVisible(false);
        }
        
        JLabel lblNewLabel = new JLabel(Resources.bundle.getString("webDetailUsers") + ": ");
        lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel.setBounds(10, 19, 349, 15);
        detailPanel.add(lblNewLabel);

        usersField = new JTextField();
        InputValidator.applyDigitFilter(this, usersField);
        usersField.setBounds(359, 16, 56, 21);
        detailPanel.add(usersField);
        // A null or empty saved value leaves the field blank; OK then stores "1".
        if (savedUsers != null && savedUsers.length() > 0)
        {
            usersField.setText(savedUsers);
        }

        JLabel lblNewLabel_3 = new JLabel("<html><body>" + Resources.bundle.getString("webDetailDes") + "</body></html>");
        lblNewLabel_3.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_3.setBounds(10, 59, 404, 117);
        detailPanel.add(lblNewLabel_3);

        JLabel lblNewLabel_1 = new JLabel(Resources.bundle.getString("detailSave") + ":");
        lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_1.setBounds(0, 193, 88, 15);
        lblNewLabel_1.setToolTipText("<html><body>" + Resources.bundle.getString("detailSaveTips") + "</body></html>");
        detailPanel.add(lblNewLabel_1);

        // The order of these options defines the index stored in savedSaveIndex.
        saveCombo = new JComboBox(new String[] {Resources.bundle.getString("datailToControl"), Resources.bundle.getString("detailToLocal"), Resources.bundle.getString("detailReport")});
        saveCombo.setBounds(90, 190, 334, 21);
        saveCombo.setToolTipText("<html><body>" + Resources.bundle.getString("detailSaveTips") + "</body></html>");
        detailPanel.add(saveCombo);
        saveCombo.setSelectedIndex(savedSaveIndex);

        printLogBox = new JCheckBox(Resources.bundle.getString("printUserLog"));
        printLogBox.setToolTipText(Resources.bundle.getString("printUserLogDes"));
        printLogBox.setBounds(23, 328, 392, 23);
        detailPanel.add(printLogBox);
        if (savedPrintLog == true)
        {
            printLogBox.setSelected(true);
        }
        printLogBox.addActionListener(this);

        JLabel lblNewLabel_2 = new JLabel("<html><body>" + Resources.bundle.getString("userDetailDes") + "</body></html>");
        lblNewLabel_2.setVerticalAlignment(SwingConstants.TOP);
        lblNewLabel_2.setBounds(23, 228, 392, 85);
        detailPanel.add(lblNewLabel_2);

        okButton = new JButton(Resources.bundle.getString("ok"));
        okButton.setBounds(238, 423, 81, 23);
        getContentPane().add(okButton);

        cancelButton = new JButton(Resources.bundle.getString("cancel"));
        cancelButton.setBounds(365, 423, 84, 23);
        getContentPane().add(cancelButton);
        
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	if(e.getSource()==enableBox)
    	{
    		// Only visibility changes here; nothing is saved until OK.
    		if(enableBox.isSelected())
    		{
    			detailPanel.setVisible(true);
    		}
    		else
    		{
    			detailPanel.setVisible(false);
    		}
    	}
        else if (e.getSource() == printLogBox)
        {
            if (printLogBox.isSelected() == true)
            {
                // The warning appears each time the box is ticked; its result is ignored and the
                // box stays checked.
                JOptionPane.showConfirmDialog(this, Resources.bundle.getString("printUserLogDes"), "Warnnig", JOptionPane.DEFAULT_OPTION);
            }
        }
        else if (e.getSource() == okButton)
        {
        	// When disabled, savedUsers keeps its earlier value; a blank field becomes "1".
        	if (enableBox.isSelected())
			{
				savedEnabled = true;			
				savedUsers = usersField.getText().trim();
				
				if (savedUsers.length() == 0)
					savedUsers = "1";
				
			}
			else
			{
				savedEnabled = false;
			}
            // Saved whether or not the feature is enabled.
            savedSaveIndex = saveCombo.getSelectedIndex();
            savedPrintLog = printLogBox.isSelected();
            confirmed = true;
            dispose();
        }
        else if (e.getSource() == cancelButton)
        {
            confirmed = false;
            dispose();
        }
    }

    /**
     * Clearing pendingUsers makes later calls do nothing until new pending values are staged.
     */
    public static void restoreSettings()
    {
        if (pendingUsers != null)
        {
            savedEnabled = pendingEnabled;
            savedPrintLog = pendingPrintLog;
            savedUsers = pendingUsers;
            pendingUsers = null;
        }
    }
}
