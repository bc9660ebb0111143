/*
 * Shows a seven-segment display module in the GUI. The number of display panels is the module's
 * bit width divided by seven. On refresh, the module's value and high-impedance flag are read, and
 * the display inside the first panel is redrawn only when a full refresh is asked for or something
 * changed. guiValue and guiHighImpedance hold what was last drawn, so they drive that change
 * check.
 */
package cynoTor;

import modules.ModuleSevenSegmentsDisplays;

public class SimGuiSevenSegments extends SimGuiHexaDisplays
{
	protected int guiValue;
	protected boolean guiHighImpedance;

	public SimGuiSevenSegments(ModuleSevenSegmentsDisplays module)
	{
		super(module);
	}

	@Override
	public ModuleSevenSegmentsDisplays getBaseModule()
	{
		return (ModuleSevenSegmentsDisplays) super.getBaseModule();
	}

	@Override
	protected SevenSegmentsDisplayPanel getNewLabelComponentPanel(int componentNumber)
	{
		return new SevenSegmentsDisplayPanel(componentNumber);
	}

	@Override
	protected int getNComponents()
	{
		// Integer division drops leftover bits: 14 bits gives 2 panels, 13 bits gives 1.
		return (getBaseModule().getElementNBits() / 7);
	}

	@Override
	public void refreshGuiComponents(boolean fullRefresh)
	{
		int value = getBaseModule().getValue();
		boolean highImpedance = getBaseModule().isHighImpedance();
		if (this.labelComponentPanels != null)
		{
			HexaDisplay sevenSegmentsDisplay = ((SevenSegmentsDisplayPanel) this.labelComponentPanels[0]).getSevenSegmentsDisplay();
			if (highImpedance)
			{
				// Segments are cleared only on entering high impedance or on a full refresh, not
				// again on each later refresh.
				if (fullRefresh || !this.guiHighImpedance)
					sevenSegmentsDisplay.clearSegments();
			} else
			{
				if (fullRefresh || this.guiHighImpedance || (value != this.guiValue))
					sevenSegmentsDisplay.setSegmentsState(value);
				// guiValue is left alone during high impedance, but on leaving it the
				// guiHighImpedance check forces a redraw anyway.
				this.guiValue = value;
			}
			this.guiHighImpedance = highImpedance;
		}
	}

	private class SevenSegmentsDisplayPanel extends HexaDisplayPanel
	{
		public SevenSegmentsDisplayPanel(int componentNumber)
		{
			super(componentNumber);
		}

		public void resetState()
		{
			getSevenSegmentsDisplay().reset(SimGuiSevenSegments.this.zColor, SimGuiSevenSegments.this.onColor);
		}

		public HexaDisplay getSevenSegmentsDisplay()
		{
			return (HexaDisplay) this.component;
		}
	}
}
