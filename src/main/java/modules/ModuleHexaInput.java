package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.TristateOutPin;

import cynoTor.SimGuiHexaInput;

public class ModuleHexaInput extends ModuleHexaDigits {

	private static final String MODULE_HEXA_INPUT_NAME = "Hexadecimal input";

	private TristateOutPin outPin;


	/**
	 * Constructor.
	 * 
	 * @param name        the name
	 * @param nHexaDigits the n hexa digits
	 */
	public ModuleHexaInput(String name, int nHexaDigits) {
		super(name, nHexaDigits, N_BITS_HEXA_DIGIT);
		outPin = new TristateOutPin(this, "OUT", nHexaDigits*N_BITS_HEXA_DIGIT);
	}
	public ModuleHexaInput() {
		this(MODULE_HEXA_INPUT_NAME, 1);	
	}


	/**
	 * Constructor from Json Object value.
	 *
	 * @param jsonObjectValue the Json Object value
	 * @throws SJsonParserException the s json parser exception
	 */
	public ModuleHexaInput(JsonObjectValue jsonObjectValue)
			throws SJsonParserException {
		super(jsonObjectValue);
		// Reads the "outPin" field that savePersistentData writes.
		outPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}

	/**
	 * Prepare for save.
	 */
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");

	}




	/**
	 * Reset simulation.
	 */
	public void resetSim() {
		super.resetSim();
	}

	/**
	 * Prepare for simulation.
	 */
	public void prepareAndStartElement(boolean startContinues) {
		super.prepareAndStartElement(startContinues);
		// Each simulation run starts with the output driven rather than tristate.
		setTristate(false);
	}
	
	protected SimGuiHexaInput getNewSimGui() {
		return new SimGuiHexaInput(this);
	}


	/**
	 * Gets the simulation gui.
	 *
	 * @return the simulation gui
	 */
	public SimGuiHexaInput getSimGui() {
		return (SimGuiHexaInput) super.getSimGui();
	}

	public void setTristate(boolean tristate) {
		if (tristate) {
			outPin.setModeTristateDelay(getSimulationModuleDelay());
		} else {
			outPin.setModeActive();
		}
		// Schedules an immediate update so the new pin mode takes effect and, when active, the
		// value is driven again.
		addUpdateEvent(0);
	}

	public boolean isTristate() {
		return outPin.isTristate();
	}

	@Override
	public void changeNHexaDigits(int nHexaDigits) {
		super.changeNHexaDigits(nHexaDigits);
		// Keeps the output pin width equal to digits times bits per digit.
		outPin.changeElementNBits(nHexaDigits*getNBitsPerDigit());
	}


	@Override 
	public synchronized void update() {
		// While the pin is tristate the current value is not driven, so a later setTristate(false)
		// must schedule an update to output it.
		if (!outPin.isTristate()) {
			outPin.setPinValueAfterDelay(value, getSimulationModuleDelay());
		}
	}

}
