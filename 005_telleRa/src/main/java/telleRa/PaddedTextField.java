/*
 * A right-aligned numeric text field whose content is held by a NumericDocument built from a
 * column count and pad value, optionally with min and max bounds. Enter moves focus onward,
 * gaining focus selects all text, and losing focus left-pads short entries with zeros.
 */
package telleRa;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.Serializable;

import javax.swing.JTextField;

class PaddedTextField extends JTextField implements ActionListener, FocusListener, Serializable {

    public static final long serialVersionUID = -2487040781012112455L;

    /**
     * Chains through the other constructors to 16 columns, pad 0 and the Enter listener.
     */
    public PaddedTextField() {
        this(true);
    }

    public PaddedTextField( boolean addActionListener) {
        this(16, addActionListener);
    }

    public PaddedTextField(int columns) {
        this(columns, true);
    }

    public PaddedTextField(int columns,  boolean addActionListener) {
        this(columns, 0, addActionListener);
    }

    public PaddedTextField(int columns, int pad)
    {
        this(columns, pad, true);
    }

    public PaddedTextField(int columns, int pad, boolean addActionListener) {
        setFont(new Font("", 5, 13));
        setPreferredSize(new Dimension(20, 25));
        setDocument(new NumericDocument(columns, pad));
        super.setHorizontalAlignment(RIGHT);
        if(addActionListener)
            addActionListener(this);
        addFocusListener(this);
    }

    /**
     * Repeats the three-argument setup instead of chaining to it, differing in the bounded
     * document and a preferred width of 30 instead of 20.
     */
    public PaddedTextField(int columns, int pad, double min,  double max, boolean addActionListener)
    {
        setFont(new Font("", 5, 13));
        setPreferredSize(new Dimension(30, 25));
        setDocument(new NumericDocument(columns,pad, min, max));
        super.setHorizontalAlignment(RIGHT);
        if(addActionListener)
            addActionListener(this);
        addFocusListener(this);
    }

    /**
     * Fired by Enter when the listener was added; moving focus away then runs focusLost, so the
     * padding applies.
     */
    public void actionPerformed(ActionEvent ace) {
        transferFocus();
    }


    public void focusGained(FocusEvent focusEvent) {
        selectAll();
    }


    /**
     * Pads to two characters: empty becomes "00" and "7" becomes "07"; longer text is left
     * unchanged.
     */
    public void focusLost(FocusEvent e) {
        String text=getText();
        if(text.length()==0)
            setText("00");
        else if(text.length()==1)
            setText("0"+text);
    }
}
