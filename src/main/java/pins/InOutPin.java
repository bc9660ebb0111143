package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

// The `InOutPin` class is used to implement the module pins that either read their connection (input mode) or drive
// it (output mode). Writing a value sets the output mode; `setModeInputNow` or `setModeInput` set the input mode back,
// in which the pin has no strength, or a weak one if it has a pull mode.
public class InOutPin extends MultiModeOutPin {
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `InOutPin` using the given parameters.
	public InOutPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);
	}
	// Creates a new instance of `InOutPin` using the given parameters.
	public InOutPin(core.Module container, String name, int nBits) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InOutPin` using the given parameters.
	public InOutPin(core.Module container, String name, int nBits, Side side) {
		this(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InOutPin` using the given parameters.
	public InOutPin(core.Module container, String name, int nBits, PinChangeInConnectionAction action) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, action);
	}

	// Creates a new instance of `InOutPin` from the given JSON fragment.
	public InOutPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
	}
	// Creates a new instance of `InOutPin` from the given JSON fragment.
	public InOutPin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns the initial strength for the pin: it starts in input mode.
	@Override
	public PinValueStrength getInitialStrength() {
		return PinValueStrength.NONE;
	}

	// Returns information about the type of this pin.
	@Override
	public String getPinType() {
		return "Input/output";
	}

	// Sets the pin in input mode now: no strength if the pin is in the open pull mode, weak strength otherwise.
	public void setModeInputNow() {
		setCurrentStrengthNow(isPullOpen() ? PinValueStrength.NONE : PinValueStrength.WEAK);
	}
	// Sets the pin in input mode after the given delay: no strength if the pin is in the open pull mode (when this
	// method is called), weak strength otherwise.
	public void setModeInput(int delay) {
		setCurrentStrengthAfterDelay(isPullOpen() ? PinValueStrength.NONE : PinValueStrength.WEAK, delay);
	}
	// Sets the pin in output mode now (strong strength).
	public void setModeOutput() {
		setCurrentStrengthNow(PinValueStrength.STRONG);
	}
	// Returns whether the pin is in output mode (`true`) or in input mode (`false`).
	public boolean isOutput() {
		return getCurrentStrength() == PinValueStrength.STRONG;
	}

	// Returns the value read from the connection. The bits that the connection does not reach (all of them if there
	// is no connection) take the value that the pin puts on them, or 0 if the pin has no strength.
	@Override
	public int getPinValue() {
		return InPin.readConnection(this, currentStrength == PinValueStrength.NONE ? 0 : getPinValueRaw());
	}

	// Sets the pin in output mode and its value now to the given value (masked to the pin width).
	@Override
	public void setPinValueNow(int newPinValue) {
		setCurrentStrengthNow(PinValueStrength.STRONG);
		super.setPinValueNow(newPinValue);
	}
}
