/*
 * Simulates a text screen reached through a read/write slave bus. Each constructor first builds
 * the text-screen addressable control, then wraps it in the bus interface, then passes the bus
 * back with setSlaveBus, so the two extensions refer to each other. The enable pin and both
 * extensions are saved under their own field names, which the JSON constructor reads back.
 * executeWriteCommand records the last written value and whether it targeted address 1, and
 * forwards both to the screen GUI when one exists. Reads return the character last stored by
 * setLastReadChar.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionTextScreen;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

import cynoTor.SimGuiScreen;

public class ModuleTextScreen extends ModuleWithSimGui
{
	private static final String FIELD_ENABLE_PIN = "InPin";
	private static final String MODULE_TEXT_SCREEN_NAME = "Text screen";
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
// TODO: verificar se é a melhor abordagem para guardar a informação de tamanho mínimo
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
	/**
	 * Only the JSON constructor uses this fixed address width; the other constructor takes
	 * addrNBits from its caller.
	 */
	private static final int ADRRESS_CONTROL_N_BITS = 1;
	protected InPin InPin;
	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionTextScreen addressableControl;
	/**
	 * True when the last write went to address 1, false after a write to any other address.
	 */
	private boolean controlo;
	private int lastReadChar;
	private int lastCharToWrite;

	//----------------------------------------------------------------------------------------------

	public ModuleTextScreen(String name, int dataNBits, int addrNBits, int nParts, String endian)
	{
		super(name, dataNBits);

		InPin = new InPin(this, "EN", 1);

		// The control is created with no JSON data and no bus, because the bus interface needs the
		// control first; setSlaveBus completes the link.
		addressableControl =
			new ModuleExtensionTextScreen(
				this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT,
					nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
		addressableControl.setSlaveBus(busInterface);
	}

	/**
	 * Defaults are 16 data bits, 1 address bit, 1 part and big-endian order.
	 */
	public ModuleTextScreen()
	{ this(MODULE_TEXT_SCREEN_NAME, 16, 1, 1, "Big-Endian"); }

	//----------------------------------------------------------------------------------------------

	public ModuleTextScreen(JsonObjectValue jsonObjectValue)
		throws SJsonParserException
	{
		super(jsonObjectValue);

		InPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
		addressableControl = new ModuleExtensionTextScreen(
			this, jsonObjectValue.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS,
			HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_CONTROL_WORD_PART_WIDTH);
		busInterface = new ModuleExtensionSlaveBusReadWrite(
			this, addressableControl, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
		addressableControl.setSlaveBus(busInterface);
	}

	//----------------------------------------------------------------------------------------------

	public void savePersistentData(JsonGenerator jGen)
		throws IOException
	{
		super.savePersistentData(jGen);
		// The field names must match those read in the JSON constructor.
		InPin.save(jGen, FIELD_ENABLE_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	protected void initTransientData()
	{
		super.initTransientData();
		controlo = false;
		// Starts at -1, while resetSim sets it to 0xFFFF instead.
		lastReadChar = -1;
		lastCharToWrite = -1;
	}

	public void resetSim()
	{
		super.resetSim();
		controlo= false;
		lastReadChar = 0xFFFF;
		lastCharToWrite = -1;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	protected SimGuiScreen getNewSimGui()
	{
		return new SimGuiScreen(this);
	}

	@Override
	public SimGuiScreen getSimGui()
	{
		return (SimGuiScreen) super.getSimGui();
	}

	//----------------------------------------------------------------------------------------------

	public boolean canChangeElementNBits()
	{ return false; }

	public int getLastCharToWrite(){
		return lastCharToWrite;
	}

	public boolean lastCharIsControlo(){
		return controlo;
	}

	public int getLastReadChar(){
		return lastReadChar;
	}
	
	public void setLastReadChar(int lastReadChar){
		this.lastReadChar = lastReadChar;
		// Marks the module modified so the new character is noticed after the store.
		this.setModified();
	}

	public int executeReadCommand(int commandIndex){
		// commandIndex is ignored, so a read at any address returns the same stored character.
		return lastReadChar;
	}

	public void executeWriteCommand(int commandIndex, int value){
		// address 0 writes a character, address 1 moves the cursor (line in the high byte, column in the low byte)
		controlo = commandIndex == 1;
		lastCharToWrite = value;
		// Without a GUI, the write is still recorded for getLastCharToWrite and
		// lastCharIsControlo.
		if (getTrueSimGui() != null)
			getSimGui().getUpdateMsg(controlo, value).execute();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void update()
		throws SException
	{
		// All screen activity happens through the bus interface during this call.
		busInterface.updateBus();
	}
}
