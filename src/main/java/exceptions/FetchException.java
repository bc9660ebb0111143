package exceptions;

/**
 * Exception thrown when there is an attempt to fetch a word that is not in the
 * memory.
 */
public class FetchException extends SException {

}
