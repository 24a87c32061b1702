package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

public class PointsTypeDialogBuildB extends JDialog implements ActionListener {
	
	public JComboBox typeBox;
	public JButton okButton;
	public JButton cancelButton;
	public boolean confirmed = false;
	
	public PointsTypeDialogBuildB(TreePath[] _paths) {
		super();
		this.setTitle(Resources.bundle.getString("onePointsType"));
		setIconImage(Toolkit.getDefaultToolkit().createImage
				("resources/controller.png"));
		initComponents(_paths);
	}
	
	public void initComponents(TreePath[] _paths) {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(277, 149);
		getContentPane().setLayout(null);
		
		JLabel typeLabel = new JLabel(Resources.bundle.getString("type"));
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setBounds(0, 26, 80, 23);
		this.getContentPane().add(typeLabel);
		
		typeBox = new JComboBox(new String[] {
			Resources.bundle.getString("ave"),
			Resources.bundle.getString("max"),
			Resources.bundle.getString("min")});
		
		typeBox.setBounds(94, 26, 120, 23);
		typeBox.addActionListener(this);
		this.getContentPane().add(typeBox);
		if (_paths.length == 1) {
			ResourceNode node = (ResourceNode)_paths[0].getLastPathComponent();
			typeBox.setSelectedIndex(node._$1);
		}
		
		okButton = new JButton(Resources.bundle.getString("ok"));
		okButton.addActionListener(this);
		okButton.setBounds(32, 71, 68, 23);
		getContentPane().add(okButton);
		
		cancelButton = new JButton(Resources.bundle.getString("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 71, 68, 23);
		getContentPane().add(cancelButton);
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			confirmed = true;
			dispose();
		} else if (event.getSource() == cancelButton) {
			dispose();
		}
	}
	
	public static final long serialVersionUID = -2587052681018152455L;
}
