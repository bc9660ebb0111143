package compiler;

import exceptions.SException;

/**
 * Interfaz que modela el evento de mandar a refrescar el valor de una variable.
 * 
 */
@FunctionalInterface
public interface RefreshVariableAction {
    public void getVariableValue(int address, int sizeOfValue) throws SException;
}
