/*
 * Simulates an up/down counter that acts on rising edges of a one-bit clock input, but only while
 * the enable input is 1. Pins are built either from a name and bit width or from the JSON fields
 * that savePersistentData writes, so the field names in both places must stay in step. On a rising
 * edge, update either loads the data input or steps the count with wraparound, then drives the
 * output after the module delay. lastClockValue carries the previous clock level from one update
 * to the next.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleCounter
        extends
        core.Module {
    /** Module PersistentJSON struct field name */
    private final static String FIELD_CLOCK_PIN = "clockInPin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_UP_PIN = "upPin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_LOAD_PIN = "loadPin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_DATA_PIN = "dataPin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_ENABLE_PIN = "enablePin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_TERMINAL_COUNT_PIN = "terminalCountPin";

    //Inspection---------------------------------------------------------

    /** Module's name */
    private final static String MODULE_COUNTER_NAME = "Counter";
    /** Pin name */
    private final static String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    /** Pin name */
    private final static String UP_PIN_NAME = "UP";
    /** Pin name */
    private final static String LOAD_PIN_NAME = "LOAD";
    /** Pin name */
    private final static String DATA_PIN_NAME = "DATA";
    /** Pin name */
    private final static String ENABLE_PIN_NAME = "ENABLE";
    /** Pin name */
    private final static String TERMINAL_COUNT_PIN_NAME = "TERM_COUNT";

    //Inspection------------------

    protected InPin clockInPin;
    protected InPin upPin;
    protected InPin loadPin;
    protected InPin dataPin;
    protected InPin enablePin;
    protected OutPin terminalCountPin;
    protected OutPin outPin;

    //Operation----------------------------------------------------------------------

    //Last updated value
    protected int value;
    /**
     * Clock level seen at the end of the previous update, used to detect the 0-to-1 transition.
     */
    protected int lastClockValue;

    //Operation--------------------------------------------------------------------------

    public ModuleCounter(String name, int nBits) {
        super(name, nBits);
        clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        upPin = new InPin(this, UP_PIN_NAME, 1);
        loadPin = new InPin(this, LOAD_PIN_NAME, 1);
        dataPin = new InPin(this, DATA_PIN_NAME, nBits);
        enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
        terminalCountPin = new OutPin(this, TERMINAL_COUNT_PIN_NAME, 1);
        outPin = new OutPin(this, "OUT", nBits);
    }

    public ModuleCounter() {
        // Default counter is four bits wide.
        this(MODULE_COUNTER_NAME, 4);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleCounter(JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        clockInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_PIN));
        upPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_UP_PIN));
        loadPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_LOAD_PIN));
        dataPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_PIN));
        enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
        terminalCountPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TERMINAL_COUNT_PIN));
        // This literal field name must match the one written in savePersistentData.
        outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        clockInPin.save(jGen, FIELD_CLOCK_PIN);
        upPin.save(jGen, FIELD_UP_PIN);
        loadPin.save(jGen, FIELD_LOAD_PIN);
        dataPin.save(jGen, FIELD_DATA_PIN);
        enablePin.save(jGen, FIELD_ENABLE_PIN);
        terminalCountPin.save(jGen, FIELD_TERMINAL_COUNT_PIN);
        outPin.save(jGen, "outPin");
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        value = 0;
        // Starting at 1 means a clock already high at the first update is not taken as a rising
        // edge; the clock must first drop to 0.
        lastClockValue = 1;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        value = 0;
        lastClockValue = 1;
    }

    //Update-----------------------------------------------------------------------------

    @Override
    public void update()
            throws SException {
        // While disabled nothing counts, but lastClockValue is still refreshed below, so an edge
        // that occurs while disabled is never counted later.
        if (enablePin.getPinValue() == 1) {
            int clockSignalValue = clockInPin.getPinValue();
            //Rising clock edge
            if (clockSignalValue == 1 && lastClockValue == 0) {
                if (loadPin.getPinValue() == 1) {
                    // A load does not touch terminalCountPin, which keeps whatever level the last
                    // counted edge set.
                    value = dataPin.getPinValue();
                } else {
                    boolean overUnderFlow = false;
                    //up
                    if (upPin.getPinValue() == 1) {
                        value++;
                        // Example: if maxValueNBits is 15, counting up from 15 gives 16, which
                        // wraps to 0 and flags the overflow.
                        if (value > maxValueNBits) {
                            value = 0;
                            overUnderFlow = true;
                        }
                        //down
                    } else {
                        value--;
                        // Counting down from 0 gives -1, which wraps to maxValueNBits and flags
                        // the underflow.
                        if (value < 0) {
                            value = maxValueNBits;
                            overUnderFlow = true;
                        }
                    }
                    // Terminal count is 1 only after an edge that wrapped; the next counted edge
                    // without a wrap returns it to 0.
                    terminalCountPin.setPinValueAfterDelay(overUnderFlow ? 1
                            : 0, getSimulationModuleDelay());
                }
                outPin.setPinValueAfterDelay(value, getSimulationModuleDelay());
            }
        }
        // The clock pin is read again here because clockSignalValue only exists inside the enabled
        // branch.
        lastClockValue = clockInPin.getPinValue();
    }

    @Override
    public void changeElementNBits(int nBits) {
        // Only the data input and the output follow the new width; clock, up, load, enable and
        // terminal count stay one bit.
        super.changeElementNBits(nBits);
        dataPin.changeElementNBits(nBits);
        outPin.changeElementNBits(nBits);
    }
}
