package modules;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.ProgramBlockPEPE8;
import compiler.assembly.AssemblyInstruction;
import compiler.assembly.pepe8.Pepe8Assembler;
import compiler.assembly.pepe8.Pepe8Instruction;

import core.AbstractGui;
import core.ModuleSingleClockCycleProcessor;
import core.SimulationStatusInformation;

import exceptions.FetchException;
import exceptions.InvalidOpcodeException;
import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import cynoTor.SimGuiPEPE8;

/**
 * Processor with a single 8-bit A register and 12-bit instructions. Bits 11-8 of an instruction
 * hold the opcode and bits 7-0 hold the operand, and each instruction fills one address. A rising
 * clock edge executes the current instruction, and a falling edge latches the fetched instruction
 * and drives the data address bus.
 */
public class ModulePEPE8 extends ModuleSingleClockCycleProcessor {

    // Object constants.
    /** The number of bits of the word used to store data. */
    protected static final int N_DATA_BITS = 8;
    /** The number of bits used to address a memory focused on data. */
    protected static final int N_ADDRESS_BITS = 8;
    /** The number of bits of the word used to store instructions. */
    protected static final int N_INSTR_BITS = 12;
    
    /** The maximum value a register or a word in the data memory can hold. */
    protected static final int MAX_DATA = (1 << N_DATA_BITS) - 1;
    /** The maximum value a register used to address the memory can hold. */
    protected static final int MAX_ADDRESS = (1 << N_DATA_BITS) - 1;

    // Object variables.
    /** Value of the A register. */
    protected int registerA;
    /** True if it's the simulation is before the first clock cycle after starting/resetting it, false
     *  otherwise. */
    protected boolean beforeFirstClockCycle;

    
    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param dataNBits the fixed number of bits used for instructions data.
     * @param addrDataNBits the fixed number bits used to address data memory.
     * @param instructionNBits the fixed number of bits of the instructions.
     * @param addrInstructionNBits the fixed number of bits used for the instruction memory.
     * @param autoSimul the fixed parameter for the connected instruction memory module.
     * @param master the fixed parameter for the connected instruction memory module.
     * @param internalPeriod the fixed parameter for the connected instruction memory module.
     * @param clockIsExternal the fixed parameter for the connected instruction memory module.
     */
    public ModulePEPE8(String name, int dataNBits, int addrDataNBits, int instructionNBits,
                       int addrInstructionNBits, boolean autoSimul, boolean master, int internalPeriod,
                       boolean clockIsExternal){
        super(name, dataNBits, addrDataNBits, instructionNBits, addrInstructionNBits, autoSimul,
              master, internalPeriod, clockIsExternal);
    }
    

