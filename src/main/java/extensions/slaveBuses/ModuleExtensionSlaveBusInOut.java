/*
 * Models a slave bus that sends reads out on a data-out pin separate from the data pin used by the
 * write-only base, with an optional output-enable input that gates that output. updateBus first
 * lets the base handle the bus. It then brings outputEnabled in line with the OE pin and either
 * drives the word at the current address onto the data-out pin or puts that pin back in input
 * mode. prepareAndStartElement seeds outputEnabled and puts the pin in input mode before the base
 * starts the element.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;
import java.util.function.Supplier;

import pins.InOutPin;
import pins.InPin;
import pins.Pin;

public class ModuleExtensionSlaveBusInOut extends ModuleExtensionSlaveBusWriteOnly {

	protected static final String FIELD_DATA_BUS_OUT_PIN = "dataBusOutPin";
	protected static final String FIELD_OUT_ENABLE_PIN = "outEnablePin";
	
	protected static final String DATA_OUT_PIN_NAME = "DATA_OUT";
	protected static final String OUT_ENABLE_PIN_NAME = "OE";
	
	protected InOutPin dataBusOutPin;
	protected InPin outEnablePin;
	
	/**
	 * Follows the OE pin, or is set true at start when there is no OE pin; initTransientData
	 * clears it and prepareAndStartElement sets it again.
	 */
	protected boolean outputEnabled;
	
	public ModuleExtensionSlaveBusInOut(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
		super(container, addrData, side, true);
		dataBusOutPin = new InOutPin(container, DATA_OUT_PIN_NAME, getElementNBits());
		outEnablePin = new InPin(container, OUT_ENABLE_PIN_NAME, 1); // output enable, active 1
	}
	
	public ModuleExtensionSlaveBusInOut(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, side, true, jsonObjectValue);
		// The OE pin is optional in saved data; when absent it stays null and output counts as
		// always enabled.
		JsonObjectValue fieldOutEnablePin = jsonObjectValue.getObjectFieldValue(FIELD_OUT_ENABLE_PIN, null);
		if (fieldOutEnablePin != null) {
			outEnablePin = new InPin(container, fieldOutEnablePin);
		} else {
			outEnablePin = null;
		}
		dataBusOutPin = new InOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_OUT_PIN));
		dataBusOutPin.setElementNBits(addrWords.getElementNBits());
	}

	@Override	
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		if (outEnablePin != null) {
			outEnablePin.save(jGen, FIELD_OUT_ENABLE_PIN);
		}
		dataBusOutPin.save(jGen, FIELD_DATA_BUS_OUT_PIN);
	}

	@Override	
	protected void initTransientData() {
		super.initTransientData();
		outputEnabled = false;
	}
	
	@Override	
	public void prepareAndStartElement(boolean startWhenPrepared) {
		// Going through setOutputEnabled instead of assigning lets an override react to the
		// starting state: true without an OE pin, and false with one until updateBus sees OE at 1.
		setOutputEnabled(outEnablePin == null); // force callback call if necessary
		dataBusOutPin.setModeInputNow();
		super.prepareAndStartElement(startWhenPrepared);
	}

	@Override	
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		dataBusOutPin.changeElementNBits(nBits);
	}

	@Override
	public void sendValueToSlaveBus(ModuleExtensionAddressableWords addrWords, Supplier<Boolean> condition) { // override superclass version so that output goes to proper data out pin
		// Without an address bus the address is 0; the swa pin selects 2^value parts, so a value
		// of 2 gives nParts 4.
		int address = (addressBusPin == null ? 0 : addressBusPin.getPinValue()), nParts = (swaPin == null ? 1 : 1 << swaPin.getPinValue());
		int value = addrWords.getValue(address, nParts, false);
		// The condition goes along with the delayed write; the caller in updateBus gives the same
		// test that started the send.
		dataBusOutPin.setPinValueAfterDelay(value, getContainerModule().getSimulationModuleDelay(), condition);
	}
	
	public void setOutputEnabled(boolean enabled) {
		outputEnabled = enabled;
		// override this method to do something when output is enabled or disabled
	}
	
	@Override	
	public void updateBus() {
		super.updateBus();
		// Flips only on a mismatch, so setOutputEnabled runs once per OE change rather than on
		// every update.
		if (outEnablePin != null && outputEnabled != (outEnablePin.getPinValue() == 1)) {
			setOutputEnabled(!outputEnabled);
		}
		// Drives output only while enabled, with chip select low and WR inactive at 1; any other
		// combination puts the data-out pin back in input mode.
		if (outputEnabled && csPin.getPinValue() == 0 && wrPin.getPinValue() == 1) {
			sendValueToSlaveBus(addressableWords, () -> outputEnabled && csPin.getPinValue() == 0 && wrPin.getPinValue() == 1);
		} else {
			dataBusOutPin.setModeInputNow();
		}
	}
	
}
