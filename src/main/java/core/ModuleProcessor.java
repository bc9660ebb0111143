package core;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.LoadItemAction;
import compiler.ProgramBlock;
import compiler.ProgramBlock.ProgramCommandTypes;
import compiler.RefreshVariableAction;

import quasaNex.ConfGuiModuleProcessor;

import events.CompileAndLoadProgramOperationEvent;
import events.LoadBinaryOperationEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.DataBreakpointException;
import exceptions.SException;
import exceptions.SJsonParserException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import modules.ModuleAbstractMemory;

import pins.InPin;
import pins.Pin;
import pins.PullUpInPin;

import cynoTor.SimGuiModuleProcessor;

/**
 * <p> Abstract class for processor modules. </p>
 */
public abstract class ModuleProcessor extends ModuleWithExternalClock {

  //==================================
  // constants to identify JSON fields

  /** JSON field identifying the module's RESET pin. */
  protected static final String FIELD_RESET_PIN = "resetPin";
  /** JSON field identifying the program's file path name. */
  protected static final String FIELD_ASSEMBLY_FILE_PATH_NAME = "programFilePathName";
  /** JSON field identifying the module's number of spaces in a tab. */
  protected static final String FIELD_N_TAB_SPACES = "nTabSpaces";
  /** JSON field identifying the module's text encoding. */
  protected static final String FIELD_TEXT_ENCODING = "textEncoding";

  //====================
  // default values

  /** Default number of spaces in a tab. */
  protected static final int DEFAULT_TAB_SPACES = 4;
  /** Default text encoding. */
  protected static final String DEFAULT_TEXT_ENCODING = "UTF-8";

  //===============================================
  // auxiliary constants for processor information

  /** Name given to the reset pin. */
  protected static final String RESET_PIN_NAME = "RESET";

  //=====================================
  // constants describing what an address refers to

  /**
   * Constant to indicate that an address does not refer to an item currently loaded in memory,
   * such as a label constant or a space on the heap or data memory.
   */
  public static final int ITEM_NON_PROGRAM = 0;
  /** Constant to indicate that an address refers to a portion of an instruction. */
  public static final int ITEM_CODE = 1;
  /** Constant to indicate that an address refers to stored data. */
  public static final int ITEM_DATA = 2;
  /** Constant to indicate that an address refers to a process' stack. */
  public static final int ITEM_STACK = 3;
  /** Bitmask to isolate all the ITEM_ bits. */
  public static final int ITEM_MASK = ITEM_CODE | ITEM_DATA | ITEM_STACK;
  /** Constant to indicate that a code breakpoint is defined in the address. */
  public static final int BREAKPOINT_CODE = 0x04;
  /** Constant to indicate that a data read breakpoint is defined in the address. */
  public static final int BREAKPOINT_DATA_READ = 0x08;
  /** Constant to indicate that a data write breakpoint is defined in the address. */
  public static final int BREAKPOINT_DATA_WRITE = 0x10;
  /** Constant to indicate that the breakpoint defined in the address is enabled/active. */
  public static final int BREAKPOINT_ENABLED = 0x20;
  /** Constant to indicate that the address holds the first part of an item that starts
   *  a source block. */
  public static final int SOURCE_BLOCK_START = 0x40;
  /** Constant to indicate whether a 'WAIT' instruction begins at the address. */
  public static final int WAIT_ENABLED = 0x080;
  /** Constant to indicate whether the process' program counter was reset to point at the address. */
  public static final int PROCESS_ENABLED = 0x0100;
  /** Constant to indicate whether a 'YIELD' instruction begins at the address. */
  public static final int YIELD_ENABLED = 0x0200;
  /** Constant to indicate whether a 'LOCK' instruction begins at the address. */
  public static final int LOCK_ENABLED = 0x0400;

  /** Bitmask to isolate all the breakpoint definition bits. */
  public static final int BREAKPOINT_DEFINED = BREAKPOINT_CODE | BREAKPOINT_DATA_READ
                                                               | BREAKPOINT_DATA_WRITE;
  /** Bitmask to isolate a code breakpoint and its enabling bit. */
  public static final int BREAKPOINT_CODE_ENABLED = BREAKPOINT_CODE | BREAKPOINT_ENABLED;
  /** Bitmask to isolate a data read breakpoint and its enabling bit. */
  public static final int BREAKPOINT_DATA_READ_ENABLED = BREAKPOINT_DATA_READ | BREAKPOINT_ENABLED;
  /** Bitmask to isolate a data write breakpoint and its enabling bit. */
  public static final int BREAKPOINT_DATA_WRITE_ENABLED = BREAKPOINT_DATA_WRITE | BREAKPOINT_ENABLED;
  /** Bitmask to isolate data read and write breakpoints and their enabling bit. */
  public static final int BREAKPOINT_DATA_READ_WRITE_ENABLED =
                                                   BREAKPOINT_DATA_READ_ENABLED | BREAKPOINT_DATA_WRITE;
  /** Bitmask to isolate data read and write breakpoints. */
  public static final int BREAKPOINT_DATA_READ_WRITE = BREAKPOINT_DATA_READ | BREAKPOINT_DATA_WRITE;
  /** Bitmask to isolate all the breakpoint bits, including the enabling bit. */
  public static final int BREAKPOINT_BITS = BREAKPOINT_CODE | BREAKPOINT_DATA_READ_WRITE
                                                            | BREAKPOINT_ENABLED;

  //========
  // constants related to data breakpoint exceptions

  /** Shared exception instance signalling a data breakpoint. */
  public static final DataBreakpointException DATA_BREAKPOINT_EXCEPTION =
                                                                      new DataBreakpointException();
  //========
  // other constants

  /** Minimum time between processor GUI refreshing operations, in ms. */
  protected static final int GUI_REFRESH_GUARD_TIME = 500;
  /** Minimum display time, in ms, while the processor is not sleeping. */
  protected static final int MINIMUM_NON_SLEEPING_DISPLAY_TIME = 50;

  //====================
  // data-structure fields

  /** Module's reset pin. */
  protected InPin resetPin;
  /** Complete file pathname of the program contained in the assembly language file. */
  protected String programFilePathName;
  /** Number of spaces in a tab character. */
  protected int nTabSpaces;
  /** Text encoding used in the program file. */
  protected String textEncoding;
  /** Maximum value of an element of processor data memory. */
  protected int maximumDataValue;
  /** Maximum value of an address of the processor address space. */
  protected int maximumAddressValue;

  //====================
  // variables related to simulation control

  /** Auxiliary flag to indicate the ongoing action is a processor reset. */
  private boolean resetMode;
  /** Processor's program counter. */
  public int registerPC;
  /** Data model that provides contents to the program table. */
  protected ProgramTableModel programTableModel;
  /** Data model that provides contents to the process symbol table. */
  protected SymbolTableModel symbolModel;
  /** Flag to indicate whether a valid program was loaded in the module. */
  protected boolean loadedProgramValid;
  /** Flag to indicate whether stack memory protection verification is on. */
  protected boolean stackProtectionOn;
  /** Flag to indicate that the processor may be ready to execute a compiled program, but
   *  that it has been temporarily halted or paused. */
  protected boolean executeProgram;
  /** Flag to indicate the processor is halted. */
  protected boolean halted;
  /** Address of the last executed instruction. */
  protected int lastExecutedAddress;
  /** Data-structure to indicate how parts or attributes of each possible address correspond
   *  to elements of process data memory. */
  protected int[] addressControlArray;
  /** Address of an item in the executable code where the last interruption occurred, either
   *  due to a hardware breakpoint or to an instruction that generated an exception. Its
   *  initial value must be a negative number. */
  protected int pausedCodeAddress;
  /** Address of an item in the data memory where the last interruption occurred, either
   *  due to a hardware breakpoint or to an instruction that generated an exception. Its
   *  initial value must be a negative number. */
  protected int pausedDataAddress;
  /** Flag to indicate a stoppage occurred during execution due to a hardware breakpoint. */
  protected boolean pausedByBreakpoint;
  /** Flag to indicate a stoppage occurred during execution due to an exception generated
   *  by the execution of an instruction. */
  protected boolean pausedByProcessorException;
  /** Current state or instruction of the processor's execution. */
  protected ProcessorStateOrInstruction currentProcessorState;
  /** Instruction execution methods of the processor. */
  protected ProcessorStateOrInstruction[] instructions;
  /**
   * Programmatic object responsible for loading a program item into memory and storing its
   * corresponding attributes in the Address Control Array.
   */
  protected LoadItemAction loadItemAction;
  /** Programmatic object responsible for refreshing a value stored in a register or memory. */
  protected RefreshVariableAction refreshVariableAction;
  /**
   * ProgramBlock assigned to the processor's simulation. The first block, with index 0, contains
   * the code corresponding to the boot/start process.
   */
  private ProgramBlock[] programBlocksArray;

  //===============================================
  // variables related to Graphic User Interface

  /** Timer to pause the operation of the GUI refreshing mechanism. */
  protected Timer guiRefreshTimer;
  /** Flag to indicate that GUI refreshing is currently active. */
  protected boolean guiRefreshEnabled;
  /** Flag to indicate the module is recently refreshed, so guard period is necessary. */
  protected boolean duringGuiRefreshGuardTime;
  /**
   * Flag that is set to true when a new GUI refresh request occurs during the guard time of
   * the previous one.
   */
  protected boolean guiRefreshRequested;

  //===============================================
  // variables related to polling

  /** Object used to lock the processor state during internal operations. */
  public Object processorStateLock;
  /** Flag to indicate whether the processor is temporarily sleeping. */
  protected boolean sleeping;
  /** List with memory address at which 'WAIT' instructions exist. */
  protected List<Integer> waitAddressesList;
  /** List with states related to the waiting addresses that exist in the program being executed. */
  protected List<WaitStates> waitStatesList;

  //===============================================
  // New   auxiliary classes and types

  /**
   * Enumeration that contains the possible states in which a processor 'WAIT' instruction may
   * be waiting for a polling occurrence.
   */
  public static enum WaitStates {
//    WAIT_OFF -> indicates that a 'WAIT' instruction is not currently waiting for a polling
//      operation occurrence;
//    WAIT_SLEEPING -> indicates that the module has gone to sleep while waiting for a polling
//      event to happen;
//    WAIT_NOTIFIED -> indicates that, since the processor has gone to sleep, a polling
//      occurrence has been signalled, but the process has not run yet.
    WAIT_OFF, WAIT_SLEEPING, WAIT_NOTIFIED
  }

  //=======================================================================
  // Required functional interfaces to process certain types of behaviour

  /**
   * Functional interface that must be implemented by the processor's instruction execution
   * methods and auxiliary methods.
   */
  @FunctionalInterface
  public interface ProcessorStateOrInstruction {
    /**
     * Executes processor instruction operation(s).
     * @return The processor's next state or instruction method.
     */
    public abstract ProcessorStateOrInstruction execute() throws SException;
  }

  //===============================================
  // New   class constructors

  /**
   * Creates a {@code ModuleProcessor} object from its characteristic parameters, for practical
   * simulation situations.
   *
   * @param   name The name of the module.
   * @param   dataNBits Number of bits available in the elements of processor data memory.
   * @param   addrNBits Number of bits available in addresses of processor address space.
   * @param   autoSimul Flag indicating if its simulation should be automatically controlled
   *            by the parent module.
   * @param   master Flag to indicate that this element is the master of a simulation session.
   * @param   period Clock period.
   * @param   clockIsExternal Flag that indicates if the clock period for this module is set
   *            by other modules.
   */
  public ModuleProcessor(String name, int dataNBits, int addrNBits, boolean autoSimul,
                         boolean master, int period, boolean clockIsExternal) {
    super(name, dataNBits, autoSimul, master, period, clockIsExternal);
    this.resetPin = new PullUpInPin(this, RESET_PIN_NAME, 1, Pin.Side.LEFT, Pin.Shape.CIRCLE);
    this.programFilePathName = "";
    this.nTabSpaces = DEFAULT_TAB_SPACES;
    this.textEncoding = DEFAULT_TEXT_ENCODING;
    this.maximumDataValue = (1 << dataNBits) - 1;    // 2^dataNBits - 1
    this.maximumAddressValue = (1 << addrNBits) - 1; // 2^addrNBits - 1
  }

  /**
   * Creates a {@code ModuleProcessor} object from the data in a JSON object, for situations
   * where a hardware architecture is being loaded from file.
   *
   * @param   jsonObject The JSON object supposedly containing the module's persistent data.
   * @param   addrNBits Number of bits available in addresses of processor address space.
   * @throws  SJsonParserException If the JSON object contains wrong data or could not provide
   *            all the necessary information.
   */
  public ModuleProcessor(JsonObjectValue jsonObject, int addrNBits) throws SJsonParserException {
    super(jsonObject);
    this.resetPin = new PullUpInPin(this, jsonObject.getObjectFieldValue(FIELD_RESET_PIN));

    this.programFilePathName = jsonObject.getStringFieldValue(FIELD_ASSEMBLY_FILE_PATH_NAME, "");
    if (!this.programFilePathName.isEmpty()) {
      this.programFilePathName = getFullFilePathName(this.programFilePathName);
    }
    this.nTabSpaces = jsonObject.getIntFieldValue(FIELD_N_TAB_SPACES, DEFAULT_TAB_SPACES);
    this.textEncoding = jsonObject.getStringFieldValue(FIELD_TEXT_ENCODING, DEFAULT_TEXT_ENCODING);

    this.maximumDataValue = (1 << getElementNBits()) - 1;  // 2^nBits - 1
    this.maximumAddressValue = (1 << addrNBits) - 1;       // 2^addrNBits - 1
  }

