package exceptions;

/**
 * Exception thrown when the read word does not correspond to a valid operation
 * 
 */
public class InvalidOpcodeException extends SException {

}
