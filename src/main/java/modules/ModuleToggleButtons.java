/*
 * Module whose bits are shown as Swing toggle buttons, reusing the push-button module's
 * construction and JSON loading while supplying its own GUI type, button factory and display name.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import cynoTor.SimGuiToggleButtons;

public class ModuleToggleButtons
	extends ModulePushButtons
{
	private static final String MODULE_TOGGLE_BUTTONS_NAME = "Toggle buttons";

	//---------------------------------------------------------------------------------------------
	public ModuleToggleButtons(String name, int nBits, String highColor, String lowColor)
	{
		super(name, nBits, highColor, lowColor);
	}

	public ModuleToggleButtons()
	{ this(MODULE_TOGGLE_BUTTONS_NAME, 1, "Red", "Black"); }

	//---------------------------------------------------------------------------------------------

	public ModuleToggleButtons(JsonObjectValue jsonObjectValue)
		throws SJsonParserException
	{
		super(jsonObjectValue);
	}

	protected SimGuiToggleButtons getNewSimGui()
	{
		return new SimGuiToggleButtons(this);
	}

	@Override
	public SimGuiToggleButtons getSimGui()
	{
		// Narrows the inherited GUI; the cast throws ClassCastException if that GUI is not a
		// SimGuiToggleButtons.
		return (SimGuiToggleButtons) super.getSimGui();
	}

	public AbstractButton getNewButton()
	{
		// A JToggleButton stays selected between clicks, unlike a plain push button.
		JToggleButton button = new JToggleButton();
		// Zero margins keep the button no larger than its content needs.
		button.setMargin(new Insets(0,0,0,0));
		return button;
	}

	@Override
	public String getNBitsName()
	{
		return "toggle buttons";
	}
}
