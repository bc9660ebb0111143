/*
 * Stop request for a toolbar module. A module already in standby refuses; otherwise the target
 * carries out the stop. On completion the target's stop hook runs, STOPPED is set if accepted, and
 * suspension is cleared whether or not the stop was accepted, before the common outcome handling.
 */
package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

public class StopOperationEvent extends ModuleOperationEvent {

   public StopOperationEvent(ModuleWithToolBar target, long time, SenderReactionWhenRequestFinishes senderReaction) {
      super(target, time, senderReaction);
   }

   public StopOperationEvent(ModuleWithToolBar target, SenderReactionWhenRequestFinishes senderReaction) {
      this (target, 0, senderReaction);
   }

   @Override
   public void beginRequest () {
      if (getTarget().isStandby()) {
         finishRequest(false);   // cannot stop a module in standby mode, is already stopped
      } else {
         getTarget().beginStopRequest(this);
      }
   }

   @Override
   public void finishRequest(boolean accepted) {

      getTarget().whenStopRequestFinishes(this, accepted);
      if (accepted) {
         getTarget().setSimulationStatus(SimulationStatusInformation.SimulationStatus.STOPPED);
      }
      if (getTarget().isSuspended()) getTarget().setSuspended(false);

      super.finishRequest(accepted);

   }

}
