/*
 * Simulation GUI for a hex input module whose output either drives the typed value or sits in
 * tristate. The toggle button stores the tristate flag in the module, then defers updateGui and
 * checkChanges to a later event-queue turn. updateGui reads the flag back to set the button, label
 * and field, showing Z and locking the field in tristate. checkChanges parses the field and pushes
 * only in-range values to the module.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import modules.ModuleHexaInput;

public class SimGuiHexaInput extends SimGuiHexaInOut
{
	private static final String INPUT_ENABLED = "Output enabled";
	private static final String INPUT_TRISTATE = "Output in Tristate";
	private static final String INPUT_Z = "Z";
	private JButton outputEnableButton;
	private JLabel outputEnableLabel;

	public SimGuiHexaInput(ModuleHexaInput _baseModule)
	{
		super(_baseModule);
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();
		// In tristate the field is disabled, so the Z it holds is drawn in red.
		valueHexField.setDisabledTextColor(Color.RED);
		
		outputEnableButton = new JButton();
		outputEnableButton.setMargin(new Insets(0, 0, 0, 0));
		outputEnableButton.setSelectedIcon(AbstractGui.ButtonColorIcons.getImageIcon("Red"));
		outputEnableButton.setIcon(AbstractGui.ButtonColorIcons.getImageIcon("Black"));
		outputEnableButton.addActionListener((ActionEvent event) ->
		{
			// A plain JButton does not change its selected state on click, so isSelected still
			// holds !isTristate from the last updateGui. Passing it flips the tristate flag, and
			// updateGui then sets the selection to match.
			getBaseModule().setTristate(outputEnableButton.isSelected());
			SwingUtilities.invokeLater(() -> 
			{
				updateGui();
				checkChanges();
			});
		});
		
		outputEnableLabel = new JLabel();
		
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(outputEnableButton);
		getMainPanel().addComponent(outputEnableLabel);
	}
	
	@Override
	public ModuleHexaInput getBaseModule()
	{
		return (ModuleHexaInput) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		boolean isTristate = getBaseModule().isTristate();
		outputEnableButton.setSelected(!isTristate);
		outputEnableLabel.setText(isTristate ? INPUT_TRISTATE : INPUT_ENABLED);
		valueHexField.setEnabled(!isTristate);
		valueHexField.setEditable(!isTristate);
		if (isTristate)
		{
			valueHexField.setText(INPUT_Z);
			outputEnableButton.requestFocusInWindow();
		}
		else
		{
			writeValueHexField(getBaseModule().getValue());
			valueHexField.requestFocusInWindow();
		}
		super.updateGui();
	}

	@Override
	public void checkChanges()
	{
		// The check is skipped in tristate, where the field holds Z rather than a number.
		if (outputEnableButton.isSelected())
		{
			// -1 stays as the result when parsing fails, and it also covers negative input such as
			// "-1"; both fail the range check.
			long value = -1;
			try { value = Long.parseLong(valueHexField.getText(), 16); } catch (NumberFormatException e) { }
			// With 2 digits the limit is 255, so "1FF" (511) is rejected: the field is marked
			// invalid and the module keeps its previous value.
			boolean validValue = value >= 0 && value <= (1L << (getBaseModule().getNHexaDigits() * 4)) - 1;
			if(validValue)
			{
				getBaseModule().setValue((int) value);
			}
			checkValidComponentColors(valueHexField, validValue);
		}
	}
}
