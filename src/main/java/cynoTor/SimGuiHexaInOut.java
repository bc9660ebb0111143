/*
 * Simulation GUI base for modules that show one hexadecimal value. It lays out a "Value:" row with
 * a checked hex field and a trailing label. Subclasses get writeValueHexField, which masks and
 * zero-pads a value to the module's digit count. updateGui keeps the field width and bit label
 * matched to the module before calling the superclass.
 */
package cynoTor;

import core.AbstractGui;

import javax.swing.JLabel;
import javax.swing.JTextField;

import modules.ModuleHexaDigits;

public abstract class SimGuiHexaInOut extends SimGuiModule
{
	protected JTextField valueHexField;
	protected JLabel hLabel;

	public SimGuiHexaInOut(ModuleHexaDigits _baseModule)
	{
		super(_baseModule, false, true);
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();
		valueHexField = createCheckedHexadecimalField(getBaseModule().getNHexaDigits(), 4);
		hLabel = new JLabel();
		getMainPanel().addLabel("Value:");
		getMainPanel().addComponent(valueHexField);
		getMainPanel().addHorizontalGap(0);
		getMainPanel().addComponent(hLabel);
	} 

	@Override
	public ModuleHexaDigits getBaseModule()
	{
		return (ModuleHexaDigits) super.getBaseModule();
	}

	@Override
	public void resetSimGui()
	{
		super.resetSimGui();
		// A reset shows zero, padded to the full digit count.
		writeValueHexField(0);
	}
	
	// Writes the value, masked and zero-padded to the number of hex digits, to the text field 
	public void writeValueHexField(int value)
	{
		// The shift is done in long so that 8 digits gives 0xFFFFFFFF, which casts to int -1 and
		// keeps all 32 bits. With 2 digits the mask is 0xFF, so 0x1234 is shown from 0x34 only.
		int mask = (int) ((1L << (getBaseModule().getNHexaDigits() * 4)) - 1); 
		String valueText = AbstractGui.toHexString(value & mask);
		String fullValueText = "";
		for (int i = valueText.length(); i < getBaseModule().getNHexaDigits(); i++)
			fullValueText += "0";
		valueHexField.setText(fullValueText + valueText);
	}

	@Override
	public void updateGui()
	{
		// Columns change only when the module's digit count differs from the current width.
		if (valueHexField.getColumns() != getBaseModule().getNHexaDigits())
			valueHexField.setColumns(getBaseModule().getNHexaDigits());
		hLabel.setText("H  (" + getBaseModule().getElementNBits() + " bits)");
		super.updateGui();
	}
}
