/*
 * Models an interrupt controller with rising-edge request pins, an acknowledge input, an interrupt
 * output and a tristate vector output, plus one programmable register holding a vector table base.
 * The constructors build an addressable-control extension and a slave-bus extension and link each
 * to the other, so bus reads and writes reach that register through executeReadCommand and
 * executeWriteCommand. Each update services the bus first, then runs a two-state machine. When
 * idle it scans the requests and raises INT. When serving, it drives base plus request number onto
 * the vector pins while INTA is high, and releases them when INTA drops.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionPIC;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.RisingEdgeTriggeredInPin;
import pins.TristateOutPin;

public class ModulePIC extends core.Module
{
   
   /**
    * Built after the addressable control and given it, which is why the control only gets its
    * slave bus afterwards through setSlaveBus.
    */
   protected ModuleExtensionSlaveBusReadWrite busInterface;
   protected ModuleExtensionPIC addressableControl;
   
   private static final String MODULE_PIC_NAME = "Programmable Interrupt Controller";
   
   private TristateOutPin addressPort;
   private RisingEdgeTriggeredInPin[] interrupts;
   
   private InPin intAck;
   
   private OutPin interrupt;
   
   /**
    * Becomes true when a request is found and false when an update sees INTA low; while it is true
    * the request pins are not scanned.
    */
   private boolean serving=false; // atendiendo interrupción
   /**
    * Index of the request pin being served; it is added to InterruptTableAddress to form the
    * vector.
    */
   private int intNumber=0; // numero de interrupción ocurrida
   
   
   private static final int MIN_CONTROL_WORD_PART_WIDTH=8;
   private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT=true;
   
   @SuppressWarnings("FieldCanBeLocal")   
   private static final Pin.Side DATA_BUS_SIDE=Pin.Side.RIGHT;   
   private static final int ADRRESS_CONTROL_N_BITS=1;
   
   
   protected int NInts;  // número de interrupciones
   protected int InterruptTableAddress; // dirección VECTOR_TABLE
   /**
    * Taken from the vector pins and applied as a bit mask, so the vector fits their width.
    */
   protected int NBITSMask;
   
   /**
    * These delays are passed to setPinValueAfterDelay for the vector and INT outputs;
    * initTransientData sets both again.
    */
   private int delay=3; // retardo de salida de la dirección.
   private int intdelay=2; // retardo en señales de interrupción.
   
   private static final int N_INTERRUPTS=8;
   
   
//---------------------------------------------------------------------------
   
   public ModulePIC() {this(MODULE_PIC_NAME,8,1,1,"Big-Endian");}
//---------------------------------------------------------------------------
   
   public ModulePIC(String name,int dataNBits,int nAddressBits,int nParts,String endian)
    {
      super(name,dataNBits);
      
      intNumber=0;
      delay=3;
      intdelay=2;

      addressableControl=new ModuleExtensionPIC(this,null,nAddressBits,HAS_SUBWORD_ADDRESSING_SUPPORT,nParts,MIN_CONTROL_WORD_PART_WIDTH,endian);
      busInterface=new ModuleExtensionSlaveBusReadWrite(this,addressableControl,DATA_BUS_SIDE);
      addressableControl.setSlaveBus(busInterface);
      
      // The named constructor always builds eight one-bit request pins, IR0 to IR7, while the
      // vector pins take the data width.
      NInts=N_INTERRUPTS;
      interrupts=new RisingEdgeTriggeredInPin[NInts];
      for (int i=0; i<NInts; i++)
        interrupts[i]=new RisingEdgeTriggeredInPin(this,"IR"+i,1);
      intAck=new InPin(this,"INTA",1);
      interrupt=new OutPin(this,"INT",1);
      addressPort=new TristateOutPin(this,"VECTOR",dataNBits);
      NBITSMask=addressPort.getMaxValueNBits();
    } //  ModulePIC
