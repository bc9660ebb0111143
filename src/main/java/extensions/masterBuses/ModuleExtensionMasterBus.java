/*
 * Base for processor extensions that reach a memory through a bus. Each subclass picks which of
 * its pins leads to the memory, and getMemoryModule(Pin) resolves the module attached to that pin.
 */
package extensions.masterBuses;

import JSON.JsonObjectValue;

import core.ModuleExtension;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import modules.ModuleAbstractMemory;

import pins.Pin;

/**
 * Extension of Processor Modules that connects them to a memory through a bus
 * 
 */
public abstract class ModuleExtensionMasterBus extends ModuleExtension {

	public ModuleExtensionMasterBus(ModuleProcessor container, int nBits) {
		super(container, nBits);
	}

	/**
	 * The cast relies on both constructors accepting only a ModuleProcessor as the container.
	 */
	@Override
	public ModuleProcessor getContainerModule() {
		return (ModuleProcessor) super.getContainerModule();
	}

	public ModuleExtensionMasterBus(ModuleProcessor container, JsonObjectValue jsonObjectValue, int nBits) throws SJsonParserException {
		super(container, jsonObjectValue, nBits);
	}

	/**
	 * Uses the inherited getConnectedModule to find the module of type ModuleAbstractMemory on the
	 * other end of the given pin.
	 */
	protected ModuleAbstractMemory getMemoryModule(Pin memoryBus) {
		return getConnectedModule(memoryBus, ModuleAbstractMemory.class);
	}

	public abstract ModuleAbstractMemory getMemoryModule();
}
