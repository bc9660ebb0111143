/*
 * Tristate buffer: while the one-bit ENABLE pin reads 1, OUT actively drives the IN value after
 * the module delay. With any other enable value, OUT switches to the tristate mode after that same
 * delay. The data pins follow the module width, while ENABLE stays one bit wide. All three pins
 * are saved under named keys that the JSON constructor reads back.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.TristateOutPin;

public class ModuleBufferTristate
        extends
        core.Module {
    /**
     * This key is shared by the JSON constructor and savePersistentData, so both always agree.
     */
    private final static String FIELD_ENABLE_PIN = "enablePin";

    //Inspection---------------------------------------------------------

    /** Module's name */
    private final static String MODULE_BUFFER_TRISTATE_NAME = "Buffer tristate";
    /** Pin name */
    private final static String ENABLE_PIN_NAME = "ENABLE";

    //Pins-------------------------------------------------------------

    //Inspection------------------

    protected InPin inPin;
    protected TristateOutPin outPin;
    protected InPin enablePin;

    //Operation--------------------------------------------------------------------------

    public ModuleBufferTristate(String name, int nBits) {
        super(name, nBits);
        inPin = new InPin(this, "IN", nBits);
        outPin = new TristateOutPin(this, "OUT", nBits);
        // Enable is always one bit wide and is left out of changeElementNBits.
        enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
    }

    public ModuleBufferTristate() {
        this(MODULE_BUFFER_TRISTATE_NAME, 1);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleBufferTristate(JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
        outPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
        enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        inPin.save(jGen, "inPin");
        outPin.save(jGen, "outPin");
        enablePin.save(jGen, FIELD_ENABLE_PIN);
    }

    //Update-----------------------------------------------------------------------------

    @Override
    public void update()
            throws SException {
        // Only the exact value 1 enables the output; 0 or any other reading puts it in tristate.
        if (enablePin.getPinValue() == 1) {
            // The output is switched to active before the value is scheduled, so the driven value
            // is not masked by the tristate mode.
            outPin.setModeActive();
            outPin.setPinValueAfterDelay(inPin.getPinValue(), getSimulationModuleDelay());
        } else {
            // Releasing the output is delayed like a data change, so enabling and disabling share
            // one timing.
            outPin.setModeTristateDelay(getSimulationModuleDelay());
        }
    }

    //Odd-------------------------------------------------------------

    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        inPin.changeElementNBits(nBits);
        // The enable pin is not resized here; it stays one bit.
        outPin.changeElementNBits(nBits);
    }
}
