/*
 * Declares a source of one integer, which CachedValue implements with caching.
 */
package modules.MicroPepe;

public interface IValue { 
    public int get();
}
