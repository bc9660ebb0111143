package extensions.modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import modules.ModuleTrainTrack;

/**
 * Extension that exposes a train track module as addressable commands. Reads and writes become
 * commands to the parent, and no word data is stored here.
 */
public class ModuleExtensionTrainTrack extends ModuleExtensionAddressableCommands {

    // constructors
   // constructs the module with given parameters
    public ModuleExtensionTrainTrack(ModuleTrainTrack parentModule,
        ModuleExtensionAbstractSlaveBus slaveBus, int addressBits, boolean swaSupport,
        int initNumberOfParts, int initPartSizeInBits, String byteOrder) {
        // call constructor of the superclass
        super(parentModule, slaveBus, addressBits, swaSupport, initNumberOfParts,
                initPartSizeInBits, byteOrder);
    } // public ModuleExtensionTrainTrack(...)

    // constructs the module from a JsonObjectValue
    public ModuleExtensionTrainTrack(ModuleTrainTrack parentModule, JsonObjectValue jsonObject,
                                     int addressWidth, boolean swaSupport, int minPartSizeBits)
            throws SJsonParserException {
        // call constructor of the superclass
        super(parentModule, jsonObject, addressWidth, swaSupport, minPartSizeBits);
    } // public ModuleExtensionTrainTrack(ModuleTrainTrack parentModule, JsonObjectValue jsonObject)


    /**
     * Saves only what the superclass saves, because this class adds no persistent fields.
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
    public ModuleTrainTrack getContainerModule() {
        // Both constructors accept only a ModuleTrainTrack as parent, so this cast matches the
        // type passed in.
        return (ModuleTrainTrack) super.getContainerModule();
    } // public ModuleTrainTrack getContainerModule()


    // relays word (command) read to the parent module.
    @Override
    public int getRawWord(int address) {
        // The address is forwarded unchanged. The returned value comes from the parent's command
        // handling.
        return getContainerModule().executeReadCommand(address);
    } // public int getRawWord(int address)


    // relays word (command) set to the parent module.
    @Override
    public void setRawWord(int address, int word) {
        // Writes act on the parent instead of being stored, so reading the same address back may
        // give a different value.
        getContainerModule().executeWriteCommand(address, word);
    } // public void setRawWord(int address, int word)

} // public class ModuleExtensionTrainTrack extends ModuleExtensionAddressableCommands
