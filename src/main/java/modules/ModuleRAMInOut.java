/*
 * Memory module with an in/out slave bus instead of a single bidirectional one; its input data bus
 * sits on the left side. The superclass builds the addressable data, and the bus is attached to it
 * afterwards and registered back with setSlaveBus. Bus settings are saved and reloaded under the
 * "bus interface" key.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionSlaveBusInOut;

import java.io.IOException;

import pins.Pin;

public class ModuleRAMInOut
 extends ModuleAbstractMemory
{

 private static final String MODULE_RAM_IN_OUT_NAME= "RAM (In + Out)";
 private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT=true;
 /**
  * Only the input bus side is fixed here.
  */
 private static final Pin.Side IN_DATA_BUS_SIDE=Pin.Side.LEFT;
 private static final int MIN_MEMORY_WORD_PART_WIDTH= 1;
//---------------------------------------------------------------------------

 public ModuleRAMInOut() {this(MODULE_RAM_IN_OUT_NAME,8,8,1,"Big-Endian");}
//---------------------------------------------------------------------------

 public ModuleRAMInOut(String name,int dataNBits,int nAddressBits,
                       int nParts,String endian)
  {
    super(name,dataNBits,nAddressBits,HAS_SUBWORD_ADDRESSING_SUPPORT,
          nParts,MIN_MEMORY_WORD_PART_WIDTH,endian);
    
    // The in/out bus is created after super, because super builds addressableData. It is then
    // registered back on that data.
    busInterface=new ModuleExtensionSlaveBusInOut(this,addressableData,IN_DATA_BUS_SIDE);
    addressableData.setSlaveBus(busInterface);
    
  }  // ModuleRAMInOut
//---------------------------------------------------------------------------

 public ModuleRAMInOut(JsonObjectValue jsonObjectValue) throws SJsonParserException
  {
    super(jsonObjectValue,HAS_SUBWORD_ADDRESSING_SUPPORT,MIN_MEMORY_WORD_PART_WIDTH);
    // This reads the bus settings from the same key that savePersistentData writes.
    busInterface=new ModuleExtensionSlaveBusInOut(this,addressableData,IN_DATA_BUS_SIDE,jsonObjectValue.getObjectFieldValue("bus interface"));
    addressableData.setSlaveBus(busInterface);
    
  }  // ModuleRAMInOut
//---------------------------------------------------------------------------

 @Override
 public void savePersistentData(JsonGenerator jGen) throws IOException
  {
   super.savePersistentData(jGen);
   // Superclass data is written first, then the bus settings.
   busInterface.save(jGen,"bus interface");
  }  // savePersistentData
//---------------------------------------------------------------------------
}  // class ModuleRAMInOut
