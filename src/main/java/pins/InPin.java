package pins;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

// The `InPin` class is used to implement the module inputs. An input does not drive its connection (unless it has a
// pull mode): it reads the value of the connection. An input that is not connected can be fixed to 0 or to 1.
public class InPin extends Pin {
	protected static final String FIELD_PIN_FIXED_STATUS = "pinFixedStatus";

	// The value given to the input when it is not connected: free, fixed to 0 or fixed to 1 (persistent data).
	protected FixedStatus fixedStatus;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits, side, shape, action);
		fixedStatus = FixedStatus.FREE;
	}
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits) {
		this(container, name, nBits, Side.LEFT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits, Side side) {
		this(container, name, nBits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits, Shape shape) {
		this(container, name, nBits, Side.LEFT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits, Side side, Shape shape) {
		this(container, name, nBits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	// Creates a new instance of `InPin` using the given parameters.
	public InPin(core.Module container, String name, int nBits, PinChangeInConnectionAction action) {
		this(container, name, nBits, Side.LEFT, Shape.RECT, action);
	}

	// Creates a new instance of `InPin` from the given JSON fragment. A missing fixed status reads as free.
	public InPin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue, action);
		fixedStatus = FixedStatus.getFixedStatus(jsonObjectValue.getStringFieldValue(FIELD_PIN_FIXED_STATUS, FREE_TEXT));
	}
	// Creates a new instance of `InPin` from the given JSON fragment.
	public InPin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	// Saves the persistent data for the pin in JSON format: the fixed status is saved as its text ("-", "0" or "1").
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeStringField(FIELD_PIN_FIXED_STATUS, fixedStatus.toString());
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns the initial strength for the input: an input does not drive its connection.
	@Override
	public PinValueStrength getInitialStrength() {
		return PinValueStrength.NONE;
	}

	// Returns information about the type of this pin.
	@Override
	public String getPinType() {
		return "Input";
	}

	// Returns the current fixed status for this pin.
	@Override
	public FixedStatus getCurrentFixedStatus() {
		return fixedStatus;
	}
	// Returns whether the pin value is fixed (meaning that it is not free).
	@Override
	public boolean isPinValueFixed() {
		return fixedStatus != FixedStatus.FREE;
	}
	// Returns whether the pin value is fixed to 0.
	public boolean isPinValueFixedTo0() {
		return fixedStatus == FixedStatus.FIXED_0;
	}

	// Updates the startPinBit, startConnectionBit and fixed status for this pin with the parameter values.
	@Override
	public void updatePinData(int pinFirstBit, int connectionFirstBit, FixedStatus status) {
		super.updatePinData(pinFirstBit, connectionFirstBit, status);
		fixedStatus = status;
	}
	// Returns whether any parameter is different from those saved in this object instance.
	@Override
	public boolean hasAnyChange(int pinFirstBit, int connectionFirstBit, FixedStatus status) {
		return super.hasAnyChange(pinFirstBit, connectionFirstBit, status) || status != fixedStatus;
	}

	// Returns the value of the input. The bits reached by the connection take the connection value; the other bits
	// (all of them if there is no connection) take the fixed value if the pin is fixed, and the pull value
	// otherwise (0 in the open pull mode).
	@Override
	public int getPinValue() {
		int unconnectedValue;
		if (fixedStatus == FixedStatus.FIXED_1)
			unconnectedValue = maxValueNBits;
		else if (fixedStatus == FixedStatus.FIXED_0)
			unconnectedValue = 0;
		else
			unconnectedValue = getPinValueRaw();
		return readConnection(this, unconnectedValue);
	}
	// Returns the value that the pin puts on its connection when it has a weak strength: the pull value.
	@Override
	public int getPinValueRaw() {
		return isPullUp() ? maxValueNBits : 0;
	}

	// Returns whether nothing gives a value to the input: no bit of its connection is driven or, if there is no
	// connection, the pin is neither fixed nor pulled.
	public boolean isPinHighImpedance() {
		if (connection == null)
			return fixedStatus == FixedStatus.FREE && isPullOpen();
		return getConnectionToPinStrengthMask() == 0;
	}

	// Returns the value of the given pin read from its connection: the bits that the connection does not reach take
	// their value from `unconnectedValue`.
	static int readConnection(Pin pin, int unconnectedValue) {
		if (pin.connection == null)
			return unconnectedValue;
		int connectionMask = pin.getConnectionToPinValueMask();
		return pin.convertConnectionToPinValue(pin.connection.getConnectionValue()) & connectionMask | unconnectedValue & ~connectionMask;
	}
}
