/*
 * Zero-delay event that applies a new line count and words-per-block value to a direct-mapped
 * cache when executed. The change therefore takes effect at its place in the event order rather
 * than immediately.
 */
package events;

import extensions.memories.ModuleExtensionDirectMappedCache;

public class UpdateCacheSettingsEvent extends SimulationEvent {

   protected int newNLines;
   protected int newBlockNWords;

   public UpdateCacheSettingsEvent(ModuleExtensionDirectMappedCache cache, int newNLines, int newBlockNWords) {
      super(cache, 0);
      this.newNLines = newNLines;
      this.newBlockNWords = newBlockNWords;
   }

   @Override
   public ModuleExtensionDirectMappedCache getTarget() { return (ModuleExtensionDirectMappedCache)super.getTarget(); }

   @Override
   public void execute() { getTarget().updateCacheSettingsByEvent(newNLines, newBlockNWords); }
}
