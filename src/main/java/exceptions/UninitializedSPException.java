package exceptions;

/**
 * Exception thrown when a push or pop operation is handled and the <i>sp</i>
 * has not been initialized yet.
 * 
 */
public class UninitializedSPException extends SException {

}
