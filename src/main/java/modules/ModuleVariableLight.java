package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Alarm;
import core.IAlarmable;
import core.ModuleWithSimGui;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import cynoTor.SimGuiLightTriac;

/**
 * Class that simulates a regular bulb and TRIAC based variable light bulb driver.
 * The variable light changes the effective voltage at the bulb contacts cutting the 
 * sin wave that is provided as input.
 * 
 */
public class ModuleVariableLight extends ModuleWithSimGui  {
    
	//---------------------------------------------------------------------
    // Private constants
    //---------------------------------------------------------------------

	/**
     * JSON field name
     */
    private static final String FIELD_TRIAC_CONTROL_PIN = "triacControlPin";
    
    /**
     * JSON field name
     */
    private static final String FIELD_ZERO_CROSS_PIN = "zeroCrossPin";
	
    /**
     * JSON field name of a module's parameter
     */
    private static final String FIELD_PERIOD = "period";

    /**
     * JSON field name of a module's parameter
     */
    private static final String FIELD_REALTIME = "realTime";

    /**
     * Module name
     */
    private static final String MODULE_VARIABLE_LIGHT_NAME = "Variable light";
    
    /**
     * Name for pin that triggers the TRIAC to conduct
     */
    private static final String TRIAC_CONTROL_PIN_NAME = "TRIAC_CONTROL";

    /**
     * Name for zero cross detector pin
     */
    private static final String ZERO_CROSSING_PIN_NAME = "ZERO_CROSSING";

    
    //---------------------------------------------------------------------
    // Instance variables
    //---------------------------------------------------------------------

    //-----
    // Persistent data
    //-----  
    
    /**
     * Control pin 
     */
    protected InPin triacControlPin;

    /**
     * Zero cross (clock) pin
     */
    protected OutPin zeroCrossPin;
    
    /**
     * Clock period
     */
    protected int period;
    
    /**
     * True if clock is real time based
     */
    protected boolean realTime;
    
    //-----
    // Transient data
    //-----  

    /**
     * time when we last detected a 1 in the triacControlPin
     */
    private long time;
    
    /**
     * line is in zero crossing
     */
    private boolean isOnZero;
	 
    /**
     * Intensity equivalent current value 
     */
    private int iIntensityValue;
    
    /**
     * if time is clean waiting a reference time
     */
    private boolean cleantime;

    /**
     * Reference to discrete-time clock event
     */
    protected ClockEvent clockEvent;
    
    /**
     * Reference to real-time clock event
     */
    protected RTClockEvent rtClockEvent;



    /**
     * Constructor with name and number of bits
     * 
     * @param name module name
     * @param nBits number of bits
     */
    public ModuleVariableLight(String name, int nBits) {
        super(name,nBits);
        setPeriod(50);
        realTime = true;
        // Create Pins
        triacControlPin = new InPin(this, TRIAC_CONTROL_PIN_NAME, 1);
        zeroCrossPin = new OutPin(this, ZERO_CROSSING_PIN_NAME, 1);
    }

    /**
     * Default constructor
     */
    public ModuleVariableLight() {
        this(MODULE_VARIABLE_LIGHT_NAME, 1);
    }
        
    /**
     * Constructor with a parsed instance
     *
     * @param jsonObjectValue object with the module
     * @throws exceptions.SJsonParserException if the object cannot be parsed
     */

