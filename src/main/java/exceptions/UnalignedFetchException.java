package exceptions;

/**
 * Exception thrown when an attempt to access a non word-aligned address is made
 * to fetch an instruction.
 * 
 */
public class UnalignedFetchException extends SException {

}
