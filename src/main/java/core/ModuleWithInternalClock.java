package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModuleWithInternalClock;

import events.SimulationTimeClockEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

/**
 * This class contains the functionality for simulation elements which use an internal clock (i.e. not shared
 * with others)
 */
public abstract class ModuleWithInternalClock extends ModuleWithSimGui {

    protected static final String FIELD_CLOCK_PERIOD = "clockPeriod";
    // Real time period units name
    protected static final String REAL_TIME_UNITS_NAME = "milliseconds";

    /**
     * Types of simulation time clock period units
     */
    public enum ClockPeriodUnitsTypes {
        REAL_TIME_UNITS(REAL_TIME_UNITS_NAME),
        SIMULATION_TIME_UNITS("simulation time units");

        // Name of the simulation clock units
        private String clockUnitsName;


        /**
         * Sets clock units name
         *
         * @param name Simulation clock units name
         */
        ClockPeriodUnitsTypes(String name) {
            clockUnitsName = name;
        }

        /**
         * @return Name of the simulation clock units type
         */
        public String getClockPeriodUnitsName() {
            return clockUnitsName;
        }
    }


    // Simulation time clock period in simulation time units
    protected int clockPeriod;
    // Simulation time clock future event that will change the clock; it is null when no event is planned
    protected SimulationTimeClockEvent currentClockEvent;
    // Clock current state (of the logic signal sent to the clock pin): ranges between 0 and 1
    protected int clockValue;
    protected long clockLastUpdateTime;
    // Stopped or running clock state
    protected boolean clockEnabled;


    /**
     * Constructor (it is not used directly but module-specific constructors are defined calling it)
     *
     * @param name Name of the element (may be null if automatic naming is going to be used)
     * @param nBits Number of bits of data
     * @param period Period of the simulation clock in simulation time units
     */
    public ModuleWithInternalClock(String name, int nBits, int period) {
        super(name, nBits);

        setClockPeriod(period);
    }

    /**
     * Constructor used when reading the state of the module from a file
     *
     * @param jsonObjectValue JSON object containing persistent data
     * @throws SJsonParserException
     */
    public ModuleWithInternalClock(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        // Read the clock period value from jsonObjectValue
        setClockPeriod(jsonObjectValue.getIntFieldValue(FIELD_CLOCK_PERIOD, getDefaultPeriod()));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Write the clock period to persistent data
        super.savePersistentData(jGen);
        jGen.writeNumberField(FIELD_CLOCK_PERIOD, getClockPeriod());
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        clockValue = 0;
        clockEnabled = false;
        currentClockEvent = null;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        // Stop the clock
        stopClock();
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // Stop the clock - if it was running
        stopClock();

        super.prepareAndStartElement(startWhenPrepared);
    }

    @Override
    protected ConfGuiModuleWithInternalClock getNewConfigGui() {
        return new ConfGuiModuleWithInternalClock(this);
    }

    @Override
    public ConfGuiModuleWithInternalClock getConfigGui() {
        return (ConfGuiModuleWithInternalClock) super.getConfigGui();
    }

    // The number of bits of clocked modules can't be changed
    @Override
    public boolean canChangeElementNBits() {
        return false;
    }

    /**
     * @return Minimum clock period in simulation time units
     */
    public abstract int getMinimumPeriod();

    /**
     * @return Default clock period (in simulation time units) of this type of module
     */
    public abstract int getDefaultPeriod();

    /**
     * @return Simulation time clock units type; the default is to use simulation time units
     */
    public ClockPeriodUnitsTypes getClockPeriodUnits() {
        return ClockPeriodUnitsTypes.SIMULATION_TIME_UNITS;
    }

    @Override
    public void simulationHasStopped() {
        super.simulationHasStopped();
        // When the whole simulation engine is finished, stop the internal clock
        stopClock();
    }

