/*
 * Declares a source of integers that are looked up by an int index.
 */
package modules.MicroPepe;

public interface IValues {
    public int get(int index);
}
