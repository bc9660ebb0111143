/*
 * Adds auto start and simulation master check boxes to the internal-clock form and mirrors them to
 * and from the tool-bar module. Each box refreshes the change highlighting when clicked. Each
 * override handles both boxes before calling the superclass, so the boxes are loaded, stored and
 * compared alongside the period field.
 */
package quasaNex;

import core.ModuleWithToolBar;

import javax.swing.JCheckBox;

public class ConfGuiModuleWithToolBar extends ConfGuiModuleWithInternalClock {
   protected JCheckBox autoStartCheckBox;
   protected JCheckBox simulationMasterCheckBox;

   public ConfGuiModuleWithToolBar(ModuleWithToolBar module) {
      super(module);
   }

   public ModuleWithToolBar getBaseModule() {
      return (ModuleWithToolBar)super.getBaseModule();
   }

   protected void initComponents() {
      super.initComponents();

      autoStartCheckBox = new JCheckBox();
      autoStartCheckBox.addActionListener(e -> checkChanges());
      moduleGroup.gotoNextLine();
      moduleGroup.addLabel("Auto start");
      moduleGroup.addComponent(autoStartCheckBox);

      simulationMasterCheckBox = new JCheckBox();
      simulationMasterCheckBox.addActionListener(e -> checkChanges());
      // No gotoNextLine call comes before this separator, so simulation master follows auto start
      // on the same line.
      moduleGroup.addHorizontalSeparator();
      moduleGroup.addLabel("Simulation master");
      moduleGroup.addComponent(simulationMasterCheckBox);
   }

   public void updateGui() {
      ModuleWithToolBar module = getBaseModule();
      autoStartCheckBox.setSelected(module.isAutoStart());
      simulationMasterCheckBox.setSelected(module.isSimulationMaster());
      super.updateGui();
   }

   protected boolean updateElementData() {
      ModuleWithToolBar module = getBaseModule();
      module.setAutoStart(autoStartCheckBox.isSelected());
      module.setSimulationMaster(simulationMasterCheckBox.isSelected());
      return super.updateElementData();
   }

   public void checkChanges() {
      ModuleWithToolBar module = getBaseModule();
      // Opacity tracks the changed state, so a box paints its background, and with it the change
      // colour, only when it differs from the module.
      autoStartCheckBox.setOpaque(autoStartCheckBox.isSelected() != module.isAutoStart());
      checkChangedComponentColors(autoStartCheckBox,
              autoStartCheckBox.isSelected() != module.isAutoStart());
      simulationMasterCheckBox.setOpaque(
              simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
      checkChangedComponentColors(simulationMasterCheckBox,
              simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
      super.checkChanges();
   }

   protected boolean areThereChanges() {
      ModuleWithToolBar module = getBaseModule();
      // Each box is compared with the module value, and either difference reports a change before
      // the inherited checks run.
      boolean changedAutoStart = module.isAutoStart() != autoStartCheckBox.isSelected(),
         changedSimulationMaster = module.isSimulationMaster() !=
                                   simulationMasterCheckBox.isSelected();
      return changedAutoStart || changedSimulationMaster || super.areThereChanges();
   }
}
