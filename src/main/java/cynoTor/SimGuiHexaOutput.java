/*
 * Read-only hexadecimal view of an output module: initComponents locks the inherited hex field,
 * and each updateGui refills it from the module's value before running the inherited update.
 */
package cynoTor;

import modules.ModuleHexaOutput;

public class SimGuiHexaOutput extends SimGuiHexaInOut
{
	public SimGuiHexaOutput(ModuleHexaOutput _baseModule)
	{
		super(_baseModule);
	}
	
	@Override
	protected void initComponents()
	{
		super.initComponents();
		valueHexField.setEditable(false);
	}
	
	@Override
	public ModuleHexaOutput getBaseModule()
	{
		return (ModuleHexaOutput) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		writeValueHexField(getBaseModule().getValue());
		super.updateGui();
	}
}