  /**
   * Saves the object's persistent data into a JSON output stream, for later retrieval.
   *
   * @param   jGen The JSON generator associated with the JSON output stream.
   * @throws  IOException If some error occurred while writing to the output.
   */
  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
    this.resetPin.save(jGen,FIELD_RESET_PIN);
    if (!this.programFilePathName.isEmpty()) {
      jGen.writeStringField(FIELD_ASSEMBLY_FILE_PATH_NAME,getPortableFilePathName(this.programFilePathName));
    }
    jGen.writeNumberField(FIELD_N_TAB_SPACES,this.nTabSpaces);
    jGen.writeStringField(FIELD_TEXT_ENCODING,this.textEncoding);
  }

  //===============================================
  // Generic   methods related to simulation control

  /**
   * Initializes all simulation-related dynamic data in the module, in order to prepare it
   * for a new simulation session.
   */
  @Override
  protected void initTransientData() {
    super.initTransientData();

    //========
    // Creates a lambda implementation for the load item action.
    this.loadItemAction = (address,initialize,value,nItemParts,newItemType,blockStart) -> {
      // Loads the initial value onto memory, if requested.
      if (initialize) {
        loadItemOntoMemory(address,value,nItemParts);
      }
      // Update the control array associated with the stored element(s).
      if ((address >= 0) && (address+nItemParts <= this.addressControlArray.length)) {
        for (int i = 0; i < nItemParts; i++) {
          this.addressControlArray[address+i] |= newItemType |
                                                      ((i == 0) && blockStart? SOURCE_BLOCK_START: 0);
        }
      }
    }; /* end lambda body */

    //========
    // Initializes remaining new simulation-control fields to their undefined values.
    this.resetMode = false;
    this.loadedProgramValid = false;
    this.executeProgram = false;
    this.pausedCodeAddress = -1;
    this.pausedDataAddress = -1;
    this.pausedByBreakpoint = false;
    this.pausedByProcessorException = false;
    this.programTableModel = null;
    this.symbolModel = null;
    this.addressControlArray = null;
    this.stackProtectionOn = false;
    this.guiRefreshEnabled = false;
    this.processorStateLock = new Object();
    this.sleeping = false;
    this.waitAddressesList = new ArrayList<>();
    this.waitStatesList = new ArrayList<>();
  }

  /**
   * Resets the module to the state in which it had just been created. Must be called
   * whenever the simulation is stopped and before the simulation is reinitialized.
   */
  @Override
  public void resetSim() {
    super.resetSim();

    this.stackProtectionOn = false;
    this.halted = true;
    this.executeProgram = false;
    this.pausedCodeAddress = -1;
    this.pausedDataAddress = -1;
    this.pausedByBreakpoint = false;
    this.pausedByProcessorException = false;
    this.sleeping = false;
    resetCPU();
  }

  /**
   * Carries out the actions necessary to clear all data structures used in the element's
   * operation.
   */
  @Override
  public void resetElement() {
    if (!isStopped()) {
      this.loadedProgramValid = false;
    }
    super.resetElement();
  }

  /**
   * Carries out the necessary verifications regarding program validity and preparations for
   * simulation of the element. If there is no valid program, it tries to reload it.
   *
   * @param startWhenPrepared Flag to indicate that the element should be immediately started
   *          after its preparation.
   */
  @Override
  public void prepareAndStartElement(boolean startWhenPrepared) {
    // Calls the superclass method to reset control variables.
    super.prepareAndStartElement(false);

    // Initializes the detailed view of the program in the loaded program tab.
    if (getTrueSimGui() != null) {
      getSimGui().updateProgramTable(getProgramTableModel());
      getSimGui().updateSymbolTable(getSymbolModel());
    }
    prepareCPUForSimulation();

    // Checks whether the processor has a valid program to execute.
    if (this.resetPin.isPinValueFixedTo0()) {
      // A permanently active RESET signal simply prevents any execution.
      setLoadedProgramValid(false);
    }
    else if (isLoadedProgramValid()) {
      setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);
      if (startWhenPrepared) {
        startElement();
      }
    }
    else { // attempts a program load operation, if valid.
      setSimulationStatus(SimulationStatusInformation.SimulationStatus.NOT_READY);
      reloadProgram(startWhenPrepared);
    }
  }

  /**
   * Handles actions that must immediately precede any code-execution advancing.
   * @param resume Indicates whether the simulation is restarting execution from a previous
   *          execution advancing operation, or if it is being executed for the first time.
   */
  @Override
  public void startModuleWithToolBar(boolean resume) {
    super.startModuleWithToolBar(resume);

    this.executeProgram = true;
    if (isSimGuiVisible()) {
      getSimGui().getProgramTable().refresh();
    }
    if (!resume) {
      this.lastExecutedAddress = 0;
    }
    startProcessor();
  }

  /**
   * Starts the processor's clock and clears its halted state.
   */
  public void startProcessor() {
    this.halted = false;
    this.duringGuiRefreshGuardTime = false;
    startClock();
  }

  /**
   * Halts the processor and stops program execution.
   */
  public void haltProcessor() {
    this.halted = true;
    this.executeProgram = false;
  }

  /**
   * Initializes the Address Control Array to keep track of instruction elements loaded into
   * address space and any available breakpoints.
   */
  public void initAddressControlArray() {
    for (int i = 0; i < this.addressControlArray.length; i++) {
      this.addressControlArray[i] = 0;
    }
  }

  //===============================================
  // Abstract   methods related to simulation control

  /**
   * Resets the processor (CPU) to the state in which it had just been created. Must be called
   * whenever the simulation is stopped and before the simulation is reinitialized.
   */
  protected void resetCPU() {
    this.registerPC = 0;
    // Subclasses must complete the implementation of this method.
  }

  /**
   * Carries out the necessary operations to prepare the processor for simulation, in relation
   * with its program executing.
   *
   * <p> Subclasses must override this method. </p>
   */
  protected abstract void prepareCPUForSimulation();

  /**
   * Loads the information associated with an item, spread across a certain number of
   * addresses, into processor data memory. Each item part must be loaded into contiguous
   * locations, starting at the specified address.
   *
   * <p> Subclasses must override this method. </p>
   *
   * @param address Address in which the first part of the item is to be loaded.
   * @param value Numeric value of the item.
   * @param nItemParts Number of element parts that represent the item to be loaded.
   * @throws SException If the data-loading method is unable to execute the operation.
   */
  public abstract void loadItemOntoMemory(int address, int value, int nItemParts) throws SException;

  //====================
  // generic   getter & setter methods

  /**
   * @return {@inheritDoc}
   */
  @Override
  protected ConfGuiModuleProcessor getNewConfigGui() {
    return new ConfGuiModuleProcessor(this);
  }

  /**
   * @return {@inheritDoc}
   */
  @Override
  public ConfGuiModuleProcessor getConfigGui() {
    return (ConfGuiModuleProcessor) super.getConfigGui();
  }

  /**
   * @return {@inheritDoc}
   */
  @Override
  public SimGuiModuleProcessor getSimGui() {
    return (SimGuiModuleProcessor) super.getSimGui();
  }

  /**
   * Returns the data model of the program table, creating it if needed.
   *
   * @return See description above.
   */
  public ProgramTableModel getProgramTableModel() {
    if (this.programTableModel == null) {
      this.programTableModel = new ProgramTableModel();
    }
    return this.programTableModel;
  }

  /**
   * Returns a data model containing the values and type symbols available in the currently
   * loaded compiled program, creating it if needed.
   *
   * @return See description above.
   */
  public SymbolTableModel getSymbolModel() {if (this.symbolModel == null) {this.symbolModel = new SymbolTableModel();} return this.symbolModel;}

  /**
   * Returns the default simulation mode, which for processors is always master.
   *
   * @return See description above.
   */
  @Override
  public boolean getDefaultSimulationMaster() {
    return true; // True -> master
  }

  /**
   * Returns the number of spaces in a tab character associated with the program assembly file.
   *
   * @return See description above.
   */
  public int getNTabSpaces() {return this.nTabSpaces;}

  /**
   * Returns the default number of spaces in a tab character associated with the program assembly
   * file.
   *
   * @return See description above.
   */
  public int getDefaultNTabSpaces() {return DEFAULT_TAB_SPACES;}

  /**
   * Updates the module's record of how many spaces a tab character counts, such as in program
   * compiling and editing.
   *
   * @param nSpaces The number of spaces in a tab occurrence associated with the program.
   */
  public void setNTabSpaces(int nSpaces) {this.nTabSpaces = nSpaces;}

  /**
   * Returns the text encoding of the program associated with the module.
   *
   * @return See description above.
   */
  public String getTextEncoding() {return this.textEncoding;}

  /**
   * Returns the default text encoding of the program associated with the module.
   *
   * @return See description above.
   */
  public String getDefaultTextEncoding() {return DEFAULT_TEXT_ENCODING;}

  /**
   * Updates the module's record program's text encoding. See getTextEncoding().
   *
   * @param encoding The text encoding associated with the program.
   */
  public void setTextEncoding(String encoding) {this.textEncoding = encoding;}

  /**
   * Tries to restart the simulation after a PAUSE/STOP operation. If the application's
   * simulation isn't running, it does nothing, but shows an error message to the user.
   *
   * @param startWhenPrepared Whether the element should automatically be set to run
   *        after it is prepared.
   */
  @Override
  public void restartElement(boolean startWhenPrepared) {
    if (!this.applicationController.isSimulationRunning()) {
      AbstractGui.showErrorMessage("Simulation must be running before loading or running a program!",
                                               "Simulation is not running");
    }
    else {
      super.restartElement(startWhenPrepared);
    }
  }

  /**
   * Must be overridden to carry out actions related to the beginning of an application's
   * simulation. Must also be called by corresponding methods in subclasses.
   */
  @Override
  public void simulationHasStarted() {
    super.simulationHasStarted();
    updateSimGuiLoadedProgramValid(isLoadedProgramValid());
    this.applicationController.registerPollingOccurrenceListener(this);
  }

  /**
   * Must be overridden to carry out actions related to the end of an application's simulation.
   * Must also be called by corresponding methods in subclasses.
   */
  @Override
  public void simulationHasStopped() {
    super.simulationHasStopped();
    updateSimGuiLoadedProgramValid(isLoadedProgramValid());
  }

  /**
   * Returns a string containing the name of the architecture.
   *
   * @return See description above.
   */
  public abstract String getArchitectureName();

  /**
   * Returns the number of element parts needed to store a word of data.
   *
   * @return See description above.
   */
  public abstract int getNWordParts();

  /**
   * Returns the number of address bits for the processor.
   *
   * @return See description above.
   */
  public abstract int getAddressNBits();

  /**
   * Returns the number of memory addresses occupied by an instruction in the processor.
   *
   * @param instructionAddress Address of the target instruction.
   * @return  See description above.
   */
  public abstract int getNumberOfAddressesOfInstruction(int instructionAddress);

  /**
   * Returns the address of the instruction currently executing or causing a problem.
   *
   * <p> Subclasses must complete the implementation of this method. </p>
   *
   * @return See description above.
   */
  public abstract int getExecutingInstructionAddress();

  /**
   * Returns the address of the instruction that will be executed next.
   *
   * <p> Subclasses may override this method. </p>
   *
   * @return See description above.
   */
  public int getAddressOfInstructionToExecuteNext() {return this.registerPC;}

  /**
   * Returns an address as a hexadecimal address-wide string.
   *
   * @param address An address within the program's range of addresses.
   * @return See description above.
   */
  public String getAddressHexString(int address) {
    return AbstractGui.toHexString(address,getAddressNBits(),false);
  }

  /**
   * Returns a module-specific compiler able to parse the language indicated by the file name,
   * or {@code null} if there is none.
   *
   * @param fileName Name of the file containing the program's source code.
   * @return See description above.
   */
  public abstract ICompiler getCompiler(String fileName);

  /**
   * Returns the current processor program counter, that is, the address of the next instruction
   * to be executed.
   *
   * @return See description above.
   */
  public int getProgramCounter() {return this.registerPC;}

  /**
   * Sets the current processor program counter, that is, the address of the next instruction
   * to be executed.
   *
   * @param value The address at which the program counter should be placed.
   */
  public void setProgramCounter(int value) {this.registerPC = value & this.maximumAddressValue;}

  /**
   * Updates the status of stack memory protection.
   *
   * @param on Flag indicating whether stack memory protection verification is on.
   */
  public void setStackProtection(boolean on) {this.stackProtectionOn = on;}

  /**
   * Returns whether an address marks the first address of an item that starts a source block.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isFirstSourceLineAddress(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                    && ((this.addressControlArray[address] & SOURCE_BLOCK_START) == SOURCE_BLOCK_START);
  }

  /**
   * Returns whether the given address has a breakpoint defined in it, even if it is not enabled
   * in the current simulation session.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDefined(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DEFINED) != 0);
  }

  /**
   * Returns whether the given address has its breakpoint enabling bit set.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointEnabled(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_ENABLED) != 0);
  }

  /**
   * Returns whether a code breakpoint is defined in the given address, which may be active or
   * inactive in the current simulation session.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointCode(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_CODE) != 0);
  }

  /**
   * Returns whether a data read breakpoint is defined in the given address, which may be
   * active or inactive in the current simulation session. This method is different from
   * 'isBreakpointDataReadOnly()' because the target address is allowed to contain a data
   * write breakpoint, too.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDataRead(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DATA_READ) != 0);
  }

  /**
   * Returns whether a data read breakpoint is defined only in the given address, which may
   * be active or inactive in the current simulation session. This method is different from
   * 'isBreakpointDataRead()' because it checks whether the target address does not contain a
   * data write breakpoint, too.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDataReadOnly(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DATA_READ_WRITE)
                                                                     == BREAKPOINT_DATA_READ);
  }

  /**
   * Returns whether a data write breakpoint is defined in the given address, which may be
   * active or inactive in the current simulation session. This method is different from
   * 'isBreakpointDataWriteOnly()' because the target address is allowed to contain a data
   * read breakpoint, too.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDataWrite(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DATA_WRITE) != 0);
  }

  /**
   * Returns whether a data write breakpoint is defined only in the given address, which may
   * be active or inactive in the current simulation session. This method is different from
   * 'isBreakpointDataWrite()' because it checks whether the target address does not contain a
   * data read breakpoint, too.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDataWriteOnly(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DATA_READ_WRITE)
                                                                     == BREAKPOINT_DATA_WRITE);
  }

  /**
   * Returns whether both data read and write breakpoints are defined in the given address,
   * which may be active or inactive in the current simulation session.
   *
   * @param address Target address.
   * @return See description above.
   */
  public boolean isBreakpointDataReadWrite(int address) {
    return (address >= 0) && (address < this.addressControlArray.length)
                              && ((this.addressControlArray[address] & BREAKPOINT_DATA_READ_WRITE)
                                                                     == BREAKPOINT_DATA_READ_WRITE);
  }

  /**
   * Defines a breakpoint in the given address, replacing any previous breakpoint bits. The
   * new breakpoint is enabled.
   *
   * @param address Target address.
   * @param breakpointFlags BREAKPOINT_xxx information to indicate the breakpoint type(s) to set.
   */
  public void setBreakpoint(int address, int breakpointFlags) {
    if ((address >= 0) && (address < this.addressControlArray.length)) {
      this.addressControlArray[address] = (this.addressControlArray[address] & ~BREAKPOINT_BITS)
                                                  | BREAKPOINT_ENABLED | breakpointFlags;
    }
  }

  /**
   * Inspects the current breakpoint state and toggles one of its stages. The stage
   * sequences are:
   *
   * <pre>
   *   code:  absent -> code breakpoint -> absent
   *   data:  absent -> data read/write -> data read -> data write -> absent </pre>
   *
   * A disabled breakpoint is simply enabled. A code breakpoint deletes any previous data
   * breakpoints.
   *
   * @param address Target address.
   * @param code Whether the call has to do with a code or data breakpoint.
   */
  public void toggleBreakpoint(int address, boolean code) {
    if ((address >= 0) && (address < this.addressControlArray.length)) {
      if (!isBreakpointEnabled(address) && isBreakpointDefined(address)) {
        // If there is a disabled breakpoint defined, it is simply enabled and no stage shift occurs.
        enableBreakpoint(address);
      }
      else if (code) {
        if (!isBreakpointCode(address)) {
          // No code breakpoint is defined, so a new one is created and existing data
          // breakpoints get removed.
          setBreakpoint(address,BREAKPOINT_CODE);
        }
        else if (isBreakpointCode(address)) {
          // There already exists a code breakpoint, so it gets removed.
          deleteBreakpoint(address);
        }
      }
      else {
        // Cycles through the data breakpoint stages.
        if ((this.addressControlArray[address] & BREAKPOINT_DATA_READ_WRITE) == 0){
          // No prior data breakpoint exists, so a read/write one is created.
          setBreakpoint(address,BREAKPOINT_DATA_READ_WRITE);
        }
        else if ((this.addressControlArray[address] & BREAKPOINT_DATA_READ_WRITE)
                                                      == BREAKPOINT_DATA_READ_WRITE) {
          // A read/write breakpoint exists, so a read-only one is created instead.
          setBreakpoint(address,BREAKPOINT_DATA_READ);
        }
        else if (isBreakpointDataRead(address)) {
          // A read-only breakpoint exists, so a write-only one is created instead.
          setBreakpoint(address,BREAKPOINT_DATA_WRITE);
        }
        else if (isBreakpointDataWrite(address)) {
          // A write-only breakpoint exists, so it gets removed.
          deleteBreakpoint(address);
        }
      }
    }
  }

  /** Enables an inactive breakpoint in the given address. */
  public void enableBreakpoint(int address) {
    if ((address >= 0) && (address < this.addressControlArray.length)) {
      this.addressControlArray[address] |= BREAKPOINT_ENABLED;
    }
  }

  /** Disables a breakpoint that is active in the given address. */
  public void disableBreakpoint(int address) {
    if ((address >= 0) && (address < this.addressControlArray.length)) {
      this.addressControlArray[address] &= ~BREAKPOINT_ENABLED;
    }
  }

  /** Removes a breakpoint and turns it off in the Address Control Array. */
  public void deleteBreakpoint(int address) {
    if ((address >= 0) && (address < this.addressControlArray.length)) {
      this.addressControlArray[address] &= ~BREAKPOINT_BITS;
    }
  }

  /** Removes all breakpoints and resets breakpoint-related state variables.  */
  public void deleteAllBreakpoints() {
    this.pausedCodeAddress = -1;
    this.pausedDataAddress = -1;
    this.pausedByBreakpoint = false;
    this.pausedByProcessorException = false;
    if (this.addressControlArray != null) {
      for (int i = 0; i < this.addressControlArray.length; i++) {
        deleteBreakpoint(i);
      }
    }
  }

  /**
   * Returns whether any breakpoints are defined.
   *
   * @return See description above.
   */
  public boolean areThereAnyBreakpoints() {
    if (this.addressControlArray != null) {
      for (int i = 0; i < this.addressControlArray.length; i++) {
        if (isBreakpointDefined(i)) {
          return true;    // at least one breakpoint has been found
        }
      }
    }
    return false;         // no breakpoints found, either due to non-existence or uncompiled code
  }

  /**
   * Returns whether the most recent stoppage of the simulation was due to an exception
   * generated by an instruction.
   *
   * @return See description above.
   */
  public boolean wasPausedByProcessorException() {return this.pausedByProcessorException;}

  /**
   * Returns whether the most recent stoppage of the simulation was due to a hardware breakpoint.
   *
   * @return See description above.
   */
  public boolean wasPausedByBreakpoint() {return this.pausedByBreakpoint;}

  /**
   * Returns the address of an item in the executable code where the last interruption occurred,
   * either due to a hardware breakpoint or to an instruction that generated an exception. Its
   * value will be a negative number if no such event has occurred.
   *
   * @return See description above.
   */
  public int getPausedCodeAddress() {return this.pausedCodeAddress;}

  /**
   * Returns the address of an item in the data memory where the last interruption occurred,
   * either due to a hardware breakpoint or to an instruction that generated an exception. Its
   * value will be a negative number if no such event has occurred.
   *
   * @return See description above.
   */
  public int getPausedDataAddress() {return this.pausedDataAddress;}

  /**
   * Returns the pathname of the last file associated with compilations done in the current
   * session. It does not need to be the same as the one associated with the loaded program.
   *
   * @return See description above.
   */
  public String getProgramFilePathName() {return this.programFilePathName;}

  /**
   * Returns the pathname of the file from which the current compiled program was loaded.
   * If there is no simulation GUI, returns the same value as 'getProgramFilePathName()'.
   *
   * @return See description above.
   */
  public String getCurrentProgramFilePathName() {
    if (getTrueSimGui() != null) {
      return getSimGui().getCurrentProgramFilePathName();
    }
    return this.programFilePathName;
  }

  /**
   * Updates the path name of the program file associated with the currently loaded program.
   *
   * @param newProgramFilePathName The pathname of the source file associated with the current
   *          compiler information. An empty string means that there is no such file associated
   *          with the current data.
   */
  public void setCurrentProgramFilePathName(String newProgramFilePathName) {
    // Updates the value stored inside the program file's GUI component.
    if (getTrueSimGui() != null) {
      getSimGui().updateGuiLoadedProgramPathName(newProgramFilePathName);
    }
    else {
      this.programFilePathName = newProgramFilePathName;
    }
  }

  /**
   * Updates the path defined for new compilations.
   *
   * @param newProgramFilePathName The pathname of the source file associated with the latest
   *          compilation. An empty string means that there is no such file associated with
   *          the processor.
   */
  public void setProgramFilePathName(String newProgramFilePathName) {
    setCurrentProgramFilePathName(newProgramFilePathName);
    this.programFilePathName = newProgramFilePathName;
  }

  /**
   * Updates the program file label in the simulation GUI according to the program validity.
   *
   * @param programValid Whether the program is now valid.
   */
  public void updateSimGuiLoadedProgramValid(boolean programValid) {
    // Updates the value stored inside the program file's GUI component.
    if (getTrueSimGui() != null) {
      getSimGui().updateProgramFilePathLabel(programValid);
    }
  }

  /**
   * Sets whether the loaded program is valid, updating the simulation status and the GUI
   * components. An invalid program clears breakpoints and the table models.
   *
   * @param programValid Whether the program is now valid.
   */
  public void setLoadedProgramValid(boolean programValid) {
    this.loadedProgramValid = programValid;
    setSimulationStatus(programValid? SimulationStatusInformation.SimulationStatus.READY :
                                      SimulationStatusInformation.SimulationStatus.NOT_READY);
    // Updates the GUI component that records the current loaded program information.
    updateSimGuiLoadedProgramValid(programValid);
    if (!programValid) {
      deleteAllBreakpoints();
      if (this.programTableModel != null) {
        this.programTableModel.reset();
      }
      if (this.symbolModel != null) {
        this.symbolModel.reset();
      }
    }
    if (getTrueSimGui() != null) {
      SimGuiModuleProcessor simGui = getSimGui();
      simGui.setProgramInfoComponentsVisible(programValid);
      if (this.programTableModel != null)
        simGui.updateTextEncodingComponents(this.programTableModel.getCompiledProgram());
      simGui.updateProgramTable(this.programTableModel);
      simGui.updateSymbolTable(this.symbolModel);
      simGui.getSimulationToolBar().checkEnableBreakpointComponents();
    }
  }

  /**
   * Checks the current validity of the program available for execution in the processor, by
   * ensuring that the processor has its "valid" flag turned on, its compiled program is not
   * null, and the processor memory module is functional.
   *
   * @return See description above.
   */
  public boolean isLoadedProgramValid() {
    return this.loadedProgramValid && (this.programTableModel != null)
                                        && (this.programTableModel.getCompiledProgram() != null)
                                        && isProgramMemoryValid();
  }

  /**
   * Checks whether an associated program memory exists.
   *
   * @return See description above.
   */
  public boolean isProgramMemoryValid() {
    return getProgramMemoryModule() != null;
  }

  /**
   * Returns the instruction memory associated with this processor.
   *
   * <p> Subclasses must complete the implementation of this method. </p>
   *
   * @return See description above.
   */
  public abstract ModuleAbstractMemory getProgramMemoryModule();

  /**
   * Shows a loading banner to indicate that a loading process is ongoing.
   */
  public void showLoadingBanner() {
    if (getTrueSimGui() != null) {
      getSimGui().showLoadingBanner();
    }
  }

  /**
   * Hides the loading banner.
   */
  public void hideLoadingBanner() {
    if (getTrueSimGui() != null) {
      getSimGui().hideLoadingBanner();
    }
  }

  /**
   * Returns the appropriate extension file filter to be used when opening and saving processor
   * source files.
   *
   * <p> Subclasses may override this method. </p>
   *
   * @return See description above.
   */
  public FileNameExtensionFilter getFileNameExtensionFilter() {
    return new FileNameExtensionFilter("Assembly files","asm");
  }

  /**
   * Compiles a source program read from a stream and creates an associated CompiledProgram
   * object to hold the program's representation in the target architecture.
   *
   * @param fileName The source file's name.
   * @param stream Binary stream containing the source program to be compiled.
   * @return A {@code CompiledProgram} object containing the program's data and generated
   *         machine code. It is {@code null} if a critical error has prevented the compilation
   *         from being executed.
   */
  public CompiledProgram compile(String fileName, InputStream stream) {
    try {
      // Creates a new compiled program for the source file.
      CompiledProgram outProg = new CompiledProgram(fileName,this);
      if (outProg.getSourceTextEncoding() == null) {
        // Notifies the user about a potential program reading problem.
        AbstractGui.showErrorMessage("No suitable text encoding could be found to read"+
                                     " the source program file!","Compilation Error");
        return null;
      }

      // Returns null if no suitable compiler is available.
      ICompiler currentCompiler = getCompiler(fileName);
      if (currentCompiler == null) {
        return null;
      }

      // Notifies the compiled program about the source language in which it was written.
      outProg.setSourceLanguage(currentCompiler.getCompilerLanguage());

      return currentCompiler.parsingFile(fileName,stream,this,outProg);
    }
    catch (IOException e) {
      AbstractGui.showErrorMessage(e.getMessage(),"IOException");
    }
    catch (Exception e) {
      AbstractGui.showErrorMessage(e.getMessage(),"Exception");
      // It is intended to show exceptions to the user and let the system operate normally!
    }
    return null;
  } /* end compile() */

  /**
   * Loads a program file into the processor, either a compiled (".cod") file or a source file
   * that gets compiled first.
   *
   * @param fileName The file name of the program.
   * @param startWhenPrepared Whether the module should be immediately started after being prepared.
   */
  public void loadProgram(String fileName, boolean startWhenPrepared) {
    setSimulationStatus(SimulationStatusInformation.SimulationStatus.NOT_READY);
    if ((fileName == null) || fileName.isEmpty() || !isProgramMemoryValid()) {
      // Tasks to return to a valid state with regard to the loaded program.
      setLoadedProgramValid(false);
    }
    else {
      File inputFile = new File(fileName);
      if (inputFile.exists()) {
        // Reveals the loading banner component.
        showLoadingBanner();
        // Sends a request to load or compile and load the program.
        if (fileName.endsWith(".cod")) {
          this.sendRequest(new LoadBinaryOperationEvent(this,inputFile,startWhenPrepared));
        }
        else {
          this.sendRequest(new CompileAndLoadProgramOperationEvent(this,inputFile,startWhenPrepared));
        }
      }
      else { // file not found
        AbstractGui.showErrorMessage("The file \""+fileName+"\" does not exist.",
                                                                "File system error");
        setLoadedProgramValid(false);
      }
    }
  }

  /**
   * Loads the current program file into the processor or, if that one does not exist, the
   * last compiled one.
   *
   * @param startWhenPrepared Whether the module should be immediately started after being prepared.
   */
  public void reloadProgram(boolean startWhenPrepared) {
    String pathName = getCurrentProgramFilePathName();
    if (pathName.isEmpty() || !Files.exists(Paths.get(pathName))) {
      pathName = getProgramFilePathName();
    }
    loadProgram(pathName,startWhenPrepared);
  }

  /**
   * Loads a binary code file into the module.
   *
   * @param compiledFile The compiled file containing a description of a compiled program
   *                       using an associated JSON scheme.
   */
  public void loadBinaryCodeFile(File compiledFile) {
    SJsonParser jParser = null;
    try {
      setLoadedProgramValid(false);

      // Builds a local CompiledProgram object for the program's loading.
      jParser = new SJsonParser(compiledFile);
      CompiledProgram compiledProgram = new CompiledProgram(this,jParser);
      boolean loadOK = loadCompiledProgram(compiledProgram);

      if (loadOK) {
        // Updates some GUI components to reflect the new program.
        setCurrentProgramFilePathName(compiledFile.getAbsolutePath());
      }
      else {
        // Asks the application to cancel the request and notify the sender.
        hideLoadingBanner();
        finishRequestBeingExecuted(false);
      }
    }
    catch (SJsonParserException exception) {
      hideLoadingBanner();
      AbstractGui.showErrorMessage(exception.getMessage(),"Parser error while"+
                                           " loading a compiled program file");
      finishRequestBeingExecuted(false);
    }
    catch (IOException exception) {
      hideLoadingBanner();
      AbstractGui.showErrorMessage(exception.getMessage(),"File system error"+
                                           " while loading a compiled program file");
      finishRequestBeingExecuted(false);
    }
    finally {
      try {
        if (jParser != null) {
          jParser.close();
        }
      }
      catch (IOException exception) {
        hideLoadingBanner();
        AbstractGui.showErrorMessage(exception.getMessage(),"Cannot close the parser"+
                                                           " after loading a compiled program file");
      }
    }
  } /* end loadBinaryCodeFile() */

  /**
   * Compiles and loads a source code file into the module.
   *
   * @param sourceFile The source code file containing the program to be compiled.
   */
  public void compileAndLoadProgramFile(File sourceFile) {
    try {
      setLoadedProgramValid(false);

      FileInputStream sourceProgram = new FileInputStream(sourceFile);
      CompiledProgram compiledProgram = compile(sourceFile.toString(),sourceProgram);
      sourceProgram.close();
      boolean loadOK = false;

      if (compiledProgram != null) {
        loadOK = loadCompiledProgram(compiledProgram);
      }

      if (loadOK) {
        // Updates some GUI components to reflect the new program.
        setCurrentProgramFilePathName(sourceFile.getAbsolutePath());
      }
      else {
        // Asks the application to cancel the request and notify the sender.
        hideLoadingBanner();
        finishRequestBeingExecuted(false);
      }
    }
    catch (IOException exception) {
      hideLoadingBanner();
      AbstractGui.showErrorMessage(exception.getMessage(),"File system error"+
                                           " while loading a source program file");
      finishRequestBeingExecuted(false);
    }
  } /* end compileAndLoadProgramFile() */

  /**
   * Compiles a source code file.
   *
   * @param sourceFile The source code file containing the program to be compiled.
   * @return The compiled program, or {@code null} if it could not be compiled.
   */
  public CompiledProgram compileProgramFile(File sourceFile) {
    try {
      FileInputStream sourceProgram = new FileInputStream(sourceFile);
      CompiledProgram compiledProgram = compile(sourceFile.toString(),sourceProgram);
      sourceProgram.close();
      return compiledProgram;
    }
    catch (IOException exception) {
      AbstractGui.showErrorMessage(exception.getMessage(),"File system error"+
                                           " while compiling a source program file");
      return null;
    }
  }

  /**
   * Carries out the steps needed to load a compiled program into the module, once it has
   * arrived correctly parsed.
   *
   * <p> Subclasses may override this method, and then they must call
   * {@code super.loadCompiledProgram()}. </p>
   *
   * @param compiledProgram The newly loaded compiled program.
   * @return {@code true} if the program was successfully loaded or {@code false} otherwise.
   */
  protected boolean loadCompiledProgram(CompiledProgram compiledProgram) {
    // A new program invalidates memory protection verification.
    setStackProtection(false);
    this.waitAddressesList.clear();
    this.waitStatesList.clear();

    // Establishes the new global symbol table from the compiled program.
    getSymbolModel().setCompiledProgram(compiledProgram);

    // Establishes the program table structure.
    getProgramTableModel().setCompiledProgram(compiledProgram);
    getSimGui().getProgramTable().refreshCurrentProgramView();

    this.programBlocksArray = compiledProgram.getProgramBlocksArray();
    if (this.programBlocksArray == null) {
      return false;
    }

    // The processor starts its execution at address 0, so the first block must start there.
    if (!this.programBlocksArray[0].isBootBlock(0)) {
      AbstractGui.showErrorMessage("The processor starts its execution at address 0000H,"+
                                         " but there is no instruction at that address.","Invalid program");
      return false;
    }

    // Initializes the compiled program's control array.
    this.addressControlArray = new int[compiledProgram.getLastProgramAddress() + 1];
    for (int i = 0; i < this.addressControlArray.length; i++) {
      this.addressControlArray[i] = 0;
    }

    // Prepares the loading of the program's items.
    this.programBlocksArray[0].initLoadItemIterator();
    return true;
  } /* end loadCompiledProgram() */

  /**
   * Returns the program block with the given index.
   *
   * @param n The index of the program block to be retrieved.
   * @return See description above.
   */
  public ProgramBlock getProgramBlock(int n) {return this.programBlocksArray[n];}

  /**
   * Returns the number of program blocks available.
   *
   * @return See description above.
   */
  public int getNProgramBlocks() {return this.programBlocksArray.length;}

  /**
   * Subclasses should override this method to create an object of a specific program block
   * subclass.
   *
   * @param compiledProgram The new compiled program containing the program block.
   * @param blockIndex The index of the program block.
   * @return See description above.
   */
  public abstract ProgramBlock createProgramBlock(CompiledProgram compiledProgram, int blockIndex);

  /**
   * Subclasses should override this method to load an object of a specific program block
   * subclass from a compiled program file.
   *
   * @param compiledProgram The new compiled program containing the program block.
   * @param jParser The compiled code parser associated with the binary file.
   * @return See description above.
   * @throws SJsonParserException If some inconsistency was detected in the program block's field
   *           values.
   * @throws IOException If the JSON parser could not find an object to retrieve actual
   *           data.
   */
  public abstract ProgramBlock loadProgramBlock(CompiledProgram compiledProgram, SJsonParser jParser)
                                                                           throws IOException, SJsonParserException;

  /**
   * Returns the disassembled mnemonic of a command.
   *
   * @param block The program block containing the command.
   * @param commandIndexInBlock Index of the command within its block.
   * @return See description above.
   */
  public abstract String getDisassembledMnemonic(ProgramBlock block, int commandIndexInBlock);

  /**
   * Returns the disassembled arguments of a command.
   *
   * @param block The program block containing the command.
   * @param commandIndexInBlock Index of the command within its block.
   * @return See description above.
   */
  public abstract String getDisassembledArguments(ProgramBlock block, int commandIndexInBlock);

  /**
   * Adds a new address to the list of addresses that correspond to a 'WAIT' instruction and
   * its associated state.
   *
   * @param address Address corresponding to a 'WAIT' instruction.
   */
  public void addWaitAddress(int address) {
    this.waitAddressesList.add(address);
    this.waitStatesList.add(WaitStates.WAIT_OFF);
  }

  /**
   * Handles an error that occurred while an instruction was being executed. Stops
   * execution, displays an error message to the user, and asks the application to stop all
   * the other modules, too.
   *
   * @param errorDescription String containing an error-description message to be shown to
   *          the user.
   */
  public void handleInstructionExecutionError(String errorDescription) {
    String message = "ERROR in module "+getName()+" at address "
          +getAddressHexString(getExecutingInstructionAddress())+":\n"+errorDescription;

    if (getTrueSimGui() != null) {
      getSimGui().stopAutoStepTimer();
    }
    String complement = "\nThe processor will now be stopped at the instruction that has"+
                        " just been executed and caused this situation.";
    AbstractGui.showErrorMessage(message+complement,"Execution error");

    // Registers the stoppage and pauses.
    this.pausedDataAddress = -1;
    this.pausedCodeAddress = getExecutingInstructionAddress();
    // Points the program counter back at the instruction that caused the error.
    this.registerPC = this.pausedCodeAddress;
    this.pausedByBreakpoint = false;
    this.pausedByProcessorException = true;
    this.executeProgram = false;
    setSimulationStatus(SimulationStatusInformation.SimulationStatus.STOPPED);
    // The other modules must acknowledge the stop.
    if (isCurrentSimulationMaster()) {
      this.applicationController.stopModulesWithToolBar(this);
    }
  }

  /**
   * Checks whether the module's reset line is active.
   *
   * @return Whether the reset pin is active.
   */
  public boolean isResetActive() {
    return (this.resetPin.getPinValue() == 0);
  }

  /** Returns a lock Object to be used to access the processor state and internal data. */
  public Object getProcessorStateLock() {return this.processorStateLock;}

  /**
   * Checks whether GUI updating is active and should be carried out, that is, if the
   * processor's refreshing option is on and the processor is executing.
   *
   * @return See description above.
   */
  public boolean isGuiRefreshActive() {return this.guiRefreshEnabled && isExecuting();}

  /**
   * Enables or disables GUI refreshing and clears any pending refresh state.
   *
   * @param enabled Whether GUI refreshing is enabled.
   */
  public void setGuiRefreshEnabled(boolean enabled) {
    this.guiRefreshEnabled = enabled;
    this.duringGuiRefreshGuardTime = false;
    this.guiRefreshRequested = false;
  }

  /**
   * Requests a refresh of the GUI components. During the guard time after a refresh, the
   * request is recorded and carried out by the Swing thread when the guard time ends.
   */
  protected void requestGuiRefresh() {
    if (isGuiRefreshActive()) {
      if (this.duringGuiRefreshGuardTime) {
        this.guiRefreshRequested = true;
      }
      else if (isSimGuiVisible()) {
        this.duringGuiRefreshGuardTime = true;
        this.guiRefreshTimer = new Timer("guiRefreshTimer",true);
        this.guiRefreshTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            if (guiRefreshRequested) {
              guiRefreshRequested = false;
              SwingUtilities.invokeLater( () -> getSimGui().refreshGuiComponents(false)  );
            }
            duringGuiRefreshGuardTime = false;    // ends the guard time period
          }
        }, GUI_REFRESH_GUARD_TIME);
      }
    }
  }

  /** Cancels the active refresh timer tasks associated with the GUI. */
  public void cancelGuiRefreshRequest() {
    this.duringGuiRefreshGuardTime = false;
    this.guiRefreshRequested = false;
    if (this.guiRefreshTimer != null) {
      this.guiRefreshTimer.cancel();
    }
  }

  /**
   * Returns whether the processor is currently set to execute a program.
   *
   * @return See description above.
   */
  public boolean isProgramExecuting() {
    return this.executeProgram;
  }

  //===============================================
  // Messages and their effects on processor operations

  /**
   * Begins processing a request to pause the processor's operation. If a program is being
   * executed, it is simply stopped; otherwise, the request is delegated to the superclass.
   *
   * @param request A reference to the request being processed.
   */
  @Override
  public void beginPauseRequest(PauseOperationEvent request) {
    if (getTrueSimGui() != null) {
      getSimGui().stopAutoStepTimer();
    }
    wakeup();
    if (this.executeProgram) {
      this.executeProgram = false;
    }
    else {
      super.beginPauseRequest(request);
    }
  }

  /**
   * Method called to finish a PAUSE operation.
   *
   * @param request The request being processed.
   * @param success Whether the request completed successfully.
   */
  @Override
  public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success) {
    super.whenPauseRequestFinishes(request,success);
  }

  /**
   * Begins processing a request to suspend the operation of the module. If a program is being
   * executed, it is simply stopped; otherwise, the request is delegated to the superclass.
   *
   * @param request The request being processed.
   */
  @Override
  public void beginSuspendRequest(SuspendOperationEvent request) {
    if (getTrueSimGui() != null) {
      getSimGui().stopAutoStepTimer();
    }
    if (this.executeProgram) {
      this.executeProgram = false;
    }
    else {
      super.beginSuspendRequest(request);
    }
  }

  /**
   * Method called to finish a SUSPEND operation.
   *
   * @param request The request being processed.
   * @param success Whether the request completed successfully.
   */
  @Override
  public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success) {
    super.whenSuspendRequestFinishes(request,success);
  }

  /**
   * Begins processing a request to stop the operation of the module. If a program is being
   * executed, it is stopped, and the request is finished at once when the clock is external;
   * otherwise, the request is delegated to the superclass.
   *
   * @param request The request being processed.
   */
  @Override
  public void beginStopRequest(StopOperationEvent request) {
    if (getTrueSimGui() != null) {
      getSimGui().stopAutoStepTimer();
    }
    wakeup();
    if (this.executeProgram) {
      this.executeProgram = false;
      if (isCurrentClockExternal()) {
        finishRequestBeingExecuted(true);
      }
    }
    else {
      super.beginStopRequest(request);
    }
  }

  /**
   * Method called to finish a STOP operation.
   *
   * @param request The request being processed.
   * @param success Whether the request completed successfully.
   */
  @Override
  public void whenStopRequestFinishes(StopOperationEvent request, boolean success) {
    super.whenStopRequestFinishes(request,success);
  }

  /**
   * Returns a 'WAIT' instruction's current polling state according to the absolute address
   * of the 'WAIT' instruction in memory, or {@code null} if there is none at that address.
   *
   * @param address The address of the 'WAIT' instruction in memory.
   */
  public WaitStates getWaitState(int address) {
    int index = this.waitAddressesList.indexOf(address);
    return (index < 0? null: this.waitStatesList.get(index));
  }

  /**
   * Updates a 'WAIT' instruction's current polling state according to the absolute address of
   * the 'WAIT' instruction in memory.
   *
   * @param address The address of the 'WAIT' instruction in memory.
   * @param newState New state associated with the instruction.
   */
  public void setWaitState(int address, WaitStates newState) {
    int index = this.waitAddressesList.indexOf(address);
    if (index >= 0) {
      this.waitStatesList.set(index,newState);
    }
  }

  /** Updates the polling states of all the current 'WAIT' instructions in the program. */
  public void setAllWaitStatesNotified() {
    for (int i = 0; i < this.waitAddressesList.size(); i++) {
      this.waitStatesList.set(i,WaitStates.WAIT_NOTIFIED);
    }
  }

  /** Method used to notify a processor of a polling occurrence and wake it up afterwards. */
  @Override
  public void pollingOccurrenceHasHappened() {
    setAllWaitStatesNotified();
    wakeup();
  }

  /** Method used to wake up the processor if it is sleeping due to a 'WAIT' instruction. */
  public void wakeup() {
    if (this.sleeping) {
      this.sleeping = false;
      startClock();
      setSimulationStatus(SimulationStatusInformation.SimulationStatus.RUNNING);
      if (isSimGuiVisible() && isGuiRefreshActive()) {
        SwingUtilities.invokeLater( () -> getSimGui().refreshGuiComponents(false)  );
      }
    }
  }

  /** Method used to put the processor to sleep and wait for a polling occurrence. */
  public void sleep() {
    if (!this.sleeping) {
      this.sleeping = true;
      stopClock();
      setSimulationStatus(SimulationStatusInformation.SimulationStatus.WAITING);
      if (isSimGuiVisible() && isGuiRefreshActive()) {
        SwingUtilities.invokeLater( () -> getSimGui().refreshGuiComponents(false)  );
      }
    }
  }

  /**
   * Checks whether the processor should go to sleep at its current execution point, that is,
   * at a 'WAIT' instruction while executing a program with its own running clock.
   *
   * <p> {@code applicationController.maySleep()} is always consulted in this process, so the
   * circuit's simulation doesn't stall completely whenever some of its component processors is
   * at a 'WAIT' instruction. </p>
   *
   * @return See description above.
   */
  public boolean fellAsleep() {

    if (this.executeProgram && (this.registerPC < this.addressControlArray.length)
                                 && ((this.addressControlArray[this.registerPC] & WAIT_ENABLED) == WAIT_ENABLED)
                                 && isRunning() && !isClockExternal()) {
      // Only puts the processor to sleep if the current 'WAIT' hasn't already been notified
      // of a polling occurrence.
      WaitStates waitState = getWaitState(this.registerPC);
      if (waitState != null) {
        if ((waitState != WaitStates.WAIT_NOTIFIED) && this.applicationController.maySleep()) {
          if (waitState == WaitStates.WAIT_OFF) {
            setWaitState(this.registerPC,WaitStates.WAIT_SLEEPING);
          }
          sleep();
          return true;
        }
        else {
          setWaitState(this.registerPC,WaitStates.WAIT_OFF);
        }
      }
    }
    return false;
  }

  /**
   * Method used to control the operation of modules in response to changes in the simulation's
   * clock. Stops the clock if the processor is halted.
   *
   * @param globalClockValue Simulation clock value.
   * @throws SException If an error occurs while handling the clock change.
   */
  @Override
  public void clockHasChanged(int globalClockValue) throws SException {
    if (this.halted) {
      stopClock();
    }
  }

  /**
   * Handles the processor's RESET line: while it is active during execution, the processor is
   * reset and the simulation is stopped; when it is released, the processor is restarted.
   *
   * @throws SException If an error related to instruction execution is detected.
   */
  @Override
  public synchronized void update() throws SException {

    //========
    // Checks whether the module is resetting.
    if (isExecuting() && (this.resetPin.getPinValue() == 0)) {
      if (!this.resetMode) {
        this.resetMode = true;
        stopClock();
        this.applicationController.removeEvents(this);    // flushes the pending events of this module
        setLoadedProgramValid(false);
        resetElement();
        prepareCPUForSimulation();
        // The other running modules must acknowledge the stop.
        if (isCurrentSimulationMaster()) {
          this.applicationController.stopModulesWithToolBar(this);
        }
      }
    }
    else if (this.resetMode) {
      // Restores operation when the RESET line is released.
      this.resetMode = false;
      restartElement(true);
      if (isCurrentSimulationMaster()) {
        this.applicationController.startModulesWithToolBar(this);
      }
    }
  }

  //===============================================
  // Nested   classes

  /**
   * Data model required to provide data to the program table, which has a
   * JTable-based structure.
   */
  public static class ProgramTableModel extends AbstractTableModel {

    /** Name of the source-only detailed view. */
    protected static final String SOURCE_ONLY_VIEW_NAME = "Source only";
    /** Name of the source-with-code view. */
    protected static final String SOURCE_WITH_CODE_VIEW_NAME = "Source with code";
    /** Name of the code-only view. */
    protected static final String CODE_ONLY_VIEW_NAME = "Code only";
    /** Name of the code-with-source view. */
    protected static final String CODE_WITH_SOURCE_VIEW_NAME = "Code with source";

    /** Number of columns in the source-only detailed view. */
    protected static final int N_COLUMNS_SO_VIEW = 4;
    /** Source-only view column index for the line number. */
    public static final int SO_LINE_COLUMN_INDEX = 0;
    /** Source-only view column index for the address. */
    public static final int SO_ADDRESS_COLUMN_INDEX = 1;
    /** Source-only view column index for the breakpoint indicator. */
    public static final int SO_BREAKPOINT_COLUMN_INDEX = 2;
    /** Source-only view column index for the source text. */
    public static final int SO_SOURCE_COLUMN_INDEX = 3;

    /** Number of columns in source-with-code and code-with-source detailed views. */
    protected static final int N_COLUMNS_SC_VIEWS = 6;
    /** Source-with-code and code-with-source views column index for the line number. */
    public static final int SC_LINE_COLUMN_INDEX = 0;
    /** Source-with-code and code-with-source views column index for the address. */
    public static final int SC_ADDRESS_COLUMN_INDEX = 1;
    /** Source-with-code and code-with-source views column index for the breakpoint indicator. */
    public static final int SC_BREAKPOINT_COLUMN_INDEX = 2;
    /** Source-with-code and code-with-source views column index for the label. */
    public static final int SC_LABEL_COLUMN_INDEX = 3;
    /** Source-with-code and code-with-source views column index for the mnemonic. */
    public static final int SC_MNEMONIC_COLUMN_INDEX = 4;
    /** Source-with-code and code-with-source views column index for the instruction arguments. */
    public static final int SC_ARGUMENTS_COLUMN_INDEX = 5;

    /** Number of columns in the code-only detailed view. */
    protected static final int N_COLUMNS_CO_VIEW = 5;
    /** Code-only view column index for the address. */
    public static final int CO_ADDRESS_COLUMN_INDEX = 0;
    /** Code-only view column index for the breakpoint indicator. */
    public static final int CO_BREAKPOINT_COLUMN_INDEX = 1;
    /** Code-only view column index for the label. */
    public static final int CO_LABEL_COLUMN_INDEX = 2;
    /** Code-only view column index for the mnemonic. */
    public static final int CO_MNEMONIC_COLUMN_INDEX = 3;
    /** Code-only view column index for the instruction arguments. */
    public static final int CO_ARGUMENTS_COLUMN_INDEX = 4;

    /** Name assigned to the line number column. */
    protected static final String LINE_COLUMN_NAME = "Line";
    /** Name assigned to the address column. */
    protected static final String ADDRESS_COLUMN_NAME = "Addr";

    /** Name assigned to the label column. */
    protected static final String LABEL_COLUMN_NAME = " Label";
    /** Name assigned to the mnemonic column. */
    protected static final String MNEMONIC_COLUMN_NAME = " Mnemonic";
    /** Name assigned to the instruction arguments column. */
    protected static final String ARGUMENTS_COLUMN_NAME = " Arguments";
    /** Name assigned to the source text column of the source-only view. */
    protected static final String SOURCE_COLUMN_NAME = " Source";

    //--------
    // enumerated types

    /** Enumerated type for the programs view available. */
    public static enum ProgramViews {
      SOURCE_ONLY_VIEW(SOURCE_ONLY_VIEW_NAME),
      SOURCE_WITH_CODE_VIEW(SOURCE_WITH_CODE_VIEW_NAME),
      CODE_WITH_SOURCE_VIEW(CODE_WITH_SOURCE_VIEW_NAME),
      CODE_ONLY_VIEW(CODE_ONLY_VIEW_NAME);
      private String programViewName;
      private ProgramViews(String name) {programViewName = name;}
      public String getProgramViewName() {return this.programViewName;}
      @Override
      public String toString() {return this.programViewName;}
    }

    //--------
    // data-model structure attributes

    /** Current program view. */
    protected ProgramViews currentProgramView;

    /** Compiled program containing the data structures used by the table. */
    protected CompiledProgram compiledProgram;
    /** Total number of commands in all program blocks. */
    protected int nAllCommands;
    /** Array with the program block containing each command. */
    protected ProgramBlock[] allCommandContainerBlocksArray;
    /** Array with the index of each command within its program block. */
    protected int[] allCommandIndexInBlockArray;

    /** Number of source lines in the program. */
    protected int nSourceLines;
    /** Array with pointers from each source line to its first associated command. */
    protected int[] sourceLineToFirstAllCommandIndexArray;
    /** Array to map the rows of the "SC" view to commands (non-negative) or source lines (negated). */
    protected int[] sourceWithCodeRowMappingArray;
    /** Array to map the rows of the "CS" view to commands (non-negative) or source lines (negated). */
    protected int[] codeWithSourceRowMappingArray;
    /** Array to map the rows of the "CO" view to commands. */
    protected int[] codeOnlyRowMappingArray;

    /** Number of C_LINE_COMMAND commands in the program. */
    protected int nCLines;
    /** Sorted list with the end source lines of C_LINE_COMMAND commands in the program. */
    protected List<Integer> endLinesList;
    /** Last source line to contain code generated by the compiler. */
    protected int lastEndLineWithGeneratedCode;

    /** HashMap used to map specific addresses in the address space to their row indexes in the
     *  Source Only View of the program. */
    protected HashMap<Integer,Integer> addressToRowSOViewHashMap;
    /** HashMap used to map specific addresses in the address space to their row indexes in the
     *  Source With Code View of the program. */
    protected HashMap<Integer,Integer> addressToRowSCViewHashMap;
    /** HashMap used to map specific addresses in the address space to their row indexes in the
     *  Code With Source View of the program. */
    protected HashMap<Integer,Integer> addressToRowCSViewHashMap;
    /** HashMap used to map specific addresses in the address space to their row indexes in the
     *  Code Only View of the program. */
    protected HashMap<Integer,Integer> addressToRowCOViewHashMap;
    /** HashMap used to map 'WAIT' instruction addresses to their source lines. */
    protected HashMap<Integer,Integer> waitAddressToSourceLineHashMap;

    /**
     * Creates an empty program table model.
     */
    public ProgramTableModel() {
      initializeVariables();
    }

    /**
     * Resets the data model's data structures.
     */
    public void reset() {
      initializeVariables();
      fireTableDataChanged();
    }

    /**
     * Initializes the class basic attributes.
     */
    private void initializeVariables() {
      this.currentProgramView = ProgramViews.SOURCE_ONLY_VIEW;
      this.compiledProgram = null;
      this.nAllCommands = 0;
      this.allCommandContainerBlocksArray = null;
      this.allCommandIndexInBlockArray = null;
      this.nCLines = 0;
      this.endLinesList = null;
      this.nSourceLines = 0;
      this.sourceLineToFirstAllCommandIndexArray = null;
      this.sourceWithCodeRowMappingArray = null;
      this.codeWithSourceRowMappingArray = null;
      this.codeOnlyRowMappingArray = null;
      this.addressToRowSOViewHashMap = null;
      this.addressToRowSCViewHashMap = null;
      this.addressToRowCSViewHashMap = null;
      this.addressToRowCOViewHashMap = null;
      this.waitAddressToSourceLineHashMap = null;
    }

    //===============================================

    @Override
    public Object getValueAt(int row, int column) {
      return null;
    }

    /** Returns an identifier for the column 'i'. */
    @Override
    public String getColumnName(int column) {
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          switch (column) {
            case SO_LINE_COLUMN_INDEX :
              return LINE_COLUMN_NAME;
            case SO_ADDRESS_COLUMN_INDEX :
              return ADDRESS_COLUMN_NAME;
            case SO_BREAKPOINT_COLUMN_INDEX :
              return "";
            case SO_SOURCE_COLUMN_INDEX :
              return SOURCE_COLUMN_NAME;
            default :
              return null;
          } /* end switch(column) */
        case SOURCE_WITH_CODE_VIEW :
        case CODE_WITH_SOURCE_VIEW :
          switch (column) {
            case SC_LINE_COLUMN_INDEX :
              return LINE_COLUMN_NAME;
            case SC_ADDRESS_COLUMN_INDEX :
              return ADDRESS_COLUMN_NAME;
            case SC_BREAKPOINT_COLUMN_INDEX :
              return "";
            case SC_LABEL_COLUMN_INDEX :
              return LABEL_COLUMN_NAME;
            case SC_MNEMONIC_COLUMN_INDEX :
              return MNEMONIC_COLUMN_NAME;
            case SC_ARGUMENTS_COLUMN_INDEX :
              return ARGUMENTS_COLUMN_NAME;
            default :
              return null;
          } /* end switch(column) */
        case CODE_ONLY_VIEW :
          switch (column) {
            case CO_ADDRESS_COLUMN_INDEX :
              return ADDRESS_COLUMN_NAME;
            case CO_BREAKPOINT_COLUMN_INDEX :
              return "";
            case CO_LABEL_COLUMN_INDEX :
              return LABEL_COLUMN_NAME;
            case CO_MNEMONIC_COLUMN_INDEX :
              return MNEMONIC_COLUMN_NAME;
            case CO_ARGUMENTS_COLUMN_INDEX :
              return ARGUMENTS_COLUMN_NAME;
            default :
              return null;
          } /* end switch(column) */
      } /* end switch(currentProgramView) */
      return null;
    }

    /**
     * Returns the total number of rows in the table's data model, depending on
     * the current program view.
     */
    @Override
    public int getRowCount() {
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          return ((this.compiledProgram == null)? 0: this.compiledProgram.getNumberOfSourceLines());
        case SOURCE_WITH_CODE_VIEW :
          return ((this.sourceWithCodeRowMappingArray == null)? 0: this.sourceWithCodeRowMappingArray.length);
        case CODE_WITH_SOURCE_VIEW :
          return ((this.codeWithSourceRowMappingArray == null)? 0: this.codeWithSourceRowMappingArray.length);
        case CODE_ONLY_VIEW :
          return ((this.codeOnlyRowMappingArray == null)? 0: this.codeOnlyRowMappingArray.length);
      }
      return 0;
    }

    /**
     * Returns the total number of columns in the table's data model, depending on
     * the current program view.
     */
    @Override
    public int getColumnCount() {
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          return N_COLUMNS_SO_VIEW;
        case SOURCE_WITH_CODE_VIEW :
        case CODE_WITH_SOURCE_VIEW :
          return N_COLUMNS_SC_VIEWS;
        case CODE_ONLY_VIEW :
          return N_COLUMNS_CO_VIEW;
      }
      return 0;
    }

    /** Returns the compiled program information currently active in this model. */
    public CompiledProgram getCompiledProgram() {return this.compiledProgram;}

    /**
     * Updates the compiled program stored by the data model and builds the command index
     * structures and the source-only view mappings.
     *
     * @param program The new compiled program to store.
     */
    public void setCompiledProgram(CompiledProgram program) {
      this.compiledProgram = program;
      this.nSourceLines = ((this.compiledProgram == null)? 0: this.compiledProgram.getNumberOfSourceLines());
      if (this.nSourceLines > 0) {
        this.sourceLineToFirstAllCommandIndexArray = new int[this.nSourceLines+1];
        for (int i = 0; i < this.sourceLineToFirstAllCommandIndexArray.length; i++) {
          this.sourceLineToFirstAllCommandIndexArray[i] = -1;
        }
        this.nAllCommands = (this.compiledProgram == null)? 0: this.compiledProgram.getNCommandsTotal();
        this.nCLines = 0;
        if (this.nAllCommands > 0) {
          this.allCommandContainerBlocksArray = new ProgramBlock[this.nAllCommands];
          this.allCommandIndexInBlockArray = new int[this.nAllCommands];
          this.nCLines = this.compiledProgram.getNumberOfCLines();
          this.endLinesList = new ArrayList<>();
          this.addressToRowSOViewHashMap = new HashMap<>();
          this.addressToRowSCViewHashMap = null;
          this.addressToRowCSViewHashMap = null;
          this.addressToRowCOViewHashMap = null;
          this.waitAddressToSourceLineHashMap = new HashMap<>();

          ProgramBlock[] blocksArray = this.compiledProgram.getProgramBlocksArray();
          if (blocksArray != null) {
            int allCommandIndex = 0;
            this.lastEndLineWithGeneratedCode = 0;

            for (int i = 0; i < blocksArray.length; i++) {
              ProgramBlock block = blocksArray[i];
              int blockSize = block.getNCommands();
              ProgramCommandTypes[] commandTypesArray = block.getCommandTypesArray();
              int[] addressesArray = block.getAddressesArray();
              int[] argumentsArray = block.getArgumentsArray();
              int[] sourceLineNumbersArray = block.getSourceLineNumbersArray();

              for (int indexInBlock = 0; indexInBlock < blockSize; indexInBlock++) {
                this.allCommandContainerBlocksArray[allCommandIndex] = block;
                this.allCommandIndexInBlockArray[allCommandIndex] = indexInBlock;

                int commandSourceLineNumber = sourceLineNumbersArray[indexInBlock];
                int commandEndLine = commandSourceLineNumber;
                int commandAddress = addressesArray[indexInBlock];
                ProgramCommandTypes commandType = commandTypesArray[indexInBlock];
                if ((commandType == ProgramCommandTypes.C_LINE_COMMAND)
                                       && (commandSourceLineNumber != argumentsArray[indexInBlock])) {
                  commandEndLine = argumentsArray[indexInBlock];
                  this.endLinesList.add(commandEndLine);
                }

                if (commandEndLine > this.lastEndLineWithGeneratedCode) {
                  this.lastEndLineWithGeneratedCode = commandEndLine;
                }

                if (this.sourceLineToFirstAllCommandIndexArray[commandSourceLineNumber] == -1) {
                  this.sourceLineToFirstAllCommandIndexArray[commandSourceLineNumber] = allCommandIndex;
                }
                if (commandType.supportsBreakpoints()) {
                  this.addressToRowSOViewHashMap.put(commandAddress,commandSourceLineNumber-1);  // offset by 1 relative to source line numbers
                }
                if (commandType == ProgramCommandTypes.WAIT_COMMAND) {
                  this.waitAddressToSourceLineHashMap.put(commandAddress,commandSourceLineNumber);
                }
                allCommandIndex++;
              } /* for block commands */
            } /* for program blocks */
            Collections.sort(this.endLinesList);
          }
        }
      }
      fireTableDataChanged();
    }

    /** Returns the current program view. */
    public ProgramViews getCurrentProgramView() {return this.currentProgramView;}

    /**
     * Sets the active program view, building its mappings if needed.
     *
     * @param newView The new view to set.
     */
    public void setCurrentProgramView(ProgramViews newView) {
      if (this.compiledProgram != null) {
        this.currentProgramView = newView;
        switch (this.currentProgramView) {
          case SOURCE_WITH_CODE_VIEW :
            createSourceWithCodeView();
            break;
          case CODE_WITH_SOURCE_VIEW :
            createCodeWithSourceView();
            break;
          case CODE_ONLY_VIEW :
            createCodeOnlyView();
            break;
          default:
            break;
        }
      }
    }

    /**
     * Returns whether the current view is the source-only view.
     */
    public boolean isCurrentViewSourceOnly() {
      return (this.currentProgramView == ProgramViews.SOURCE_ONLY_VIEW);
    }

    /**
     * Creates the source-with-code view of the program, in which the source lines are listed
     * in order, each followed by the commands generated from it. Rows holding source lines
     * store the negated line number; rows holding commands store the command index.
     */
    public void createSourceWithCodeView() {

      // One row per source line and per command, excluding the C_LINE_COMMAND commands.
      int nRowsSourceWithCodeView = this.nSourceLines+this.nAllCommands-this.nCLines;
      if ((this.sourceWithCodeRowMappingArray == null) && (nRowsSourceWithCodeView > 0)) {
        this.sourceWithCodeRowMappingArray = new int[nRowsSourceWithCodeView];
        this.addressToRowSCViewHashMap = new HashMap<>();
        int sourceLineIndex = 0;
        int commandEndLine;
        int commandStartLine;
        int commandAddress;
        int allCommandIndex = 0;
        int rowInSourceWithCodeView = 0;

        do {

          // Lists each source line, starting with line 0, and then the code associated with it.
          commandStartLine = sourceLineIndex;
          if (sourceLineIndex > 0) {    // if 'sourceLineIndex' == 0, means there is some prior code
                                        // that has not been flushed.
            commandEndLine = commandStartLine;
            int sourceLineOrCommandIndex = this.sourceLineToFirstAllCommandIndexArray[sourceLineIndex];
            if (sourceLineOrCommandIndex >= 0) {
              allCommandIndex = sourceLineOrCommandIndex;
              while ((allCommandIndex < this.nAllCommands)
                     && (this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]]
                                                                         == ProgramCommandTypes.C_LINE_COMMAND)) {
                commandStartLine = this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
                commandEndLine = this.allCommandContainerBlocksArray[allCommandIndex].getArgumentsArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
                allCommandIndex++;
              }
            }

            // Adds the source lines up to the command's end line.
            while (sourceLineIndex <= commandEndLine) {
              this.sourceWithCodeRowMappingArray[rowInSourceWithCodeView] = -sourceLineIndex;
              rowInSourceWithCodeView++;
              sourceLineIndex++;
            }
          }

          // Adds the commands generated by the current source line.
          while ((allCommandIndex < this.nAllCommands)
                  && (this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]] == commandStartLine)
                  && (this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]]
                                                             != ProgramCommandTypes.C_LINE_COMMAND)
                  && (rowInSourceWithCodeView < nRowsSourceWithCodeView)) {
            this.sourceWithCodeRowMappingArray[rowInSourceWithCodeView] = allCommandIndex;
            ProgramCommandTypes commandType = this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
            if (commandType.supportsBreakpoints()) {
              commandAddress = this.allCommandContainerBlocksArray[allCommandIndex].getAddressesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
              this.addressToRowSCViewHashMap.put(commandAddress,rowInSourceWithCodeView);
            }
            rowInSourceWithCodeView++;
            allCommandIndex++;
          }

          if (sourceLineIndex == 0) {
            sourceLineIndex = 1;
          }

        } while ((sourceLineIndex <= this.nSourceLines) && (rowInSourceWithCodeView < nRowsSourceWithCodeView));
      }
    } /* end createSourceWithCodeView() */

    /**
     * Creates the code-with-source view of the program, in which the commands are listed in
     * order, each group preceded by the source lines it was generated from. Rows holding source
     * lines store the negated line number; rows holding commands store the command index.
     */
    public void createCodeWithSourceView() {

      // One row per source line and per command, excluding the C_LINE_COMMAND commands.
      int nRowsCodeWithSourceView = this.nAllCommands-this.nCLines+this.nSourceLines;
      if ((this.codeWithSourceRowMappingArray == null) && (nRowsCodeWithSourceView > 0)) {
        this.codeWithSourceRowMappingArray = new int[nRowsCodeWithSourceView];
        this.addressToRowCSViewHashMap = new HashMap<>();
        int commandEndLine;
        int commandStartLine = 0;
        int commandAddress;
        int sourceLineIndex = 0;
        int allCommandIndex = 0;
        int rowInCodeWithSourceView = 0;

        do {
          commandStartLine = this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
          sourceLineIndex = commandStartLine;

          // Lists the source lines associated with the current command.
          if (sourceLineIndex > 0) {    // if 'sourceLineIndex' == 0, means there is some prior code
                                        // that needs to be flushed.
            commandEndLine = sourceLineIndex;
            while ((allCommandIndex < this.nAllCommands)
                      && (this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]]
                                                                         == ProgramCommandTypes.C_LINE_COMMAND)) {
              commandStartLine = this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
              commandEndLine = this.allCommandContainerBlocksArray[allCommandIndex].getArgumentsArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
              allCommandIndex++;
            }

            // Finds the latest end line prior to the current command's start line.
            int i = 0;
            int previousEndLine = 0;
            while ((i < this.endLinesList.size()) && (this.endLinesList.get(i) > previousEndLine)
                                              && (this.endLinesList.get(i) < sourceLineIndex)) {
              previousEndLine = this.endLinesList.get(i);
              i++;
            }

            // Moves back over the preceding source lines that generated no commands.
            while ((sourceLineIndex > previousEndLine+1) && (this.sourceLineToFirstAllCommandIndexArray[sourceLineIndex-1] == -1)) {
              sourceLineIndex--;
            }

            // Adds the source lines up to the command's end line.
            while (sourceLineIndex <= commandEndLine) {
              this.codeWithSourceRowMappingArray[rowInCodeWithSourceView] = -sourceLineIndex;
              rowInCodeWithSourceView++;
              sourceLineIndex++;
            }
          }

          // Adds the commands generated by the current source line.
          while ((allCommandIndex < this.nAllCommands)
                  && (this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]] == commandStartLine)
                  && (this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]]
                                                                != ProgramCommandTypes.C_LINE_COMMAND)
                  && (rowInCodeWithSourceView < nRowsCodeWithSourceView)) {
            this.codeWithSourceRowMappingArray[rowInCodeWithSourceView] = allCommandIndex;
            ProgramCommandTypes commandType = this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
            if (commandType.supportsBreakpoints()) {
              commandAddress = this.allCommandContainerBlocksArray[allCommandIndex].getAddressesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
              this.addressToRowCSViewHashMap.put(commandAddress,rowInCodeWithSourceView);
            }
            rowInCodeWithSourceView++;
            allCommandIndex++;
          }

          // Appends the remaining source lines after the last line with generated code.
          if (sourceLineIndex > this.lastEndLineWithGeneratedCode) {
            while ((sourceLineIndex <= this.nSourceLines) && (rowInCodeWithSourceView < nRowsCodeWithSourceView)) {
              this.codeWithSourceRowMappingArray[rowInCodeWithSourceView] = -sourceLineIndex;
              rowInCodeWithSourceView++;
              sourceLineIndex++;
            }
          }

        } while ((allCommandIndex < this.nAllCommands) && (rowInCodeWithSourceView < nRowsCodeWithSourceView));
      }
    } /* end createCodeWithSourceView() */

    /**
     * Creates the code-only view of the program, with one row per command, excluding the
     * C_LINE_COMMAND commands.
     */
    public void createCodeOnlyView() {

      int nRowsCodeOnlyView = this.nAllCommands-this.nCLines;
      if ((this.codeOnlyRowMappingArray == null) && (nRowsCodeOnlyView > 0)) {
        this.codeOnlyRowMappingArray = new int[nRowsCodeOnlyView];
        this.addressToRowCOViewHashMap = new HashMap<>();
        int commandAddress;
        int rowInCodeOnlyView = 0;

        for (int allCommandIndex = 0; (allCommandIndex < this.nAllCommands) && (rowInCodeOnlyView < nRowsCodeOnlyView); allCommandIndex++) {
          ProgramCommandTypes commandType = this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
          if (commandType != ProgramCommandTypes.C_LINE_COMMAND) {
            this.codeOnlyRowMappingArray[rowInCodeOnlyView] = allCommandIndex;
            if (commandType.supportsBreakpoints()) {
              commandAddress = this.allCommandContainerBlocksArray[allCommandIndex].getAddressesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
              this.addressToRowCOViewHashMap.put(commandAddress,rowInCodeOnlyView);
            }
            rowInCodeOnlyView++;
          }
        }
      }
    } /* end createCodeOnlyView() */

    /** Returns an array indicating the ProgramBlock that hosts each command. */
    public ProgramBlock[] getAllCommandContainerBlocksArray() {return this.allCommandContainerBlocksArray;}

    /** Returns an array with the index of each command within its ProgramBlock. */
    public int[] getAllCommandIndexInBlockArray() {return this.allCommandIndexInBlockArray;}

    /** Returns an array containing, for each source line, the index of its first command. */
    public int[] getSourceLineToFirstAllCommandIndexArray() {return this.sourceLineToFirstAllCommandIndexArray;}

    /** Returns the row mapping array of the source-with-code view of the program. */
    public int[] getSourceWithCodeRowMappingArray() {return this.sourceWithCodeRowMappingArray;}

    /** Returns the row mapping array of the code-with-source view of the program. */
    public int[] getCodeWithSourceRowMappingArray() {return this.codeWithSourceRowMappingArray;}

    /** Returns the row mapping array of the code-only view of the program. */
    public int[] getCodeOnlyRowMappingArray() {return this.codeOnlyRowMappingArray;}

    /**
     * Returns a 'WAIT' instruction's source line by using its absolute address as a reference,
     * or -1 if there is none.
     * @param waitAddress The instruction's absolute address in the processor's memory.
     */
    public int getWaitSourceLineNumber(int waitAddress) {
      Integer sourceLine = this.waitAddressToSourceLineHashMap.get(waitAddress);
      return (sourceLine == null? -1: sourceLine);
    }

    /** Returns the type of the command at a given command index within the program. */
    public ProgramCommandTypes getCommandType(int allCommandIndex) {
      return ((this.allCommandContainerBlocksArray == null) || (this.allCommandIndexInBlockArray == null))?
                                                             null:
                                                             this.allCommandContainerBlocksArray[allCommandIndex].getCommandTypesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
    }

    /** Returns a specific compiled program element's source line at a given command index within the program. */
    public int getCommandSourceLineNumber(int allCommandIndex) {
      return ((this.allCommandContainerBlocksArray == null) || (this.allCommandIndexInBlockArray == null))?
                                                             -1:
                                                             this.allCommandContainerBlocksArray[allCommandIndex].getSourceLineNumbersArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
    }

    /** Returns a specific compiled program element's address at a given command index within the program. */
    public int getCommandAddress(int allCommandIndex) {
      return ((this.allCommandContainerBlocksArray == null) || (this.allCommandIndexInBlockArray == null))?
                                                             -1:
                                                             this.allCommandContainerBlocksArray[allCommandIndex].getAddressesArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
    }

    /** Returns a specific compiled program element's label index at a given command index within the program. */
    public int getCommandLabelIndex(int allCommandIndex) {
      return ((this.allCommandContainerBlocksArray == null) || (this.allCommandIndexInBlockArray == null))?
                                                             -1:
                                                             this.allCommandContainerBlocksArray[allCommandIndex].getLabelsArray()[this.allCommandIndexInBlockArray[allCommandIndex]];
    }

    /** Returns the compiled program's index of the command currently represented by 'currentViewRow' in the program table. */
    public int getAllCommandsIndexFromRow(int currentViewRow) {
      int rowContent = -1;
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          if (this.sourceLineToFirstAllCommandIndexArray != null) {
            rowContent = this.sourceLineToFirstAllCommandIndexArray[currentViewRow+1];
          }
          break;
        case SOURCE_WITH_CODE_VIEW :
          if (this.sourceWithCodeRowMappingArray != null) {
            rowContent = this.sourceWithCodeRowMappingArray[currentViewRow];
          }
          break;
        case CODE_WITH_SOURCE_VIEW :
          if (this.codeWithSourceRowMappingArray != null) {
            rowContent = this.codeWithSourceRowMappingArray[currentViewRow];
          }
          break;
        case CODE_ONLY_VIEW :
          if (this.codeOnlyRowMappingArray != null) {
            rowContent = this.codeOnlyRowMappingArray[currentViewRow];
          }
          break;
      }
      return ((rowContent >= 0) && (rowContent < this.allCommandContainerBlocksArray.length))?
                                                                          rowContent: -1;
    }

    /** Returns a program block from the program table current row. */
    public ProgramBlock getCommandBlockFromRow(int currentViewRow) {
      int allCommandsIndex = getAllCommandsIndexFromRow(currentViewRow);
      return (allCommandsIndex < 0)? null: this.allCommandContainerBlocksArray[allCommandsIndex];
    }

    /** Returns a program block's command index from the program table current row. */
    public int getCommandIndexInBlockFromRow(int currentViewRow) {
      int allCommandsIndex = getAllCommandsIndexFromRow(currentViewRow);
      return (allCommandsIndex < 0)? -1: this.allCommandIndexInBlockArray[allCommandsIndex];
    }

    /** Returns the source line from a specific row of the program table. */
    public int getSourceLineFromRow(int currentViewRow) {
      int rowContent;
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          return currentViewRow+1;
        case SOURCE_WITH_CODE_VIEW :
          if (this.sourceWithCodeRowMappingArray != null) {
            rowContent = this.sourceWithCodeRowMappingArray[currentViewRow];
            if (rowContent < 0) {
              return -rowContent;
            }
            else {
              return getCommandSourceLineNumber(rowContent);
            }
          }
          break;
        case CODE_WITH_SOURCE_VIEW :
          if (this.codeWithSourceRowMappingArray != null) {
            rowContent = this.codeWithSourceRowMappingArray[currentViewRow];
            if (rowContent < 0) {
              return -rowContent;
            }
            else {
              return getCommandSourceLineNumber(rowContent);
            }
          }
          break;
        case CODE_ONLY_VIEW :
          if (this.codeOnlyRowMappingArray != null) {
            rowContent = this.codeOnlyRowMappingArray[currentViewRow];
            return getCommandSourceLineNumber(rowContent);
          }
          break;
      }
      return 1;
    }

    /** Returns the address of the first command at or after a specific row of the program table. */
    public int getAddressFromRow(int currentViewRow) {
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          if (this.sourceLineToFirstAllCommandIndexArray != null) {
            for (; currentViewRow < this.sourceLineToFirstAllCommandIndexArray.length-1; currentViewRow++) {
              if (this.sourceLineToFirstAllCommandIndexArray[currentViewRow+1] >= 0) {
                return getCommandAddress(this.sourceLineToFirstAllCommandIndexArray[currentViewRow+1]);
              }
            }
          }
          break;
        case SOURCE_WITH_CODE_VIEW :
          if (this.sourceWithCodeRowMappingArray != null) {
            for (; currentViewRow < this.sourceWithCodeRowMappingArray.length; currentViewRow++) {
              if (this.sourceWithCodeRowMappingArray[currentViewRow] >= 0) {
                return getCommandAddress(this.sourceWithCodeRowMappingArray[currentViewRow]);
              }
            }
          }
          break;
        case CODE_WITH_SOURCE_VIEW :
          if (this.codeWithSourceRowMappingArray != null) {
            for (; currentViewRow < this.codeWithSourceRowMappingArray.length; currentViewRow++) {
              if (this.codeWithSourceRowMappingArray[currentViewRow] >= 0) {
                return getCommandAddress(this.codeWithSourceRowMappingArray[currentViewRow]);
              }
            }
          }
          break;
        case CODE_ONLY_VIEW :
          if (this.codeOnlyRowMappingArray != null) {
            return getCommandAddress(this.codeOnlyRowMappingArray[currentViewRow]);
          }
          break;
      }
      return 0;
    }

    /** Returns the row associated with a specific address in the program table. */
    public int getRowFromAddress(int address) {
      if (address < 0) {
        return -1;
      }
      Integer row = null;
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          row = getSourceLineFromAddress(address)-1;
          break;
        case SOURCE_WITH_CODE_VIEW :
          if (this.addressToRowSCViewHashMap != null) {
            row = this.addressToRowSCViewHashMap.get(address);
          }
          break;
        case CODE_WITH_SOURCE_VIEW :
          if (this.addressToRowCSViewHashMap != null) {
            row = this.addressToRowCSViewHashMap.get(address);
          }
          break;
        case CODE_ONLY_VIEW :
          if (this.addressToRowCOViewHashMap != null) {
            row = this.addressToRowCOViewHashMap.get(address);
          }
          break;
      }
      return ((row == null)? -1: row);
    }

    /** Returns the row associated with a specific source line number in the program table. */
    public int getRowFromSourceLineNumber(int sourceLineNumber) {
      switch (this.currentProgramView) {
        case SOURCE_ONLY_VIEW :
          return Math.max(0,sourceLineNumber-1);
        case SOURCE_WITH_CODE_VIEW :
          if (this.sourceWithCodeRowMappingArray != null) {
            for (int row = 0; row < this.sourceWithCodeRowMappingArray.length; row++) {
              if (this.sourceWithCodeRowMappingArray[row] == -sourceLineNumber) {
                return row;
              }
            }
          }
          break;
        case CODE_WITH_SOURCE_VIEW :
          if (this.codeWithSourceRowMappingArray != null) {
            for (int row = 0; row < this.codeWithSourceRowMappingArray.length; row++) {
              if (this.codeWithSourceRowMappingArray[row] == -sourceLineNumber) {
                return row;
              }
            }
          }
          break;
        case CODE_ONLY_VIEW :
          return 0; // just to mark the absence of source line references in this view
      }
      return 0;
    }

    /** Returns the first source line associated with a specific address, or -1 if there is none. */
    public int getSourceLineFromAddress(int address) {
      Integer row = null;

      if (this.addressToRowSOViewHashMap != null) {
        row = this.addressToRowSOViewHashMap.get(address);

        // A row of -1 means that the address has no source line, so the program's main
        // function address is used instead.
        if ((row != null) && (row == -1)) {
          int mainAddress = this.compiledProgram.getMainFunctionAddress();
          if (mainAddress >= 0) {
            row = this.addressToRowSOViewHashMap.get(mainAddress);
          }
        }
      }
      return ((row == null)? -1: row+1);
    } /* end getSourceLineFromAddress() */

  } /* end static class ProgramTableModel */

  //===============================================

  /**
   * Data model to provide data to the JTable-based symbol table. It contains the values of all
   * the symbols found through the program's parsing.
   */
  public class SymbolTableModel extends AbstractTableModel {

    /** Number of columns in the symbols table. */
    private static final int N_COLUMNS = 3;
    /** Symbols table column index for the symbol value or address. */
    public static final int VALUE_COLUMN_INDEX = 0;
    /** Symbols table column index for the symbol name. */
    public static final int SYMBOL_COLUMN_INDEX = 1;
    /** Symbols table column index for the symbol type. */
    public static final int SYMBOL_TYPE_COLUMN_INDEX = 2;

    /** Name assigned to the symbol values column header. */
    private static final String VALUE_HEADER = "Value";
    /** Name assigned to the symbol textual names column header. */
    private static final String SYMBOL_HEADER = "Symbol";
    /** Name assigned to the symbol types column header. */
    private static final String SYMBOL_TYPE_HEADER = "Type";

    /** Column width for symbol values, in pixels. */
    private static final int VALUE_WIDTH_PIXELS = 50;
    /** Column width for symbol names, in pixels. */
    private static final int SYMBOL_WIDTH_PIXELS = 140;
    /** Column width for symbol types, in pixels. */
    private static final int SYMBOL_TYPE_WIDTH_PIXELS = 40;

    /** Minimum column width for symbol sub-columns, in pixels. */
    private static final int MIN_COLUMN_WIDTH_PIXELS = 20;

    /** Tool tip for the values column. */
    public static final String VALUE_TOOL_TIP = "Value or address assigned to the symbol";
    /** Tool tip for the symbols column. */
    public static final String SYMBOL_TOOL_TIP = "Name of the symbol defined in the program";
    /** Tool tip for the symbol types column. */
    public static final String SYMBOL_TYPE_TOOL_TIP = "Type of the symbol defined in the program";

    /** Names of the symbol table columns. */
    private String[] columnNames;
    /** Widths of the symbol table columns. */
    private int[] columnWidths;
    /** Tool tip for each column of the symbol table. */
    private String[] columnToolTips;

    /** The compiled program whose global symbols are being viewed. */
    protected CompiledProgram compiledProgram = null;

    //===============================================

    /**
     * Initializes the symbol table model with its column names, widths and tool tips.
     */
    public SymbolTableModel() {
      this.columnNames = new String[N_COLUMNS];
      this.columnNames[VALUE_COLUMN_INDEX] = VALUE_HEADER;
      this.columnNames[SYMBOL_COLUMN_INDEX] = SYMBOL_HEADER;
      this.columnNames[SYMBOL_TYPE_COLUMN_INDEX] = SYMBOL_TYPE_HEADER;

      this.columnWidths = new int[N_COLUMNS];
      this.columnWidths[VALUE_COLUMN_INDEX] = AbstractGui.realSize(VALUE_WIDTH_PIXELS);
      this.columnWidths[SYMBOL_COLUMN_INDEX] = AbstractGui.realSize(SYMBOL_WIDTH_PIXELS);
      this.columnWidths[SYMBOL_TYPE_COLUMN_INDEX] = AbstractGui.realSize(SYMBOL_TYPE_WIDTH_PIXELS);

      this.columnToolTips = new String[N_COLUMNS];
      this.columnToolTips[VALUE_COLUMN_INDEX] = VALUE_TOOL_TIP;
      this.columnToolTips[SYMBOL_COLUMN_INDEX] = SYMBOL_TOOL_TIP;
      this.columnToolTips[SYMBOL_TYPE_COLUMN_INDEX] = SYMBOL_TYPE_TOOL_TIP;
    }

    //===============================================

    /** Sets up the columns and renderers of the symbol table. */
    public void setupColumns(SimGuiModuleProcessor.SymbolTable symbolTable) {

      // Sets the width of each table column.
      for (int i = 0; i < N_COLUMNS; i++) {
        TableColumn tableColumn = symbolTable.getColumnModel().getColumn(i);
        tableColumn.setResizable(true);
        tableColumn.setPreferredWidth(this.columnWidths[i]);
        tableColumn.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
      }

      // Wraps the default renderers to customize the cells and the header.
      symbolTable.setDefaultRenderer(String.class,new SymbolTableCellRenderer(symbolTable.getDefaultRenderer(String.class)));
      JTableHeader header = symbolTable.getTableHeader();
      header.setDefaultRenderer(new HeaderRendererWithSorting(header.getDefaultRenderer()));
    }

    /**
     * Returns a class corresponding to the symbol table column with the index specified
     * by 'columnIndex'.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;    // the values are stored as text Strings
    }

    /**
     * Sets the widths for each column of the symbol table.
     */
    public void setColumnWidths(SimGuiModuleProcessor.SymbolTable symbolTable) {
      for (int i = 0; i < N_COLUMNS; i++) {
        TableColumn tableColumn = symbolTable.getColumnModel().getColumn(i);
        tableColumn.setPreferredWidth(this.columnWidths[i]);
      }
    }

    /** Clears the contents of the symbol model by removing all symbol table information. */
    public void reset() {
      this.compiledProgram = null;
      fireTableDataChanged();
    }

    //===============================================

    /** Returns whether a specific cell is editable, which is never the case. */
    @Override
    public boolean isCellEditable(int row, int col) {return false;}

    /** Returns an identifier for the column 'i'. */
    @Override
    public String getColumnName(int col) {return this.columnNames[col];}

    @Override
    public String getValueAt(int row, int column) {
      if ((row < 0) || (row >= getRowCount())) {
        return "";   // should never happen
      }
      switch (column) {
        case VALUE_COLUMN_INDEX     :
          return AbstractGui.toHexString(this.compiledProgram.getSymbolValuesArray()[row],getElementNBits(),false);
        case SYMBOL_COLUMN_INDEX    :
          return this.compiledProgram.getSymbolNamesArray()[row];
        case SYMBOL_TYPE_COLUMN_INDEX :
          return this.compiledProgram.getSymbolTypesArray()[row].getSymbolTypeName();
        default :
          return "";
      }
    }

    /**
     * Returns the total number of rows in the symbol table's data model.
     */
    @Override
    public int getRowCount() {
      return ((this.compiledProgram == null)? 0: this.compiledProgram.getNSymbols());
    }

    /** Returns the total number of columns in the symbol table's data model. */
    @Override
    public int getColumnCount() {return N_COLUMNS;}

    //===============================================

    /** Updates the compiled program stored by the data model. */
    public void setCompiledProgram(CompiledProgram program) {
      this.compiledProgram = program;
      fireTableDataChanged();
    }

    //===============================================

    /** Auxiliary table header renderer for the symbol table. */
    private class HeaderRendererWithSorting implements TableCellRenderer {

      /** Original header renderer, wrapped by this one. */
      private TableCellRenderer headerRenderer;

      //===============================

      /** Builds a symbol table header renderer wrapping the given one. */
      public HeaderRendererWithSorting(TableCellRenderer renderer) {
        this.headerRenderer = renderer;
      }

      //===============================

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                                                          int row, int column) {
        Component comp = this.headerRenderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        if (comp instanceof JLabel) {
          JLabel label = (JLabel) comp;
          label.setText(columnNames[column]);
          label.setFont(label.getFont().deriveFont(Font.BOLD));
          label.setBackground(new Color(220,220,220));
          label.setToolTipText(columnToolTips[column]);
          label.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(1,column == VALUE_COLUMN_INDEX? 1: 0,1,1,table.getGridColor()),
                                                                               new EmptyBorder(1,3,1,3)));
          label.setHorizontalAlignment(column == SYMBOL_COLUMN_INDEX? SwingConstants.LEADING: SwingConstants.CENTER);
        }
        return comp;
      } /* end getTableCellRendererComponent() */

    } /* end nested private class HeaderRendererWithSorting */

    //===============================================

    /** Auxiliary table cell renderer for the symbol table cells. */
    private class SymbolTableCellRenderer implements TableCellRenderer {

      /** Original cell renderer, wrapped by this one. */
      private TableCellRenderer cellRenderer;

      //===============================

      /** Builds a symbol table cell renderer wrapping the given one. */
      public SymbolTableCellRenderer(TableCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
      }

      //===============================

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column) {

        Component comp = this.cellRenderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

        if (comp instanceof JLabel) {
          JLabel label = (JLabel) comp;
          if (row >= getRowCount()) {
            return comp;    // nothing left to do, should never actually happen
          }
          label.setToolTipText(columnToolTips[column]);
          label.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0,column == VALUE_COLUMN_INDEX? 1: 0,0,0,table.getGridColor()),
                                                                                         new EmptyBorder(1,3,1,3)));
          label.setIcon(null);    // no icon is used here
          switch (column) {
            case VALUE_COLUMN_INDEX :
              label.setHorizontalAlignment(SwingConstants.TRAILING);
              break;
            case SYMBOL_COLUMN_INDEX :
              label.setHorizontalAlignment(SwingConstants.LEADING);
              break;
            case SYMBOL_TYPE_COLUMN_INDEX :
              label.setHorizontalAlignment(SwingConstants.CENTER);
              break;
          }
        } /* end if (comp instanceof JLabel) */
        return comp;
      } /* end getTableCellRendererComponent() */

    } /* end nested private class SymbolTableCellRenderer */

  } /* end nested class SymbolTableModel */

} /* end definition class ModuleProcessor */
