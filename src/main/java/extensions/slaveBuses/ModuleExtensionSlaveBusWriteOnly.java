/*
 * Adds a write-only slave bus to a module: chip-select, a one-bit WR input and the DATA_IN bus
 * drive a small state machine that stores a value into the addressable words once per write. The
 * constructors build or restore the WR pin, and persistence adds it to the base data. The
 * risingEdge flag, fixed at construction, picks whether the value is latched when WR falls or when
 * WR rises.
 */
package extensions.slaveBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

public class ModuleExtensionSlaveBusWriteOnly extends ModuleExtensionAbstractSlaveBus {

    // constants
    protected static final String FIELD_WR_PIN = "wrPin";
    protected static final String WRITE_PIN_NAME = "WR";
    protected static final String DATA_IN_PIN_NAME = "DATA_IN";

    // serialized instance variables
    protected InPin wrPin;

    // other instance variables
    protected boolean writeWRRisingEdge;
    /**
     * Reached from idle when CS and WR are both low, and left as soon as either of them goes high.
     */
    protected SlaveBusState writingDataBusState;

    //-----------------------------------------------------------------------------------
    public ModuleExtensionSlaveBusWriteOnly(core.Module container, ModuleExtensionAddressableWords addrData,
                                            Pin.Side side, boolean risingEdge) {
        super(container, addrData, DATA_IN_PIN_NAME, side);

        // Created fresh with width 1 and circle shape; the JSON constructor restores the saved pin
        // instead.
        wrPin = new InPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);

        writeWRRisingEdge = risingEdge;
    }

    //-----------------------------------------------------------------------------------
    public ModuleExtensionSlaveBusWriteOnly(core.Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side,
                                            boolean risingEdge, JsonObjectValue jsonObjectValue) throws SJsonParserException {

        super(container, addrWords, DATA_IN_PIN_NAME, side, jsonObjectValue);
        wrPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));

        writeWRRisingEdge = risingEdge;
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Saved after the base fields under "wrPin", the same key the JSON constructor reads it
        // back from.
        wrPin.save(jGen, FIELD_WR_PIN);
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void initSlaveBusStates() {

        // Holds off until WR reads high, so a write already under way when this state is active is
        // not taken half-way through.
        invalidBusState = () -> {
            dataBusPin.setModeInputNow();

            // wait for the write signal to go high
            if(wrPin.getPinValue() == 1) currentBusState = idleBusState;
        };

        idleBusState = () -> {

            if(csPin.getPinValue() == 0 && wrPin.getPinValue() == 0) {
                dataBusPin.setModeInputNow();
                // Falling-edge mode: WR has just gone low while CS is low, so the value is latched
                // at the start of the write, and only if isChanged reports that transition.
                if (wrPin.isChanged() && !writeWRRisingEdge) receiveValueFromSlaveBus(addressableWords);
                currentBusState = writingDataBusState;
            }
        };

        writingDataBusState = () -> {
            if(wrPin.getPinValue() == 1 || csPin.getPinValue() == 1) {
                // Rising-edge mode latches the value as WR returns high; if only CS rises and WR
                // has not changed, nothing is stored.
                if (wrPin.isChanged() &&  writeWRRisingEdge) receiveValueFromSlaveBus(addressableWords);
                currentBusState = idleBusState;
            }
        };
    }
}
