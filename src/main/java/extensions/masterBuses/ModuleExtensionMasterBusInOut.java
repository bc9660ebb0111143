/*
 * Gives a single-clock-cycle processor a data memory bus. The bus has separate data-in and
 * data-out buses sized to the processor word, an optional address bus, and an active-low WR write
 * strobe. Pins are either created fresh or restored from saved JSON, and savePersistentData writes
 * them back. During simulation the processor calls writeAddressBus and writeDataBus, which
 * schedule pin changes after the module delay. writeDataBus also pulls WR low, and clockHasChanged
 * raises it again on the next rising clock edge. readDataBus returns the input bus masked to the
 * word width.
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

public class ModuleExtensionMasterBusInOut extends ModuleExtensionMasterBus {
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_DATA_BUS_IN_PIN = "dataBusInPin";
	private static final String FIELD_DATA_BUS_OUT_PIN = "dataBusOutPin";
	private static final String FIELD_WR_PIN = "wrPin";

	private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
	private static final String DATA_BUS_IN_PIN_NAME = "DATA_IN";
	private static final String DATA_BUS_OUT_PIN_NAME = "DATA_OUT";
	private static final String WRITE_PIN_NAME = "WR";

	/**
	 * Data input bus
	 */
	protected InPin dataBusInPin;

	/**
	 * Data output bus
	 */
	protected OutPin dataBusOutPin;

	/**
	 * Address bus (null when there are no address bits)
	 */
	protected OutPin addressBusPin;

	/**
	 * Write signal (active low)
	 */
	protected OutPin wrPin;
	
	/**
	 * Number of bits of the address bus (maximum number of data words will be
	 * equal to <i>2^addressNBits</i>)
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

	protected int accessAddress;

	protected int accessValue;

	/**
	 * Builds the pins from scratch. Both data buses take the container's word width and the given
	 * side, and WR is a one-bit circle-shaped pin. The address bus exists only when addrNBits is
	 * positive, so 0 leaves it null.
	 */
	public ModuleExtensionMasterBusInOut(ModuleSingleClockCycleProcessor container, Pin.Side side, int addrNBits) {
		super(container, container.getElementNBits());
		addressNBits = addrNBits;
		dataBusInPin = new InPin(container, ModuleExtensionMasterBusInOut.DATA_BUS_IN_PIN_NAME, container.getElementNBits(), side);
		dataBusOutPin = new OutPin(container, ModuleExtensionMasterBusInOut.DATA_BUS_OUT_PIN_NAME, container.getElementNBits(), side);
		wrPin = new OutPin(container, ModuleExtensionMasterBusInOut.WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
		if (addrNBits > 0) {
			addressBusPin = new OutPin(container, ModuleExtensionMasterBusInOut.ADDRESS_BUS_PIN_NAME, addrNBits);
		} else {
			addressBusPin = null;
		}
	}

	/**
	 * Restores the pins from saved JSON fields, then overrides their side and width with the
	 * current arguments. A saved layout therefore follows the container's present word width.
	 */
	public ModuleExtensionMasterBusInOut(ModuleSingleClockCycleProcessor container, Pin.Side side, JsonObjectValue jsonObjectValue, int addrNBits)
			throws SJsonParserException {
		super(container, jsonObjectValue, container.getElementNBits());
		dataBusInPin = new InPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInOut.FIELD_DATA_BUS_IN_PIN));
		dataBusOutPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInOut.FIELD_DATA_BUS_OUT_PIN));
		dataBusInPin.setSide(side);
		dataBusInPin.setElementNBits(container.getElementNBits());
		dataBusOutPin.setSide(side);
		dataBusOutPin.setElementNBits(container.getElementNBits());
		wrPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInOut.FIELD_WR_PIN));
		addressNBits = addrNBits;
		// The address field is read only when there are address bits, which matches
		// savePersistentData writing it under the same condition.
		if (addressNBits > 0) {
			addressBusPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(ModuleExtensionMasterBusInOut.FIELD_ADDRESS_BUS_PIN));
			if (addressBusPin == null) {
				addressBusPin = new OutPin(container, ModuleExtensionMasterBusInOut.ADDRESS_BUS_PIN_NAME, addrNBits);
			} else {
				addressBusPin.setElementNBits(addrNBits);
			}
		} else {
			addressBusPin = null;
		}
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		dataBusInPin.save(jGen, ModuleExtensionMasterBusInOut.FIELD_DATA_BUS_IN_PIN);
		dataBusOutPin.save(jGen, ModuleExtensionMasterBusInOut.FIELD_DATA_BUS_OUT_PIN);
		wrPin.save(jGen, ModuleExtensionMasterBusInOut.FIELD_WR_PIN);
		// Same guard as the constructors: with no address bits, addressBusPin is null and no field
		// is written.
		if (addressNBits > 0) {
			addressBusPin.save(jGen, ModuleExtensionMasterBusInOut.FIELD_ADDRESS_BUS_PIN);
		}
	}

	@Override
	public void resetSim() {
		super.resetSim();
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		// At start the address bus is set to 0 and WR to 1, the inactive level of the active-low
		// strobe. This way no write is signalled before the processor issues one.
		if (addressBusPin != null) {
			addressBusPin.setPinValueNow(0);
		}
		wrPin.setPinValueNow(1);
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
	 * Only the data buses follow the word width. The address width changes separately through
	 * changeAddressBusNBits, and WR stays one bit wide.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		dataBusInPin.changeElementNBits(nBits);
		dataBusOutPin.changeElementNBits(nBits);
	}

	/**
	 * There are three cases. A non-positive width deletes the pin and nulls it, and an existing
	 * pin is resized. Otherwise a new pin is created and the graph pins are refreshed so it is
	 * drawn.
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
			addressBusPin = new OutPin(getContainerModule(), ModuleExtensionMasterBusInOut.ADDRESS_BUS_PIN_NAME, nBits);
			getContainerModule().getGraphModule().refreshGraphPins();
		}
	}

	public int getAddressNBits() {
		return addressNBits;
	}

	public int getWordNBits() {
		return containerModule.getElementNBits();
	}

	/**
	 * For example, 10 address bits give 1 << 10 = 1024 words, and 0 address bits give 1.
	 */
	public int getNWords() {
		return (1 << addressNBits);
	}

	/**
	 * The data memory is found through the data-in pin.
	 */
	@Override
	public ModuleAbstractMemory getMemoryModule() {
		return getMemoryModule(dataBusInPin);
	}

	@Override
	public void initExtensionConfComponents(ConfGuiModule containerConfGui) {
		super.initExtensionConfComponents(containerConfGui);
		DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();

		moduleGroup.gotoNextLine();
		moduleGroup.addLabel("Number of data address bits:");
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
	}

	@Override
	public void updateExtensionConfGui() {
		numberOfAddressBitsTextField.setText(String.valueOf(getAddressNBits()));
		wordWidthTextField.setText(String.valueOf(getWordNBits()));
		super.updateExtensionConfGui();
	}

	/**
	 * Ends a write pulse. When the clock rises to 1 while WR is low, WR returns to 1 after the
	 * module delay. Any other clock change does nothing.
	 */
	public void clockHasChanged(int newClockValue) {
		if (newClockValue == 1 && wrPin.getPinValue() == 0) {
			wrPin.setPinValueAfterDelay(1, getContainerModule().getSimulationModuleDelay());
		}
	}

	/**
	 * The address appears on the bus after the module delay, not at once. This needs a positive
	 * address width, since addressBusPin is null otherwise.
	 */
	public void writeAddressBus(int address) {
		addressBusPin.setPinValueAfterDelay(address, getContainerModule().getSimulationModuleDelay());
	}

	/**
	 * The mask keeps only the word bits. For example, with an 8-bit word the mask is (1 << 8) - 1
	 * = 0xFF, so a pin value of 0x1A3 reads as 0xA3.
	 */
	public int readDataBus() {
		return dataBusInPin.getPinValue() & ((1 << getContainerModule().getElementNBits()) - 1);
	}

	/**
	 * Data and the WR low level are scheduled with the same delay, so they change together. WR
	 * then stays low until clockHasChanged sees the next rising edge.
	 */
	public void writeDataBus(int value) {
		dataBusOutPin.setPinValueAfterDelay(value, getContainerModule().getSimulationModuleDelay());
		wrPin.setPinValueAfterDelay(0, getContainerModule().getSimulationModuleDelay());
	}
}
