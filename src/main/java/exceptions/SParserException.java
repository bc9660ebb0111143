/*
 * Checked exception that passes its message unchanged to the shared base type.
 */
package exceptions;

public class SParserException extends SException {
	public SParserException(String msg) {
		super(msg);
	}
}
