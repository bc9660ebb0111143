/*
 * Gives a single-clock-cycle processor read-only access to an instruction memory. It uses an
 * instruction input bus of configurable width and an optional address output bus on the same side.
 * Pins are either created fresh or restored from saved JSON, and savePersistentData writes them
 * back. In simulation the processor sets the address with setInstructionBusAddress, which takes
 * effect after the module delay, and reads the word with readInstructionFromBus. There is no write
 * strobe and no data output.
 */
package extensions.masterBuses;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import core.DynamicGroupLayoutPanel;
import core.ModuleSingleClockCycleProcessor;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.JTextField;

import modules.ModuleAbstractMemory;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

/**
 * Extension of Processor Modules that gives them read access to an
 * <i>instruction</i> memory
 * 
 */
public class ModuleExtensionMasterBusInstructionsReadOnly extends ModuleExtensionMasterBus {

	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_INSTRUCTION_BUS_PIN = "instructionBusPin";

	private static final String ADDRESS_BUS_PIN_NAME = "ADDR_INSTR";
	private static final String INSTRUCTION_BUS_PIN_NAME = "INSTR_IN";


	/**
	 * Instruction address bus (null when there are no address bits)
	 */
	protected OutPin addressBusPin;

	/**
	 * Instruction input bus
	 */
	protected InPin instrBusPin;

	/**
	 * Number of bits of the address bus (maximum number of instruction words
	 * will be equal to <i>2^addressNBits</i>)
	 */
	protected int addressNBits;

	/**
	 * Number of address bits
	 */
	private JTextField numberOfAddressBitsTextField;

	/**
	 * Number of bits per word
	 */
	private JTextField wordWidthTextField;

	/**
	 * The instruction bus width comes from the instrNBits argument, not from the container's word
	 * width. An address pin is created only when addrNBits is positive, and it sits on the same
	 * side as the instruction bus.
	 */
	public ModuleExtensionMasterBusInstructionsReadOnly(ModuleSingleClockCycleProcessor container, Pin.Side side, int instrNBits,
			int addrNBits) {
		super(container, instrNBits);
		instrBusPin = new InPin(container, ModuleExtensionMasterBusInstructionsReadOnly.INSTRUCTION_BUS_PIN_NAME, instrNBits, side,
				Pin.Shape.RECT);
		addressNBits = addrNBits;
		if (addrNBits > 0) {
			addressBusPin = new OutPin(container, ModuleExtensionMasterBusInstructionsReadOnly.ADDRESS_BUS_PIN_NAME, addrNBits, side);
		} else {
			addressBusPin = null;
		}
	}
	
	/**
	 * Restored pins get the current side and widths, overriding the saved ones. When there are
	 * address bits, the address pin is also moved to the given side.
	 */
	public ModuleExtensionMasterBusInstructionsReadOnly(ModuleSingleClockCycleProcessor container, Pin.Side side, JsonObjectValue jsonObjectValue, int instrNBits, int addrNBits)
			throws SJsonParserException {
		super(container, jsonObjectValue, instrNBits);
		instrBusPin = new InPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInstructionsReadOnly.FIELD_INSTRUCTION_BUS_PIN));
		instrBusPin.setSide(side);
		instrBusPin.setElementNBits(instrNBits);
		addressNBits = addrNBits;
		if (addressNBits > 0) {
			addressBusPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInstructionsReadOnly.FIELD_ADDRESS_BUS_PIN));
			if (addressBusPin == null) {
				addressBusPin = new OutPin(container, ModuleExtensionMasterBusInstructionsReadOnly.ADDRESS_BUS_PIN_NAME, addrNBits);
			} else {
				addressBusPin.setElementNBits(addrNBits);
			}
			addressBusPin.setSide(side);
		} else {
			addressBusPin = null;
		}
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		instrBusPin.save(jGen, ModuleExtensionMasterBusInstructionsReadOnly.FIELD_INSTRUCTION_BUS_PIN);
		// The address pin is written only when there are address bits, matching the constructor
		// that reads it back.
		if (addressNBits > 0) {
			addressBusPin.save(jGen, ModuleExtensionMasterBusInstructionsReadOnly.FIELD_ADDRESS_BUS_PIN);
		}
	}

	@Override
	public void resetSim() {
		super.resetSim();
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		// When simulation is prepared, the address bus starts at 0.
		if (addressBusPin != null) {
			addressBusPin.setPinValueNow(0);
		}
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
	}

	@Override
	public ModuleSingleClockCycleProcessor getContainerModule() {
		return (ModuleSingleClockCycleProcessor) super.getContainerModule();
	}

	/**
	 * Only the instruction bus is resized here. The address width changes through
	 * changeAddressBusNBits.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		instrBusPin.changeElementNBits(nBits);
	}

	/**
	 * Same three cases as the data bus extension: a non-positive width deletes and nulls the pin,
	 * and an existing pin is resized. Otherwise a new pin is created on the instruction bus's side
	 * and the graph pins are refreshed.
	 */
	public void changeAddressBusNBits(int nBits) {
		addressNBits = nBits;
		if (nBits <= 0) {
			if (addressBusPin != null) {
				addressBusPin.delete();
				addressBusPin = null;
			}
		} else if (addressBusPin != null) {
			addressBusPin.changeElementNBits(nBits);
		} else {
			addressBusPin = new OutPin(getContainerModule(), ModuleExtensionMasterBusInstructionsReadOnly.ADDRESS_BUS_PIN_NAME, nBits, instrBusPin.getSide());
			getContainerModule().getGraphModule().refreshGraphPins();
		}
	}

	public int getAddressNBits() {
		return addressNBits;
	}

	/**
	 * The width is read from the pin itself, so it reflects any later changeElementNBits call.
	 */
	public int getInstructionNBits() {
		return instrBusPin.getElementNBits();
	}

	/**
	 * The instruction memory is found through the instruction input pin.
	 */
	@Override
	public ModuleAbstractMemory getMemoryModule() {
		return getMemoryModule(instrBusPin);
	}

	@Override
	public void initExtensionConfComponents(ConfGuiModule containerConfGui) {
		super.initExtensionConfComponents(containerConfGui);
		DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();

		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Number of instruction memory address bits:");
		numberOfAddressBitsTextField = new JTextField();
		numberOfAddressBitsTextField.setEditable(false);
		numberOfAddressBitsTextField.setHorizontalAlignment(JTextField.RIGHT);
		moduleGroup.addComponent(numberOfAddressBitsTextField);

		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Number of bits of each instruction word:");
		wordWidthTextField = new JTextField();
		wordWidthTextField.setEditable(false);
		wordWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
		moduleGroup.addComponent(wordWidthTextField, 30);
	}

	/**
	 * The fields used here are created by initExtensionConfComponents, which must have run first.
	 */
	@Override
	public void updateExtensionConfGui() {
		numberOfAddressBitsTextField.setText(String.valueOf(getAddressNBits()));
		wordWidthTextField.setText(String.valueOf(getInstructionNBits()));
		super.updateExtensionConfGui();
	}

	/**
	 * The address takes effect after the module delay. This needs a positive address width, since
	 * addressBusPin is null otherwise.
	 */
	public void setInstructionBusAddress(int address) {
		addressBusPin.setPinValueAfterDelay(address, getContainerModule().getSimulationModuleDelay());
	}

	/**
	 * Returns the raw pin value without masking it to the instruction width.
	 */
	public int readInstructionFromBus() {
		return instrBusPin.getPinValue();
	}
}
