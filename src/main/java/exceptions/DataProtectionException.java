package exceptions;

/**
 * Exception thrown when an attempt is made to write into a read only address
 * (Data Protection Fault)
 * 
 */
public class DataProtectionException extends SException {

}
