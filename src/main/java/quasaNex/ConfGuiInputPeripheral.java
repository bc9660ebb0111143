/*
 * Configures a peripheral input module whose inputs are called ports. The port count is chosen
 * from a power-of-two list and is applied to the module when changes are saved.
 */
package quasaNex;

import modules.ModuleInputPeripheral;

public class ConfGuiInputPeripheral extends ConfGuiModuleNInputs {

	/**
	 * These bounds and the limits from getMinNInputs and getMaxNInputs line up: 1 and 64 are 2 to
	 * the power 0 and 6.
	 */
	private static final int MIN_NUMBER_ADDRESS_INPUTS = 0;
	private static final int MAX_NUMBER_ADDRESS_INPUTS = 6;
	private static final String PERIPHERAL_PORT_INPUT = "port";
	
	public ConfGuiInputPeripheral(ModuleInputPeripheral module) {
		super(module);
	}

	@Override
	public ModuleInputPeripheral getBaseModule() {
		return (ModuleInputPeripheral)super.getBaseModule();
	}

	//******************************************************************************************
	// Abstract methods specific for peripheral input
	//******************************************************************************************

	@Override
	public String getInputNameQualifier() {
		return PERIPHERAL_PORT_INPUT;
	}
	
	@Override
	public int getMinNInputs() {
		return 1;
	}

	@Override
	public int getMaxNInputs() {
		return 64;
	}
	
	@Override
	public Integer [] getIntegerNInputs() {
		return getIntegerPowerOf2Array(MIN_NUMBER_ADDRESS_INPUTS, MAX_NUMBER_ADDRESS_INPUTS);
	}
	
	//******************************************************************************************
	// Configuration processes
	//******************************************************************************************
	
	@Override
	protected boolean updateElementData() {
		// The port count goes to the module before the inherited update runs; unboxing a null
		// selection would throw NullPointerException.
		getBaseModule().changeNInputs((int) (Integer) numberOfInputsComboBox.getSelectedItem());
		return super.updateElementData();
	}
	
}
