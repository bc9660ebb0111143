/*
 * Configures push buttons through the inherited high/low colour form, taking both the list of
 * colour names and the icon for each colour from AbstractGui.ButtonColorIcons.
 */
package quasaNex;

import core.AbstractGui;

import javax.swing.ImageIcon;

import modules.ModulePushButtons;

public class ConfGuiPushButtons extends ConfGuiHighLowColors {
   public ConfGuiPushButtons(ModulePushButtons module) {
      super(module);
   }

   public ModulePushButtons getBaseModule() {
      return (ModulePushButtons)super.getBaseModule();
   }

   public String[] getColorArray() { return AbstractGui.ButtonColorIcons.getColorArray(); }
   public ImageIcon getImageIcon(String color) {
      return AbstractGui.ButtonColorIcons.getImageIcon(color);
   }
}
