package events;

import core.IAlarmable;

// An action that is performed when executed, unless it has been disabled.
public abstract class RunningEvent implements Runnable, IAlarmable {

   boolean enable = true;

   public void disable() { enable = false; }

   @Override
   public void run() { if (enable) perform(); }

   @Override
   public void execute() { run(); }

   protected abstract void perform();
}
