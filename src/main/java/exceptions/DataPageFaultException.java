package exceptions;

/**
 * Exception thrown when the address to read or write does not correspond to a
 * position in the current data segment (Data Page Fault)
 * 
 */
public class DataPageFaultException extends SException {

}
