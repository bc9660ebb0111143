package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiInputPeripheral;

import core.Globals;
import core.ModuleNInputs;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionInputPorts;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadOnly;

import java.io.IOException;

import pins.Pin;
import pins.PinChangeInConnectionAction;

/**
 * The input peripheral device implements a basic input device that is able to
 * read external digital data that is introduced in the IN_PORTx pins. Each of
 * these pins otherwise represents a single on/off switch. In addition external
 * digital data may be released to the system by taking advantage of the
 * internal addressable registers which can be connected to the data bus passive
 * pins.
 */
public class ModuleInputPeripheral extends ModuleNInputs {

    protected static final String MODULE_INPUT_PERIPHERAL_NAME = "Input peripheral";

    protected static final String INPUT_PORT_NAME_PREFIX = "IN_PORT";
    protected static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    protected static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;
    protected static final int MIN_PORT_WORD_PART_WIDTH = 1;
    protected static final PinChangeInConnectionAction CHANGE_IN_INPUT_PORT_PIN_ACTION
            = (Pin p) -> ((ModuleInputPeripheral) p.getContainerModule()).wakeupProcessor();

    protected ModuleExtensionSlaveBusReadOnly busInterface;
    protected ModuleExtensionInputPorts addressablePorts;

    public ModuleInputPeripheral(String name, int dataNBits, int addrNBits, int nParts, String endian) {
        // The upper constructor initializes the N_INPUTS pins
        super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits, CHANGE_IN_INPUT_PORT_PIN_ACTION);

        // Create the extensions
        addressablePorts = new ModuleExtensionInputPorts(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT,
                nParts, 1, endian);
        busInterface = new ModuleExtensionSlaveBusReadOnly(this, addressablePorts, DATA_BUS_SIDE);

        // When the addressable registers have the bus interface then it can be updated
        addressablePorts.setSlaveBus(busInterface);
    }

    public ModuleInputPeripheral() {
        // Call the default parent constructor
        this(MODULE_INPUT_PERIPHERAL_NAME, 8, 0, 1, "Big-Endian");
    }

    public ModuleInputPeripheral(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Recover the parent fields invoking the parent constructor
        super(jsonObjectValue, CHANGE_IN_INPUT_PORT_PIN_ACTION);

        // Create the extensions
        addressablePorts = new ModuleExtensionInputPorts(this, jsonObjectValue.getObjectFieldValue("addressable data"),
                HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_PORT_WORD_PART_WIDTH);
        busInterface = new ModuleExtensionSlaveBusReadOnly(this, addressablePorts, DATA_BUS_SIDE,
                jsonObjectValue.getObjectFieldValue("bus interface"));

        // When the addressable registers have the bus interface then it can be updated
        addressablePorts.setSlaveBus(busInterface);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Invoke the parent save
        super.savePersistentData(jGen);

        addressablePorts.save(jGen, "addressable data");
        busInterface.save(jGen, "bus interface");
    }

    @Override
    protected void initTransientData() {
        // Invoke the parent initializing method
        super.initTransientData();
    }

    @Override
    public String getInPinNamePrefix() {
        return INPUT_PORT_NAME_PREFIX;
    }

    @Override
    public boolean getPolicyIndexNamePin0() {
        return false;
    }

    @Override
    protected ConfGuiInputPeripheral getNewConfigGui() {
        return new ConfGuiInputPeripheral(this);
    }

    @Override
    public ConfGuiInputPeripheral getConfigGui() {
        return (ConfGuiInputPeripheral) super.getConfigGui();
    }

    @Override
    public void changeElementNBits(int nBits) {
        // Invoke the parent method
        super.changeElementNBits(nBits);

        // Resize the pins
        for (int i = 0; i < getNInputs(); i++) {
            nInputPinsArray[i].changeElementNBits(nBits);
        }

        // Resize the output register
        addressablePorts.changeElementNBits(nBits);
    }

    @Override
    public void changeNInputs(int newNInputs) {
        if (newNInputs != nInputs) {
            // The base number of address lines is updated automatically
            super.changeNInputs(newNInputs);

            // Number of address lines is updated depending on the connected ports number
            addressablePorts.changeAddressNBits(Globals.log2ceil(newNInputs * addressablePorts.getNWordParts()));
        }
    }

    public ModuleProcessor getProcessorModule() {
        return busInterface.getProcessorModule();
    }

    public void wakeupProcessor() {
        ModuleProcessor processorModule = busInterface.getProcessorModule();

        if (processorModule != null) {
            processorModule.pollingOccurrenceHasHappened();
        }
    }

    @Override
    public void update() {
        busInterface.updateBus();
    }
}
