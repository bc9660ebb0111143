package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * Module acting as a OR gate.
 */
public class ModuleOR extends ModuleGate {

    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param elementNBits the default number of bits of the module.
     * @param defaultNInputs the default number of inputs of the module.
     */
    public ModuleOR(String name, int elementNBits, int defaultNInputs){
        super(name, elementNBits, defaultNInputs);
    }
    

    /**
     * Default constructor.
     */
    public ModuleOR() {
        this("OR", 1, 2);
    }

    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleOR(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }

    
    @Override
    protected int operation(int a, int b) {
        return a | b;
    }

    
    @Override
    protected int getInitialValue() {
        return 0;
    }
    
    
    // Object constants.
    /** Name for OR gate modules. */
    private static final String MODULE_OR_NAME = "OR";
}
