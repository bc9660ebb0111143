package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.CacheMissException;
import exceptions.SJsonParserException;

import extensions.masterBuses.ModuleExtensionMasterBusReadWrite;
import extensions.memories.ModuleExtensionDirectMappedCache;

import java.io.IOException;

import modules.ModuleAbstractMemory;

import pins.Pin;

/**
 * Class that represents the common features of every kind of processor with no pipeline (= multi-cycle processor)
 */
public abstract class ModuleMultiClockCycleProcessor extends ModuleProcessor {

	/**
	 * Only "cache" is written on save. "cacheSize" is read only when "cache" is missing, and is
	 * never saved.
	 */
	protected static final String FIELD_CACHE = "cache";
	protected static final String FIELD_CACHE_SIZE = "cacheSize";
	

	//----------------------------------------------------------------------
	// Extension that models the external bus
	
	protected ModuleExtensionMasterBusReadWrite busInterface;
	/**
	 * Both constructors attach this cache to busInterface, so bus accesses go through it.
	 */
	protected ModuleExtensionDirectMappedCache cache;
	
	
	// Fields about communication with simGui via program table:
	protected int currentBlockIndex;
	
	
	// Common fields for step-over mode:
	protected boolean stepOverMode;
	protected int steppedOverSourceLineNumber;
	protected int nextSourceLineFirstAddress;
	protected int stepOverPauseAddress;
	
	/**
	 * A single instance is shared by every processor and every miss, so nothing specific to one
	 * miss can be stored in it.
	 */
	public static final CacheMissException CACHE_MISS_EXCEPTION = new CacheMissException();
	
	
	/**********************************************************
	 * Creates and initializes a {@code Module} Multi-Clock Cycle Processor with the given parameters.
	 * @param name				          - Name of the {@code ModuleMultiClockCycleProcessor}
	 * @param dataNBits                   - Number of bits of the data word processed by the {@code ModuleMultiClockCycleProcessor}
	 * @param addrNBits                   - Number of bits of the address word of the {@code ModuleMultiClockCycleProcessor}
	 * Internal Clock Signal:
	 * @param internalPeriod              - Period of the internal clock signal
	 * @param clockIsExternal    		  - {@code true} if a clock signal must be connected to the module, or {@code false} otherwise
	 */
	public ModuleMultiClockCycleProcessor (String name, Pin.Side side, int dataNBits, int addrNBits, int nParts, String endian, final boolean canChangeEndianness,
			int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw,
			int cacheNLines, int cacheBlockNWords, boolean hasWaitSupport, boolean hasDMASupport,
			boolean autoSimul, boolean master, int internalPeriod, boolean clockIsExternal) {
		super(name, dataNBits, addrNBits, autoSimul, master, internalPeriod, clockIsExternal);
		
		// The bus interface is created before the cache, and setCache joins them only once both
		// exist.
		busInterface = new ModuleExtensionMasterBusReadWrite(this, side, addrNBits, nParts, endian, canChangeEndianness,
				delay_Ta, delay_Td, delay_Tr, delay_Tw, hasWaitSupport, hasDMASupport);
		
		cache = new ModuleExtensionDirectMappedCache(this, cacheNLines, cacheBlockNWords, nParts);
		
		busInterface.setCache(cache);
	}
	
	
	/**********************************************************
	 * Creates and initializes a {@code Module} Multi-Clock Cycle Processor with a the parameters
	 * read from the given JSON value, which must follow the conventions defined by {@code ModuleProcessor}.
	 * @param moduleValue                 - {@link JsonObjectValue} with a module persistent representation
	 * @throws SJsonParserException             if a problem has been detected parsing the representation
	 */
	public ModuleMultiClockCycleProcessor (JsonObjectValue moduleValue, Pin.Side side, int addrNBits,
			int nParts, String defaultEndianness, boolean canChangeEndianness,
			final int defaultCacheNLines, final int defaultCacheBlockNWords, final boolean hasWaitSupport, final boolean hasDMASupport) throws SJsonParserException {
		super(moduleValue, addrNBits);
		// A nested "bus interface" object is preferred. Without it, the bus fields are read from
		// the top-level module object, and only then is defaultEndianness used.
		JsonObjectValue ob = moduleValue.getObjectFieldValue(FIELD_BUS_INTERFACE, null);
		
		if (ob != null)
			busInterface = new ModuleExtensionMasterBusReadWrite(this, side, ob, addrNBits, nParts, canChangeEndianness, hasWaitSupport, hasDMASupport);
		else
			busInterface = new ModuleExtensionMasterBusReadWrite(this, side, moduleValue, addrNBits, nParts, defaultEndianness,
					canChangeEndianness, hasWaitSupport, hasDMASupport);
		
		JsonObjectValue ob_cache = moduleValue.getObjectFieldValue(FIELD_CACHE, null);
		if (ob_cache != null) {
			cache = new ModuleExtensionDirectMappedCache(this, ob_cache, nParts);
		}
		else {  // For backward compatibility (used in old saved files)
			// A value of -1 marks "cacheSize" as absent, which selects the defaults. Any value of
			// 0 or more becomes that many lines of one word each; for example, 16 gives 16 lines ×
			// 1 word.
			int oldCacheSize = moduleValue.getIntFieldValue(FIELD_CACHE_SIZE, -1);
			// The old field "cacheSize" refers always to the number of words of the cache:
			if (oldCacheSize >= 0)
				cache = new ModuleExtensionDirectMappedCache(this, oldCacheSize, 1, nParts);
			else
				cache = new ModuleExtensionDirectMappedCache(this, defaultCacheNLines, defaultCacheBlockNWords, nParts);
		}
		
		// This must come after the cache is chosen, whichever branch created it.
		busInterface.setCache(cache);
	}


