/*
 * Configures an output peripheral through the inherited N-outputs form with port outputs. The
 * selectable counts come from a power-of-two array built from the bounds 0 and 6, which match the
 * limits 1 and 64 (2^0 = 1, 2^6 = 64).
 */
package quasaNex;

import modules.ModuleOutputPeripheral;

public class ConfGuiOutputPeripheral extends ConfGuiModuleNOutputs {
   private static final int MIN_NUMBER_ADDRESS_OUTPUTS = 0;
   private static final int MAX_NUMBER_ADDRESS_OUTPUTS = 6;
   private static final String PERIPHERAL_PORT_OUTPUT = "port";

   public ConfGuiOutputPeripheral(ModuleOutputPeripheral module) {
      super(module);
   }

   public ModuleOutputPeripheral getBaseModule() {
      return (ModuleOutputPeripheral)super.getBaseModule();
   }

   public String getOutputNameQualifier() { return PERIPHERAL_PORT_OUTPUT; }
   public int getMinNOutputs() { return 1; }
   public int getMaxNOutputs() { return 64; }
   public Integer[] getIntegerNOutputs() {
      return getIntegerPowerOf2Array(MIN_NUMBER_ADDRESS_OUTPUTS, MAX_NUMBER_ADDRESS_OUTPUTS);
   }

   /**
    * The chosen count is applied to the module before the inherited updates run.
    */
   protected boolean updateElementData() {
      getBaseModule().changeNOutputs((Integer)numberOfOutputsComboBox.getSelectedItem());
      return super.updateElementData();
   }
}
