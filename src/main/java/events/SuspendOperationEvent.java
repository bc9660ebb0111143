/*
 * Suspend request for a toolbar module, where the target begins the suspension. On completion its
 * suspend hook runs before an accepted request sets the suspended flag.
 */
package events;

import core.ModuleWithToolBar;

public class SuspendOperationEvent extends ModuleOperationEvent {

   public SuspendOperationEvent(ModuleWithToolBar target, long time, SenderReactionWhenRequestFinishes senderReaction) {
      super(target, time, senderReaction);
   }

   public SuspendOperationEvent(ModuleWithToolBar target, SenderReactionWhenRequestFinishes senderReaction) {
      this (target, 0, senderReaction);
   }

   @Override
   public void beginRequest () {
      getTarget().beginSuspendRequest(this);
   }

   @Override
   public void finishRequest(boolean accepted) {
      getTarget().whenSuspendRequestFinishes(this, accepted);
      // Unlike pause and stop, this sets a flag rather than a simulation status.
      if (accepted) {
         getTarget().setSuspended(true);
      }
      super.finishRequest(accepted);
   }

}
