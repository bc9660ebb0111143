/*
 * Scheduled write of a value to an output pin, optionally guarded by a condition.
 */
package events;

import java.util.function.Supplier;

import pins.OutPin;

public class OutPinSetValueEvent extends SimulationEvent {

   private int newPinValue;
   /**
    * Evaluated when the event executes, not when it is created, so it sees the state at execution
    * time; a false result skips the write.
    */
   protected Supplier<Boolean> conditionToCheck;

   public OutPinSetValueEvent(OutPin outPin, int pinValue, long timeToSet, Supplier<Boolean> conditionToCheckOrNull) {
      super(outPin, timeToSet);
      newPinValue = pinValue;
      conditionToCheck = conditionToCheckOrNull;
   }

   @Override
   public OutPin getTarget() { return (OutPin)super.getTarget(); }

   @Override
   public void execute () {
      if (conditionToCheck == null || conditionToCheck.get()) { // If no condition given or if condition is true
         getTarget().setPinValueNow(newPinValue);
      }
   }
}
