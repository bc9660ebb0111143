package exceptions;

/**
 * Exception thrown when the address to fetch does not correspond to a position
 * in the current code segment (Code Page Fault).
 * 
 */
public class CodePageFaultException extends SException {

}
