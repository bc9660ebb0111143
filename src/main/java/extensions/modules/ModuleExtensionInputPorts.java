package extensions.modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import modules.ModuleInputPeripheral;

/**
 * Word view of an input peripheral. Each address reads one input of the parent, and writes are
 * ignored.
 */
public class ModuleExtensionInputPorts extends ModuleExtensionAddressableWords {

    // constructors
    // constructs the module with given parameters
    public ModuleExtensionInputPorts(ModuleInputPeripheral parentModule, ModuleExtensionAbstractSlaveBus slaveBus,
                                     int addressBits, boolean swaSupport,
                                     int initNumberOfParts, int initPartSizeInBits,
                                     String byteOrder) {
        // call constructor of the superclass
        super(parentModule, slaveBus, addressBits, 0, 0,
                swaSupport, initNumberOfParts, initPartSizeInBits, byteOrder);
    } // public ModuleExtensionInputPorts(...)

    // constructs the module from a JsonObjectValue
    public ModuleExtensionInputPorts(ModuleInputPeripheral parentModule, JsonObjectValue jsonObject,
                                     boolean swaSupport, int minPartSizeBits)
            throws SJsonParserException {
        // call constructor of the superclass
        super(parentModule, jsonObject, 0, 0,
              swaSupport, minPartSizeBits);
    } // public ModuleExtensionInputPorts(ModuleInputPeripheral parentModule, JsonObjectValue jsonObject)


    /**
     * Saves only what the superclass saves. The input values themselves live in the parent.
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
    public ModuleInputPeripheral getContainerModule() {
        // Both constructors take only a ModuleInputPeripheral as parent, so this cast matches the
        // type passed in.
        return (ModuleInputPeripheral) super.getContainerModule();
    } // public ModuleInputPeripheral getContainerModule()


    // returns the number of addressable words in this module (inputs).
    @Override
    public int getNumberOfWords() {
        // The count is not stored here. It follows the parent's input count, so it changes
        // whenever the parent's inputs change.
        return getContainerModule().getNInputs();  // parent supplies data on its inputs
    } // public int getNumberOfWords()


    @Override
    public boolean resizeAddressableWords(int newNObjects) {
        // False reports that nothing was resized. The size always comes from the parent through
        // getNumberOfWords.
        return false; // input words can't be resized!!!
    } // public boolean resizeAddressableWords(int newNObjects)


    // relays word read to the parent module.
    @Override
    public int getRawWord(int address) {
        // There is no range check here, so callers must keep the address below getNumberOfWords().
        return getContainerModule().readInput(address);
    } // public int getRawWord()


    // input words can't be set
    @Override
    public void setRawWord(int address, int word) {
        // do nothing
    } // public void setRawWord(int address, int word)


    // this method always returns false as inputs never grow larger then address space allows.
    @Override
    public boolean isNPartsLimitedByAddressBits() {
        return false;
    } // public boolean isNPartsLimitedByAddressBits()

} // public class ModuleExtensionInputPorts extends ModuleExtensionAddressableWords
