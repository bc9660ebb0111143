package extensions.modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import modules.ModuleOutputPeripheral;

/**
 * Word view of an output peripheral. Writes drive the parent's outputs, and reads return a local
 * copy of the last written words.
 */
public class ModuleExtensionOutputPorts
        extends ModuleExtensionAddressableWords {

    /**
     * Shadow copy of the last word written to each output, because outputs are not read back from
     * the parent. initTransientData resets it to null, and resizeAddressableWords allocates it.
     */
    protected int[] wordArray; // transient data

    // constructors
    // constructs the module with given parameters
    public ModuleExtensionOutputPorts(ModuleOutputPeripheral parentModule, ModuleExtensionAbstractSlaveBus slaveBus,
                                      int addressBits, boolean swaSupport,
                                      int initNumberOfParts, int initPartSizeInBits,
                                      String byteOrder) {
        // call constructor of the superclass
        super(parentModule, slaveBus, addressBits, 0, 0,
              swaSupport, initNumberOfParts, initPartSizeInBits, byteOrder);
    } // public ModuleExtensionOutputPorts(...)

    // constructs the module from a JsonObjectValue
    public ModuleExtensionOutputPorts(ModuleOutputPeripheral parentModule, JsonObjectValue jsonObject,
            boolean swaSupport, int minPartSizeBits)
            throws SJsonParserException {
        // call constructor of the superclass
        super(parentModule, jsonObject, 0, 0,
              swaSupport, minPartSizeBits);
    } // public ModuleExtensionOutputPorts(ModuleOutputPeripheral parentModule, JsonObjectValue jsonObject)


    /**
     * Saves only what the superclass saves. The shadow array is transient and starts empty again
     * after loading.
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

        // initialize local data
        wordArray = null;
    } // protected void initTransientData()


    @Override
    public ModuleOutputPeripheral getContainerModule() {
        // Both constructors take only a ModuleOutputPeripheral as parent, so this cast matches the
        // type passed in.
        return (ModuleOutputPeripheral) super.getContainerModule();
    } // public ModuleOutputPeripheral getContainerModule()


    // returns the number of addressable words in this module (outputs).
    @Override
    public int getNumberOfWords() {
        // The count comes from the parent, while the array length is set by
        // resizeAddressableWords. The two can differ.
        return getContainerModule().getNOutputs();  // parent supplies data on its output
    } // public int getNumberOfWords()


    // relays word read to the local wordArray. The wordArray mirrors data written to the parent's outputs
    @Override
    public int getRawWord(int address) {
        // An output never written reads 0. Reading before the array is allocated throws a
        // NullPointerException.
        return wordArray[address];
    } // public int getRawWord(int address)


    // relays the word set to the parent module for execution of the output.
    @Override
    public void setRawWord(int address, int word) {
        // The parent is written first. If writeOutput throws, the shadow copy keeps its old value.
        getContainerModule().writeOutput(address, word);
        wordArray[address] = word;
    } // public void setRawWord(int address, int word)


    /**
     * True means the shadow array was replaced or dropped. Any change of size discards all stored
     * words; growing from 4 to 8 yields 8 zeros.
     */
    @Override
    public boolean resizeAddressableWords(int newNWords) {
        // Zero or negative sizes drop the array, so later reads and writes throw until it is
        // allocated again.
        if (newNWords <= 0) {
            wordArray = null;
        } else if (wordArray == null || newNWords != wordArray.length) {
            wordArray = new int[newNWords];
        } else {
            // The same size keeps the existing contents untouched.
            return false; // new array size is equal to the old one
        } // if newNWords <= 0
        return true;
    } // public boolean resizeAddressableWords(int newNWords)


    // this method always returns false as outputs never grow larger then address space allows.
    @Override
    public boolean isNPartsLimitedByAddressBits() {
        return false;
    } // public boolean isNPartsLimitedByAddressBits()

} // public class ModuleExtensionOutputPorts extends ModuleExtensionAddressableWords
