package pins;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import core.AbstractGui;
import core.ModuleComponent;

import exceptions.SJsonParserException;

import gef.GraphModule;
import gef.GraphPin;

import java.awt.Color;
import java.io.IOException;

// The `Pin` abstract class is the superclass of all module pins in the simulator. A pin belongs to a module and
// links it to other pins through a `Connection` object.
public abstract class Pin extends ModuleComponent {
	protected static final String FIELD_PIN_START_BIT = "pinStartBit";
	protected static final String FIELD_CONN_START_BIT = "connStartBit";
	protected static final String FIELD_PIN_SIDE = "pinSide";
	protected static final String FIELD_PIN_SHAPE = "pinShape";
	protected static final String FIELD_PIN_CONN_ID = "pinConnectionID";

	// Default action executed when the connection value changes: marks the container module as modified.
	public static final PinChangeInConnectionAction DEFAULT_CHANGE_IN_CONNECTION_ACTION = pin -> { pin.getContainerModule().setModified(); };

	// Bit offsets between the pin and the connection: the connection bit where pin bit 0 lies, and the pin bit
	// where connection bit 0 lies.
	protected int pinBit0AtConnectionBit;
	protected int connectionBit0AtPinBit;
	// Information about the side of the module component where the pin must be drawn and the shape of the pin:
	// circle or rect.
	protected Side pinSide;
	protected Shape pinShape;
	// Reference to the connection object. If the pin is floating this is `null`.
	protected Connection connection;
	// A reference to the graph pin associated to this pin (transient data).
	protected GraphPin graphPin;
	// Pin strength (transient data).
	protected PinValueStrength currentStrength;
	// A mask to select those bits of a connection that must be changed if the value of the pin is written to them.
	protected int pinMaskInConnectionValueWrites;
	// The global simulation time when the pin was last updated.
	protected long pinLastUpdateTime;
	// A lambda function executed when the connection value changes.
	protected PinChangeInConnectionAction changeInConnectionAction;
	// The current pull mode of the pin.
	protected PinPullMode pullMode;

	/**Enumerates the possible sides for a pin.*/
	public enum Side {
		/**Pin is on the left side of the module*/
		LEFT, 
		/**Pin is on the right side of the module*/
		RIGHT
	}
	/**Shapes to use to draw a pin.*/
	public enum Shape {
		/**Pin shape is drawn as a rectangle*/
		RECT,
		/**Pin is drawn as a circle*/
		CIRCLE   
	}
	/**Fixed statuses for a pin.*/
	public static enum FixedStatus {
		/**Pin is free.*/
		FREE("-"),
		/**Pin is fixed to 0.*/
		FIXED_0("0"),
		/**Pin is fixed to 1.*/
		FIXED_1("1");
		
		private String fixedStatusText;
		
		private FixedStatus(String text) {
			fixedStatusText = text;
		}
		
		public static FixedStatus getFixedStatus(String text) {
			switch (text) {
			case FREE_TEXT:
				return FixedStatus.FREE;
			case FIXED_0_TEXT:
				return FixedStatus.FIXED_0;
			case FIXED_1_TEXT:
				return FixedStatus.FIXED_1;
			default:
				return FixedStatus.FREE;
			}
		}
		@Override
		public String toString() {
			return fixedStatusText;
		}
	};	
	protected static final String FREE_TEXT = "-";
	protected static final String FIXED_0_TEXT = "0";
	protected static final String FIXED_1_TEXT = "1";
	
	// The different pin strengths.
	public static enum PinValueStrength { NONE, WEAK, STRONG }
	// Pull modes for the module outputs.
	public static enum PinPullMode { PULL_OPEN, PULL_UP, PULL_DOWN }
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creation
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Creates a new instance of `Pin` using the given parameters.
	public Pin(core.Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
		super(container, name, nBits);
		pinBit0AtConnectionBit = 0;
		connectionBit0AtPinBit = 0;
		setSide(side);
		setShape(shape);
		changeInConnectionAction = action;
		setConnection(null);
		pinMaskInConnectionValueWrites = convertPinToConnectionValue(maxValueNBits);
	}
	
