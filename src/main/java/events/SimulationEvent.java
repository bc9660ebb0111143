/*
 * Base of all scheduled simulation events. Each one stores its target, an absolute execution time
 * equal to the current simulation time plus a delay, and an ID from the shared controller. Events
 * sort by time, with ties broken by ID. The static controller must be set before any event is
 * constructed, because the constructor reads it.
 */
package events;

import core.AbstractGui;
import core.ApplicationController;
import core.Element;

public abstract class SimulationEvent implements Comparable<SimulationEvent> {

   protected static ApplicationController applicationController = null;

   private Element eventTarget;
   protected long executionTime;
   protected long simulationEventID;

   public SimulationEvent(Element target, long delay) {
      eventTarget = target;
      executionTime = applicationController.getSimulationTime();
      // The subtraction tests for overflow without overflowing. For example, with time
      // Long.MAX_VALUE - 5 and delay 10 the sum would wrap to a negative value, so the app exits
      // instead.
      if (executionTime > Long.MAX_VALUE - delay) {
         AbstractGui.showErrorMessageWithBeep("Maximum simulation time exceeded!", "Fatal error");
         applicationController.getApplicationGui().exitApp();
      } else {
         executionTime += delay;
      }
      simulationEventID = applicationController.getNewSimulationEventID();
   }

   public static void setApplicationController(ApplicationController simulController) {
      applicationController = simulController;
   }

   public Element getTarget() { return eventTarget; }
   public long getSimulationEventID() { return simulationEventID; }
   public long getExecutionTime() { return executionTime; }
   public abstract void execute();

   @Override public final int compareTo(SimulationEvent e) { // order by execution time, then by event ID
      if (executionTime < e.executionTime) return -1;
      if (executionTime > e.executionTime) return 1;
      if (simulationEventID < e.simulationEventID) return -1;
      if (simulationEventID > e.simulationEventID) return 1;
      return 0;
   }

   @Override
   public String toString() { return this.getClass().getSimpleName(); }
}
