package exceptions;

/**
 * Exception thrown when there is a cache miss (the required value is not in the
 * cache)
 * 
 */
public class CacheMissException extends SException {
}
