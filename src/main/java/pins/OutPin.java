package pins;

import JSON.JsonObjectValue;

import events.OutPinSetValueEvent;

import exceptions.SJsonParserException;

import java.util.function.Supplier;

// The `OutPin` class is used to implement the module outputs.
public class OutPin extends Pin {
	protected int pinValue;						// the current pin value

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);		
	}
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits, Side side) {
		this(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits, Shape shape) {
		this(container, name, nBits, Side.RIGHT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits, Side side, Shape shape) {
		this(container, name, nBits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `OutPin` using the given parameters.
	public OutPin(core.Module container, String name, int nBits, PinChangeInConnectionAction action) {
		this(container, name, nBits, Side.RIGHT, Shape.RECT, action);
	}
	
	// Creates a new instance of `OutPin` from the given JSON fragment.
	public OutPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
	}
	// Creates a new instance of `OutPin` from the given JSON fragment.
	public OutPin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Transient Data Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Initializes the component-transient fields.
	@Override
	protected void initTransientData() {
		super.initTransientData();
		pinValue = 0;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Reset the pin to the same state when creating it.
	@Override
	public void resetSim() {
		super.resetSim();
		pinValue = 0;
	}

	// Returns the initial strength for the output.
	@Override
	public PinValueStrength getInitialStrength() {
		return PinValueStrength.STRONG;
	}
	// Returns the maximum strength for the output.
	@Override
	public PinValueStrength getMaximumStrength() {
		return PinValueStrength.STRONG;
	}

	// Returns information about the type of this pin.
	@Override
	public String getPinType() {
		return "Output";
	}

	// Returns the current fixed status for this pin.
	@Override
	public FixedStatus getCurrentFixedStatus() {
		return null;
	}

	// Returns the current pin value.
	@Override
	public int getPinValue() {
		return pinValue;
	}
	// Returns the current pin value.
	@Override
	public int getPinValueRaw() {
		return pinValue;
	}

	// Sets the output pin value now to the given value (masked to the pin width). Nothing will happen if the pin
	// has no strength.
	public void setPinValueNow(int newPinValue) {
		newPinValue &= maxValueNBits;
		if (currentStrength != PinValueStrength.NONE) {
			pinValue = newPinValue & maxValueNBits;
			pinLastUpdateTime = applicationController.getSimulationTime();
			if (connection != null)
				connection.setModified();
		}
	}
	// Forces the pin value now to the given value (masked to the pin width). Nothing will happen if the pin has no
	// strength.
	public void forcePinValueNow(int newPinValue) {
		if (currentStrength != PinValueStrength.NONE) {
			pinValue = newPinValue & maxValueNBits;
			pinLastUpdateTime = applicationController.getSimulationTime();
			if (connection != null)
				connection.setModified();
		}
	}
	// Sets the output pin value after the given delay to the given value.
	public void setPinValueAfterDelay(int newPinValue, long delay, Supplier<Boolean> condition) {
		addEvent(new OutPinSetValueEvent(this, newPinValue & maxValueNBits, delay, condition));
	}
	// Sets the output pin value after the given delay to the given value.
	public void setPinValueAfterDelay(int newPinValue, long delay) {
		addEvent(new OutPinSetValueEvent(this, newPinValue & maxValueNBits, delay, null));
	}
}
