package exceptions;

/**
 * Exception thrown when an attempt to access a non word-aligned address is
 * made to read or write data value.
 * 
 */
public class UnalignedDataAccessException extends SException {

}
