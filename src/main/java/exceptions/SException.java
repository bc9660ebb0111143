/*
 * Abstract checked base type for this package's errors, with or without a message.
 */
package exceptions;

public abstract class SException extends Exception {
	public SException() {
	}

	public SException(String msg) {
		super(msg);
	}
}
