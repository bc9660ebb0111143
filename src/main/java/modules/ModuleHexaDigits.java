/*
 * Holds a digit count for a simulated module and keeps the element bit width equal to that count
 * times the bits per digit. The count is set by a constructor or read from JSON, saved after the
 * superclass fields, and changed through changeNHexaDigits, which also resets the width.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiHexaDigits;

import core.ModuleWithSimGuiValue;

import exceptions.SJsonParserException;

import java.io.IOException;

public abstract class ModuleHexaDigits extends ModuleWithSimGuiValue {
	protected static final int N_BITS_HEXA_DIGIT = 4;
	private static final String FIELD_N_HEXA_DIGITS = "nHexaDigits";

	protected int nHexaDigits;


	public ModuleHexaDigits(String name, int nHexaDigits, int nBitsPerDigit ) {
		super(name, nHexaDigits*nBitsPerDigit);
		this.nHexaDigits = nHexaDigits;
	}

	public ModuleHexaDigits(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// When the field is absent the count defaults to 1.
		nHexaDigits = jsonObjectValue.getIntFieldValue(FIELD_N_HEXA_DIGITS, 1);
	}

	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_HEXA_DIGITS, nHexaDigits);
	}


	/**
	 * Returns the configurator.
	 * 
	 * @return the new configurator
	 */
	protected ConfGuiHexaDigits getNewConfigGui() {
		return new ConfGuiHexaDigits(this);
	}

	/**
	 * Gets the configurator.
	 *
	 * @return the configurator
	 */
	public ConfGuiHexaDigits getConfigGui() {
		return (ConfGuiHexaDigits) super.getConfigGui();
	}

	@Override
	public boolean canChangeElementNBits() {
		// The width follows the digit count, so it changes only through changeNHexaDigits.
		return false;
	}

	public String getNHexaDigitsName()
	{
		return "hexadecimal digits";
	}

	public int getNHexaDigits() {
		return nHexaDigits;
	}

	public int getNBitsPerDigit()
	{
		return N_BITS_HEXA_DIGIT;
	}

	public void changeNHexaDigits(int nHexaDigits) {
		this.nHexaDigits = nHexaDigits;
		// Width uses the overridable getNBitsPerDigit; for example, 3 digits at 4 bits give 12
		// bits.
		setElementNBits(nHexaDigits*getNBitsPerDigit());
	}

	

}
