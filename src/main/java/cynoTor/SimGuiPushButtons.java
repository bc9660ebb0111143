/*
 * Shows one push button per component of a ModulePushButtons module and mirrors each press into
 * the module. Pressing sets that component's value bit and begins a long-polling occurrence on the
 * application controller; releasing clears the bit and ends it. updateGui loads the high and low
 * color icons from the module's colors, and resetState puts them back on a button so its selected
 * look shows the high color.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import modules.ModulePushButtons;

public class SimGuiPushButtons extends SimGuiNLabelComponentPanels
{
	/**
	 * Shared by every panel and read in resetState, so updateGui must load them before a reset can
	 * show the module's current colors.
	 */
	protected ImageIcon highColorIcon, lowColorIcon;

	public SimGuiPushButtons(ModulePushButtons module)
	{
		super(module);
	}

	@Override
	public ModulePushButtons getBaseModule()
	{
		return (ModulePushButtons) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		ModulePushButtons module = getBaseModule();
		highColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(module.getHighColor());
		lowColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(module.getLowColor());

		super.updateGui();
	}

	@Override
	protected PushButtonPanel getNewLabelComponentPanel(int componentNumber)
	{
		return new PushButtonPanel(componentNumber);
	}

	protected class PushButtonPanel extends LabelComponentPanel
	{
		public PushButtonPanel(int buttonNumber, AbstractButton button)
		{
			super(buttonNumber, button);

			addButtonListener();
		}

		public PushButtonPanel(int buttonNumber)
		{
			this(buttonNumber, new JButton());
		}

		protected void addButtonListener()
		{
			AbstractButton button = getButton();

			button.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent evt)
				{
					// Selecting the button switches it to its selected icon, the high color, while
					// the mouse is held.
					button.setSelected(true);
					getBaseModule().setValueBit(componentNumber);
					getApplicationController().beginLongPollingOccurrence();
				}

				public void mouseReleased(MouseEvent evt)
				{
					// resetState both clears the module bit and restores the unselected look, so a
					// release undoes the whole press.
					resetState();
					getApplicationController().endLongPollingOccurrence();
				}
			});
		}

		@Override
		public void resetState()
		{
			super.resetState();

			getBaseModule().clearValueBit(this.componentNumber);

			AbstractButton button = getButton();
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setSelectedIcon(SimGuiPushButtons.this.highColorIcon);
			button.setIcon(SimGuiPushButtons.this.lowColorIcon);
			button.setSelected(false);
		}

		public AbstractButton getButton()
		{
			return (AbstractButton) this.component;
		}
	}
}
