/*
 * Scheduled change of an output pin's drive strength. It is built with a delay from the current
 * simulation time, and when executed it sets the stored strength on the target pin right away.
 */
package events;

import pins.MultiModeOutPin;
import pins.Pin;

public class MultiModeOutPinSetStrengthEvent extends SimulationEvent {

   private Pin.PinValueStrength newPinStrength;

   public MultiModeOutPinSetStrengthEvent(MultiModeOutPin outPin, Pin.PinValueStrength pinStrength, long timeToSet) {
      super(outPin, timeToSet);
      newPinStrength = pinStrength;
   }

   @Override
   public MultiModeOutPin getTarget() { return (MultiModeOutPin)super.getTarget(); }

   @Override
   public void execute() {
      getTarget().setCurrentStrengthNow(newPinStrength);
   }
}
