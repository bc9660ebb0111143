/*
 * Declares set and reset operations that take no arguments and return nothing.
 */
package modules.MicroPepe;

public interface ILatch {
	void set();

	void reset();
}