    /**
     * Default constructor.
     */
    public ModulePEPE8() {
        // Widths: 8 data bits, 8 data address bits, 12 instruction bits, 8 instruction address
        // bits. The module is master, its clock is internal, and it is not auto-simulated.
        this(MODULE_PEPE_8_NAME, 8, 8, 12, 8, false, true, DEFAULT_PEPE8_CLOCK_PERIOD, false);
    }
    
    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModulePEPE8(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Widths are fixed constants here rather than read from the JSON, passed in the order
        // data, instruction, address.
        super(jsonObjectValue, N_DATA_BITS, N_INSTR_BITS, N_ADDRESS_BITS);
    }
    
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
    }
    
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        beforeFirstClockCycle = true;
    }
    
    
    @Override
    public void resetSim(){
        super.resetSim();
        beforeFirstClockCycle = true;
        // Restart from address 0, and let the first rising edge only fetch instead of executing.
        instructionBusInterface.setInstructionBusAddress(0x0);
    }
    
    
    @Override
    public void prepareAndStartElement(boolean start) {
        super.prepareAndStartElement(start);
        beforeFirstClockCycle = true;
        instructionBusInterface.setInstructionBusAddress(0x0);
    }

    
    @Override
    protected void resetCPU(){
        super.resetCPU();
        registerA = 0x0;
    }
    
    
    @Override
    public void prepareCPUForSimulation(){
        // No registers initialization is needed for PEPE-8.
    }
    
    
    @Override
    public void loadItemOntoMemory(int memoryAddress, int item, int instructionsAlingmentBytes)
            throws SException {
        // The alignment argument is ignored, since every item occupies exactly one word at its
        // address.
        getProgramMemoryModule().getAddressableData().setWord(memoryAddress, item);
    }
    
    
    @Override
    protected SimGuiPEPE8 getNewSimGui() {
        return new SimGuiPEPE8(this);
    }
    
    
    @Override
    public SimGuiPEPE8 getSimGui() {
        return (SimGuiPEPE8)super.getSimGui();
    }
    
    
    @Override
    public int getMinimumPeriod() {
        return MIN_PEPE8_CLOCK_PERIOD;
    }
    
    
    @Override
    public int getDefaultPeriod() {
        return DEFAULT_PEPE8_CLOCK_PERIOD;
    }
    
    
    @Override
    public int getNumberOfAddressesOfInstruction(int item) {
        // For PEPE-8, each instruction is stored in a single address.
        return 1;
    }
    
    
    @Override
    public ICompiler getCompiler(String filePath) {
        // Only the text after the last dot is compared, case-sensitively, so "ASM" is rejected. A
        // path with no dot is compared whole.
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        switch (fileExtension) {
            case "asm":
                return new Pepe8Assembler();
            default:
                AbstractGui.showErrorMessage("Only source program files with \".asm\" extension are supported.",
                                            "Compilation error");
        }
        // Callers get null after the error message for any unsupported extension.
        return null;
    }
    
    
    @Override
    public ProgramBlockPEPE8 getProgramBlock(int programBlockIndex){
        return (ProgramBlockPEPE8)super.getProgramBlock(programBlockIndex);
    }
    
    
    @Override
    public ProgramBlockPEPE8 createProgramBlock(CompiledProgram compiledProgram, int blockFirstAddress) {
        return new ProgramBlockPEPE8(compiledProgram, blockFirstAddress);
    }
    
    
    @Override
    public ProgramBlockPEPE8 loadProgramBlock(CompiledProgram compiledProgram, SJsonParser jParser)
            throws IOException, SJsonParserException {
        return new ProgramBlockPEPE8(compiledProgram, jParser);
    }

    
    @Override
    protected boolean loadCompiledProgram(CompiledProgram compiledProgram) {
        // Check the compiled program instructions can be directly loaded.
        boolean canLoadCompiledProgram = super.loadCompiledProgram(compiledProgram);

        if (canLoadCompiledProgram) {
            // Load the compiled program onto the program memory.
            for (int i = 0; i < getNProgramBlocks(); ++i) {
                // The iterator is reset per block; loadNextItem is called until it reports no more
                // items.
                getProgramBlock(i).initLoadItemIterator();
                try {
                    while (getProgramBlock(i).loadNextItem(loadItemAction));
                } catch (SException exception) {
                	// Should not reach this point.
                    return false;
                }
            }
            // Reset the processor.
            executeProgram = false;
            // Loading leaves the processor stopped with registers cleared before the program is
            // marked valid.
            resetCPU();
            // Mark the code as valid.
            setLoadedProgramValid(true);
            // Remove the loading banner if it was being shown before the loading of the program.
            hideLoadingBanner();
            finishRequestBeingExecuted(true);
            // PEPE8 specific code.
            beforeFirstClockCycle = true;
            // The first rising edge after loading fetches from address 0 instead of executing.
            instructionBusInterface.setInstructionBusAddress(0x0);
            setModified();
        }
        
        // If loading an item fails, false is returned before any reset or validity marking.
        return canLoadCompiledProgram;
    }
    
    
    @Override
    public String getDisassembledMnemonic(ProgramBlock programBlock, int instruction){
        return Pepe8Instruction.getDisassembledMnemonic(programBlock, instruction);
    }
    
    
    @Override
    public String getDisassembledArguments(ProgramBlock programBlock, int instruction){
        return Pepe8Instruction.getDisassembledArguments(programBlock, instruction);
    }


    @Override
    public boolean isWriteInstruction() {
        // Opcode 2 stores A, which is driven onto the data bus on the falling edge.
        int opcode = AssemblyInstruction.getOpcodeBits11_8(currentInstruction);
        return opcode == 2;
    }

    
    /**
     * Returns the value hold in the A register.
     * @return the value in the register.
     */
    public int getRegisterA() {
        return registerA;
    }

    
    /**
     * Updates the value hold in the A register, clamping it to the maximum data value.
     * @param value the new value of the register.
     */
    public void setRegisterA(int value) {
        // Masks with maximumDataValue; with an 8-bit maximum of 0xFF, 0x1FF stores 0xFF.
        registerA = value & maximumDataValue;
    }

    
    @Override
    public String getArchitectureName(){
        return "PEPE-8";
    }

    
    @Override
    public void startProcessor(){
        // PEPE8 has a special state in between of resetting all the data and setting the program
        // pointer and performing a fetch.
        beforeFirstClockCycle = true;
        // Set before starting, so the first rising edge is handled as a fetch only.
        super.startProcessor();
    }
    
    
    /**
     * Set the instruction bus address to fetch the instruction pointed by the program counter.
     * @param address the address of the instruction to fetch.
     * @throws FetchException if the program counter does not point to a valid instruction address.
     */ 
    public void fetchInstruction(int address) throws FetchException {
        // The PC must index the control array, and the low two bits of its entry must equal 1 to
        // mark an instruction address. The argument is not used; registerPC is read instead.
        if (registerPC < addressControlArray.length && (addressControlArray[registerPC] & 3) == 1) {
            // Start the fetch request.
            instructionBusInterface.setInstructionBusAddress(registerPC);
        } else
            throw new FetchException();
    }
    
    
    /**
     * A change in the clock value has happened, so depending on the value, execute an
     * instruction or prepare the data bus for the next one.
     * @param newValue if the value is 1, execute the current instruction and fetch the next one,
     *                 otherwise read the instruction and set the data bus.
     */
    @Override
    public void clockHasChanged(int newValue) throws SException {
        // In this state falling edges are ignored and the data bus is not clocked.
        if (beforeFirstClockCycle) {
            // Only fetch the first instruction in the first clock positive edge.
            if (newValue == 1)  {
                fetchInstruction(registerPC);
                beforeFirstClockCycle = false;
            }
        } else {
            // The data bus sees every edge before the instruction runs or the bus is driven.
            dataBusInterface.clockHasChanged(newValue);
            if(newValue == 1){
                try {
                    // Pause flags, execution and the next fetch change together under the lock;
                    // the GUI refresh request happens outside it.
                    synchronized (processorStateLock) {
                        pausedCodeAddress = -1;
                        pausedDataAddress = -1;
                        pausedByBreakpoint = false;
                        pausedByProcessorException = false;
                        // Recorded before execution so stepping can tell whether the PC came back
                        // to the same instruction.
                        lastExecutedAddress = registerPC;
                        executeCurrentInstruction();
                        // Finished execution of an instruction.
                        fetchInstruction(registerPC);
                    }
                    requestGuiRefresh();
                } catch (InvalidOpcodeException exception) {
                    // Opcode is shown as a hex literal of width 4.
                    handleInstructionExecutionError("Invalid operation code ("
                                        + AbstractGui.toHexLiteralString(AssemblyInstruction
                                                          .getOpcodeBits11_8(currentInstruction), 4)
                                        + ").");
                } catch (FetchException exception) {
                    // Reports the address the processor would execute next.
                    handleInstructionExecutionError("Attempt to fetch the next instruction at an unexpected"
                                + " address (" +
                                getAddressHexString(getAddressOfInstructionToExecuteNext()) + ").");
                } catch (SException exception) {
                    handleInstructionExecutionError(exception.toString());
                } finally {
                	// Perform the post-instruction execution checks.
                    postInstructionChecks();
                }
            } else if(executeProgram) {
                // Arrived to the memory fetch stage, so data can be requested to the data memory.
                // First read from the instruction bus the fetched instruction.
                currentInstruction = instructionBusInterface.readInstructionFromBus();
                // Now request the data memory to store the data in the data bus.
                // Take the memory address of the instruction.
                int address = AssemblyInstruction.getOperandBits7_0(currentInstruction);
                // Every instruction puts its operand on the address bus, even immediate ones. Only
                // a store also drives A onto the data bus.
                dataBusInterface.writeAddressBus(address);
                if(isWriteInstruction())
                    dataBusInterface.writeDataBus(registerA);
            }
        }
        
        // The superclass sees every clock change, including those in the pre-fetch state.
        super.clockHasChanged(newValue);
    }

    
    /**
     * Performs the post-instruction execution checks.
     */
    public void postInstructionChecks() {
        // if Program Counter leaves the memory context, the execution is halted.
        if (registerPC < 0 || registerPC >= addressControlArray.length ||
            (addressControlArray[registerPC] & 3) != 1) {
            // Also catches a negative PC or one past the control array, before it is used as an
            // index below.
            handleInstructionExecutionError("The instruction at this address left the Program" +
                                " Counter with the value " + getAddressHexString(registerPC)
                                + ", which is not a valid instruction address.");
        }

        finishRequestBeingExecuted(true);
        if(executeProgram && (!stepMode || getSimGui().isAutoStep())) {
            // Without a real GUI, breakpoints are always honoured.
            boolean ignoreBreakpoints = getTrueSimGui() == null ? false : getSimGui().shouldIgnoreBreakpoints();

            // If a break point is encountered, stop execution.
            // Always check source only view flag, as the view might be set to the disassembled one but
            // still allow breakpoints in the source program. Can only stop if the instruction has been
            // compiled.
            if(!ignoreBreakpoints && (addressControlArray[registerPC] & 0x24) == 0x24 &&
               (!getProgramTableModel().isCurrentViewSourceOnly() ||
                (addressControlArray[registerPC] & 0x40) == 0x40)){
                // Pause at a breakpoint address that was reached after executing.
                executeProgram = false;
                pausedByBreakpoint = true;
                pausedCodeAddress = registerPC;
                pausedDataAddress = -1;
                setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
            }
        }

        // Step is done if the PC stayed on the same address, or in source view only if the target
        // holds a compiled source instruction.
        boolean stepHasFinished = false;
        if(executeProgram && stepMode){
            // Check if the next instruction is going to be executed (e.g., a loop start is carrying
            // the program counter to the loop start) or the counter jumped to another address (e.g. a jump
            // or branch instruction points to another instruction).
            if(registerPC == lastExecutedAddress)
                // The next instruction is going to be executed, so stepping finished.
                stepHasFinished = true;
            else if(getProgramTableModel().isCurrentViewSourceOnly())
                // Only finish if the destination address contains a source assembler instruction.
                stepHasFinished = (addressControlArray[registerPC] & 0x40) == 0x40;
            else
                // In disassembly mode, all the addresses have valid instructions.
                stepHasFinished = true;

            if(stepHasFinished){
                // Stepping has finished.
                executeProgram = false;
                // Auto-step schedules the next step by timer; otherwise stepping ends and the
                // processor shows as paused.
                boolean autoStep = getSimGui().isAutoStep();
                if(autoStep){
                    // Start a new timer to execute the next step.
                    getSimGui().startAutoStepTimer(getSimGui().getAutoStepDelay());
                }else{
                    stepMode = false;
                    flashSteppingToPaused();
                }
            }
        }
        
        // While still running, a processor that fell asleep returns early and is not halted here.
        if(executeProgram && fellAsleep())
            return;
        
        // On stop, any pending refresh is dropped and the master suspends modules tied to the
        // toolbar.
        if(!executeProgram){
            cancelGuiRefreshRequest();
            if (stepHasFinished || isPaused()) {
                if (isCurrentSimulationMaster())
                    applicationController.suspendModulesWithToolBar(this);
            }
            // Refresh using the real gui.
            if (isSimGuiVisible())
                SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
            // Halting comes last, after the GUI refresh has been queued.
            haltProcessor();
        }
    }
    
	/**
	 * Opcodes 0-A load, store, add, subtract, AND or OR with A, using either the operand or the
	 * data bus. B jumps, C jumps if A is 0, D jumps if bit 7 of A is set, and E does nothing. Add
	 * and subtract are masked to 8 bits: 0xF0 + 0x20 gives 0x10, and 0x05 - 0x10 gives 0xF5. Then
	 * the PC advances and wraps: 0xFF becomes 0x00.
	 */
	protected void executeCurrentInstruction() throws SException {
        switch (AssemblyInstruction.getOpcodeBits11_8(currentInstruction)) {
            case 0x0:
                registerA = AssemblyInstruction.getOperandBits7_0(currentInstruction);
                break;
            case 0x1:
                registerA = dataBusInterface.readDataBus();
                break;
            case 0x2:
                // Register A is written to the data bus when the clock goes low.
                break;
            case 0x3:
                registerA += AssemblyInstruction.getOperandBits7_0(currentInstruction);
                // Clamp to 8 bits.
                registerA &= MAX_DATA;
                break;
            case 0x4:
                registerA += dataBusInterface.readDataBus();
                // Clamp to 8 bits.
                registerA &= MAX_DATA;
                break;
            case 0x5:
                registerA -= AssemblyInstruction.getOperandBits7_0(currentInstruction);
                // Clamp to 8 bits.
                registerA &= MAX_DATA;
                break;
            case 0x6:
                registerA -= dataBusInterface.readDataBus();
                // Clamp to 8 bits.
                registerA &= MAX_DATA;
                break;
            case 0x7:
                registerA &= AssemblyInstruction.getOperandBits7_0(currentInstruction);
                break;
            case 0x8:
                registerA &= dataBusInterface.readDataBus();
                break;
            case 0x9:
                registerA |= AssemblyInstruction.getOperandBits7_0(currentInstruction);
                break;
            case 0xA:
                registerA |= dataBusInterface.readDataBus();
                break;
            case 0xB:
                // Jumps return early so the PC is not incremented.
                registerPC = AssemblyInstruction.getOperandBits7_0(currentInstruction);
                return;
            case 0xC:
                if (registerA == 0) {
                    registerPC = AssemblyInstruction.getOperandBits7_0(currentInstruction);
                    return;
                }
                break;
            case 0xD:
                if ((registerA & 1 << 7) != 0) {
                    registerPC = AssemblyInstruction.getOperandBits7_0(currentInstruction);
                    return;
                }
                break;
            case 0xE:
                // Nothing to execute, only the program counter advances.
                break;
            default:
                // Opcode 0xF throws before the PC is advanced.
                throw new InvalidOpcodeException();
        }
        // If nothing modified register PC, increase it to store the next instruction address.
        ++registerPC;
        // Clamp the program counter to 8 bits, so it does not overflow.
        registerPC &= MAX_ADDRESS;
    }
	
	
	// Object constants.
    /** Name for PEPE-8 architecture modules. */
    private static final String MODULE_PEPE_8_NAME = "PEPE-8";
    /** PEPE-8 default processor clock period. */
    private static final int DEFAULT_PEPE8_CLOCK_PERIOD = 200;
    /** PEPE-8 minimum processor clock period. */
    private static final int MIN_PEPE8_CLOCK_PERIOD = 100;

}
