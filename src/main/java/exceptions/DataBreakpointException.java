package exceptions;

/**
 * Exception thrown when a data breakpoint is set and data is read from the
 * corresponding address.
 * 
 */
public class DataBreakpointException extends SException {

}
