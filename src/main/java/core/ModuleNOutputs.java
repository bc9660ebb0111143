package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.TristateOutPin;

/**
 * This is a base class for modules with a variable number of output pins
 */
public abstract class ModuleNOutputs extends Module {

    protected static final String FIELD_N_OUTPUT_PINS_ARRAY = "nOutputPinsArray";
    protected static final String FIELD_OUT_ENABLE_PIN = "outEnablePin";
    protected static final String OUT_ENABLE_PIN_NAME = "OE";


    // Number of output pins
    protected int nOutputs;
    // Output pins; null if none were read from the persistent data
    protected TristateOutPin[] nOutputPinsArray;
    // Output enable pin for the module outputs; null if there isn't one
    protected InPin outEnablePin;
    // Current value of the output enable of the module
    protected boolean outputsEnabled;


    /**
     * Constructor (used when creating a new instance of the module)
     * @param name Name of the element
     * @param nBits Number of bits of data
     * @param side Side of the graph drawing area where pins should be located
     * @param defaultNOutputs Initial number of outputs
     * @param outputNBits Number of bits of the outputs (can be different from nBits)
     */
    public ModuleNOutputs(String name, int nBits, Pin.Side side, int defaultNOutputs, int outputNBits) {
        super(name, nBits);

        nOutputs = defaultNOutputs;
        nOutputPinsArray = new TristateOutPin[nOutputs];

        if (nOutputs <= 1) {
            // Create one output pin only, with the appropriate index name policy
            nOutputPinsArray[0] = new TristateOutPin(this, getOutPinNamePrefix() +
                    ((getPolicyIndexNamePin0() == true)?"0":""), outputNBits, side);
        }
        else {
            // Create individually named output pins
            for (int i = 0; i < nOutputs; i++) {
                // Create and add the new output pin
                nOutputPinsArray[i] = new TristateOutPin(this, getOutPinNamePrefix() + i, outputNBits, side);
            }
        }

        // Create and add the output enable pin
        outEnablePin = new InPin(this, OUT_ENABLE_PIN_NAME, 1);
    }

    /**
     * Constructor (used when creating a new instance of the module)
     * @param name Name of the element
     * @param nBits Number of bits of data
     * @param side Side of the graph drawing area where pins should be located
     * @param defaultNOutputs Initial number of outputs
     */
    public ModuleNOutputs(String name, int nBits, Pin.Side side, int defaultNOutputs) {
        this(name, nBits, side, defaultNOutputs, nBits);
    }

    /**
     * Constructor (used when reading persistent data from a file)
     * @param jsonObjectValue JSON object containing persistent data
     * @throws SJsonParserException
     */
    public ModuleNOutputs(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        // Read the output enable pin
        JsonObjectValue fieldOutEnablePin = jsonObjectValue.getObjectFieldValue(FIELD_OUT_ENABLE_PIN, null);
        if (fieldOutEnablePin != null) {
            outEnablePin = new InPin(this, fieldOutEnablePin);
        }
        else {
            outEnablePin = null;
        }

        // Read output pins
        nOutputs = 0;
        nOutputPinsArray = null;
        JsonArrayValue outputPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_N_OUTPUT_PINS_ARRAY, null);
        if (outputPinsArray != null) {
            nOutputs = outputPinsArray.getSize();
            if (nOutputs > 0) {
                nOutputPinsArray = new TristateOutPin[nOutputs];
                for (int i = 0; i < nOutputs; i++) {
                    nOutputPinsArray[i] = new TristateOutPin(this, outputPinsArray.getObjectItemValue(i));
                }
            }
        }
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        // Write the output enable pin as "outEnablePin" to persistent data
        if (outEnablePin != null) {
            outEnablePin.save(jGen, FIELD_OUT_ENABLE_PIN);
        }

        // Write the output pins as "nOutputPinsArray" to persistent data
        jGen.writeFieldName(FIELD_N_OUTPUT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < nOutputs; i++) {
            nOutputPinsArray[i].save(jGen);
        }
        jGen.writeEndArray();
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        outputsEnabled = false;
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // The outputs start enabled only if there is no OE pin
        setOutputsEnabled(outEnablePin == null);

