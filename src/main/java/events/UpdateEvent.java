/*
 * Scheduled event that marks a pin-bearing element as modified when it executes after its delay.
 */
package events;

import core.ElementWithPins;

public class UpdateEvent extends SimulationEvent {

   public UpdateEvent(ElementWithPins target, long delay) {
      super(target, delay);
   }

   @Override
   public ElementWithPins getTarget() { return (ElementWithPins)super.getTarget(); }

   @Override
   public void execute() { getTarget().setModified(); }
}
