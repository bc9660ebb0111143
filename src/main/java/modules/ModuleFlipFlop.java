package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

public class ModuleFlipFlop extends ModuleLatch {
	/** The last clock value to detect the SBT. */
	private int lastClockValue;

	/** The Constant MODULE_FLIP_FLOP_NAME. */
	private static final String MODULE_FLIP_FLOP_NAME = "Flip-Flop";

	/**
	 * Constructor.
	 *
	 * @param name  the name
	 * @param nBits the n bits
	 */
	public ModuleFlipFlop(String name, int nBits) {
		super(name, nBits);
	}

	public ModuleFlipFlop() {
		this(MODULE_FLIP_FLOP_NAME, 1);
	}

	/**
	 * Constructor from Json Object value.
	 *
	 * @param jsonObjectValue the Json Object value
	 * @throws SJsonParserException the s json parser exception
	 */
	public ModuleFlipFlop(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		lastValue = 0;
	}

	/**
	 * Execute a reset of the flip-flop.
	 */
	public void resetSim() {
		super.resetSim();
		lastClockValue = 0;
	}

	/**
	 * Update the element.
	 */
	public void update() {
		int clockValue = clockInPin.getPinValue();

		// Manage clear value
		if (clearPin.getPinValue() == 0) {
			lastValue = 0;
		}

		// Detect the rising edge on the clock, if so take the input
		else if ((clockValue == 1) && (lastClockValue == 0) && (enablePin.getPinValue() == 1)) {
			lastValue = inDPin.getPinValue();
		}

		// Update the last clock value, this is very important
		lastClockValue = clockValue;

		// Produce the Q output
		if (oePin.getPinValue() == 1) {
			if (outQPin.isTristate()) {
				outQPin.setModeActive();
			}
			if (outQNotPin.isTristate()) {
				outQNotPin.setModeActive();
			}

			outQPin.setPinValueAfterDelay(lastValue, getSimulationModuleDelay());
			outQNotPin.setPinValueAfterDelay((~lastValue) & ((1 << getElementNBits()) - 1), getSimulationModuleDelay());
		} else {
			outQPin.setModeTristateDelay(getSimulationModuleDelay());
			outQNotPin.setModeTristateDelay(getSimulationModuleDelay());
		}
	}
}
