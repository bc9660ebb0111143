/*
 * Produces a reset pulse on one output pin. The first update drives 0 at once and queues another
 * update; the second drives maxValueNBits after the module delay. value tracks the step: -1 before
 * the first update, 0 after it, and afterwards it matches neither case, so later updates change
 * nothing.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

public class ModuleReset
 extends core.Module
{
  private static final String MODULE_RESET_NAME="Reset";
  protected OutPin outPin; 

  /**
   * -1 means no update has run yet. initTransientData and resetSim restore it, so every run
   * repeats the pulse.
   */
  private int value;  
//---------------------------------------------------------------------------

 public ModuleReset() {this(MODULE_RESET_NAME,1);}
//---------------------------------------------------------------------------

 public ModuleReset(String name,int nBits)
  {
    super(name,nBits);
    outPin=new OutPin(this,"OUT",nBits);
  } // ModuleReset
//---------------------------------------------------------------------------

 public ModuleReset(JsonObjectValue jsonObjectValue) throws SJsonParserException
  {
    super(jsonObjectValue);
    outPin=new OutPin(this,jsonObjectValue.getObjectFieldValue("outPin"));
  } // ModuleReset
//---------------------------------------------------------------------------

 @Override
 public void savePersistentData(JsonGenerator jGen)
  throws IOException
  {
    super.savePersistentData(jGen);
    outPin.save(jGen,"outPin");
  } // savePersitentData
//---------------------------------------------------------------------------

 @Override
 protected void initTransientData()
  {
    super.initTransientData();
    value=-1;
  } // initTransientData
//---------------------------------------------------------------------------

 @Override
 public void resetSim()
  {
    super.resetSim();
    value=-1;
  } // resetSim
//---------------------------------------------------------------------------

 @Override
 public boolean canChangeElementNBits() {return false;}
//---------------------------------------------------------------------------

 @Override
 public void update()
  {
    switch (value)
     {
      case -1: value=0;
               outPin.setPinValueNow(value);
               // Queues the update that moves the output from 0 to the high level.
               addUpdateEvent(0);
               break;
      case 0:  value=maxValueNBits;
               // The delay means the low level lasts at least the module's simulation delay.
               outPin.setPinValueAfterDelay(value,getSimulationModuleDelay());
               break;
     }
  } // update
//---------------------------------------------------------------------------

}  // Class ModuleReset
