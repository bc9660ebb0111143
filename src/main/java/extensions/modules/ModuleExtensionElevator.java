package extensions.modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import modules.ModuleElevator;

/**
 * Extension that exposes an elevator module as addressable commands. Each word address goes to the
 * parent as a read or write command, and no word data is stored here.
 */
public class ModuleExtensionElevator
        extends ModuleExtensionAddressableCommands {

    // constructors
    // constructs the module with given parameters
    public ModuleExtensionElevator(ModuleElevator parentModule, ModuleExtensionAbstractSlaveBus slaveBus,
                                   int addressBits, boolean swaSupport, int initNumberOfParts,
                                   int initPartSizeInBits, String byteOrder) {
        // call constructor of the superclass
        super(parentModule, slaveBus, addressBits, swaSupport, initNumberOfParts, initPartSizeInBits, byteOrder);
    } // public ModuleExtensionElevator(...)

    // constructs the module from a JsonObjectValue
    public ModuleExtensionElevator(ModuleElevator parentModule, JsonObjectValue jsonObjectValue,
                                   int addressSizeBits, boolean swaSupport, int minPartSizeBits)
            throws SJsonParserException {
        // call constructor of the superclass
        super(parentModule, jsonObjectValue, addressSizeBits, swaSupport, minPartSizeBits);
    } // public ModuleExtensionElevator(ModuleElevator parentModule, JsonObjectValue jsonObject)


    /**
     * Saves only what the superclass saves, because this class has no persistent fields of its
     * own.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen)
            throws IOException {
        // call the superclass' save method
        super.savePersistentData(jGen);
    } // public void savePersistentData(JsonGenerator jGen)


    // initializes the transient members
    @Override
    protected void initTransientData() {
        // initialize parent's transient data
        super.initTransientData();
    } // protected void initTransientData()


    @Override
    public ModuleElevator getContainerModule() {
        // Both constructors accept only a ModuleElevator as parent, so this cast matches the type
        // that was passed in.
        return (ModuleElevator) super.getContainerModule();
    } // public ModuleElevator getContainerModule()


    // relays word (command) read to the parent module.
    @Override
    public int getRawWord(int address) {
        // The address is passed on unchanged. The parent decides what the command means and what
        // value it returns.
        return getContainerModule().executeReadCommand(address);
    } // public int getRawWord(int address)


    // relays word (command) set to the parent module.
   @Override
    public void setRawWord(int address, int word) {
        // The write acts on the parent and is not stored here, so a later read of the same address
        // need not return this word.
        getContainerModule().executeWriteCommand(address, word);
    } // public void setRawWord(int address, int word)

} // public class ModuleExtensionElevator extends ModuleExtensionAddressableCommands
