/*
 * Gives a sim-GUI module a single int value that is reset to zero both when transient data is set
 * up and when the simulation is reset, and is read and written under the object's monitor.
 */
package core;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

public abstract class ModuleWithSimGuiValue extends ModuleWithSimGui {
	
	protected int value;
	
	public ModuleWithSimGuiValue(String name, int nBits) {
		super(name, nBits);
	}
	
	public ModuleWithSimGuiValue(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
	}
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		value = 0;
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
		value = 0;
	}
	
	public synchronized int getValue() {
		return value;
	}
	
	/**
	 * getValue is synchronized too, so a reader blocks until the new value has been stored and
	 * addUpdateEvent(0) has returned.
	 */
	public synchronized void setValue(int newValue) {
		value = newValue;
		addUpdateEvent(0);
	}
	
}
