/*
 * Adds a WR input to the read-only bus so the single DATA pin carries reads out and writes in, and
 * adds a writing state to the state machine. receiveValueFromSlaveBus stores a write when WR or
 * chip select rises. RD and WR low together send the machine to the invalid state. That state
 * holds the data pin in input mode until WR goes high again.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

public class ModuleExtensionSlaveBusReadWrite extends ModuleExtensionSlaveBusReadOnly {
	
	protected static final String FIELD_WR_PIN = "wrPin";

	protected static final String WRITE_PIN_NAME = "WR";
	protected static final String DATA_BUS_PIN_NAME = "DATA";
	
	protected InPin wrPin;
	
	protected SlaveBusState writingDataBusState;
	
	public ModuleExtensionSlaveBusReadWrite(core.Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
		super(container, addrData, DATA_BUS_PIN_NAME, side);
		wrPin = new InPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE); // write, active 0
	}
	
	public ModuleExtensionSlaveBusReadWrite(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrWords, DATA_BUS_PIN_NAME, side, jsonObjectValue);
		wrPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
	}

	@Override	
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		wrPin.save(jGen, FIELD_WR_PIN);
	}

	@Override
	protected void initSlaveBusStates() {
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			if (wrPin.getPinValue() == 1) {
				currentBusState = idleBusState;
			}
		};
		idleBusState = () -> {
			if (csPin.getPinValue() == 0) {
				if (rdPin.getPinValue() == 0) {
					// RD and WR both low is a conflict: the pin is put in input mode and the
					// machine waits in the invalid state.
					if (wrPin.getPinValue() == 1) {
						sendValueToSlaveBus(addressableWords, () -> csPin.getPinValue() == 0 && rdPin.getPinValue() == 0 && wrPin.getPinValue() == 1);
						if (csPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0 || rdPin.getCurrentFixedStatus() != Pin.FixedStatus.FIXED_0) {
							currentBusState = readingDataBusState;
						}
					} else {
						dataBusPin.setModeInputNow();
						currentBusState = invalidBusState;
					}
				} else {
					// RD high and WR low starts a write; the data pin stays in input mode so the
					// master can drive it.
					if (wrPin.getPinValue() == 0) {
						currentBusState = writingDataBusState;
					}
					dataBusPin.setModeInputNow();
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
			// This test is not an else branch, so if RD rises while WR drops in the same step, the
			// invalid state wins over idle.
			if (wrPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
		writingDataBusState = () -> {
			if (wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				receiveValueFromSlaveBus(addressableWords);
				currentBusState = idleBusState;
			}
			// Likewise, a rise of WR with RD low still stores the value first and then lands in
			// the invalid state.
			if (rdPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
	}
	
	@Override
	public void addressableWordsHasChanged(int address) {
		// While WR is low, memory changes are not pushed to the data pin.
		if (wrPin.getPinValue() == 1) {
			super.addressableWordsHasChanged(address);
		}
	}
	
}
