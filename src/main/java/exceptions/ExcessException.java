package exceptions;

/**
 * Exception thrown when the result of an operation could not be mapped into a
 * binary representation
 * 
 */
public class ExcessException extends SException {

}
