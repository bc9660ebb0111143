package exceptions;

/**
 * Exception signalling a Code Protection Fault.
 * 
 */
public class CodeProtectionException extends SException {

}
