/*
 * Drives a clock output in wall-clock milliseconds from its own daemon thread instead of
 * simulation events. startModuleWithToolBar starts that thread, or wakes it when resuming. Pause
 * and suspend requests set clockPaused and interrupt the thread so it blocks on clockThreadLock;
 * stop requests interrupt it and wait for it to end. Each period the thread raises the clock,
 * lowers it after half the period and counts the cycle. In step mode it pauses itself after one
 * cycle.
 */
package modules;

import JSON.JsonObjectValue;

import core.ModuleWithInternalClock;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import javax.swing.SwingUtilities;

public class ModuleRealTimeClock
 extends ModuleAbstractClock
{
  private static final int DEFAULT_REAL_TIME_CLOCK_PERIOD=1000;            // el reloj en tiempo real va como pretende el usuario
  /**
   * Also the longest single sleep in the clock task, so the thread checks its state at least this
   * often.
   */
  private static final int MIN_REAL_TIME_CLOCK_PERIOD=100;                 // no se admite ciclo de reloj de menos de 100 ms.

  private static final String MODULE_REAL_TIME_CLOCK_NAME="Real-time clock";
  
  /**
   * Null when no clock thread is held; startClock sets it, and stopClock and resetSim clear it.
   */
  protected Thread realTimeClockThread;
  /**
   * Nanoseconds spent in the current cycle, not counting paused time. getElapsedTime reports it in
   * ms capped at the period, so 1200 ms with a 1000 ms period reads as 1000.
   */
  protected long elapsedTimeNanos;
  /**
   * The clock thread waits on this monitor while paused, and startClock notifies it to resume.
   * initTransientData creates a new one.
   */
  public Object clockThreadLock;
//---------------------------------------------------------------------------

  public ModuleRealTimeClock() {this(MODULE_REAL_TIME_CLOCK_NAME,true,false,DEFAULT_REAL_TIME_CLOCK_PERIOD);}
//---------------------------------------------------------------------------

  public ModuleRealTimeClock(String name,boolean autoSimul,boolean master,int period)
   {super(name,autoSimul,master,period);}
//---------------------------------------------------------------------------

  public ModuleRealTimeClock(JsonObjectValue jsonObjectValue) throws SJsonParserException
   {super(jsonObjectValue);}
//---------------------------------------------------------------------------

  @Override
  protected void initTransientData()  
   {
     super.initTransientData();
     
     realTimeClockThread=null;
     clockThreadLock= new Object();
     clockPaused=false;
     elapsedTimeNanos=0;
   }  // initTransientData
//---------------------------------------------------------------------------

 @Override
 public void resetSim()
  {
    super.resetSim();
    realTimeClockThread=null;
    clockPaused=false;
    elapsedTimeNanos=0;
  }  // resetSim
//---------------------------------------------------------------------------

  @Override
  public void prepareAndStartElement(boolean startWhenPrepared) {super.prepareAndStartElement(startWhenPrepared);}
//---------------------------------------------------------------------------

  @Override
  public void startModuleWithToolBar(boolean resume)
   {
    super.startModuleWithToolBar(resume);
    startClock(resume);
   }  // startModuleWithToolBar
//---------------------------------------------------------------------------

  protected Runnable getClockTask()
   {
    return () ->   // tarea del reloj.
     {
       // Start of the current sleep chunk. It is taken again after the pause wait, so time spent
       // blocked does not count toward the cycle.
       long markTime=System.nanoTime();
       int t;
       
       // The thread enables itself; stopClock ending the loop relies on clear of this flag.
       clockEnabled=true;
       clockPaused=false;
       while (clockEnabled)
        {
          // t is the ms left in the cycle, recomputed after each chunk from clockPeriod, so a
          // changed period takes effect within the running cycle.
          t=clockPeriod;
          while ((t>0) && clockEnabled)
           {
             try
              {
                synchronized (clockThreadLock)
                 {
                   // It loops instead of waiting once, so a spurious wakeup or an interrupt while
                   // still paused goes back to waiting.
                   while (clockEnabled && clockPaused) try {clockThreadLock.wait();} catch (InterruptedException ex) {}
                 }

                if (clockEnabled)
                 {
                   // The rising edge happens only at the first chunk of a cycle with the clock
                   // low, and elapsed time restarts there. The falling edge follows once half the
                   // period has passed: with clockPeriod 1000, the clock goes low when elapsed
                   // reaches 500 ms.
                   if ((t==clockPeriod) && !isClockUp()) 
                    {
                      elapsedTimeNanos=0;
                      changeClockValueNow(1);
                    }
                   else if (((elapsedTimeNanos/1000000)>=(clockPeriod>>>1)) && isClockUp()) changeClockValueNow(0);
                   markTime=System.nanoTime();
                   // Sleeps at most 100 ms at a time, so the half-period check and the
                   // elapsed-time display run at least that often. A 1000 ms period takes about
                   // ten chunks; with t at 40, the last chunk sleeps 40.
                   int ti=Math.min(t,MIN_REAL_TIME_CLOCK_PERIOD);
                   Thread.sleep(ti);
                 }
              }
             catch (InterruptedException ex)
              {if (!clockEnabled) break;}

             // This also runs after an interrupted sleep, so the partial chunk still counts toward
             // the cycle.
             elapsedTimeNanos+=System.nanoTime()-markTime;
             t=clockPeriod-(int)(elapsedTimeNanos/1000000);
             // The shown time is clockPeriod minus t, capped at clockPeriod because t can drop
             // below 0 after the last chunk.
             if (getTrueSimGui()!=null) getSimGui().showElapsedTime(Math.min(clockPeriod,(clockPeriod-t)));
           }  // while ((t>0) && clockEnabled)

          if (clockEnabled)
           {
             // A cycle is counted only when it ran to the end with the clock still enabled; a stop
             // mid-cycle adds nothing.
             cycles++;  // se completó un ciclo de reloj
             if (getTrueSimGui()!=null) SwingUtilities.invokeLater(()->{getSimGui().updateCycles();});
           }

          // In free-running mode the next cycle starts straight away.
          if (!stepMode && clockEnabled) continue;
          else if (stepMode)
           {
             // In step mode, after one full cycle the thread pauses itself. It then blocks in the
             // lock wait at the start of the next cycle until startClock resumes it.
             clockPaused=true;
             stepMode=false;
             // El ciclo de reloj está completo ahora, no puede estar en nivel alto.
             changeClockValueNow(0);   
             setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
              // si es maestro, informar al resto de elementos para que se pausen
              if (isCurrentSimulationMaster()) applicationController.suspendModulesWithToolBar(this);
           }

        }  // while (clockEnabled)

       // Reached once clockEnabled is false: the output is left low and the stop path runs before
       // the thread ends.
       changeClockValueNow(0);
       stopClock();
       elapsedTimeNanos=0;
     };  //  thread
     
   }  // getClockTask
//---------------------------------------------------------------------------

  @Override
  public void setNextClockEvent() {}
//---------------------------------------------------------------------------

  protected void startClock(boolean resume)
   {
     startClock();
     clockPaused=false;
     // Resuming only notifies the thread already waiting on clockThreadLock. Otherwise a new
     // daemon thread starts, which does not keep the JVM running.
     if (resume) synchronized (clockThreadLock){clockThreadLock.notify();}  // reanuda el hilo del reloj.
     else
      {
        realTimeClockThread=new Thread(getClockTask());
        realTimeClockThread.setDaemon(true);
        realTimeClockThread.start();
      }  // else
   }  // startClock
//---------------------------------------------------------------------------

  @Override
  protected void stopClock()
   {
     super.stopClock();
     Thread clockThread=realTimeClockThread;  // the clock thread itself clears the field when it ends
     if (clockThread!=null)
      {
        // Puede estar suspendido en la epera de reanudación o en el sueño de un ciclo del reloj.
        clockThread.interrupt();
        // Waits up to 500 ms for the thread to end, then drops the reference whether or not it
        // ended.
        try {clockThread.join(500);} catch (InterruptedException ex) {}
        realTimeClockThread=null;
      } // if (realTimeClockThread!=null)
   }  // stopClock
//---------------------------------------------------------------------------

  protected void pauseClock()
   {
     if (realTimeClockThread!=null)
      {
       // The flag is set before the interrupt, so the woken thread blocks in the wait at the top
       // of its loop instead of sleeping again.
       clockPaused=true;
       // Puede estar suspendido en la epera de reanudación o en el sueño de un ciclo del reloj.
       realTimeClockThread.interrupt();
      }   // if (realTimeClockThread!=null)
   }  // pauseClock
//---------------------------------------------------------------------------

  @Override
  public int getMinimumPeriod() {return MIN_REAL_TIME_CLOCK_PERIOD;}
//---------------------------------------------------------------------------

  @Override
  public int getDefaultPeriod() {return DEFAULT_REAL_TIME_CLOCK_PERIOD;}
//---------------------------------------------------------------------------

  @Override
  public ModuleWithInternalClock.ClockPeriodUnitsTypes getClockPeriodUnits() {return ModuleWithInternalClock.ClockPeriodUnitsTypes.REAL_TIME_UNITS;}
//---------------------------------------------------------------------------

  @Override
  synchronized public long getElapsedTime() {return ((elapsedTimeNanos/1000000)>clockPeriod)?clockPeriod:(elapsedTimeNanos/1000000);}
//---------------------------------------------------------------------------

  @Override
  public void clockHasChanged(int newClockValue)
   throws SException
   {clockOutPin.setPinValueNow(newClockValue);}
//---------------------------------------------------------------------------

  @Override
  public void beginPauseRequest(PauseOperationEvent request)
   {
    // The clock is paused before the base pause handling runs, so no further edge is produced
    // during the request.
    pauseClock();
    super.beginPauseRequest(request);
   }  // beginPauseRequest
//---------------------------------------------------------------------------

  @Override
  public void whenPauseRequestFinishes(PauseOperationEvent request,boolean success)
   {super.whenPauseRequestFinishes(request,success);}
//---------------------------------------------------------------------------

  @Override
  public void beginSuspendRequest(SuspendOperationEvent request)
   {
    pauseClock();
    super.beginSuspendRequest(request);
   }  // beginSuspendRequest

//---------------------------------------------------------------------------

  @Override
  public void whenSuspendRequestFinishes(SuspendOperationEvent request,boolean success)
   {super.whenSuspendRequestFinishes(request,success);}
//---------------------------------------------------------------------------

  @Override
  public void beginStopRequest(StopOperationEvent request)
   {
    // The thread is stopped before the base stop handling runs.
    stopClock();
    super.beginStopRequest(request);
   }  // beginStopRequest
//---------------------------------------------------------------------------

  @Override
  public void whenStopRequestFinishes(StopOperationEvent request,boolean success)
   {super.whenStopRequestFinishes(request,success);}
//---------------------------------------------------------------------------

  @Override
  synchronized public void update() throws SException
   {
   }  // update
//---------------------------------------------------------------------------
}  // class ModuleRealTimeClock
