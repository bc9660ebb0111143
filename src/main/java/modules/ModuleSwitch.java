/*
 * Models a bank of switches that drives one single-bit output pin per bit of the element width.
 * setValue and setValues only record values in fValues and flag bits in bitModified, then call
 * setModified. The next update pushes each flagged value onto its pin and clears the flag. The
 * three methods are synchronized on the instance, so a store cannot interleave with an update
 * pass.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

import cynoTor.SimGuiSwitches;

public class ModuleSwitch extends ModuleWithSimGui
{
	protected static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";
	private static final String MODULE_SWITCH_NAME = "Switch";
	/**
	 * One pin per bit, each one bit wide; pin i is named OUTi, so the default constructor creates
	 * OUT0 to OUT3.
	 */
	protected OutPin [] outPinsArray;
	private int [] fValues; // O código que o módulo irá colocar na fONs
	/**
	 * bitModified[i] is true while fValues[i] has been stored but not yet written to its pin;
	 * update skips unflagged pins.
	 */
	private boolean[] bitModified;

	//---------------------------------------------------------------------------------------------

	public ModuleSwitch(String name, int nBits)
	{
		super(name, nBits);

		outPinsArray = new OutPin[nBits];
		for (int i= 0; i < nBits; i++)
			outPinsArray[i] = new OutPin(this, "OUT"+i, 1);
	}

	public ModuleSwitch()
	{ this(MODULE_SWITCH_NAME, 4); }

	//---------------------------------------------------------------------------------------------

	public ModuleSwitch(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);

		// The pin count comes from the width the superclass already parsed, so the saved array
		// must hold at least that many items in index order.
		outPinsArray = new OutPin[getElementNBits()];
		JsonArrayValue fieldOutPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
		for ( int i = 0; i < outPinsArray.length; i += 1 )
		{	outPinsArray[i] = new OutPin(this, fieldOutPinsArray.getObjectItemValue(i)); }
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);

		jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
		jGen.writeStartArray();

		// Pins are written in index order, the same order the JSON constructor reads them back.
		for (int i= 0; i < getElementNBits(); i++)
			outPinsArray[i].save(jGen);

		jGen.writeEndArray();
	}

	protected void initTransientData()
	{
		super.initTransientData();

		fValues = new int[ getElementNBits() ]; // O código que o módulo irá colocar nas 'fONs'
		bitModified = new boolean[ getElementNBits()];
	}

	public void resetSim()
	{
		super.resetSim();

		// Reallocates when the arrays were never made or the width changed since, so the loops in
		// update stay in range.
		if (fValues == null || fValues.length != getElementNBits()) {
			fValues = new int[ getElementNBits() ];
			bitModified = new boolean[ getElementNBits()];
		}

		for (int i= 0; i < getElementNBits(); i++) {
			fValues[i] = 0;
			bitModified[i] = false;
		}
	}

	@Override
	protected SimGuiSwitches getNewSimGui()
	{
		return new SimGuiSwitches(this);
	}

	@Override
	public SimGuiSwitches getSimGui()
	{
		return (SimGuiSwitches) super.getSimGui();
	}

	public synchronized void setValue(int index, int value)
	{
		// Out-of-range indices are dropped without error; with 4 bits, index 4 or -1 changes
		// nothing.
		if(index >= 0 && index<=getElementNBits()-1) {
			if (index < fValues.length) {
				fValues[index] = value;
				bitModified[index] = true;
				setModified();
			}
		}
	}

	public synchronized void setValues(int[] values)
	{
		// Arrays shorter than the width are ignored entirely; longer ones are kept whole, but
		// update reads only the first width entries.
		if(values.length<getElementNBits())
			return;

		fValues = values;

		if(bitModified==null)
			bitModified = new boolean[ getElementNBits()];

		for(int i=0; i<getElementNBits(); i++) {
			bitModified[i] = true;
		}

		setModified();
	}

	@Override
	public synchronized void update() throws SException
	{

		for (int i= 0; i < getElementNBits(); i++)
			if (bitModified[i]) {
				// Zero delay, so each flagged value reaches its pin in the same update pass.
				outPinsArray[i].setPinValueAfterDelay(fValues[i], 0);
				bitModified[i] = false;
			}
	}
}
