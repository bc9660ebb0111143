package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithExternalClock;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionMUART;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import cynoTor.SimGuiMUART;

public class ModuleMUART extends ModuleWithExternalClock {

  /**
   * Register addresses inside auxreg: RCU holds the clocks per bit of each UART, REP the status
   * bits, RDU1 and RDU2 the data of each UART.
   */
  public static final int RCU=0;
  public static final int REP=1;
  public static final int RDU1=2;
  public static final int RDU2=3;
  
  /**
   * REP status bits of uart1; uart2 uses the same bits shifted left by 4. ERX is 1 while a
   * received byte is unread, ETX is 1 while the transmitter is free.
   */
  public static final int ERX1=1;
  public static final int ETX1=2;
  public static final int IRX1=4; //=1 if error in reception on end of byte
  public static final int SRX1=8; //=1 if a new byte starts while the previous one is still unread
  public static final int ERX2=16;
  public static final int ETX2=32;
  public static final int IRX2=64; //=1 if error in reception on end of byte
  public static final int SRX2=128; //=1 if a new byte starts while the previous one is still unread

  private static final String FIELD_HALF_PERIOD = "halfPeriod";
  private static final String FIELD_TX1_PIN = "tx1Pin";
  private static final String FIELD_RX1_PIN = "rx1Pin";
  private static final String FIELD_TX2_PIN = "tx2Pin";
  private static final String FIELD_RX2_PIN = "rx2Pin";
  private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";

  private static final String MODULE_MUART_NAME = "MUART";
  protected static final int DEFAULT_MUART_CLOCK_PERIOD = 200;
  protected static final int MIN_MUART_CLOCK_PERIOD = 100;

  private static final String TX1_PIN_NAME = "TX1";
  private static final String RX1_PIN_NAME = "RX1";
  private static final String TX2_PIN_NAME = "TX2";
  private static final String RX2_PIN_NAME = "RX2";
  private static final String INTERRUPT_PIN_NAME = "INT";

  private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
  private static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;
  private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
  private static final int ADRRESS_CONTROL_N_BITS = 4;

  protected OutPin tx1Pin;
   protected InPin rx1Pin;
   protected OutPin tx2Pin;
   protected InPin rx2Pin;
   protected OutPin[] interruptPinsArray;

   //extensions
   protected ModuleExtensionSlaveBusReadWrite busInterface;
   protected ModuleExtensionMUART addressableControl;

   protected int[] auxreg;
   
   protected ClockEvent clockEvent;
   boolean clockActive;

   protected Uart uart1, uart2;
   

  /**
   * Half clock period used to generate internally the clock. -1 if using an external clock
   */
  protected int halfPeriod;

  private boolean firstTime;

