/*
 * Restricts a Swing text field to a fixed number of digits in base 10 or 16. replaceSelection
 * rejects typed or pasted text that holds a non-digit among its first `columns` characters. The
 * NumberDocument then keeps the content at exactly `columns` characters: it drops the oldest
 * characters on overflow and, in base 16, pads the front with zeros. getValue and setValue convert
 * between the text and an int in the field's radix, and an unparsable text reads as 0.
 */
package cynoTor;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A simple on-the-fly number field that accepts only digits of its radix as input.
 */
public class NumberField extends JTextField {

  int radix;


  public NumberField(int value, int radix, int columns, int alignment){
    super(columns);
    this.radix = radix;
    setHorizontalAlignment(alignment);
    setValue(value);
  }


  public int getValue() {
    try {
      return Integer.parseInt(this.getText(), radix);
    } catch (Exception e){
      return 0;
    }
  }

  public void setValue(int value) {
    this.setText(Integer.toString(value, radix));
  }



  @Override
  public void replaceSelection(String content) {
    // Only the first `columns` characters, upper-cased, are checked; any other radix than 10 or 16
    // refuses all input.
    char[] source = content.toUpperCase().toCharArray();
    int charCount = Math.min(source.length, getColumns());
    if (radix == 10){
      for (int i = 0; i < charCount; i++) {
        if (!Character.isDigit(source[i])) {
          return;
        }
      }
    } else if (radix == 16){
      for (int i = 0; i < charCount; i++) {
        if (!(Character.isDigit(source[i]) || (Character.isLetter(source[i]) && source[i] >= 'A' && source[i] <= 'F'))) {
          return;
        }
      }
    } else {
      return;
    }
    super.replaceSelection(content);
  }



  @Override
  protected Document createDefaultModel() {
    return new NumberDocument();
  }



  /**
   * Works like a shift register: with 2 columns holding "0A", typing "B" at offset 2 removes the
   * leading "0", moves the offset to 1 and yields "AB".
   */
  protected class NumberDocument extends PlainDocument {
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      char[] source = str.toUpperCase().toCharArray();
      int charCount = Math.min(source.length, getColumns());
      // Remove useless chars (more may be pasted)
      if (offs + charCount > getColumns()) {
        super.remove(0, offs + charCount - getColumns());
        offs = getColumns() - charCount;
      }
      super.insertString(offs, new String(source, 0, charCount), a);
      // If still excessive, remove
      if (getLength() > getColumns()) {
        super.remove(getColumns(), getLength() - getColumns());
      } else if (getLength() < getColumns() && radix == 16) {
        // If necessary, complete string by hexadecimal coding zeros
        super.insertString(0, "0".repeat(getColumns() - getLength()), a);
      }
    }
  }
}
