package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Alarm;
import core.IAlarmable;
import core.ModuleWithInternalClock;
import core.ModuleWithToolBar;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionElevator;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import cynoTor.SimGuiElevator;

public class ModuleElevator extends ModuleWithToolBar {
	/** The Constant ELEVATORDELAY. */
	protected static final int ELEVATORDELAY = 3000;

	/** The Constant INLEVELDELAY. */
	protected static final int INLEVELDELAY = 1000;

	/** The Constant FIELD_CALL_BUTTONS_PIN. */
	private static final String FIELD_CALL_BUTTONS_PIN = "callButtonsPin";

	/** The Constant FIELD_CABIN_BUTTONS_SENSORS_PIN. */
	private static final String FIELD_CABIN_BUTTONS_SENSORS_PIN = "cabinButtonsSensorsPin";

	/** The Constant FIELD_CALL_LIGHTS_PIN. */
	private static final String FIELD_CALL_LIGHTS_PIN = "callLightsPin";

	/** The Constant FIELD_CABIN_LIGHTS_PIN. */
	private static final String FIELD_CABIN_LIGHTS_PIN = "cabinLightsPin";

	/** The Constant FIELD_MOTOR_SIGNALS_PIN. */
	private static final String FIELD_MOTOR_SIGNALS_PIN = "motorSignalsPin";

	/** The Constant FIELD_LEVEL_SIGNALS_PIN. */
	private static final String FIELD_LEVEL_SIGNALS_PIN = "levelSignalsPin";

	/** The Constant FIELD_DOOR_SIGNAL_PIN. */
	private static final String FIELD_DOOR_SIGNAL_PIN = "doorSignalPin";

	/** The Constant FIELD_RESET_SIGNAL_PIN. */
	private static final String FIELD_RESET_SIGNAL_PIN = "resetSignalPin";

	/** The Constant FIELD_INT_PIN. */
	private static final String FIELD_INT_PIN = "intPin";

	/** The Constant FIELD_RTCLOCK_PIN. */
	private static final String FIELD_RTCLOCK_PIN = "rtClockPin";

	/** The Constant MODULE_ELEVATOR_NAME. */
	private static final String MODULE_ELEVATOR_NAME = "Elevator";

	/** The Constant HAS_SUBWORD_ADDRESSING_SUPPORT. */
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;

	/** The Constant DATA_BUS_SIDE. */
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

	/** The Constant MIN_CONTROL_WORD_PART_WIDTH. */
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;

	/** The Constant ADRRESS_CONTROL_N_BITS. */
	private static final int ADRRESS_CONTROL_N_BITS = 2;

	/** The Constant RTCLOCKPERIOD. */
	protected static final int RTCLOCKPERIOD = 3000;

	private static final int DEFAULT_ELEVATOR_CLOCK_PERIOD = 500;

	private static final int MIN_ELEVATOR_CLOCK_PERIOD = 100;

	/** The pin for call buttons. */
	protected OutPin callButtonsPin;

	/** The pin for cabin buttons and sensors. */
	protected OutPin cabinButtonsSensorsPin;

	/** The pin for call lights. */
	protected PullDownInPin callLightsPin;

	/** The pin for cabin lights. */
	protected PullDownInPin cabinLightsPin;

	/** The pin for motor signals. */
	protected PullDownInPin motorSignalsPin;

	/** The pin for level signals. */
	protected PullDownInPin levelSignalsPin;

	/** The pin for door signal. */
	protected PullDownInPin doorSignalPin;

	/** The pin for reset signal. */
	protected InPin resetSignalPin;

	/** The pin for interrupt signal. */
	protected OutPin intPin;

	/** The pin for real time clock. */
	protected OutPin rtClockPin;

	/** The slave bus interface. */
	protected ModuleExtensionSlaveBusReadWrite busInterface;

	/** The addressable control for the Elevator. */
	protected ModuleExtensionElevator addressableControl;

	/** Flag indicating if the stop state is set. */
	protected boolean stopElevatorActive;

	/** Flag indicating if the real time is started. */
	protected boolean startRTClock;

	/** Flag indicating if the rtClockEvent has occur. */
	protected boolean rtClockEventTrue;

	/** The clockEvent to produce a SBT on rtClockPin. */
	protected RunningEvent clockEvent;

	/** The button state. */
	protected int BUTTONSTATE;

	/** Flag indicating if we have a reset in process */
	protected boolean reseted;

	/**
	 * Constructor.
	 */
	public ModuleElevator(String name, int dataNBits, int addrNBits, int nParts, String endian, boolean autoSimul,
			boolean master, int period) {
		super(name, dataNBits, autoSimul, master, period);

		callButtonsPin = new OutPin(this, "BUTT", 6);
		cabinButtonsSensorsPin = new OutPin(this, "SENS", 8);
		callLightsPin = new PullDownInPin(this, "BLEDS", 6);
		cabinLightsPin = new PullDownInPin(this, "CLEDS", 4);
		motorSignalsPin = new PullDownInPin(this, "MOTOR", 2);
		levelSignalsPin = new PullDownInPin(this, "LEVEL", 2);
		doorSignalPin = new PullDownInPin(this, "DOOR", 1);
		resetSignalPin = new InPin(this, "RESET", 1);
		intPin = new OutPin(this, "STOP", 1);
		rtClockPin = new OutPin(this, "RTClock", 1);

		addressableControl = new ModuleExtensionElevator(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts,
				MIN_CONTROL_WORD_PART_WIDTH, endian);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
		addressableControl.setSlaveBus(busInterface); // to close the loop
	}

