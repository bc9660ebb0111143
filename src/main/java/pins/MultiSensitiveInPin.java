package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

// Inputs can be either *level-sensitive* (default) or *edge-sensitive* (rising or falling). The mode can be
// changed dynamically. It is implemented by the `MultiSensitiveInPin` class.
public class MultiSensitiveInPin extends InPin {
	public static enum SensitivityMode { LEVEL_SENSITIVE, RISING_EDGE, FALLING_EDGE }
	
	// A transient data item to keep the selected sensitivity mode.
	SensitivityMode currentSensitivityMode;
	// A transient data item to keep whether the last seen pin value was 0 (used to detect edges).
	boolean previousValueWasZero;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);
	}
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits) {
		this(container, name, nBits, Side.LEFT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits, Side side) {
		this(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits, Shape shape) {
		this(container, name, nBits, Side.LEFT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits, Side side, Shape shape) {
		this(container, name, nBits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `MultiSensitiveInPin` using the given parameters.
	public MultiSensitiveInPin(core.Module container, String name, int nBits, PinChangeInConnectionAction action) {
		this(container, name, nBits, Side.LEFT, Shape.RECT, action);
	}

	// Creates a new instance of `MultiSensitiveInPin` from the given JSON fragment.
	public MultiSensitiveInPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
	}
	// Creates a new instance of `MultiSensitiveInPin` from the given JSON fragment.
	public MultiSensitiveInPin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Transient Data Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Initializes the pin-transient fields.
	@Override
	protected void initTransientData() {
		super.initTransientData();
		currentSensitivityMode = getInitialSensitivityMode();
		previousValueWasZero = true;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Reset the pin to the same state when creating it.
	@Override
	public void resetSim() {
		super.resetSim();
		currentSensitivityMode = getInitialSensitivityMode();
		previousValueWasZero = true;
	}

	// Returns the initial sensitivity mode.
	public SensitivityMode getInitialSensitivityMode() {
		return SensitivityMode.LEVEL_SENSITIVE;
	}

	// Returns information about the type of this pin.
	@Override
	public String getPinType() {
		switch (currentSensitivityMode) {
		case LEVEL_SENSITIVE:	return super.getPinType() + ", level-sensitive";
		case RISING_EDGE:		return super.getPinType() + ", rising edge-triggered";
		case FALLING_EDGE:		return super.getPinType() + ", falling edge-triggered";
		default:				return "";
		}
	}

	// Returns whether the pin is a level-sensitive pin (`true`; the default) or an edge-sensitive one (`false`).
	public boolean isLevelSensitive() {
		return currentSensitivityMode == SensitivityMode.LEVEL_SENSITIVE;
	}
	// Returns whether the pin is a rising edge-triggered pin (`true`) or an level or falling edge-sensitive pin
	// (`false`).
	public boolean isRisingEdgeTriggered() {
		return currentSensitivityMode == SensitivityMode.RISING_EDGE;
	}
	// Returns the current sensitivity mode for the pin.
	public SensitivityMode getSensitivityMode() {
		return currentSensitivityMode;
	}
	// Set the current sensitivity mode for the pin.
	public void setSensitivityMode(SensitivityMode mode) {
		currentSensitivityMode = mode;
		connectionHasChanged();
	}

	// Called when the value of the connection connected to the pin has changed.
	@Override
	public void connectionHasChanged() {
		switch (currentSensitivityMode) {
		case LEVEL_SENSITIVE: {
			super.connectionHasChanged();
			previousValueWasZero = getPinValue() == 0;
			break;
		}
		case RISING_EDGE: {
			if (previousValueWasZero && getPinValue() != 0) {
				previousValueWasZero = false;
				super.connectionHasChanged();
			}
			previousValueWasZero = getPinValue() == 0;
			break;
		}
		case FALLING_EDGE: {
			if (!previousValueWasZero && getPinValue() == 0) {
				previousValueWasZero = true;
				super.connectionHasChanged();
			}
			previousValueWasZero = getPinValue() == 0;
			break;
		}
		}
	}
}
