/*
 * Single-input buffer that copies the value on its IN pin to its OUT pin after the module's
 * simulation delay. Both pins share the module's bit width and are resized together. They are
 * saved under the keys "inPin" and "outPin", which the JSON constructor reads back.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleBuffer
        extends
        core.Module {

    //Inspection---------------------------------------------------------

    /** Module's name */
    private final static String MODULE_BUFFER_NAME = "Buffer";

    //Pins-------------------------------------------------------------

    //Inspection------------------

    protected InPin inPin;
    protected OutPin outPin;

    //Operation--------------------------------------------------------------------------

    public ModuleBuffer(String name, int nBits) {
        super(name, nBits);
        // Both pins take the module's width, so a value passes through without truncation.
        inPin = new InPin(this, "IN", nBits);
        outPin = new OutPin(this, "OUT", nBits);
    }

    public ModuleBuffer() {
        // The default buffer is one bit wide.
        this(MODULE_BUFFER_NAME, 1);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleBuffer(JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        // These keys must match the ones written in savePersistentData.
        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
        outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        inPin.save(jGen, "inPin");
        outPin.save(jGen, "outPin");
    }

    //Update-----------------------------------------------------------------------------

    @Override
    public void update()
            throws SException {
        // The output is scheduled rather than set at once, so the change appears after
        // getSimulationModuleDelay.
        outPin.setPinValueAfterDelay(inPin.getPinValue(), getSimulationModuleDelay());
    }

    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        // Both pins follow the new width so input and output stay the same size.
        inPin.changeElementNBits(nBits);
        outPin.changeElementNBits(nBits);
    }
}
