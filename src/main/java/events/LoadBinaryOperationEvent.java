/*
 * Event that loads a program file into the target ModuleProcessor as binary code, passing the
 * optional file and auto-run flag to LoadProgramOperationEvent.
 */
package events;

import core.ModuleProcessor;

import java.io.File;

public class LoadBinaryOperationEvent extends LoadProgramOperationEvent {

   public LoadBinaryOperationEvent(ModuleProcessor module, File fileToLoadOrNull, boolean runProgramAutomaticallyWhenLoaded) {
      super(module, fileToLoadOrNull, runProgramAutomaticallyWhenLoaded);
   }

   @Override
   public void loadProgramFile(File fileToLoad) {
      getTarget().loadBinaryCodeFile(fileToLoad);
   }
}
