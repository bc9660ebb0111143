/*
 * Builds JSON parser error messages that start with the source line number and may end with the
 * application controller's version-check message; every public constructor ends up in the private
 * one.
 */
package exceptions;

import JSON.SJsonParser;

import core.Element;

public class SJsonParserException extends SException {

	private SJsonParserException(int line, String message, boolean versionCheck) {
		super("Line " + line + ": " + message +
				(versionCheck ? "\n" + Element.getApplicationController().getCheckVersionMessage() : ""));
	}

	public SJsonParserException(int line, String message) {
		this(line, message, true);
	}
	
	public SJsonParserException(SJsonParser jParser, String message) {
		this(jParser.getLineNumber(), message);
	}
	
	public SJsonParserException(int line, String message, Throwable cause) {
		// The version hint is skipped when the cause is itself an SJsonParserException, because
		// that cause's message was already built by this class.
		this(line, message + " Cause: " + cause.getMessage(), !(cause instanceof SJsonParserException));
	}
}
