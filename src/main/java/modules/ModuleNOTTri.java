package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import pins.Pin;

/**
 * Module acting as a NOT gate with enable input and 3-state output.
 */
public class ModuleNOTTri extends ModuleBufferTristate {

    
    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param elementNBits the default number of bits of the module.
     */
    public ModuleNOTTri(String name, int elementNBits) {
        super(name, elementNBits);
        // Make the output circular.
        outPin.setShape(Pin.Shape.CIRCLE);
    }

    
    /**
     * Default constructor.
     */
    public ModuleNOTTri() {
        this("NOT tristate", 1);
    }

    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleNOTTri(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }


    @Override
    public void update() throws SException {
        if (enablePin.getPinValue() == 1) {
            // Enable is 1, operation is executed and the output's value is updated.
            outPin.setModeActive();
            outPin.setPinValueAfterDelay(~inPin.getPinValue() & maxValueNBits, getSimulationModuleDelay());
        } else {
            // Enable is 0, output is high impedance.
            outPin.setModeTristateDelay(getSimulationModuleDelay());
        }
    }
    
    
    // Object constants.
    /** Name for NOT tri-state gate modules. */
    private static final String MODULE_NOT_TRISTATE_NAME = "NOT tristate";
}
