/*
 * Models a read-only slave bus as a small state machine. The invalid, idle and reading states are
 * lambdas stored in the base fields, and the running state may replace currentBusState. A read
 * starts when chip select and RD are both low, which places the addressed word on the data pin. It
 * ends when either pin rises, which returns the pin to input mode.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

public class ModuleExtensionSlaveBusReadOnly extends ModuleExtensionAbstractSlaveBus {
	
	private static final String FIELD_RD_PIN = "rdPin";
	
	private static final String READ_PIN_NAME = "RD";
	protected static final String DATA_OUT_PIN_NAME = "DATA_OUT";
	
	protected InPin rdPin;
	
	/**
	 * Waits for the end of a read; entered from idle and left back to idle.
	 */
	protected SlaveBusState readingDataBusState;
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrData, String dataBusPinName, Pin.Side side) {
		super(container, addrData, dataBusPinName, side);
		rdPin = new InPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE); // read, active 0
	}
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
		this(container, addrData, DATA_OUT_PIN_NAME, side);
	}
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrWords, String dataBusPinName, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, dataBusPinName, side, jsonObjectValue);
		rdPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
	}
	
	public ModuleExtensionSlaveBusReadOnly(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, addrWords, DATA_OUT_PIN_NAME, side, jsonObjectValue);
	}

	@Override	
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		rdPin.save(jGen, FIELD_RD_PIN);
	}

	@Override	
	protected void initSlaveBusStates() {
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			currentBusState = idleBusState;
		};
		idleBusState = () -> {
			if (csPin.getPinValue() == 0 && rdPin.getPinValue() == 0) {
				sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0);
				// If both pins are fixed at 0 the machine stays idle, so each later step sends the
				// value again; otherwise it waits in the reading state for a release.
				if (csPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0 || rdPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0) {
					currentBusState = readingDataBusState;
				}
			} else {
				dataBusPin.setModeInputNow();
			}
		};
		readingDataBusState = () -> {
			if (rdPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				dataBusPin.setModeInputNow();
				currentBusState = idleBusState;
			}
		};
	}
	
	@Override
	public void addressableWordsHasChanged(int address) {
		// While a read is active, a change in the stored words goes straight to the data pin
		// instead of waiting for the next bus transition.
		if (csPin.getPinValue() == 0 && rdPin.getPinValue() == 0) {
			sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0);
		}
	}
	
}