    /**
     * Starts or restarts simulation time clock
     */
    protected void startClock() {
        // Stop and reset the current event if necessary
        if (currentClockEvent != null) {
            currentClockEvent.cancel();
            currentClockEvent = null;
        }
        // Reset clock
        clockValue = 0;
        clockEnabled = true;
        // Set the first event
        setNextClockEvent();
    }

    /**
     * Stops the simulation time clock from relaunching itself and cancels the planned clock event
     */
    protected void stopClock() {
        // Mark the clock as disabled so that clockEventHasOccurred() and setNextClockEvent() will not do
        // anything useful relaunching the clock
        clockValue = 0;
        clockEnabled = false;
        // Stop the prospective event if necessary
        if (currentClockEvent != null) {
            currentClockEvent.cancel();
            currentClockEvent = null;
        }
    }

    /**
     * Changes the value of the clock by calling changeClockValueNow(), which will in turn make the parent
     * element react to one of the clock edges, and sets the next clock future event for the next half period
     * unless the clock has been stopped
     *
     * @param newClockValue Clock new value
     */
    public void clockEventHasOccurred(int newClockValue) {
        // This clock event has been executed and is no longer planned, so it should be removed if it was
        // not already deleted
        currentClockEvent = null;
        if (clockEnabled) {
            // Call to update cycle that will call clockHasChanged(), which is the clocked operation
            // of the instance to be executed when either the rising or the falling clock edge occurs
            changeClockValueNow(newClockValue);
        }
        if (clockEnabled) {
            // Start next half period
            setNextClockEvent();
        }
    }

    /**
     * Sets an event to change module state when the clock signal changes
     */
    public void setNextClockEvent() {
        // Set next clock event with the inverted clock value after the next half period
        setClockValueAfterDelay(clockValue ^ 1, getNextHalfClockPeriod());
    }

    /**
     * @return Clock period in simulation time units
     */
    public synchronized int getClockPeriod() {
        return clockPeriod;
    }

    /**
     * @return Delay until the subsequent clock edge from the current clock state changes
     */
    public synchronized int getNextHalfClockPeriod() {
        return (clockValue == 0)? (clockPeriod / 2): (clockPeriod - (clockPeriod / 2));
    }

    /**
     * This method changes the period of the clock variable. It is used in the constructor and when the
     * user asks for the clock period to be changed.
     *
     * @param period New clock period in simulation time units
     */
    public synchronized void setClockPeriod(int period) {
        clockPeriod = period;
    }

    /**
     * @return Current value of the clock
     */
    public synchronized int getClockValue() {
        return clockValue;
    }

    /**
     * Plans a clock future event with the time units of the simulation clock and the specified value
     * after the specified amount of simulation time units. It only does something if the clock is started
     * and no other future clock event has been scheduled.
     *
     * @param value Clock value after the delay
     * @param delay Delay in simulation time units from now
     */
    public synchronized void setClockValueAfterDelay(int value, long delay) {
        if (clockEnabled && currentClockEvent == null) {
            currentClockEvent = new SimulationTimeClockEvent(this, value, delay);
            addEvent(currentClockEvent);
        }
    }

    /**
     * Sets the clock to the specified value synchronously and calls the clocked operation of the parent
     * element; exceptions are reported as simulation messages.
     *
     * @param newClockValue New clock value
     */
    public synchronized void changeClockValueNow(int newClockValue) {
        try {
            // Update the clock value
            clockValue = newClockValue;
            // Call to update cycle of the parent element to be executed when either the rising or the
            // falling clock edge occurs
            clockHasChanged(newClockValue);
        }
        catch (SException ex) {
            applicationController.getApplicationGui().printSimulationMessage(
                    "Exception in module " + getName() + " while reacting to the " +
                    ((newClockValue == 1)?"rising":"falling") + " edge of the clock: " + ex.toString());
        }
    }

    /**
     * Executes the clocked operation of the parent element when either the rising or the falling clock edge
     * occurs
     *
     * @param newClockValue New clock value
     * @throws SException
     */
    public abstract void clockHasChanged(int newClockValue) throws SException;
}
