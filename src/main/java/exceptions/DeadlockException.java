package exceptions;

/**
 * The processor entered in a deadlock situation.
 */
public class DeadlockException extends SException {
}
