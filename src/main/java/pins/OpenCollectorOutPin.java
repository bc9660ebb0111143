package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

// An open-collector output pin: a 0 is driven strongly, while any other value leaves the output floating (or
// pulled to the level selected by the pull mode).
public class OpenCollectorOutPin extends MultiModeOutPin {
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);
	}
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits, Side side) {
		this(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits, Shape shape) {
		this(container, name, nBits, Side.RIGHT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits, Side side, Shape shape) {
		this(container, name, nBits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OpenCollectorOutPin` using the given parameters.
	public OpenCollectorOutPin(core.Module container, String name, int nBits, PinChangeInConnectionAction action) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, action);
	}

	// Creates a new instance of `OpenCollectorOutPin` from the given JSON fragment.
	public OpenCollectorOutPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
	}
	// Creates a new instance of `OpenCollectorOutPin` from the given JSON fragment.
	public OpenCollectorOutPin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// General Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns information about the type of this pin.
	@Override
	public String getPinType() {
		return "Open-collector output";
	}
	
	// Returns a string representing the time-variant state of the pin.
	@Override
	public String getSimulationTimeRepresentation() {
		return super.getSimulationTimeRepresentation() + " (current mode = " + (isOutputOpen() ? "floating" : "forced to 0") + ")";
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns whether the pin is in the open output status (`true`) or in the forced 0 status (`false`).
	public boolean isOutputOpen() {
		return getCurrentStrength() != PinValueStrength.STRONG;
	}

	// Sets the output pin value now: a 0 forces the output strongly to 0, any other value opens the output, which
	// then takes the value and strength given by the pull mode.
	@Override
	public void setPinValueNow(int newPinValue) {
		newPinValue &= maxValueNBits;
		if (newPinValue == 0 && isOutputOpen()) {
			setCurrentStrengthNow(Pin.PinValueStrength.STRONG);
			super.setPinValueNow(0);
		} else if (newPinValue != 0 && !isOutputOpen()) {
			setCurrentStrengthNow(isPullOpen() ? PinValueStrength.NONE : PinValueStrength.WEAK);
			super.setPinValueNow(isPullUp() ? maxValueNBits : 0);
	   }
	}
}
