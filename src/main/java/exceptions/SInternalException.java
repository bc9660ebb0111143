/*
 * Checked exception that puts a fixed internal-error label before the given message.
 */
package exceptions;

public class SInternalException extends SException {
	public SInternalException(String msg) {
		super("Internal error: " + msg);
	}
}
