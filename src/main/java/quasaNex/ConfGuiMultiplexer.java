/*
 * Configures a multiplexer through the inherited N-inputs form, allowing from 1 to 6 selection
 * inputs and naming them with the qualifier selection. Only the module type and these limits are
 * defined here.
 */
package quasaNex;

import modules.ModuleMultiplexer;

public class ConfGuiMultiplexer extends ConfGuiModuleNInputs {
   private static final int MIN_NUMBER_SELECTION_INPUTS = 1;
   private static final int MAX_NUMBER_SELECTION_INPUTS = 6;
   private static final String MULTIPLEXER_SELECTION_INPUT = "selection";

   public ConfGuiMultiplexer(ModuleMultiplexer module) {
      super(module);
   }

   public ModuleMultiplexer getBaseModule() {
      return (ModuleMultiplexer)super.getBaseModule();
   }

   public String getInputNameQualifier() {
      return MULTIPLEXER_SELECTION_INPUT;
   }

   public int getMinNInputs() {
      return MIN_NUMBER_SELECTION_INPUTS;
   }

   public int getMaxNInputs() {
      return MAX_NUMBER_SELECTION_INPUTS;
   }
}
