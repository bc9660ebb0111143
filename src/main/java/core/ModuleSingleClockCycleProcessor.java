package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.masterBuses.ModuleExtensionMasterBusInOut;
import extensions.masterBuses.ModuleExtensionMasterBusInstructionsReadOnly;

import java.io.IOException;

import modules.ModuleAbstractMemory;

import pins.Pin;

/**
 * This is a base class for processors that execute one instruction each clock cycle.
 */
public abstract class ModuleSingleClockCycleProcessor extends ModuleProcessor {

    protected static final String FIELD_INSTRUCTION_BUS_INTERFACE = "instructionBusInterface";
    protected static final String FIELD_DATA_BUS_INTERFACE = "dataBusInterface";

    //Instruction memory bus interface
    protected ModuleExtensionMasterBusInstructionsReadOnly instructionBusInterface;
    //Data memory bus interface
    protected ModuleExtensionMasterBusInOut dataBusInterface;

    // Instruction which is being executed
    protected int currentInstruction;

    // The instruction program memory if it has been found for this processor; null if it hasn't been found
    // (it is looked up through the instruction bus the first time it is needed)
    protected ModuleAbstractMemory programMemoryModule;


    /**
     * Constructor
     *
     * @param name Name of the element (may be null if automatic naming is going to be used)
     * @param dataNBits Number of bits of data (word size), which is the data bus width
     * @param addrDataNBits Number of bits of data addressing, which is the data addressing bus width
     * @param instructionNBits Number of bits of instruction, which is the instruction data bus width
     * @param addrInstructionNBits Number of bits of instruction addressing, which is the instruction addressing
     * bus width
     * @param autoSimul true if the model automatically updates the internal state upon simulation events
     * @param master true if the model is initially configured to be master in order to stop the clock
     * when certain conditions are fulfilled
     * @param internalPeriod Initial value of the internal period of the clock in simulation time units
     * @param clockIsExternal true if the clock is initially shared through an external clock pin
     */
    public ModuleSingleClockCycleProcessor(String name, int dataNBits, int addrDataNBits, int instructionNBits,
                                           int addrInstructionNBits, boolean autoSimul, boolean master,
                                           int internalPeriod, boolean clockIsExternal) {

        super(name, dataNBits, addrDataNBits, autoSimul, master, internalPeriod, clockIsExternal);

        // Create instruction memory bus, which is read only
        instructionBusInterface = new ModuleExtensionMasterBusInstructionsReadOnly(this,
                        Pin.Side.LEFT, instructionNBits, addrInstructionNBits);
        // Create and initialize the data memory bus on the right side of the module pictogram
        dataBusInterface = new ModuleExtensionMasterBusInOut(this, Pin.Side.RIGHT, addrDataNBits);
    }

    /**
     * Constructor used when reading the state of the module from a file
     *
     * @param jsonObjectValue JSON object containing persistent data
     * @param addrDataNBits Number of bits of data addressing, which is the data addressing bus width
     * @param instructionNBits Number of bits of instruction, which is the instruction data bus width
     * @param addrInstructionNBits Number of bits of instruction addressing, which is the instruction addressing
     * bus width
     * @throws SJsonParserException
     */
    public ModuleSingleClockCycleProcessor(JsonObjectValue jsonObjectValue, int addrDataNBits,
                                           int instructionNBits, int addrInstructionNBits)
                                                   throws SJsonParserException {

        super(jsonObjectValue, addrDataNBits);

        // Create and initialize the instruction memory bus on the left side of the module pictogram
        JsonObjectValue busObject = jsonObjectValue.getObjectFieldValue(FIELD_INSTRUCTION_BUS_INTERFACE);
        instructionBusInterface = new ModuleExtensionMasterBusInstructionsReadOnly(this,
                                        Pin.Side.LEFT, busObject, instructionNBits, addrInstructionNBits);
        // Create and initialize the data memory bus on the right side of the module pictogram
        busObject = jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_INTERFACE);
        dataBusInterface = new ModuleExtensionMasterBusInOut(this, Pin.Side.RIGHT, busObject, addrDataNBits);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Write the instruction bus interface to persistent data as "instructionBusInterface"
        instructionBusInterface.save(jGen, FIELD_INSTRUCTION_BUS_INTERFACE);
        // Write the data bus interface to persistent data as "dataBusInterface"
        dataBusInterface.save(jGen, FIELD_DATA_BUS_INTERFACE);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        programMemoryModule = null;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        currentInstruction = -1;
    }

    @Override
    protected void resetCPU() {
        super.resetCPU();
        // Reset the bus interfaces
        instructionBusInterface.resetSim();
        dataBusInterface.resetSim();
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {

        super.prepareAndStartElement(startWhenPrepared);

    }

    /**
     * @return true if the current instruction writes to data memory
     */
    public abstract boolean isWriteInstruction();


    @Override
    public ModuleAbstractMemory getProgramMemoryModule() {
        if (programMemoryModule == null) {
            programMemoryModule = instructionBusInterface.getMemoryModule();
        }
        return programMemoryModule;
    }

    @Override
    public int getNWordParts() {
        return 1;
    }

    @Override
    public int getAddressNBits() {
        return dataBusInterface.getAddressNBits();
    }

    @Override
    public int getExecutingInstructionAddress() {
        return lastExecutedAddress;
    }

}
