/*
 * Base request for loading a program into a processor module. It always uses zero delay and
 * installs its own sender reaction, so any reaction a caller wants is replaced. A missing file is
 * accepted without loading anything. A target outside standby refuses the request. Subclasses
 * supply the actual loading step.
 */
package events;

import core.ModuleProcessor;
import core.SimulationStatusInformation;

import java.io.File;

import javax.swing.SwingUtilities;

public abstract class LoadProgramOperationEvent extends ModuleOperationEvent {

   private File fileToLoad;
   /**
    * Read only when the queued Swing task runs, not at construction.
    */
   protected boolean startWhenReady;

   public LoadProgramOperationEvent(ModuleProcessor module, File fileToLoadOrNull, boolean runProgramAutomaticallyWhenLoaded) {
      super(module, 0, null);
      // The success check runs when finishRequest fires the reaction. The GUI refresh and the
      // optional start are queued on the Swing event thread.
      senderReaction = (e -> {
         if (requestSuccessful) SwingUtilities.invokeLater ( () -> {
            if (getTarget().isSimGuiVisible()) getTarget().getSimGui().updateGui();
            if (startWhenReady) getTarget().startElement();
         });
      });

      this.fileToLoad = fileToLoadOrNull;
      this.startWhenReady = runProgramAutomaticallyWhenLoaded;
   }

   @Override
   public ModuleProcessor getTarget() { return (ModuleProcessor)super.getTarget(); }

   @Override
   public void beginRequest() {
      if (fileToLoad == null) { // Cannot load anything because no file is given -> only set the status to ready
         finishRequest(true);
      } else if (getTarget().isStandby()) {
         loadProgramFile(fileToLoad);
      } else {
         finishRequest(false);   // cannot load if the processor is not in standby mode
      }
   }

   @Override
   public void finishRequest(boolean accepted) {
      // READY is set before the parent's finishRequest, so the sender reaction and the target's
      // completion hook already see the new status.
      if (accepted) {
         getTarget().setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);
      }
      super.finishRequest(accepted);
   }

   public abstract void loadProgramFile(File fileToLoad);

}