	/**********************************************************
	 * Saves the persistent state of this {@code Module} into {@code jGen}.
	 *
	 * Subclasses of {@code Module} will extend this method, redefining it following
	 * the algorithmic scheme showed next.
	 *
	 * @param jGen   - The stream to write to
	 * @throws IOException         if a problem has been detected writing to the stream
	 */
	@Override
	public void savePersistentData (JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// Both extensions are always saved as nested objects, so a circuit loaded from the old
		// "cacheSize" form is saved back in the "cache" form.
		busInterface.save(jGen, FIELD_BUS_INTERFACE);
		cache.save(jGen, FIELD_CACHE);
	}
	
	
	//==========================================================
	// Standard methods that a module and its components must implement

	
	/**********************************************************
	 * Initializes the transient data structures of this {@code ModuleMultiClockCycleProcessor}
	 */
	@Override
	protected void initTransientData () {
		super.initTransientData();
		// Step-over is cleared both when a model is loaded and on every simulation reset.
		stepOverMode = false;
	}
	
	
	/**********************************************************
	 * Initializes the simulation data structures of this {@code ModuleMultiClockCycleProcessor} and
	 * all its components to their initial values.
	 */
	@Override
	public void resetSim () {
		super.resetSim();
		stepOverMode = false;
	}
	
	
	/**********************************************************
	 * Initializes the simulation data structures of the processor
	 */
	@Override
	protected void resetCPU () {
		super.resetCPU();
		// The bus interface is reset together with the CPU registers, not only on a full module
		// reset.
		busInterface.resetSim();
	}
	
	
	//==========================================================
	// Methods added to the standard ones, so tailored to this {@code Module}.


	/**********************************************************
	 * Gets the {@link ModuleAbstractMemory} that models the program memory, obtained from the bus interface
	 * @return The program memory module connected to the bus interface
	 */
	@Override
	public ModuleAbstractMemory getProgramMemoryModule() {
		// The program memory is whatever memory module the bus interface is connected to.
		return busInterface.getMemoryModule();
	}

	
	/**********************************************************
	 * Gets the cache structure of the processor
	 * @return the cache structure of the processor
	 */
	public ModuleExtensionDirectMappedCache getCache() {
		return cache;
	}

	
	/**********************************************************
	 * Gets the bus interface module extension of the processor
	 * @return the bus interface module extension of the processor
	 */
	public ModuleExtensionMasterBusReadWrite getBusInterface() {
		return busInterface;
	}


	/**********************************************************
	 * Sets that the debugging process will be done in step-over mode (when {@code over} is {@code true})
	 */
	public void setStepOverMode (boolean over) {
		stepOverMode = over;
	}
	
	
	/**********************************************************
	 * Method to be called by {@code Event}s for checking whether the processor is paused in a special
	 * step-over mode that allows stepping over procedure or function calls (or interrupts) without processing their
	 * instructions from the moment of calling.
	 * @return   {@code true} if processor is in step-over mode, or {@code false} otherwise
	 */
	public boolean isStepOverMode() {
		// stepOverMode has effect only while step mode is also active.
		return stepMode && stepOverMode;
	}
	
	
	/**********************************************************
	 * Method to be called from the graphical interface just before stepping over a procedure or function call
	 * (or interrupt). It checks whether the step-over mode is possible, and also prepares the processor for performing
	 * the step-over.
	 * @return {@code true} if the step-over mode is possible, or {@code false} otherwise
	 */
	public boolean prepareForStepOver () {
		if (getProgramTableModel().isCurrentViewSourceOnly()) {
			// Stepping over is based in the source lines (not in the disassembler lines),
			// so the current step-over line is the one corresponding to the current PC value:
			steppedOverSourceLineNumber = getProgramTableModel().getSourceLineFromAddress(registerPC);
			
			// The search for the first address of the next source line begins at the instruction following the
			// current one, and goes on until an address marked as the start of a source line (bit 0x40 of its
			// control flags) is found:
			nextSourceLineFirstAddress = registerPC + 2*1;
			// The scan advances by the same stride as the starting offset. If no line start is
			// found, it ends at or beyond addressControlArray.length.
			while (nextSourceLineFirstAddress < addressControlArray.length)
				if ((addressControlArray[nextSourceLineFirstAddress] & SOURCE_BLOCK_START) == SOURCE_BLOCK_START) break;
				else nextSourceLineFirstAddress += 2*1;

			// stepOverMode is working only if steppedOverSourceLineNumber > 0:
			return steppedOverSourceLineNumber >= 1;
		}
		
		// If there are instructions that must be stepped over, it is necessary to acquire the address
		// at which the simulation must pause after stepping over:
		if (isNextInstructionComplex())
			stepOverPauseAddress = getStepOverPauseAddress();
		else stepOverPauseAddress = -1;
		
		// Step-over is possible with these kinds of processors even if there are no subroutine to be stepped over:
		return true;
	}
	
	
	/**********************************************************
	 * Gets the address at which the simulation must pause after stepping over the next instruction.
	 * @return the address at which the step-over ends
	 */
	public abstract int getStepOverPauseAddress ();
	
	
	/**********************************************************
	 * Indicates whether the next instruction must be stepped over as a whole (e.g., a procedure or function call).
	 * @return {@code true} if the next instruction is complex, or {@code false} otherwise
	 */
	public boolean isNextInstructionComplex () { return false; }

}