    public ModuleVariableLight(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        setPeriod(jsonObjectValue.getIntFieldValue(FIELD_PERIOD, 50));
        realTime = jsonObjectValue.getBooleanFieldValue(FIELD_REALTIME, true);
        triacControlPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TRIAC_CONTROL_PIN));
        zeroCrossPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ZERO_CROSS_PIN));
    }

    /**
     * Saves a persistent data of current instance in json format.
     * Overrides the superclass method, by adding its own data saving.
     *
     * @param jGen json generator
     * @exception IOException     if writing of the data was unsuccessful
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        jGen.writeNumberField(FIELD_PERIOD, getPeriod());
        jGen.writeBooleanField(FIELD_REALTIME, realTime);
        triacControlPin.save(jGen,FIELD_TRIAC_CONTROL_PIN);
        zeroCrossPin.save(jGen,FIELD_ZERO_CROSS_PIN);
    }

    /**
     * Initializes transient data.
     */
    protected void initTransientData() {
        super.initTransientData();
        time = 0L;
        isOnZero = false;
        iIntensityValue = 0;
        cleantime = true;
        clockEvent = null;
        rtClockEvent = null;        
    }

    /**
     * Reset.
     */
    @Override
    public void resetSim() {
        super.resetSim();
        // Reset
    	isOnZero = false;
    	iIntensityValue = 0;
        if (clockEvent!=null){
            clockEvent.disable();
        }
        if (rtClockEvent!=null){
            rtClockEvent.disable();
        }
        if( getApplicationController() != null)
        	time = getApplicationController().getSimulationTime();      
        cleantime = true;
    }

    /**
     * is used to prepare the gui for a new simulation, the constant
     * refresh events are placed in the queue.
     *
     * @param startWhenPrepared activate gui after prepared
     */
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
        clockEvent = new ClockEvent();
        rtClockEvent = new RTClockEvent();
        startClock();
    }

    /**
     * makes this instance's Sim Gui.
     *
     * @return the simGuiEnv instance
     */
    protected SimGuiLightTriac getNewSimGui() {
        return new SimGuiLightTriac(this);
    }

    /**
     * is used to get the module GUI.
     *
     * @return the module GUI.
     */
    public SimGuiLightTriac getSimGui() {
        return (SimGuiLightTriac) super.getSimGui();
    }

    /**
     * is used to set the number of bits possible to add or remove on the GUI.
     *
     * @return false
     */
    public boolean canChangeElementNBits() {
        return false;
    }

    /**
     * Gets the period of the internal clock
     *
     * @return    clock period
     *
     */
    public int getPeriod() { return period; }

    /**
     * Sets the period of the internal clock
     *
     * @param period the clock period
     *
     */
    public void setPeriod(int period) {
        this.period = period;
    }



    /**
     * Performs module action
     */
    public synchronized void update() throws SException {

    	// Detect if we are on a common clock edge
    	if ( hasClockChanged() ){
    		zeroCrossPin.setPinValueAfterDelay(clockEvent.value(), 2L);
    		if ( clockEvent.value() == 1) {             // raising edge
    			long currtime = getApplicationController().getSimulationTime();
    			int iNewIntensity;
    			if ( cleantime == false ) {
    				iNewIntensity = 1;	// off didnt receive trigger this cycle
    			} else {
    				int dif;
    				dif = (int) (currtime - time);
    				iNewIntensity = (dif) / (2*period/10);
    				}
    		if ( iNewIntensity != iIntensityValue) {
        		iIntensityValue = iNewIntensity;
    			getSimGui().getUpdateMsg(10 - iIntensityValue).execute();
    		}
    		cleantime = false;
    		time = getApplicationController().getSimulationTime();
    	    }
        }
        //  Check if control is changing
        if ( cleantime == false ) { 
        	if ( triacControlPin.isChanged() && triacControlPin.getPinValue()==1 ) {
        		time = getApplicationController().getSimulationTime();
        		cleantime = true;
        	}
        }

    }
    /**
     * Starts a real-time alarm that triggers the given object after the delay
     */
    private void rtOnTime(IAlarmable obj, int delay) {
    	Alarm alarm = new Alarm(delay,obj);
        alarm.start();
	}

    
    /**
     * Class that implements real timer clock event
     */
    class RTClockEvent extends RunningEvent {
        protected void perform() {
            onTime(clockEvent,1);
        }
    }
    
    /**
     * class that implements discrete timer clock event
     */
    class ClockEvent extends RunningEvent {
        long time = -1;
        int value = 0;
        
        protected void perform() {
            setModified();
            time = applicationController.getSimulationTime();
            value ^= 1;
        }
        
        public int value() {
            return value;
        }
        
        public boolean isOn(){
            return time == applicationController.getSimulationTime();
        }
        
        public boolean firstTime(){
            return time == -1;
        }
    }
   
    /**
     * Starts working clock
     */
    protected void startClock() {
        if (realTime){
        	rtOnTime(rtClockEvent, period);
        } else {
            onTime(clockEvent, period);
        }
    }
    
    
    /**
     * True if automatic clock event triggered
     * 
     * @return true if the module clock is on a clock edge
     */
    public boolean hasClockChanged() {
        // restart clock if on event
        if ( clockEvent != null && clockEvent.isOn()){
            startClock();
            return true;
        }
        return false; 
    }
}
