package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.TristateOutPin;

public class ModuleLatch extends core.Module {
    private static final String FIELD_CLOCK_IN_PIN = "clockInPin";
    private static final String FIELD_D_PIN = "inDPin";
    private static final String FIELD_Q_PIN = "outQPin";
    private static final String FIELD_Q_NOT_PIN = "outQNotPin";
    private static final String FIELD_OUTPUT_ENABLE_PIN = "oePin";
    private static final String FIELD_CLEAR_PIN = "clearPin";
    private static final String FIELD_ENABLE_PIN = "enablePin";
    private static final String MODULE_LATCH_NAME = "Latch";

    private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private static final String D_PIN_NAME = "D";
    private static final String Q_PIN_NAME = "Q";
    private static final String Q_NOT_PIN_NAME = "Q_NOT";
    private static final String OUTPUT_ENABLE_PIN_NAME = "OUT_ENABLE";
    private static final String CLEAR_PIN_NAME = "CLEAR";
    private static final String ENABLE_PIN_NAME = "ENABLE";

    protected InPin clockInPin;
    protected InPin inDPin;
    protected TristateOutPin outQPin;
    protected TristateOutPin outQNotPin;
    protected InPin oePin;
    protected InPin clearPin;
    protected InPin enablePin;

    protected int lastValue;

    public ModuleLatch(String name, int nBits) {
        super(name, nBits);

        // Create the pins
        clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        inDPin = new InPin(this, D_PIN_NAME, nBits);
        outQPin = new TristateOutPin(this, Q_PIN_NAME, nBits);
        outQNotPin = new TristateOutPin(this, Q_NOT_PIN_NAME, nBits);
        oePin = new InPin(this, OUTPUT_ENABLE_PIN_NAME, 1);
        clearPin = new InPin(this, CLEAR_PIN_NAME, 1, Pin.Shape.CIRCLE);
        enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
    }

    public ModuleLatch() {
        this(MODULE_LATCH_NAME, 1);
    }

    public ModuleLatch(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Inherit the parent fields from JSON
        super(jsonObjectValue);

        // Inherit the class fields from JSON
        clockInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_IN_PIN));
        if (jsonObjectValue.existsFieldName(FIELD_D_PIN)) {
            // Standard new format
            inDPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_D_PIN));
        } else {
            // Old format
            inDPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
            inDPin.setName("D");
        }
        if (jsonObjectValue.existsFieldName(FIELD_Q_PIN)) {
            // Standard new format
            outQPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_Q_PIN));
        } else {
            // Old format
            outQPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
            outQPin.setName("Q");
        }
        if (jsonObjectValue.existsFieldName(FIELD_Q_NOT_PIN)) {
            // Standard new format
            outQNotPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_Q_NOT_PIN));
        } else {
            // Old format
            outQNotPin = new TristateOutPin(this, Q_NOT_PIN_NAME, getElementNBits());
        }
        oePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_OUTPUT_ENABLE_PIN));
        clearPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLEAR_PIN));
        enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Store fields that belong to my parent
        super.savePersistentData(jGen);

        // Store my persistent data
        clockInPin.save(jGen, FIELD_CLOCK_IN_PIN);
        inDPin.save(jGen, FIELD_D_PIN);
        outQPin.save(jGen, FIELD_Q_PIN);
        outQNotPin.save(jGen, FIELD_Q_NOT_PIN);
        oePin.save(jGen, FIELD_OUTPUT_ENABLE_PIN);
        clearPin.save(jGen, FIELD_CLEAR_PIN);
        enablePin.save(jGen, FIELD_ENABLE_PIN);
    }

    @Override
    protected void initTransientData() {
        // Invoke the parent initializing method
        super.initTransientData();

        lastValue = 0;
    }

    @Override
    public void resetSim() {
        // Invoke the parent method
        super.resetSim();

        lastValue = 0;
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // Invoke method in the parent
        super.prepareAndStartElement(startWhenPrepared);

        // Initialize the pin states to avoid conflict with the elements connected to them
        outQPin.setModeTristateNow();
        outQNotPin.setModeTristateNow();
    }

    @Override
    public void update() {
        // Check for the inputs
        if (clearPin.getPinValue() == 0) {
            // Reset the output
            lastValue = 0;
        } else if ((clockInPin.getPinValue() == 1) &&
                (enablePin.getPinValue() == 1)) {
            // Active the output latch
            lastValue = inDPin.getPinValue();
        }

        // Check for the output enable
        if (oePin.getPinValue() == 1) {
            // Set the tristate outputs in active mode
            if (outQPin.isTristate()) {
                outQPin.setModeActive();
            }
            if (outQNotPin.isTristate()) {
                outQNotPin.setModeActive();
            }

            // Configure the output with the last output
            outQPin.setPinValueAfterDelay(lastValue, getSimulationModuleDelay());
            outQNotPin.setPinValueAfterDelay(~lastValue & ((1 << getElementNBits()) - 1), getSimulationModuleDelay());
        } else {
            // Set the output in high impedance state
            outQPin.setModeTristateDelay(getSimulationModuleDelay());
            outQNotPin.setModeTristateDelay(getSimulationModuleDelay());
        }
    }

    @Override
    public void changeElementNBits(int nBits) {
        // Invoke the parent method
        super.changeElementNBits(nBits);

        // Resize the Input pins
        inDPin.changeElementNBits(nBits);

        // Resize the Output pin
        outQPin.changeElementNBits(nBits);
        outQNotPin.changeElementNBits(nBits);
    }
}
