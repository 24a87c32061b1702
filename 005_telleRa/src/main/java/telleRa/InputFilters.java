/*
 * Restricts what users can type or paste into Swing text fields and areas, and checks finished
 * values. Each set method installs a PlainDocument whose insertString refuses the whole inserted
 * string if any character falls outside an allowed set, or if the result would pass a length cap.
 * On refusal it shows a modal error dialog through showWarning on the given parent and hands focus
 * back to the field. validate checks a complete value against IP-list, digit or MAC rules. The
 * compiled patterns are shared statics, and each check stores a fresh matcher for its input in the
 * matching static field.
 */
package telleRa;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class InputFilters {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so the hex classes accept A-F as well as a-f. Each "non"
     * pattern matches one or more characters outside its allowed set, so a single find() on the
     * inserted text is enough to refuse it.
     */
    public static Pattern nonDigitPattern = Pattern.compile("\\D+", 2);
    public static Pattern nonMacPattern = Pattern.compile("[^a-f0-9:\\-]+", 2);
    public static Pattern nonIpPattern = Pattern.compile("[^a-f0-9:\\.]+", 2);
    public static Pattern nonIpCommaPattern = Pattern.compile("[^a-f0-9:,\\.]+", 2);
    public static Matcher nonDigitMatcher = nonDigitPattern.matcher("");
    public static Matcher nonMacMatcher = nonMacPattern.matcher("");
    public static Matcher nonIpMatcher = nonIpPattern.matcher("");
    public static Matcher nonIpCommaMatcher = nonIpCommaPattern.matcher("");
    /**
     * Six groups of one or two hex digits joined by '-' or ':', anchored at both ends, so find()
     * must match the whole string. Separators may mix: "a-b:c-d:e-f" passes, while a string with
     * five groups or a trailing colon fails.
     */
    public static Pattern macPattern = Pattern.compile("^([0-9a-f]{1,2})([-:]{1}[0-9a-f]{1,2}){5}$", 2);
    public static Matcher macMatcher = macPattern.matcher("");
    static Pattern nonDigitCommaPattern = Pattern.compile("[^0-9,]+", 2);
    static Matcher nonDigitCommaMatcher = nonDigitCommaPattern.matcher("");
    static Pattern nonDigitDotPattern = Pattern.compile("[^0-9\\.]+", 2);
    static Matcher nonDigitDotMatcher = nonDigitDotPattern.matcher("");

    /**
     * The length cap is checked on the whole insertion before the character check, and an
     * insertion over the cap is refused outright rather than cut. With "12345" in the field,
     * pasting "678" gives 8 > 7, so "length limit" is shown and the text stays unchanged.
     */
    public static void setDigitField(Container parent, final JTextField field) {
        field.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781015112455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                if (this.getLength() + str.length() <= 7) {
                    InputFilters.nonDigitMatcher = InputFilters.nonDigitPattern.matcher(str);
                    if (InputFilters.nonDigitMatcher.find()) {
                        // Returning without calling super drops the entire inserted string, even
                        // when only one character was bad.
                        InputFilters.showWarning(parent, "only digit can be accepted");
                        field.requestFocus();
                        return;
                    }
                    super.insertString(offset, str, attr);
                } else {
                    InputFilters.showWarning(parent, "length limit");
                    field.requestFocus();
                }
            }
        });
    }

    /**
     * Only the characters are checked (hex digits, ':' and '.'), not the shape of an address, and
     * there is no length cap. The finished value is checked by validate with type 1.
     */
    public static void setIpField(Container parent, final JTextField field) {
        field.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781014112455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                InputFilters.nonIpMatcher = InputFilters.nonIpPattern.matcher(str);
                if (InputFilters.nonIpMatcher.find()) {
                    InputFilters.showWarning(parent, "ip input error");
                    field.requestFocus();
                    return;
                }
                super.insertString(offset, str, attr);
            }
        });
    }

    /**
     * Hex digits, ':' and '-' are accepted in any order or amount. The six-group form is only
     * enforced by validate with type 3.
     */
    public static void setMacField(Container parent, final JTextField field) {
        field.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781016112455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                InputFilters.nonMacMatcher = InputFilters.nonMacPattern.matcher(str);
                if (InputFilters.nonMacMatcher.find()) {
                    InputFilters.showWarning(parent, "mac input error");
                    field.requestFocus();
                    return;
                }
                super.insertString(offset, str, attr);
            }
        });
    }

    public static void setIpArea(Container parent, final JTextArea area) {
        area.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781017112455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                // A lone newline, as typed with Enter, skips the filter, so the area can hold one
                // address per line. A pasted block that mixes newlines with other text is still
                // checked as a whole, and because '\n' is outside the allowed set, that block is
                // refused.
                if (str.equals("\n")) {
                    super.insertString(offset, str, attr);
                    return;
                }
                InputFilters.nonIpMatcher = InputFilters.nonIpPattern.matcher(str);
                if (InputFilters.nonIpMatcher.find()) {
                    InputFilters.showWarning(parent, "ip input error");
                    area.requestFocus();
                    return;
                }
                super.insertString(offset, str, attr);
            }
        });
    }

    /**
     * Message type 0 is JOptionPane.ERROR_MESSAGE. The dialog is modal, so the insert that raised
     * it returns only after the user dismisses it.
     */
    public static void showWarning(Container c, String msg) {
        JOptionPane.showMessageDialog(c, msg, "Warnnig", 0);
    }

    /**
     * An empty string returns false. Otherwise the rule for type 1 (IP list), 2 (digits only) or 3
     * (MAC) applies, and any other type accepts every non-empty string.
     */
    public static boolean validate(String str, int type) {
        if (str.length() == 0) {
            return false;
        }
        if (type == 1) {
            // Tokens are split on '-', ',', CR and LF, so a range, a comma list or one address per
            // line is checked item by item. A string made only of delimiters yields no tokens and
            // passes.
            StringTokenizer st = new StringTokenizer(str, "-,\r\n");
            while (st.hasMoreElements()) {
                String item = st.nextToken();
                if (!ByteFileUtil.isIpv4(item) && !ByteFileUtil.isIpv6(item)) {
                    return false;
                }
            }
        } else if (type == 2) {
            nonDigitMatcher = nonDigitPattern.matcher(str);
            if (nonDigitMatcher.find()) {
                return false;
            }
        } else if (type == 3) {
            macMatcher = macPattern.matcher(str);
            if (!macMatcher.find()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like setDigitField, but with a 15-character cap and ',' also allowed, so a list such
     * as "80,443,8080" (11 characters) fits.
     */
    public static void setDigitCommaField(Container parent, final JTextField field) throws BadLocationException {
        field.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781015212455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                if (this.getLength() + str.length() <= 15) {
                    InputFilters.nonDigitCommaMatcher = InputFilters.nonDigitCommaPattern.matcher(str);
                    if (InputFilters.nonDigitCommaMatcher.find()) {
                        InputFilters.showWarning(parent, "only '0-9' and ',' can be accepted");
                        field.requestFocus();
                        return;
                    }
                    super.insertString(offset, str, attr);
                } else {
                    InputFilters.showWarning(parent, "length limit");
                    field.requestFocus();
                }
            }
        });
    }

    /**
     * Works like setDigitField, with a 7-character cap and '.' also allowed. "123.456" is exactly
     * 7 characters and is accepted, but adding one more character is refused.
     */
    public static void setDigitDotField(Container parent, final JTextField field) throws BadLocationException {
        field.setDocument(new PlainDocument() {
            public static final long serialVersionUID = -2487040781015223455L;

            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                if (str == null) {
                    return;
                }
                if (this.getLength() + str.length() <= 7) {
                    InputFilters.nonDigitDotMatcher = InputFilters.nonDigitDotPattern.matcher(str);
                    if (InputFilters.nonDigitDotMatcher.find()) {
                        InputFilters.showWarning(parent, "only '0-9' and '.' can be accepted");
                        field.requestFocus();
                        return;
                    }
                    super.insertString(offset, str, attr);
                } else {
                    InputFilters.showWarning(parent, "length limit");
                    field.requestFocus();
                }
            }
        });
    }

    public static void transferFocusOnEnter(final JComponent component) {
        component.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                // keyTyped reports Enter as '\n'. Focus then moves to the next component in the
                // focus traversal order.
                if (evt.getKeyChar() == '\n') {
                    component.transferFocus();
                }
            }
        });
    }
}
