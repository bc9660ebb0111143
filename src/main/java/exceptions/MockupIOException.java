/*
 * Checked exception whose message and toString output both start with a fixed prefix; the
 * no-argument and exception-wrapping constructors route through the string constructor.
 */
package exceptions;

public class MockupIOException extends SException {
	private static String prefix = "Mockup IO Error: ";

	private String msg = null;
	
	public MockupIOException(String s) {
		super(prefix + s);
		msg = prefix + s;
	}

	public MockupIOException() {
		this("Mockup IO Error.");
	}

	public MockupIOException(Exception e) {
		this(e.toString());
	}

	@Override
	public String toString() {
		return msg;
	}
}
