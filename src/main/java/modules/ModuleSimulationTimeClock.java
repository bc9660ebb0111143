/*
 * Clock whose period is counted in the clock's period units of simulation time rather than
 * wall-clock time. Unlike the real-time clock it creates no thread; starting the module calls the
 * inherited startClock. Each clock change passed to clockHasChanged is written straight to the
 * output pin, and a cycle is counted each time the output goes to 0. getElapsedTime always reports
 * 0.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

public class ModuleSimulationTimeClock
 extends ModuleAbstractClock
{
  private static final int DEFAULT_CLOCK_PERIOD=100;
  /**
   * Smallest period accepted, reported through getMinimumPeriod; the default period is 100.
   */
  private static final int MIN_CLOCK_PERIOD=10;
  private static final String MODULE_SIMULATION_TIME_CLOCK_NAME="Simulation-time clock";

  /**
   * Reset to 0 in both initTransientData and resetSim.
   */
  private long nextUpdateTime;  
//---------------------------------------------------------------------------

  public ModuleSimulationTimeClock() {this(MODULE_SIMULATION_TIME_CLOCK_NAME,false,false,DEFAULT_CLOCK_PERIOD);}
//---------------------------------------------------------------------------

  public ModuleSimulationTimeClock(String name,boolean autoSimul,boolean master,int period)
   {super(name,autoSimul,master,period);}
//---------------------------------------------------------------------------

  public ModuleSimulationTimeClock(JsonObjectValue jsonObjectValue) throws SJsonParserException
   {super(jsonObjectValue);}
//---------------------------------------------------------------------------

  @Override
  protected void initTransientData()
   {
     super.initTransientData();
     
     nextUpdateTime=0;
   }  // initTransientData
//---------------------------------------------------------------------------

  @Override
  public void resetSim()
   {
     super.resetSim();
     nextUpdateTime=0;
   }  // resetSim
//---------------------------------------------------------------------------

  @Override
  public void startModuleWithToolBar(boolean resume) {super.startModuleWithToolBar(resume); startClock();}
//---------------------------------------------------------------------------

  @Override
  public int getMinimumPeriod() {return MIN_CLOCK_PERIOD;}
//---------------------------------------------------------------------------

  @Override
  public int getDefaultPeriod() {return DEFAULT_CLOCK_PERIOD;}
//---------------------------------------------------------------------------

  @Override
  synchronized public long getElapsedTime() {return 0;}
//---------------------------------------------------------------------------

  @Override
  public void clockHasChanged(int newClockValue)
   throws SException
   {
     // The pin is written at once, not after a delay.
     clockOutPin.setPinValueNow(newClockValue);
     // A cycle is counted when the clock goes low, so the count rises at the end of each high
     // phase.
     if (newClockValue==0) cycles++;
   }
//---------------------------------------------------------------------------

  @Override
  synchronized public void update()
   throws SException
   {
   }  // upDate
//---------------------------------------------------------------------------

}  // class ModuleSimulationTimeClock
