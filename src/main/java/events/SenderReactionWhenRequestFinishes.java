/*
 * Callback run by MessageEvent.finishRequest after the outcome is recorded; it receives the
 * finished request.
 */
package events;

@FunctionalInterface
public interface SenderReactionWhenRequestFinishes {
   void execute(MessageEvent request);
}
