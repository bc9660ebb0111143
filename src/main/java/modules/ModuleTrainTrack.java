package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithInternalClock;
import core.ModuleWithToolBar;

import exceptions.MockupIOException;
import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionTrainTrack;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

import javax.swing.SwingUtilities;

import modules.train.Controller;
import modules.train.SensorEvent;
import modules.train.Train;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import cynoTor.SimGuiTrainTrack;

/**
 * Class that simulates a train track.
 *
 */
public class ModuleTrainTrack extends ModuleWithToolBar {
	
    //---------------------------------------------------------------------
    // Private constants
    //---------------------------------------------------------------------

	/**
	 * Size of data bus
	 */
    private static final int DATA_BUS_SIZE = 8;

    /**
     * Size of address bus 
     */
    private static final int ADDRESS_BUS_SIZE = 5; 			// == nBit

    /**
     *  First address (LCD display 0) - write only
     *  Character to be shown on display 0
     */
    private static final int LCD_DISPLAY_0 = 0; 			

    /**
     * Second address (LCD display 1) - write only 
     * Character to be shown on display 1
     */
    private static final int LCD_DISPLAY_1 = 1; 			

    /**
     * Third address (speed sliders) - read/write 
     * bits 0 to 1: second slider
     * bit 3 sign of the second slider 
     * bits 4 to 5: first slider
     * bit 7 sign of the first slider 
     */
    private static final int SPEED_SLIDERS = 2; 			

    /**
     * Fourth address - read only
     * Button grid around LCDs, lower byte
     */
    private static final int BUTTON_GRID_1 = 3;		  		

    /**
     * Fifth address - read only
     * Button grid around LCDs, upper byte
     */
    private static final int BUTTON_GRID_2 = 4; 			

    /**
     * Sixth address - read only 
     * Eight bit value indicating the arrows pressed on the directional pad
     */
    private static final int ARROWS = 5;

    /**
     * Seventh address - read only
     * Eight bit with values indicating the buttons pressed
     * bit 0: button 0
     * bit 1: button 1
     * bit 2: button 2
     * ...
     */
    private static final int PRESS_BUTTONS = 6; 			

    /**
     * Eighth address - read only
     * Eight bit with values of the status of the toggle buttons 
     * bit 0: button 0
     * bit 1: button 1
     * bit 2: button 2
     * ...
     */
    private static final int TOGGLE_BUTTONS = 7; 			

    /**
     * Ninth address - write only 
     * Eight bit with LED status values 
     * bit 0: LED 0
     * bit 1: LED 1
     * bit 2: LED 2
     * ...
     */
    private static final int LEDS = 8;

    /**
     * Tenth address - write only
     * 6 higher bits setting traffic light ID
     * 2 low bits to be the state of the traffic light:
     * 		0 Off	1 Red	2 Green		3 Yellow
     */
    private static final int TRAFFIC_LIGHTS = 9;

    /**
     * Eleventh address - write only
     * 7 higher bits to set the cross road signal ID 
     * 1 low bit to be the state of the signal (0 Off 1 Red)
     */
    private static final int CROSS_ROAD_LIGHTS = 10;

    /**
     * Twelfth address - write only
     * 6 high bits setting the element number
     * 2 low bits having the instruction
     */
    private static final int ELEMENTS = 11;

    /**
     * 13th address - write only
     * 4 upper bits: train ID=0 to N
     * 4 lower bits: operation
     */
    private static final int TRAINS_ID_OP = 12;

    /**
     * 14th address - write only
     * 1 upper bit: forward(0) or backward(1)
     * 7 lower bits: speed of the train
     */
    private static final int TRAINS_ARG = 13;

    /**
     * 15th address - read only
     * Number of sensor events waiting to be read
     */
    private static final int NUMBER_SENSOR_EVENTS = 14;

    /**
     * 16th address - read only
     * Next sensor event: the sensor ID if the event was a removal,
     * otherwise the train ID in the upper bits and bit 0 set to 1
     * if the sensor is not a forward sensor
     */
    private static final int SENSOR_READ = 15;

    /**
     * Traffic lights available: gray (off)
     */
    private static final int TRAFFIC_LIGHT_GRAY = 0;

    /**
     *  Traffic lights available: red
     */
    private static final int TRAFFIC_LIGHT_RED = 1;

    /**
     * Traffic lights available: green 
     */
    private static final int TRAFFIC_LIGHT_GREEN = 2;

