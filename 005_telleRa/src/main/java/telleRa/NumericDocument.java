/*
 * A Swing document that accepts an insert only when the text it would produce passes digit, length
 * and range checks. A rejected insert beeps and leaves the text unchanged.
 */
package telleRa;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class NumericDocument extends PlainDocument {

	public static final long serialVersionUID = -2487040781013112455L;

	int maxLength = 16;

	int decimalDigits = 0;

	double minValue = -Double.MAX_VALUE;

	double maxValue = Double.MAX_VALUE;

	/**
	 * The inserted string must be all digits. A single non-digit anywhere in it, including '-' or
	 * ':', rejects the whole insert.
	 */
	Pattern nonDigitPattern = Pattern.compile("\\D+", Pattern.CASE_INSENSITIVE);

	Matcher matcher = nonDigitPattern.matcher("");

	public NumericDocument(int maxLength, int decimalDigits) {
		super();
		this.maxLength = maxLength;
		this.decimalDigits = decimalDigits;
	}

	public NumericDocument(int maxLength, int decimalDigits, double minValue,
			double maxValue) {
		this(maxLength, decimalDigits);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public NumericDocument(int decimalDigits) {
		super();
		this.decimalDigits = decimalDigits;
	}

	public NumericDocument() {
		super();
	}

	public void insertString( int offset, String str, AttributeSet attr )
			throws BadLocationException {

		String begin = "";
		String scale = "";
		String value = getText(0, getLength());
		matcher.reset(str);

		if (matcher.find()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// The checks run on the text as it would look after the insert: the current text split at
		// offset, with str placed between.
		String pad = value.substring(0, offset) + str
				+ value.substring(offset, getLength());
		String numberText = pad.replaceFirst("-", "");

		// Text before the first ':' is limited to maxLength - decimalDigits characters and text
		// after it to decimalDigits. With the defaults 16 and 0, that allows 16 digits before it
		// and none after.
		int pos = numberText.indexOf(":");

		if (pos > -1) {
			begin = numberText.substring(0, pos);
			scale = numberText.substring(pos + 1);
		} else
			begin = numberText;

		if (begin.length() > (maxLength - decimalDigits)
				|| scale.length() > decimalDigits) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		try {
			// Empty text skips the range check. Otherwise the text must parse as a number in
			// [minValue, maxValue], and a parse failure beeps just like an out-of-range value.
			if (!numberText.equals("") && !numberText.equals("-")) {
				double dblValue = Double.parseDouble(numberText);
				if (dblValue < minValue || dblValue > maxValue)
					throw new Exception();
			}
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offset, str, attr);
	}
}
