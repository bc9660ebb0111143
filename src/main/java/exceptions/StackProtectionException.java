package exceptions;

/**
 * Exception thrown when an attempt to write into the current stack is made
 * 
 */
public class StackProtectionException extends SException {

}
