package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * Class that implements an XOR gate.
 *
 */
public class ModuleXOR extends ModuleOR {

    //---------------------------------------------------------------------
    // Private constants
    //---------------------------------------------------------------------

    /**
     * Module name 
     */
    private static final String MODULE_XOR_NAME = "XOR";

    //---------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------

   /**
     * Constructor with all parameters set
     * 
     * @param name module name
     * @param nBits number of bits
     * @param defaultNInputs number of inputs
     */
    public ModuleXOR(String name, int nBits, int defaultNInputs) {
        super(name,nBits,defaultNInputs);
    }

    /**
     * Constructor with default parameter values
     */
    public ModuleXOR() {
        this(MODULE_XOR_NAME, 1, 2);
    }
    
    /**
     * Constructor with a parsed instance
     *
     * @param jsonObjectValue
     *            Parsed json object
     * @throws exceptions.SJsonParserException if the object cannot be parsed
     */
    public ModuleXOR(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }

 
    //---------------------------------------------------------------------
    // Package methods
    //---------------------------------------------------------------------
 
   /**
     * Calculates XOR operation
     *  
     */
    protected int operation(int a, int b) {
        return a ^ b;
    }
}
