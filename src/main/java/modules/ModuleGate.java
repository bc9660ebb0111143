package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiGate;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;
import pins.Pin;

public abstract class ModuleGate extends ModuleNInputs {

	private static final String INPUT_PIN_NAME_PREFIX = "IN";

	/** The Pin for output. */
	protected OutPin outPin;

	protected int result;

	/**
	 * Instantiates a new module gate.
	 *
	 * @param name          the name
	 * @param nBits         the number of bits
	 * @param defaultNInputs the default n inputs
	 */
	public ModuleGate(String name, int nBits, int defaultNInputs) {
		super(name, nBits, Pin.Side.LEFT, defaultNInputs);

		outPin = new OutPin(this, "OUT", nBits);
	}

	/**
	 * Constructor from Json Object value.
	 *
	 * @param jsonObjectValue the Json Object value
	 * @throws SJsonParserException the s json parser exception
	 */
	public ModuleGate(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);

		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}

	/**
	 * Prepare for save.
	 */
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		outPin.save(jGen, "outPin");
	}

	
	/**
	 * Gets the prefix of the input pin names: "IN0, IN1, IN2, ..."
	 *
	 * @return the pin name prefix
	 */
	public  String getInPinNamePrefix() {
		return INPUT_PIN_NAME_PREFIX;
	}

	/**
	 * Returns the configurator.
	 * 
	 * @return the new configurator
	 */
	protected ConfGuiGate getNewConfigGui() {
		return new ConfGuiGate(this);
	}

	/**
	 * Gets the configurator.
	 *
	 * @return the configurator
	 */
	public ConfGuiGate getConfigGui() {
		return (ConfGuiGate) super.getConfigGui();
	}

	@Override
	public void update() throws SException {
		result =  getInitialValue();
		for (int i = 0; i < getNInputs(); i++) {
			result = operation(result, nInputPinsArray[i].getPinValue());
		}

		outPin.setPinValueAfterDelay(result & maxValueNBits, getSimulationModuleDelay());
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (int i = 0; i < getNInputs(); i++) {
			nInputPinsArray[i].changeElementNBits(nBits);
		}

		outPin.changeElementNBits(nBits);
	}
	
	protected abstract int operation(int accumulatedValue, int inputValue);
	
	protected abstract int getInitialValue();

}
