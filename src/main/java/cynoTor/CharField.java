package cynoTor;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <code>CharField</code> provides a component for alphanumeric input/output
 * of characters, limited to the number of columns of the field.
 */
public class CharField extends JTextField {

	//---Constants--------------------------------------------------------------------------

	private static final char MIDDLE_DOT_CHAR = '\u00b7';


	//---Constructors-----------------------------------------------------------------------

	public CharField(int columns, int alignment) {
		super(columns);
		setHorizontalAlignment(alignment);
	}


	//---Inherited methods------------------------------------------------------------------

	@Override
	protected Document createDefaultModel() {
		return new CharDocument();
	}


	//---Inner classes-------------------------------------------------------------------

	protected class CharDocument extends PlainDocument {


		//---Inherited methods----------------------------------------------------------

		@Override
		public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
			// Get the characters of the input-string.
			char[] source = text.toCharArray();

			// Replace non-printable characters with '\u00b7' (middle dot).
			// min is used as the limit for the characters that should be inserted.
			int min = Math.min(source.length, getColumns());
			for (int i = 0; i < min; i++) {
				if (!isPrintableAscii(source[i])) {
					source[i] = MIDDLE_DOT_CHAR;
				}
			}
			/*
			 * To assure that this text-field never exceeds its maximum number of characters
			 * remove the required number of characters at the start AND add
			 * the characters in variable 'source'.
			 * (Don't forget to adjust the given offset / position!)
			 */
			if (offs + min > getColumns()) {
				super.remove(0, offs + min - getColumns());
				offs = getColumns() - min;
			}
			// Print the printable characters (up to maximum 'min'):
			super.insertString(offs, new String(source, 0, min), attrs);
			// Remove the extra characters, if the text-field now contains more characters than columns.
			if (getLength() > getColumns()) {
				super.remove(getColumns(), getLength() - getColumns());
			}
		}


		//---Methods purely to be overridden-------------------------------------------

		/**
		 * This method can be overidden to define which characters can be printed.
		 * By default, all characters that are not ISO control characters are printable.
		 */
		protected boolean isPrintableAscii(char c) {
			return !Character.isISOControl(c);
		}
	}
}