        super.prepareAndStartElement(startWhenPrepared);
    }

    /**
     * @return Prefix to use for the name of the output pins; if the number of output pins is > 1 they will be
     * named prefix plus the pin number starting from 0; if the number of outputs is 1 then the index will
     * be dropped and the pin will be named as the prefix, or prefix appended with 0 depending on the
     * index name policy in the pin n. 0
     */
    public abstract String getOutPinNamePrefix();

    /**
     * @return true if the index in output pin n. 0 is used regardless of the number of output pins
     */
    public boolean getPolicyIndexNamePin0() {
        return true;
    }

    /**
     * @return Number of outputs used by the module
     */
    public int getNOutputs() {
        return nOutputs;
    }

    /**
     * Changes the number of outputs used by the module. This may remove outputs if there are already
     * outputs created and the parameter is smaller than the current number of outputs.
     * This method does nothing if nOutputs is equal to the current number of outputs
     * @param newNOutputs New number of outputs (>= 0)
     */
    public void changeNOutputs(int newNOutputs) {
        if (newNOutputs != nOutputs) {
            // Create new array of output pins
            TristateOutPin[] newNOutputPinsArray = new TristateOutPin[newNOutputs];
            // Copy the old pins so that they are not deleted
            for (int i = 0; i < Math.min(nOutputs, newNOutputs); i++) {
                newNOutputPinsArray[i] = nOutputPinsArray[i];
            }
            // Change the name of pin 0 to use the new policy in case the number of outputs is now 1
            if (nOutputs > 0)
                nOutputPinsArray[0].setName(getOutPinNamePrefix() +
                        ((newNOutputs <= 1 && getPolicyIndexNamePin0() == false)?"":"0"));
            // Add or delete the other pins as necessary
            if (newNOutputs > nOutputs) {
                // Add new output pins
                for (int i = nOutputs; i < newNOutputs; i++) {
                    // Create new output pin (pin 0, when there is none, with the module's bits on the default side)
                    newNOutputPinsArray[i] = (i == 0) ? new TristateOutPin(this, getOutPinNamePrefix() +
                            ((newNOutputs <= 1 && getPolicyIndexNamePin0() == false)?"":"0"), getElementNBits())
                            : new TristateOutPin(this, getOutPinNamePrefix() + i,
                            newNOutputPinsArray[0].getElementNBits(), newNOutputPinsArray[0].getSide());
                }
            }
            else {
                // Discard old output pins
                for (int i = newNOutputs; i < nOutputs; i++) {
                    nOutputPinsArray[i].delete();
                }
            }
            nOutputPinsArray = newNOutputPinsArray;
            nOutputs = newNOutputs;
            // Refresh module graph pins
            getGraphModule().refreshGraphPins();
        }
    }

    /**
     * Sets the state of the outputs according to the value of the parameter:
     * if enabled == true then each output is set to active mode
     * if enabled == false then each output is returned to tristate mode immediately
     * @param enabled Enabled state of the output pins
     */
    public void setOutputsEnabled(boolean enabled) {
        for (int i = 0; i < nOutputs; i++) {
            // If the outputs are enabled then the outputs are active, otherwise they are in tristate mode
            if (enabled == true) {
                nOutputPinsArray[i].setModeActive();
            }
            else {
                nOutputPinsArray[i].setModeTristateNow();
            }
        }
        outputsEnabled = enabled;
    }

    /**
     * Sets an output value which will appear in the pin after the module delay
     * @param outputIndex Index of the output to which the value will be written
     * @param value Output value to write
     */
    public void writeOutput(int outputIndex, int value) {
        if (outputIndex < 0 || outputIndex > nOutputs - 1) {
            return;

        }
        nOutputPinsArray[outputIndex].setPinValueAfterDelay(value, getSimulationModuleDelay());
    }

    @Override
    public void update() throws SException {
        // Check if the outputs are enabled or not and update them if necessary
        if (outEnablePin != null) {
            if (outputsEnabled != (outEnablePin.getPinValue() == 1)) {
                // The value of the OE pin has changed, so the state of the outputs is toggled
                setOutputsEnabled(!outputsEnabled);
            }
        }
    }
}
