/*
 * Request-style simulation event sent to a toolbar module. On execution the target either accepts
 * it, which calls beginRequest, or refuses it as busy. The default beginRequest accepts at once.
 * finishRequest records the outcome, runs the optional sender reaction, then tells the target the
 * request is over.
 */
package events;

import core.ModuleWithToolBar;

public abstract class MessageEvent extends SimulationEvent {

   // Specifies how the sender reacts when the target (= the Module) accepts or refuses the request
   protected SenderReactionWhenRequestFinishes senderReaction;
   protected boolean requestSuccessful;

   public MessageEvent(ModuleWithToolBar module, long time, SenderReactionWhenRequestFinishes senderReaction) {
      super(module, time);
      this.senderReaction = senderReaction;
      requestSuccessful = false;
   }

   public MessageEvent(ModuleWithToolBar module, SenderReactionWhenRequestFinishes senderReaction) {
      this (module, 0, senderReaction);
   }

   @Override
   public ModuleWithToolBar getTarget() { return (ModuleWithToolBar)super.getTarget(); }

   public boolean wasRequestSuccessful() { return requestSuccessful; }

   @Override
   public void execute() {
      // A refusal still goes through finishRequest, so the sender reaction runs and the target is
      // notified.
      if (getTarget().acceptRequestIfNotBusy(this)) {
         beginRequest();
      } else {
         finishRequest(false);   // will end immediately
      }
   }

   public void beginRequest() { finishRequest(true); }
   public void finishRequest(boolean accepted) {
      requestSuccessful = accepted;
      if (senderReaction != null) {
         senderReaction.execute(this);
      }
      getTarget().requestExecutionHasFinished(this);
   }

}
