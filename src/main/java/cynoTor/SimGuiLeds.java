/*
 * Shows a module's value as a row of LED radio buttons, one per bit, with bit 0 on the first
 * panel. updateGui reloads the high, low and Z colour icons from the module and sets guiValue to
 * -1, which makes the next refreshGuiComponents redraw every LED. Later refreshes only touch LEDs
 * whose bit differs from the cached guiValue. A high-impedance module instead resets all panels
 * and clears the cache.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import modules.ModuleLeds;

public class SimGuiLeds extends SimGuiNLabelComponentPanels
{
	protected ImageIcon highColorIcon;
	protected ImageIcon lowColorIcon;
	protected ImageIcon zColorIcon;
	/**
	 * Bit pattern drawn by the last refresh; -1 means unknown, so the next refresh redraws every
	 * LED.
	 */
	protected int guiValue;
	/**
	 * Whether the last refresh drew the high-impedance state, so repeated Z refreshes do no work.
	 */
	protected boolean guiHighImpedance;
	
	public SimGuiLeds(ModuleLeds _baseModule)
	{
		super(_baseModule);
	}
	
	@Override
	public ModuleLeds getBaseModule()
	{
		return (ModuleLeds) super.getBaseModule();
	}
	
	///// Setup GUI	/////
	
	@Override
	protected LedPanel getNewLabelComponentPanel(int componentNumber)
	{
		return new LedPanel(componentNumber);
	}
	
	///// Refresh GUI	/////
	
	@Override
	public void updateGui()
	{
		ModuleLeds module = getBaseModule();
		highColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getHighColor());
		lowColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getLowColor());
		zColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getZColor());
		
		guiValue = -1;
		super.updateGui();
	}
	
	@Override
	public void refreshGuiComponents(boolean fullRefresh)
	{
		int value = getBaseModule().getValue(); 
		boolean highImpedance = getBaseModule().isHighImpedance();
		if (labelComponentPanels != null)
		{
			if (highImpedance)
			{
				// Resets only on entering Z or on a full refresh; guiValue stays -1 afterwards, so
				// leaving Z redraws all LEDs.
				if (fullRefresh || !guiHighImpedance)
				{
					guiHighImpedance = highImpedance;
					resetComponents();
					guiValue = -1;
				}
			}
			else
			{
				guiHighImpedance = highImpedance;
				int auxValue = value;
				int auxGuiValue = guiValue;
				int numberOfLeds = getNComponents();
				// Example with 4 LEDs, value 0b0101 and guiValue 0b0100: only bit 0 differs, so
				// only LED 0 is changed.
				for (int i = 0; i < numberOfLeds; i++)
				{
					int ledValue = auxValue & 1; 
					if (fullRefresh || guiValue == -1 || (auxGuiValue & 1) != ledValue)
					{
						JRadioButton led = ((LedPanel)labelComponentPanels[i]).getLed();
						led.setEnabled(true);
						led.setSelected(ledValue == 1);
					}
					// The unsigned shift fills with zeros, so a negative value does not copy its
					// sign bit into higher LEDs.
					auxValue >>>= 1;
					auxGuiValue >>>= 1;
				}
				guiValue = value;
			}
		}
	}
	
	private class LedPanel extends SimGuiNLabelComponentPanels.LabelComponentPanel
	{
		/** Creates a new LED panel */
		public LedPanel(int componentNumber)
		{
			super(componentNumber, new JRadioButton());
			JRadioButton led = getLed();
			
			// A DefaultButtonModel does not toggle selection on click, so only
			// refreshGuiComponents decides whether an LED is lit.
			led.setModel(new DefaultButtonModel());
			led.setFocusPainted(false);
			led.setFocusable(false);
			led.setRequestFocusEnabled(false);
			led.setVerifyInputWhenFocusTarget(false);
			led.addMouseListener(new MouseAdapter() 
			{
				/** Keeps the LED icon unchanged while it is pressed */  
				@Override
				public void mousePressed(MouseEvent evt)
				{
					if (led.isEnabled())
					{
						if (led.isSelected())
							led.setPressedIcon(led.getSelectedIcon());
						else
							led.setPressedIcon(led.getIcon());
					}
				}
			});
		}

		@Override
		public void resetState()
		{
			super.resetState();
			JRadioButton led = getLed();
			// Uses the icons loaded in updateGui; the disabled LED shows the Z colour until a
			// non-Z refresh enables it.
			led.setSelectedIcon(highColorIcon);
			led.setIcon(lowColorIcon);
			led.setDisabledIcon(zColorIcon);
			led.setEnabled(false);
			led.setSelected(false);
		}
		
		public JRadioButton getLed()
		{
			return (JRadioButton)component;
		}
	}
}
