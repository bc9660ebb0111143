package exceptions;

/**
 * Exception thrown when an element is not recognized.
 * 
 */
public class UnknownElementException extends SException {

	public UnknownElementException(int id) {
		this("Element with ID = " + id + " does not exist!");
	}

	public UnknownElementException(String msg) {
		super(msg);
	}
}