    /**
     * Traffic lights available: yellow 
     */
    private static final int TRAFFIC_LIGHT_YELLOW = 3;
    
    /**
     *  Elements available: pull to first state
     */
    private static final int ELEMENTS_PULL_TO_FIRST = 1;

    /**
     * Elements available: pull to last state
     */
    private static final int ELEMENTS_PULL_TO_LAST = 2;

    /**
     * First available train operation: change the train speed
     */
    private static final int TRAINS_OP_CHANGE_SPEED = 0;

    /**
     * Second available train operation: change the train light
     */
    private static final int TRAINS_OP_CHANGE_LIGHT = 1;

    /**
     * Last available train operation: change physics on or off
     */
    private static final int TRAINS_OP_CHANGE_PHYSICS = 15;
    
    /**
     * JSON field name
     */
    private static final String FIELD_RESET_PIN = "resetPin";
    
    /**
     * JSON field name
     */
    private static final String FIELD_INTERRUPT_PIN = "interruptPin";
    
    /**
     * Module name
     */
    private static final String MODULE_TRAIN_TRACK_NAME = "Train track";

    /**
     * Name for pin
     */
    private static final String INTERRUPT_PIN_NAME = "INT";
    
    /**
     * Name for pin
     */
    private static final String RESET_PIN_NAME = "RESET";

    /**
     * Default train clock period
     */
    private static final int DEFAULT_TRAIN_CLOCK_PERIOD = 500;

    /**
     * Minimum period for train clock
     */
    private static final int MIN_TRAIN_CLOCK_PERIOD = 100;

    /**
     * This module has sub-word read/write support
     */
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;

    /**
     * Side of the slave bus
     */
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

    /**
     * Minimum control part width
     */
    private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;

    /**
     * Address control bits
     */
    private static final int ADRRESS_CONTROL_N_BITS = 7;
    
    //---------------------------------------------------------------------
    // Instance variables
    //---------------------------------------------------------------------

    /**
     * Reset pin
     */
    protected InPin resetPin;

    /**
     * Interrupt pin
     */
    protected OutPin interruptPin;
    
    /**
     * Slave bus decoder
     */
    protected ModuleExtensionSlaveBusReadWrite busInterface;

    /**
     * Addressable control
     */
    protected ModuleExtensionTrainTrack addressableControl;
    
    /**
     * Real train controller instance
     */
    private Controller trainController;
    
    /**
     * Interrupt delay. Not yet configurable.
     */
    private int interruptDelay;
    
    /**
     * Read delay. Not yet configurable.
     */
    private int readDelay;
    
    //-----
    // Transient data
    //-----
    /**
     * Latest train operation to perform
     */
    private int trainOperation;
    
    /**
     * Latest trainId on which we want to change something
     */
    private int trainId;
    
    /**
     * The last value written in the data bus
     */
    private int lastWritingValue;
    
    /**
     * The last value written in the reset bus
     */
    private int lastResetValue;

    /**
     * Available simulation interfaces
     */
    public enum SimulationInterface {

        SI_2D,

        SI_3D,

        SI_MOCKUP_COMPLETE,

        SI_MOCKUP_PARTIAL;

        /**
         * Sets the port used to connect with an external device.
         *
         * @param port is the port used for the external device.
         */
        public void setPort(String port) {
            this.port = port;
        }

        
        /**
         * is used to get the port the user has chosen for the external device connection, null if none was set
         *
         * @return the String port.
         */
        public String getPort() {
            return port;
        }

        /**
         * is the definable port to connect with the external device.
         */
        private String port = null;
    }

    /**
     * Currently selected simulation interface
     */
    private SimulationInterface simulationInterface;

    /**
     * Constructor with all parameters set
     *
     * @param name          name of the module
     * @param dataNBits     number of data pins
     * @param addrNBits     number of address pins
     * @param nParts        number of parts
     * @param endian        endianness
     * @param autoSimul     autosimulation flag
     * @param master        master
     * @param period        clock period
     */
    public ModuleTrainTrack(String name, int dataNBits, int addrNBits, int nParts, String endian,
           boolean autoSimul, boolean master, int period) {
        super(name, dataNBits, autoSimul, master, period);

        interruptPin = new OutPin(this, INTERRUPT_PIN_NAME, 1);
        resetPin = new InPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);

