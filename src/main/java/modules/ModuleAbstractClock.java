package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithToolBar;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

import cynoTor.SimGuiAbstractClock;

/** Abstract class (needed by clock and clock divisor) */
public abstract class ModuleAbstractClock extends ModuleWithToolBar {
	private static final String FIELD_CLOCK_OUT_PIN = "clockOutPin";
	/** Pin name */
	private final static String CLOCK_OUT_PIN_NAME = "CLOCK_OUT";


	/** How often in millisecs simGui's infoLabel shows new elapsed time */
	protected static final int UPDATE_ELAPSED_TIME_PERIOD = 100;
	/** Clock signal output pin */
	protected OutPin clockOutPin;

	/** Is clock "on" (running) */
	protected boolean clocking;
	/** Number of clocking cycles */
	protected int cycles;
	/** Is clock paused */
	protected boolean clockPaused;

	public ModuleAbstractClock(String name, boolean autoSimul, boolean master, int defaultInputDelay) {
		super(name, 1, autoSimul, master, defaultInputDelay);
		clockOutPin = new OutPin(this, CLOCK_OUT_PIN_NAME, 1);
	}

	/** Constructor used by JsonModuleParser */
	public ModuleAbstractClock(JsonObjectValue jsonObjectValue)
			throws SJsonParserException {
		super(jsonObjectValue);
		clockOutPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_OUT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		clockOutPin.save(jGen, FIELD_CLOCK_OUT_PIN);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		clocking = false;
		cycles = 0;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		clocking = false;
		clockValue = 0;
		cycles = 0;
	}

	@Override
	protected SimGuiAbstractClock getNewSimGui() {
		return new SimGuiAbstractClock(this);
	}

	@Override
	public SimGuiAbstractClock getSimGui() {
		return (SimGuiAbstractClock)super.getSimGui();
	}

	/** Returns number of clocking cycles */
	public synchronized int getCycles() {
		return cycles;
	}

	/** Returns elapsed time counting only cycles */
	public abstract long getElapsedTime();

	/** Is clock up */
	public synchronized boolean isClockUp() {
		return clockValue == 1;
	}

}