	public ModuleElevator() {
		this(MODULE_ELEVATOR_NAME, 8, 2, 1, "Big-Endian",
				true, false,  DEFAULT_ELEVATOR_CLOCK_PERIOD);
	}

	/**
	 * Constructor from Json Object value.
	 *
	 * @param jsonObjectValue the json object value
	 * @throws SJsonParserException the s json parser exception
	 */
	public ModuleElevator(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);

		callButtonsPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CALL_BUTTONS_PIN));
		cabinButtonsSensorsPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CABIN_BUTTONS_SENSORS_PIN));
		callLightsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CALL_LIGHTS_PIN));
		cabinLightsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CABIN_LIGHTS_PIN));
		motorSignalsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_MOTOR_SIGNALS_PIN));
		levelSignalsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_LEVEL_SIGNALS_PIN));
		doorSignalPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DOOR_SIGNAL_PIN));
		resetSignalPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RESET_SIGNAL_PIN));
		intPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INT_PIN));
		rtClockPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RTCLOCK_PIN));

		addressableControl = new ModuleExtensionElevator(this, jsonObjectValue.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, 8);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
		addressableControl.setSlaveBus(busInterface); // to close the loop

	}

	/**
	 * Saving the elements.
	 *
	 * @param jGen the j gen
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		callButtonsPin.save(jGen, FIELD_CALL_BUTTONS_PIN);
		cabinButtonsSensorsPin.save(jGen, FIELD_CABIN_BUTTONS_SENSORS_PIN);
		callLightsPin.save(jGen, FIELD_CALL_LIGHTS_PIN);
		cabinLightsPin.save(jGen, FIELD_CABIN_LIGHTS_PIN);
		motorSignalsPin.save(jGen, FIELD_MOTOR_SIGNALS_PIN);
		levelSignalsPin.save(jGen, FIELD_LEVEL_SIGNALS_PIN);
		doorSignalPin.save(jGen, FIELD_DOOR_SIGNAL_PIN);
		resetSignalPin.save(jGen, FIELD_RESET_SIGNAL_PIN);
		intPin.save(jGen, FIELD_INT_PIN);
		rtClockPin.save(jGen, FIELD_RTCLOCK_PIN);

		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	/**
	 * Initialize elements to the initial transient values.
	 */
	protected void initTransientData() {
		super.initTransientData();

		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		clockEvent = null;
		BUTTONSTATE = 0;
		reseted = false;
	}

	/**
	 * Called when the Simulation has been reseted.
	 */
	public void resetSim() {
		super.resetSim();
		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		if (clockEvent != null) {
			clockEvent.disable();
		}
		clockEvent = null;

		reseted = true;
	}

	/**
	 * Called a new simulation starts.
	 */
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);

		callButtonsPin.setPinValueNow(0);
		cabinButtonsSensorsPin.setPinValueNow(0);
		intPin.setPinValueNow(0);
		rtClockPin.setPinValueNow(0);
	}

	/**
	 * Called when we have to start the element.
	 */
	public void startModuleWithToolBar(boolean startContinues) {
		super.startModuleWithToolBar(startContinues);
	} // end startElement

	/**
	 * Returns the simulation gui. Auxiliary method for forcing creation and
	 * avoiding null value
	 *
	 * @return the simulation gui
	 */
	protected SimGuiElevator getNewSimGui() {
		return new SimGuiElevator(this);
	}

	/**
	 * Gets the simulation gui.
	 *
	 * @return the simulation gui
	 */
	public SimGuiElevator getSimGui() {
		return (SimGuiElevator) super.getSimGui();
	}

	@Override
	public int getMinimumPeriod() {
		return MIN_ELEVATOR_CLOCK_PERIOD;
	}

	@Override
	public int getDefaultPeriod() {
		return DEFAULT_ELEVATOR_CLOCK_PERIOD;
	}

	@Override
	public ModuleWithInternalClock.ClockPeriodUnitsTypes getClockPeriodUnits() {
		return ModuleWithInternalClock.ClockPeriodUnitsTypes.REAL_TIME_UNITS;
	}

	/**
	 * Clear this Elevator.
	 */
	public void clear() {
		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		if (getTrueSimGui() != null) {
			getSimGui().clear();
		}

		if (clockEvent != null) {
			clockEvent.disable();
		}
		clockEvent = null;
		reseted = true;
	}

	/**
	 * Gets the out state.
	 *
	 * @return the out state
	 */
	public int getOutState() {
		return BUTTONSTATE;
	}

	/**
	 * Sets the out state.
	 *
	 * @param bState the new out state
	 */
	public void setOutState(int bState) {
		BUTTONSTATE = bState;
		addUpdateEvent(0);
	}

	/**
	 * Called when the module clock has changed. Not used because Elevator has
	 * its own real time clock.
	 *
	 * @param newClockValue the value of the clock
	 * @throws SException the s exception
	 */
	public void clockHasChanged(int newClockValue) throws SException {
		// No clock internally
	}

	/**
	 * To put a delay in an ALARM.
	 *
	 * @param obj   the RunningEvent to execute
	 * @param delay the delay time
	 */
	private void rtOnTime(IAlarmable obj, int delay) {
		Alarm scan = new Alarm(delay, obj);
		scan.start();
	}

	/**
	 * Sets the delayed sensor.
	 *
	 * @param s the sensor RunningEvent
	 */
	public void setDelayedSensor(RunningEvent s) {
		rtOnTime(s, ELEVATORDELAY);
	}

	/**
	 * Resets on the delayed sensor.
	 *
	 * @param s the sensor RunningEvent
	 */
	public void resetDelayedSensor(RunningEvent s) {
		rtOnTime(s, INLEVELDELAY);
	}

	/**
	 * To execute the rt Clock Event.
	 */
	class RTClockEvent extends RunningEvent {
		protected void perform() {
			rtClockEventTrue = true;
			setModified();
		}
	}

	/**
	 * Stop elevator.
	 *
	 * @param stop the stop
	 */
	public void stopElevator(boolean stop) {
		stopElevatorActive = stop;
		setModified();
	}

	/**
	 * Start rT clock.
	 */
	public void startRTClock() {
		if (clockEvent != null) {
			clockEvent.disable();
		}
		startRTClock = true;
		setModified();
		clockEvent = new RTClockEvent();
		rtOnTime(clockEvent, RTCLOCKPERIOD);
	}

	/**
	 * Stop rT clock.
	 */
	public void stopRTClock() {
		if (clockEvent != null) {
			clockEvent.disable();
			clockEvent = null;
		}
	}

	/**
	 * Signal rT clock.
	 *
	 * @throws SException the simulation exception
	 */
	private void signalRTClock() throws SException {
		if (startRTClock) {
			startRTClock = false;
			rtClockPin.setPinValueNow(0);
		}

		if (!rtClockEventTrue)
			return;

		rtClockEventTrue = false;
		rtClockPin.setPinValueNow(1);
	}

	/**
	 * Signal stop elevator.
	 *
	 * @throws SException the simulation exception
	 */
	private void signalStopElevator() throws SException {
		intPin.setPinValueNow((stopElevatorActive) ? 1 : 0);
	}

	/**
	 * Gets the call buttons.
	 *
	 * @return the call buttons
	 */
	private int getCallButtons() {
		return ((BUTTONSTATE >> 1) & 0x3F);
	}

	/**
	 * Gets the sensors and buttons.
	 *
	 * @return the sensors and buttons
	 */
	private int getSensorsAndButtons() {
		return ((BUTTONSTATE >> 8) & 0xFF);
	}

	/**
	 * Builds the elevator word.
	 *
	 * @param lightsCall the call lights
	 * @param lights     the cabin lights
	 * @param motor      the motor
	 * @param level      the level
	 * @param door       the door
	 * @return the int
	 */
	private int buildElevatorWord(int lightsCall, int lights, int motor, int level, int door) {
		int value = door & 0x1;
		value |= (lightsCall << 1) & 0x7E;
		value |= (lights << 8) & 0xF00;
		value |= (motor << 12) & 0x3000;
		value |= (level << 14) & 0xC000;
		return value;
	}

	public synchronized int executeReadCommand(int commandIndex) {
		return 0;
	}

	public synchronized void executeWriteCommand(int commandIndex, int value) {
	}

	/**
	 * Update the module.
	 *
	 * @throws SException the simulation exception
	 */
	public synchronized void update() throws SException {
		busInterface.updateBus();
		try {
			// Write cabinButtonSensorsValue into the pin
			callButtonsPin.setPinValueAfterDelay(getCallButtons(), getSimulationModuleDelay());
			cabinButtonsSensorsPin.setPinValueAfterDelay(getSensorsAndButtons(), getSimulationModuleDelay());

			if (resetSignalPin.getPinValue() == 0) {
				if (!reseted) {
					clear();
				}

				return;
			}
			reseted = false;

			signalRTClock();
			signalStopElevator();
			callButtonsPin.setPinValueAfterDelay(getCallButtons(), getSimulationModuleDelay());
			cabinButtonsSensorsPin.setPinValueAfterDelay(getSensorsAndButtons(), getSimulationModuleDelay());

			if (getTrueSimGui() != null) {
				// Execute the "updateMessage".
				// execute later not at first
				final int data = buildElevatorWord(callLightsPin.getPinValue(), cabinLightsPin.getPinValue(),
						motorSignalsPin.getPinValue(), levelSignalsPin.getPinValue(), doorSignalPin.getPinValue());
				SwingUtilities.invokeLater(() -> getSimGui().getUpdateMsg(data).execute());
			}

		} catch (SException ex) {
			applicationController.getApplicationGui().printSimulationMessage("error on update elevator");
			throw ex;
		}
	}

}
