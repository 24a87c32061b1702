package telleRa;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * confirmed tells the caller whether OK or Enter closed the dialog; any other way out leaves it
 * false.
 */
public class TaskNameDialogBuildB extends JDialog implements ActionListener
{
  public static final long serialVersionUID = -2587052681008112455L;
  public JTextField nameField;
  public JButton okButton;
  public JButton cancelButton;
  boolean confirmed = false;

  /**
   * A null name means a new task; otherwise the rename title is used and the field is pre-filled.
   */
  public TaskNameDialogBuildB(String name) {
    if (name == null)
      setTitle(Resources.bundle.getString("newTask"));
    else {
      setTitle(Resources.bundle.getString("renameTask"));
    }
    setIconImage(Toolkit.getDefaultToolkit().createImage("resources/controller.png"));
    buildUi(name);
  }

  public TaskNameDialogBuildB() {
    setTitle(Resources.bundle.getString("sameAsDes"));
    buildUi(null);
  }

  public void buildUi(String name) {
    // 2 is DISPOSE_ON_CLOSE; closing the window does not set confirmed.
    setDefaultCloseOperation(2);
    setSize(277, 149);
    // With a null layout, every component uses absolute bounds sized for the 277x149 window.
    getContentPane().setLayout(null);

    JLabel nameLabel = new JLabel(Resources.bundle.getString("name"));
    nameLabel.setHorizontalAlignment(4);
    nameLabel.setBounds(0, 26, 80, 23);
    getContentPane().add(nameLabel);

    this.nameField = new JTextField();
    this.nameField.setBounds(94, 26, 165, 23);
    this.nameField.addActionListener(this);
    getContentPane().add(this.nameField);
    if (name != null) {
      this.nameField.setText(name);
    }
    this.okButton = new JButton(Resources.bundle.getString("ok"));
    this.okButton.addActionListener(this);
    this.okButton.setBounds(32, 71, 68, 23);
    getContentPane().add(this.okButton);

    this.cancelButton = new JButton(Resources.bundle.getString("cancel"));
    this.cancelButton.addActionListener(this);
    this.cancelButton.setBounds(169, 71, 68, 23);
    getContentPane().add(this.cancelButton);
  }

  public void actionPerformed(ActionEvent event) {
    // Enter in the name field fires an action event and counts as OK.
    if ((event.getSource() == this.okButton) || (event.getSource() == this.nameField))
    {
      this.confirmed = true;
      dispose();
    } else if (event.getSource() == this.cancelButton) {
      this.confirmed = false;
      dispose();
    }
  }
}
