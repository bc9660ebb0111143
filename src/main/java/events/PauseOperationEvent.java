/*
 * Pause request for a toolbar module, where the target itself starts the pause. On completion the
 * target's pause hook runs first. An accepted pause then sets the status to PAUSED, before the
 * common outcome recording and sender reaction.
 */
package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

public class PauseOperationEvent extends ModuleOperationEvent {

   public PauseOperationEvent(ModuleWithToolBar target, long time, SenderReactionWhenRequestFinishes senderReaction) {
      super(target, time, senderReaction);
   }

   public PauseOperationEvent(ModuleWithToolBar target, SenderReactionWhenRequestFinishes senderReaction) {
      this (target, 0, senderReaction);
   }

   @Override
   public void beginRequest () {
      getTarget().beginPauseRequest(this);
   }

   @Override
   public void finishRequest(boolean accepted) {
      getTarget().whenPauseRequestFinishes(this, accepted);
      if (accepted) {
         getTarget().setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
      }
      super.finishRequest(accepted);
   }


}
