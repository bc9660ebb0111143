package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

/**
 * Class that represents a module with a configurable number of inputs. It takes cares of defining the default
 * parameters and handling the input pins
 */
public abstract class ModuleNInputs extends Module {

	/**
	 * This is the JSON key for the input pins, written and read back in array order.
	 */
	private static final String FIELD_N_INPUT_PINS_ARRAY = "nInputPinsArray";
	
	//----------------------------------------------------------
	// Persistent data of this class

	protected InPin[] nInputPinsArray;
	/**
	 * This always equals the number of pins in nInputPinsArray.
	 */
	protected int nInputs;

	/**
	 * The same action is given to the pins created in the constructor and to those added later by
	 * changeNInputs.
	 */
	private final PinChangeInConnectionAction inPinsChangeAction;

	
	//----------------------------------------------------------
	// Constructors and methods

	/**********************************************************
	 * Constructs a module with inputs.
	 * @param elementName        - Name of the {@link Module}
	 * @param maxElementNBits    - {@code maxElementNBits} of the {@link Module}
	 * @param defaultNInputs     - Default number of inputs od the {@code Module}
	 * @param inputNBits         - {@code maxElementNBits} of the inputs
	 * @param changeAction       - The {@link PinChangeInConnectionAction} to be executed when a change of signal in
	 *                             the pin has happened after the initial preparation of the circuit
	 */
	public ModuleNInputs (String elementName, int maxElementNBits, Pin.Side side, int defaultNInputs, int inputNBits,
                          PinChangeInConnectionAction changeAction) {
		super(elementName, maxElementNBits);
		inPinsChangeAction = changeAction;
		nInputs = defaultNInputs;
		nInputPinsArray = new InPin[nInputs];
		// With one input, the policy decides the name: prefix "IN" gives "IN0", or plain "IN" if
		// getPolicyIndexNamePin0 returns false. With more inputs, the names are IN0, IN1, and so
		// on.
		if (nInputs <= 1)
			nInputPinsArray[0] = new InPin(this, getInPinNamePrefix() + (getPolicyIndexNamePin0()?"0":""), inputNBits, side, Pin.Shape.RECT, changeAction);
		else for (int i = 0; i < nInputs; i++)
			nInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, inputNBits, side, Pin.Shape.RECT, changeAction);
	}
	
	
	/**********************************************************
	 * Constructs a module with the standard change action in the input pins
	 * @param elementName        - Name of the {@link Module}
	 * @param maxElementNBits    - {@code maxElementNBits} of the {@link Module}
	 * @param defaultNInputs     - Default number of inputs od the {@code Module}
	 * @param inputNBits         - {@code maxElementNBits} of the inputs
	 */
	public ModuleNInputs (String elementName, int maxElementNBits, Pin.Side side, int defaultNInputs, int inputNBits) {
		this(elementName, maxElementNBits, side, defaultNInputs, inputNBits, Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	
	
	/**
	 * This is called from the constructor before subclass fields are initialized, so
	 * implementations must not depend on subclass instance fields.
	 */
	public abstract String getInPinNamePrefix ();


	/**********************************************************
	 * Whether the index of the first input pin must be printed
	 * @return {@code true} if that index must always be printed even if there is only one input, or {@code false} otherwise,
	 *          in which case it is omitted if there is a single input
	 */
	public boolean getPolicyIndexNamePin0 () {
		return true;
	}


	/**********************************************************
	 * Creates a new {@code Module} whose inputs have the same width as the {@code Module}.
	 * @param elementName        - Name of the {@link Module}
	 * @param maxElementNBits    - {@code maxElementNBits} of the {@link Module} and of its inputs
	 * @param defaultNInputs     - Default number of inputs od the {@code Module}
	 */
	public ModuleNInputs (String elementName, int maxElementNBits, Pin.Side side, int defaultNInputs) {
		// The inputs take the module's maximum width.
		this(elementName, maxElementNBits, side, defaultNInputs, maxElementNBits);
	}
	
	
	/**********************************************************
	 * Constructs a {@code ModuleNInputs} to be loaded from the imported file or the clipboard.
	 *
	 * @param moduleValue            - {@link JsonObjectValue} with the module persistent representation
	 * @param changeAction       - The {@link PinChangeInConnectionAction} to be executed when a change of signal in
	 *                             the pin has happened after the initial preparation of the circuit
	 * @throws SJsonParserException         if a problem has been detected parsing the {@code moduleValue} object
	 */
	public ModuleNInputs (JsonObjectValue moduleValue, PinChangeInConnectionAction changeAction) throws SJsonParserException {
		super(moduleValue);
		inPinsChangeAction = changeAction;

		// If the array is missing or empty, nInputPinsArray stays null and nInputs stays 0, so
		// saving then writes an empty array.
		nInputPinsArray = null;
		JsonArrayValue inputPinsListValue = moduleValue.getArrayFieldValue(FIELD_N_INPUT_PINS_ARRAY, null);
		if (inputPinsListValue != null) {
			nInputs = inputPinsListValue.getSize();
			if (nInputs > 0) {
				nInputPinsArray = new InPin[nInputs];
				for (int i = 0; i < nInputs; i++)
					nInputPinsArray[i] = new InPin(this, inputPinsListValue.getObjectItemValue(i), changeAction);
			}
		}
	}
	
	
	/**********************************************************
	 * Constructs a {@code ModuleNInputs} to be loaded from the imported file or the clipboard,
	 * with the standard change action in the input pins
	 */
	public ModuleNInputs (JsonObjectValue moduleValue) throws SJsonParserException {
		this(moduleValue, Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}
	
	
	/**********************************************************
	 * Saves the persistent state of this {@code Module} into {@code jGen}.
	 *
	 * Subclasses of {@code Module} will extend this method, redefining it following
	 * the algorithmic scheme showed next.
	 *
	 * @param jGen   - The stream to write to
	 * @throws IOException         if a problem has been detected writing to the stream
	 */
	@Override
	public void savePersistentData (JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_N_INPUT_PINS_ARRAY);
		jGen.writeStartArray();
		// Exactly nInputs pins are written, in index order, matching the order in which loading
		// rebuilds them.
		for (int i = 0; i < nInputs; i++)
			nInputPinsArray[i].save(jGen);
		jGen.writeEndArray();
	}

	
	//==========================================================
	public int getNInputs() {
		return nInputs;
	}


	/**********************************************************
	 * Changes the number of inputs, keeping the existing pins, creating the new ones and deleting the removed ones
	 * @param newNInputs - New number of inputs
	 */
	public void changeNInputs (int newNInputs) {
		// Asking for the current count changes nothing.
		if (newNInputs != nInputs) {
			InPin[] newNInputPinsArray = new InPin[newNInputs];
			// The surviving pins keep their connections because the same objects are moved to the
			// new array.
			for (int i = 0; i < Math.min(nInputs, newNInputs); i++)
				newNInputPinsArray[i] = nInputPinsArray[i];
			// Pin 0 is renamed because the count may cross one input. For example, going from 1 to
			// 3 with the policy false renames "IN" to "IN0".
			nInputPinsArray[0].setName(getInPinNamePrefix() + ((newNInputs <= 1) && !getPolicyIndexNamePin0()?"":"0"));
			// New pins copy the width and side of pin 0 and are named prefix plus index.
			for (int i = nInputs; i < newNInputs; i++)
				newNInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i,
						nInputPinsArray[0].getElementNBits(), nInputPinsArray[0].getSide(), Pin.Shape.RECT, inPinsChangeAction);
			// Removed pins are deleted before the old array is dropped.
			for (int i = newNInputs; i < nInputs; i++)
				nInputPinsArray[i].delete();
			nInputPinsArray = newNInputPinsArray;
			nInputs = newNInputs;
			// This requires the graphic module to be set, so that the figure shows the new pins.
			getGraphModule().refreshGraphPins();
		}
	}
	
	
	/**********************************************************
	 * Gets the value of the indicated module input pin.
	 * @param inputIndex - Index of the input pin to consider
	 *
	 * @return          the value at the indicated input, or 0 if the index is out of range
	 */
	public int readInput (int inputIndex) {
		// An index out of range returns 0, which cannot be told apart from an input that really
		// reads 0.
		if (inputIndex < 0 || inputIndex > nInputs - 1)
			return 0;
		return nInputPinsArray[inputIndex].getPinValue();
	}	
	
	
}
