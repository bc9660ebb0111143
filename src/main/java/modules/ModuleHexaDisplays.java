package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiHexaDisplays;

import core.SimulationStatusInformation;

import exceptions.SJsonParserException;

import java.awt.Color;
import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import cynoTor.SimGuiHexaDisplays;

public class ModuleHexaDisplays extends ModuleHexaDigits {
	private static final String FIELD_ON_COLOR = "onColor";

	private static final String FIELD_Z_COLOR = "zColor";

	private static final String MODULE_HEXA_DISPLAY_NAME = "Hexadecimal displays";

	protected InPin inPin;
	
	protected String onColor;
	protected String zColor;

	/**
	 * Constructor.
	 * 
	 * @param name         the name
	 * @param nHexaDigits  the n hexa digits
	 * @param nBitsPerDigit the n bits per digit
	 * @param zColor the zColor
	 * @param onColor the onColor

	 */
	public ModuleHexaDisplays(String name, int nHexaDigits, int nBitsPerDigit, String zColor, String onColor) {
		super(name, nHexaDigits, nBitsPerDigit);
		setOnColor(onColor);
		setZColor(zColor);
		inPin = new InPin(this, "IN", nHexaDigits*nBitsPerDigit);
	}
	public ModuleHexaDisplays() {
		this(MODULE_HEXA_DISPLAY_NAME, 1, N_BITS_HEXA_DIGIT, "Black_White", "Red");
	}

	/**
	 * Constructor from Json Object value.
	 *
	 * @param jsonObjectValue the Json Object value
	 * @throws SJsonParserException the s json parser exception
	 */
	public ModuleHexaDisplays(JsonObjectValue jsonObjectValue)
			throws SJsonParserException {
		super(jsonObjectValue);
		setOnColor(jsonObjectValue.getStringFieldValue(FIELD_ON_COLOR));
		setZColor(jsonObjectValue.getStringFieldValue(FIELD_Z_COLOR));
		inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
	}

	/**
	 * Prepare for save.
	 */
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeStringField(FIELD_ON_COLOR, onColor);
		jGen.writeStringField(FIELD_Z_COLOR, zColor);
		inPin.save(jGen, "inPin");
	}


	/**
	 * Returns the configurator.
	 * 
	 * @return the new configurator
	 */
	protected ConfGuiHexaDisplays getNewConfigGui() {
		return new ConfGuiHexaDisplays(this);
	}

	/**
	 * Gets the configurator.
	 *
	 * @return the configurator
	 */
	public ConfGuiHexaDisplays getConfigGui() {
		return (ConfGuiHexaDisplays) super.getConfigGui();
	}
	
	protected SimGuiHexaDisplays getNewSimGui() {
		return new SimGuiHexaDisplays(this);
	}


	/**
	 * Gets the simulation gui.
	 *
	 * @return the simulation gui
	 */
	public SimGuiHexaDisplays getSimGui() {
		return (SimGuiHexaDisplays) super.getSimGui();
	}

	@Override
	public String getNHexaDigitsName()
	{
		return "hexadecimal displays";
	}

	@Override
	public void changeNHexaDigits(int nHexaDigits) {
		super.changeNHexaDigits(nHexaDigits);
		inPin.changeElementNBits(nHexaDigits*getNBitsPerDigit());
	}

	/**
	 * Gets the on color.
	 *
	 * @return the on color
	 */
	public String getOnColor() {
		return onColor;
	}

	/**
	 * Sets the on color.
	 *
	 * @param onColor the new on color
	 */
	public void setOnColor(String onColor) {
		this.onColor = onColor;
	}
	
	/**
	 * Gets the zColor.
	 *
	 * @return the zColor
	 */
	public String getZColor() {
		return zColor;
	}

	/**
	 * Sets the zColor.
	 *
	 * @param zColor the new zColor
	 */
	public void setZColor(String zColor) {
		this.zColor = zColor;
	}

	/**
	 * Checks if is high impedance.
	 *
	 * @return true, if is high impedance
	 */
	public synchronized boolean isHighImpedance() {
		return inPin.isPinHighImpedance();
	}

	@Override
	public synchronized void update() {
		value = inPin.getPinValue();
		setBackgroundColor((isHighImpedance())?SimulationStatusInformation.STATUS_GRAY:Color.WHITE);
		if (getTrueSimGui()!=null){
			SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
		}
	}
}
