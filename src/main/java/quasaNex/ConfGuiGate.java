package quasaNex;

import modules.ModuleGate;

/**
 * This class represents the configuration GUI for a logic Gate.
 */
public class ConfGuiGate extends ConfGuiModuleNInputs {
    // Class private constants
    // Class private constants

    private static final int MIN_NUMBER_GATE_INPUTS = 2;
    private static final int MAX_NUMBER_GATE_INPUTS = 64;

    private static final String GATE_INPUT = "gate";


    // Constructor method
    // Constructor method


    /**
     * This constructor class builds a new ConfGuiGate object.
     * @param module Base module of the configuration GUI.
     */
    public ConfGuiGate(ModuleGate module) {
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
    public ModuleGate getBaseModule() {
        return (ModuleGate)super.getBaseModule();
    }

    /**
     * This method returns the name of the qualifier for the number of inputs.
     * @return The name of the qualifier for the number of inputs.
     */
    @Override
    public String getInputNameQualifier() { return GATE_INPUT; }

    /**
     * This method returns the minimum number of inputs allowed for this component.
     * @return The minimum number of inputs allowed for this component.
     */
    @Override
    public int getMinNInputs() { return MIN_NUMBER_GATE_INPUTS; }

    /**
     * This method returns the maximum number of inputs allowed for this component.
     * @return The maximum number of inputs allowed for this component.
     */
    @Override
    public int getMaxNInputs() { return MAX_NUMBER_GATE_INPUTS; }
}
