/*
 * Models a bank of push buttons as one output pin, where each bit stands for one button.
 * setValueBit and clearValueBit set or clear a single bit of the shared value under the object
 * lock, then schedule the whole value onto the pin after the module delay. update is empty, so the
 * output changes only through those two methods. The simulation GUI and its Swing buttons come
 * from getNewSimGui and getNewButton.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiPushButtons;

import exceptions.SJsonParserException;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import pins.OutPin;

import cynoTor.SimGuiPushButtons;

public class ModulePushButtons
 extends ModuleHighLowColors
{
  private static final String MODULE_PUSH_BUTTONS_NAME="Push buttons";

  /**
   * Its width equals the module's bit count, and changeElementNBits keeps the two in step.
   */
  protected OutPin outPin;  // pin de salida.

//---------------------------------------------------------------------------

  public ModulePushButtons() {this(MODULE_PUSH_BUTTONS_NAME,1,"Red","Black");}
//---------------------------------------------------------------------------

 public ModulePushButtons(String name,int nBits,String highColor,String lowColor)
  {
    super(name,nBits,highColor,lowColor);
    outPin=new OutPin(this,"OUT",nBits);
  } // ModulePushButtons
//---------------------------------------------------------------------------

 public ModulePushButtons(JsonObjectValue jsonObjectValue) throws SJsonParserException
  {
    super(jsonObjectValue);
    outPin=new OutPin(this,jsonObjectValue.getObjectFieldValue("outPin"));
  } // ModulePushButtons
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
    // Every button starts released, so the output value begins at 0; resetSim does the same.
    value=0;
  } // initTransientData
//---------------------------------------------------------------------------

 @Override
 public void resetSim()
  {
    super.resetSim();
    value=0;
  } // resetSim
//---------------------------------------------------------------------------

 @Override
 protected ConfGuiPushButtons getNewConfigGui() {return new ConfGuiPushButtons(this);}
 /**
  * The cast relies on the configuration GUI being the one built by getNewConfigGui above.
  */
 @Override
 public ConfGuiPushButtons getConfigGui() {return (ConfGuiPushButtons)super.getConfigGui();}
//---------------------------------------------------------------------------

 @Override
 protected SimGuiPushButtons getNewSimGui() {return new SimGuiPushButtons(this);}
 @Override
 public SimGuiPushButtons getSimGui() {return (SimGuiPushButtons)super.getSimGui();}
//---------------------------------------------------------------------------

 @Override
 public AbstractButton getNewButton()
  {
   AbstractButton button;
    // Zero insets let many buttons fit side by side in a narrow panel.
    button=new JButton();
    // margen interior nulo para poder meter más botones en la misma superficie.
    button.setMargin(new Insets(0,0,0,0));   
    return button;
  } // getNewButton
//---------------------------------------------------------------------------
 
 @Override
 public String getNBitsName() {return "push buttons";}
//---------------------------------------------------------------------------

 @Override
 public void changeElementNBits(int nBits)
  {
    super.changeElementNBits(nBits);
    // The pin is resized as well, so its width keeps matching the number of buttons.
    outPin.changeElementNBits(nBits);
  }  // changeElementNBits
//---------------------------------------------------------------------------

 synchronized public void setValueBit(int bitNo)
  {
   // Only bit bitNo changes. For example, value 0b001 with bitNo 2 becomes 0b101. Synchronization
   // keeps two buttons changing at once from losing an update.
   value|=(1<<bitNo);
   outPin.setPinValueAfterDelay(value,getSimulationModuleDelay());
  }  // setValueBit
//---------------------------------------------------------------------------

 synchronized public void clearValueBit(int bitNo)
  {
    // Only bit bitNo is cleared. For example, value 0b101 with bitNo 0 becomes 0b100, and that
    // full value is what goes to the pin.
    value&=~(1<<bitNo);
    outPin.setPinValueAfterDelay(value,getSimulationModuleDelay());
  }  // clearValueBit
//---------------------------------------------------------------------------

 @Override
 synchronized public void update() {}
//---------------------------------------------------------------------------

}   // class ModulePushButtons
