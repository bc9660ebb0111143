package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModuleWithExternalClock;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

import cynoTor.SimGuiModuleWithExternalClock;

/**
 * This class contains the functionality for synchronous simulation elements which use an internal or an
 * external clock.
 */
public abstract class ModuleWithExternalClock extends ModuleWithToolBar {

    public static final String CLOCK_INTERNAL = "Internal";
    public static final String CLOCK_EXTERNAL = "External";

    // Simulation tool bar internal or external clock source
    public static final String INTERNAL_EXTERNAL_CLOCK_TOOL_TIP = "Clock source (internal or via the clock pin)";


    private static final String FIELD_CLOCK_EXTERNAL = "clockIsExternal";

    protected static final String FIELD_CLOCK_IN_PIN = "clockInPin";
    // Clock input pin name
    protected static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";


    // Action when the clock pin changes: notify the clock pin to the parent element
    protected static final PinChangeInConnectionAction CLOCK_PIN_CHANGE_ACTION =
            ((clockPin) ->
            ((ModuleWithExternalClock) clockPin.getContainerModule()).
                                                clockPinHasChanged(clockPin.getPinValue()));

    // Input pin for the external (i.e. shared) clock signal from the clock module
    protected InPin clockInPin;
    // Source of the simulation time clock (false for internal)
    protected boolean clockIsExternal;
    // Clock source currently used during the simulation
    protected boolean currentClockIsExternal;


    /**
     * Constructor
     *
     * @param name Name of the element (may be null if automatic naming is going to be used)
     * @param nBits Number of bits of data
     * @param autoSimul true if the model automatically updates the internal state upon simulation events
     * @param master true if the model is initially configured to be master in order to stop the clock
     * when certain conditions are fulfilled
     * @param period Period of the simulation clock in simulation time units
     * @param external true if the clock is initially shared through an external clock pin
     */
    public ModuleWithExternalClock(String name, int nBits, boolean autoSimul, boolean master, int period,
                                   boolean external) {
        super(name, nBits, autoSimul, master, period);
        // Set the clock source
        clockIsExternal = external;
        // The current clock source starts as the configured one
        currentClockIsExternal = clockIsExternal;
        // Create the clock input pin
        clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1, Pin.Side.LEFT, Pin.Shape.RECT,
                CLOCK_PIN_CHANGE_ACTION);
    }

    /**
     * Constructor used when reading the state of the module from a file
     *
     * @param jsonObjectValue JSON object containing the persistent data of the module
     * @throws SJsonParserException
     */
    public ModuleWithExternalClock(JsonObjectValue jsonObjectValue) throws SJsonParserException {

        super(jsonObjectValue);

        // Read the clock source and the clock pin from jsonObjectValue
        clockIsExternal = jsonObjectValue.getBooleanFieldValue(FIELD_CLOCK_EXTERNAL, false);
        // With no clockIsExternal field the clock is internal. The clock pin field has no default
        // and must be present.
        currentClockIsExternal = clockIsExternal;
        // The change action must be reattached when reading, since persistent data holds only the
        // pin itself.
        clockInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_IN_PIN),
                CLOCK_PIN_CHANGE_ACTION);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Write the clock source and the clock pin to persistent data
        super.savePersistentData(jGen);
        jGen.writeBooleanField(FIELD_CLOCK_EXTERNAL, clockIsExternal);
        clockInPin.save(jGen, FIELD_CLOCK_IN_PIN);
    }

    @Override
    protected ConfGuiModuleWithExternalClock getNewConfigGui() {
        return new ConfGuiModuleWithExternalClock(this);
    }

    @Override
    public ConfGuiModuleWithExternalClock getConfigGui() {
        return (ConfGuiModuleWithExternalClock) super.getConfigGui();
    }

    @Override
    public SimGuiModuleWithExternalClock getSimGui() {
        return (SimGuiModuleWithExternalClock) super.getSimGui();
    }

    /**
     * @return true if the clock is shared through an external clock pin; this is the actual value assigned
     * to the element and the value written to the configuration persistent data
     */
    public boolean isClockExternal() {
        return clockIsExternal;
    }

    /**
     * @return true if the clock should be considered shared through an external clock pin; when there is a
     * simulation GUI this is the current clock source, otherwise it is the configured one
     */
    public boolean isCurrentClockExternal() {
        // If there is simulation GUI then the current clock source determines the simulation clock source
        return getTrueSimGui() != null? currentClockIsExternal: clockIsExternal;
    }

    /**
     * Sets whether the simulation time clock source is internal or external
     *
     * @param external true if clock signal is shared (using a clock pin); false if the clock is internal
     */
    public void setClockExternal(boolean external) {
        clockIsExternal = external;
        // Changes both the saved configuration and the source used by the running simulation.
        setCurrentClockExternal(external, true);
    }

    /**
     * Changes the clock source currently used by the simulation, stopping or restarting the internal clock
     * as needed; the tool bar is updated later in the GUI thread.
     *
     * @param external true if clock signal is from an external pin; false if the clock is internal
     * @param updateGui true if the clock tool bar button should be selected/deselected
     */
    public void setCurrentClockExternal(boolean external, boolean updateGui) {
        // Stop the internal clock when switching to the external one
        if (external) {
            // Keeps clockEnabled across stopClock, because clockPinHasChanged only forwards
            // external edges while clockEnabled is true.
            boolean wasClockEnabled = clockEnabled;
            stopClock();
            // Keep accepting external clock edges
            clockEnabled = wasClockEnabled;
        }
        boolean wasExternal = currentClockIsExternal;
        currentClockIsExternal = external;
        // Restart the internal clock when switching from external to internal while running
        if (wasExternal == true && external == false && isRunning()) {
            startClock();
        }
        // Tool bar components are changed on the Swing event thread; this call may come from the
        // simulation side.
        SwingUtilities.invokeLater(()->{
            // Update the start button status
            getSimGui().getSimulationToolBar().updateToolBarStatus(this.getSimulationStatus());
            // With updateGui false the clock source button is left as is and only the start button
            // status is refreshed.
            if (updateGui && this.getTrueSimGui() != null) {
                // Update the clock source button status
                getSimGui().getSimulationToolBar().setClockExternalSelected(external);
            }
        });
    }

    /**
     * @return Current clock source as a string: INTERNAL or EXTERNAL
     */
    public String getClockSource() {
        // Reports the configured source, the value that is saved, not the one currently used by
        // the simulation.
        return isClockExternal()?CLOCK_EXTERNAL: CLOCK_INTERNAL;
    }


    /**
     * Changes the value of the clock and calls the clocked operation of the instance when the clock is
     * external and enabled
     *
     * @param newClockPinValue Clock pin value
     */
    public void clockPinHasChanged(int newClockPinValue) {
        // Edges from the pin are ignored while the internal clock is in use or the clock is
        // disabled.
        if (isCurrentClockExternal() && clockEnabled) {
            // Call to update cycle that will call clockHasChanged(), which is the clocked operation of the
            // instance to be executed when either the rising or the falling clock edge occurs
            changeClockValueNow(newClockPinValue);
        }
    }

    /**
     * Sets an event to change module state when the clock signal changes if the clock is internal
     *
     * (overriding the method from ModuleWithInternalClock testing if it should be external or internal)
     */
    @Override
    public void setNextClockEvent() {
        // Internal clocks have to schedule a clock change event
        if (!isCurrentClockExternal()) {
            // With an external clock, time advances only on pin edges, so no internal clock event
            // is scheduled.
            super.setNextClockEvent();
        }
    }
}
