/*
 * Load-program request whose loading step compiles the given file and then loads it. The standby
 * check, READY status and optional start come from the parent class.
 */
package events;

import core.ModuleProcessor;

import java.io.File;

public class CompileAndLoadProgramOperationEvent extends LoadProgramOperationEvent {

   public CompileAndLoadProgramOperationEvent(ModuleProcessor module, File fileToLoadOrNull,
         boolean runProgramAutomaticallyWhenLoaded) {
      super(module, fileToLoadOrNull, runProgramAutomaticallyWhenLoaded);
   }

   @Override
   public void loadProgramFile(File fileToLoad) {
      getTarget().compileAndLoadProgramFile(fileToLoad);
   }
}
