/*
 * Extends the tool-bar module form with a choice between an internal clock and one fed through the
 * clock pin. The combo box is built through the initAdditionalClockComponents hook, which the
 * internal-clock form calls right after laying out the period row, so the clock source row sits
 * directly below it.
 */
package quasaNex;

import core.ModuleWithExternalClock;

import javax.swing.JComboBox;

public class ConfGuiModuleWithExternalClock extends ConfGuiModuleWithToolBar {
   private JComboBox<String> clockSourceComboBox;

   public ConfGuiModuleWithExternalClock(ModuleWithExternalClock module) {
      super(module);
   }

   public ModuleWithExternalClock getBaseModule() {
      return (ModuleWithExternalClock)super.getBaseModule();
   }

   protected void initComponents() {
      super.initComponents();
   }

   protected void initAdditionalClockComponents() {
      clockSourceComboBox = getNewCenteredComboBox(new String[]{"Internal", "External"});
      clockSourceComboBox.setToolTipText("Clock source (internal or via the clock pin)");
      // Choosing Internal enables the period controls and External disables them, and then the
      // change highlighting is refreshed.
      clockSourceComboBox.addActionListener(e -> {
         setPeriodEnabled(clockSourceComboBox.getSelectedItem().equals("Internal"));
         checkChanges();
      });
      getModuleGroup().gotoNextLine();
      getModuleGroup().addLabel("Clock source");
      getModuleGroup().addComponent(clockSourceComboBox);
   }

   public void updateGui() {
      // The module's clock source string is compared with the items Internal and External here and
      // in the change checks. Updates store only an external flag.
      clockSourceComboBox.setSelectedItem(getBaseModule().getClockSource());
      super.updateGui();
   }

   protected boolean updateElementData() {
      getBaseModule().setClockExternal(clockSourceComboBox.getSelectedItem().equals("External"));
      return super.updateElementData();
   }

   public void checkChanges() {
      checkChangedComponentColors(clockSourceComboBox,
              !getBaseModule().getClockSource().equals(clockSourceComboBox.getSelectedItem()));
      super.checkChanges();
   }

   protected boolean areThereChanges() {
      return !clockSourceComboBox.getSelectedItem().equals(getBaseModule().getClockSource()) ||
              super.areThereChanges();
   }
}
