/*
 * Gives a toggle-button module push-button panels backed by JToggleButton, so each button keeps
 * its selected state. Selecting a button sets the module bit matching its number. Deselecting it
 * calls resetState. Either way the application controller is then told a polling event occurred.
 */
package cynoTor;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import modules.ModuleToggleButtons;

public class SimGuiToggleButtons extends SimGuiPushButtons
{
	public SimGuiToggleButtons(ModuleToggleButtons module)
	{
		super(module);
	}

	@Override
	public ModuleToggleButtons getBaseModule()
	{
		return (ModuleToggleButtons) super.getBaseModule();
	}

	@Override
	protected ToggleButtonPanel getNewLabelComponentPanel(int componentNumber)
	{
		return new ToggleButtonPanel(componentNumber);
	}

	protected class ToggleButtonPanel extends SimGuiPushButtons.PushButtonPanel
	{
		public ToggleButtonPanel(int buttonNumber)
		{
			super(buttonNumber, new JToggleButton());
		}

		protected void addButtonListener()
		{
			AbstractButton button = getButton();
			button.addActionListener(event -> {
																					// Action listeners run after the toggle, so
																					// isSelected gives the new state.
																					if (button.isSelected())
																					{
																						getBaseModule().setValueBit(this.componentNumber);
																					}
																					else
																					{
																						resetState();
																					}
																					// Runs after both the set and reset branches.
																					getApplicationController().notifyPollingOccurrence();
																				}
			);
		}
	}
}
