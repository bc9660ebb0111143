/*
 * Lambda-compatible callback that receives one loaded item's source line, address, value and
 * flags.
 */
package compiler;

import exceptions.SException;

@FunctionalInterface
public interface LoadItemAction {
	void loadItem(int itemSourceLineNumber, boolean newSourceLine, int itemAddress, int nAddresses, int itemValue, boolean lastFieldIsDestination) throws SException;

}
