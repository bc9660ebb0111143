package exceptions;

/**
 * Exception signalling a division by zero
 * 
 */
public class Div0Exception extends SException {

}
