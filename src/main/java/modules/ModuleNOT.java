package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import pins.Pin;

/**
 * Module acting as a NOT gate.
 */
public class ModuleNOT extends ModuleBuffer {
    
    public ModuleNOT(String name, int elementNBits) {
        super(name, elementNBits);
        // Make the output circular.
        outPin.setShape(Pin.Shape.CIRCLE);
    }

    
    /**
     * Default constructor.
     */
    public ModuleNOT() {
        this("NOT", 1);
    }

    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleNOT(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }


    /**
     * {@inheritDoc}
     * This implementation just sets as gate's output the NOT of the current input value while keeping
     * the current number of bits.
     */
    @Override
    public void update() throws SException {
        // Outputs have to be updated when an update is executed.
        // Note that minus is the negative operator, while ~ is the bit-complement of the result.
        outPin.setPinValueAfterDelay(~inPin.getPinValue() & maxValueNBits, getSimulationModuleDelay());
    }

    
    // Object constants.
    /** Name for NOT gate modules. */
    private static final String MODULE_NOT_NAME = "NOT";
}
