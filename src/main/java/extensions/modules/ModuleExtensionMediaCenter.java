package extensions.modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableCommands;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import modules.ModuleMediaCenter;

/**
 * Extension that exposes a media center module as addressable commands. Unlike the other command
 * extensions here, it does not override getRawWord or setRawWord. Reads and writes therefore
 * follow the superclass behaviour.
 */
public class ModuleExtensionMediaCenter
        extends ModuleExtensionAddressableCommands
{

    // constructors
    // constructs the module with given parameters
    public ModuleExtensionMediaCenter(ModuleMediaCenter parentModule, ModuleExtensionAbstractSlaveBus slaveBus,
                                      int addressBits, boolean swaSupport, int initNumberOfParts,
                                      int initPartSizeInBits, String byteOrder) {
        // call constructor of the superclass
        super(parentModule, slaveBus, addressBits, swaSupport, initNumberOfParts, initPartSizeInBits, byteOrder);
    } // public ModuleExtensionMediaCenter(...)


    // constructs the module from a JsonObjectValue
    public ModuleExtensionMediaCenter(ModuleMediaCenter parentModule, JsonObjectValue jsonObjectValue,
                                      int addressSizeBits, boolean swaSupport, int minPartSizeBits)
            throws SJsonParserException {
        // call constructor of the superclass
        super(parentModule, jsonObjectValue, addressSizeBits, swaSupport, minPartSizeBits);
    } // public ModuleExtensionMediaCenter(ModuleMediaCenter parentModule, JsonObjectValue jsonObject)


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
    public ModuleMediaCenter getContainerModule() {
        // Both constructors accept only a ModuleMediaCenter as parent, so this cast matches the
        // type that was passed in.
        return (ModuleMediaCenter) super.getContainerModule();
    } // public ModuleMediaCenter getContainerModule()


} // public class ModuleExtensionMediaCenter extends ModuleExtensionAddressableCommands
