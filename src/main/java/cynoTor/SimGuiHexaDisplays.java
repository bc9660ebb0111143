/*
 * Shows a module's value on a row of hexadecimal displays, one per digit, held in labelled panels
 * from the parent class. updateGui reloads the colours and invalidates the cached value.
 * refreshGuiComponents then redraws only the displays whose digit changed, or blanks them all
 * while the module is high-impedance.
 */
package cynoTor;

import modules.ModuleHexaDisplays;

public class SimGuiHexaDisplays extends SimGuiNLabelComponentPanels
{
  protected String zColor, onColor;

  protected int guiValue;

  protected boolean guiHighImpedance;

  public SimGuiHexaDisplays(ModuleHexaDisplays module)
  {
    super(module);
  }

  public ModuleHexaDisplays getBaseModule() {
    return(ModuleHexaDisplays)super.getBaseModule();
  }

  protected HexaDisplayPanel getNewLabelComponentPanel(int componentNumber)
  {
    return new HexaDisplayPanel(componentNumber);
  }

  protected int getNComponents() {
    // Integer division, so 16 bits at 4 bits per digit gives 4 displays.
    return getBaseModule().getElementNBits() / getBaseModule().getNBitsPerDigit();
  }

  public void updateGui() {
    ModuleHexaDisplays module = getBaseModule();
    zColor = module.getZColor(); onColor = module.getOnColor();
    // The value -1 makes the next refresh set every display.
    guiValue = -1;
    super.updateGui();
  }

  public void refreshGuiComponents(boolean fullRefresh)
  {
    int value = getBaseModule().getValue();
    boolean highImpedance = getBaseModule().isHighImpedance();
    if (labelComponentPanels != null) {
      if (highImpedance) {
        // Blanks the displays only when a full refresh is asked for or when entering high
        // impedance, not on every call.
        if (fullRefresh || !guiHighImpedance) {
          guiHighImpedance = highImpedance;
          for (int i = 0; i < labelComponentPanels.length; i++)
            ((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().clearSegments();
          guiValue = -1;
        }
      }
      else {
        guiHighImpedance = false;
        int auxValue = value, auxGuiValue = guiValue;
        // one hex digit (4 bits) per display
        for (int i = 0; i < labelComponentPanels.length; i++) {
          // Display i compares bits 4i to 4i+3; going from 0x12 to 0x13 updates only display 0.
          if (fullRefresh || guiValue == -1 ||
              (auxValue & 0xf) != (auxGuiValue & 0xf))
            ((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().setState(auxValue);
          auxValue >>>= 4;
          auxGuiValue >>>= 4;
        }
        guiValue = value;
      }
    }
  }

  public class HexaDisplayPanel extends LabelComponentPanel
  {
    public HexaDisplayPanel(int componentNumber)
    {
      // Uses the enclosing object's current colours.
      super(componentNumber, new HexaDisplay(zColor, onColor));
    }

    public void resetState()
    {
      super.resetState();
      getHexaDisplay().reset(zColor, onColor);
    }

    public HexaDisplay getHexaDisplay() {
      return(HexaDisplay)component;
    }
  }
}
