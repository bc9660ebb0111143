package exceptions;

/**
 * Exception thrown when an attempt to write to a read only pin or register is
 * made
 * 
 */
public class ReadOnlyException extends SException {

}
