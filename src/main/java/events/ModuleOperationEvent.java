/*
 * Common base for the module operation requests (pause, stop, suspend, load). It adds no
 * behaviour, and its two-argument constructor uses zero delay.
 */
package events;

import core.ModuleWithToolBar;

public abstract class ModuleOperationEvent extends MessageEvent {

   public ModuleOperationEvent(ModuleWithToolBar target, long time, SenderReactionWhenRequestFinishes senderReaction) {
      super(target, time, senderReaction);
   }

   public ModuleOperationEvent(ModuleWithToolBar target, SenderReactionWhenRequestFinishes senderReaction) {
      this (target, 0, senderReaction);
   }

}
