/*
 * Read-write memory module. The superclass holds the addressable data, and this class adds one
 * bidirectional slave-bus interface on the right side. The bus and the data are linked both ways,
 * so bus cycles read and write that data. The JSON constructor and savePersistentData use the same
 * "bus interface" key for the bus settings.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import pins.Pin;

public class ModuleRAM
 extends ModuleAbstractMemory
{
  private static final String MODULE_RAM_NAME= "RAM"; 
  private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT=true;
  
  @SuppressWarnings("FieldCanBeLocal")
  private static final Pin.Side DATA_BUS_SIDE=Pin.Side.RIGHT;
  private static final int MIN_MEMORY_WORD_PART_WIDTH= 1;
  
//---------------------------------------------------------------------------

  public ModuleRAM() {this(MODULE_RAM_NAME,16,16,2,"Big-Endian");}
//---------------------------------------------------------------------------

  public ModuleRAM(String name,int dataNBits,int nAddressBits,
                   int nParts,String endian)
   {
     // Words can be split into parts as narrow as one bit, with subword addressing enabled.
     super(name,dataNBits,nAddressBits,HAS_SUBWORD_ADDRESSING_SUPPORT,
           nParts,MIN_MEMORY_WORD_PART_WIDTH,endian);
     
     // This has to come after super, because super creates addressableData. setSlaveBus then gives
     // the data its link back to the bus.
     busInterface=new ModuleExtensionSlaveBusReadWrite(this,addressableData,DATA_BUS_SIDE);
     addressableData.setSlaveBus(busInterface);
     
   } // ModuleRAM
//---------------------------------------------------------------------------

  public ModuleRAM(JsonObjectValue jsonObjectValue) throws SJsonParserException
   {
     super(jsonObjectValue,HAS_SUBWORD_ADDRESSING_SUPPORT,MIN_MEMORY_WORD_PART_WIDTH);
     // The bus settings are restored from the same key that savePersistentData writes below.
     busInterface=new ModuleExtensionSlaveBusReadWrite(this,addressableData,DATA_BUS_SIDE,jsonObjectValue.getObjectFieldValue("bus interface"));
     addressableData.setSlaveBus(busInterface);
     
   }  // ModuleRAM
//---------------------------------------------------------------------------

  @Override
  public void savePersistentData(JsonGenerator jGen)
   throws IOException
   {
     super.savePersistentData(jGen);
     // Superclass data is written first, then the bus under the key the JSON constructor reads.
     busInterface.save(jGen,"bus interface");
   }  // savePersistentData
//---------------------------------------------------------------------------
}  // Class ModuleRAM
