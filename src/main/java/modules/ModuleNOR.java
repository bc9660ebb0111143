package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import pins.Pin;

/**
 * Module acting as a NOR gate.
 */
public class ModuleNOR extends ModuleOR {

    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param elementNBits the default number of bits of the module.
     * @param defaultNInputs the default number of inputs of the module.
     */
    public ModuleNOR(String name, int elementNBits, int defaultNInputs) {
        super(name, elementNBits, defaultNInputs);
        // Make the output circular.
        outPin.setShape(Pin.Shape.CIRCLE);  
    }
    

    /**
     * Default constructor.
     */
    public ModuleNOR() {
        this("NOR", 1, 2);
    }

    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleNOR(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }

    
    /**
     * {@inheritDoc}
     * This implementation just sets as gate's output the NOT of the result while keeping the
     * current number of bits.
     */
    @Override
    public void update() {
        // Calculate the result, delays are calculated inside.
        result = getInitialValue();
        for(int i = 0; i < getNInputs(); ++i)
            result = operation(result, nInputPinsArray[i].getPinValue());
        
        // Outputs have to be updated when an update is executed.
        // Note that minus is the negative operator, while ~ is the bit-complement of the result.
        outPin.setPinValueAfterDelay(~result & maxValueNBits, getSimulationModuleDelay());
    }

    
    // Object constants.
    /** Name for NOR gate modules. */
    private static final String MODULE_NOR_NAME = "NOR";
}
