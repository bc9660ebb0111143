/*
 * Simulates a 16-bit processor as a state machine that advances once per clock edge. On each
 * rising clock edge with the bus idle, clockHasChanged runs the current
 * ProcessorStateOrInstruction and keeps the state it returns. Between instructions,
 * postInstructionChecks decides whether to wait for the bus, pause on a breakpoint or step, block
 * on WAIT, or enter an exception handler. FETCH_DECODE fetches a word, splits its operand fields
 * and dispatches through a 256-entry table indexed by bits 15-8. A cache miss diverts to a
 * follow-up state that takes the value from the bus interface on a later edge. The live registers,
 * banked SSP/USP and PC are swapped in and out of ProcessContext objects, which run several
 * simulated processes round-robin with WAIT and lock blocking.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.ProgramBlockPEPE16;
import compiler.assembly.AssemblyInstruction;
import compiler.assembly.pepe16.Pepe16Assembler;
import compiler.assembly.pepe16.Pepe16Instruction;
import compiler.c.CCompiler;

import core.AbstractGui;
import core.Globals;
import core.ModuleMultiClockCycleProcessor;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.CacheMissException;
import exceptions.CodePageFaultException;
import exceptions.CodeProtectionException;
import exceptions.DataBreakpointException;
import exceptions.DataPageFaultException;
import exceptions.DataProtectionException;
import exceptions.DeadlockException;
import exceptions.Div0Exception;
import exceptions.ExcessException;
import exceptions.FetchException;
import exceptions.InvalidOpcodeException;
import exceptions.ReadOnlyException;
import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.StackProtectionException;
import exceptions.SystemPrivilegeException;
import exceptions.UnalignedDataAccessException;
import exceptions.UnalignedFetchException;
import exceptions.UninitializedSPException;
import exceptions.WriteCodeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

import cynoTor.SimGuiPEPE16;

/**
 * A module that simulates the PEPE-16 processor: a 16-bit multi-cycle processor with 16 registers,
 * 6 auxiliary registers and 4 interrupt input pins.
 */
public class ModulePEPE16 extends ModuleMultiClockCycleProcessor {

    private static final String MODULE_PEPE_16_NAME = "PEPE-16";

    protected static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

    /**
     * Defaults passed to the base processor by the no-argument constructor. N_PARTS of 2 makes
     * each 16-bit word two addressable parts, so fetchInstruction and word accesses require even
     * addresses.
     */
    protected static final int N_DATA_BITS = 16;
    protected static final int N_ADDRESS_BITS = 16;
    protected static final int N_PARTS = 2;
    protected static final boolean CAN_CHANGE_ENDIANNESS = true;
    protected static final String DEFAULT_ENDIANNESS = "Big-Endian";
    protected static final int DEFAULT_CACHE_N_LINES = 0;
    protected static final int DEFAULT_BLOCK_N_WORDS = 1;
    protected static final int DEFAULT_DELAY_TA = 1;
    protected static final int DEFAULT_DELAY_TD = 2;
    protected static final int DEFAULT_DELAY_TR = 1;
    protected static final int DEFAULT_DELAY_TW = 1;
    /**
     * Reported through getDefaultPeriod and getMinimumPeriod; the default is also the internal
     * period used by the no-argument constructor.
     */
    protected static final int DEFAULT_PEPE_CLOCK_PERIOD = 200;
    protected static final int MIN_PEPE_CLOCK_PERIOD = 100;
    protected static final boolean HAS_WAIT_SUPPORT = true;
    protected static final boolean HAS_DMA_SUPPORT = true;

    protected static final boolean DEFAULT_AUTO_START = true;
    protected static final boolean DEFAULT_SIMULATION_MASTER = true;

    protected static final int MAX_N_INSTRUCTIONS_TIME_SLICE = 1000000;

    /**
     * JSON field names shared by savePersistentData and the JSON constructor, so a saved module
     * reads back only while both use the same names.
     */
    private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
    private static final String FIELD_INT_ACK_PIN = "intAckPin";

    private static final String INTERRUPT_PIN_NAME = "INT";
    private static final String INT_ACK_PIN_NAME = "INT_ACK";

    /**
     * Register indexes. RL (11) receives the return address of CALLF, SP (12) mirrors SSP or USP
     * according to the NP flag, and RE (13) holds the flags. BTE (14) is the base of the exception
     * vector table, and TEMP (15) is scratch for exception entry, swaps and the MOVL-pair
     * addressing. The second group indexes auxiliaryRegisterBank, where only RCN is interpreted in
     * this class.
     */
    public static final int N_REGS = 16, N_AUX_REGS = 6,
        INDEX_RL = 11, INDEX_SP = 12, INDEX_RE = 13, INDEX_BTE = 14, INDEX_TEMP = 15,
        INDEX_RCN = 0, INDEX_RCCD = 1, INDEX_RCCI = 2,
        INDEX_RCMV = 3, INDEX_RTP = 4, INDEX_RPID = 5;

    /**
     * Bit masks of the RE register. Bits 0 to 3 (Z, N, C, V) are the only ones user level may
     * change through setREBit, clearREBit, complementREBit and the bit instructions. IE together
     * with IE0 to IE3 gates interrupts 0 to 3, and NP set means user protection level.
     */
    public static final int FR = 0x100,
        FLAG_Z = 1, FLAG_N = 2, FLAG_C = 4, FLAG_V = 8, FLAG_A = 0x10,
        FLAG_B = 0x020, FLAG_TV = 0x040, FLAG_TD = 0x080,
        FLAG_IE = 0x100, FLAG_IE0 = 0x200, FLAG_IE1 = 0x400, FLAG_IE2 = 0x800, FLAG_IE3 = 0x1000,
        FLAG_DE = 0x2000, FLAG_NP = 0x4000, FLAG_R = 0x8000;

    /**
     * ANDing RE with this mask clears IE, DE and NP together.
     */
    public static final int MASK_IE_NP = ~(FLAG_IE | FLAG_DE | FLAG_NP);
    /**
     * Bits 1, 3, 5 and 7 of RCN; each one, when set, makes interrupt 0, 1, 2 or 3 level-triggered,
     * as isInterruptEdgeTriggered reads it.
     */
    public static final int MASK_LEVEL_INTERRUPTS = 0xAA;

    /**
     * One bit per exception number in the exceptions mask. The number is also the vector index, so
     * prepareExceptionHandling scans bits 0 up to N_EXCEPTIONS-1 and the lowest number wins.
     * Numbers 0 to 3 are the interrupts, matching the pin index.
     */
    protected static final int N_EXCEPTIONS = 18;
    public static final int EXCEPTION_INT0 = 1 << 0;
    public static final int EXCEPTION_INT1 = 1 << 1;
    public static final int EXCEPTION_INT2 = 1 << 2;
    public static final int EXCEPTION_INT3 = 1 << 3;
    public static final int EXCEPTION_EXCESS = 1 << 4;
    public static final int EXCEPTION_DIV0 = 1 << 5;
    public static final int EXCEPTION_INVALID_OPCODE = 1 << 6;
    public static final int EXCEPTION_UNALIGNED_DATA_ACCESS = 1 << 7;
    public static final int EXCEPTION_UNALIGNED_CODE_ACCESS = 1 << 8;
    public static final int EXCEPTION_DATA_PAGE_FAULT = 1 << 9;
    public static final int EXCEPTION_CODE_PAGE_FAULT = 1 << 10;
    public static final int EXCEPTION_DATA_PROTECTION = 1 << 11;
    public static final int EXCEPTION_CODE_PROTECTION = 1 << 12;
    public static final int EXCEPTION_READ_ONLY = 1 << 13;
    public static final int EXCEPTION_SYSTEM = 1 << 14;
    public static final int EXCEPTION_FETCH_DATA = 1 << 15;
    public static final int EXCEPTION_WRITE_CODE = 1 << 16;
    public static final int EXCEPTION_STACK_PROTECTION = 1 << 17;

    /**
     * Selectors for extendsConst. S4, S8 and S12 sign-extend 4, 8 and 12-bit fields to 16 bits, F8
     * forces the high byte to ones, and any other value, such as UN, returns the field unchanged.
     */
    protected static final int S4 = 1;
    public static final int S8 = 4;
    protected static final int F8 = 3, S12 = 5, UN = 0;

    /**
     * Shared instances thrown by switchProcess, pushValue and popValue. clockHasChanged catches
     * them by type and reports an error instead of pausing with an exception number.
     */
    public static final DeadlockException DEADLOCK_EXCEPTION = new DeadlockException();
    public static final UninitializedSPException UNINITIALIZED_SP_EXCEPTION = new UninitializedSPException();

    /**
     * States that continue an instruction across clock edges. Each is a lambda built in
     * initProcessorStates and returns the state for the next rising edge.
     */
    protected ProcessorStateOrInstruction RETURN_FROM_EXCEPTION;
    protected ProcessorStateOrInstruction HANDLE_EXCEPTION_1, HANDLE_EXCEPTION_2, HANDLE_EXCEPTION_3,
        FETCH_FROM_MEMORY_DECODE, PRE_FETCH_HALT, FETCH_DECODE, POST_MOVL, PUSH_NEXT_REG, POP_NEXT_REG,
        READ_PC_FROM_MEMORY, READ_WORD_FROM_MEMORY, MOVE_DATA_WORD_FROM_MEMORY, READ_BYTE,
        SWAP_DATA_WITH_MEM, LOAD_PROGRAM, REFRESH_VARIABLES, WAIT_FOR_BUS;

    /**
     * Four interrupt inputs, named INT0 to INT3 when built fresh, and the INT_ACK output; both
     * non-default constructors create them.
     */
    protected InPin[] interruptPinsArray;
    protected OutPin intAckPin;

    /**
     * True while LOAD_PROGRAM is writing a program into memory; isCurrentClockExternal then forces
     * the internal clock.
     */
    protected boolean loadingProgram;

    /**
     * Round-robin process table. The iterator position marks where the search for the next process
     * resumes and where CALL inserts newly spawned processes. lastPID grows by one per spawn, so
     * PIDs stay distinct until the next load or reset.
     */
    protected List<ProcessContext> processesList;
    protected ListIterator<ProcessContext> processesListIterator;
    protected ProcessContext currentProcessContext;
    protected int lastPID;
    /**
     * Initial SP of the current process, captured by MOVL before it writes its register. MOVL or
     * POST_MOVL consult it when the next instruction is a MOVH to SP.
     */
    protected int currentProcessContextInitialSP;
    /**
     * Reset to zero by resetSim, LOAD_PROGRAM and every switchProcess call.
     */
    protected int nInstructionsTimeSlice;

    /**
     * Parts per instruction word; fetchInstruction requires the address to be a multiple of it.
     */
    protected int nWordParts;

    /**
     * Live register banks; ProcessContext copies them out and back in on each process switch.
     */
    protected int[] registerBank, auxiliaryRegisterBank;
    /**
     * exceptions is the pending bit mask, set by the interrupt pin actions and by RCN writes and
     * cleared by prepareExceptionHandling as it takes bits. exceptionRequested is the number being
     * serviced, which HANDLE_EXCEPTION_2 uses to index the vector table.
     */
    protected int exceptions, exceptionRequested;
    /**
     * Banked stack pointers. The one selected by the NP flag is mirrored in
     * registerBank[INDEX_SP], and setRegisterUnchecked keeps the two in step.
     */
    protected int registerSSP, registerUSP;

    /**
     * instructionRegister holds the word being decoded; it can also be a MOVL's successor or the
     * word prefetched before halting. lastExecutedInstructionRegister keeps the instruction that
     * actually ran, for step-over decisions.
     */
    protected int instructionRegister, lastExecutedInstructionRegister;
    /**
     * Operand fields decoded on fetch: bits 7-0, 7-4 and 3-0. registerToWrite carries the
     * destination register from an instruction into the later state that completes it after a
     * cache miss.
     */
    protected int operand7_0, operand7_4, operand3_0, registerToWrite;

    /**
     * Tells READ_BYTE whether the byte it takes from the bus must be sign-extended. Only the
     * sign-extended byte read sets it, and only when its read misses.
     */
    protected boolean extendSign;

    /**
     * Initial SP keyed by process start address, filled through addProcessInitialSP. CALL looks
     * the target up here and uses -1 when the target is absent.
     */
    protected HashMap<Integer, Integer> processInitialSPHashMap;

    /**
     * States of a ProcessContext; isBlocked counts WAIT_BLOCKED and LOCK_BLOCKED. A write to the
     * lock a process waits on sets LOCK_NOTIFIED. blockedByReadLock turns LOCK_NOTIFIED back into
     * RUNNABLE when that process re-executes its read.
     */
    public enum ProcessStates {
        RUNNABLE,
        WAIT_BLOCKED,
        WAIT_NOTIFIED,
        LOCK_BLOCKED,
        LOCK_NOTIFIED
    }

    /**
     * Builds the pins on top of the base module. Each interrupt pin gets its own action, so a
     * change on pin i can only raise interrupt i.
     */
    public ModulePEPE16(String name, Pin.Side side, int dataNBits, int addrNBits, int nParts,
                        String endian, boolean canChangeEndianness, int delay_Ta, int delay_Td,
                        int delay_Tr, int delay_Tw, int cacheNLines, int cacheBlockNWords,
                        boolean hasWaitSupport, boolean hasDMASupport, boolean autoSimul,
                        boolean master, int internalPeriod, boolean clockIsExternal) {
        super(name, side, dataNBits, addrNBits, nParts, endian, canChangeEndianness, delay_Ta,
            delay_Td, delay_Tr, delay_Tw, cacheNLines, cacheBlockNWords, hasWaitSupport,
            hasDMASupport, autoSimul, master, internalPeriod, clockIsExternal);
        nWordParts = nParts;
        interruptPinsArray = new InPin[4];
        for (int i = 0; i < interruptPinsArray.length; i++) {
            interruptPinsArray[i] = new InPin(this, INTERRUPT_PIN_NAME + i, 1,
                getInterruptAction(i));
        }
        intAckPin = new OutPin(this, INT_ACK_PIN_NAME, 1);
        // lastExecutedAddress is reported as the executing instruction address in pauses and
        // exception messages.
        lastExecutedAddress = 0;
    }