//---------------------------------------------------------------------------
   
   public ModulePIC(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
      super(jsonObjectValue);
      // The JSON path passes a fixed one-bit control address and a shorter argument list than the
      // named constructor. The number of request pins is the length of the saved array, not
      // N_INTERRUPTS.
      addressableControl=new ModuleExtensionPIC(this,jsonObjectValue.getObjectFieldValue("addressable control"),ADRRESS_CONTROL_N_BITS,HAS_SUBWORD_ADDRESSING_SUPPORT,8);
      busInterface=new ModuleExtensionSlaveBusReadWrite(this,addressableControl,DATA_BUS_SIDE,jsonObjectValue.getObjectFieldValue("bus interface"));
      addressableControl.setSlaveBus(busInterface);
      JsonArrayValue interruptsArray=jsonObjectValue.getArrayFieldValue("interrupt request pins");
      NInts=interruptsArray.getSize();
      interrupts=new RisingEdgeTriggeredInPin[NInts];
      for (int i=0; i<NInts; i++)
        interrupts[i]=new RisingEdgeTriggeredInPin(this,interruptsArray.getObjectItemValue(i));
      intAck=new InPin(this,jsonObjectValue.getObjectFieldValue("interrupt acknowledge pin"));
      interrupt=new OutPin(this,jsonObjectValue.getObjectFieldValue("interrupt pin"));
      addressPort=new TristateOutPin(this,jsonObjectValue.getObjectFieldValue("vector pin"));
      NBITSMask=addressPort.getMaxValueNBits();
    }  // ModulePIC
//---------------------------------------------------------------------------
   
   @Override
   public void savePersistentData(JsonGenerator jGen)
    throws IOException
    {
      // The field names written here must match the ones the JSON constructor reads. Request pins
      // are written in index order, so IRn reloads at position n.
      super.savePersistentData(jGen);
      addressableControl.save(jGen,"addressable control");
      busInterface.save(jGen,"bus interface");
      jGen.writeFieldName("interrupt request pins");
      jGen.writeStartArray();
      for (int i=0; i<NInts; i++)
        interrupts[i].save(jGen);
      jGen.writeEndArray();
      intAck.save(jGen,"interrupt acknowledge pin");
      interrupt.save(jGen,"interrupt pin");
      addressPort.save(jGen,"vector pin");
    }  // savePersistentData
//---------------------------------------------------------------------------
   
   @Override
   protected void initTransientData()
    {
      super.initTransientData();
      intNumber=0;
      delay=3;
      intdelay=2;
    }  // initTransientData
//---------------------------------------------------------------------------
   
   @Override
   public void resetSim()
    {
      super.resetSim();
    }  // resetSim
//---------------------------------------------------------------------------
   
   @Override
   public boolean canChangeElementNBits() {return false;}
   /**
    * The command index is ignored, so every read and write command reaches the same vector table
    * base register.
    */
   public int executeReadCommand(int commandIndex) {return InterruptTableAddress;}
   public void executeWriteCommand(int commandIndex,int value) {InterruptTableAddress=value;}
//---------------------------------------------------------------------------
   
   @Override
   public void update()
    throws SException
    {
      busInterface.updateBus();
      
      // The scan starts at 0 and stops at the first pin above 0, so lower numbers win. For
      // example, with IR2 and IR5 both high, intNumber ends at 2.
      if (!serving)  // comprobar si alguna interrupción se ha producido.
       {
         intNumber=0;
         while (intNumber<NInts)
          {
            if (interrupts[intNumber].getPinValue()>0)
             {
               serving=true;
               interrupt.setPinValueAfterDelay(1,intdelay);
               // Returning here keeps intNumber at the found index. If no pin is active, the loop
               // leaves intNumber equal to NInts and nothing is driven.
               return;
             } 
            intNumber++;
          }
       }
      else  //  aceptar la interrupción
       {
         if (intAck.getPinValue()>0)
          {
            interrupt.setPinValueAfterDelay(0,intdelay);
            // The vector pins are switched out of tristate before a value is placed on them.
            addressPort.setModeActive();
            // For example, base 0x20 and request 3 give 0x23. With a 0xFF mask, base 0xFE and
            // request 3 give 0x101, which is masked to 0x01.
            addressPort.setPinValueAfterDelay((InterruptTableAddress+intNumber)&NBITSMask,delay);
          } 
         else
          {
            // INTA low while serving releases the vector pins after a delay of 2 and ends serving,
            // so the next update scans the request pins again.
            addressPort.setModeTristateDelay(2);
            serving=false;
          }
       }   
    }  // upDate
//---------------------------------------------------------------------------
    
}  // Class ModulePIC
