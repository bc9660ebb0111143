/*
 * Scheduled clock edge for a module with an internal clock. When executed it delivers the stored
 * clock value, unless cancel was called first. This lets an event that is already scheduled be
 * disabled.
 */
package events;

import core.ModuleWithInternalClock;

public class SimulationTimeClockEvent extends SimulationEvent {

   protected boolean cancelled;
   protected int newClockValue;

   public SimulationTimeClockEvent(ModuleWithInternalClock module, int newClockValue, long timeToExecute) {
      super(module, timeToExecute);
      this.newClockValue = newClockValue;
      this.cancelled = false;
   }

   @Override
   public ModuleWithInternalClock getTarget() { return (ModuleWithInternalClock)super.getTarget(); }

   public void cancel() { cancelled = true; }

   @Override
   public void execute() {
      if (!cancelled) {
         getTarget().clockEventHasOccurred(newClockValue);
      }
   }
}
