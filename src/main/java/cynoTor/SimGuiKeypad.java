package cynoTor;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import modules.ModuleKeypad;

public class SimGuiKeypad extends SimGuiModule
{
	private JButton[][] keypadButtons;

	public SimGuiKeypad(ModuleKeypad _baseModule)
	{
		super(_baseModule);
	}
	
	//// Gui functions	////
	
	@Override
	public ModuleKeypad getBaseModule()
	{
		return (ModuleKeypad) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		// Set panel layout
		ModuleKeypad module = getBaseModule();
		int numberOfLines = module.getElementNBits();
		int numberOfColumns = module.getNColumns();
		
		if (keypadButtons == null)
		{
			keypadButtons = new JButton[numberOfLines][numberOfColumns];
			for (int line = 0; line < numberOfLines; line++)
			{
				if (line > 0)
					getMainPanel().gotoNextLine(module.getKeyGap());
				for (int column = 0; column < numberOfColumns; column++)
				{
					int buttonNumber = line * numberOfColumns + column;
					JButton button = getNewButton(buttonNumber);
					// Store button
					keypadButtons[line][column] = button;
					if (column > 0)
						getMainPanel().addHorizontalGap(module.getKeyGap());
					getMainPanel().addComponent(button);
				}
			}
		}
		super.updateGui();
	}
	
	protected JButton getNewButton(int buttonNumber)
	{
		ModuleKeypad module = getBaseModule();
		// Get radix (decimal/hexadecimal) and button label
		int radix = module.getKeyNumberRadix().equals("Hexadecimal") ? 16 : 10;
		JButton button = new JButton(Integer.toString(buttonNumber, radix).toUpperCase());

		// Add mouse handler to set this value as output port and stimulate the event 
		button.addMouseListener(new MouseAdapter()
		{
			/**
			 * Sets the keypad value to the pressed button number plus one, since value equal to 0 means no press,
			 * and begins a long polling occurrence in the application controller.
			 */
			@Override
			public void mousePressed(MouseEvent evt)
			{
				try
				{
					int keyBoardValue = Integer.parseInt(((JButton) evt.getComponent()).getText(), radix) + 1;
					getBaseModule().setValue(keyBoardValue);
					getApplicationController().beginLongPollingOccurrence();
				}
				catch (NumberFormatException e)
				{
					getBaseModule().setValue(0);
				}
			}

			/**
			 * Sets the keypad value back to 0 (no press) and ends the long polling occurrence in the application
			 * controller.
			 */
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				getBaseModule().setValue(0);
				getApplicationController().endLongPollingOccurrence();
			}
		});

		// Finishes button setup
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new AbstractGui.RealDimension(module.getKeyWidth(), module.getKeyHeight()));
		
		button.setBackground(AbstractGui.BasicColors.getColor(module.getKeyColor()));
		button.setForeground(AbstractGui.BasicColors.getColor(module.getKeyNumberColor()));
		button.setSelected(false);
		return button;
	}
}
