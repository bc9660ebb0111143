/*
 * Adds a clock period field to the module configuration form, with a label showing the module's
 * minimum period and a units label. Period text is read as an integer and checked against that
 * minimum before it is stored, compared or accepted, and an invalid or empty field counts as both
 * changed and invalid. After its own row it calls initAdditionalClockComponents, an empty hook
 * that subclasses override to add further clock controls.
 */
package quasaNex;

import core.ModuleWithInternalClock;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfGuiModuleWithInternalClock extends ConfGuiModule {
   protected JTextField periodTextField;
   protected JLabel periodLabel;
   protected JLabel periodUnitsLabel;

   public ConfGuiModuleWithInternalClock(ModuleWithInternalClock module) {
      super(module);
   }

   public ModuleWithInternalClock getBaseModule() {
      return (ModuleWithInternalClock)super.getBaseModule();
   }

   protected void initComponents() {
      super.initComponents();

      periodLabel = new JLabel("Clock period (>= " + getBaseModule().getMinimumPeriod() + ")");
      periodTextField = createCheckedDecimalField(6, 4);
      periodUnitsLabel = new JLabel(getBaseModule().getClockPeriodUnits().getClockPeriodUnitsName());

      moduleGroup.gotoNextLine();
      moduleGroup.addComponent(periodLabel);
      moduleGroup.addComponent(periodTextField);
      moduleGroup.addComponent(periodUnitsLabel);

      initAdditionalClockComponents();
   }

   protected void initAdditionalClockComponents() { }

   public void setPeriodEnabled(boolean periodEnabled) {
      periodLabel.setEnabled(periodEnabled);
      periodTextField.setEnabled(periodEnabled);
      periodUnitsLabel.setEnabled(periodEnabled);
   }

   public void updateGui() {
      periodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
      super.updateGui();
   }

   /**
    * An invalid period returns false before anything is stored here or in the superclass.
    */
   protected boolean updateElementData() {
      ModuleWithInternalClock module = getBaseModule();
      if (!isValidIntTextField(periodTextField, module.getMinimumPeriod())) return false;
      module.setClockPeriod(getIntTextField(periodTextField));

      return super.updateElementData();
   }

   /**
    * Text that fails the integer check is reported as changed, so it stays highlighted and keeps
    * areThereChanges true.
    */
   protected boolean hasPeriodChanged() {
      ModuleWithInternalClock module = getBaseModule();
      if (!isValidIntTextField(periodTextField, module.getMinimumPeriod())) return true;
      return module.getClockPeriod() != getIntTextField(periodTextField);
   }

   public void checkChanges() {
      checkComponentColors(periodTextField, hasPeriodChanged(),
              isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod()));
      super.checkChanges();
   }

   protected boolean areThereChanges() {
      return hasPeriodChanged() || super.areThereChanges();
   }

   /**
    * The final check repeats the minimum test on the parsed value: with a minimum of 10, a period
    * of 12 passes and 9 fails.
    */
   protected boolean areChangesValid() {
      if (periodTextField.getText().equals("")) return false;
      if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) return false;
      return super.areChangesValid() &&
         getIntTextField(periodTextField) >= getBaseModule().getMinimumPeriod();
   }
}
