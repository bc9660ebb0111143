package exceptions;

/**
 * Exception thrown when an attempt to write into the code is made
 * 
 */
public class WriteCodeException extends SException {

}