  /**
   * Constructor used by java code
   * @param name with the name of the module
   * @param dataNBits with the number of bits of its data word
   * @param addrNBits with the number of bits for addressing subwords inside the data word
   * @param nParts with the number of parts in which the data word is subdided for subword addressing
   * @param endian with the endianess of the subword addressing ("Big-Endian"/"Little-Endian")
   * @param autoSimul that defines if the auto-simulation is enabled for this element
   * @param master passed on to the superclass
   * @param internalPeriod that defines the initial clock period for this module
   * @param clockIsExternal passed on to the superclass
   */
  public ModuleMUART(String name, int dataNBits, int addrNBits, int nParts, String endian,
      boolean autoSimul, boolean master, int internalPeriod, boolean clockIsExternal) {
    super(name, dataNBits, autoSimul, master, internalPeriod, clockIsExternal);

    if(this.moduleDelay > 0) {
      // halfPeriod is half of moduleDelay, e.g. 200 gives 100; -1 marks an external clock.
      halfPeriod = (this.moduleDelay ) /2;
    } else
      halfPeriod = -1;

   	tx1Pin = new OutPin(this, TX1_PIN_NAME, 1);
		rx1Pin = new InPin(this, RX1_PIN_NAME, 1, Pin.Side.RIGHT);
   	tx2Pin = new OutPin(this, TX2_PIN_NAME, 1);
		rx2Pin = new InPin(this, RX2_PIN_NAME, 1, Pin.Side.RIGHT);
		interruptPinsArray = new OutPin[2];
		interruptPinsArray[0] = new OutPin(this, "INT0", 1, Pin.Side.LEFT);
		interruptPinsArray[1] = new OutPin(this, "INT1", 1, Pin.Side.LEFT);

		//uart1 
	 	uart1=new Uart(0, tx1Pin, rx1Pin);
	 	uart2=new Uart(1, tx2Pin, rx2Pin);
    
   	addressableControl = new ModuleExtensionMUART(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
    busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
    
    addressableControl.setSlaveBus(busInterface);
  }

  /**
   * Constructor only used by java code
   */
  public ModuleMUART() {
    this(MODULE_MUART_NAME, 8, 4, 1, "Big-Endian", true, false, DEFAULT_MUART_CLOCK_PERIOD, false);
  }

  /**
   * Constructor only used by the serializer
   * @param jsonObjectValue with the JSON representation of the data of the object to be constructed
   * @throws SJsonParserException in case of any format or parsing error in the JSON data
   */
  public ModuleMUART(JsonObjectValue jsonObjectValue) throws SJsonParserException {
    super(jsonObjectValue);

    // A missing halfPeriod field falls back to half of moduleDelay.
    halfPeriod = jsonObjectValue.getIntFieldValue(FIELD_HALF_PERIOD, moduleDelay / 2);
    tx1Pin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TX1_PIN));
    rx1Pin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RX1_PIN));
    tx2Pin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TX2_PIN));
    rx2Pin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RX2_PIN));

    interruptPinsArray = new OutPin[2];

    JsonArrayValue fieldInterruptPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_INTERRUPT_PINS_ARRAY);
    // Exactly two interrupt pins are read, in the order savePersistentData writes them.
    for (int i=0; i<interruptPinsArray.length; i++) {
      interruptPinsArray[i] = new OutPin(this, fieldInterruptPinsArray.getObjectItemValue(i));
    }
   	//uart1 
	 	uart1=new Uart(0, tx1Pin, rx1Pin);
	 	uart2=new Uart(1, tx2Pin, rx2Pin);
    addressableControl = new ModuleExtensionMUART(this, jsonObjectValue.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_CONTROL_WORD_PART_WIDTH);
    busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
    
    addressableControl.setSlaveBus(busInterface);
   }

  /**
   * Method needed to set serialization specific fields when saving the object state to a file
   */
  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
    jGen.writeNumberField(FIELD_HALF_PERIOD, halfPeriod);
    tx1Pin.save(jGen, FIELD_TX1_PIN);
    rx1Pin.save(jGen, FIELD_RX1_PIN);
    tx2Pin.save(jGen, FIELD_TX2_PIN);
    rx2Pin.save(jGen, FIELD_RX2_PIN);
    jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
    
    jGen.writeStartArray();
    for (int i=0; i<interruptPinsArray.length; i++) {
      interruptPinsArray[i].save(jGen);
    }
    jGen.writeEndArray();
    addressableControl.save(jGen, "addressable control");
    busInterface.save(jGen, "bus interface");
  }

  /**
   * Method called on construction to set the non-serializable transient fields 
   */
  @Override
  protected void initTransientData() {
    super.initTransientData();
    auxreg=new int[4];
    clockEvent = new ClockEvent();
    clockActive = true;
    firstTime=true;
  }

   /**
   * Clear and reset all internal registers to initial 0 values
   */
   @Override
   public void resetSim() {
   	super.resetSim();
   	auxreg=new int[4];
   	if(clockEvent != null)
   	  clockEvent.disable();
   	clockValue = 0;
   	clockActive = true;
	 	uart1=new Uart(0, tx1Pin, rx1Pin);
	 	uart2=new Uart(1, tx2Pin, rx2Pin);
	 	firstTime=true;
   }
   
  // ************************************************
  //   Extended/Overwritten superclass methods
  // ************************************************

   /**
   * Method called to prepare the module and start it if specified
   * @param startItNow with true if the module has to be enabled before returning
   */
  @Override
  public void prepareAndStartElement(boolean startItNow) {
   	// A new event clears armed and time left from an earlier run before the superclass starts the
   	// element. The TX lines then sit at 1, the idle level of a serial line.
   	clockEvent = new ClockEvent();
   	super.prepareAndStartElement(startItNow);
   	tx1Pin.setPinValueNow(1);
   	tx2Pin.setPinValueNow(1);
  }
  
   /**
   * Method called to prepare the module start it, and put it in pause if needed
	 * @param resumeIt with true if the must start it and false to have it put on pause
   */
   @Override
   public void startModuleWithToolBar(boolean resumeIt) {
    super.startModuleWithToolBar(resumeIt);
   }

	@Override
	protected SimGuiMUART getNewSimGui() {
		return new SimGuiMUART(this);
	}

  @Override
  public SimGuiMUART getSimGui() {
  	return (SimGuiMUART) super.getSimGui();
  }
  
  @Override
  public int getMinimumPeriod() {
    return MIN_MUART_CLOCK_PERIOD;
  }

  @Override
  public int getDefaultPeriod() {
    return DEFAULT_MUART_CLOCK_PERIOD;
  }

  @Override
  public void clockHasChanged(int newClockValue) throws SException {
  }

  class ClockEvent extends RunningEvent  {
    
    long time = -1;
    boolean armed;
    public ClockEvent() {
    }

    @Override
    protected void perform() {
      setModified();
      armed = false;
      time = applicationController.getSimulationTime();
      // Toggles between 0 and 1; time marks this simulation instant so isOn() reports the edge
      // only to updates at that same time.
      clockValue = ~clockValue & 1;
    }
    
    public void setArmed() {
      armed = true;
    }

    public boolean isArmed() {
      return armed;
    }

    public boolean isOn() {
      return time == applicationController.getSimulationTime();
    }

    public boolean firstTime() {
      return time == -1;
    }
  }


  @Override
  protected void startClock() {
    if(halfPeriod > 0) {
      clockEvent.setArmed();
      onTime(clockEvent, halfPeriod);
    }
  }

  public boolean firstClock() {
    if(halfPeriod > 0) {
      return clockEvent.firstTime();
    } else
      return (clockInPin.getLastTimeChanged() == -1);
  }
  
  public boolean hasClockChanged() {
    // With an external clock the pin value is copied into clockValue whenever it changes; with the
    // internal one an edge is reported only while active and in the instant the event fired.
    if(halfPeriod < 0) {
      if(clockInPin.isChanged()) {
        clockValue = clockInPin.getPinValue();
        return true;
      }
    } else {
      if(clockActive && clockEvent.isOn()) {
        return true;
      }
    }
    return false;
  }

  public void restartClock() {
    if(halfPeriod > 0) {
      // Rearms only in the instant the event fired; while inactive it still rearms once when the
      // clock is high, so it can go back to 0.
      if(clockEvent.isOn() && (clockActive || clockValue == 1)) {
        startClock();
      }
    }
  }

  public void setClockState(boolean active) {
    if(halfPeriod < 0)
      return;
    // Starting needs an unarmed event and an unmodified module, so the clock isn't started twice.
    if(active && !clockActive && clockEvent != null && !clockEvent.isArmed() && !isModified()) {
          startClock();
    }
    clockActive = active;
  }

  public void setStartClock() {
    if(halfPeriod < 0)
      return;
    if(!clockActive && clockEvent != null && !clockEvent.isArmed() && !isModified()) {
          startClock();
    }
  }

  /**
   * Executes the read sequence described by the indicated commandIndex.
   * @param commandIndex of the command used to access the module
   * @return an integer with the result of reading the indicated commandIndex
   */
  public synchronized int executeReadCommand(int commandIndex) {
  	return readData(commandIndex);
  }

  /**
   * Executes the write sequence described in commandIndex.
   * @param commandIndex of the command used to access the module
   * @param data word to be written inside the module
   */
  public synchronized void executeWriteCommand(int commandIndex, int data) {
  	writeData(commandIndex, data);
  }

  @Override
  public synchronized void update() throws SException {
    busInterface.updateBus();
    try {
      // The first update only drives both TX lines to the idle level 1 and starts the clock; no
      // UART step runs on it.
      if (firstTime) {
      	firstTime=false;
       	tx1Pin.setPinValueNow(1);
       	tx2Pin.setPinValueNow(1);
    		startClock();
      } else if(hasClockChanged()) {
     		 restartClock();
	     	// The UARTs advance only on rising edges.
	     	if (clockValue == 1) {
		     	uart1.update();
		     	uart2.update();
		 	}
       }	
     	update_reg();
		}catch(SException ex) {
   		System.err.println("pepe : "+ex.toString());
		}

  }
   
	protected void update_reg() {
	}

	public void writeData(int add, int data) {
		// Valid addresses are RCU to RDU2 (0 to 3); data above 255 is ignored. REP is writable
		// too, so writing it replaces all status flags, and clearing ETX this way makes later
		// writes to RDU ignored.
		if( add > RDU2 || data > 255)
			return;
		auxreg[add]=data;
		// Writing a data register lowers that UART's interrupt line and starts sending the byte.
		if(add == RDU1 ){
			interruptPinsArray[0].setPinValueAfterDelay(0, 2);
			uart1.writeByte(data);
		}
		if(add == RDU2 ){
			interruptPinsArray[1].setPinValueAfterDelay(0, 2);
			uart2.writeByte(data);
		}
			

	}
  
   public int readData(int add) {
   	if (add > RDU2)
   		return 0;
    // Reading RDU with nothing received stores 0 in RDU and returns 0; the interrupt line is
    // lowered in any case.
    if(add == RDU1 ){
    	interruptPinsArray[0].setPinValueAfterDelay(0, 2);
    	auxreg[add]=uart1.readByte();;
	}
    if(add == RDU2 ){
    	interruptPinsArray[1].setPinValueAfterDelay(0, 2);
    	auxreg[add]=uart2.readByte();
	}
    return auxreg[add];
   }

   public int readReg(int add) {
  	return auxreg[add];
   }

	public void setPeriod(int period) {
		this.moduleDelay=period;
		// Odd periods round down (201 gives 100). A period of 2 or more also turns an external
		// clock back into the internal one, since setClockType(true) leaves halfPeriod unchanged.
		halfPeriod=moduleDelay/2;
	}

	public int getPeriod() {
		return moduleDelay;
	}
   
  /**
   * Any uartn other than 0 selects uart2.
   */
  public String getState(int uartn) {
	if(uartn==0)
		return uart1.getState();
	else
		return uart2.getState();
  }

	public void setClockType(boolean clockType) {
        //clockType false implica usar externamente a señal do clock.
        if(!clockType)
            halfPeriod = -1;
	}
	
	public boolean getClockType() {
        if(halfPeriod > 0)
            return true;
        return false;
	}

   static final String[] rxStrings = {"WAIT_STOP_BIT_1", "WAIT_STOP_BIT_2", "WAIT_START_BIT", "WAIT_BIT" };
   static final String[] txStrings = {"SEND_STOP_BIT_1", "SEND_STOP_BIT_2", "SEND_START_BIT", "SEND_BIT", "BYTE_SENT","REPOUSO" };
  
	/**
	 * One serial channel; both channels keep their settings and status in the shared auxreg.
	 */
	class Uart {
	   static final int WAIT_FOR_STOP_BIT_1 = 0;
	   static final int WAIT_FOR_STOP_BIT_2 = 1;
  	   static final int WAIT_FOR_START_BIT = 2;
	   static final int WAIT_FOR_NEXT_BIT = 3;

	   static final int SEND_STOP_BIT_1 = 0;
	   static final int SEND_STOP_BIT_2 = 1;
	   static final int SEND_START_BIT = 2;
  	   static final int SEND_NEXT_BIT = 3;
	   static final int BYTE_SENT  = 4;
	   static final int REPOUSO = 5;
	   
	   int next_rx_state=WAIT_FOR_START_BIT;
	   int next_tx_state=REPOUSO;
	   int tx_state=REPOUSO;
	   int rx_state=WAIT_FOR_START_BIT;
	   int rcu_pos, rep_pos, data_reg,
	       tx_fim;
	   OutPin tx;
	   InPin rx;
	   int count_clocks=0;
	   int bits_received=0;
	   int bits_sent=0;
	   int byte_to_read, byte_to_write, byte_received;
	   int tx_count_clocks=0;
	   //Vars para o que lle chegou
	   int rx_chegou=0;
	   OutPin inte;

		public Uart(int conf, OutPin txPin, InPin rxPin) {
			// conf 0 uses bits 0-3 of RCU and REP and register RDU1; conf 1 uses bits 4-7 and
			// RDU2.
			rcu_pos=conf*4;
			rep_pos=conf*4;
			data_reg=RDU1+conf;
			tx=txPin;
			rx=rxPin;
			// The transmitter starts free (ETX set). auxreg must already exist here, which is why
			// resetSim replaces auxreg before building the new Uarts.
			auxreg[REP]|=ETX1<<rep_pos;
			inte=interruptPinsArray[conf];
		}
		
		public void reset() {
	   
	   		count_clocks=0;
	   		tx_count_clocks=0;
	   		rx_state=WAIT_FOR_START_BIT;
	   		next_rx_state=WAIT_FOR_START_BIT;
	   		tx_state=REPOUSO;
	   		next_tx_state=REPOUSO;
	   		bits_received=0;
	   		bits_sent=0;
			auxreg[REP]|=ETX1<<rep_pos;
		}

		public int readByte() {

			// With nothing received and unread, returns 0 and leaves flags and interrupt as they
			// are.
			if ((auxreg[REP]& ERX1<<rep_pos )==0  )
				return 0;
			// Reading clears ERX and SRX and restarts reception, so any byte partly received at
			// that moment is dropped.
			auxreg[REP]&= ~((ERX1+SRX1)<<rep_pos);
			next_rx_state=WAIT_FOR_START_BIT;
			bits_received=0;
			inte.setPinValueAfterDelay(0,2);
			return byte_received;
		}

		public void writeByte(int byte_to_write) {
			// Writes while the transmitter is busy (ETX clear) are ignored.
			if ((auxreg[REP]& ETX1<<rep_pos)==0  )
				return;
			next_tx_state=SEND_START_BIT;
			bits_sent=0;
			this.byte_to_write=byte_to_write;
			auxreg[REP]&= ~(ETX1<<rep_pos);
			inte.setPinValueAfterDelay(0,2);
		}
		
		/**
		 * rxStrings and txStrings are indexed by the state constants, so their order must follow
		 * them.
		 */
		public String getState() {
			String state1=rxStrings[rx_state];
			if(rx_state == WAIT_FOR_NEXT_BIT)
				state1=state1+":"+bits_received;
			String state2=txStrings[tx_state];
			if(tx_state == SEND_NEXT_BIT)
				state2=state2+":"+bits_sent;
			return "RX:"+state1+" TX:"+state2 ;
		}
		
		public void update() throws SException {

			// Low nibble of RCU sets the clock rising edges per bit of uart1, high nibble those of
			// uart2; for example RCU=0x84 gives 4 edges per bit on uart1 and 8 on uart2. A value
			// of 0 gives a tick every 16 edges, because the counter is incremented before it is
			// compared.
			int stopCond=(auxreg[RCU]>>rcu_pos)&0xf;
			boolean rx_tick=false;
			//Checks if we have received a start bit
			if( next_rx_state==WAIT_FOR_START_BIT && rx.getPinValue()==0) {
				if (((auxreg[REP]>>rep_pos) &1) !=0)
					auxreg[REP]|=SRX1<<rep_pos;
				rx_state=next_rx_state;
				next_rx_state=WAIT_FOR_NEXT_BIT;
				bits_received=0;
				byte_to_read=0;
				count_clocks=0;
			} else {
				count_clocks++;
				count_clocks%=16;
				rx_tick=(count_clocks==stopCond);
				if(rx_tick)
					count_clocks=0;
			}
			// The transmit counter runs even while idle, so a byte written to RDU begins its start
			// bit at the next transmit tick, up to stopCond edges later.
			tx_count_clocks++;
			tx_count_clocks%=16;
			boolean tx_tick=(tx_count_clocks==stopCond);
			if(tx_tick)
				tx_count_clocks=0;
			// Bits come in and go out least significant first; a frame is a start bit at 0, eight
			// data bits and two stop bits at 1.
			if(rx_tick)
			switch(next_rx_state ) {
				case WAIT_FOR_STOP_BIT_1:
					rx_state=next_rx_state;
					// A bad first stop bit sets IRX and drops the byte without raising the
					// interrupt.
					if(rx.getPinValue() != 1 ) {
						auxreg[REP]|=IRX1<<rep_pos;
						next_rx_state=WAIT_FOR_START_BIT;
					} else
						next_rx_state=WAIT_FOR_STOP_BIT_2;
					break;
				case WAIT_FOR_STOP_BIT_2:
					// A bad second stop bit sets IRX and drops the byte, but the interrupt is
					// still raised below, as for a good byte.
					if(rx.getPinValue() != 1 ) {
						auxreg[REP]|=IRX1<<rep_pos;
					} else {
						auxreg[data_reg]=byte_to_read;
						byte_received=byte_to_read;
						auxreg[REP]|=ERX1<<rep_pos;
					}
					inte.setPinValueAfterDelay(1,2);
					rx_state=next_rx_state;
					next_rx_state=WAIT_FOR_START_BIT;
					break;
				case WAIT_FOR_START_BIT:
					rx_state=next_rx_state;
					break;
				case WAIT_FOR_NEXT_BIT:
					int bit_recv=rx.getPinValue();
					byte_to_read |= bit_recv<<bits_received;
					bits_received++;
					rx_state=next_rx_state;
					if(bits_received==8)
						next_rx_state=WAIT_FOR_STOP_BIT_1;
			}
			//Transmission
			if(tx_tick)
			switch (next_tx_state) {
				case SEND_STOP_BIT_1:
					tx.setPinValueAfterDelay(1,3);
					tx_state=next_tx_state;
					next_tx_state=SEND_STOP_BIT_2;
					break;
				case SEND_STOP_BIT_2:
					tx.setPinValueAfterDelay(1,3);
					tx_state=next_tx_state;
					next_tx_state=REPOUSO;
					break;
				case SEND_START_BIT:
					bits_sent=0;
					byte_to_write&=0xff;
					tx.setPinValueAfterDelay(0,3);
					tx_state=next_tx_state;
					next_tx_state=SEND_NEXT_BIT;
					break;
				case SEND_NEXT_BIT:
					tx.setPinValueAfterDelay((byte_to_write>>bits_sent)& 1,3);
					tx_state=next_tx_state;
					bits_sent++;
					if(bits_sent==8)
						next_tx_state=SEND_STOP_BIT_1;
					break;
				// Entering idle after the second stop bit sets ETX and raises the interrupt once;
				// later ticks in idle change nothing.
				case REPOUSO:
					if(tx_state != REPOUSO ) {
						auxreg[REP]|=ETX1<<rep_pos;
						inte.setPinValueAfterDelay(1,2);
					}
					tx_state=next_tx_state;
					break;
			}

		}
	}

}