	// Creates a new instance of `Pin` from the given JSON fragment.
	public Pin(core.Module container, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action) throws SJsonParserException {
		super(container, jsonObjectValue);
		changeInConnectionAction = action;
		setStartPinBit(jsonObjectValue.getIntFieldValue(FIELD_PIN_START_BIT));
		setStartConnectionBit(jsonObjectValue.getIntFieldValue(FIELD_CONN_START_BIT));
		setSide(Side.valueOf(jsonObjectValue.getStringFieldValue(FIELD_PIN_SIDE)));
		setShape(Shape.valueOf(jsonObjectValue.getStringFieldValue(FIELD_PIN_SHAPE)));
		int connectionID = jsonObjectValue.getIntFieldValue(FIELD_PIN_CONN_ID);
		if (connectionID == -1)
			setConnection(null);
		else
			applicationController.getConnection(connectionID).connectPin(this);
		pinMaskInConnectionValueWrites = convertPinToConnectionValue(maxValueNBits);
	}
	// Creates a new instance of `Pin` from the given JSON fragment.
	public Pin(core.Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		this(container, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	// Saves the persistent data for the pin in JSON format.
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_PIN_START_BIT, getStartPinBit());
		jGen.writeNumberField(FIELD_CONN_START_BIT, getStartConnectionBit());
		jGen.writeStringField(FIELD_PIN_SIDE, getSide().toString());
		jGen.writeStringField(FIELD_PIN_SHAPE, getShape().toString());
		if (getConnection() == null)
			jGen.writeNumberField(FIELD_PIN_CONN_ID, -1);
		else
			jGen.writeNumberField(FIELD_PIN_CONN_ID, getConnection().getElementID());
	}
	
// Transient Data Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Initializes the pin-transient fields.
	@Override
	protected void initTransientData() {
		super.initTransientData();
		graphPin = null;
		currentStrength = getInitialStrength();
		pullMode = getInitialPullMode();
		pinLastUpdateTime = -1;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Simulation Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Reset the pin to the same state when creating it.
	@Override
	public void resetSim() {
		super.resetSim();
		pinLastUpdateTime = -1;
		currentStrength = getInitialStrength();
		pullMode = getInitialPullMode();
	}
	
	// Returns the initial strength for the pin.
	public abstract PinValueStrength getInitialStrength();
	
	// Returns the initial pull mode for the pin.
	public PinPullMode getInitialPullMode() {
		return PinPullMode.PULL_OPEN;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// General Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Set the container for this pin and adds the pin to the pins of that module.
	@Override
	public void setContainerModule(core.Module container)
	{
		super.setContainerModule(container);
		container.addPin(this);
	}

	// Returns a new graph pin associated to this pin.
	public GraphPin getNewGraphPin(GraphModule graphModuleContainer) {
		graphPin = new GraphPin(graphModuleContainer, this);
		return graphPin;
	}
	
	// Returns the existing graph pin associated to this pin.
	public GraphPin getGraphPin() {
		return graphPin;
	}
	
	// Sets the graph pin associated to this pin.
	public void setGraphPin(GraphPin graphPin) {
		this.graphPin = graphPin;
	}
	
	// Replaces the change in connection action for the pin.
	public void setChangeInConnectionAction(PinChangeInConnectionAction newAction) {
		changeInConnectionAction = newAction;
	}

	// Re-parameterizes the width of the pin with the given number of bits.
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		if (connection != null)
			connection.updateConnectionWidth();
		pinMaskInConnectionValueWrites = convertPinToConnectionValue(maxValueNBits);
	}
	
	// Returns the first bit of the connection used by the pin. Returns 0 if connection is `null`.
	public int getStartPinBit() { return pinBit0AtConnectionBit; }
	// Returns the total number of bits of the connection spanned by the pin.
	public int getRequiredConnectionNBits() { return getElementNBits() + pinBit0AtConnectionBit; }
	// Returns the first bit of the pin used by the connection. Returns 0 if connection is `null`.
	public int getStartConnectionBit() { return connectionBit0AtPinBit; }
	// Gets the side (LEFT or RIGHT) used to draw the component.
	public Side getSide() { return pinSide; }
	// Gets the shape used to draw the connection pin.
	public Shape getShape() { return pinShape; }
	
	// Sets the side to draw the component to the given side.
	public void setSide(Side side) { pinSide = side; }
	// Sets the shape used to draw the connection pin to the given shape.
	public void setShape(Shape shape) { pinShape = shape; }
	
	// Changes the first bit of the connection used by the pin to newStartPinBit. There is no check nor conversion.
	public void setStartPinBit(int newStartPinBit) { pinBit0AtConnectionBit = newStartPinBit; }
	// Changes the first bit of the pin used by the connection to newStartConnectionBit. There is no check nor conversion.
	public void setStartConnectionBit(int newStartConnectionBit) { connectionBit0AtPinBit = newStartConnectionBit; }

	// Gets the connection to which the pin is connected (if nothing, returns `null`).
	public Connection getConnection() { return connection; }
	// Sets the connection to be the given connection; no check is done. If conn
	// is `null`, the pin is floating.
	public void setConnection(Connection conn) {
		connection = conn;
		if (conn == null) {
			setStartPinBit(0);
			setStartConnectionBit(0);
		}
	}
	
	// Returns the maximum strength supported right now by the pin (weak or strong).
	public PinValueStrength getMaximumStrength() { return PinValueStrength.WEAK; }
	// Returns whether the maximum supported strength is strong (`true`; if not, it is weak).
	public boolean isMaximumStrengthStrong() { return getMaximumStrength() == PinValueStrength.STRONG; }

	// Changes the current strength for the pin.
	public synchronized void setCurrentStrengthNow(PinValueStrength newCurrentStrength) {
		if (newCurrentStrength != currentStrength) {
			currentStrength = newCurrentStrength;
			pinLastUpdateTime = applicationController.getSimulationTime();
			if (connection != null)
				connection.setModified();
		}
	}
	
	// Gets the drawing color of the pin: YELLOW for a weak strength, WHITE otherwise.
	public Color getPinColor() {
		if (currentStrength == PinValueStrength.WEAK)
			return Color.YELLOW;
		else
			return Color.WHITE;
	}
	
	// Returns the current fixed status for this pin.
	public abstract FixedStatus getCurrentFixedStatus();
	
	// Returns whether the pin value is fixed (meaning that it is not free).
	public boolean isPinValueFixed() { return false; }
	
	// Updates the startPinBit and startConnectionBit for this pin with the parameter values.
	public void updatePinData(int pinFirstBit, int connectionFirstBit, FixedStatus status) {
		pinBit0AtConnectionBit = pinFirstBit;
		connectionBit0AtPinBit = connectionFirstBit;
		pinMaskInConnectionValueWrites = convertPinToConnectionValue(maxValueNBits);
	}
	
	// Returns whether any parameter of hasAnyChange(int pinFirstBit, int connectionFirstBit, FixedStatus) is different from those
	// saved in this object instance.
	public boolean hasAnyChange(int pinFirstBit, int connectionFirstBit, FixedStatus status) {
		return pinFirstBit != pinBit0AtConnectionBit || connectionFirstBit != connectionBit0AtPinBit;
	}
	
	// Removes the graph pin from the graph module and this pin from its container module.
	public void delete() {
		containerModule.getGraphModule().removeGraphPin(graphPin);
		containerModule.removePin(this);
	}
	
	// Returns a string with information about the type of this pin.
	public abstract String getPinType();
	
	// Returns a single-line string with known information about the pin.
	@Override
	public String toString() {
		int nBits = getElementNBits();
		String pinRepresentation = getName() + " (module \"" + getContainerModule().getName() + "\")" + "; width = " + AbstractGui.getNBitsString(nBits) + "; type = " + getPinType();
		if (!isPullOpen())
			pinRepresentation += "; with pull-" + (isPullUp() ? "up" : "down");
		if (applicationController.isApplicationModeDesign()) {
			if (connection == null) {
				FixedStatus status = getCurrentFixedStatus();
				if (status == null || status == FixedStatus.FREE)
					pinRepresentation += "; pin not connected";
				else if (status == FixedStatus.FIXED_0)
					pinRepresentation += "; pin fixed to 0";
				else
					pinRepresentation += "; pin fixed to " + (nBits > 1 ? "all 1s" : "1");
			} else if (connectionBit0AtPinBit > 0) {
				int maxConnectionBit = Math.min(connection.getElementNBits(),  nBits - connectionBit0AtPinBit) - 1;
				int maxPinBit = Math.min(getElementNBits(), connection.getElementNBits() - connectionBit0AtPinBit) - 1;
				if (maxPinBit - connectionBit0AtPinBit > 1)
					pinRepresentation += "; pin bits [" + maxPinBit + ".." + connectionBit0AtPinBit + "] connect to bits [" + maxConnectionBit + "..0] of the connection";
				else
					pinRepresentation += "; pin bit " + connectionBit0AtPinBit + " connects to bit 0 of the connection";
			} else {
				int maxConnectionBit = Math.min(pinBit0AtConnectionBit + nBits, connection.getElementNBits()) - 1;
				int maxPinBit = Math.min(getElementNBits(), connection.getElementNBits() - pinBit0AtConnectionBit) - 1;
				if (maxConnectionBit - pinBit0AtConnectionBit > 1)
					pinRepresentation += "; pin bits [" + maxPinBit + "..0] connect to bits [" + maxConnectionBit + ".." + pinBit0AtConnectionBit + "] of the connection";
				else
					pinRepresentation += "; pin bit 0 connects to bit " + pinBit0AtConnectionBit + " of the connection";
			}
		} else
			pinRepresentation += ", value = " + getSimulationTimeRepresentation();
		return pinRepresentation;
	}
    
	// Returns a string representing the time-variant state of the pin.
	public String getSimulationTimeRepresentation() {
		return AbstractGui.toHexString(getPinValue(), getElementNBits(), true);
	}

	// Converts the given value from connection width to pin width in the same representation used for data transfer.
	public int convertConnectionToPinValue(int value) {
		if (pinBit0AtConnectionBit > 0)
			value >>>= pinBit0AtConnectionBit;
		else if (connectionBit0AtPinBit > 0)
			value <<= connectionBit0AtPinBit;
		return value & maxValueNBits;
	}
	// Returns the connection value mask converted to pin format; 0 if there's no connection.
	public int getConnectionToPinValueMask() {
		return connection == null ? 0 : convertConnectionToPinValue(connection.getMaxValueNBits());
	}
	// Returns the mask of bits to select for returning the strength of a connection of the same width as the pin value; 0 if there's no connection.
	public int getConnectionToPinStrengthMask() {
		return connection == null ? 0 : convertConnectionToPinValue(connection.getStrengthMask());
	}
	// Converts the given value from pin width to connection width in the same representation used for data transfer.
	public int convertPinToConnectionValue(int value) {
		value &= maxValueNBits;
		if (pinBit0AtConnectionBit > 0)
			value <<= pinBit0AtConnectionBit;
		else if (connectionBit0AtPinBit > 0)
			return value >>> connectionBit0AtPinBit;
		return value;
	}
	// Returns the raw pin value converted to connection format.
	public int getPinValueRawConvertedToConnection() {
		return convertPinToConnectionValue(getPinValueRaw());
	}
	// Returns the mask of bits to select for writing a value in pin format to a connection.
	public int getPinToConnectionMask() {
		return pinMaskInConnectionValueWrites;
	}
	
	// Returns the current pin value taking into account the connection mask set in the pin instance.
	public abstract int getPinValue();
	
	// Returns the current pin value.
	public abstract int getPinValueRaw();
	
	// Returns the current strength of the pin value.
	public PinValueStrength getCurrentStrength() { return currentStrength; }
	
	// Returns whether the pin is in the open pull mode (`true`) or in an active mode (`false`).
	public boolean isPullOpen() { return pullMode == PinPullMode.PULL_OPEN; }
	// Returns whether the pin is in the pull up mode (`true`) or in another mode (`false`).
	public boolean isPullUp() { return pullMode == PinPullMode.PULL_UP; }
	// Returns the current pull mode for the output.
	public PinPullMode getPullMode() { return pullMode; }
	// Sets the selected pull mode for the output.
	public void setPullMode(PinPullMode mode) {
		pullMode = mode;
		if (mode == PinPullMode.PULL_OPEN) {
			if (currentStrength == PinValueStrength.WEAK)
				setCurrentStrengthNow(PinValueStrength.NONE);
		} else if (currentStrength == PinValueStrength.NONE)
			setCurrentStrengthNow(PinValueStrength.WEAK);
	}
	// Sets the output in pull open mode.
	public void setPullOpen() { setPullMode(PinPullMode.PULL_OPEN); }
	// Sets the output in pull up mode.
	public void setPullUp() { setPullMode(PinPullMode.PULL_UP); }
	// Sets the output in pull down mode.
	public void setPullDown() { setPullMode(PinPullMode.PULL_DOWN); }
	
	// Returns the last global simulation time when the pin value was updated.
	public long getLastTimeChanged() { return pinLastUpdateTime; }
	
	// Returns whether this pin value has been modified at the current simulation time.
	public boolean isChanged() { return pinLastUpdateTime == applicationController.getSimulationTime(); }
	
	// Called when the value of the connection connected to the pin has changed.
	public void connectionHasChanged() {
		// only pins that are not strongly driven react to changes in the connection
		if (currentStrength != PinValueStrength.STRONG) {
			pinLastUpdateTime = applicationController.getSimulationTime();
			if (changeInConnectionAction != null)
				changeInConnectionAction.act(this);
		}
	}
}
