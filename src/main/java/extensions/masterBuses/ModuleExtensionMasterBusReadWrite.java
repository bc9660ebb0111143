package extensions.masterBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;
import core.ModuleMultiClockCycleProcessor;

import exceptions.CacheMissException;
import exceptions.SException;
import exceptions.SInternalException;
import exceptions.SJsonParserException;
import exceptions.UnalignedDataAccessException;

import extensions.memories.ModuleExtensionDirectMappedCache;

import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import modules.ModuleAbstractMemory;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.TristateOutPin;

/**
 * Extension with the mechanism that allows a module to access the memory and the I/O bus data 
 * through a master bus
 * 
 * This class models a master read/write data bus, with the following command signals: 
 * address bus, word sub-addressing pin, read pin and write pin.
 * 
 */
public class ModuleExtensionMasterBusReadWrite 
extends ModuleExtensionMasterBus {
	
	/** Constants used in the JSON files and as pin names. */
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
	private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";
	private static final String FIELD_RD_PIN = "rdPin";
	private static final String FIELD_WR_PIN = "wrPin";
	private static final String FIELD_WAIT_PIN = "waitPin";
	private static final String FIELD_BUS_GRANT_PIN = "busGrantPin";
	private static final String FIELD_BUS_REQ_PIN = "busReqPin";
	private static final String FIELD_ENDIANNESS = "endianness";
	private static final String FIELD_DELAY_TA = "delay_Ta";
	private static final String FIELD_DELAY_TD = "delay_Td";
	private static final String FIELD_DELAY_TWD = "delay_Twd";
	private static final String FIELD_DELAY_TW = "delay_Tw";
	private static final String FIELD_DELAY_TR = "delay_Tr";
	private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
	private static final String DATA_BUS_PIN_NAME = "DATA";
	private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
	private static final String READ_PIN_NAME = "RD";
	private static final String WRITE_PIN_NAME = "WR";
	private static final String WAIT_PIN_NAME = "WAIT";
	private static final String BUS_GRANT_PIN_NAME = "BUS_GRANT";
	private static final String BUS_REQUEST_PIN_NAME = "BUS_REQ";

	/** States of the master bus (state design pattern). */
	protected final MasterBusReadWriteIdle READ_WRITE_IDLE = new MasterBusReadWriteIdle();
	protected final MasterBusReadWriteReading READ_WRITE_READING = new MasterBusReadWriteReading();
	protected final MasterBusReadWriteBlockReading READ_WRITE_BLOCK_READING = new MasterBusReadWriteBlockReading();
	protected final MasterBusReadWriteWriting_1 READ_WRITE_WRITING_1 = new MasterBusReadWriteWriting_1();
	protected final MasterBusReadWriteWriting_2 READ_WRITE_WRITING_2 = new MasterBusReadWriteWriting_2();
	protected final MasterBusReadWriteDMA READ_WRITE_DMA = new MasterBusReadWriteDMA();

	/** The data bus pin which is an {@link InOutPin} pin. */
	protected InOutPin dataBusPin;
	
	/** The address bus pin which is a {@link TristateOutPin} pin. */
	protected TristateOutPin addressBusPin;
	
	/** The word sub-addressing pin which is a {@link TristateOutPin} pin. */
	protected TristateOutPin swaPin;
	
	/** The read pin which is a {@link TristateOutPin} pin. */
	protected TristateOutPin rdPin;

	/** The write pin which is a {@link TristateOutPin} pin. */
	protected TristateOutPin wrPin;

	/** The wait pin which is an {@link InPin} pin. */
	protected InPin waitPin;

	/** The bus grant pin which is an {@link OutPin} pin. */
	protected OutPin busGrantPin;

	/** The bus request pin which is an {@link InPin} pin. */
	protected InPin busReqPin;

	/** The endianness used to address the word parts. */
	protected String endianness;

	/** Number of simulation time units that takes to set the address bus pin, 
	 * since a rising edge in the clock pin is detected.
	 */
	protected int delay_Ta;

	/** Number of simulation time units that takes to set the data bus pin in 
	 * write mode or to read it in read mode,
	 * since a rising edge in the clock pin is detected.
	 */
	protected int delay_Td;

	/** Number of simulation time units since a rising edge in the clock pin
	 * is detected, when a read operation is requested. 
	 */
	protected int delay_Tr;

	/** Number of simulation time units since a rising edge in the clock pin
	 * is detected, when a write operation is requested.
	 */
	protected int delay_Tw;

	/** The current state of the bus, following the State design pattern. */
	protected MasterBusState busState;
	
	/** Number of bits used to address the memory space in the bus of this module. */
	protected int addressNBits;
	
	/** 
	 * Number of parts in which to divide one word address. E.g. if it is 2,
	 * each word address is sub-divided into two sub-addresses, each of them 
	 * referencing half a word.
	 */
	protected int nWordParts;
	
	// GUI components for the configuration dialog box
	private JTextField numberOfAddressBitsTextField;
	private JTextField wordWidthTextField;
	private JTextField numberOfWordPartsTextField;
	private JTextField partWidthTextField;
	private JComboBox<String> endiannessComboBox;
	private JTextField endiannessTextField;
	protected boolean showEndiannessComboBox;
	private JLabel taTextLabel, tdTextLabel, trTextLabel, twTextLabel;
	private JTextField taTextField, tdTextField, trTextField, twTextField;

	// Reference to connected cache (if any, can be null)
	protected ModuleExtensionDirectMappedCache cache;
	
	/** Temporal storage for the parameters of the current memory access*/
	protected int accessAddress;
	protected int accessNParts;
	protected int accessValue;

	/**
	 * Constructor for Creation actions of new clock cycle processors.
	 *
	 * @param container The module to which this extension is attached.
	 * @param side The side of the container module in which this extension is located.
	 * @param addrNBits The number of address bits of the word address line
	 * 		(no word parts addressing).
	 * @param nParts The number of parts in which each data word can be divided to perform individually 
	 * 		addressable reads and writes.
	 * @param endian The simulated CPU endianness.
	 * @param canChangeEndianness Specifies if the user can interactively change the data bus endianness 
	 * 		(for dual endian processors).
	 * @param delay_Ta Number of simulation time units to set the address bus pin, once the edge of the 
	 * 		clock input pin has been detected.
	 * @param delay_Td Number of simulation time units to set the data in the data bus when a processor 
	 * 		write access is performed, once the edge of the clock input pin has been detected.
	 * @param delay_Tr Number of simulation time units to set the RD# pin when a processor read access is 
	 * 		performed, once the edge of the clock input pin has been detected.
	 * @param delay_Tw Number of simulation time units to set the WR# pin when a processor write access is 
	 * 		performed, once the edge of the clock input pin has been detected.
	 * @param hasWaitSupport True if the processor supports the <code>WAIT</code> pin, false otherwise.
	 * @param hasDMASupport True if the processor supports DMA operations, false otherwise.
	 */
	public ModuleExtensionMasterBusReadWrite(
			ModuleMultiClockCycleProcessor container, Pin.Side side,
			int addrNBits, int nParts, String endian, boolean canChangeEndianness,
			int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw,
			boolean hasWaitSupport, boolean hasDMASupport) {
		
		// Call the super constructor and store the arguments
		super(container, container.getElementNBits());
		
		addressNBits = addrNBits;
		nWordParts = nParts;
		endianness = endian;
		showEndiannessComboBox = canChangeEndianness;
		this.delay_Ta = delay_Ta;
		this.delay_Td = delay_Td;
		this.delay_Tr = delay_Tr;
		this.delay_Tw = delay_Tw;

		// Create the input/output, control and status pins
		dataBusPin = new InOutPin(container, DATA_BUS_PIN_NAME, container.getElementNBits(), side);
		rdPin = new TristateOutPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
		wrPin = new TristateOutPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
		// Unsupported optional pins are left null. savePersistentData and prepareAndStartElement
		// test for null before using them.
		waitPin = (hasWaitSupport ? new InPin(container, WAIT_PIN_NAME, 1) : null);
		busGrantPin = (hasDMASupport ? new OutPin(container, BUS_GRANT_PIN_NAME, 1) : null);
		busReqPin = (hasDMASupport ? new InPin(container, BUS_REQUEST_PIN_NAME, 1) : null);
		if (addrNBits > 0)
			addressBusPin = new TristateOutPin(container, ADDRESS_BUS_PIN_NAME, addrNBits);
		else
			addressBusPin = null;
		// The sub-word pin needs log2 of the part count in bits (4 parts give 2 bits). It is
		// created only together with an address bus.
		if (nParts > 1 && addrNBits > 0)
			swaPin = new TristateOutPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
		else
			swaPin = null;
		
	}

	
	/**
	 * Constructor to create clock cycle processors from a JSON element value structure
	 * in a persistence file.
	 *
	 * @param container The module to which this extension is attached.
	 * @param side The side of the container module in which this extension is located.
	 * @param jsonObjectValue The value representing this object in the persistence file (JSON format).
	 * @param addrNBits The number of address bits of the word address line
	 * 		(no word parts addressing).
	 * @param nParts The number of parts in which each data element can be divided to perform individually 
	 * 		addressable reads and writes.
	 * @param endian The simulated CPU endianness.
	 * @param canChangeEndianness Specifies if the user can interactively change the data bus endianness 
	 * 		(for dual endian processors).
	 * @throws SJsonParserException I/O error parsing the JSON description of this file.
	 * @param hasWaitSupport True if the processor supports the <code>WAIT</code> pin, false otherwise.
	 * @param hasDMASupport True if the processor supports DMA operations, false otherwise.
	 */
	public ModuleExtensionMasterBusReadWrite(
			ModuleMultiClockCycleProcessor container, Pin.Side side,
			JsonObjectValue jsonObjectValue,
			int addrNBits, int nParts, String endian, boolean canChangeEndianness,
			boolean hasWaitSupport, boolean hasDMASupport)
	throws SJsonParserException {
		
		// Call the super constructor, to create a new pin instance from persistent data
		super(container, jsonObjectValue, container.getElementNBits());

		// Create the different pins from the corresponding fields
		dataBusPin = new InOutPin(container, 
				jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
		// The side and width stored with the pin are replaced by the current side and the
		// container's word width.
		dataBusPin.setSide(side); 
		dataBusPin.setElementNBits(container.getElementNBits());
		rdPin = new TristateOutPin(container, 
				jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
		wrPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
		if (hasWaitSupport) {
			waitPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WAIT_PIN, null));
			if (waitPin == null)
				waitPin = new InPin(container, WAIT_PIN_NAME, 1);
		} else
			waitPin = null;
		if (hasDMASupport) {
			busGrantPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BUS_GRANT_PIN, null));
			if (busGrantPin == null)
				busGrantPin = new OutPin(container, BUS_GRANT_PIN_NAME, 1);
			busReqPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BUS_REQ_PIN, null));
			if (busReqPin == null)
				busReqPin = new InPin(container, BUS_REQUEST_PIN_NAME, 1);
		} 
		else {
			busGrantPin = null;
			busReqPin = null;
		}
		addressNBits = addrNBits;
		if (addressNBits > 0) {
			// The width passed in overrides the width stored with the pin.
			addressBusPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
			if (addressBusPin == null)
				addressBusPin = new TristateOutPin(container, ADDRESS_BUS_PIN_NAME, addrNBits);
			else
				addressBusPin.setElementNBits(addrNBits);
		} else
			addressBusPin = null;
		nWordParts = nParts;
		if (nWordParts > 1) {
			swaPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
			if (swaPin == null)
				swaPin = new TristateOutPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
		} else
			swaPin = null;

		endianness = endian;
		showEndiannessComboBox = canChangeEndianness;

		// Create the delay field values
		delay_Ta = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TA);
		// -1 marks a missing delay_Td, so any stored non-negative value wins; otherwise delay_Twd
		// is read as the same delay. savePersistentData writes only delay_Td.
		delay_Td = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TD,-1);
		if (delay_Td < 0)
			delay_Td = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TWD);
		delay_Tr = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TR);
		delay_Tw = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TW);
	}

	
	/**
	 * Constructor to create clock cycle processors from a JSON element value structure
	 * in a persistence file.
	 *
	 * @param container The module to which this extension is attached.
	 * @param side The side of the container module in which this extension is located.
	 * @param jsonObjectValue The value representing this object in the persistence file (JSON format).
	 * @param addrNBits The number of address bits of the word address line
	 * 		(no word parts addressing).
	 * @param nParts The number of parts in which each data element can be divided to perform individually 
	 * 		addressable reads and writes.
	 * @param canChangeEndianness Specifies if the user can interactively change the data bus endianness 
	 * 		(for dual endian processors).
	 * @throws SJsonParserException I/O error parsing the JSON description of this file.
	 * @param hasWaitSupport True if the processor supports the <code>WAIT</code> pin, false otherwise.
	 * @param hasDMASupport True if the processor supports DMA operations, false otherwise.
	 */
	public ModuleExtensionMasterBusReadWrite(
			ModuleMultiClockCycleProcessor container, Pin.Side side,
			JsonObjectValue jsonObjectValue,
			int addrNBits, int nParts, boolean canChangeEndianness,
			boolean hasWaitSupport, boolean hasDMASupport)
	throws SJsonParserException {
		// A file without an endianness field loads as Big-Endian. savePersistentData writes that
		// field only when nWordParts > 1. With a single part, getPartsFromValue and the send
		// methods never shift, so the default does not alter data.
		this(container, side, jsonObjectValue, addrNBits, nParts,
				jsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS, "Big-Endian"),
				canChangeEndianness, hasWaitSupport, hasDMASupport);
	}

	
	/**
	 * Save the instance data into the persistent file in JSON format.
	 * 
	 * @param jGen the generator to be used to output the JSON of the fields of an object.
	 * @throws IOException the error that skips the saving operation and returns
	 * 		the error cause to the calling method.
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) 
	throws IOException {
		super.savePersistentData(jGen);
		dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
		rdPin.save(jGen, FIELD_RD_PIN);
		wrPin.save(jGen, FIELD_WR_PIN);
		// The saved pins mirror those created: the address bus only with a positive width, the
		// sub-word pin and endianness only with more than one part.
		if (addressNBits > 0)
			addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
		if (nWordParts > 1) {
			swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
			jGen.writeStringField(FIELD_ENDIANNESS, endianness);
		}
		if (waitPin != null)
			waitPin.save(jGen, FIELD_WAIT_PIN);
		// The grant and request pins are always created together, so they are saved as a pair.
		if (busGrantPin != null && busReqPin != null) {
			busGrantPin.save(jGen, FIELD_BUS_GRANT_PIN);
			busReqPin.save(jGen, FIELD_BUS_REQ_PIN);
		}
		// Save the delay field values
		jGen.writeNumberField(FIELD_DELAY_TA, delay_Ta);
		jGen.writeNumberField(FIELD_DELAY_TD, delay_Td);
		jGen.writeNumberField(FIELD_DELAY_TR, delay_Tr);
		jGen.writeNumberField(FIELD_DELAY_TW, delay_Tw);
	}

	
	/**
	 * Reset the simulation of the module for this bus, returning to the initial module state.
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		// busState returns to idle on reset so that the next clock edge does not resume a transfer
		// interrupted part-way.
		initMasterBusState();
	}
	

	/**
	 * Prepares the sub-modules for the simulation.
	 * 
	 * <p>The pins of the bus must have their state set according to the initial state of the 
	 * module for this bus.
	 * 
	 * @param startWhenPrepared
	 * 		Start the module and all the related sub-modules when the preparation finished.
	 */
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);

		// Set the input/output mode for the input/output pin
		dataBusPin.setModeInputNow();

		// Set the default values for the master bus pins
		if (addressBusPin != null) {
			addressBusPin.setModeActive();
			addressBusPin.setPinValueNow(0);
		}
		if (swaPin != null) {
			swaPin.setModeActive();
			// A sub-word value of log2floor(nWordParts) selects the whole word, e.g. 2 for a
			// 4-part word.
			swaPin.setPinValueNow(Globals.log2floor(nWordParts));
		}
		// RD and WR are drawn with a circle and driven low when active, so 1 is their inactive
		// level.
		rdPin.setModeActive();
		rdPin.setPinValueNow(1);
		wrPin.setModeActive();
		wrPin.setPinValueNow(1);

		// Set the default values for the additional pins of this bus
		if (busGrantPin != null)
			busGrantPin.setPinValueNow(0);
	}
	

	/**
	 * Initialize the transient data fields of an object associated to this 
	 * master bus extension: the cache reference and the state of the bus.
	 */
	@Override
	protected void initTransientData() {
		// The cache link is transient. It is cleared here and must be set again through setCache.
		super.initTransientData();

		// Reset the state of the cache
		cache = null;

		// Initialize the state of the memory interface form the processor
		initMasterBusState();
	}
	
	
	/**
	 * Initialize the state of the master bus (called from {@link #resetSim()} and 
	 * {@link #initTransientData()}).
	 */
	protected void initMasterBusState() {
		busState = READ_WRITE_IDLE;
	}
	
	
	/*----------------------------------------------------*
	 *                                                    *
	 *               Getters and setters                  *
	 *                                                    *
	 *----------------------------------------------------*/

	/**
	 * @return The containerModule.
	 */
	@Override
	public ModuleMultiClockCycleProcessor getContainerModule() {
		return (ModuleMultiClockCycleProcessor)super.getContainerModule();
	}


	/**
	 * Change the width of the data bus of the master bus.
	 * 
	 * This method is overridden to update the width of the associated 
	 * {@link InOutPin} instance.
	 * @param nBits New width for the data bus.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		
		// Update the pin in the superclass
		super.changeElementNBits(nBits);
		
		// Updating the superclass and the data pin together keeps the pin width equal to
		// getWordNBits.
		dataBusPin.changeElementNBits(nBits);
	}
	
	
	/**
	 * Change the number of bits of the address bus, deleting or creating the specific pins as needed 
	 * (and submitting their changes to the graph area).
	 * 
	 * @see #addressNBits
	 * 
	 * @param nBits The new value.
	 */
	public void changeAddressBusNBits(int nBits) {
		addressNBits = nBits;
		// Sub-word addressing qualifies the address bus, so both pins are removed together.
		// Growing back from zero recreates only the address pin; changeNWordParts recreates the
		// sub-word pin.
		if (nBits <= 0) {
			if (addressBusPin != null) {
				addressBusPin.delete();
				addressBusPin = null;
			}
			if (swaPin != null) {
				swaPin.delete();
				swaPin = null;
			}
		}
		else {
			if (addressBusPin != null) {
				addressBusPin.changeElementNBits(nBits);
			}
			else {
				addressBusPin = new TristateOutPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
				// The graph is refreshed so the new pin appears on the module.
				getContainerModule().getGraphModule().refreshGraphPins();
			}
		}
	}

	
	/**
	 * @return The number of bits of the address bus.
	 */
	public int getAddressNBits() {
		return addressNBits;
	}


	/**
	 * @return The number of bits of each data word.
	 */
	public int getWordNBits() {
		return containerModule.getElementNBits();
	}


	/**
	 * Change the number of parts in which the memory location referenced by one address can be divided.
	 * 
	 * @param nParts The new value.
	 */
	public void changeNWordParts(int nParts) {
		nWordParts = nParts;
		if (swaPin != null) {
			if (nParts <= 1) {
				swaPin.delete();
				swaPin = null;
			}
			else
				swaPin.changeElementNBits(Globals.log2floor(nParts));
		}
		else if (nParts > 1) {
			swaPin = new TristateOutPin(getContainerModule(), SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
			getContainerModule().getGraphModule().refreshGraphPins();
		}
	}


	/**
	 * @return The number of words addressable through the address bus.
	 */
	public int getNWords() {
		// The address bus counts word parts, so the word count is divided by nWordParts: 16
		// address bits with 2 parts give 65536 / 2 = 32768 words. addressNBits must stay below 31
		// for the shift to stay positive.
		return ((1 << addressNBits) / nWordParts);
	}


	/**
	 * @return the number of data bus parts.
	 */
	public int getNWordParts() {
		return nWordParts;
	}


	/**
	 * @return the number of bits of each word part.
	 */
	public int getWordPartNBits() {
		// Integer division: 32-bit words with 4 parts give 8-bit parts.
		return getWordNBits() / getNWordParts();
	}


	/**
	 * @return the endianness
	 */
	public String getEndianness() {
		return endianness;
	}


	/**
	 * Change the endianness to be used by the data bus of this bus.
	 * 
	 * @param newEndianness The new endianness to use.
	 */
	public void changeEndianness(String newEndianness) {
		endianness = newEndianness;
	}


	/**
	 * @return the delay_Ta
	 */
	public int getTa() {
		return delay_Ta;
	}


	/**
	 * @return the delay_Td
	 */
	public int getTd() {
		return delay_Td;
	}


	/**
	 * @return the delay_Tr
	 */
	public int getTr() {
		return delay_Tr;
	}


	/**
	 * @return the delay_Tw
	 */
	public int getTw() {
		return delay_Tw;
	}


	/**
	 * Change the value of the delay_Ta attribute.
	 * 
	 * @param ta the new delay_Ta to set
	 */
	public void setTa(int ta) {
		delay_Ta = ta;
	}


	/**
	 * Change the value of the delay_Td attribute.
	 * 
	 * @param td the new delay_Td to set
	 */
	public void setTd(int td) {
		delay_Td = td;
	}


	/**
	 * Change the value of the delay_Tr attribute.
	 * 
	 * @param tr the new delay_Tr to set
	 */
	public void setTr(int tr) {
		delay_Tr = tr;
	}


	/**
	 * Change the value of the delay_Tw attribute.
	 * 
	 * @param tw the new delay_Tw to set
	 */
	public void setTw(int tw) {
		delay_Tw = tw;
	}


	public ModuleExtensionDirectMappedCache getCache() {
		return cache;
	}


	public void setCache(ModuleExtensionDirectMappedCache newCache) {
		cache = newCache;
	}


	/**
	 * @return The memory module connected to this bus.
	 */
	@Override
	public ModuleAbstractMemory getMemoryModule() {
		// The memory module is located through the data bus pin.
		return getMemoryModule(dataBusPin);
	}


	/*----------------------------------------------------*
	 *                                                    *
	 *                   Edition support                  *
	 *                                                    *
	 *----------------------------------------------------*/
	
	/**
	 * Add the configuration components of this extension to those of the containing
	 * module.
	 * 
	 * @param containerConfGui The GUI of the containing module.
	 */
	@Override
	public void initExtensionConfComponents(ConfGuiModule containerConfGui) {				
		super.initExtensionConfComponents(containerConfGui);

		// Add the bus fields to the module configuration panel
		DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();
		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Number of address bits:");
		numberOfAddressBitsTextField = new JTextField();
		numberOfAddressBitsTextField.setEditable(false);
		numberOfAddressBitsTextField.setHorizontalAlignment(JTextField.RIGHT);
		moduleGroup.addComponent(numberOfAddressBitsTextField);
		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Number of bits of each data word:");
		wordWidthTextField = new JTextField();
		wordWidthTextField.setEditable(false);
		wordWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
		moduleGroup.addComponent(wordWidthTextField, 30);
		if (nWordParts > 1) {
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of individually addressable word parts:");
			numberOfWordPartsTextField = new JTextField();
			numberOfWordPartsTextField.setEditable(false);
			numberOfWordPartsTextField.setHorizontalAlignment(JTextField.RIGHT);
			moduleGroup.addComponent(numberOfWordPartsTextField);
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of bits of each word part:");
			partWidthTextField = new JTextField();
			partWidthTextField.setEditable(false);
			partWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
			moduleGroup.addComponent(partWidthTextField, 30);
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Endianness:");
			if (showEndiannessComboBox) {
				endiannessComboBox = confGui.getNewCenteredComboBox(
						new String[] {
								"Little-Endian", 
								"Big-Endian"
						});	
				// Changing the selection only recolours the fields. The new endianness is stored
				// by updateExtensionConfData.
				endiannessComboBox.addActionListener(event -> containerConfGui.checkChanges());
				moduleGroup.addComponent(endiannessComboBox);
			}
			else {
				endiannessTextField = new JTextField();
				endiannessTextField.setEditable(false);
				endiannessTextField.setHorizontalAlignment(JTextField.CENTER);
			}
		}
		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Internal delays (simulation time units):"); 
		moduleGroup.gotoNextLine(5);
		taTextLabel = new JLabel("Ta"); 
		taTextLabel.setToolTipText("Reaction delay between the edges of the clock and the address bus"); 
		moduleGroup.addComponent(taTextLabel);
		taTextField = containerConfGui.createCheckedDecimalField(3, 4);
		taTextField.setToolTipText(taTextLabel.getToolTipText());
		moduleGroup.addComponent(taTextField);
		moduleGroup.addHorizontalSeparator();
		tdTextLabel = new JLabel("Td"); 
		tdTextLabel.setToolTipText("Reaction delay between the edges of the clock and the data bus"); 
		moduleGroup.addComponent(tdTextLabel);
		tdTextField = containerConfGui.createCheckedDecimalField(3, 4);
		tdTextField.setToolTipText(tdTextLabel.getToolTipText());
		moduleGroup.addComponent(tdTextField);
		moduleGroup.addHorizontalSeparator();
		trTextLabel = new JLabel("Tr"); 
		trTextLabel.setToolTipText("Reaction delay between the edges of the clock and the read pin (RD)"); 
		moduleGroup.addComponent(trTextLabel);
		trTextField = containerConfGui.createCheckedDecimalField(3, 4);
		trTextField.setToolTipText(trTextLabel.getToolTipText());
		moduleGroup.addComponent(trTextField);
		moduleGroup.addHorizontalSeparator();
		twTextLabel = new JLabel("Tw"); 
		twTextLabel.setToolTipText("Reaction delay between the edges of the clock and the write pin (WR)"); 
		moduleGroup.addComponent(twTextLabel);
		twTextField = containerConfGui.createCheckedDecimalField(3, 4);
		twTextField.setToolTipText(twTextLabel.getToolTipText());
		moduleGroup.addComponent(twTextField);
	}
		
		
	/**
	 * Update the configuration GUI components specific to this extension with the 
	 * values of this extension.
	 */
	@Override
	public void updateExtensionConfGui() {
		numberOfAddressBitsTextField.setText(String.valueOf(getAddressNBits()));
		wordWidthTextField.setText(String.valueOf(getWordNBits()));
		if (nWordParts > 1) {
			numberOfWordPartsTextField.setText(String.valueOf(nWordParts));
			partWidthTextField.setText(String.valueOf(getWordPartNBits()));
			if (showEndiannessComboBox) {
				// Endianness strings must match the combo items exactly, because selection and
				// comparison go by value. getPartsFromValue treats any value other than
				// "Little-Endian" as big-endian.
				endiannessComboBox.setSelectedItem(getEndianness());
			}
			else
				endiannessTextField.setText(getEndianness());
		}
		taTextField.setText(String.valueOf(getTa()));
		tdTextField.setText(String.valueOf(getTd()));
		trTextField.setText(String.valueOf(getTr()));
		twTextField.setText(String.valueOf(getTw()));
		super.updateExtensionConfGui();
	}


	/**
	 * Update the values of this extension with the values set in the configuration GUI 
	 * components specific to this extension.
	 * 
	 * @return True if the new values are acceptable, false otherwise.
	 */
	@Override
	public boolean updateExtensionConfData() {
		if (nWordParts > 1) {
			if (showEndiannessComboBox && hasEndiannessChanged())
				changeEndianness((String)endiannessComboBox.getSelectedItem());
		}
		setTa(AbstractGui.getIntTextField(taTextField));
		setTd(AbstractGui.getIntTextField(tdTextField));
		setTr(AbstractGui.getIntTextField(trTextField));
		setTw(AbstractGui.getIntTextField(twTextField));
		return super.updateExtensionConfData();
	}

	
	/**
	 * Check if any input field has been changed and mark it visually.
	 */
	@Override
	public void checkExtensionConfChanges() {
		if (nWordParts > 1) {
			if (showEndiannessComboBox)
				AbstractGui.checkChangedComponentColors(endiannessComboBox, hasEndiannessChanged());
		}
		AbstractGui.checkComponentColors(taTextField, hasTaDelayChanged(), 
				AbstractGui.isValidIntTextField(taTextField, 0));
		AbstractGui.checkComponentColors(tdTextField, hasTdDelayChanged(), 
				AbstractGui.isValidIntTextField(tdTextField, 0));
		AbstractGui.checkComponentColors(trTextField, hasTrDelayChanged(), 
				AbstractGui.isValidIntTextField(trTextField, 0));
		AbstractGui.checkComponentColors(twTextField, hasTwDelayChanged(), 
				AbstractGui.isValidIntTextField(twTextField, 0));
		super.checkExtensionConfChanges();
	}

	
	protected boolean hasEndiannessChanged() {
		// Endianness counts as changed only when it is editable, so a read-only endianness never
		// marks the dialog as modified.
		if (nWordParts > 1) {
			if (showEndiannessComboBox)
				return !getEndianness().equals(endiannessComboBox.getSelectedItem());
		}
		return false;
	}


	protected boolean hasTaDelayChanged() {
		return (getTa() != AbstractGui.getIntTextField(taTextField));
	}


	protected boolean hasTdDelayChanged() {
		return (getTd() != AbstractGui.getIntTextField(tdTextField));
	}


	protected boolean hasTrDelayChanged() {
		return (getTr() != AbstractGui.getIntTextField(trTextField));
	}


	protected boolean hasTwDelayChanged() {
		return (getTw() != AbstractGui.getIntTextField(twTextField));
	}


	/**
	 * @return True if any input field has been changed by the user, false otherwise.
	 */
	@Override
	public boolean areThereExtensionConfChanges() {
		return (hasEndiannessChanged() || 
				hasTaDelayChanged() ||
				hasTdDelayChanged() ||
				hasTrDelayChanged() || 
				hasTwDelayChanged() ||
				super.areThereExtensionConfChanges());
	}
	
	
	/**
	 * @return True if all the input fields have valid values, false otherwise.
	 */
	@Override
	public boolean areExtensionConfChangesValid() {
		return (AbstractGui.isValidIntTextField(taTextField, 0) &&
		        AbstractGui.isValidIntTextField(tdTextField, 0) &&
		        AbstractGui.isValidIntTextField(trTextField, 0) &&
		        AbstractGui.isValidIntTextField(twTextField, 0));
	}


	/*----------------------------------------------------*
	 *                                                    *
	 *                Simulation support                  *
	 *                                                    *
	 *----------------------------------------------------*/

	/**
	 * Updates the state of the master bus when the clock input pin
	 * changes.
	 * 
	 * @param newClockValue New value for the clock input pin. 
	 * @throws SException when an exception occurs during the instruction execution.
	 */
	public void clockHasChanged(int newClockValue)
	throws SException {
		// Any nonzero clock value counts as a rising edge.
		if (newClockValue == 0)
			busState.processClockDown();
		else
			busState.processClockUp();
	}


	/** 
	 * Read a word value from the specified memory location.
	 * 
	 * <p>The method sets up the address and control pins of the bus to read the 
	 * specified location, but it does not read nor writes the data pins (these
	 * actions take place in a later clock cycle).
	 * 
	 * <p>If the cache option is active, the method checks if the data is in 
	 * the cache before accessing the memory bus. If the data is in the cache, it 
	 * returns immediately, but if it is not in the cache, an exception is 
	 * generated to stop the execution of "instantaneous" processors immediately.
	 * 
	 * @param address Memory address (word address) that the processor is attempting
	 * 		to read.
	 * @param nParts The number of parts in which the address element is divided to perform 
	 * 		reads and writes individually. Normally, this value is 1. 
	 * @param cacheable the option previously loaded from the file that 
	 * 		indicates that this read is cacheable.	
	 * @param cacheLoadOnMiss If the access is cacheable, this parameter indicates if a cache load
	 * 		operation must be performed when a miss takes place. 
	 * @return the data value read from the cache on a cache hit; otherwise 0, and the value
	 * 		must be obtained later through {@link #getDataRead()}.
	 * @throws CacheMissException indicates that the word is not in the cache, interrupting the 
	 * 		processor execution when an instantaneous cache access is attempted. This
	 * 		exception must be interpreted by the running processor to save its state
	 * 		and reissue the program as soon as the missed cache block has been read.
	 */
	public int readValue(int address, int nParts, boolean cacheable, boolean cacheLoadOnMiss) 
	throws CacheMissException {

		// If the address is in the cache, return the corresponding data. 
		accessAddress = address;
		// These are stored even on a cache hit, so getAddressRead and getNPartsRead always
		// describe the latest call. A hit leaves busState unchanged.
		accessNParts = nParts;
		if (cacheable && cache != null && cache.isActive()) {
			try {
				return getPartsFromValue(cache.getWordToRead(address), address, nParts);
			} catch (CacheMissException e) {
				// When the miss must not load the cache, execution falls through to a plain bus
				// read. Because the access is cacheable, the exception below is still thrown once
				// that read has started.
				if (cacheLoadOnMiss) {
					// Cache miss, the cache block must be read from the bus. Initialize the state 
					// of the master bus to start the cache block loading as soon as possible.
					busState = READ_WRITE_BLOCK_READING.startReadingBlock(address);
					// busState is switched before the throw, so the block load advances on the
					// following clock edges while the processor is stopped.
					throw ModuleMultiClockCycleProcessor.CACHE_MISS_EXCEPTION;
				}
				// else the cacheable access can only be accessed directly from the memory bus
			} 
		}

		// Generate now the delayed address signals and the control signals required for the reading
		// operation (the data is collected later, when the rising edge of the clock is detected).
		addressBusPin.setPinValueAfterDelay(address, delay_Ta);
		// The sub-word pin carries log2 of the part count: 0 for one part, 2 for four parts.
		swaPin.setPinValueAfterDelay(Globals.log2floor(nParts), delay_Ta);
		rdPin.setPinValueAfterDelay(1, delay_Tr);
		wrPin.setPinValueAfterDelay(1, delay_Tw);
		dataBusPin.setModeInput(delay_Td);

		// Set the state of the master bus to reading, so in the next clock cycle 
		// the value will be recovered from the data bus.
		busState = READ_WRITE_READING;

		// The data is read asynchronously, so return control to the processor until the 
		// data has been read. If the access was cacheable but it is not possible to 
		// obtain instantaneously, throw an exception to stop instantaneous processors.
		if (cacheable)
			throw ModuleMultiClockCycleProcessor.CACHE_MISS_EXCEPTION;

		// After this method returns, the state of the master bus changes with the clock 
		// edges and the final part of the operation is controlled there.
		return 0;
	}
	
	
	/**
	 * Write a value to the specified memory address.
	 * 
	 * @param address Memory address (word address) that the processor is attempting
	 * 		to write.
	 * @param value Data value that the processor is attempting to write to the 
	 * 		memory address.
	 * @param nParts The number of elements in which the address element is divided to perform 
	 * 		reads and writes individually. Normally, this value is 1.
	 * @param cacheable the option previously loaded from the file that 
	 * 		indicates that this write is cacheable.	
	 * @throws UnalignedDataAccessException if the data access is not aligned with the data width
	 */
	public void writeValue(int address, int value, int nParts, boolean cacheable) 
	throws UnalignedDataAccessException {

		// Check if the address is aligned to nParts
		if ((address % nParts) != 0)
			throw new UnalignedDataAccessException();

		// Store the address and the data value to be used in the next step
		accessAddress = address;
		// The alignment check runs before these fields change, so a rejected write leaves the
		// previous access parameters in place. Address 6 with nParts 4 is rejected because 6 % 4 =
		// 2.
		accessValue = value;
		accessNParts = nParts;

		// If the access was cacheable, save the value in the cache (the method does nothing
		// if the address is not in the cache)
		if (cacheable && cache != null && cache.isActive())
			sendValueToCache(address, nParts, value);

		// Generate now the delayed address signals and the control signals required for the writing
		// operation. The data is output later, when the falling edge of the clock is detected.
		addressBusPin.setPinValueAfterDelay(address, delay_Ta);
		swaPin.setPinValueAfterDelay(Globals.log2floor(nParts), delay_Ta);
		rdPin.setPinValueAfterDelay(1, delay_Tr);
		wrPin.setPinValueAfterDelay(1, delay_Tw);
		dataBusPin.setModeInput(delay_Td);

		// Set the state of the master bus to writing, so in the next clock cycle 
		// the value will be written into the data bus and the WR# control signal
		// will be activated, before the bus returns to its idle state.
		busState = READ_WRITE_WRITING_1;
	}
	
	
	public void startDMAAccess() {
		addressBusPin.setModeTristateDelay(delay_Ta);
		swaPin.setModeTristateDelay(delay_Ta);
		rdPin.setModeTristateDelay(delay_Tr);
		wrPin.setModeTristateDelay(delay_Tw);
		dataBusPin.setModeInput(delay_Td);
		// BUS_GRANT rises only after the longest of the four delays, so every master pin is
		// already floating or an input when the grant appears. With Ta 2, Td 5, Tr 3 and Tw 3, the
		// grant appears after 5 units.
		busGrantPin.setPinValueAfterDelay(1, Math.max(
				Math.max(delay_Ta, delay_Tr), 
				Math.max(delay_Tw, delay_Td)));
		busState = READ_WRITE_DMA;
	}
	
	
	/**
	 * @return true if a read or write access is in progress.
	 */
	public boolean isBusAccessInProgress() {
		return busState.isBusAccessInProgress();
	}
		
	
	/**
	 * Get the {@link #accessValue} stored as a data of the last read operation.
	 * 
	 * @return The data value read in the last read access operation.
	 */
	public int getDataRead() {
		// accessValue holds the value to be written during a write and the value read after a
		// read. It is a read result only once isBusAccessInProgress is false after a read.
		return accessValue;
	}


	/**
	 * Get the {@link #accessAddress} attribute, once an access operation (either read or write)
	 * have finished.
	 * 
	 * @return The address parameter of the access operation.
	 */
	public int getAddressRead() {
		return accessAddress;
	}


	/**
	 * Get the {@link #accessNParts} attribute, once an access operation (either read or write)
	 * have finished.
	 * 
	 * @return The nParts parameter of the access operation.
	 */
	public int getNPartsRead() {
		return accessNParts;
	}


	/**
	 * Pick the value read from the memory bus, and if the access has picked only part of parts 
	 * of the word address, obtain the part of the word requested.
	 * 
	 * @param value The data value read from the memory bus.
	 * @param address The starting address of the operation to discover the word offset.
	 * @param nParts The number of parts to recover.
	 * @return The part of the value read from the data of the memory bus.
	 */
	public int getPartsFromValue(int value, int address, int nParts) {
		// A full-word access comes back untouched, so 1 << nBitsToAccess is never evaluated with a
		// shift equal to the word width. With 32-bit words and 4 parts, one part at address 6
		// comes from bits 16..23 when little-endian and bits 8..15 when big-endian (32 - 8 - 16 =
		// 8).
		if (nParts != nWordParts) {
			int nBitsToAccess = nParts * getWordPartNBits();
			int mask = (1 << nBitsToAccess) - 1;
			// The part offset inside its word is the low address bits, taken with a mask, so
			// nWordParts must be a power of two. With 32-bit words and 4 parts, address 6 gives
			// offset 2 and a shift of 16.
			int shift = (address & (nWordParts - 1)) * getWordPartNBits();
			if (endianness.equals("Little-Endian")) {
				mask <<= shift;
				value &= mask;
				// The unsigned shift stops the sign bit from spreading into the result when the
				// top part is selected.
				value >>>= shift;
			}
			else {
				// Big-endian numbers the parts from the most significant end, so the shift is
				// measured down from the top of the word.
				mask <<= getWordNBits() - nBitsToAccess - shift;
				value &= mask;
				value >>>= (getWordNBits() - nBitsToAccess - shift);
			}
		}
		return value;
	}
	
	
	/**
	 * Send the value to write from the processor to the memory bus, placing it in the
	 * position of the word parts that the access affects.
	 * 
	 * @param address The starting address of the operation to discover the word offset.
	 * @param nParts The number of parts to write.
	 * @param value The data value to write into the memory bus.
	 */
	public void sendValueToMasterBus(int address, int nParts, int value) {
		if (nParts != nWordParts) {
			// The write is only affecting the specified part of the word, so the value 
			// is moved to the position of that part.
			int nBitsToAccess = nParts * getWordPartNBits();
			int mask = (1 << nBitsToAccess) - 1;
			int shift = (address & (nWordParts - 1)) * getWordPartNBits();
			// Masking before the shift keeps stray high bits of the value out of the neighbouring
			// parts. Little-endian, 32-bit words, 4 parts, one part at address 5: 0x1AB becomes
			// 0xAB and is shifted by 8 to 0xAB00.
			value &= mask;
			if (endianness.equals("Little-Endian")) {
				value <<= shift;
			}
			else {
				value <<= getWordNBits() - nBitsToAccess - shift;
			}
		}
		// Write the resulting value into the data bus
		dataBusPin.setPinValueAfterDelay(value, delay_Td);
	}
	
	
	/**
	 * Save in the cache the data to write from the processor to the memory bus, and if the store access
	 * is only affecting part of the word, then read the old word and merge its content with the new part
	 * before saving the complete word into the cache.
	 * 
	 * @param address The starting address of the operation to discover the word offset.
	 * @param nParts The number of parts to write.
	 * @param value The data value to write into the cache.
	 */
	public void sendValueToCache(int address, int nParts, int value) {
		// Locking on the cache object makes this read-modify-write of the word atomic with respect
		// to other code that locks the same object.
		synchronized (cache) {
			// Read the word to be updated into the cache
			int originalCacheValue;
			try {
				// A store that misses is not placed in the cache. Only the bus write that
				// writeValue starts afterwards carries the value.
				originalCacheValue = cache.getWordToUpdate(address);
			} catch (CacheMissException e) {
				// The address is not in the cache, so there is nothing to update
				return;
			}

			if (nParts != nWordParts) {
				// The write is only affecting the specified part of the word, so it is necessary 
				// to merge the value with the rest of the parts.
				int nBitsToAccess = nParts * getWordPartNBits();
				int mask = (1 << nBitsToAccess) - 1;
				int shift = (address & (nWordParts - 1)) * getWordPartNBits();
				value &= mask;
				if (endianness.equals("Little-Endian")) {
					value <<= shift;
					mask <<= shift;
				}
				else {
					value <<= getWordNBits() - nBitsToAccess - shift;
					mask <<= getWordNBits() - nBitsToAccess - shift;
				}
				// Bits outside the written parts come from the cached word. A one-part
				// little-endian store at offset 1 with 8-bit parts keeps bits 0..7 and 16..31 of
				// the old value.
				value |= (originalCacheValue & ~mask);
			}

			// Write the resulting value into the cache
			cache.setWord(address, value);
		}
	}
	
	
	/*----------------------------------------------------*
	 *                                                    *
	 *                Inner classes                       *
	 *                                                    *
	 *----------------------------------------------------*/

    /**
     * State design pattern to react differently depending on the transaction in 
     * progress.
     */
	protected abstract class MasterBusState {
        /**
         * clockHasChanged hands each clock edge to the current state. Every state except idle
         * reports a bus access in progress, including DMA.
         */
        public abstract void processClockDown() throws SException;
        public abstract void processClockUp() throws SException;
		/**
		 * Only the idle state overrides this to return false.
		 */
		public boolean isBusAccessInProgress() { return true; }
    }


	/**
	 * State of the master bus while it is idle.
	 */
	protected class MasterBusReadWriteIdle extends MasterBusState {
		
        /**
         * Create the state of the memory interface from the processor when the memory
         * is idle.
         */
        protected MasterBusReadWriteIdle() {
        }

        
        @Override
        public void processClockDown() {
    	}

        
        @Override
        public void processClockUp() {
    	}

        
        @Override
        public boolean isBusAccessInProgress() {
        	return false;
        }
        
	}


	/**
	 * State of the memory interface while the reading process is in progress.
	 */
	protected class MasterBusReadWriteReading extends MasterBusState {
		
        /**
         * Create the state of the memory interface from the processor when there is a
         * read operation in progress.
         */
        protected MasterBusReadWriteReading() {
        }
        
        
        /**
         * When the clock is down the RD# pin is activated, so that a new edge can be
         * produced in the same processor cycle. The change is performed with a delay
         * of Tr to emulate the delay of the logic gates. 
         */
        @Override
        public void processClockDown() {
        	rdPin.setPinValueAfterDelay(0, delay_Tr);
        }

        
        /**
         * With WAIT high the handler returns early, so RD stays low and this repeats on each
         * rising edge. The data bus is sampled on the first rising edge with WAIT low, or at once
         * when there is no WAIT pin. The sample is taken before the delayed RD release.
         */
        @Override
        public void processClockUp() {

			// Check if a WAIT request from the memory suspended the access
			if (waitPin != null && waitPin.getPinValue() == 1)
				return;

			// Get the processor value from the data bus
			accessValue = getPartsFromValue(dataBusPin.getPinValue(), accessAddress, accessNParts);
			
			// Reset the read pin to its deactivated state and return to the idle state.
            rdPin.setPinValueAfterDelay(1, delay_Tr);
			busState = READ_WRITE_IDLE;
    	}
        
	}


	/**
	 * State of the memory interface while a cache reading process is in 
	 * progress.
	 */
	protected class MasterBusReadWriteBlockReading extends MasterBusState {

		/**
		 * These fields describe one block transfer. startReadingBlock overwrites them, so a single
		 * instance serves every block load, one at a time.
		 */
		private int cacheLine;
		private int blockStartAddress;
		private int blockWordIndex;
		
        /**
         * Create the state of the memory interface from the processor when the cache and
         * a cache block reading process has started.
         */
        protected MasterBusReadWriteBlockReading() {
        }
        
        
        /**
         * In the cache block reading state, the bus is reading a block word by word to 
         * store it in a cache line. 
         */
        @Override
        public void processClockDown() {
        	// Activate the RD# signal (similar to MasterBusReadWriteReading)
        	rdPin.setPinValueAfterDelay(0, delay_Tr);
        }

        
        /**
         * WAIT is handled as in MasterBusReadWriteReading. Each accepted word is stored at
         * blockWordIndex of the cache line. When setBlockWord returns true, the original word is
         * read next through the bus as a normal read; otherwise the block loop continues.
         */
        @Override
        public void processClockUp()
        throws SInternalException {

			// Check if a WAIT request from the memory suspended the access
			if (waitPin != null && waitPin.getPinValue() == 1)
				return;

			// Deactivate the RD# signal just after rising 
			rdPin.setPinValueAfterDelay(1, delay_Tr);

			// Store the read word into the cache
			if (cache.setBlockWord(cacheLine, blockWordIndex, dataBusPin.getPinValue())) {
				// Read the original word to be provided to the processor
				addressBusPin.setPinValueAfterDelay(accessAddress, delay_Ta);
				swaPin.setPinValueAfterDelay(Globals.log2floor(accessNParts), delay_Ta);
				// RD was raised just above. The next falling edge, in MasterBusReadWriteReading,
				// lowers it again for the reissued read.
				busState = READ_WRITE_READING;
			}
			else {
				// Advance to the next word of the block
				blockWordIndex++;
				// Block addresses advance by nWordParts because the address bus counts word parts.
				// With 4 parts and a block starting at 64, word 2 is at 72.
				if (blockWordIndex >= cache.getCacheBlockNWords()) {
					// The block has been received completely, return to the idle state
					// and release the processor
					cache.setCacheLineValid(accessAddress, true);
					// Get the data to return to the processor
					try {
						// The line was marked valid just before this read so that getWordToRead
						// can hit. If it still misses, the line is invalidated again and the
						// simulation stops with an internal exception.
						accessValue = getPartsFromValue(cache.getWordToRead(accessAddress), accessAddress, accessNParts);
					} catch (CacheMissException e) {
						// This exception is not expected here.
						cache.setCacheLineValid(accessAddress, false);
						throw new SInternalException("Cache miss exception in spite of reading the cache block that caused the miss!");
					}
					busState = READ_WRITE_IDLE;
				}
				else {
					// Go on reading the next word of the block
					addressBusPin.setPinValueAfterDelay(blockStartAddress + 
							blockWordIndex * nWordParts, delay_Ta);
				}
			}
    	}
        
        
		public MasterBusReadWriteBlockReading startReadingBlock(int address) {
			cache.startReadingBlock();
			cacheLine = cache.getCacheLine(address);
			// The line is invalidated before any word arrives, so a half-loaded block is never
			// read as a hit.
			cache.setCacheLineValid(address, false);
			blockStartAddress = cache.getBlockStartAddress(address); 
			blockWordIndex = 0;
			// Generate now the address and control signals to start the operation
            addressBusPin.setPinValueAfterDelay(blockStartAddress, delay_Ta);
            // Block words are always whole words, so the sub-word pin keeps the full-word value
            // for the whole transfer.
            swaPin.setPinValueAfterDelay(Globals.log2floor(nWordParts), delay_Ta);
			rdPin.setPinValueAfterDelay(1, delay_Tr);
			wrPin.setPinValueAfterDelay(1, delay_Tw);
			dataBusPin.setModeInput(delay_Td);
			// Returning this lets readValue switch busState and start the block in one assignment.
			return this;		
		}
		
	}


	/**
	 * First half of the state of the memory interface while a write 
	 * operation is in progress.
	 */
	protected class MasterBusReadWriteWriting_1 extends MasterBusState {

		/**
         * Create the state of the memory interface from the processor when there is a
         * write operation in progress.
         */
        protected MasterBusReadWriteWriting_1() {
        }
        
        
        /**
         * When the clock is down the WR# pin is activated and the data is output to the
         * data bus. The change is performed with a delay of Tw to emulate the delay of 
         * the logic gates. 
         */
        @Override
        public void processClockDown() {
        	// Reset the value to allow a rising edge in WR# to confirm the write operation.
            wrPin.setPinValueAfterDelay(0, delay_Tw);
            // WR goes low and the data is driven on the same falling edge. The rising WR edge that
            // confirms the write comes one cycle later, in MasterBusReadWriteWriting_2.
            sendValueToMasterBus(accessAddress, accessNParts, accessValue);
    	}

        
        /**
         * A write lasts at least two clock cycles. WR goes low with the data on the first falling
         * edge and returns high on the second.
         */
        @Override
        public void processClockUp() {
        	// Wait to process the second half in the next clock cycle
        	busState = READ_WRITE_WRITING_2;
    	}

	}


	/**
	 * Second half of the state of the memory interface while a write 
	 * operation is in progress.
	 */
	protected class MasterBusReadWriteWriting_2 extends MasterBusState {
		
		/**
         * Create the state of the memory interface from the processor when there is a
         * write operation in progress.
         */
        protected MasterBusReadWriteWriting_2() {
        }
        
        
        /**
         * When the clock is down the WR# pin is deactivated, unless the memory requests
         * a wait. The change is performed with a delay of Tw to emulate the delay of 
         * the logic gates. 
         */
        @Override
        public void processClockDown() {
            // Produce a rising edge in the WR# pin to store the data in the memory.
        	//
			// Check if a WAIT request from the memory suspended the access
			if (waitPin == null || waitPin.getPinValue() == 0)
				wrPin.setPinValueAfterDelay(1, delay_Tw);
    	}

        
        /**
         * While WAIT is high, WR stays low and the data stays driven, and each new cycle repeats
         * the check. Only after WAIT drops is the data bus released and the bus made idle.
         */
        @Override
        public void processClockUp() {
			if (waitPin == null || waitPin.getPinValue() == 0) {
				// Restore the data bus pin to the input mode and return to the 
				// idle state to release the processor continuation.
				dataBusPin.setModeInput(delay_Td);
				busState = READ_WRITE_IDLE;
			}
    	}

	}


	/**
	 * State of the master bus when it is used by a DMA agent using shared bus 
	 * mode.
	 */
	protected class MasterBusReadWriteDMA
	extends MasterBusState {
		
        /**
         * Create the state of the memory interface from the processor when the bus
         * has been granted to a DMA agent.
         */
        protected MasterBusReadWriteDMA() {
        }
        
        
        /**
         * Both clock handlers leave busState unchanged, so the bus stays in DMA mode until
         * resetSim or initTransientData sets it back to idle.
         */
        @Override
        public void processClockDown() {
        }

        
        @Override
        public void processClockUp() {
    	}

	}

}
