package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiOutputPeripheral;

import core.Globals;
import core.ModuleNOutputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.modules.ModuleExtensionOutputPorts;
import extensions.slaveBuses.ModuleExtensionSlaveBusWriteOnly;

import java.io.IOException;

import pins.Pin;

public class ModuleOutputPeripheral extends ModuleNOutputs {

    /** The bus interface of the peripheral. */
    protected ModuleExtensionSlaveBusWriteOnly busInterface;
    /** The addressable output ports offered by the peripheral. */
    protected ModuleExtensionOutputPorts addressablePorts;


    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param dataNBits the default number of bits of the module.
     * @param addrNBits the default number bits of the module address bus.
     * @param nParts the default number of parts in which each address is broken into.
     * @param nPartsEndianType the default endianness of the word parts, which can be
     *                         "Big-Endian" or "Little-Endian".
     */
    public ModuleOutputPeripheral(String name, int dataNBits, int addrNBits, int nParts, String nPartsEndianType) {
        super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits);
        
        addressablePorts = new ModuleExtensionOutputPorts(this, null, addrNBits,
                HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_PORT_WORD_PART_WIDTH, nPartsEndianType);
        busInterface = new ModuleExtensionSlaveBusWriteOnly(this, addressablePorts, DATA_BUS_SIDE,
                                                           HAS_SUBWORD_ADDRESSING_SUPPORT);
        addressablePorts.setSlaveBus(busInterface);
    }
    
    
    /**
     * Default constructor.
     */
    public ModuleOutputPeripheral(){
        this(MODULE_OUTPUT_PERIPHERAL_NAME, 8, 0, 1, "Big-Endian");
    }
    
    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleOutputPeripheral(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        
        addressablePorts = new ModuleExtensionOutputPorts(this,
                jsonObjectValue.getObjectFieldValue("addressable data"),
                HAS_SUBWORD_ADDRESSING_SUPPORT,
                MIN_PORT_WORD_PART_WIDTH);
        busInterface = new ModuleExtensionSlaveBusWriteOnly(this, addressablePorts, DATA_BUS_SIDE,
                HAS_SUBWORD_ADDRESSING_SUPPORT,
                jsonObjectValue.getObjectFieldValue("bus interface"));
        addressablePorts.setSlaveBus(busInterface);
    }

    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        
        addressablePorts.save(jGen, "addressable data");
        busInterface.save(jGen, "bus interface");        
    }
    
    
    // Access methods.
    @Override
    public String getOutPinNamePrefix() {
        return OUTPUT_PORT_NAME_PREFIX;
    }
    
    
    @Override
    public boolean getPolicyIndexNamePin0() {
        return false;
    }
    
    
    @Override
    protected ConfGuiOutputPeripheral getNewConfigGui() {
        return new ConfGuiOutputPeripheral(this);
    }
    
    
    @Override
    public ConfGuiOutputPeripheral getConfigGui() {
        return (ConfGuiOutputPeripheral)super.getConfigGui();
    }
    
    
    @Override
    public void changeElementNBits(int elementNBits){
        super.changeElementNBits(elementNBits);
        for(int i = 0; i < getNOutputs(); ++i)
            nOutputPinsArray[i].changeElementNBits(elementNBits);
        addressablePorts.changeElementNBits(elementNBits);
    }
    
    
    @Override
    public void changeNOutputs(int nOutputs) {
        if(nOutputs != this.nOutputs){
            super.changeNOutputs(nOutputs);
            addressablePorts.changeAddressNBits(Globals.log2ceil(nOutputs*addressablePorts.getNWordParts()));
        }
    }

    
    @Override
    public void update() throws SException {
        // Update the output ports accordingly to the memory state.
        super.update();
        // Update the memory module.
        busInterface.updateBus();
    }
    
    // Object constants.
    /** Name for output peripheral modules. */
    private static final String MODULE_OUTPUT_PERIPHERAL_NAME = "Output peripheral";
    /** Prefix that will be used to name the output ports data output. */
    private static final String OUTPUT_PORT_NAME_PREFIX = "OUT_PORT";
    /** States if multi byte ports will support sub word addressing. */
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    /** Side of the module of the data bus. */
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;
    /** Minimum width of a part of an output port word. */
    private static final int MIN_PORT_WORD_PART_WIDTH = 1;
}
