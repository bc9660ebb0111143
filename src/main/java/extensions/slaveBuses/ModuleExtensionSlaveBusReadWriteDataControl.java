/*
 * Extends the read/write bus with a second chip select, so one set of address, RD, WR and data
 * pins serves two targets: addressableWords when CS_DATA is low and addressableControl when
 * CS_CTRL is low. The idle state checks the data chip select first, so the data target is served
 * when both are low. Each read or write state has its own release test. It falls into the invalid
 * state if the other chip select or the opposite strobe goes low. The address bus is sized to the
 * wider of the two targets.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;
import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

public class ModuleExtensionSlaveBusReadWriteDataControl extends ModuleExtensionSlaveBusReadWrite {
	
	private static final String FIELD_CS_CONTROL_PIN = "csControlPin";
	
	private static final String CS_DATA_PIN_NAME = "CS_DATA";
	private static final String CS_CONTROL_PIN_NAME = "CS_CTRL";
	
	protected InPin csControlPin;
	
	/**
	 * Target of control-select cycles; the override of changeAddressBusNBits reads its address
	 * width, so it must be set before that method is called here.
	 */
	protected ModuleExtensionAddressableCommands addressableControl;
	
	protected SlaveBusState readingControlBusState;
	
	protected SlaveBusState writingControlBusState;
	
	public ModuleExtensionSlaveBusReadWriteDataControl(core.Module container, ModuleExtensionAddressableWords addrData, ModuleExtensionAddressableCommands addrControl, Pin.Side side) {
		super(container, addrData, side);
		addressableControl = addrControl;
		// Sizes the address bus for the wider target; 10 data address bits and 3 control bits give
		// 10.
		changeAddressBusNBits(Math.max(addrData.getAddressNBits(), addrControl.getAddressNBits()));
		csPin.setName(CS_DATA_PIN_NAME);
		csControlPin = new InPin(container, CS_CONTROL_PIN_NAME, 1, Pin.Shape.CIRCLE); // control chip select, active 0
	}
	
	public ModuleExtensionSlaveBusReadWriteDataControl(core.Module container, ModuleExtensionAddressableWords addrData, ModuleExtensionAddressableCommands addrControl, Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, addrData, side, jsonObjectValue);
		addressableControl = addrControl;
		csControlPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_CS_CONTROL_PIN));
	}

	@Override	
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		csControlPin.save(jGen, FIELD_CS_CONTROL_PIN);
	}

	@Override	
	protected void initSlaveBusStates() {
		invalidBusState = () -> {
			dataBusPin.setModeInputNow();
			// With 0/1 pin values the OR is 1 when at least one of the two chip selects is high;
			// RD and WR must also be high, so the machine leaves invalid only once no strobe is
			// active.
			if ((csPin.getPinValue() | csControlPin.getPinValue()) == 1 && rdPin.getPinValue() == 1 && wrPin.getPinValue() == 1) {
				currentBusState = idleBusState;
			}
		};
		idleBusState = () -> {
			if (csPin.getPinValue() == 0) {
				if (rdPin.getPinValue() == 0) {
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
					if (wrPin.getPinValue() == 0) {
						currentBusState = writingDataBusState;
					}
					dataBusPin.setModeInputNow();
				}
			} else if (csControlPin.getPinValue() == 0) {
				if (rdPin.getPinValue() == 0) {
					if (wrPin.getPinValue() == 1) {
						sendValueToSlaveBus(addressableControl, () -> csControlPin.getPinValue() == 0 && rdPin.getPinValue() == 0 && wrPin.getPinValue() == 1);
						// Unlike the data read, a control read always moves to its reading state
						// with no check of fixed pin status, so the value is not sent again on
						// later steps of the same cycle.
						currentBusState = readingControlBusState;
					} else {
						dataBusPin.setModeInputNow();
						currentBusState = invalidBusState;
					}
				} else {
					if (wrPin.getPinValue() == 0) {
						currentBusState = writingControlBusState;
					}
					dataBusPin.setModeInputNow();
				}
			} else {
				dataBusPin.setModeInputNow();
			}
		};
		readingDataBusState = () -> {
			// Here the tests are chained with else, so a release of RD or CS_DATA returns to idle
			// even if WR or CS_CTRL dropped in the same step.
			if (rdPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				dataBusPin.setModeInputNow();
				currentBusState = idleBusState;
			} else if (wrPin.getPinValue() == 0 || csControlPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
		writingDataBusState = () -> {
			if (wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
				// The written value is taken when WR or CS_DATA rises and is stored in
				// addressableWords.
				receiveValueFromSlaveBus(addressableWords);
				currentBusState = idleBusState;
			} else if (rdPin.getPinValue() == 0 || csControlPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
		readingControlBusState = () -> {
			if (rdPin.getPinValue() == 1 || csControlPin.getPinValue() == 1) {
				dataBusPin.setModeInputNow();
				currentBusState = idleBusState;
			} else if (wrPin.getPinValue() == 0 || csPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
		writingControlBusState = () -> {
			if (wrPin.getPinValue() == 1 || csControlPin.getPinValue() == 1) {
				// Same trailing-edge store as the data write, but into addressableControl, and
				// released by CS_CTRL instead of CS_DATA.
				receiveValueFromSlaveBus(addressableControl);
				currentBusState = idleBusState;
			} else if (rdPin.getPinValue() == 0 || csPin.getPinValue() == 0) {
				dataBusPin.setModeInputNow();
				currentBusState = invalidBusState;
			}
		};
	}
	
	@Override	
	public void changeAddressBusNBits(int nBits) {
		// Ignores the requested width; the bus always takes the larger of the two targets' address
		// widths, so a change for one target cannot shrink it below what the other needs.
		super.changeAddressBusNBits(Math.max(addressableWords.getAddressNBits(), addressableControl.getAddressNBits()));
	}
	
}
