/*
 * Base for a module extension that connects a set of addressable words to a bus as a slave,
 * through a data pin, an active-low chip select pin, and optional address and sub-word addressing
 * pins. Subclasses build their bus states in initSlaveBusStates, and updateBus runs whichever
 * state is current. The current state falls back to the invalid state on transient init and on
 * simulation reset. A read puts a word on the data bus after the module delay, and a write stores
 * the data bus value and turns the pin back to input.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.ModuleExtension;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;
import java.util.function.Supplier;

import pins.InOutPin;
import pins.InPin;
import pins.Pin;

public abstract class ModuleExtensionAbstractSlaveBus extends ModuleExtension {

	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
	private static final String FIELD_CS_PIN = "csPin";
	private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";
	
	private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
	private static final String CHIP_SELECT_PIN_NAME = "CS";
	private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
	
	protected InPin addressBusPin;
	protected InOutPin dataBusPin;
	protected InPin csPin;
	protected InPin swaPin;
	
	protected ModuleExtensionAddressableWords addressableWords;
	
	@FunctionalInterface
	public interface SlaveBusState {
		
		void processState();
		
	}
	
	protected SlaveBusState currentBusState;
	
	protected SlaveBusState invalidBusState;
	
	protected SlaveBusState idleBusState;
	
	/**
	 * Pin widths come from the words: with 4 word parts the SWA pin gets log2floor(4) = 2 bits,
	 * and no SWA pin exists for a single part. The address pin exists only when the words need at
	 * least one address bit.
	 */
	public ModuleExtensionAbstractSlaveBus(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side) {
		super(container, addrWords.getElementNBits());
		addressableWords = addrWords;
		dataBusPin = new InOutPin(container, dataBusPinName, addrWords.getElementNBits(), side);
		csPin = new InPin(container, CHIP_SELECT_PIN_NAME, 1, Pin.Shape.CIRCLE); // chip select, active 0
		int nParts = addrWords.getNWordParts();
		if (nParts > 1) {
			swaPin = new InPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts)); 
		} else {
			swaPin = null;
		}
		int addrBusNBits = addressableWords.getAddressNBits();
		if (addrBusNBits > 0) {
			addressBusPin = new InPin(container, ADDRESS_BUS_PIN_NAME, addrBusNBits);
		} else {
			addressBusPin = null;
		}
	}
	
	/**
	 * The pins are loaded from JSON, but the data bus name, side and width and the address width
	 * come from the arguments. The SWA and address fields are read under the same conditions that
	 * savePersistentData writes them.
	 */
	public ModuleExtensionAbstractSlaveBus(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue, addrWords.getElementNBits());
		addressableWords = addrWords;
		dataBusPin = new InOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
		dataBusPin.setName(dataBusPinName);
		dataBusPin.setSide(side);
		dataBusPin.setElementNBits(addrWords.getElementNBits());
		csPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_CS_PIN));
		if (addrWords.getNWordParts() > 1) {
			swaPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
		} else {
			swaPin = null;
		}
		if (addrWords.getAddressNBits() > 0) {
			addressBusPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
			addressBusPin.setElementNBits(addrWords.getAddressNBits());
		} else {
			addressBusPin = null;
		}
	}
	
	@Override	
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
		csPin.save(jGen, FIELD_CS_PIN);
		// These conditions match the ones that leave swaPin and addressBusPin null, so a missing
		// pin is never saved.
		if (addressableWords.getNWordParts() > 1) {
			swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
		}
		if (addressableWords.getAddressNBits() > 0) {
			addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
		}
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// Restarting from the invalid state means no transfer is assumed to be in progress after a
		// reset.
		currentBusState = invalidBusState;
	}
	
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		if (startWhenPrepared) {
			// The data bus starts as an input, so the slave only drives it once a read places a
			// value on it.
			dataBusPin.setModeInputNow();
		}
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Subclasses set invalidBusState here, so it must run before currentBusState is assigned.
		initSlaveBusStates();
		currentBusState = invalidBusState;
	}
	
	protected abstract void initSlaveBusStates();

	@Override	
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		dataBusPin.changeElementNBits(nBits);
	}

	public void changeAddressBusNBits(int nBits) {
		if (nBits <= 0) {
			if (addressBusPin != null) {
				addressBusPin.delete();
				addressBusPin = null;
			}
			// The SWA pin is only dropped here when the words have at most one part.
			if (swaPin != null && addressableWords.getNWordParts() <= 1) {
				swaPin.delete();
				swaPin = null;
			}
		} else {
			if (addressBusPin != null) {
				addressBusPin.changeElementNBits(nBits);
			} else {
				addressBusPin = new InPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
				// refreshGraphPins is called after adding a pin, which changes the module's pin
				// set.
				getContainerModule().getGraphModule().refreshGraphPins();
			}
		}
	}
	
	public void changeNWordParts(int nParts) {
		if (swaPin != null) {
			if (nParts <= 1) {
				swaPin.delete();
				swaPin = null;
			} else {
				// The pin is resized rather than recreated, for example from 1 bit to 2 bits when
				// going from 2 to 4 parts.
				swaPin.changeElementNBits(Globals.log2floor(nParts));
			}
		} else if (nParts > 1) {
			swaPin = new InPin(getContainerModule(), SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
			getContainerModule().getGraphModule().refreshGraphPins();
		}
	}
	
	public ModuleProcessor getProcessorModule() {
		return getConnectedModule(dataBusPin, ModuleProcessor.class);
	}
	
	public void sendValueToSlaveBus(ModuleExtensionAddressableWords addrWords, Supplier<Boolean> condition) {
		// With no address pin the address is 0. The SWA value is an exponent, so a value of 2
		// selects 1 << 2 = 4 parts.
		int address = (addressBusPin == null ? 0 : addressBusPin.getPinValue()), nParts = (swaPin == null ? 1 : 1 << swaPin.getPinValue());
		int value = addrWords.getValue(address, nParts, false);
		// The value is applied after the container's simulation delay and is passed along with
		// condition.
		dataBusPin.setPinValueAfterDelay(value, getContainerModule().getSimulationModuleDelay(), condition);
	}
	
	public void receiveValueFromSlaveBus(ModuleExtensionAddressableWords addrWords) {
		int value = dataBusPin.getPinValue();
		int address = (addressBusPin == null ? 0 : addressBusPin.getPinValue()), nParts = (swaPin == null ? 1 : 1 << swaPin.getPinValue());
		addrWords.setValue(address, nParts, value, false);
		// After a write the slave stops driving the data bus.
		dataBusPin.setModeInputNow();
	}
	
	public void updateBus() {
		// currentBusState is set in initTransientData before this can be used.
		currentBusState.processState();
	}
	
	/**
	 * Does nothing here; subclasses may override it to react to a changed address.
	 */
	public void addressableWordsHasChanged(int address) {
		// overridden by subclasses
	}
	
}