        addressableControl = new ModuleExtensionTrainTrack(this,
                null,
                addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT,
                nParts, MIN_CONTROL_WORD_PART_WIDTH,
                endian);

        busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
        addressableControl.setSlaveBus(busInterface);
        
    }

    /**
     * Constructor with default values
     */
    public ModuleTrainTrack() {
        this(
        		MODULE_TRAIN_TRACK_NAME,
                DATA_BUS_SIZE,
                ADDRESS_BUS_SIZE,
                1,
                "Big-Endian",
                true,
                false,
                DEFAULT_TRAIN_CLOCK_PERIOD);
    }

    /**
     * Constructor with a parsed instance
     *
     * @param jsonObjectValue object with the module
     */
    public ModuleTrainTrack(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        resetPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RESET_PIN));
        interruptPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INTERRUPT_PIN));
        addressableControl = new ModuleExtensionTrainTrack(
                this,
                jsonObjectValue.getObjectFieldValue("addressable control"),
                ADRRESS_CONTROL_N_BITS,
                HAS_SUBWORD_ADDRESSING_SUPPORT,
                MIN_CONTROL_WORD_PART_WIDTH);
        busInterface = new ModuleExtensionSlaveBusReadWrite(
                this,
                addressableControl,
                DATA_BUS_SIDE,
                jsonObjectValue.getObjectFieldValue("bus interface"));
        addressableControl.setSlaveBus(busInterface);
    }

    /**
     * Saves a persistent data of current instance in json format.
     * Overrides the superclass method, by adding its own data saving to its
     * parent data saving.
     *
     * @param jGen json generator
     * @exception IOException     if writing of the data was unsuccessful
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        resetPin.save(jGen, FIELD_RESET_PIN);
        interruptPin.save(jGen, FIELD_INTERRUPT_PIN);
    	addressableControl.save(jGen, "addressable control");
    	busInterface.save(jGen, "bus interface");
    }

    /**
     * Initializes transient data.
     */
    protected void initTransientData() {
        super.initTransientData();
        reset(true);
        lastWritingValue = 0;
        
        interruptDelay = 1;
        readDelay = 1;
        
        simulationInterface = SimulationInterface.SI_2D;
    }

    /**
     * Simulates a reset to initial conditions.
     */
    @Override
    public void resetSim() {
        super.resetSim();
        reset(true);
        lastWritingValue = 0;
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        try {
            if (trainController == null)
                trainController = new Controller(this);
        } catch (Train.VehiclePlacementException e) {
            e.printStackTrace();
        }
        trainController.setVisible(true);
        super.prepareAndStartElement(startWhenPrepared);
        interruptPin.setPinValueNow(0);
    }

    @Override
    public void simulationHasStopped() {
        super.simulationHasStopped();
        // closes the track and stops its trains
        if (trainController != null)
            trainController.dispose();
        trainController = null;
    }

    @Override
    public void startModuleWithToolBar(boolean resume) {
		super.startModuleWithToolBar(resume);
    }

    /**
     * makes this instance's Sim Gui.
     *
     * @return the simGuiEnv instance
     */
    protected SimGuiTrainTrack getNewSimGui() {
        return new SimGuiTrainTrack(this);
    }

    /**
     * is used to get the module GUI.
     *
     * @return the module GUI.
     */
    public SimGuiTrainTrack getSimGui() {
        return (SimGuiTrainTrack) super.getSimGui();
    }

    /*
     * ModuleWithInternalClock methods
     */

    /**
     * Gets the minimum clock period
     * 
     * @return the minimum clock period
     */
    public int getMinimumPeriod() { return MIN_TRAIN_CLOCK_PERIOD; }

    /**
     * Gets the default clock period
     * 
     * @return the default clock period
     */
    public int getDefaultPeriod() { return DEFAULT_TRAIN_CLOCK_PERIOD; }

    /**
     * Gets the units of the clock period
     * 
     * @return real time units
     */
    public ModuleWithInternalClock.ClockPeriodUnitsTypes getClockPeriodUnits() { return ModuleWithInternalClock.ClockPeriodUnitsTypes.REAL_TIME_UNITS; }

    /**
     * Sets the new simulation interface
     * 
     * @param simulationInterface specifies which of the available simulation interfaces to use
     * 
     * @throws MockupIOException if no device is available to connect for a mockup interface
     */
    public void setSimulationInterface(SimulationInterface simulationInterface)
    throws MockupIOException {

        if (this.simulationInterface==simulationInterface) {
            return;
        }

        if (simulationInterface==SimulationInterface.SI_MOCKUP_COMPLETE) {
        	// TODO Implement this.
        } else if (simulationInterface==SimulationInterface.SI_MOCKUP_PARTIAL) {
        	// TODO Implement this.
        }

        this.simulationInterface = simulationInterface;
    }

    /**
     * Gets the current simulation interface
     * 
     * @return the current simulation interface
     */
    public SimulationInterface getSimulationInterface() {
        return simulationInterface;
    }

    /**
     * Called when the clock changes; nothing to do in this module
     * 
     * @param newClockValue the new clock value
     * 
     * @throws SException on simulation error
     */
    public void clockHasChanged(int newClockValue) throws SException {
    }
    
    public synchronized int executeReadCommand(int commandIndex) {
        lastWritingValue = 0;
        executeCommand(commandIndex, 0, true);
        return lastWritingValue;
    }

    public synchronized void executeWriteCommand(int commandIndex, int value) {
        executeCommand(commandIndex, value, false);
    }
    
    /**
     * Performs module action
     */
    @Override
    public synchronized void update() throws SException {
        // The track answers once the module has started
        if (trainController == null)
            return;
        // Updates the slave bus decoder (addressable control), which executes the read and write commands
        busInterface.updateBus();
        updateInterrupt();
    }

    /**
     * Executes the read or write command of an address
     */
    private void executeCommand(int address, int data, boolean isReading) {
        boolean isWriting = !isReading;

        // Initialize interface values and flags.
        int value = 0;
        boolean display_changed = false;

        // Executes and updates values depending on the address.
        switch( address ) {

            //---------------------------------------------------------------------
            // Write only address (lcd display 0-1)
            //---------------------------------------------------------------------
            case LCD_DISPLAY_0:
            case LCD_DISPLAY_1: {
                if (isReading) {
                    return;
                }
                int selectedDisplay = address-LCD_DISPLAY_0;
                switch (simulationInterface) {
                    case SI_MOCKUP_COMPLETE         : break;
                    default                         :
                        if (data == 0) {
                            getSimGui().clearLcd(selectedDisplay);
                        } else {
                            getSimGui().writeCharOnLcd(selectedDisplay, (char) data);
                        }
                    break;
                }
                break;
            }
            //---------------------------------------------------------------------
            // Read/write address (speed sliders)
            //---------------------------------------------------------------------
            case SPEED_SLIDERS: {
                if (isWriting) {
                    switch( simulationInterface ) {
                        case SI_MOCKUP_COMPLETE         : break;
                        case SI_3D                      : break;
                        default /*2D*/                  :
                            int firstSliderValue = (data & 48 /*0x0000030*/)>>4;
                            if ((data & 128)!=0) {	// Sign of slider: 0x00000080
                                firstSliderValue *= -1;
                            }
                            int secondSliderValue = (data & 3 /*0x0000003*/);
                            if ((data & 8 /*0x0000008*/)!=0) {	// Sign of slider: 0x0000008
                                secondSliderValue *= -1;
                            }
                            getSimGui().setSliderValue(0, firstSliderValue);
                            getSimGui().setSliderValue(1, secondSliderValue);
                        break;
                    }
                    break;
                } 
                value = 0;
                int firstSliderValue = 0;
                int secondSliderValue = 0;
                
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE             : break;
                    case SI_3D                          : break;
                    default /*2D*/                      :
                        firstSliderValue = getSimGui().getSliderValue(0);
                        secondSliderValue = getSimGui().getSliderValue(1);
                    break;
                }

                value += Math.abs(firstSliderValue);
                if (firstSliderValue < 0) {
                    value += 8 /*0x0000008*/;
                }
                value <<= 4 /*0x0000004*/; // Shift required values
                value += Math.abs(secondSliderValue);
                if (secondSliderValue < 0) {
                    value += 8 /*0x00000008*/;
                }
                writeValueToDatabus(value);
                break;
            }
            //---------------------------------------------------------------------
            // Read only address (button grids)
            //---------------------------------------------------------------------
            case BUTTON_GRID_1: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        writeValueToDatabus(getSimGui().getButtonPadLowerByteValue());
                    break;
                }
                break;
            }
            case BUTTON_GRID_2: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        writeValueToDatabus(getSimGui().getButtonPadUpperByteValue());
                    break;
                }
                break;
            }
            //---------------------------------------------------------------------
            // Read only address (directional pad)
            //---------------------------------------------------------------------
            case ARROWS: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        writeValueToDatabus(getSimGui().getDirectionalPadValue());
                    break;
                }
                break;
            }

            //---------------------------------------------------------------------
            // Read only address (push buttons)
            //---------------------------------------------------------------------
            case PRESS_BUTTONS: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        writeValueToDatabus(getSimGui().getPushButtonsValue());
                    break;
                }
                break;
            }
            //---------------------------------------------------------------------
            // Read only address (toggle buttons)
            //---------------------------------------------------------------------
            case TOGGLE_BUTTONS: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        writeValueToDatabus(getSimGui().getToggleButtonsValue());
                    break;
                }
                break;
            }
            //---------------------------------------------------------------------
            // Write only address (LEDs)
            //---------------------------------------------------------------------
            case LEDS: {
                if (isReading) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE     : break;
                    default                     :
                        getSimGui().setLedsValue(data);
                    break;
                }
                break;
            }

            //---------------------------------------------------------------------
            // Write only address (Traffic lights)
            //---------------------------------------------------------------------
            case TRAFFIC_LIGHTS: {
                if (isReading) {
                    return;
                }
                int lightId = (data & 252 /*0x000000FC*/)>>2;
                int newState = (data & 3 /*0x000000003*/);
                System.err.println("Settings traffic light "+lightId+" to "+newState);
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE : break;
                    case SI_2D              :

                    switch(newState) {
                        case TRAFFIC_LIGHT_GRAY     :
                            trainController.changeTrafficLightToColor(lightId, Color.gray);
                        break;
                        case TRAFFIC_LIGHT_RED      :
                            trainController.changeTrafficLightToColor(lightId, Color.red);
                        break;
                        case TRAFFIC_LIGHT_GREEN    :
                            trainController.changeTrafficLightToColor(lightId, Color.green);
                        break;
                        case TRAFFIC_LIGHT_YELLOW   :
                            trainController.changeTrafficLightToColor(lightId, Color.YELLOW);
                        break;
                    }
                    display_changed = true;
                    break;
                    default /*3D*/          :
                        break;
                }

                break;
            }

            //---------------------------------------------------------------------
            // Write only address (Cross road lights)
            //---------------------------------------------------------------------
            case CROSS_ROAD_LIGHTS: {
                if (isReading) {
                    return;
                }
                int crossRoadSignalId = (data & 254 /*0x000000FE*/) >> 1;
                int crossRoadSignalNewState = (data & 1 /*0x0000000001*/);
                switch( simulationInterface ) {
                case SI_MOCKUP_COMPLETE : break;
                case SI_2D              :

                // Map from CrossRoadSignalId+8 to SinalId on Controller.
                crossRoadSignalId += 8;

                switch( crossRoadSignalNewState ) {
                    case TRAFFIC_LIGHT_GRAY     :
                        trainController.changeTrafficLightToColor(crossRoadSignalId, Color.gray);
                    break;
                    case TRAFFIC_LIGHT_RED      :
                        trainController.changeTrafficLightToColor(crossRoadSignalId, Color.red);
                    break;
                }
                display_changed = true;
                break;
                default /*3D*/          :
                    break;
                }

            break;
            }

            //---------------------------------------------------------------------
            // Write only address (Elements)
            //---------------------------------------------------------------------
            case ELEMENTS: {
                if (isReading) {
                    return;
                }
                int elementId = (data & 252 /*0x000000FC*/) >>2;
                int instruction = (data & 3 /*0x000000003*/);
                switch( simulationInterface ) {
                
                case SI_MOCKUP_COMPLETE         :
                    break;
                case SI_2D                      :
                    switch( instruction) {
                        case ELEMENTS_PULL_TO_FIRST    :
                            trainController.pullElementTowardFirstPosition(elementId);
                        break;
                        case ELEMENTS_PULL_TO_LAST     :
                            trainController.pullElementTowardLastPosition(elementId);
                        break;
                    }
                    display_changed = true;
                    break;
                default /*3D*/                      :
                    break;
                }

                
            break;
            }
            
            //---------------------------------------------------------------------
            // Write only address (Trains - choose operation on which train)
            //---------------------------------------------------------------------
            case TRAINS_ID_OP: {
                if (isReading) {
                    return;
                }
                trainId   = (data & 240 /*0x000000F0*/) >>4;
                int instruction = (data & 15 /*0x0000000F*/);
                trainOperation = instruction;
            break;
            }
            
            //---------------------------------------------------------------------
            // Write only address (Trains - operation argument)
            //---------------------------------------------------------------------
            case TRAINS_ARG: {
                
                if (isReading) {
                    return;
                }
                int trainSpeed = (data & 127 /*0x00000007F*/);
                boolean reverseIntended = (data & 128 /*0x000000080*/) != 0;
                boolean physicsOn = (data & 1 /*0x000000001*/) != 0; // First bit: 0x000000001
                int intValue;
                switch( trainOperation ) {
                    case TRAINS_OP_CHANGE_SPEED:
                        switch( simulationInterface ) {
                            case SI_MOCKUP_COMPLETE       :
                                break;
                            case SI_2D                    :
                                trainController.updateSpeed(trainId, trainSpeed, reverseIntended);
                            break;
                            case SI_3D                  :
                                break;
                        }
                    break;
                    case TRAINS_OP_CHANGE_LIGHT:
                        switch( simulationInterface ) {
                            case SI_MOCKUP_COMPLETE       :
                                break;
                            case SI_2D                    :
                                intValue = (data & 1 /*0x00000001*/)!=0 ? 1 : 0;
                            break;
                            case SI_3D                  :
                                break;
                        }
                    break;
                    case TRAINS_OP_CHANGE_PHYSICS:
                        trainController.togglePhysics(physicsOn);
                    break;
                    default:

                    break;
                }

            break;
            }

            case NUMBER_SENSOR_EVENTS: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE       :
                        break;
                    default                       :
                    writeValueToDatabus(trainController.track.sensorEventQueue.getNumberOfEvents());
                    break;
                    case SI_3D                  :
                        break;
                }
                break;
            }

            case SENSOR_READ: {
                if (isWriting) {
                    return;
                }
                switch( simulationInterface ) {
                    case SI_MOCKUP_COMPLETE       :
                        break;
                    case SI_2D                    :
                    // Return if there is no more event.
                    if (!trainController.track.sensorEventQueue.hasElements()) {
                        return;
                    }
                    SensorEvent event = trainController.track.sensorEventQueue.dequeue();
                    System.err.println("Reading event "+event.toString());
                    if(event.wasRemoved()) {
                        value = event.getSensorId();
                        System.err.println("Sensor n\u00c2\u00bc: "+value);
                    }
                    else {
                        value = (event.getTrainId() << 1);
                        System.err.println("Comboio n\u00c2\u00bc: "+(value>>1));
                        value += (event.isForwardSensor() ? 0 : 1);
                        System.err.println("Evento: "+value+"\n");
                    }

                    writeValueToDatabus(value);
                    break;
                    case SI_3D                  :
                    break;
                }
            break;
            }
        }

        updateInterrupt();

        if (display_changed)
        	SwingUtilities.invokeLater(trainController);

    }

    /**
     * Updates the interrupt pin according to the pending sensor events
     */
    public void updateInterrupt() {
        switch( simulationInterface ) {
            case SI_MOCKUP_COMPLETE       :
            	break;
            case SI_2D                    :
                // If there are still sensor events to write, Interrupt pin stays at 1.
                if (trainController.track.sensorEventQueue.hasElements()) {
                    interruptPin.setPinValueAfterDelay(1, interruptDelay);
                } else {
                    interruptPin.setPinValueAfterDelay(0, interruptDelay);
                }
                break;
            case SI_3D                  :
                break;
        }
    }
    
    /**
     * Writes a value to the data bus
     * @param value the value to write
     */
    private void writeValueToDatabus(int value) {
        lastWritingValue = value;
    }

    /**
     * Resets the module and recreates the train controller, if any
     * @param resetGui true to also reset the simulation state
     */
    public void reset(boolean resetGui) {
    	if (resetGui)
    		super.resetSim();

        if (trainController!=null) {
            Point location;
            location = trainController.getLocation();
            trainController.dispose();
            try {
                trainController = new Controller( this );
            } catch (Train.VehiclePlacementException e) {
                e.printStackTrace();
            }

            trainController.setLocation(location);
            
            if (!resetGui)
            	trainController.setVisible(true);
        }

    }

}
