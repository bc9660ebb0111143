package pins;

import JSON.JsonObjectValue;

import events.MultiModeOutPinSetStrengthEvent;

import exceptions.SJsonParserException;

// The `MultiModeOutPin` class is the base of the outputs whose strength changes during the simulation: strong while
// they drive their connection, weak (pull-up or pull-down) or none (floating) otherwise.
public class MultiModeOutPin extends OutPin {
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `MultiModeOutPin` using the given parameters.
	public MultiModeOutPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);
	}

	// Creates a new instance of `MultiModeOutPin` from the given JSON fragment.
	public MultiModeOutPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns the value that the pin puts on its connection: the pull value while the strength is weak, the
	// output value otherwise.
	@Override
	public int getPinValueRaw() {
		if (currentStrength == PinValueStrength.WEAK)
			return isPullUp() ? maxValueNBits : 0;
		return pinValue;
	}

	// Sets the strength of the pin after the given delay to the given strength.
	public void setCurrentStrengthAfterDelay(PinValueStrength newStrength, long delay) {
		addEvent(new MultiModeOutPinSetStrengthEvent(this, newStrength, delay));
	}
}
