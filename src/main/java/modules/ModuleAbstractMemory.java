/*
 * Base class for simulated memory modules. It holds a memory extension, built either from explicit
 * sizes or from the "addressable data" object of a JSON record, and writes that same key back when
 * saving. It also holds a slave-bus extension: update() only calls updateBus on it, and this class
 * never assigns it, so a subclass has to set it before the simulation updates. Changing the data
 * width resizes the memory extension and then clears its contents.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemory;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import cynoTor.SimGuiMemory;

public abstract class ModuleAbstractMemory
        extends
        ModuleWithSimGui {

    /**
     * Bus-side extension that update() delegates to; it stays null unless a subclass assigns it.
     */
    protected ModuleExtensionAbstractSlaveBus busInterface;
    /**
     * Storage extension; it is created in both constructors, so it is never null after
     * construction.
     */
    protected ModuleExtensionMemory addressableData;

    //Odd values
    private String lastFilePath;

    //Operation----------------------------------------------------------------------

    public ModuleAbstractMemory(String name, int dataNBits,
            int maxAddressBits, boolean multipleWordAccessSupported,
            int nParts, int partsNBits, String endianness) {
        super(name, dataNBits);
        // The null argument stands in for the JSON object, so the memory is sized from the
        // explicit parameters instead.
        addressableData = new ModuleExtensionMemory(this, null, maxAddressBits, -1, 32, multipleWordAccessSupported, nParts, partsNBits,
                endianness);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleAbstractMemory(JsonObjectValue jsonObjectValue,
            boolean multipleWordAccessSupported, int partNBits)
            throws SJsonParserException {
        super(jsonObjectValue);

        // The key must match the one used in savePersistentData, or a saved circuit cannot be
        // reloaded.
        addressableData = new ModuleExtensionMemory(this, jsonObjectValue.getObjectFieldValue("addressable data"), -1, 32, multipleWordAccessSupported, partNBits);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // The superclass data is written first, then the memory under the key the JSON constructor
        // reads.
        addressableData.save(jGen, "addressable data");
    }

    @Override
    protected void initTransientData() {
        // Called after the superclass setup, then starts the remembered file path at the
        // application's circuit file directory.
        super.initTransientData();

        //Odd
        lastFilePath =
                applicationController.getApplicationGui().getCircuitFileDirectory();
    }

    @Override
    public void resetSim() {
        super.resetSim();
    }

    @Override
    protected SimGuiMemory getNewSimGui() {
        return new SimGuiMemory(this);
    }

    @Override
    public SimGuiMemory getSimGui() {
        return (SimGuiMemory)super.getSimGui();
    }

    //Getters & setters-----------------------------------------------------

    public ModuleExtensionMemory getAddressableData() {
        return addressableData;
    }

    public ModuleExtensionAbstractSlaveBus getBusInterface() {
        return busInterface;
    }

    @Override
    public String getNBitsName() {
        return "data bits";
    }

    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        addressableData.changeElementNBits(nBits);
        // Stored words were laid out for the old width, so the contents are cleared after resizing
        // the extension.
        cleanMemory();
    }

    @Override
    public boolean canChangeModuleDelay() {
        return true;
    }

    //Memory content-------------------------------------------------------------------

    /**
     * Cleans memory data (called typically when those params that affect data storage change)
     */
    private void cleanMemory() {
        addressableData.clearMemory();
    }

    //Odd-----------------------------------------------------------------------------

    /** Odd values */
    public String getLastFilePath() {
        return lastFilePath;
    }

    /** Odd values */
    public void setLastFilePath(String filePath) {
        lastFilePath = filePath;
    }

    //Update------------------------------------------------------

    @Override
    public synchronized void update() throws SException {
        //Bus interface updating
        busInterface.updateBus();
    }
}
