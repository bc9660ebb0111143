/*
 * A single-method contract whose implementers run one argument-free action.
 */
package core;

public interface IAlarmable {
	/**
	 * Returns nothing, so any result must be a side effect.
	 */
	void execute();
}
