package events;

public class ModuleEvent extends SimulationEvent {

   protected RunningEvent runningEvent;  // An event to be run at the execution time

   public ModuleEvent(core.Module target, long executionTime, RunningEvent eventToExecute) {
      super(target, executionTime);
      runningEvent = eventToExecute;
   }

   @Override
   public core.Module getTarget() { return (core.Module)super.getTarget(); }

   @Override
   public void execute() {
      runningEvent.execute();
   }
}