    /**
     * Default configuration: data bus on the right, 16-bit data and addresses, two parts per word,
     * big-endian, no cache lines, and an internal clock at DEFAULT_PEPE_CLOCK_PERIOD.
     */
    public ModulePEPE16() {
        this(MODULE_PEPE_16_NAME, DATA_BUS_SIDE, N_DATA_BITS, N_ADDRESS_BITS, N_PARTS, DEFAULT_ENDIANNESS,
            CAN_CHANGE_ENDIANNESS, DEFAULT_DELAY_TA, DEFAULT_DELAY_TD, DEFAULT_DELAY_TR, DEFAULT_DELAY_TW,
            DEFAULT_CACHE_N_LINES, DEFAULT_BLOCK_N_WORDS, HAS_WAIT_SUPPORT, HAS_DMA_SUPPORT,
            DEFAULT_AUTO_START, DEFAULT_SIMULATION_MASTER, DEFAULT_PEPE_CLOCK_PERIOD, false);
    }

    /**
     * Rebuilds the module from saved JSON. The interrupt pins are read back in array order from
     * the interruptPinsArray field, so savePersistentData must write them in that order.
     */
    public ModulePEPE16(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue, DATA_BUS_SIDE, N_DATA_BITS, N_PARTS, DEFAULT_ENDIANNESS,
            CAN_CHANGE_ENDIANNESS, DEFAULT_CACHE_N_LINES, DEFAULT_BLOCK_N_WORDS,
            HAS_WAIT_SUPPORT, HAS_DMA_SUPPORT);
        nWordParts = N_PARTS;
        interruptPinsArray = new InPin[4];
        JsonArrayValue fieldInterruptPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_INTERRUPT_PINS_ARRAY);
        for (int i = 0; i < interruptPinsArray.length; i++) {
            interruptPinsArray[i] = new InPin(this, fieldInterruptPinsArray.getObjectItemValue(i),
                getInterruptAction(i));
        }
        intAckPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INT_ACK_PIN));
        lastExecutedAddress = 0;
    }

    /**
     * The returned action fires on any change of the pin but raises the interrupt only when the
     * pin now has its active level. For example, with RCN bit 0 clear, INT0 is active-high: a
     * change from 0 to 1 sets pending bit 0, while a change from 1 to 0 does nothing.
     */
    public PinChangeInConnectionAction getInterruptAction(int interruptNumber) {
        return pin -> {
            if (hasInterruptPinTheRequiredValue(interruptNumber)) {
                setInterrupt(interruptNumber);
            }
        };
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Base data goes first; the pin array and INT_ACK follow in the order the JSON constructor
        // reads them.
        super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < interruptPinsArray.length; i++) {
            interruptPinsArray[i].save(jGen);
        }
        jGen.writeEndArray();
        intAckPin.save(jGen, FIELD_INT_ACK_PIN);
    }

    /**
     * Creates the runtime state that is not kept in JSON. The state lambdas and the instruction
     * table must exist before the first rising edge reaches clockHasChanged.
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // Variables are refreshed with non-cacheable bus reads:
        refreshVariableAction = (address, nParts) -> busInterface.readValue(address, nParts, false, false);
        registerBank = new int[N_REGS];
        auxiliaryRegisterBank = new int[N_AUX_REGS];
        loadingProgram = false;
        exceptions = 0;
        extendSign = false;
        initProcessorStates();
        initInstructionArray();
        processInitialSPHashMap = new HashMap<>();
        processesList = new ArrayList<>();
        processesListIterator = processesList.listIterator();
        // lastPID -1 means no process exists yet; resetSim and LOAD_PROGRAM set it to 0 when they
        // create process 0.
        lastPID = -1;
    }

    /**
     * Discards all processes. When a valid program is loaded, it recreates only process 0,
     * starting at address 0 with initial SP -1, so that process must write SP before any push or
     * pop.
     */
    @Override
    public void resetSim() {
        processesList.clear();
        // Re-created after clear, because an ArrayList iterator taken before a structural change
        // fails on its next use.
        processesListIterator = processesList.listIterator();
        lastPID = 0;
        if (isLoadedProgramValid()) {
            currentProcessContext = new ProcessContext(lastPID, 0, -1,
                getProgramTableModel().getCompiledProgram().getLabelByAddress(0));
            processesListIterator.add(currentProcessContext);
        }
        nInstructionsTimeSlice = 0;
        super.resetSim();
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
    }

    /**
     * Zeroes both register banks, the banked stack pointers, both instruction registers and all
     * pending exceptions.
     */
    @Override
    public void resetCPU() {
        super.resetCPU();
        for (int i = 0; i < N_REGS; i++) {
            registerBank[i] = 0;
        }
        for (int i = 0; i < N_AUX_REGS; i++) {
            auxiliaryRegisterBank[i] = 0;
        }
        // Clearing the auxiliary bank also cleared RCN bit 8, so the clock-source bit is written
        // back from isCurrentClockExternal.
        setClockExternalBit(isCurrentClockExternal());
        // Set SSP and USP to zero:
        registerSSP = 0; registerUSP = 0;
        instructionRegister = 0; lastExecutedInstructionRegister = 0;
        exceptions = 0;
    }

    @Override
    public void prepareCPUForSimulation() {
        // INT_ACK is driven to 1 when a simulation is prepared; nothing else in this class changes
        // it.
        intAckPin.setPinValueNow(1);
    }

    /**
     * Sets the state the first rising edge will run, then lets the base class start the processor.
     * The no-argument form starts at FETCH_DECODE, and loadCompiledProgram starts at LOAD_PROGRAM.
     */
    public void startProcessor(ProcessorStateOrInstruction startingState) {
        currentProcessorState = startingState;
        super.startProcessor();
    }

    @Override
    public void startProcessor() {
        startProcessor(FETCH_DECODE);
    }

    @Override
    public void loadItemOntoMemory(int address, int value, int nItemParts) throws SException {
        // Writes one program item straight through the bus interface with the cacheable argument
        // false.
        busInterface.writeValue(address, value, nItemParts, false);
    }

    @Override
    protected SimGuiPEPE16 getNewSimGui() {
        return new SimGuiPEPE16(this);
    }

    @Override
    public SimGuiPEPE16 getSimGui() {
        return (SimGuiPEPE16) super.getSimGui();
    }

    /**
     * Main opcodes 0xD, 0xE and 0xF count as 4 addresses and every other instruction as 2;
     * getStepOverPauseAddress adds this count to PC. For example, 0xE512 gives 4 and 0x5012 gives
     * 2.
     */
    @Override
    public int getNumberOfAddressesOfInstruction(int instruction) {
        int mainOpcode = AssemblyInstruction.getOpcodeBits15_12(instruction);
        return (mainOpcode == 0xD || mainOpcode == 0xE || mainOpcode == 0xF) ? 4 : 2;
    }

    @Override
    public int getMinimumPeriod() {
        return MIN_PEPE_CLOCK_PERIOD;
    }

    @Override
    public int getDefaultPeriod() {
        return DEFAULT_PEPE_CLOCK_PERIOD;
    }

    @Override
    public ProgramBlockPEPE16 createProgramBlock(CompiledProgram program, int startAddress) {
        return new ProgramBlockPEPE16(program, startAddress);
    }

    @Override
    public ProgramBlockPEPE16 loadProgramBlock(CompiledProgram program, SJsonParser jParser)
            throws IOException, SJsonParserException {
        return new ProgramBlockPEPE16(program, jParser);
    }

    /**
     * If the base class accepts the program, drops all processes and initial SPs from the previous
     * program. It then starts LOAD_PROGRAM at block 0, which writes one item per clock edge until
     * every block is in memory.
     */
    @Override
    protected boolean loadCompiledProgram(CompiledProgram compiledProgram) {
        boolean canLoad = super.loadCompiledProgram(compiledProgram);
        if (canLoad) {
            processInitialSPHashMap.clear();
            processesList.clear();
            processesListIterator = processesList.listIterator();
            // Stays -1 until LOAD_PROGRAM creates process 0 when loading ends.
            lastPID = -1;
            loadingProgram = true;
            currentBlockIndex = 0;
            startProcessor(LOAD_PROGRAM); // Start the loading process
            setModified();
        }
        return canLoad;
    }

    @Override
    public ProgramBlockPEPE16 getProgramBlock(int blockIndex) {
        return (ProgramBlockPEPE16) super.getProgramBlock(blockIndex);
    }

    @Override
    public String getDisassembledMnemonic(ProgramBlock block, int commandIndex) {
        return Pepe16Instruction.getDisassembledMnemonic(block, commandIndex);
    }

    @Override
    public String getDisassembledArguments(ProgramBlock block, int commandIndex) {
        return Pepe16Instruction.getDisassembledArguments(block, commandIndex);
    }

    /**
     * Relative CALL (main opcode 3) and CALL register (0x02) count as complex unless the control
     * entry at the current PC has bit 0x100. CALLF (main opcode 4), INT (0x01) and CALLF register
     * (0x03) always count as complex. A source-view step-over never finishes right after a complex
     * instruction.
     */
    public boolean isInstructionComplex(int instruction) {
        int opcode15_12 = instruction >>> 12, opcode11_8 = (instruction >>> 8) & 0xF;
        if (opcode15_12 == 0x3 || (opcode15_12 == 0x0 && opcode11_8 == 0x2)) {
            return (addressControlArray[registerPC] & 0x100) != 0x100;
        }
        else return opcode15_12 == 0x4 || (opcode15_12 == 0 &&
            (opcode11_8 == 1 || opcode11_8 == 3));
    }

    @Override
    public boolean isNextInstructionComplex() {
        return isInstructionComplex(instructionRegister);
    }

    /**
     * While a program loads the clock is always internal, and in standby the base class decides.
     * Otherwise RCN bit 8 is the source, so a program selects the external clock by writing RCN.
     */
    @Override
    public boolean isCurrentClockExternal() {
        if (loadingProgram) {
            return false;
        } else if (isStandby()) {
            return super.isCurrentClockExternal();
        } else {
            return (auxiliaryRegisterBank[INDEX_RCN] & 0x100) == 0x100;
        }
    }

    /**
     * Keeps RCN bit 8 in step with a clock source chosen from outside, so isCurrentClockExternal
     * agrees after the change.
     */
    @Override
    public void setCurrentClockExternal(boolean external, boolean updateGui) {
        super.setCurrentClockExternal(external, updateGui);
        setClockExternalBit(external);
    }

    public void setClockExternalBit(boolean external) {
        if (external) {
            auxiliaryRegisterBank[INDEX_RCN] |= 0x100;
        } else {
            auxiliaryRegisterBank[INDEX_RCN] &= ~0x100;
        }
    }

    /**
     * Chooses by the text after the last dot, case-sensitively. "asm" gets the assembler alone,
     * and "c" gets the C compiler feeding the same assembler. Any other name, including one with
     * no dot such as "prog", shows an error and returns null.
     */
    @Override
    public ICompiler getCompiler(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        switch (ext) {
            case "asm":  return new Pepe16Assembler();
            case "c":    return new CCompiler(new Pepe16Assembler());
            default:
                AbstractGui.showErrorMessage("Only source program files with \".asm\" and \".c\" " +
                    "extensions are supported.", "Compilation error");
                return null;
        }
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter("Assembly and C language files", "asm", "c");
    }

    public int getGuiSSP() {
        return registerSSP;
    }

    public int getGuiUSP() {
        return registerUSP;
    }

    /**
     * NP clear is system level and NP set is user level; the two tests are exact complements.
     */
    public boolean isSystemProtectionLevel() {
        return (registerBank[INDEX_RE] & FLAG_NP) == 0;
    }

    public boolean isUserProtectionLevel() {
        return (registerBank[INDEX_RE] & FLAG_NP) != 0;
    }

    public int getRegister(int i) {
        return registerBank[i];
    }

    public int getAuxiliaryRegister(int i) {
        return auxiliaryRegisterBank[i];
    }

    /**
     * Masks the value to the address range and, at system level, also loads the live SP; at user
     * level only the banked copy changes. setUSP mirrors this for user level.
     */
    public void setSSP(int value) {
        registerSSP = value & maximumAddressValue;
        if (isSystemProtectionLevel()) {
            registerBank[INDEX_SP] = registerSSP;
        }
    }

    public void setUSP(int value) {
        registerUSP = value & maximumAddressValue;
        if (isUserProtectionLevel()) {
            registerBank[INDEX_SP] = registerUSP;
        }
    }

    /**
     * Sets a register without privilege checks, keeping SP in sync with SSP or USP.
     * @param registerIndex the index of the register to be set
     * @param value the value to be written to the register
     */
    public void setRegisterUnchecked(int registerIndex, int value) {
        // The stored value is masked by maximumDataValue, so register contents never exceed the
        // data width.
        registerBank[registerIndex] = value & maximumDataValue;
        // Writing RE can change the protection level, so SP is reloaded from the bank the new NP
        // bit selects: NP set loads USP, NP clear loads SSP.
        if (registerIndex == INDEX_RE) {
            if ((value & FLAG_NP) == 0) {
                registerBank[INDEX_SP] = registerSSP;
            } else {
                registerBank[INDEX_SP] = registerUSP;
            }
        } else if (registerIndex == INDEX_SP) {
            // A direct SP write updates the banked copy for the current level, which is read from
            // RE as already stored.
            if (isSystemProtectionLevel()) {
                registerSSP = registerBank[registerIndex];
            } else {
                registerUSP = registerBank[registerIndex];
            }
        }
    }

    /**
     * Sets a register value, considering user protection level and the SP (Stack Pointer) register
     * initialization for the current process.
     * @param registerIndex the index of the register to be set
     * @param value the value to be written to the register
     * @throws SystemPrivilegeException in case a user-level writing to a system-level register is attempted
     */
    public void setRegister(int registerIndex, int value) throws SystemPrivilegeException {
        // At user level RE, BTE and TEMP (indexes 13 to 15) are off limits, while R0 to R11 and SP
        // may be written.
        if (isUserProtectionLevel() && registerIndex >= INDEX_RE) {
            throw new SystemPrivilegeException();
        }
        // The first SP value a process writes becomes its initial SP; RET compares against it to
        // end a spawned process.
        if (registerIndex == INDEX_SP) {
            currentProcessContext.checkInitialSP(value & maximumDataValue);
        }
        setRegisterUnchecked(registerIndex, value);
    }

    /**
     * Only RCN has side effects. In RCN each interrupt i uses two bits: bit 2i set makes its pin
     * active-low, and bit 2i+1 set makes it level-triggered. Bit 8 selects the external clock.
     */
    public void setAuxiliaryRegister(int auxiliaryRegisterNumber, int value) {
        auxiliaryRegisterBank[auxiliaryRegisterNumber] = value & maximumDataValue;
        if (auxiliaryRegisterNumber == INDEX_RCN) {
            // A level-triggered interrupt whose pin already sits at its active level is raised
            // here, since no pin change will come to raise it. Example: writing 0x0002 makes INT0
            // level-triggered and active-high, so if INT0 reads 1, pending bit 0 is set at once.
            if (isThereAnyInterruptLevelTriggered()) {
                for (int i = 0; i < 4; i++) {
                    if ((auxiliaryRegisterBank[INDEX_RCN] & 2 << 2 * i) != 0 &&
                            hasInterruptPinTheRequiredValue(i)) {
                        exceptions |= 1 << i;
                    }
                }
            }
            // The clock source then follows bit 8 of the new value, with a GUI update.
            setCurrentClockExternal((auxiliaryRegisterBank[INDEX_RCN] & 0x100) == 0x100, true);
        }
    }

    public int getFlags() {
        return registerBank[INDEX_RE];
    }

    public void setFlags(int flags) {
        registerBank[INDEX_RE] = flags & maximumDataValue;
    }

    /**
     * log2floor(FLAG_V) is 3, so user level may only touch Z, N, C and V; asking for bit 8 (IE)
     * there throws. The bit changes in place, without the SP switching that setRegisterUnchecked
     * does.
     */
    public void setREBit(int bitNumber) throws SystemPrivilegeException {
        int bitToSet = (1 << bitNumber);
        if (isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V)) {
            throw new SystemPrivilegeException();
        }
        registerBank[INDEX_RE] |= bitToSet;
    }

    /**
     * Same user-level limit as setREBit.
     */
    public void clearREBit(int bitNumber) throws SystemPrivilegeException {
        int bitToClear = ~(1 << bitNumber);
        if (isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V)) {
            throw new SystemPrivilegeException();
        }
        registerBank[INDEX_RE] &= bitToClear;
    }

    public void complementREBit(int bitNumber) throws SystemPrivilegeException {
        int bitToComplement = (1 << bitNumber);
        if (isUserProtectionLevel() && bitNumber > Globals.log2floor(FLAG_V)) {
            throw new SystemPrivilegeException();
        }
        registerBank[INDEX_RE] ^= bitToComplement;
    }

    /**
     * GUI edits skip privilege checks. Setting NP loads SP from USP so the shown SP follows the
     * new level.
     */
    public void setGuiFlag(int flagNumber) {
        int flag = 1 << flagNumber;
        registerBank[INDEX_RE] |= flag;
        if (flag == FLAG_NP) {
            registerBank[INDEX_SP] = registerUSP;
        }
    }

    /**
     * Clearing NP from the GUI loads SP from SSP.
     */
    public void clearGuiFlag(int flagNumber) {
        int flag = 1 << flagNumber;
        registerBank[INDEX_RE] &= ~flag;
        if (flag == FLAG_NP) {
            registerBank[INDEX_SP] = registerSSP;
        }
    }

    public int getExceptions() {
        return exceptions;
    }

    public boolean isInterruptPending(int interruptNumber) {
        return (exceptions & (1 << interruptNumber)) != 0;
    }

    /**
     * Marks the interrupt pending. wakeup then lets a processor sleeping on an internal clock
     * resume, so the interrupt can be taken at the next instruction boundary.
     */
    public void setInterrupt(int interruptNumber) {
        exceptions |= (1 << interruptNumber);
        wakeup();
        if (isSimGuiVisible()) {
            getSimGui().setPendingInterruptFlag(true, interruptNumber);
        }
    }

    public void clearInterrupt(int interruptNumber) {
        exceptions &= ~(1 << interruptNumber);
        if (isSimGuiVisible()) {
            getSimGui().setPendingInterruptFlag(false, interruptNumber);
        }
    }

    /**
     * Bit 2i+1 of RCN clear means edge-triggered. Example: RCN 0x08 makes interrupt 1
     * level-triggered while the others stay edge-triggered.
     */
    protected boolean isInterruptEdgeTriggered(int intNumber) {
        return (auxiliaryRegisterBank[INDEX_RCN] & 2 << 2 * intNumber) == 0;
    }

    protected boolean isThereAnyInterruptLevelTriggered() {
        return (auxiliaryRegisterBank[INDEX_RCN] & MASK_LEVEL_INTERRUPTS) != 0;
    }

    /**
     * The active level comes from bit 2i of RCN: clear requires the pin to read 1, set requires 0.
     * Example: RCN 0x10 makes INT2 active when its pin reads 0.
     */
    protected boolean hasInterruptPinTheRequiredValue(int intNumber) {
        return interruptPinsArray[intNumber].getPinValue() ==
            ((auxiliaryRegisterBank[INDEX_RCN] & 1 << 2 * intNumber) == 0 ? 1 : 0);
    }

    /**
     * Picks the lowest-numbered pending exception that can be taken, leaves its number in
     * exceptionRequested and returns true; returns false if none. Numbers 4 and up are always
     * taken, and their pending bit is cleared. Interrupts 0 to 3 need IE and their own IEn; while
     * masked they stay pending. An unmasked edge-triggered interrupt is cleared when taken. A
     * level-triggered one is taken while its pin stays active and is dropped once it no longer is.
     */
    protected boolean prepareExceptionHandling() throws SException {
        int mask = 1;
        exceptionRequested = 0;
        while (exceptionRequested < N_EXCEPTIONS) {
            if ((exceptions & mask) != 0) {
                // Example: exceptions 0x21 with IE clear skips pending INT0, which stays set, and
                // takes DIV0 as number 5.
                if (exceptionRequested >= 4) {
                    exceptions &= ~mask;
                    return true;
                } else if ((registerBank[INDEX_RE] & FLAG_IE) != 0 && (registerBank[INDEX_RE] &
                        (FLAG_IE0 << exceptionRequested)) != 0) {
                    if (isInterruptEdgeTriggered(exceptionRequested)) {
                        clearInterrupt(exceptionRequested);
                        return true;
                    } else {
                        // A level-triggered interrupt keeps its pending bit while it is taken; it
                        // is only dropped here, once its pin is no longer active.
                        if (hasInterruptPinTheRequiredValue(exceptionRequested)) {
                            return true;
                        } else {
                            clearInterrupt(exceptionRequested);
                        }
                    }
                }
            }
            exceptionRequested++;
            mask <<= 1;
        }
        return false;
    }

    /**
     * Sets Z when the 16-bit result is 0 and N from bit 15, leaving C and V alone. It returns the
     * result unchanged so callers can chain it. Example: 0x8000 sets N and clears Z.
     */
    protected int logicalFlags(int result) {
        if (result == 0) {
            registerBank[INDEX_RE] |= FLAG_Z;
            registerBank[INDEX_RE] &= ~FLAG_N;
        } else {
            registerBank[INDEX_RE] &= ~FLAG_Z;
        }
        if ((result & 0x8000) > 0) {
            registerBank[INDEX_RE] |= FLAG_N;
        } else {
            registerBank[INDEX_RE] &= ~FLAG_N;
        }
        return result;
    }

    /**
     * C takes bit 16 of the unmasked result. V is set when both operands share a sign bit that
     * differs from the result's bit 15. Example: 0x7FFF + 1 = 0x8000 sets V and clears C, while
     * 0xFFFF + 1 = 0x10000 sets C and clears V.
     */
    protected void aritmeticFlags(int a, int b, int result) {
        if ((result & 0x10000) > 0) {
            registerBank[INDEX_RE] |= FLAG_C;
        } else {
            registerBank[INDEX_RE] &= ~FLAG_C;
        }
        if (((a & b & ~result | ~a & ~b & result) & 0x8000) > 0) {
            registerBank[INDEX_RE] |= FLAG_V;
        } else {
            registerBank[INDEX_RE] &= ~FLAG_V;
        }
    }

    /**
     * Adds the carry-in as well. The instructions pass uflags false when the destination is RE, so
     * only the written value lands in RE.
     */
    protected int sum(int a, int b, int carry, boolean uflags) {
        int result = a + b + carry;
        if (uflags) {
            aritmeticFlags(a, b, result);
            return logicalFlags(result & 0xffff);
        } else {
            return result & 0xffff;
        }
    }

    /**
     * The MUL instruction passes operands already sign-extended to 32 bits. C and V come from the
     * full product through aritmeticFlags, and Z and N from its low 16 bits.
     */
    protected int mul(int a, int b) {
        int result = a * b;
        aritmeticFlags(a, b, result);
        return logicalFlags(result & 0xffff);
    }

    /**
     * Divides the values as passed; DIV tests for a zero divisor before calling.
     */
    protected int div(int a, int b) {
        int result = a / b;
        aritmeticFlags(a, b, result);
        return logicalFlags(result & 0xffff);
    }

    /**
     * Only Z and N are updated, from the low 16 bits of the remainder.
     */
    protected int remainder(int a, int b) {
        int result = a % b;
        return logicalFlags(result & 0xffff);
    }

    /**
     * C is set on a borrow out of bit 15 and V on signed overflow. Example: 0 - 1 gives 0xFFFF
     * with C and N set and V and Z clear. 0x8000 - 1 gives 0x7FFF with V set and C clear.
     */
    protected int sub(int a, int b, int carry, boolean uflags) {
        int result = a - b - carry;
        if (uflags) {
            if (((~a & b | (~a | b) & result) & 0x8000) > 0) {
                registerBank[INDEX_RE] |= FLAG_C;
            } else {
                registerBank[INDEX_RE] &= ~FLAG_C;
            }
            if (((a & ~b & ~result | ~a & b & result) & 0x8000) > 0) {
                registerBank[INDEX_RE] |= FLAG_V;
            } else {
                registerBank[INDEX_RE] &= ~FLAG_V;
            }
            return logicalFlags(result & 0xffff);
        } else {
            return result & 0xffff;
        }
    }

    /**
     * Examples: with S4, 0xA has bit 3 set and becomes 0xFFFA (-6). With S8, 0x7F stays 0x7F. With
     * S12, 0x800 becomes 0xF800. With F8, 0x12 becomes 0xFF12.
     */
    public static int extendsConst(int cst, int sel_const) {
        switch (sel_const) {
            case S4: return (cst & 0x8) != 0 ? 0xFFF0 | cst : cst;
            case F8: return 0xFF00 | cst;
            case S8: return (cst & 0x80) != 0 ? 0xFF00 | cst : cst;
            case S12: return (cst & 0x800) != 0 ? 0xF000 | cst : cst;
            default: return cst;
        }
    }

    /**
     * Widens a 16-bit value to a 32-bit int by copying bit 15 into the upper half: 0xFFFE becomes
     * -2, while 0x7FFF stays 32767.
     */
    protected int signed(int a) {
        if ((a & 0x8000) != 0) {
            return a | 0xffff0000;
        } else {
            return a;
        }
    }

    @Override
    public String getArchitectureName() {
        return MODULE_PEPE_16_NAME;
    }

    @Override
    public int getNWordParts() {
        return busInterface.getNWordParts();
    }

    public int getWordPartNBits() {
        return busInterface.getWordPartNBits();
    }

    @Override
    public int getAddressNBits() {
        return busInterface.getAddressNBits();
    }

    /**
     * lastExecutedAddress is the address of the instruction most recently fetched, set by
     * FETCH_DECODE and FETCH_FROM_MEMORY_DECODE.
     */
    @Override
    public int getExecutingInstructionAddress() {
        return lastExecutedAddress;
    }

    /**
     * The bus interface sees every clock change first. Then, on a rising edge with no bus transfer
     * in progress, one processor state runs under processorStateLock and its return value becomes
     * the next state. postInstructionChecks always runs last, even after a caught exception,
     * because every catch branch leaves the state at FETCH_DECODE.
     */
    @Override
    public void clockHasChanged(int newClockValue) throws SException {
        busInterface.clockHasChanged(newClockValue);
        // Instructions only are executed at rising edges of the clock signal:
        if (newClockValue == 1 && !busInterface.isBusAccessInProgress()) {
            try {
                synchronized (processorStateLock) {
                    // Execute the instruction corresponding to the current state in the stage:
                    currentProcessorState = currentProcessorState.execute();
                }
                requestGuiRefresh();
            } // Checked exceptions of the processor go here:
            catch (DataBreakpointException exception) {
                // A data breakpoint rewinds PC to the instruction that touched the data, so
                // resuming fetches that instruction again.
                pausedCodeAddress = getExecutingInstructionAddress();
                registerPC = pausedCodeAddress;
                pausedByBreakpoint = true;
                pausedByProcessorException = false;
                currentProcessorState = FETCH_DECODE;
                executeProgram = false;
                setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
            } catch (StackProtectionException exception) {
                // Each processor exception maps to its number and a message;
                // handleInstructionExecutionException pauses at the faulting instruction.
                handleInstructionExecutionException(EXCEPTION_STACK_PROTECTION,
                    "Attempt to access a stack word outside the declared stack area or even " +
                    "the valid program address range.");
            } catch (UnalignedFetchException exception) {
                handleInstructionExecutionException(EXCEPTION_UNALIGNED_CODE_ACCESS,
                    "Unaligned fetch instruction access (Program Counter with an odd address).");
            } catch (UnalignedDataAccessException exception) {
                handleInstructionExecutionException(EXCEPTION_UNALIGNED_DATA_ACCESS,
                    "Unaligned data memory access (16-bit MOV accessing an odd address).");
            } catch (ExcessException exception) {
                handleInstructionExecutionException(EXCEPTION_EXCESS,
                    "Result with an excess value.");
            } catch (Div0Exception exception) {
                handleInstructionExecutionException(EXCEPTION_DIV0,
                    "Division by zero.");
            } catch (InvalidOpcodeException exception) {
                handleInstructionExecutionException(EXCEPTION_INVALID_OPCODE,
                    "Invalid operation code.");
            } catch (DataPageFaultException exception) {
                handleInstructionExecutionException(EXCEPTION_DATA_PAGE_FAULT,
                    "Page fault in a data access.");
            } catch (CodePageFaultException exception) {
                handleInstructionExecutionException(EXCEPTION_CODE_PAGE_FAULT,
                    "Page fault in an instruction fetch.");
            } catch (DataProtectionException exception) {
                handleInstructionExecutionException(EXCEPTION_DATA_PROTECTION,
                    "Data access to a system page from user protection level.");
            } catch (CodeProtectionException exception) {
                handleInstructionExecutionException(EXCEPTION_CODE_PROTECTION,
                    "Instruction fetch in a system page from user protection level.");
            } catch (ReadOnlyException exception) {
                handleInstructionExecutionException(EXCEPTION_READ_ONLY,
                    "Data write to a read-only page.");
            } catch (SystemPrivilegeException exception) {
                handleInstructionExecutionException(EXCEPTION_SYSTEM,
                    "Execution of a system-level instruction or functionality from user " +
                    "protection level.");
            } catch (FetchException exception) {
                handleInstructionExecutionException(EXCEPTION_FETCH_DATA,
                    "Attempt to fetch an instruction from a non-valid instruction address " +
                    "(or an attempt to execute data).");
            } catch (WriteCodeException exception) {
                handleInstructionExecutionException(EXCEPTION_WRITE_CODE,
                    "Attempt to overwrite an instruction.");
            } catch (DeadlockException exception) {
                // Deadlock, a missing SP set-up and any other SException go to
                // handleInstructionExecutionError without an exception number, and fetching
                // restarts from the current PC.
                handleInstructionExecutionError("Program deadlock! All processes are " +
                    "blocked at reading LOCK variables");
                currentProcessorState = FETCH_DECODE;
            } catch (UninitializedSPException exception) {
                handleInstructionExecutionError("Execution of an instruction that uses the " +
                    "stack without initializing the SP (Stack Pointer) register.");
                currentProcessorState = FETCH_DECODE;
            } catch (SException exception) {
                handleInstructionExecutionError(exception.toString());
                currentProcessorState = FETCH_DECODE;
            } finally {
                // Do any checks at the end of the instruction...
                currentProcessorState = postInstructionChecks();
            }
        }
        super.clockHasChanged(newClockValue);
    }

    /**
     * Reports a processor exception and pauses the processor at the instruction that caused it.
     * @param exceptionFlag the flag of the exception that occurred
     * @param exceptionDescription the description shown to the user
     */
    public void handleInstructionExecutionException(int exceptionFlag, String exceptionDescription) {
        // The number in the message is log2 of the flag, so EXCEPTION_DIV0 (1 << 5) shows as 5 in
        // hexadecimal. PC is set back to the executing instruction's address, and the auto-step
        // timer is stopped when a GUI exists. As simulation master, this module also suspends the
        // other modules through the application controller.
        String message = "EXCEPTION no. " + AbstractGui.toHexString(Globals.log2floor(exceptionFlag), 8, false) +
            " in module " + getName() + " at address " + getAddressHexString(getExecutingInstructionAddress()) +
            ":\n" + exceptionDescription;
        if (getTrueSimGui() != null) {
            getSimGui().stopAutoStepTimer();
        }
        String complement = "\nThe processor will now be paused at the instruction that " +
            "has just been executed and caused this situation.";
        AbstractGui.showErrorMessage(message + complement, "Exception");
        // pausedDataAddress -1 means no data breakpoint is pending.
        pausedDataAddress = -1;
        pausedCodeAddress = getExecutingInstructionAddress();
        registerPC = pausedCodeAddress;
        pausedByBreakpoint = false;
        pausedByProcessorException = true;
        executeProgram = false;
        setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
        if (isCurrentSimulationMaster()) {
            applicationController.suspendModulesWithToolBar(this);
        }
        currentProcessorState = FETCH_DECODE;
    }

    /**
     * Does the checks at the end of an instruction: breakpoints, steps, WAIT blocking and
     * pending exceptions.
     * @return the next processor state
     * @throws SException if an execution or a debug error occurs
     */
    public ProcessorStateOrInstruction postInstructionChecks() throws SException {
        // Runs only between instructions. Any other state is a multi-cycle instruction still in
        // progress, and a halted processor keeps its state.
        if (currentProcessorState == FETCH_DECODE && !halted) {
            // Check if the bus is being accessed:
            if (busInterface.isBusAccessInProgress()) {
                // WAIT_FOR_BUS returns FETCH_DECODE, so these checks run again on the next rising
                // edge.
                return WAIT_FOR_BUS;
            }
            // The instruction corresponding to the next stage can only be executed if
            // registerPC contains an instruction address:
            if (registerPC < 0 || registerPC >= addressControlArray.length ||
                    (addressControlArray[registerPC] & 0x3) != 0x1) {
                handleInstructionExecutionError("The instruction at this address left the " +
                    "Program Counter with the value " + getAddressHexString(registerPC) + ", which " +
                    "is not a valid instruction address.");
            }
            finishRequestBeingExecuted(true);
            // Check if a program breakpoint has been found:
            if (executeProgram && (!stepMode || getSimGui().isAutoStep())) {
                boolean ignoreBreakpoints = getTrueSimGui() == null ? false :
                    getSimGui().shouldIgnoreBreakpoints();
                // A breakpoint needs both bits of 0x24 in the control entry at PC. In the
                // source-only view the address must also carry bit 0x40.
                if (!ignoreBreakpoints && (addressControlArray[registerPC] & 0x24) == 0x24 &&
                        (!getProgramTableModel().isCurrentViewSourceOnly() ||
                        (addressControlArray[registerPC] & 0x40) == 0x40)) {
                    executeProgram = false;
                    pausedByBreakpoint = true;
                    pausedCodeAddress = registerPC;
                    pausedDataAddress = -1;
                    setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
                }
            }
            // Check if we are finished executing all step instructions:
            boolean stepHasFinished = false;
            // A PC equal to the last executed address always ends the step, as happens when a LOCK
            // read rewinds PC. In the source-only view, a step-over ends when PC leaves the
            // stepped-over line after a non-complex instruction. There, a step-into ends at any
            // address with bit 0x40 other than the main function's. In the assembly view a step
            // ends at once, or for step-over at stepOverPauseAddress or when that address is -1.
            if (executeProgram && stepMode) {
                if (registerPC == lastExecutedAddress) {
                    stepHasFinished = true;
                } else if (getProgramTableModel().isCurrentViewSourceOnly()) {
                    if (stepOverMode) {
                        int currentInstructionSourceLineNumber = getProgramTableModel().
                            getSourceLineFromAddress(lastExecutedAddress);
                        int nextInstructionSourceLineNumber = getProgramTableModel().
                            getSourceLineFromAddress(registerPC);
                        stepHasFinished = nextInstructionSourceLineNumber !=
                            steppedOverSourceLineNumber && !isInstructionComplex(lastExecutedInstructionRegister) &&
                            (currentInstructionSourceLineNumber == steppedOverSourceLineNumber ||
                                registerPC == nextSourceLineFirstAddress || nextInstructionSourceLineNumber == -1);
                    } else {
                        stepHasFinished = (addressControlArray[registerPC] & 0x40) == 0x40 &&
                            registerPC != getProgramTableModel().getCompiledProgram().
                            getMainFunctionAddress();
                    }
                } else {
                    stepHasFinished = !stepOverMode || registerPC == stepOverPauseAddress ||
                        stepOverPauseAddress == -1;
                }
                if (stepHasFinished) {
                    executeProgram = false;
                    boolean autoStep = getSimGui().isAutoStep();
                    // With auto-step, the run stops only until the timer restarts it; otherwise
                    // step mode ends and the GUI shows paused.
                    if (autoStep) {
                        getSimGui().startAutoStepTimer(getSimGui().getAutoStepDelay());
                    } else {
                        stepMode = false;
                        stepOverMode = false;
                        flashSteppingToPaused();
                    }
                }
            }
            if (executeProgram) {
                // A process that has just blocked on WAIT skips exception entry; the next state
                // fetches for whichever process switchProcess selected.
                if (blockedByWait()) {
                    return FETCH_DECODE;
                }
                // Decide if an exception or interrupt is to be handled:
                if (exceptions != 0 && prepareExceptionHandling()) {
                    // Exception entry saves RE in TEMP, moves SP to SSP at user level, clears DE,
                    // NP and IE, and pushes PC. HANDLE_EXCEPTION_1 then pushes the saved RE, and
                    // HANDLE_EXCEPTION_2 loads the vector. With IE clear, interrupts 0 to 3 are
                    // not taken inside the handler.
                    registerBank[INDEX_TEMP] = registerBank[INDEX_RE];
                    // The level test must come before NP is cleared below, and SP must switch
                    // before the push so PC lands on the system stack.
                    if (isUserProtectionLevel()) {
                        registerBank[INDEX_SP] = registerSSP;
                    }
                    registerBank[INDEX_RE] &= ~(FLAG_DE | FLAG_NP | FLAG_IE);
                    pushValue(registerPC);
                    return HANDLE_EXCEPTION_1;
                }
            }
            // Once execution has stopped, any pending GUI refresh is dropped and, when this module
            // is the master, other modules are suspended. Variable values are then re-read from
            // memory block by block before the processor halts.
            if (!executeProgram) {
                cancelGuiRefreshRequest();
                if (stepHasFinished || isPaused()) {
                    if (isCurrentSimulationMaster()) {
                        applicationController.suspendModulesWithToolBar(this);
                    }
                }
                if (isSimGuiVisible()) {
                    // Refresh the GUI on the Swing event thread:
                    SwingUtilities.invokeLater(() -> {
                        getSimGui().refreshGuiComponents(false);
                    });
                }
                // The variable refresh walks the blocks from index 0.
                currentBlockIndex = 0;
                return startRefreshingNextVariableOrHalt();
            } else {
                return FETCH_DECODE;
            }
        } else {
            return currentProcessorState;
        }
    }

    /**
     * Example: PC 0x0100 with a CALL (2 addresses) gives 0x0102, while an instruction with main
     * opcode 0xE counts 4 and gives 0x0104.
     */
    @Override
    public int getStepOverPauseAddress() {
        return registerPC + getNumberOfAddressesOfInstruction(instructionRegister);
    }

    /**
     * Checks alignment first, then that the control entry marks an instruction (low two bits 01).
     * Example with two parts per word: 0x0101 throws UnalignedFetchException, and an even address
     * whose entry is not 01 throws FetchException.
     */
    public int fetchInstruction(int address, boolean loadOnMiss) throws
            UnalignedFetchException, FetchException, CacheMissException {
        if (address % nWordParts != 0) throw new UnalignedFetchException();
        if (address < 0 || address >= addressControlArray.length ||
                (addressControlArray[address] & 0x3) != 0x1) throw new FetchException();
        // Always fetch instructions from the cache, whether there is a breakpoint or not!
        return busInterface.readValue(address, nWordParts, true, loadOnMiss);
    }

    /**
     * A read breaks when breakable is set, no data pause is pending, no step is running and the
     * control entry has both bits of 0x28; the address is then kept in pausedDataAddress.
     * Addresses whose low two control bits are not 00 are program items and are read with the
     * caller's cacheable choice. Any other address is read uncached, and a cacheable request then
     * throws CACHE_MISS_EXCEPTION, so the caller takes the value from the bus later.
     */
    public int readDataValue(int address, int nParts, boolean cacheable, boolean breakable)
            throws UnalignedDataAccessException, DataBreakpointException, CacheMissException {
        // Example: address 0x0203 with nParts 2 throws, while with nParts 1 every address passes.
        if (address % nParts != 0) throw new UnalignedDataAccessException();
        boolean programItem = false;
        if (address < addressControlArray.length) {
            if (breakable && pausedDataAddress == -1 && !stepMode &&
                    (addressControlArray[address] & 0x28) == 0x28 &&
                    (getTrueSimGui() == null || !getSimGui().shouldIgnoreBreakpoints())) {
                pausedDataAddress = address;
                throw DATA_BREAKPOINT_EXCEPTION;
            }
            programItem = (addressControlArray[address] & 0x3) != 0;
        }
        // A breakable access that gets past the breakpoint check clears the pending pause marker.
        if (breakable) {
            pausedDataAddress = -1;
        }
        if (programItem) {
            return busInterface.readValue(address, nParts, cacheable, true);
        } else {
            // Addresses outside the program are read without caching:
            busInterface.readValue(address, nParts, false, true);
            if (cacheable) {
                throw CACHE_MISS_EXCEPTION;
            } else {
                return 0;
            }
        }
    }

    /**
     * Writing over an instruction (low control bits 01) throws WriteCodeException. A write breaks
     * on both bits of 0x30 under the same conditions as a read. Program items may be written
     * through the cache, while other addresses and anything beyond the control array are written
     * uncached.
     */
    public void writeDataValue(int address, int value, int nParts, boolean cacheable)
            throws WriteCodeException, DataBreakpointException, UnalignedDataAccessException {
        if (address < addressControlArray.length) {
            if ((addressControlArray[address] & 0x3) == 0x1) {
                throw new WriteCodeException();
            }
            if (pausedDataAddress == -1 && !stepMode &&
                    (addressControlArray[address] & 0x30) == 0x30 &&
                    (getTrueSimGui() == null || !getSimGui().shouldIgnoreBreakpoints())) {
                pausedDataAddress = address;
                throw DATA_BREAKPOINT_EXCEPTION;
            }
            pausedDataAddress = -1;
            busInterface.writeValue(address, value, nParts, cacheable &&
                (addressControlArray[address] & 0x3) != 0);
        } else {
            pausedDataAddress = -1;
            busInterface.writeValue(address, value, nParts, false);
        }
    }

    @Override
    public void pollingOccurrenceHasHappened() {
        wakeup();
    }

    /**
     * Acts only when sleeping on an internal clock. Every WAIT-blocked process becomes runnable,
     * then the list is searched round-robin from the iterator for a process not blocked on a lock.
     * The first one found is restored, the clock restarts and the status becomes RUNNING. If every
     * process is lock-blocked, nothing changes and the processor keeps sleeping.
     */
    @Override
    public void wakeup() {
        if (sleeping && !isCurrentClockExternal()) {
            // Wakeup all WAIT blocked processes:
            for (ProcessContext processContext : processesList) {
                processContext.unblockOnWait();
            }
            boolean wrapAround = false;
            ProcessContext nextProcessContext;
            // Find the next process that is not blocked on a lock:
            do {
                if (!processesListIterator.hasNext()) {
                    // Restart the iterator by wrapping around:
                    processesListIterator = processesList.listIterator();
                    wrapAround = true;
                }
                // The inner loop advances until a candidate is free or the list ends; the outer
                // loop wraps to the head at most once.
                do {
                    nextProcessContext = processesListIterator.next();
                } while (nextProcessContext.isLockBlocked() && processesListIterator.hasNext());
            } while (nextProcessContext.isLockBlocked() && !wrapAround);
            if (!nextProcessContext.isLockBlocked()) {
                currentProcessContext = nextProcessContext;
                currentProcessContext.restoreContext();
                sleeping = false;
                startClock();
                setSimulationStatus(SimulationStatusInformation.SimulationStatus.RUNNING);
                if (isSimGuiVisible() && isGuiRefreshActive()) {
                    // Refresh the GUI on the Swing event thread:
                    SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
                }
            }
        }
    }

    /**
     * A WAIT_NOTIFIED process becomes runnable and continues. At an address whose control entry
     * has bit 0x80, a runnable process blocks only when the controller allows sleeping, the module
     * is running and the clock is internal. Either way it hands the processor to the next process
     * through switchProcess. Returns true only when the process blocked.
     */
    public boolean blockedByWait() throws DeadlockException {
        if (currentProcessContext.isWaitNotified()) {
            // Check if an asynchronous wake up has happened:
            currentProcessContext.setRunnable();
            return false;
        } else if (registerPC < addressControlArray.length &&
                (addressControlArray[registerPC] & 0x80) == 0x80) {
            if (currentProcessContext.isRunnable()) {
                // Sleep if the conditions allow it:
                boolean blocked = applicationController.maySleep() && isRunning() &&
                    !isClockExternal();
                if (blocked) {
                    currentProcessContext.blockOnWait();
                }
                switchProcess(false);
                return blocked;
            }
        }
        return false;
    }

    /**
     * Any read of an address whose control entry has bit 0x400 blocks the reading process until
     * some process writes that address. PC is rewound so the reading instruction runs again when
     * the process resumes. On that second run the process is LOCK_NOTIFIED, becomes runnable and
     * the read goes ahead. Negative or out-of-range addresses never block.
     */
    public boolean blockedByReadLock(int lockAddress) throws DeadlockException {
        if (currentProcessContext.isLockNotified()) {
            // Check if an asynchronous wake up has happened:
            currentProcessContext.setRunnable();
            return false;
        } else {
            boolean blocked = currentProcessContext.isRunnable() && lockAddress >= 0 &&
                lockAddress < addressControlArray.length && (addressControlArray[lockAddress] & 0x400) == 0x400;
            if (blocked) {
                registerPC = lastExecutedAddress; // To re-execute the LOCK instruction later
                currentProcessContext.blockOnReadLock(lockAddress);
                switchProcess(false);
            }
            return blocked;
        }
    }

    /**
     * A write to a lock address notifies every process blocked on that same address, and each
     * re-executes its read when next scheduled. Writes to other addresses do nothing.
     */
    public void checkWriteLock(int lockAddress) {
        if (lockAddress >= 0 && lockAddress < addressControlArray.length &&
                (addressControlArray[lockAddress] & 0x400) == 0x400) {
            for (ProcessContext processContext : processesList) {
                processContext.unblockOnWriteLock(lockAddress);
            }
        }
    }

    /**
     * Terminates the current process (if the flag is raised) and switches the process context by:
     * 1) If requested, removing the current process from the list (its registers are not saved);
     * otherwise saving the current context; 2) restoring the context of the next process that is
     * not blocked. If all processes are blocked, the first process blocked on WAIT becomes the
     * current one and the processor sleeps.
     * @param terminateProcess true if the current process is being ended
     * @return true if a new different process could be found to run, false otherwise
     * @throws DeadlockException if a process deadlock has been found
     */
    public boolean switchProcess(boolean terminateProcess) throws DeadlockException {
        // The time-slice count restarts for whichever process runs next.
        nInstructionsTimeSlice = 0;
        int previousPID = currentProcessContext.getPID();
        // While sleeping, the live registers are the ones just restored from a WAIT-blocked
        // process, and they are neither saved nor removed here.
        if (!sleeping) {
            if (terminateProcess) {
                // Remove the terminated current process
                int currentIndex = processesList.indexOf(currentProcessContext);
                // The iterator is placed at the removed index, so the search starts at the process
                // that followed the terminated one. Example: removing P1 from [P0, P1, P2] leaves
                // [P0, P2], and the search starts at P2.
                processesList.remove(currentIndex);
                processesListIterator = processesList.listIterator(currentIndex);
            } else {
                currentProcessContext.saveContext();
            }
        }
        boolean wrapAround = false;
        ProcessContext nextProcessContext;
        // Round-robin search for a process that is neither lock-blocked nor WAIT-blocked, wrapping
        // to the head at most once.
        do {
            if (!processesListIterator.hasNext()) {
                // Restart the iterator by wrapping around:
                processesListIterator = processesList.listIterator();
                wrapAround = true;
            }
            do {
                nextProcessContext = processesListIterator.next();
            } while (nextProcessContext.isBlocked() && processesListIterator.hasNext());
        } while (nextProcessContext.isBlocked() && !wrapAround);
        if (!nextProcessContext.isBlocked()) {
            currentProcessContext = nextProcessContext;
            currentProcessContext.restoreContext();
            // Return true only if this process has changed:
            return currentProcessContext.getPID() != previousPID;
        } else {
            // Sleep on the first process blocked on WAIT:
            for (ProcessContext processContext : processesList) {
                // The sleeping processor resumes through wakeup, which makes every WAIT-blocked
                // process runnable again.
                if (processContext.isWaitBlocked()) {
                    currentProcessContext = processContext;
                    currentProcessContext.restoreContext();
                    sleep();
                    return false;
                }
            }
            // If all processes are lock blocked, the program is in deadlock:
            throw DEADLOCK_EXCEPTION;
        }
    }

    /**
     * Records the initial SP for the process that starts at this address. A later CALL to that
     * address passes it to the new ProcessContext, so pushes and pops work before the process sets
     * SP itself.
     */
    public void addProcessInitialSP(int address, int initialSP) {
        processInitialSPHashMap.put(address, initialSP);
    }

    /**
     * Pushes a value.
     * @param value the 16-bit value to be pushed
     * @throws SystemPrivilegeException in case of a system protection instruction or a system-level
     *         register is being used in user mode
     * @throws StackProtectionException if stack protection is on and the SP is outside the valid
     *         area
     * @throws WriteCodeException if a PUSH instruction attempts to overwrite an existent
     *         instruction
     * @throws DataBreakpointException if a data breakpoint is found when writing the data
     * @throws UnalignedDataAccessException if an unaligned address for write access is provided
     * @throws UninitializedSPException if the current process uses the stack without having
     *         initialized the SP (Stack Pointer) register
     */
    public void pushValue(int value) throws SystemPrivilegeException, StackProtectionException,
            WriteCodeException, DataBreakpointException, UnalignedDataAccessException,
            UninitializedSPException {
        // An initial SP of -1 means that the current process has not yet initialized SP:
        if (currentProcessContext.getInitialSP() == -1) {
            throw UNINITIALIZED_SP_EXCEPTION;
        }
        // Pre-decrements by one word: SP 0x1000 writes the value at 0x0FFE and leaves SP at
        // 0x0FFE. The new SP must lie inside the control array and, with stack protection on, be
        // marked as stack (low control bits 11).
        int newSP = registerBank[INDEX_SP] - 2;
        if (newSP < 0 || newSP >= addressControlArray.length ||
                (stackProtectionOn && (addressControlArray[newSP] & 0x3) != 0x3)) {
            throw new StackProtectionException();
        }
        // Push data to the stack:
        setRegister(INDEX_SP, newSP);
        writeDataValue(newSP, value, 2, true);
    }

    /**
     * Pops (takes off) the value from the stack.
     * @return the 16-bit value taken off from the stack
     * @throws StackProtectionException if the protect bit is raised and the SP is outside the valid
     *         stack area
     * @throws SystemPrivilegeException in case of a system protection instruction or a system-level
     *         register is being used in user mode
     * @throws UnalignedDataAccessException if an unaligned address for read access is provided
     * @throws DataBreakpointException if a data breakpoint is found when reading the data
     * @throws CacheMissException if the value has to be read from memory
     * @throws UninitializedSPException if the current process uses the stack without having
     *         initialized the SP (Stack Pointer) register
     */
    public int popValue() throws StackProtectionException, SystemPrivilegeException,
            UnalignedDataAccessException, DataBreakpointException, CacheMissException,
            UninitializedSPException {
        // An initial SP of -1 means that the current process has not yet initialized SP:
        if (currentProcessContext.getInitialSP() == -1) {
            throw UNINITIALIZED_SP_EXCEPTION;
        }
        // Post-increments: reads the word at SP, then adds 2, so SP 0x0FFE returns the word at
        // 0x0FFE and leaves SP at 0x1000.
        int currentSP = registerBank[INDEX_SP];
        if (stackProtectionOn && currentSP >= 0 && currentSP <
                addressControlArray.length && stackProtectionOn &&
                (addressControlArray[currentSP] & 0x3) != 0x3) {
            throw new StackProtectionException();
        }
        try {
            int poppedValue = readDataValue(currentSP, 2, true, false);
            setRegister(INDEX_SP, currentSP + 2);
            return poppedValue;
        } catch (CacheMissException e) {
            // On a cache miss SP is still advanced, so the follow-up states only have to take the
            // value from the bus.
            setRegister(INDEX_SP, currentSP + 2);
            throw CACHE_MISS_EXCEPTION;
        }
    }

    @Override
    public void beginPauseRequest(PauseOperationEvent request) {
        super.beginPauseRequest(request);
    }

    @Override
    public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success) {
        super.whenPauseRequestFinishes(request, success);
    }

    @Override
    public void beginSuspendRequest(SuspendOperationEvent request) {
        super.beginSuspendRequest(request);
    }

    @Override
    public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success) {
        super.whenSuspendRequestFinishes(request, success);
    }

    @Override
    public void beginStopRequest(StopOperationEvent request) {
        super.beginStopRequest(request);
    }

    @Override
    public void whenStopRequestFinishes(StopOperationEvent request, boolean success) {
        super.whenStopRequestFinishes(request, success);
    }

    /**
     * Fills the 256-entry table indexed by bits 15-8 of the instruction word. Every slot first
     * throws InvalidOpcodeException, and then the defined encodings overwrite their slots. Each
     * handler runs with PC already past the instruction and returns the next state, normally
     * FETCH_DECODE.
     */
    protected void initInstructionArray() {
        instructions = new ProcessorStateOrInstruction[0x100];
        // Initialize all the possible instructions to be the "invalid operation code" dummy
        // instruction:
        ProcessorStateOrInstruction invalidOpcode = () -> {
            throw new InvalidOpcodeException();
        };
        for (int i = 0; i < 0x100; i++) {
            instructions[i] = invalidOpcode;
        }

        // Opcodes 0x50-0x5D are arithmetic: the destination is in bits 7-4, and the source
        // register or 4-bit signed constant is in bits 3-0. Flags are updated except when the
        // destination is RE, so the written value is the whole of RE.
        int i = 0x50;
        instructions[i + 0] = () -> {
            setRegister(operand7_4, sum(registerBank[operand7_4], registerBank[operand3_0],
                0, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // ADD register
        // Example: field 0xF extends to 0xFFFF (-1), so R1 = 5 gives 4 with C set from bit 16 of
        // 0x10004.
        instructions[i + 1] = () -> {
            setRegister(operand7_4, sum(registerBank[operand7_4], extendsConst(operand3_0, S4),
                0, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // ADD constant
        // The carry-in is the current C flag.
        instructions[i + 2] = () -> {
            setRegister(operand7_4, sum(registerBank[operand7_4], registerBank[operand3_0],
                (registerBank[INDEX_RE] & FLAG_C) == 0 ? 0 : 1, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // ADD with carry
        instructions[i + 3] = () -> {
            setRegister(operand7_4, sub(registerBank[operand7_4], registerBank[operand3_0],
                0, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // SUB register
        instructions[i + 4] = () -> {
            setRegister(operand7_4, sub(registerBank[operand7_4], extendsConst(operand3_0, S4),
                0, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // SUB constant
        instructions[i + 5] = () -> {
            setRegister(operand7_4, sub(registerBank[operand7_4], registerBank[operand3_0],
                (registerBank[INDEX_RE] & FLAG_C) == 0 ? 0 : 1, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // SUB with borrow
        // CMP keeps only the flags and always updates them, even when the first operand is RE.
        instructions[i + 6] = () -> {
            sub(registerBank[operand7_4], registerBank[operand3_0], 0, true);
            return FETCH_DECODE;
        }; // CMP register
        instructions[i + 7] = () -> {
            sub(registerBank[operand7_4], extendsConst(operand3_0, S4), 0, true);
            return FETCH_DECODE;
        }; // CMP constant
        instructions[i + 8] = () -> {
            // Both operands are sign-extended before multiplying, and only the low 16 bits reach
            // the register. Example: 0xFFFE (-2) times 3 gives -6, stored as 0xFFFA.
            int result = mul(signed(registerBank[operand7_4]), signed(registerBank[operand3_0]));
            setRegister(operand7_4, result & 0xFFFF);
            return FETCH_DECODE;
        }; // MUL
        instructions[i + 9] = () -> {
            // The divisor test comes before any register change, so a Div0Exception leaves the
            // destination untouched.
            if (registerBank[operand3_0] == 0) {
                throw new Div0Exception();
            }
            int result = div(registerBank[operand7_4], registerBank[operand3_0]);
            setRegister(operand7_4, result);
            return FETCH_DECODE;
        }; // DIV
        instructions[i + 10] = () -> {
            if (registerBank[operand3_0] == 0) {
                throw new Div0Exception();
            }
            setRegister(operand7_4, remainder(registerBank[operand7_4], registerBank[operand3_0]));
            return FETCH_DECODE;
        }; // REM
        instructions[i + 11] = () -> {
            // NEG is computed as 0 minus the register, so 1 gives 0xFFFF with C set.
            setRegister(operand7_4, sub(0, registerBank[operand7_4], 0, operand7_4 != INDEX_RE));
            return FETCH_DECODE;
        }; // NEG
        // Shifts right by 0 to 15 places, keeping the sign. C is the last bit shifted out (bit n-1
        // of the old value) and is left alone when n is 0. Example: 0x8003 shifted by 1 gives
        // 0xC001 with C set.
        instructions[i + 12] = () -> {
            int a = registerBank[operand7_4];
            setRegister(operand7_4, logicalFlags((signed(registerBank[operand7_4]) >> operand3_0) &
                0xFFFF));
            if (operand3_0 > 0) {
                if ((a & (1 << (operand3_0 - 1))) != 0) {
                    registerBank[INDEX_RE] |= FLAG_C;
                } else {
                    registerBank[INDEX_RE] &= ~FLAG_C;
                }
            }
            return FETCH_DECODE;
        }; // SAR
        // Arithmetic shift left by n: C is bit 16 of the widened result, the last bit shifted out.
        // V is clear only when every bit shifted out equals the new bit 15. Example: 0x4000
        // shifted by 1 gives 0x8000 with V set, since a 0 left while bit 15 became 1.
        instructions[i + 13] = () -> {
            int result = registerBank[operand7_4] << operand3_0;
            int a = (1 << operand3_0) - 1;
            setRegister(operand7_4, logicalFlags(result & 0xffff));
            if (operand3_0 > 0) {
                if ((result & 0x10000) != 0) {
                    registerBank[INDEX_RE] |= FLAG_C;
                } else {
                    registerBank[INDEX_RE] &= ~FLAG_C;
                }
            }
            if ((result & 0x8000) != 0) {
                if (((result >> 16) & a) == a) {
                    registerBank[INDEX_RE] &= ~FLAG_V;
                } else {
                    registerBank[INDEX_RE] |= FLAG_V;
                }
            } else if (result >> 16 != 0) {
                registerBank[INDEX_RE] |= FLAG_V;
            } else {
                registerBank[INDEX_RE] &= ~FLAG_V;
            }
            return FETCH_DECODE;
        }; // arithmetic shift left
        // Opcodes 0x60-0x6F cover logical operations, bit operations, shifts and rotates. Logical
        // results update only Z and N.
        i = 0x60;
        instructions[i + 0] = () -> {
            // When the destination is RE, the AND result becomes the new RE and no flags are
            // recomputed; OR, NOT and XOR below follow the same rule.
            setRegister(operand7_4, registerBank[operand7_4] & registerBank[operand3_0]);
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
            }
            return FETCH_DECODE;
        }; // AND
        instructions[i + 1] = () -> {
            setRegister(operand7_4, registerBank[operand7_4] | registerBank[operand3_0]);
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
            }
            return FETCH_DECODE;
        }; // OR
        instructions[i + 2] = () -> {
            setRegister(operand7_4, ~registerBank[operand7_4] & 0xffff);
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
            }
            return FETCH_DECODE;
        }; // NOT
        instructions[i + 3] = () -> {
            setRegister(operand7_4, registerBank[operand7_4] ^ registerBank[operand3_0]);
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
            }
            return FETCH_DECODE;
        }; // XOR
        instructions[i + 4] = () -> {
            logicalFlags(registerBank[operand7_4] & registerBank[operand3_0]);
            return FETCH_DECODE;
        }; // TEST
        // Tests bit n of the register: Z set means that bit is 0.
        instructions[i + 5] = () -> {
            logicalFlags(registerBank[operand7_4] & (1 << operand3_0));
            return FETCH_DECODE;
        }; // test bit
        // Registers below RE are changed directly, and Z and N follow the new value. For RE, BTE
        // and TEMP no flags are computed, and user level may only touch bits 0 to 3 of RE.
        instructions[i + 6] = () -> {
            int bitToSet = 1 << operand3_0;
            if (operand7_4 < INDEX_RE) {
                registerBank[operand7_4] |= bitToSet;
                logicalFlags(registerBank[operand7_4]);
            } else {
                if (isUserProtectionLevel() && (operand7_4 > INDEX_RE ||
                        operand3_0 > Globals.log2floor(FLAG_V))) {
                    throw new SystemPrivilegeException();
                } else {
                    // Entering user protection level switches SP to USP:
                    if (operand7_4 == INDEX_RE && bitToSet == FLAG_NP) {
                        registerBank[INDEX_SP] = registerUSP;
                    }
                    registerBank[operand7_4] |= bitToSet;
                }
            }
            return FETCH_DECODE;
        }; // set bit
        instructions[i + 7] = () -> {
            int bitToClear = ~(1 << operand3_0);
            if (operand7_4 < INDEX_RE) {
                registerBank[operand7_4] &= bitToClear;
                logicalFlags(registerBank[operand7_4]);
            } else {
                if (isUserProtectionLevel() && (operand7_4 > INDEX_RE ||
                        operand3_0 > Globals.log2floor(FLAG_V))) {
                    throw new SystemPrivilegeException();
                } else {
                    registerBank[operand7_4] &= bitToClear;
                }
            }
            return FETCH_DECODE;
        }; // clear bit
        instructions[i + 8] = () -> {
            int bitToComplement = 1 << operand3_0;
            if (operand7_4 < INDEX_RE) {
                registerBank[operand7_4] ^= bitToComplement;
                logicalFlags(registerBank[operand7_4]);
            } else {
                if (isUserProtectionLevel() && (operand7_4 > INDEX_RE ||
                        operand3_0 > Globals.log2floor(FLAG_V))) {
                    throw new SystemPrivilegeException();
                }
                if (operand7_4 == INDEX_RE && bitToComplement == FLAG_NP) {
                    registerBank[INDEX_SP] = registerUSP;
                }
                registerBank[operand7_4] ^= bitToComplement;
            }
            return FETCH_DECODE;
        }; // complement bit
        // Logical shift right by n: the value sits in bits 16-31 of a long, so the bits shifted
        // out land below bit 16, and C is bit 15, the last one out. Example: 0x0003 shifted by 1
        // gives 0x0001 with C set.
        instructions[i + 9] = () -> {
            long a = ((long) registerBank[operand7_4] << 16);
            long result = a >> operand3_0;
            setRegister(operand7_4, (int) (result >> 16));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x8000) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // logical shift right
        // Logical shift left by n in a long; C is bit 16, the last bit shifted out. Example:
        // 0x8001 shifted by 1 gives 0x0002 with C set.
        instructions[i + 10] = () -> {
            long result = ((long) registerBank[operand7_4]) << operand3_0;
            setRegister(operand7_4, (int) (result & 0x0FFFF));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x10000) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // logical shift left
        // Bits 7-4 select the RE flag operation. The user-level limit in setREBit leaves only the
        // C cases (5, 0xC, 0xE) usable at user level, and 0xF does nothing.
        instructions[i + 11] = () -> {
            switch (operand7_4) {
                case 0x0: setREBit(8); break; // set IE
                case 0x1: setREBit(9); break; // set IE0
                case 0x2: setREBit(10); break; // set IE1
                case 0x3: setREBit(11); break; // set IE2
                case 0x4: setREBit(12); break; // set IE3
                case 0x5: setREBit(2); break; // set C
                case 0x6: setREBit(13); break; // set DE
                case 0x7: clearREBit(8); break; // clear IE
                case 0x8: clearREBit(9); break; // clear IE0
                case 0x9: clearREBit(10); break; // clear IE1
                case 0xA: clearREBit(11); break; // clear IE2
                case 0xB: clearREBit(12); break; // clear IE3
                case 0xC: clearREBit(2); break; // clear C
                case 0xD: clearREBit(13); break; // clear DE
                case 0xE: complementREBit(2); break; // complement C
            }
            return FETCH_DECODE;
        }; // RE flag operations
        // Rotate right by n: two copies of the value side by side let the bits shifted out
        // re-enter at the top, and C is the new bit 15. Example: 0x0001 rotated by 1 gives 0x8000
        // with C set.
        instructions[i + 12] = () -> {
            long a = ((long) registerBank[operand7_4] << 16) | registerBank[operand7_4];
            long result = a >> operand3_0;
            setRegister(operand7_4, (int) (result & 0xFFFF));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x8000) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // rotate right
        // Rotate left by n is done as a right shift of the doubled value by 16 - n, and C is the
        // new bit 0. Example: 0x8000 rotated by 1 gives 0x0001 with C set.
        instructions[i + 13] = () -> {
            long a = ((long) registerBank[operand7_4] << 16) | registerBank[operand7_4];
            long result = a >> (16 - operand3_0);
            setRegister(operand7_4, (int) (result & 0xFFFF));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x1) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // rotate left
        // Rotate right through carry over 17 bits: two copies of the value sit 17 bits apart, with
        // the old C in bit 16 between them, and C becomes bit 16 of the result. Example: 0x0001
        // with C clear rotated by 1 gives 0x0000 with C set.
        instructions[i + 14] = () -> {
            long a = ((long) registerBank[operand7_4] << 17) | registerBank[operand7_4];
            if ((registerBank[INDEX_RE] & FLAG_C) != 0) {
                a = a | 0x10000;
            }
            long result = a >> operand3_0;
            setRegister(operand7_4, (int) (result & 0x0FFFF));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x10000) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // rotate right through carry
        // Rotate left through carry: the value sits in bits 16-31, the old C in bit 15 and the
        // value's upper 15 bits below that. After shifting, bits 16-31 are the result and bit 32
        // is the new C. Example: 0x8000 with C clear rotated by 1 gives 0x0000 with C set, and
        // 0x0000 with C set gives 0x0001.
        instructions[i + 15] = () -> {
            long a = ((long) registerBank[operand7_4] << 16) | (registerBank[operand7_4] >> 1);
            if ((registerBank[INDEX_RE] & FLAG_C) != 0) {
                a = a | 0x8000;
            }
            long result = a << operand3_0;
            setRegister(operand7_4, (int) ((result >> 16) & 0x0FFFF));
            if (operand7_4 != INDEX_RE) {
                logicalFlags(registerBank[operand7_4]);
                if (operand3_0 > 0) {
                    if ((result & 0x100000000L) != 0) {
                        registerBank[INDEX_RE] |= FLAG_C;
                    } else {
                        registerBank[INDEX_RE] &= ~FLAG_C;
                    }
                }
            }
            return FETCH_DECODE;
        }; // rotate left through carry

        // MOVL
        ProcessorStateOrInstruction moveLowByte = () -> {
            // MOVL writes the sign-extended 8-bit constant, then looks at the next word. If that
            // word is a MOVH (0xD) or an absolute load or store (0xE, 0xF), it runs in the same
            // cycle, so the pair acts as one 16-bit operation. The initial SP is captured first
            // because writing SP may record the low-byte value as the initial SP.
            currentProcessContextInitialSP = currentProcessContext.getInitialSP();
            int registerIndex = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            setRegister(registerIndex, extendsConst(operand7_0, S8));
            try {
                // Fetch the next instruction to check whether it is executed right away:
                instructionRegister = fetchInstruction(registerPC, true);
                // Let a following MOVH set the initial SP of a process whose SP was still
                // uninitialized:
                int nextMainOpcode = AssemblyInstruction.getOpcodeBits15_12(instructionRegister);
                if (nextMainOpcode == 0xD && currentProcessContextInitialSP == -1 &&
                        registerIndex == INDEX_SP) {
                    // Resetting to -1 lets the MOVH write record the full 16-bit SP as the initial
                    // SP instead of the low byte alone.
                    currentProcessContext.resetInitialSP();
                }
                if (nextMainOpcode == 0xD || nextMainOpcode == 0xE || nextMainOpcode == 0xF) {
                    // Only operand7_0 is refreshed for the fused instruction; the 0xD, 0xE and 0xF
                    // handlers read only that and bits 11-8. lastExecutedAddress stays at the
                    // MOVL.
                    operand7_0 = instructionRegister & 0xFF;
                    registerPC += 2;
                    return instructions[instructionRegister >>> 8].execute();
                }
                return FETCH_DECODE;
            } catch (FetchException e) {
                // A following word that is not an instruction is left for the normal fetch to
                // report.
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Finish the check once the next instruction has been read from memory:
                return POST_MOVL;
            }
        };
        i = 0xC0;
        // All 16 opcodes of MOVL (one per destination register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = moveLowByte;
        }

        ProcessorStateOrInstruction moveHighByte = () -> {
            // MOVH replaces the high byte and keeps the low one: R2 = 0x0034 with operand 0x12
            // gives 0x1234.
            setRegister(AssemblyInstruction.getOpcodeBits11_8(instructionRegister), (operand7_0 << 8) |
                (registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)] & 0x00FF));
            return FETCH_DECODE;
        };

        i = 0xD0;
        // All 16 opcodes of MOVH (one per destination register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = moveHighByte;
        }

        // Opcode 0xE loads the word at a 16-bit address whose high byte is this operand and whose
        // low byte comes from TEMP, such as one left there by a MOVL to TEMP. Example: TEMP 0x0034
        // with operand 0x12 reads address 0x1234.
        ProcessorStateOrInstruction moveLoadImmediate = () -> {
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            int address = (operand7_0 << 8) | (registerBank[INDEX_TEMP] & 0x00FF);
            // A lock address blocks here, before any read is issued.
            if (blockedByReadLock(address)) {
                return FETCH_DECODE;
            }
            try {
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };
        i = 0xE0;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = moveLoadImmediate;
        }

        ProcessorStateOrInstruction moveStoreImmediate = () -> {
            // Opcode 0xF stores, forming the address the same way as the 0xE load. The write then
            // notifies processes waiting on this address if it is a lock.
            int address = (operand7_0 << 8) | (registerBank[INDEX_TEMP] & 0x00FF);
            writeDataValue(address,
                registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)], 2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        i = 0xF0;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = moveStoreImmediate;
        }

        // Opcode 0x7 loads with an offset: the 4-bit signed field is doubled into a word offset.
        // Example: R3 = 0x2000 with field 0xF (-1) gives address 0x1FFE.
        ProcessorStateOrInstruction loadWithOffset = () -> {
            int address = (registerBank[operand7_4] + ((extendsConst(operand3_0, S4) << 1) &
                0xFFFF)) & 0xFFFF;
            if (blockedByReadLock(address)) {
                return FETCH_DECODE;
            }
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            try {
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };
        i = 0x70;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = loadWithOffset;
        }

        // Opcode 0x8 loads from the sum of two registers; that sum is not masked to 16 bits.
        ProcessorStateOrInstruction loadWithTwoRegisters = () -> {
            int address = registerBank[operand7_4] + registerBank[operand3_0];
            if (blockedByReadLock(address)) {
                return FETCH_DECODE;
            }
            registerToWrite = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            try {
                setRegister(registerToWrite, readDataValue(address, 2, true, true));
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return MOVE_DATA_WORD_FROM_MEMORY;
            }
        };
        i = 0x80;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = loadWithTwoRegisters;
        }

        // Opcode 0x9 stores, using the same doubled-offset address as the 0x7 load.
        ProcessorStateOrInstruction storeWithOffset = () -> {
            int address = (registerBank[operand7_4] + ((extendsConst(operand3_0, S4) << 1) &
                    0xFFFF)) & 0xFFFF;
            writeDataValue(address, registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)],
                    2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        i = 0x90;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = storeWithOffset;
        }

        // Opcode 0xA stores to the sum of two registers.
        ProcessorStateOrInstruction storeWithTwoRegisters = () -> {
            int address = registerBank[operand7_4] + registerBank[operand3_0];
            writeDataValue(address, registerBank[AssemblyInstruction.getOpcodeBits11_8(instructionRegister)],
                2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        i = 0xA0;
        // All 16 opcodes of this instruction (one per register):
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = storeWithTwoRegisters;
        }

        // Opcodes 0xB0-0xBD cover byte access, register moves, auxiliary and USP access, swaps and
        // stack operations.
        i = 0xB0;
        // A byte read uses one part, so every address is aligned. On a miss, READ_BYTE completes
        // the read, and extendSign tells it whether to sign-extend.
        instructions[i + 0] = () -> {
            registerToWrite = operand7_4;
            extendSign = false;
            try {
                setRegister(registerToWrite, readDataValue(registerBank[operand3_0],
                    1, true, true));
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return READ_BYTE;
            }
        }; // read byte
        instructions[i + 1] = () -> {
            writeDataValue(registerBank[operand7_4], registerBank[operand3_0], 1, true);
            return FETCH_DECODE;
        }; // write byte
        instructions[i + 2] = () -> {
            registerToWrite = operand7_4;
            try {
                setRegister(registerToWrite, extendsConst(readDataValue(registerBank[operand3_0],
                    1, true, true), S8));
                extendSign = false;
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                extendSign = true;
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return READ_BYTE;
            }
        }; // read sign-extended byte
        instructions[i + 3] = () -> {
            setRegister(operand7_4, registerBank[operand3_0]);
            return FETCH_DECODE;
        }; // move register
        // The auxiliary registers and USP are reachable only at system level.
        instructions[i + 4] = () -> {
            if (isUserProtectionLevel()) throw new SystemPrivilegeException();
            setAuxiliaryRegister(operand7_4, registerBank[operand3_0]);
            return FETCH_DECODE;
        }; // write auxiliary register
        instructions[i + 5] = () -> {
            if (isUserProtectionLevel()) throw new SystemPrivilegeException();
            setRegister(operand7_4, getAuxiliaryRegister(operand3_0));
            return FETCH_DECODE;
        }; // read auxiliary register
        instructions[i + 6] = () -> {
            if (isUserProtectionLevel()) throw new SystemPrivilegeException();
            setRegister(operand7_4, registerUSP);
            return FETCH_DECODE;
        }; // read USP
        instructions[i + 7] = () -> {
            if (isUserProtectionLevel()) throw new SystemPrivilegeException();
            registerUSP = registerBank[operand3_0];
            return FETCH_DECODE;
        }; // write USP
        // TEMP holds the first register's old value during the swap and still holds it afterwards.
        instructions[i + 8] = () -> {
            registerBank[INDEX_TEMP] = registerBank[operand7_4];
            setRegister(operand7_4, registerBank[operand3_0]);
            setRegister(operand3_0, registerBank[INDEX_TEMP]);
            return FETCH_DECODE;
        }; // swap registers
        // Swaps a register with the word at the address held in the register of bits 3-0. The
        // memory value goes to the register and to TEMP, and the old register value goes to
        // memory. A lock address blocks first; after a miss, SWAP_DATA_WITH_MEM finishes both
        // halves.
        instructions[i + 9] = () -> {
            if (blockedByReadLock(registerBank[operand3_0])) {
                return FETCH_DECODE;
            }
            registerToWrite = operand7_4;
            try {
                int originalRegisterValue = registerBank[registerToWrite];
                setRegister(registerToWrite, readDataValue(registerBank[operand3_0], 2, true, true));
                // Keep the value loaded from memory in the TEMP register:
                registerBank[INDEX_TEMP] = registerBank[registerToWrite];
                int address = registerBank[AssemblyInstruction.getOperandBits3_0(instructionRegister)];
                writeDataValue(address, originalRegisterValue, 2, true);
                checkWriteLock(address);
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return SWAP_DATA_WITH_MEM;
            }
        }; // swap register with memory
        instructions[i + 10] = () -> {
            pushValue(registerBank[operand7_4]);
            return FETCH_DECODE;
        }; // push
        // On a miss SP has already moved, and READ_WORD_FROM_MEMORY writes the bus value to
        // registerToWrite.
        instructions[i + 11] = () -> {
            try {
                setRegister(operand7_4, popValue());
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                registerToWrite = operand7_4;
                return READ_WORD_FROM_MEMORY;
            }
        }; // pop
        // Pushes R0 here and R1 to RL in PUSH_NEXT_REG, one per clock edge, so RL ends up on top
        // of the stack.
        instructions[i + 12] = () -> {
            registerToWrite = 0;
            pushValue(registerBank[registerToWrite]);
            return PUSH_NEXT_REG;
        }; // push R0 to RL
        // Pops in reverse order, RL down to R0, to undo the push. A miss resumes in POP_NEXT_REG
        // with registerToWrite still naming the register whose value is on the bus.
        instructions[i + 13] = () -> {
            registerToWrite = INDEX_RL;
            try {
                while (registerToWrite >= 0) {
                    setRegister(registerToWrite, popValue());
                    registerToWrite--;
                }
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return POP_NEXT_REG;
            }
        }; // pop RL to R0

        // Opcodes 0x10-0x1F are conditional relative branches. PC already points past the branch,
        // and the 8-bit signed offset counts words. Example: PC 0x0102 with offset 0xFE (-2) gives
        // 0x0102 + 0x1FFFC, masked to 0x00FE.
        i = 0x10;

        instructions[i + 0] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_Z) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brz
        instructions[i + 1] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_Z) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brnz
        instructions[i + 2] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_N) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brn
        instructions[i + 3] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_N) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brnn
        instructions[i + 8] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_V) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brv
        instructions[i + 9] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_V) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brnv
        instructions[i + 6] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_C) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brc
        instructions[i + 7] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_C) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brnc
        // brp is taken when neither Z nor N is set, that is, when the last result was above zero.
        instructions[i + 4] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_Z) == 0 && (registerBank[INDEX_RE] & FLAG_N) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brp
        instructions[i + 5] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_Z) != 0 || (registerBank[INDEX_RE] & FLAG_N) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brnp
        instructions[i + 10] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_A) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // bra
        instructions[i + 11] = () -> {
            if ((registerBank[INDEX_RE] & FLAG_A) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brna
        // brlt is the signed less-than test after a compare: N differs from V. Example: CMP
        // 0x8000, 1 sets V and leaves N clear, so -32768 < 1 takes the branch.
        instructions[i + 12] = () -> {
            int afN = (registerBank[INDEX_RE] & FLAG_N) != 0 ? 1 : 0;
            int afV = (registerBank[INDEX_RE] & FLAG_V) != 0 ? 1 : 0;
            if ((afN ^ afV) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brlt
        // brle adds Z to the brlt test; brgt and brge below are the negations of brle and brlt.
        instructions[i + 13] = () -> {
            int afN = (registerBank[INDEX_RE] & FLAG_N) != 0 ? 1 : 0;
            int afV = (registerBank[INDEX_RE] & FLAG_V) != 0 ? 1 : 0;
            int afZ = (registerBank[INDEX_RE] & FLAG_Z) != 0 ? 1 : 0;
            if ((afN ^ afV | afZ) != 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brle
        instructions[i + 14] = () -> {
            int afN = (registerBank[INDEX_RE] & FLAG_N) != 0 ? 1 : 0;
            int afV = (registerBank[INDEX_RE] & FLAG_V) != 0 ? 1 : 0;
            int afZ = (registerBank[INDEX_RE] & FLAG_Z) != 0 ? 1 : 0;
            if ((afN ^ afV | afZ) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brgt
        instructions[i + 15] = () -> {
            int afN = (registerBank[INDEX_RE] & FLAG_N) != 0 ? 1 : 0;
            int afV = (registerBank[INDEX_RE] & FLAG_V) != 0 ? 1 : 0;
            if ((afN ^ afV) == 0) {
                registerPC = (registerPC + (2) * extendsConst(operand7_0, S8)) & 0xFFFF;
            }
            return FETCH_DECODE;
        }; // brge
        // Opcodes 0x20-0x2F are a relative jump whose 12-bit signed word offset spans bits 11-0,
        // so all 16 slots share one handler. Example: field 0xFFF is -1 word, which goes back 2
        // addresses from the updated PC.
        i = 0x20;
        ProcessorStateOrInstruction jump = () -> {
            registerPC = (registerPC + (2) * extendsConst(instructionRegister & 0x0FFF, S12)) & 0xFFFF;
            return FETCH_DECODE;
        };
        // All 16 opcodes of the unconditional relative jump:
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = jump;
        }

        // A target whose control entry has bit 0x100 does not jump. Instead, a new process is
        // inserted at the iterator position, starting at the target with its registered initial SP
        // or -1, and the caller continues at the next instruction. Any other target pushes the
        // return address and jumps.
        ProcessorStateOrInstruction call = () -> {
            int targetAddress = (registerPC + (2) * extendsConst(instructionRegister & 0x0FFF,
                S12)) & 0xFFFF;
            if (targetAddress >= 0 && targetAddress < addressControlArray.length &&
                    (addressControlArray[targetAddress] & 0x100) == 0x100) {
                // A call to a process start address spawns a new process:
                lastPID++;
                Integer initialSP;
                processesListIterator.add(new ProcessContext(lastPID, targetAddress,
                    (initialSP = processInitialSPHashMap.get(targetAddress)) == null ? -1 :
                        initialSP, getProgramTableModel().getCompiledProgram().
                    getLabelByAddress(targetAddress)));
            } else {
                // Save the program counter pointer to the stack:
                pushValue(registerPC);
                registerPC = targetAddress;
            }
            return FETCH_DECODE;
        };
        i = 0x30;
        // All 16 opcodes of the relative CALL:
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = call;
        }

        // CALLF keeps the return address in RL instead of on the stack, so a nested CALLF
        // overwrites it.
        ProcessorStateOrInstruction callf = () -> {
            // Save the program counter pointer to the link (RL or R11) register:
            registerBank[INDEX_RL] = registerPC;
            registerPC = (registerPC + (2) * extendsConst(instructionRegister & 0x0FFF, S12)) & 0xFFFF;
            return FETCH_DECODE;
        };
        // All 16 opcodes of the relative CALLF:
        i = 0x40;
        for (int j = 0; j < 0x10; j++) {
            instructions[i + j] = callf;
        }

        // Misc. opcodes:
        i = 0x0;

        instructions[i + 0] = () -> FETCH_DECODE; // nop

        // INT n: at user level, numbers below 32 throw SystemPrivilegeException, and other numbers
        // switch SP to SSP first. RE is saved in TEMP and cleared entirely, and PC is pushed. The
        // shared exception-entry states then push RE and load vector n from BTE + 2n.
        instructions[i + 1] = () -> {
            if (isUserProtectionLevel()) {
                if (operand7_0 < 32) {
                    throw new SystemPrivilegeException();
                }
                registerBank[INDEX_SP] = registerSSP;
            }
            registerBank[INDEX_TEMP] = registerBank[INDEX_RE];
            registerBank[INDEX_RE] = 0;
            pushValue(registerPC);
            exceptionRequested = operand7_0;
            return HANDLE_EXCEPTION_1;
        }; // INT 8-bit

        // Follows the same process-spawning rule as the relative CALL, with the target taken from
        // the register in bits 3-0.
        instructions[i + 2] = () -> {
            // CALL register
            int targetAddress = registerBank[operand3_0];
            if (targetAddress < addressControlArray.length &&
                    (addressControlArray[targetAddress] & 0x100) == 0x100) {
                // A call to a process start address spawns a new process:
                lastPID++;
                Integer initialSP;
                processesListIterator.add(new ProcessContext(lastPID, targetAddress,
                    (initialSP = processInitialSPHashMap.get(targetAddress)) == null ? -1 :
                        initialSP, getProgramTableModel().getCompiledProgram().
                    getLabelByAddress(targetAddress)));
            } else {
                // Save the program counter pointer to the stack:
                pushValue(registerPC);
                registerPC = targetAddress;
            }
            return FETCH_DECODE;
        };

        instructions[i + 3] = () -> {
            // CALLF register: save the program counter pointer to the link (RL or R11) register:
            registerBank[INDEX_RL] = registerPC;
            registerPC = registerBank[operand3_0];
            return FETCH_DECODE;
        };

        // RET: when SP is back at the process's initial SP and the PID is above 0, the return ends
        // the process instead of popping. Process 0 always pops.
        instructions[i + 4] = () -> {
            // RET none
            try {
                // Returning from the start routine of a spawned process ends that process:
                if (registerBank[INDEX_SP] == currentProcessContext.getInitialSP() &&
                        currentProcessContext.getPID() > 0) {
                    switchProcess(true);
                } else {
                    registerPC = popValue();
                }
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return READ_PC_FROM_MEMORY;
            }
        };

        instructions[i + 5] = () -> {
            // RETF: return to the address in RL
            registerPC = registerBank[INDEX_RL];
            return FETCH_DECODE;
        };

        // RETI pops RE (into TEMP) and then PC, the reverse of exception entry. The finally block
        // restores RE whether or not the PC pop missed, and it returns SP to USP if the restored
        // RE is at user level. A miss on the first pop goes to RETURN_FROM_EXCEPTION, which does
        // the same from the bus value.
        instructions[i + 6] = () -> {
            // RETI none
            try {
                registerBank[INDEX_TEMP] = popValue();
                try {
                    registerPC = popValue();
                    return FETCH_DECODE;
                } catch (CacheMissException e) {
                    // Generate the state to read the data only if the data is in memory and
                    // needs to be fetched:
                    return READ_PC_FROM_MEMORY;
                } finally {
                    registerBank[INDEX_RE] = registerBank[INDEX_TEMP];
                    if (isUserProtectionLevel()) {
                        registerBank[INDEX_SP] = registerUSP;
                    }
                }
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return RETURN_FROM_EXCEPTION;
            }
        };

        instructions[i + 7] = () -> {
            registerPC = registerBank[operand3_0];
            return FETCH_DECODE;
        }; // JUMP 4-bit

        // Bits 7-4 choose 0 for increment or 1 for decrement, and other values do nothing. Flags
        // are skipped when the register is RE.
        instructions[i + 15] = () -> {
            switch (operand7_4) {
                case 0: // INC 4-bit
                    setRegister(operand3_0, sum(registerBank[operand3_0], 1, 0, operand3_0 != INDEX_RE));
                    break;
                case 1: // DEC 4-bit
                    setRegister(operand3_0, sub(registerBank[operand3_0], 1, 0, operand3_0 != INDEX_RE));
                    break;
                default:
                    break;
            }
            return FETCH_DECODE;
        }; // INC / DEC 4-bit
    }

    /**
     * Builds the states that fetch instructions, finish an instruction after a cache miss, enter
     * exceptions, load a program and refresh variables. Follow-up states take their value from
     * busInterface.getDataRead() after the bus read that the miss started.
     */
    protected void initProcessorStates() {
        // Continues RETI after a miss on the RE pop; the bus value is the saved RE.
        RETURN_FROM_EXCEPTION = () -> {
            registerBank[INDEX_TEMP] = busInterface.getDataRead(); // This is the saved RE
            try {
                registerPC = popValue();
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the PC only if there is a cache miss and the data
                // is in memory and needs to be fetched:
                return READ_PC_FROM_MEMORY;
            } finally {
                registerBank[INDEX_RE] = registerBank[INDEX_TEMP];
                if (isUserProtectionLevel()) {
                    registerBank[INDEX_SP] = registerUSP;
                }
            }
        };
        // Continues HANDLE_EXCEPTION_2 after a miss; the bus value is the handler address.
        HANDLE_EXCEPTION_3 = () -> {
            registerPC = busInterface.getDataRead() & maximumAddressValue;
            return FETCH_DECODE;
        };
        // Vector n sits at BTE + 2n. Example: BTE 0x0100 with DIV0 (number 5) reads the word at
        // 0x010A.
        HANDLE_EXCEPTION_2 = () -> {
            try {
                // Read the handler address from the exception table pointed by BTE:
                registerPC = readDataValue(registerBank[INDEX_BTE] + (exceptionRequested << 1),
                    2, true, false) & maximumAddressValue;
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return HANDLE_EXCEPTION_3;
            }
        };
        // The second push of exception entry: PC is already on the stack, so RE lands above it and
        // RETI pops RE first.
        HANDLE_EXCEPTION_1 = () -> {
            pushValue(registerBank[INDEX_TEMP]);
            return HANDLE_EXCEPTION_2;
        };
        // Completes the prefetch before halting, so instructionRegister holds the next instruction
        // while the processor is halted.
        PRE_FETCH_HALT = () -> {
            instructionRegister = busInterface.getDataRead();
            haltProcessor();
            return FETCH_DECODE;
        };
        // Same decode as FETCH_DECODE, using the word from the bus after an instruction cache
        // miss.
        FETCH_FROM_MEMORY_DECODE = () -> {
            instructionRegister = busInterface.getDataRead();
            lastExecutedAddress = registerPC;
            lastExecutedInstructionRegister = instructionRegister;
            operand7_0 = instructionRegister & 0xFF;
            operand7_4 = operand7_0 >>> 4;
            operand3_0 = operand7_0 & 0xF;
            registerPC += 2;
            return instructions[instructionRegister >>> 8].execute();
        };
        FETCH_DECODE = () -> {
            try {
                // With more than one process, a YIELD address switches to the next ready process:
                if (processesList.size() > 1) {
                    // Bit 0x200 marks a yield point. The yielded flag lets the process pass that
                    // point once when it comes back, instead of yielding again. If switchProcess
                    // returns false, no other process could run and execution continues here.
                    if (registerPC >= 0 && registerPC < addressControlArray.length &&
                            (addressControlArray[registerPC] & 0x200) == 0x200 &&
                            !currentProcessContext.isYielded()) {
                        currentProcessContext.setYielded(true);
                        if (switchProcess(false)) {
                            return FETCH_DECODE;
                        }
                    }
                    // In step mode, a WAIT address also yields to the next process:
                    if (stepMode && registerPC < addressControlArray.length &&
                            (addressControlArray[registerPC] & 0x80) == 0x80 &&
                            !currentProcessContext.isYielded()) {
                        currentProcessContext.setYielded(true);
                        if (switchProcess(false)) {
                            return FETCH_DECODE;
                        }
                    }
                }
                // Clearing yielded re-arms the yield point for the next pass, and the pause
                // markers are reset because a new instruction starts.
                currentProcessContext.setYielded(false);
                pausedCodeAddress = -1;
                pausedDataAddress = -1;
                pausedByBreakpoint = false;
                pausedByProcessorException = false;
                instructionRegister = fetchInstruction(registerPC, true);
                lastExecutedAddress = registerPC;
                lastExecutedInstructionRegister = instructionRegister;
                operand7_0 = instructionRegister & 0xFF;
                operand7_4 = operand7_0 >>> 4;
                operand3_0 = operand7_0 & 0xF;
                registerPC += 2;
                return instructions[instructionRegister >>> 8].execute();
            } catch (CacheMissException e) {
                // Generate the state to read the instruction only if it is in memory and
                // needs to be fetched:
                return FETCH_FROM_MEMORY_DECODE;
            }
        };
        // Continues MOVL after a miss on the look at the next word, repeating the tail of the MOVL
        // handler.
        POST_MOVL = () -> {
            instructionRegister = busInterface.getDataRead();
            int nextMainOpcode = AssemblyInstruction.getOpcodeBits15_12(instructionRegister);
            int registerIndex = AssemblyInstruction.getOpcodeBits11_8(instructionRegister);
            if (nextMainOpcode == 0xD && currentProcessContextInitialSP == -1 &&
                    registerIndex == INDEX_SP) {
                currentProcessContext.resetInitialSP();
            }
            if (nextMainOpcode == 0xD || nextMainOpcode == 0xE || nextMainOpcode == 0xF) {
                operand7_0 = instructionRegister & 0xFF;
                registerPC += 2;
                return instructions[instructionRegister >>> 8].execute();
            }
            return FETCH_DECODE;
        };
        // Pushes R1 to RL, one per clock edge, with registerToWrite counting up from 0.
        PUSH_NEXT_REG = () -> {
            registerToWrite++;
            if (registerToWrite <= INDEX_RL) {
                pushValue(registerBank[registerToWrite]);
                return PUSH_NEXT_REG;
            } else {
                return FETCH_DECODE;
            }
        };
        // Writes the missed value from the bus to registerToWrite, then keeps popping down to R0.
        POP_NEXT_REG = () -> {
            setRegister(registerToWrite, busInterface.getDataRead());
            registerToWrite--;
            try {
                while (registerToWrite >= 0) {
                    setRegister(registerToWrite, popValue());
                    registerToWrite--;
                }
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the data only if the data is in memory and
                // needs to be fetched:
                return POP_NEXT_REG;
            }
        };
        // READ_PC_FROM_MEMORY, READ_WORD_FROM_MEMORY and MOVE_DATA_WORD_FROM_MEMORY finish a
        // missed read by writing the bus value to PC or to registerToWrite.
        READ_PC_FROM_MEMORY = () -> {
            registerPC = busInterface.getDataRead();
            return FETCH_DECODE;
        };
        READ_WORD_FROM_MEMORY = () -> {
            setRegister(registerToWrite, busInterface.getDataRead());
            return FETCH_DECODE;
        };
        MOVE_DATA_WORD_FROM_MEMORY = () -> {
            int value = busInterface.getDataRead();
            setRegister(registerToWrite, value);
            return FETCH_DECODE;
        };
        // Sign extension applies only after a missed sign-extended byte read, and the flag is
        // cleared once used.
        READ_BYTE = () -> {
            int value = busInterface.getDataRead();
            if (extendSign) {
                setRegister(registerToWrite, extendsConst(value, S8));
                extendSign = false;
            } else {
                setRegister(registerToWrite, value);
            }
            return FETCH_DECODE;
        };
        // Finishes the swap with memory; registerToWrite still names the register from bits 7-4,
        // set before the miss.
        SWAP_DATA_WITH_MEM = () -> {
            int originalRegisterValue = registerBank[registerToWrite];
            int value = busInterface.getDataRead();
            setRegister(registerToWrite, value);
            // Keep the value loaded from memory in the TEMP register:
            registerBank[INDEX_TEMP] = value;
            int address = registerBank[AssemblyInstruction.getOperandBits3_0(instructionRegister)];
            writeDataValue(address, originalRegisterValue, 2, true);
            checkWriteLock(address);
            return FETCH_DECODE;
        };
        
        // Loads one item of the current block per clock edge, and at the end of a block sets up
        // the next block's iterator. After the last block the processor halts, the CPU is reset
        // and the program is marked valid. Process 0 is then created at address 0 with initial SP
        // -1.
        LOAD_PROGRAM = () -> {
            if (getProgramBlock(currentBlockIndex).loadNextItem(loadItemAction)) {
                return LOAD_PROGRAM;
            } else {
                currentBlockIndex++;
                if (currentBlockIndex < getNProgramBlocks()) {
                    getProgramBlock(currentBlockIndex).initLoadItemIterator();
                    return LOAD_PROGRAM;
                } else {
                    loadingProgram = false;
                    haltProcessor();
                    resetCPU();
                    setLoadedProgramValid(true);
                    hideLoadingBanner();
                    finishRequestBeingExecuted(true);
                    // Now that the program has been logically loaded properly, set the first
                    // process context:
                    processesList = new ArrayList<>();
                    processesListIterator = processesList.listIterator();
                    lastPID = 0;
                    currentProcessContext = new ProcessContext(lastPID, 0, -1,
                        getProgramTableModel().getCompiledProgram().getLabelByAddress(0));
                    processesListIterator.add(currentProcessContext);
                    nInstructionsTimeSlice = 0;
                    return FETCH_DECODE;
                }
            }
        };
        
        // Go back to fetching once the bus access has finished:
        WAIT_FOR_BUS = () -> FETCH_DECODE;

        // Each edge finishes one variable with the bus value and starts the next; an exhausted
        // block moves the walk on to the next block.
        REFRESH_VARIABLES = () -> {
            if (getProgramBlock(currentBlockIndex).finishRefreshingNextVariable(busInterface.getDataRead())) {
                getProgramBlock(currentBlockIndex).startRefreshingNextVariable(refreshVariableAction);
                return REFRESH_VARIABLES;
            } else {
                currentBlockIndex++;
                return startRefreshingNextVariableOrHalt();
            }
        };
    }

    /**
     * Starts refreshing the next program variable, moving on through the program blocks; when
     * there are no variables left to refresh, it halts the processor.
     * @return the next state depending on the success of the refreshing
     * @throws SException if an execution or a debug error occurs
     */
    protected ProcessorStateOrInstruction startRefreshingNextVariableOrHalt() throws SException {
        // Skips blocks with no variables to refresh. When all are done, the word at PC is read,
        // unless the pause came from a processor exception, and then the processor halts; a miss
        // defers the halt to PRE_FETCH_HALT.
        while (currentBlockIndex < getNProgramBlocks() &&
                !getProgramBlock(currentBlockIndex).initRefreshVariableIterator()) {
            currentBlockIndex++;
        }
        if (currentBlockIndex < getNProgramBlocks()) {
            // Schedule the refresh of the next variable:
            getProgramBlock(currentBlockIndex).startRefreshingNextVariable(refreshVariableAction);
            return REFRESH_VARIABLES;
        } else {
            try {
                if (!pausedByProcessorException) {
                    instructionRegister = readDataValue(registerPC, 2, true, false);
                }
                haltProcessor();
                return FETCH_DECODE;
            } catch (CacheMissException e) {
                // Generate the state to read the instructionRegister only if it is in memory and
                // needs to be fetched:
                return PRE_FETCH_HALT;
            }
        }
    }

    /**
     * Holds a saved copy of one process's registers, SSP, USP and PC, plus its scheduling state. A
     * new context copies the live registers at creation, so a spawned process starts with the
     * spawner's register values except PC, which is set to the start address.
     */
    private class ProcessContext {

        /**
         * initialSP stays -1 until the process first writes SP, unless processInitialSPHashMap
         * supplied a value at creation.
         */
        public int processID, processStartAddress, initialSP;
        public String processLabel;

        public int[] savedRegisterBank, savedAuxiliaryRegisterBank;
        public ProcessStates processState;
        /**
         * The lock address the process is blocked on, or -1 otherwise.
         */
        public int lockAddress;
        /**
         * Marks a process that has just given up the processor at a yield point.
         */
        public boolean yielded;
        public int savedRegisterSSP, savedRegisterUSP, savedRegisterPC;

        public ProcessContext(int pid, int startAddress, int initialSPAddress, String label) {
            processID = pid;
            processStartAddress = startAddress;
            processLabel = label;
            initialSP = initialSPAddress;
            savedRegisterBank = new int[N_REGS];
            savedAuxiliaryRegisterBank = new int[N_AUX_REGS];
            saveContext();
            savedRegisterPC = startAddress;
            processState = ProcessStates.RUNNABLE;
            lockAddress = -1;
            yielded = false;
        }

        /**
         * Copies the live state in, and restoreContext copies it back. Both copy element by
         * element into arrays that belong to this context.
         */
        public void saveContext() {
            for (int i = 0; i < N_REGS; i++) {
                savedRegisterBank[i] = registerBank[i];
            }
            for (int i = 0; i < N_AUX_REGS; i++) {
                savedAuxiliaryRegisterBank[i] = auxiliaryRegisterBank[i];
            }
            savedRegisterSSP = registerSSP;
            savedRegisterUSP = registerUSP;
            savedRegisterPC = registerPC;
        }

        public void restoreContext() {
            for (int i = 0; i < N_REGS; i++) {
                registerBank[i] = savedRegisterBank[i];
            }
            for (int i = 0; i < N_AUX_REGS; i++) {
                auxiliaryRegisterBank[i] = savedAuxiliaryRegisterBank[i];
            }
            registerSSP = savedRegisterSSP;
            registerUSP = savedRegisterUSP;
            registerPC = savedRegisterPC;
        }

        public int getPID() {
            return processID;
        }

        public int getStartAddress() {
            return processStartAddress;
        }

        public String getLabel() {
            return processLabel;
        }

        public int getInitialSP() {
            return initialSP;
        }

        /**
         * Only the first SP write sets the initial SP; later writes are ignored until
         * resetInitialSP.
         */
        public void checkInitialSP(int value) {
            if (initialSP == -1) {
                initialSP = value;
            }
        }

        public void resetInitialSP() {
            initialSP = -1;
        }

        public boolean isRunnable() {
            return processState == ProcessStates.RUNNABLE;
        }

        public void setRunnable() {
            processState = ProcessStates.RUNNABLE;
        }

        public boolean isBlocked() {
            return processState == ProcessStates.LOCK_BLOCKED ||
                processState == ProcessStates.WAIT_BLOCKED;
        }

        public boolean isWaitBlocked() {
            return processState == ProcessStates.WAIT_BLOCKED;
        }

        public boolean isWaitNotified() {
            return processState == ProcessStates.WAIT_NOTIFIED;
        }

        public void blockOnWait() {
            processState = ProcessStates.WAIT_BLOCKED;
        }

        /**
         * Returns whether the process was WAIT-blocked and is now runnable.
         */
        public boolean unblockOnWait() {
            if (processState == ProcessStates.WAIT_BLOCKED) {
                processState = ProcessStates.RUNNABLE;
                return true;
            } else {
                return false;
            }
        }

        public boolean isLockBlocked() {
            return processState == ProcessStates.LOCK_BLOCKED;
        }

        public boolean isLockNotified() {
            return processState == ProcessStates.LOCK_NOTIFIED;
        }

        public void blockOnReadLock(int address) {
            processState = ProcessStates.LOCK_BLOCKED;
            lockAddress = address;
        }

        /**
         * Notifies only a process blocked on this exact address, which becomes LOCK_NOTIFIED and
         * forgets the address.
         */
        public void unblockOnWriteLock(int address) {
            if (processState == ProcessStates.LOCK_BLOCKED && address == lockAddress) {
                processState = ProcessStates.LOCK_NOTIFIED;
                lockAddress = -1;
            }

        }

        public int getLockAddress() {
            return lockAddress;
        }

        public boolean isYielded() {
            return yielded;
        }

        public void setYielded(boolean newYielded) {
            yielded = newYielded;
        }

    }

}
