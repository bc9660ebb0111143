/*
 * Shows a traffic light driven by an address input pin. Each update reads the pin into fValues
 * and, when a GUI exists, queues a refresh on the Swing event thread, and getValues exposes the
 * stored value. Only the address pin is persisted, under "addressPin".
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import cynoTor.SimGuiTrafficLights;

public class ModuleTrafficLight extends ModuleWithSimGui
{
	private static final String FIELD_ADDRESS_PIN = "addressPin";
	private static final String MODULE_TRAFFIC_LIGHT_NAME = "Traffic light";
	private static final String ADDRESS_PIN_NAME = "ADDRESS";
	protected InPin addressPin;
	private RunningEvent updt;
	private int fValues;

	//---------------------------------------------------------------------------------------------

	public ModuleTrafficLight(String name, int nBits)
	{
		super(name, nBits);
		// The name-based constructor makes the address pin 3 bits wide; the JSON constructor
		// rebuilds it from saved data.
		addressPin = new InPin(this, ADDRESS_PIN_NAME, 3);
	}

	/**
	 * Element width defaults to 1 and canChangeElementNBits keeps it fixed.
	 */
	public ModuleTrafficLight()
	{ this(MODULE_TRAFFIC_LIGHT_NAME, 1); }

	//---------------------------------------------------------------------------------------------

	public ModuleTrafficLight(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		addressPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		addressPin.save(jGen, FIELD_ADDRESS_PIN);
	}

	protected void initTransientData()
	{
		super.initTransientData();
		fValues = 0;
		updt = null;
	}

	public void resetSim()
	{
		super.resetSim();
		// Clears the stored value without refreshing the GUI; the display changes only on the next
		// update.
		fValues = 0;
	}

	@Override
	protected SimGuiTrafficLights getNewSimGui()
	{
		return new SimGuiTrafficLights(this);
	}

	@Override
	public SimGuiTrafficLights getSimGui()
	{
		return (SimGuiTrafficLights) super.getSimGui();
	}

	//---------------------------------------------------------------------------------------------

	public boolean canChangeElementNBits()
	{ return false; }

	public int getValues()
	{ return fValues; }

	//---------------------------------------------------------------------------------------------
	@Override
	public synchronized void update() throws SException
	{
		// The pin is read on the simulation thread, while invokeLater defers updateGui to the
		// Swing event thread so update does not wait for drawing.
		fValues = addressPin.getPinValue();
		if (getTrueSimGui() != null)
			SwingUtilities.invokeLater(() -> getSimGui().updateGui());
	}
}
