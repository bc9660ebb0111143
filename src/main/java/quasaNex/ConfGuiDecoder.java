package quasaNex;

import modules.ModuleDecoder;

/**
 * This class represents the configuration GUI for a Decoder module.
 */
public class ConfGuiDecoder extends ConfGuiModuleNInputs {
    // Class private constants
    // Class private constants

    private static final int MIN_NUMBER_ADDRESS_INPUTS = 1;
    private static final int MAX_NUMBER_ADDRESS_INPUTS = 6;

    private static final String DECODER_ADDRESS_INPUT = "address";


    // Constructor method
    // Constructor method

    /**
     * This constructor class builds a new ConfGuiDecoder object.
     * @param module Base module of the configuration GUI.
     */
    public ConfGuiDecoder(ModuleDecoder module) {
        // Executes the superclass constructor
        super(module);
    }


    // Specific module methods
    // Specific module methods

    /**
     * This method returns the base module of the configuration GUI (base host class over which this configuration GUI
     * is defined).
     * @return Base module of the configuration GUI.
     */
    @Override
    public ModuleDecoder getBaseModule() {
        return (ModuleDecoder)super.getBaseModule();
    }

    /**
     * This method returns the name of the qualifier for the number of inputs.
     * @return The name of the qualifier for the number of inputs.
     */
    @Override
    public String getInputNameQualifier() { return DECODER_ADDRESS_INPUT; }

    /**
     * This method returns the minimum number of inputs allowed for this component.
     * @return The minimum number of inputs allowed for this component.
     */
    @Override
    public int getMinNInputs() { return MIN_NUMBER_ADDRESS_INPUTS; }

    /**
     * This method returns the maximum number of inputs allowed for this component.
     * @return The maximum number of inputs allowed for this component.
     */
    @Override
    public int getMaxNInputs() { return MAX_NUMBER_ADDRESS_INPUTS; }
}
