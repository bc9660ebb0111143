/*
 * Simulates a direct-mapped cache attached to a processor module, and builds its configuration and
 * simulation panels. Addresses are split into tag, line, word-in-block and byte-part bit fields.
 * getWord counts a hit or miss per line, and setBlockWord fills a line word by word until a
 * settings change raises abortBlockReading. Two sets of settings coexist: the committed ones
 * (cacheNLines and the like, saved to JSON) and the simulation ones (simCacheNLines and the
 * current* fields). The simulation GUI edits the simulation ones, updateExtensionSimData commits
 * them and cancelExtensionSimGuiChanges reverts them. A java.util.Timer ticking every 200 ms hands
 * showCacheStatistics to the Swing event thread, which turns the per-line counters into a hit-rate
 * and speedup line chart and a stacked hits and misses bar chart.
 */
package extensions.memories;

import JSON.JsonObjectValue;

import appGui.ApplicationGui;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;
import core.ModuleExtension;
import core.ModuleMultiClockCycleProcessor;
import core.ModuleProcessor;

import events.UpdateCacheSettingsEvent;

import exceptions.CacheMissException;
import exceptions.SJsonParserException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import media.ImagePanel;

import cynoTor.SimGuiModule;

// ********************************************************************************************************************************
// Class ModuleExtensionDirectMappedCache
//
// - Includes the information about a direct-mapped cache for a processor of type ModuleProcessor
//
// ********************************************************************************************************************************

public class ModuleExtensionDirectMappedCache extends ModuleExtension {

// Protected constants

protected static final boolean DEFAULT_CACHE_CAPACITY_WORDS_FIXED = false;
protected static final int DEFAULT_ACCESS_TIME_RATIO = 1;	// Lets assume no difference a priori in main memory and cache access time
/**
 * Upper bound on cache capacity in words, and therefore on the number of lines and on lines times
 * words per block; setupCache and every size combo box derive their limits from it.
 */
protected static final int MAX_CACHE_SIZE_WORDS = 4096;
/**
 * Highest entry of the memory/cache access time ratio combo box, which lists the integers from
 * DEFAULT_ACCESS_TIME_RATIO up to this value.
 */
protected static final int MAX_ACCESS_TIME_FACTOR = 20;

// Json fields

private static final String FIELD_CACHE_N_LINES = "cacheNLines";
private static final String FIELD_CACHE_BLOCK_N_WORDS = "cacheBlockNWords";
private static final String FIELD_CACHE_CAPACITY_WORDS_FIXED = "cacheCapacityWordsFixed";
private static final String FIELD_ACCESS_TIME_RATIO = "accessTimeRatio";
private static final String FIELD_ACCUMULATE_ACCESS_STATISTICS = "accumulateAccessStatistics";
/**
 * The update speed is stored under this key by its display name, and read back through
 * CacheAccessesUpdateSpeeds.getCacheAccessesUpdateSpeed.
 */
private static final String FIELD_CURRENT_ACCESSES_UPDATE_SPEED = "currentAccessesUpdateSpeed";

// Cache chart constants

protected static final int CACHE_N_OBERVATIONS = 100;		// One observation per timer tick (200 ms), so the last 20 seconds of simulation
/**
 * When the cache has more lines than this, consecutive lines are summed into one column; when it
 * has fewer, each line gets a bar several columns wide.
 */
protected static final int CACHE_ACCESS_OBERVATIONS = 256;	// Number of columns of the hits and misses chart
/**
 * Pixel height of both charts; a hit rate in percent maps directly to a pixel offset from the
 * bottom.
 */
protected static final int CHART_HEIGHT = 100;
protected static final boolean DEFAULT_ACCUMULATE_ACCESS_STATISTICS = false;
protected static final Color READ_HIT_COLOR = Color.GREEN, READ_MISS_COLOR = Color.RED,
		WRITE_HIT_COLOR = Color.BLUE, WRITE_MISS_COLOR = Color.CYAN, CACHE_SPEEDUP_COLOR = Color.MAGENTA;

public static final String CACHE_ACCESSES_UPDATE_BUTTON_TOOL_TIP = "Update the statistics of cache accesses";
public static final String CACHE_ACCESSES_UPDATE_TOOL_TIP = "Define the update speed of the statistics of the cache accesses";
public static final ModuleExtensionDirectMappedCache.CacheAccessesUpdateSpeeds DEFAULT_ACCESSES_UPDATE_SPEED =
		ModuleExtensionDirectMappedCache.CacheAccessesUpdateSpeeds.VERY_FAST_CACHE_ACCESSES_UPDATE;

public static final int UPDATE_CLOCK_PERIOD_MULTIPLIER = 2;

/**
 * The display names are also the persisted form of the update speed. getCacheAccessesUpdateSpeed
 * maps them back through a switch, so renaming one stops saved settings that use the old name from
 * loading as that speed.
 */
private static final String NO_CACHE_ACCESSES_UPDATE_NAME = "None";
private static final String	SLOW_CACHE_ACCESSES_UPDATE_NAME = "Slow";
private static final String MEDIUM_CACHE_ACCESSES_UPDATE_NAME = "Medium";
private static final String FAST_CACHE_ACCESSES_UPDATE_NAME = "Fast";
private static final String VERY_FAST_CACHE_ACCESSES_UPDATE_NAME = "Very fast";

/**
 * Refresh speeds for the hits and misses chart. updateSpeedReductionFactor is the number of extra
 * timer ticks that pass between redraws, and 0 turns those redraws off.
 */
public enum CacheAccessesUpdateSpeeds {
// Values

	NO_CACHE_ACCESSES_UPDATE(NO_CACHE_ACCESSES_UPDATE_NAME, 0),
	/**
	 * With the 200 ms tick, SLOW redraws every 9 ticks (1.8 s), MEDIUM every 5 ticks (1 s), FAST
	 * every 3 ticks (600 ms) and VERY_FAST every 2 ticks (400 ms).
	 */
	SLOW_CACHE_ACCESSES_UPDATE(SLOW_CACHE_ACCESSES_UPDATE_NAME, 8),
	MEDIUM_CACHE_ACCESSES_UPDATE(MEDIUM_CACHE_ACCESSES_UPDATE_NAME, 4),
	FAST_CACHE_ACCESSES_UPDATE(FAST_CACHE_ACCESSES_UPDATE_NAME, 2),
	VERY_FAST_CACHE_ACCESSES_UPDATE(VERY_FAST_CACHE_ACCESSES_UPDATE_NAME, 1);

// Instance variables

	private String cacheAccessesUpdateName;
	/**
	 * Read by showCacheStatistics, which compares it with hitsMissesChartUpdateCounter to decide
	 * when to redraw the accesses chart.
	 */
	private int updateSpeedReductionFactor;

// Initialization

	private CacheAccessesUpdateSpeeds(String cacheAccessesUpdateName, int updateSpeedReductionFactor) {
		this.cacheAccessesUpdateName = cacheAccessesUpdateName;
		this.updateSpeedReductionFactor = updateSpeedReductionFactor;
	}

	/**
	 * Maps a persisted display name back to its constant. An unknown name shows an internal error
	 * message with a beep and falls back to NO_CACHE_ACCESSES_UPDATE, which turns chart redraws
	 * off.
	 */
	public static CacheAccessesUpdateSpeeds getCacheAccessesUpdateSpeed(String cacheAccessesUpdateSpeedName) {

		switch ( cacheAccessesUpdateSpeedName ) {
			case NO_CACHE_ACCESSES_UPDATE_NAME:
				return NO_CACHE_ACCESSES_UPDATE;
			case SLOW_CACHE_ACCESSES_UPDATE_NAME:
				return SLOW_CACHE_ACCESSES_UPDATE;
			case MEDIUM_CACHE_ACCESSES_UPDATE_NAME:
				return MEDIUM_CACHE_ACCESSES_UPDATE;
			case FAST_CACHE_ACCESSES_UPDATE_NAME:
				return FAST_CACHE_ACCESSES_UPDATE;
			case VERY_FAST_CACHE_ACCESSES_UPDATE_NAME:
				return VERY_FAST_CACHE_ACCESSES_UPDATE;
		}

		AbstractGui.showInternalErrorMessageWithBeep("CacheAccessesUpdateSpeeds: name not found");
		return NO_CACHE_ACCESSES_UPDATE;
	}

// Property getters

	public String getCacheAccessesUpdateName()
		{ return cacheAccessesUpdateName; }

	public int getUpdateSpeedReductionFactor()
		{ return updateSpeedReductionFactor; }

// Methods

	@Override
	public String toString()
		{ return cacheAccessesUpdateName; }
}

// Instance variables

// ================================================================================================================================

// Cache configuration: main memory

protected int cacheNLines;								// Number of lines in the cache (0 means there is no cache)
															// -- can be 0 because the cache is optional, or any power of 2 not greater than
															// MAX_CACHE_SIZE_WORDS
protected int cacheBlockNWords;						// Words per cache block\line. At least 1 per line, and no more
															// than MAX_CACHE_SIZE_WORDS / cacheNLines
protected boolean cacheCapacityWordsFixed;			// Capacity in words (cacheNLines * cacheBlockNWords) is the same when changing cache lines
protected int accessTimeRatio;							// Main memory word access time relative to cache access time
protected boolean accumulateAccessStatistics;		// Accumulate cache access statistics instead of starting again each time the cache chart is shown
protected CacheAccessesUpdateSpeeds cacheAccessesUpdateSpeed;			// Update speed of the cache accesses chart

// Cache actual simulation state

protected SimGuiModule simGui;
/**
 * Sizes of the arrays currently allocated. These can differ from cacheNLines and cacheBlockNWords
 * while a simulation GUI change is not yet committed.
 */
protected int simCacheNLines;
protected int simCacheBlockNWords;
protected int currentCacheCapacityWords;				// Product of simCacheNLines * simCacheBlockNWords
protected boolean currentCacheCapacityWordsFixed;	// currentCacheCapacityWords can stay the same along a range of cache sizes
															// (number of lines). Initialized with cacheCapacityWordsFixed
protected int currentAccessTimeRatio;
/**
 * The current* fields are the simulation GUI's working copies. Each has a has...ChangedSim method
 * that compares it with its committed counterpart to flag pending changes.
 */
protected boolean currentAccumulateAccessStatistics;
protected CacheAccessesUpdateSpeeds currentCacheAccessesUpdateSpeed;

// Conf GUI cache components

protected JComboBox<Integer> cacheNLinesComboBoxConf;
protected JComboBox<Integer> cacheBlockNWordsComboBoxConf;
protected JLabel cacheBlockSizeLabelConf;
protected JLabel cacheWordsLabelConf;

// Simulation GUI cache conf components

protected DynamicGroupLayoutPanel simCachePanel;
protected DynamicGroupLayoutPanel cacheStatisticsPanel;
protected JLabel cacheCapacityWordsLabel;
protected JLabel cacheFixedCapacityLabel;
protected JCheckBox cacheFixedCapacityCheckBox;
protected JLabel cacheNWordPartsLabel;
protected JComboBox<Integer> cacheNLinesComboBoxSim;
protected JComboBox<Integer> cacheBlockNWordsComboBoxSim;
protected JLabel cacheBlockSizeLabelSim;
protected JLabel cacheWordsLabelSim;
protected JComboBox<Integer> cacheAccessTimeRatioComboBox;
protected JLabel cacheAccessTimeRatioLabel, cacheAverageAccessTimeSpeedupLabel;
			/**
			 * Ring buffer of the speedup, stored as a percentage of the access time ratio so that
			 * it shares the hit-rate chart's 0..100 scale.
			 */
			protected int[] cacheAverageAccessTimeSpeedupObservationArray;
			JPanel accessTimeRatioBarPanel;
			JLabel accessTimeRatioLabel, halfAccessTimeRatioLabel;

// Cache current working state

protected int partsPerWord;								// Number of parts (bytes) a memory word is split in
protected int lineNBits;									// LOG(cacheNLines)
protected int blockSizeNBits;								// LOG(cacheBlockNWords)
protected int partsPerWordNBits;							// LOG(partsPerWord)
protected int maxCacheLine;								// 2 ^ lineNBits - 1
/**
 * 1 marks a line holding a valid block and 0 an empty or invalidated line; contains and getWord
 * test for exactly 1.
 */
protected short[] validArray;
/**
 * Address bits above the line, word and part fields of the block held in each line.
 */
protected int[] tagArray;
/**
 * Indexed as [line][word within block]. Reallocated only by updateCacheSettings when the sizes
 * change.
 */
protected int[][] dataArray;

// Hits, misses and statistics

protected long[] readHitCounterArray;					// Number of read hit accesses to each cache line
protected long[] readMissCounterArray;					// Number of read miss accesses to each cache line
protected long[] writeHitCounterArray;					// Number of write hit accesses to each cache line
protected long[] writeMissCounterArray;				// Number of write miss accesses to each cache line
/**
 * Indexed by chart column (0..255) rather than by cache line. Only columns that are multiples of
 * the bar width are written and drawn.
 */
protected long[] readHitObservationArray, readMissObservationArray,
		 writeHitObservationArray, writeMissObservationArray;

protected long hitAccesses = 0, missAccesses = 0;

// Instance variables, cache GUI chart components

protected JLabel cacheAverageReadHitRateLabel, cacheAverageWriteHitRateLabel;
protected ImagePanel cacheHitRateImagePanel;
protected JPanel cacheHitRatePercentagePanel;
protected JPanel cacheHitRateCaptionPanel;
protected JLabel cacheInitialHitRateTimeLabel, cacheMiddleHitRateTimeLabel, cacheFinalHitRateTimeLabel;
			protected JLabel readHitRateLabel, writeHitRateLabel, accessSpeedupLabel;
			protected JLabel readHitLabel, readMissLabel, writeHitLabel, writeMissLabel;
protected ImagePanel cacheAccessesImagePanel;
protected JPanel cacheAccessesCaptionPanel;
protected JLabel cacheHalfLineLabel, cacheLastLineLabel;
			/**
			 * Ring buffers of CACHE_N_OBERVATIONS hit-rate samples in percent.
			 * indexHitRateObservationArray points at the newest one, and -1 means no sample yet.
			 */
			protected int[] readHitRateObservationArray, writeHitRateObservationArray;
			protected int indexHitRateObservationArray, nObservations;
			/**
			 * Largest per-column access total in the last aggregation. Bar heights are scaled so
			 * that this column reaches the full chart height.
			 */
			protected long maxNAccesses;
protected JLabel accumulateLabel;
protected JCheckBox accumulateCheckBox;
protected JLabel accessesUpdateLabel;
protected JComboBox<CacheAccessesUpdateSpeeds> accessesUpdateComboBox;
			protected Timer accessesUpdateTimer;
			/**
			 * Counts showCacheStatistics calls since the last accesses chart redraw, from 0 up to
			 * the current speed's reduction factor.
			 */
			protected int hitsMissesChartUpdateCounter;

/**
 * Set by updateCacheSettings and reset, and cleared by startReadingBlock, resetSim and
 * initTransientData. While set, setBlockWord rejects writes so that a block fill interrupted by a
 * resize or reset stops.
 */
protected boolean abortBlockReading;

// ================================================================================================================================

// Constructors

public ModuleExtensionDirectMappedCache(ModuleProcessor processor, int nLines, int blockNWords, int nParts) {
	// Clamps and allocates through setupCache, then sets the remaining settings to their defaults
	// and copies each committed setting into its current* twin, so the simulation GUI starts with
	// no pending changes.
	super(processor, processor.getElementNBits());

// Parameters are cacheNLines and cacheBlockNWords

	setupCache(nLines, blockNWords, nParts);
	cacheCapacityWordsFixed = DEFAULT_CACHE_CAPACITY_WORDS_FIXED;
	accessTimeRatio = DEFAULT_ACCESS_TIME_RATIO;
	accumulateAccessStatistics = DEFAULT_ACCUMULATE_ACCESS_STATISTICS;
	cacheAccessesUpdateSpeed = DEFAULT_ACCESSES_UPDATE_SPEED;

	currentCacheCapacityWordsFixed = cacheCapacityWordsFixed;
	currentAccessTimeRatio = accessTimeRatio;
	currentAccumulateAccessStatistics = accumulateAccessStatistics;
	currentCacheAccessesUpdateSpeed = cacheAccessesUpdateSpeed;
}

public ModuleExtensionDirectMappedCache(ModuleProcessor processor, JsonObjectValue jsonObject, int nParts)
		throws SJsonParserException {
	super(processor, jsonObject, processor.getElementNBits());

// Parameters are in a Json object

	setupCache(jsonObject.getIntFieldValue(FIELD_CACHE_N_LINES, 0), jsonObject.getIntFieldValue(FIELD_CACHE_BLOCK_N_WORDS, 1),
			nParts);
	// Missing JSON fields fall back to the DEFAULT_ constants; just above, a missing line count
	// gives no cache and a missing block size gives 1 word.
	cacheCapacityWordsFixed = jsonObject.getBooleanFieldValue(FIELD_CACHE_CAPACITY_WORDS_FIXED, DEFAULT_CACHE_CAPACITY_WORDS_FIXED);
	accessTimeRatio = jsonObject.getIntFieldValue(FIELD_ACCESS_TIME_RATIO, DEFAULT_ACCESS_TIME_RATIO);
	accumulateAccessStatistics = jsonObject.getBooleanFieldValue(FIELD_ACCUMULATE_ACCESS_STATISTICS,
			DEFAULT_ACCUMULATE_ACCESS_STATISTICS);
	cacheAccessesUpdateSpeed = CacheAccessesUpdateSpeeds.getCacheAccessesUpdateSpeed(
			jsonObject.getStringFieldValue(FIELD_CURRENT_ACCESSES_UPDATE_SPEED, DEFAULT_ACCESSES_UPDATE_SPEED.getCacheAccessesUpdateName()));

	// The working copies start equal to what was loaded, so has...ChangedSim reports nothing until
	// the user edits the simulation panel.
	currentCacheCapacityWordsFixed = cacheCapacityWordsFixed;
	currentAccessTimeRatio = accessTimeRatio;
	currentAccumulateAccessStatistics = accumulateAccessStatistics;
	currentCacheAccessesUpdateSpeed = cacheAccessesUpdateSpeed;
}

// ================================================================================================================================

// Methods

@Override
public void savePersistentData(JsonGenerator jGen) throws IOException {
	// Only committed settings are written, not the sim or current* ones, so simulation panel edits
	// that were never committed are not saved.
	super.savePersistentData(jGen);

	jGen.writeNumberField(FIELD_CACHE_N_LINES, cacheNLines);
	jGen.writeNumberField(FIELD_CACHE_BLOCK_N_WORDS, cacheBlockNWords);
	jGen.writeBooleanField(FIELD_CACHE_CAPACITY_WORDS_FIXED, cacheCapacityWordsFixed);
	jGen.writeNumberField(FIELD_ACCESS_TIME_RATIO, accessTimeRatio);
	jGen.writeBooleanField(FIELD_ACCUMULATE_ACCESS_STATISTICS, accumulateAccessStatistics);
	jGen.writeStringField(FIELD_CURRENT_ACCESSES_UPDATE_SPEED, cacheAccessesUpdateSpeed.getCacheAccessesUpdateName());
}

@Override
public void resetSim() {
	super.resetSim();
	reset();
	// reset() sets abortBlockReading as part of clearing the lines, so it is cleared again here or
	// the next block fill would be rejected at once.
	abortBlockReading = false;
	hitAccesses = 0;
	missAccesses = 0;
}

@Override
protected void initTransientData() {
	super.initTransientData();
	abortBlockReading = false;
	hitAccesses = 0;
	missAccesses = 0;

	// Fixed sizes that do not depend on the cache size, because showCacheStatistics folds any line
	// count into CACHE_ACCESS_OBERVATIONS columns.
	readHitObservationArray = new long[CACHE_ACCESS_OBERVATIONS];
	readMissObservationArray = new long[CACHE_ACCESS_OBERVATIONS];
	writeHitObservationArray = new long[CACHE_ACCESS_OBERVATIONS];
	writeMissObservationArray = new long[CACHE_ACCESS_OBERVATIONS];

	readHitRateObservationArray = new int[CACHE_N_OBERVATIONS];
	writeHitRateObservationArray = new int[CACHE_N_OBERVATIONS];

	cacheAverageAccessTimeSpeedupObservationArray = new int[CACHE_N_OBERVATIONS];
}

@Override
public ModuleProcessor getContainerModule()
	{ return (ModuleProcessor)containerModule; }

/**
 * Must run before each block fill. setBlockWord rejects writes while abortBlockReading is set, and
 * updateCacheSettings and reset set it.
 */
public synchronized void startReadingBlock()
	{ abortBlockReading = false; }

// ================================================================================================================================

// Cache setup, called from the constructors and updateExtensionConfData()

// ================================================================================================================================

protected synchronized void setupCache(int nLines, int blockNWords, int nParts) {

// Check and initialize constants

	cacheNLines = Math.max(0, Math.min(MAX_CACHE_SIZE_WORDS, nLines));
	// Lines are clamped to 0..4096 and words per block to 1..4096/lines, so lines times words
	// cannot exceed MAX_CACHE_SIZE_WORDS. For example, 64 lines with 128 requested words gives 64
	// words, and 0 lines forces 1 word. Values are not rounded to powers of two here.
	cacheBlockNWords = (cacheNLines != 0 && blockNWords >= 1 ?
			Math.min(MAX_CACHE_SIZE_WORDS / cacheNLines, blockNWords) : 1);
	// Stored before updateCacheSettings because that method derives partsPerWordNBits from it.
	partsPerWord = nParts;
	// Copies the committed sizes into the simulation sizes, so a conf change also resizes and
	// clears the cache that is being simulated.
	updateCacheSettings(cacheNLines, cacheBlockNWords);
}

/**
 * Applies new simulation sizes. Arrays are reallocated only when settingsChanged is true;
 * otherwise the lines are only cleared. With 0 lines the old arrays stay, the bit widths drop to 0
 * and isActive turns false.
 */
public synchronized void updateCacheSettings(int nLines, int blockNWords) {

	// Raised first so that a block fill running when the cache is resized stops at its next
	// setBlockWord instead of writing into the new layout.
	abortBlockReading = true;

// The cache arrays are only reallocated when the settings really change

	boolean settingsChanged = (simCacheNLines != nLines || simCacheBlockNWords != blockNWords || validArray == null ||
			simCacheNLines != validArray.length || simCacheBlockNWords != (1 << blockSizeNBits) - 1);

	// Assigned only after settingsChanged is computed, because that test compares the incoming
	// sizes with the previous ones.
	simCacheNLines = nLines;
	simCacheBlockNWords = blockNWords;
	// Capacity that the fixed-capacity option in the simulation panel holds constant while lines
	// and words per block trade against each other.
	currentCacheCapacityWords = simCacheNLines * simCacheBlockNWords;

	if ( simCacheNLines > 0 ) {
		if ( settingsChanged ) {

// Bit field limits

			lineNBits = Globals.log2floor(simCacheNLines);
			// Mask of lineNBits ones; getCacheLine ANDs with it, so a line count that is not a
			// power of two would leave the upper lines unused.
			maxCacheLine = (1 << lineNBits) - 1;
			blockSizeNBits = Globals.log2floor(simCacheBlockNWords);
			partsPerWordNBits = Globals.log2floor(partsPerWord);

// Cache arrays and access counters

			validArray = new short[simCacheNLines];
			tagArray = new int[simCacheNLines];

			dataArray = new int[simCacheNLines][simCacheBlockNWords];
			readHitCounterArray = new long[simCacheNLines];
			readMissCounterArray = new long[simCacheNLines];
			writeHitCounterArray = new long[simCacheNLines];
			writeMissCounterArray = new long[simCacheNLines];
		}
		// Runs even when the arrays are reused, so stale valid bits and counters never survive a
		// settings update.
		reset();
	} else {
		// No arrays are touched here; isActive and the simCacheNLines checks in the access methods
		// keep callers away from them.
		lineNBits = 0;
		maxCacheLine = 0;
		blockSizeNBits = 0;
		partsPerWordNBits = 0;
	}
}

/**
 * Applies the sizes at once and defers the panel refresh and change-marker check to the event
 * dispatch thread, so it can be called from a non-GUI thread.
 */
public synchronized void updateCacheSettingsByEvent(int nLines, int blockNWords) {
	updateCacheSettings(nLines, blockNWords);
	SwingUtilities.invokeLater( () -> {		// GUI updates run in the EDT
		updateExtensionSimGui();
		simGui.checkChanges();
	} );
}

// ================================================================================================================================

protected synchronized void reset() {

	// Invalidating lines under a running block fill would leave a half-filled block, so the fill
	// is aborted as well.
	abortBlockReading = true;

	// Only valid bits and counters are cleared; tags and data stay but cannot be hit until a line
	// is validated again.
	for (int i = 0; i < simCacheNLines; i++) {
		validArray[i] = 0;
		readHitCounterArray[i] = 0;
		readMissCounterArray[i] = 0;
		writeHitCounterArray[i] = 0;
		writeMissCounterArray[i] = 0;
	}
}

public synchronized boolean isActive()
	{ return simCacheNLines > 0; }

public synchronized int getCacheCapacityWords()
	{ return simCacheNLines * simCacheBlockNWords; }

public synchronized int getCacheNLines()
	{ return simCacheNLines; }

public synchronized int getCacheBlockNWords()
	{ return simCacheBlockNWords; }

public synchronized int getCachePartsPerWord()
	{ return partsPerWord; }

// ================================================================================================================================

// Cache conf GUI methods

// ================================================================================================================================

@Override
public void initExtensionConfComponents(ConfGuiModule containerConfGui) {
	super.initExtensionConfComponents(containerConfGui);

	// The cache controls are placed on a new line of the module's group in the configuration
	// panel.
	DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();
	moduleGroup.gotoNextLine();

	// Offers 0 (no cache) and the powers of two up to 4096 lines; the list is later narrowed by
	// the selected block size.
	cacheNLinesComboBoxConf = confGui.getNewCenteredComboBox(AbstractGui.getIntegerPowerOf2ArrayWithZero(Globals.log2floor(
			MAX_CACHE_SIZE_WORDS)));
	// Choosing 256 lines caps words per block at 4096/256 = 16. The block list is rebuilt up to
	// that cap and the previous choice is kept if it fits, so 32 becomes 16. Choosing 0 lines
	// leaves only 1 word.
	cacheNLinesComboBoxConf.addActionListener( (event) -> {
		int selectedNLines = (Integer)cacheNLinesComboBoxConf.getSelectedItem();
		int selectedBlockNWords = Math.min((selectedNLines == 0 ? 1 : MAX_CACHE_SIZE_WORDS / selectedNLines),
				(Integer)cacheBlockNWordsComboBoxConf.getSelectedItem() );
		cacheBlockNWordsComboBoxConf.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2Array(0,
				selectedNLines == 0 ? 0 : Globals.log2floor(MAX_CACHE_SIZE_WORDS / selectedNLines) )));
		cacheBlockNWordsComboBoxConf.setMaximumRowCount(cacheBlockNWordsComboBoxConf.getItemCount());
		cacheBlockNWordsComboBoxConf.setSelectedItem(selectedBlockNWords);
		confGui.checkChanges();
	} );

	moduleGroup.addLabel("Cache size");
	moduleGroup.addComponent(cacheNLinesComboBoxConf);
	moduleGroup.addHorizontalGap(5);
	moduleGroup.addLabel("lines");
	moduleGroup.addHorizontalSeparator();

	// Built from the exponent range 0 to 0. It stays like this until updateExtensionConfGui or the
	// lines listener rebuilds it for the selected line count.
	cacheBlockNWordsComboBoxConf = confGui.getNewCenteredComboBox(AbstractGui.getIntegerPowerOf2Array(0, 0));
	// Mirrors the lines listener: choosing 64 words per block caps lines at 4096/64 = 64, so a
	// previous choice of 128 lines drops to 64.
	cacheBlockNWordsComboBoxConf.addActionListener( (event) -> {
		int selectedBlockNWords = (Integer)cacheBlockNWordsComboBoxConf.getSelectedItem();
		int selectedNLines = Math.min(MAX_CACHE_SIZE_WORDS / selectedBlockNWords, (Integer)cacheNLinesComboBoxConf.getSelectedItem());
		cacheNLinesComboBoxConf.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2ArrayWithZero(
				Globals.log2floor(MAX_CACHE_SIZE_WORDS / selectedBlockNWords) )));
		cacheNLinesComboBoxConf.setMaximumRowCount(cacheNLinesComboBoxConf.getItemCount());
		cacheNLinesComboBoxConf.setSelectedItem(selectedNLines);
		confGui.checkChanges();
	} );

	cacheBlockSizeLabelConf = new JLabel("Line / Block size");
	moduleGroup.addComponent(cacheBlockSizeLabelConf);
	moduleGroup.addComponent(cacheBlockNWordsComboBoxConf);
	moduleGroup.addHorizontalGap(5);
	cacheWordsLabelConf = new JLabel("words");
	moduleGroup.addComponent(cacheWordsLabelConf);
}

@Override
public void updateExtensionConfGui() {

// The range of allowed values for cache number of lines depends on the current value of cache block number of words and vice versa

	cacheNLinesComboBoxConf.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2ArrayWithZero(Globals.log2floor(
			MAX_CACHE_SIZE_WORDS / cacheBlockNWords))));
	cacheNLinesComboBoxConf.setMaximumRowCount(cacheNLinesComboBoxConf.getItemCount());
	// Each model is set before selecting, because a value missing from a new model cannot be
	// selected.
	cacheNLinesComboBoxConf.setSelectedItem(cacheNLines);
	cacheBlockNWordsComboBoxConf.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2Array(0,
			cacheNLines == 0 ? 0 : Globals.log2floor(MAX_CACHE_SIZE_WORDS / cacheNLines) )));
	cacheBlockNWordsComboBoxConf.setMaximumRowCount(cacheBlockNWordsComboBoxConf.getItemCount());
	cacheBlockNWordsComboBoxConf.setSelectedItem(cacheBlockNWords);

	super.updateExtensionConfGui();
}

@Override
public boolean updateExtensionConfData() {
	// Commits the chosen sizes through setupCache, which also resizes and clears the cache being
	// simulated; partsPerWord is kept unchanged.
	setupCache( (Integer)cacheNLinesComboBoxConf.getSelectedItem(),  (Integer)cacheBlockNWordsComboBoxConf.getSelectedItem(), partsPerWord);
	return super.updateExtensionConfData();
}

@Override
public void checkExtensionConfChanges() {

	// Marks each combo box that differs from the committed value.
	AbstractGui.checkChangedComponentColors(cacheNLinesComboBoxConf, hasCacheNLinesChangedConf() );
	AbstractGui.checkChangedComponentColors(cacheBlockNWordsComboBoxConf, hasCacheBlockNWordsChangedConf() );

	// With 0 lines the block size is fixed at 1, so its controls are disabled rather than hidden.
	boolean cacheWithNonZeroSize = (Integer)cacheNLinesComboBoxConf.getSelectedItem() > 0;
	cacheBlockSizeLabelConf.setEnabled(cacheWithNonZeroSize);
	cacheBlockNWordsComboBoxConf.setEnabled(cacheWithNonZeroSize);
	cacheWordsLabelConf.setEnabled(cacheWithNonZeroSize);

	super.checkExtensionConfChanges();
}

// ================================================================================================================================

protected boolean hasCacheNLinesChangedConf()
	{ return cacheNLines != (Integer)cacheNLinesComboBoxConf.getSelectedItem(); }

/**
 * A block size difference is not reported when 0 lines are selected, because setupCache would
 * force 1 word anyway.
 */
protected boolean hasCacheBlockNWordsChangedConf()
	{ return cacheBlockNWords != (Integer)cacheBlockNWordsComboBoxConf.getSelectedItem()
			&& (Integer)cacheNLinesComboBoxConf.getSelectedItem() > 0; }

@Override
public boolean areThereExtensionConfChanges()
	{ return hasCacheNLinesChangedConf() || hasCacheBlockNWordsChangedConf() || super.areThereExtensionConfChanges(); }

// ================================================================================================================================

// Cache simulation GUI methods

// ================================================================================================================================

@Override
public void initExtensionSimComponents(SimGuiModule containerSimGui) {
	super.initExtensionSimComponents(containerSimGui);
	// Kept for the checkChanges calls in the listeners and in updateCacheSettingsByEvent.
	simGui = containerSimGui;

// Cache configuration covered by the method

	simCachePanel = new DynamicGroupLayoutPanel(false, true, "Cache information");

// Cache size

	simCachePanel.addLabel("Cache capacity (words): ");
	cacheCapacityWordsLabel = new JLabel();
	simCachePanel.addComponent(cacheCapacityWordsLabel);

// Keep current nLines x nWordPerBlock constant

	simCachePanel.addHorizontalGap(15);
	cacheFixedCapacityLabel = new JLabel("Fixed");
	cacheFixedCapacityLabel.setToolTipText("If checked, capacity in words remains "
			+ "the same and the number of cache lines and words per block vary inversely");
	simCachePanel.addComponent(cacheFixedCapacityLabel);

	cacheFixedCapacityCheckBox = new JCheckBox();
	cacheFixedCapacityCheckBox.setSelected(false);
	cacheFixedCapacityCheckBox.setToolTipText(cacheFixedCapacityLabel.getToolTipText());
	// Toggling recomputes both size lists against either the current capacity (fixed) or
	// MAX_CACHE_SIZE_WORDS (free), and keeps the selected sizes.
	cacheFixedCapacityCheckBox.addActionListener( (event) -> {
		// Events with zero modifiers are ignored, so this and the other simulation listeners act
		// only on action events that carry input modifiers.
		if ( event.getModifiers() != 0 ) {
			currentCacheCapacityWordsFixed = cacheFixedCapacityCheckBox.isSelected();

			// currentCacheCapacityWords only changes in updateCacheSettings, so the fixed capacity
			// is the last applied one, not the one shown by unapplied selections.
			int maxCapacity = currentCacheCapacityWordsFixed ? currentCacheCapacityWords : MAX_CACHE_SIZE_WORDS;
			int selectedNLines = (Integer)cacheNLinesComboBoxSim.getSelectedItem();
			int selectedBlockNWords = (Integer)cacheBlockNWordsComboBoxSim.getSelectedItem();
			// For example, with a fixed capacity of 256 and 8 words per block, the lines list
			// stops at 256/8 = 32, and with 32 lines the block list stops at 256/32 = 8.
			cacheNLinesComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2ArrayWithZero(
					Globals.log2floor(maxCapacity <= 0 ? -1 : maxCapacity / selectedBlockNWords) )));
			cacheNLinesComboBoxSim.setMaximumRowCount(cacheNLinesComboBoxSim.getItemCount());
			cacheNLinesComboBoxSim.setSelectedItem(selectedNLines);
			cacheBlockNWordsComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2Array(0,
					selectedNLines == 0 ? 0 : Globals.log2floor(maxCapacity / selectedNLines) )));
			cacheBlockNWordsComboBoxSim.setMaximumRowCount(cacheBlockNWordsComboBoxSim.getItemCount());
			cacheBlockNWordsComboBoxSim.setSelectedItem(selectedBlockNWords);
			simGui.checkChanges();
		}
	} );
	simCachePanel.addHorizontalGap(5);
	simCachePanel.addComponent(cacheFixedCapacityCheckBox);

// Cache size in lines and words per block

	simCachePanel.gotoNextLine(3);
	cacheNLinesComboBoxSim = simGui.getNewCenteredComboBox(AbstractGui.getIntegerPowerOf2ArrayWithZero(Globals.log2floor(
			MAX_CACHE_SIZE_WORDS)));
	cacheNLinesComboBoxSim.addActionListener( (event) -> {
		if ( event.getModifiers() != 0 ) {
			// Same capacity rule as the checkbox listener. Selecting lines derives the block size,
			// clears the chart when the processor is stopped, and sends the new sizes on as an
			// event.
			int maxCapacity = currentCacheCapacityWordsFixed ? currentCacheCapacityWords : MAX_CACHE_SIZE_WORDS;
			int selectedNLines = (Integer)cacheNLinesComboBoxSim.getSelectedItem();
			int selectedBlockNWords;
			if ( selectedNLines == 0 ) {
				selectedBlockNWords = 1;
				currentCacheCapacityWordsFixed = false;			// For no cache the capacity fixed should be false
				cacheFixedCapacityCheckBox.setSelected(false);
			} else {
				// In fixed mode the block size follows the lines: a capacity of 256 with 64 lines
				// gives 4 words. Otherwise the old block size is kept up to 4096/lines, with 1 as
				// the floor.
				selectedBlockNWords = Math.max(1, currentCacheCapacityWordsFixed ? maxCapacity / selectedNLines
						: Math.min(maxCapacity / selectedNLines, (Integer)cacheBlockNWordsComboBoxSim.getSelectedItem()) );
			}
			cacheBlockNWordsComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2Array(0,
					selectedNLines == 0 ? 0 : Globals.log2floor(maxCapacity / selectedNLines) )));
			cacheBlockNWordsComboBoxSim.setMaximumRowCount(cacheBlockNWordsComboBoxSim.getItemCount());
			cacheBlockNWordsComboBoxSim.setSelectedItem(selectedBlockNWords);

			// Shows the capacity of the new selection right away; currentCacheCapacityWords is
			// only updated once updateCacheSettings runs.
			cacheCapacityWordsLabel.setText(String.valueOf(selectedNLines * selectedBlockNWords));
			// The arrays are not resized in this listener; the new sizes are handed to addEvent as
			// an UpdateCacheSettingsEvent.
			addEvent(new UpdateCacheSettingsEvent(this, selectedNLines, selectedBlockNWords));
			// While running, the timer redraws the chart; when stopped, the old bars no longer
			// match the new line count, so they are cleared.
			if ( ! getContainerModule().isRunning() ) clearCacheAccessesChart();
			simGui.checkChanges();
		}
	} );
	simCachePanel.addLabel("Cache size ");
	simCachePanel.addComponent(cacheNLinesComboBoxSim);
	simCachePanel.addHorizontalGap(5);
	simCachePanel.addLabel("lines");

	simCachePanel.gotoNextLine(3);
	cacheBlockNWordsComboBoxSim = simGui.getNewCenteredComboBox(AbstractGui.getIntegerPowerOf2Array(0, 0));
	cacheBlockNWordsComboBoxSim.addActionListener( (event) -> {
		if ( event.getModifiers() != 0 ) {
			int maxCapacity = currentCacheCapacityWordsFixed ? currentCacheCapacityWords : MAX_CACHE_SIZE_WORDS;
			int selectedBlockNWords = (Integer)cacheBlockNWordsComboBoxSim.getSelectedItem();
			// In fixed mode the line count follows the block size: a capacity of 256 with 16 words
			// gives 16 lines. Otherwise the old line count is kept up to 4096/words.
			int selectedNLines = currentCacheCapacityWordsFixed ? maxCapacity / selectedBlockNWords
					: Math.min(maxCapacity / selectedBlockNWords, (Integer)cacheNLinesComboBoxSim.getSelectedItem());
			cacheNLinesComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2ArrayWithZero(
					maxCapacity <= 0 ? -1 : Globals.log2floor(maxCapacity / selectedBlockNWords) )));
			cacheNLinesComboBoxSim.setMaximumRowCount(cacheNLinesComboBoxSim.getItemCount());
			cacheNLinesComboBoxSim.setSelectedItem(selectedNLines);
			cacheCapacityWordsLabel.setText(String.valueOf(selectedNLines * selectedBlockNWords));
			addEvent(new UpdateCacheSettingsEvent(this, selectedNLines, selectedBlockNWords));
			if ( ! getContainerModule().isRunning() ) clearCacheAccessesChart();
			simGui.checkChanges();
		}
	} );
	cacheBlockSizeLabelSim = new JLabel("Line / Block size ");
	simCachePanel.addComponent(cacheBlockSizeLabelSim);
	simCachePanel.addComponent(cacheBlockNWordsComboBoxSim);
	simCachePanel.addHorizontalGap(5);
	cacheWordsLabelSim = new JLabel("words");
	simCachePanel.addComponent(cacheWordsLabelSim);

// Bytes per word

	simCachePanel.gotoNextLine(3);
	simCachePanel.addLabel("Word size (bytes): ");
	cacheNWordPartsLabel = new JLabel();
	simCachePanel.addComponent(cacheNWordPartsLabel);

// Access times ratio

	simCachePanel.gotoNextLine(0);
	// The ratio is how many cache access times one main memory word access takes, chosen from 1 to
	// MAX_ACCESS_TIME_FACTOR.
	cacheAccessTimeRatioComboBox = simGui.getNewCenteredComboBox(AbstractGui.getIntegerArray(DEFAULT_ACCESS_TIME_RATIO, MAX_ACCESS_TIME_FACTOR));
	cacheAccessTimeRatioComboBox.setMaximumRowCount(cacheAccessTimeRatioComboBox.getItemCount());
	cacheAccessTimeRatioComboBox.addActionListener( (event) -> {
		if ( event.getModifiers() != 0 ) {
			currentAccessTimeRatio = (Integer)cacheAccessTimeRatioComboBox.getSelectedItem();
			accessTimeRatioLabel.setText(String.valueOf(currentAccessTimeRatio));
			// The middle label of the speedup axis shows half the ratio: 8 gives "4", while 7
			// gives "3.5" because the float has a fractional part.
			float halfCurrentAccessTimeRatio = (float)currentAccessTimeRatio / 2;
			if ( halfCurrentAccessTimeRatio % 1 == 0 ) {
				halfAccessTimeRatioLabel.setText(String.valueOf(currentAccessTimeRatio / 2));
			} else {
				halfAccessTimeRatioLabel.setText(String.valueOf(halfCurrentAccessTimeRatio));
			}
			simGui.checkChanges();
		}
	} );
	cacheAccessTimeRatioLabel = new JLabel("Memory / cache access time ratio ");
	simCachePanel.addComponent(cacheAccessTimeRatioLabel);
	simCachePanel.addComponent(cacheAccessTimeRatioComboBox);

// Cache chart GUI components

	simCachePanel.gotoNextLine(5);
	cacheStatisticsPanel = new DynamicGroupLayoutPanel(false, true, false);

	cacheStatisticsPanel.addLabel("Average hit rate: read ");
	cacheAverageReadHitRateLabel = new JLabel();
	cacheStatisticsPanel.addComponent(cacheAverageReadHitRateLabel);
	cacheStatisticsPanel.addHorizontalGap(0);
	cacheStatisticsPanel.addLabel("%, write ");
	cacheAverageWriteHitRateLabel = new JLabel();
	cacheStatisticsPanel.addComponent(cacheAverageWriteHitRateLabel);
	cacheStatisticsPanel.addHorizontalGap(0);
	cacheStatisticsPanel.addLabel("%");

	cacheStatisticsPanel.gotoNextLine(3);
	cacheStatisticsPanel.addLabel("Average read access time speedup: ");
	cacheAverageAccessTimeSpeedupLabel = new JLabel();
	cacheStatisticsPanel.addComponent(cacheAverageAccessTimeSpeedupLabel);

// Hit rate and speedup chart

	cacheStatisticsPanel.gotoNextLine(5);
	cacheStatisticsPanel.addLabel("Hit rate and speedup by execution time (seconds):");
	cacheStatisticsPanel.gotoNextLine(3);

	// The font size is passed through ApplicationGui.getRealFontSize rather than used as a literal
	// size.
	Font legendFont = new Font(Font.DIALOG, Font.BOLD, ApplicationGui.getRealFontSize(11));
	readHitLabel = new JLabel(" Read hit rate ");
	readHitLabel.setFont(legendFont);
	readHitLabel.setOpaque(true);
	readHitLabel.setBackground(READ_HIT_COLOR);
	cacheStatisticsPanel.addComponent(readHitLabel);
	cacheStatisticsPanel.addHorizontalGap(5);

	writeHitLabel = new JLabel(" Write hit rate ");
	writeHitLabel.setFont(legendFont);
	writeHitLabel.setOpaque(true);
	writeHitLabel.setBackground(WRITE_HIT_COLOR);
	writeHitLabel.setForeground(Color.WHITE);
	cacheStatisticsPanel.addComponent(writeHitLabel);
	cacheStatisticsPanel.addHorizontalGap(5);

	accessSpeedupLabel = new JLabel(" Access speedup ");
	accessSpeedupLabel.setFont(legendFont);
	accessSpeedupLabel.setOpaque(true);
	accessSpeedupLabel.setBackground(CACHE_SPEEDUP_COLOR);
	cacheStatisticsPanel.addComponent(accessSpeedupLabel);

	cacheStatisticsPanel.gotoNextLine(3);
	// Left axis of the hit-rate chart: 100%, 50% and 0% spread over three grid rows beside the
	// 100-pixel-high image.
	cacheHitRatePercentagePanel = new JPanel(new GridLayout(3, 1, 0, 0));
	cacheHitRatePercentagePanel.setPreferredSize(new Dimension(30, 100));
	JLabel percentageLabel100 = new JLabel("100%");
	percentageLabel100.setHorizontalAlignment(JLabel.RIGHT);
	percentageLabel100.setVerticalAlignment(JLabel.TOP);
	cacheHitRatePercentagePanel.add(percentageLabel100);
	JLabel percentageLabel50 = new JLabel("50%");
	percentageLabel50.setHorizontalAlignment(JLabel.RIGHT);
	percentageLabel50.setVerticalAlignment(JLabel.CENTER);
	cacheHitRatePercentagePanel.add(percentageLabel50);
	JLabel percentageLabel0 = new JLabel("0%");
	percentageLabel0.setHorizontalAlignment(JLabel.RIGHT);
	percentageLabel0.setVerticalAlignment(JLabel.BOTTOM);
	cacheHitRatePercentagePanel.add(percentageLabel0);
	cacheStatisticsPanel.addComponent(cacheHitRatePercentagePanel);
	cacheStatisticsPanel.addHorizontalGap(5);

	// Two pixels per observation across 100 samples gives 200 pixels; the height of 101 lets y run
	// from 0 (100%) to 100 (0%).
	cacheHitRateImagePanel = new ImagePanel(null, null, 2 * CACHE_N_OBERVATIONS, CHART_HEIGHT + 1, true, null);
	cacheHitRateImagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	cacheStatisticsPanel.addComponent(cacheHitRateImagePanel);
	cacheStatisticsPanel.addHorizontalGap(5);

	// Right axis of the same chart in speedup units: from 0 up to the access time ratio, with its
	// labels set in updateExtensionSimGui and the ratio listener.
	accessTimeRatioBarPanel = new JPanel(new GridLayout(3, 1, 0, 0));
	accessTimeRatioBarPanel.setPreferredSize(new Dimension(30, 100));
	accessTimeRatioLabel = new JLabel();
	accessTimeRatioLabel.setHorizontalAlignment(JLabel.LEFT);
	accessTimeRatioLabel.setVerticalAlignment(JLabel.TOP);
	accessTimeRatioLabel.setForeground(CACHE_SPEEDUP_COLOR);
	accessTimeRatioBarPanel.add(accessTimeRatioLabel);
	halfAccessTimeRatioLabel = new JLabel();
	halfAccessTimeRatioLabel.setHorizontalAlignment(JLabel.LEFT);
	halfAccessTimeRatioLabel.setVerticalAlignment(JLabel.CENTER);
	halfAccessTimeRatioLabel.setForeground(CACHE_SPEEDUP_COLOR);
	accessTimeRatioBarPanel.add(halfAccessTimeRatioLabel);
	JLabel zeroAccessTimeRatioLabel = new JLabel("0");
	zeroAccessTimeRatioLabel.setHorizontalAlignment(JLabel.LEFT);
	zeroAccessTimeRatioLabel.setVerticalAlignment(JLabel.BOTTOM);
	zeroAccessTimeRatioLabel.setForeground(CACHE_SPEEDUP_COLOR);
	accessTimeRatioBarPanel.add(zeroAccessTimeRatioLabel);
	cacheStatisticsPanel.addComponent(accessTimeRatioBarPanel);

	cacheHitRateCaptionPanel = new JPanel(new GridLayout(1, 3, 0, 0));
	cacheHitRateCaptionPanel.setPreferredSize(new Dimension(200, 20));
	// 100 samples at one per 200 ms tick span 20 seconds, so the left edge is -20s and the middle
	// -10s.
	cacheInitialHitRateTimeLabel = new JLabel("-20s");
	cacheInitialHitRateTimeLabel.setHorizontalAlignment(JLabel.LEFT);
	cacheHitRateCaptionPanel.add(cacheInitialHitRateTimeLabel);
	cacheMiddleHitRateTimeLabel = new JLabel("-10s");
	cacheMiddleHitRateTimeLabel.setHorizontalAlignment(JLabel.CENTER);
	cacheHitRateCaptionPanel.add(cacheMiddleHitRateTimeLabel);
	cacheFinalHitRateTimeLabel = new JLabel("now");
	cacheFinalHitRateTimeLabel.setHorizontalAlignment(JLabel.RIGHT);
	cacheHitRateCaptionPanel.add(cacheFinalHitRateTimeLabel);
	cacheStatisticsPanel.gotoNextLine(0);
	cacheStatisticsPanel.addHorizontalGap(35);
	cacheStatisticsPanel.addComponent(cacheHitRateCaptionPanel);

// Read and write hits and misses chart

	cacheStatisticsPanel.gotoNextLine(10);
	cacheStatisticsPanel.addLabel("Hits and misses by cache line (normalized):");

	cacheStatisticsPanel.gotoNextLine(3);
	readHitLabel = new JLabel(" Read hit ");
	readHitLabel.setFont(legendFont);
	readHitLabel.setOpaque(true);
	readHitLabel.setBackground(READ_HIT_COLOR);
	cacheStatisticsPanel.addComponent(readHitLabel);
	cacheStatisticsPanel.addHorizontalGap(5);

	readMissLabel = new JLabel(" Read miss ");
	readMissLabel.setFont(legendFont);
	readMissLabel.setOpaque(true);
	readMissLabel.setBackground(READ_MISS_COLOR);
	readMissLabel.setForeground(Color.WHITE);
	cacheStatisticsPanel.addComponent(readMissLabel);
	cacheStatisticsPanel.addHorizontalGap(5);

	writeHitLabel = new JLabel(" Write hit ");
	writeHitLabel.setFont(legendFont);
	writeHitLabel.setOpaque(true);
	writeHitLabel.setBackground(WRITE_HIT_COLOR);
	writeHitLabel.setForeground(Color.WHITE);
	cacheStatisticsPanel.addComponent(writeHitLabel);
	cacheStatisticsPanel.addHorizontalGap(5);

	writeMissLabel = new JLabel(" Write miss ");
	writeMissLabel.setFont(legendFont);
	writeMissLabel.setOpaque(true);
	writeMissLabel.setBackground(WRITE_MISS_COLOR);
	cacheStatisticsPanel.addComponent(writeMissLabel);

	cacheStatisticsPanel.gotoNextLine(3);
	// One pixel column per observation column, 256 wide and CHART_HEIGHT high.
	cacheAccessesImagePanel = new ImagePanel(null, null, CACHE_ACCESS_OBERVATIONS, CHART_HEIGHT, true, null);
	cacheAccessesImagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	cacheStatisticsPanel.addComponent(cacheAccessesImagePanel);

	cacheStatisticsPanel.gotoNextLine(0);
	cacheAccessesCaptionPanel = new JPanel(new GridLayout(1, 3, 0, 0));
	// The caption labels under the chart are set in updateExtensionSimGui from the line count, so
	// they depend on the cache size.
	cacheAccessesCaptionPanel.setPreferredSize(new Dimension(CACHE_ACCESS_OBERVATIONS, 20));
	JLabel label0 = new JLabel("0");
	label0.setHorizontalAlignment(JLabel.LEFT);
	cacheAccessesCaptionPanel.add(label0);
	cacheHalfLineLabel = new JLabel();
	cacheHalfLineLabel.setHorizontalAlignment(JLabel.CENTER);
	cacheAccessesCaptionPanel.add(cacheHalfLineLabel);
	cacheLastLineLabel = new JLabel();
	cacheLastLineLabel.setHorizontalAlignment(JLabel.RIGHT);
	cacheAccessesCaptionPanel.add(cacheLastLineLabel);
	cacheStatisticsPanel.addComponent(cacheAccessesCaptionPanel);

// Cache chart update options: accumulate statistics and update speed

	cacheStatisticsPanel.gotoNextLine(0);
	accumulateLabel = new JLabel("Accumulate");
	accumulateLabel.setToolTipText("If unchecked, access statistics are restarted each time they are shown");
	cacheStatisticsPanel.addComponent(accumulateLabel);
	accumulateCheckBox = new JCheckBox();
	// Starts from the default; updateExtensionSimGui then sets it to the working copy.
	accumulateCheckBox.setSelected(DEFAULT_ACCUMULATE_ACCESS_STATISTICS);
	accumulateCheckBox.setToolTipText(accumulateLabel.getToolTipText());
	accumulateCheckBox.addActionListener( (event) -> {
		if ( event.getModifiers() != 0 ) {
			currentAccumulateAccessStatistics = accumulateCheckBox.isSelected();
			simGui.checkChanges();
		}
	} );
	cacheStatisticsPanel.addHorizontalGap(5);
	cacheStatisticsPanel.addComponent(accumulateCheckBox);

	cacheStatisticsPanel.addHorizontalGap(15);
	accessesUpdateLabel = new JLabel("Update");
	accessesUpdateLabel.setToolTipText(CACHE_ACCESSES_UPDATE_TOOL_TIP);
	cacheStatisticsPanel.addComponent(accessesUpdateLabel);
	cacheStatisticsPanel.addHorizontalGap(5);
	// Holds the enum constants themselves; their toString gives the display names shown in the
	// list.
	accessesUpdateComboBox = new JComboBox<CacheAccessesUpdateSpeeds>(CacheAccessesUpdateSpeeds.values());
	((JLabel)accessesUpdateComboBox.getRenderer()).setHorizontalAlignment(JLabel.CENTER);
	accessesUpdateComboBox.setToolTipText(CACHE_ACCESSES_UPDATE_TOOL_TIP);
	accessesUpdateComboBox.setMaximumRowCount(accessesUpdateComboBox.getItemCount());
	accessesUpdateComboBox.setSelectedItem(DEFAULT_ACCESSES_UPDATE_SPEED);
	accessesUpdateComboBox.addActionListener( (event) -> {
		if ( event.getModifiers() != 0 ) {
			currentCacheAccessesUpdateSpeed = (CacheAccessesUpdateSpeeds)accessesUpdateComboBox.getSelectedItem();
			// A null selection falls back to the default speed, so showCacheStatistics always has
			// a speed to read.
			if ( currentCacheAccessesUpdateSpeed == null )
				currentCacheAccessesUpdateSpeed = ModuleExtensionDirectMappedCache.DEFAULT_ACCESSES_UPDATE_SPEED;
			// Changing the speed restarts the timer and resets the charts. The timer only runs
			// again if the processor is running; while suspended, nothing is changed.
			if ( ! getContainerModule().isSuspended() )
				controlAccessesUpdateTimer(getContainerModule().isRunning(), true, true);
			simGui.checkChanges();
		}
	} );
	cacheStatisticsPanel.addComponent(accessesUpdateComboBox);

	simCachePanel.addComponent(cacheStatisticsPanel);
}	// initExtensionSimComponents

// ================================================================================================================================

public DynamicGroupLayoutPanel getSimCachePanel()
	{ return simCachePanel; }

// ================================================================================================================================

@Override
public synchronized void updateExtensionSimGui() {

	// Refreshes the whole panel from the simulation sizes and working copies, not from the
	// committed settings.
	cacheCapacityWordsLabel.setText(String.valueOf(getCacheCapacityWords()));
	cacheFixedCapacityCheckBox.setSelected(currentCacheCapacityWordsFixed);
	// The lines list allows up to 4096/words per block, and the block list up to 4096/lines, so
	// each allows only sizes that keep the capacity within the maximum.
	cacheNLinesComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2ArrayWithZero(Globals.log2floor(
			MAX_CACHE_SIZE_WORDS / simCacheBlockNWords))));
	cacheNLinesComboBoxSim.setMaximumRowCount(cacheNLinesComboBoxSim.getItemCount());
	cacheNLinesComboBoxSim.setSelectedItem(simCacheNLines);
	cacheBlockNWordsComboBoxSim.setModel(new DefaultComboBoxModel<Integer>(AbstractGui.getIntegerPowerOf2Array(0,
			simCacheNLines == 0 ? 0 : Globals.log2floor(MAX_CACHE_SIZE_WORDS / simCacheNLines) )));
	cacheBlockNWordsComboBoxSim.setMaximumRowCount(cacheBlockNWordsComboBoxSim.getItemCount());
	cacheBlockNWordsComboBoxSim.setSelectedItem(simCacheBlockNWords);
	cacheNWordPartsLabel.setText(String.valueOf(this.getCachePartsPerWord()));

	// The statistics charts are shown only while the simulated cache has lines.
	cacheStatisticsPanel.setVisible(isActive());
	if ( isActive() ) {
		// The next few steps repeat the ratio listener's label logic, because setSelectedItem here
		// does not count as an edit.
		cacheAccessTimeRatioComboBox.setSelectedItem(currentAccessTimeRatio);
		accessTimeRatioLabel.setText(String.valueOf(currentAccessTimeRatio));
		float halfCurrentAccessTimeRatio = (float)currentAccessTimeRatio / 2;
		if ( halfCurrentAccessTimeRatio % 1 == 0 ) {
			halfAccessTimeRatioLabel.setText(String.valueOf(currentAccessTimeRatio / 2));
		} else {
			halfAccessTimeRatioLabel.setText(String.valueOf(halfCurrentAccessTimeRatio));
		}
		// For example, 64 lines give caption labels "32" and "63".
		cacheHalfLineLabel.setText(String.valueOf(simCacheNLines / 2));	// Keep in mind these labels recreate the caption of x values in the image
		cacheLastLineLabel.setText(String.valueOf(simCacheNLines - 1));	// above them, so their recalculation depends on the number of lines instead of simply
																								// on the cache visibility as in the other panel labels

		accumulateCheckBox.setSelected(currentAccumulateAccessStatistics);
		// Sets the displayed speed to the working copy, which may differ from the committed speed
		// until a commit or cancel.
		accessesUpdateComboBox.setSelectedItem(currentCacheAccessesUpdateSpeed);

		// A non-periodic call refreshes the averages and the hit-rate chart, but never the
		// accesses chart.
		showCacheStatistics(false);
	}
	super.updateExtensionSimGui();
}

@Override
public void cancelExtensionSimGuiChanges() {
	// Reverts the working copies. The sizes go back through an UpdateCacheSettingsEvent carrying
	// the committed values, like a user edit, instead of being set here.
	currentCacheCapacityWordsFixed = cacheCapacityWordsFixed;
	currentAccessTimeRatio = accessTimeRatio;
	currentAccumulateAccessStatistics = accumulateAccessStatistics;
	currentCacheAccessesUpdateSpeed = cacheAccessesUpdateSpeed;

// Update components from the cache settings, and not current settings, to recover disabled cache options

	addEvent(new UpdateCacheSettingsEvent(this, cacheNLines, cacheBlockNWords));
}

@Override
public synchronized boolean updateExtensionSimData() {
	// Commits the simulation settings as the new configuration; savePersistentData writes these.
	cacheNLines = simCacheNLines;
	cacheBlockNWords = simCacheBlockNWords;
	cacheCapacityWordsFixed = currentCacheCapacityWordsFixed;
	accessTimeRatio = currentAccessTimeRatio;
	accumulateAccessStatistics = currentAccumulateAccessStatistics;
	cacheAccessesUpdateSpeed = currentCacheAccessesUpdateSpeed;
	return super.updateExtensionSimData();
}

@Override
public void checkExtensionSimChanges() {

	AbstractGui.checkChangedComponentColors(cacheNLinesComboBoxSim, hasCacheNLinesChangedSim());
	AbstractGui.checkChangedComponentColors(cacheBlockNWordsComboBoxSim, hasCacheBlockNWordsChangedSim());
	AbstractGui.checkChangedComponentColors(cacheFixedCapacityCheckBox, hasCacheFixedCapacityChangedSim());
	AbstractGui.checkChangedComponentColors(cacheAccessTimeRatioComboBox, hasAccessTimeRatioChangedSim());
	AbstractGui.checkChangedComponentColors(accumulateCheckBox, hasAccumulateChangedSim());
	AbstractGui.checkChangedComponentColors(accessesUpdateComboBox, hasAccessesUpdateChangedSim());

	// The selected line count, not simCacheNLines, drives visibility, so hiding follows the combo
	// box at once.
	int selectedNLines = (Integer)cacheNLinesComboBoxSim.getSelectedItem();
	boolean cacheWithNonZeroSize = selectedNLines > 0;
	cacheBlockSizeLabelSim.setEnabled(cacheWithNonZeroSize);
	cacheBlockNWordsComboBoxSim.setEnabled(cacheWithNonZeroSize);
	cacheWordsLabelSim.setEnabled(cacheWithNonZeroSize);
	cacheFixedCapacityLabel.setVisible(cacheWithNonZeroSize);
	cacheFixedCapacityCheckBox.setVisible(cacheWithNonZeroSize);
	cacheAccessTimeRatioLabel.setVisible(cacheWithNonZeroSize);
	cacheAccessTimeRatioComboBox.setVisible(cacheWithNonZeroSize);
	cacheStatisticsPanel.setVisible(cacheWithNonZeroSize);
	// Caption labels are hidden when there are too few lines: the middle one needs at least 256/32
	// = 8 lines, and the last one at least 256/128 = 2.
	cacheHalfLineLabel.setVisible(selectedNLines >= CACHE_ACCESS_OBERVATIONS / 32);
	cacheLastLineLabel.setVisible(selectedNLines >= CACHE_ACCESS_OBERVATIONS / 128);

	super.checkExtensionSimChanges();
}

// ================================================================================================================================

protected boolean hasCacheNLinesChangedSim()
	{ return cacheNLines != simCacheNLines; }

protected boolean hasCacheBlockNWordsChangedSim() {
	// A block size difference is ignored while the simulated cache has no lines.
	return cacheBlockNWords != simCacheBlockNWords && simCacheNLines > 0; }

protected boolean hasCacheFixedCapacityChangedSim()
	{ return cacheCapacityWordsFixed != currentCacheCapacityWordsFixed; }

protected boolean hasAccessTimeRatioChangedSim()
	{ return accessTimeRatio != currentAccessTimeRatio; }

protected boolean hasAccumulateChangedSim()
	{ return accumulateAccessStatistics != currentAccumulateAccessStatistics; }

protected boolean hasAccessesUpdateChangedSim()
	{ return cacheAccessesUpdateSpeed != currentCacheAccessesUpdateSpeed; }

@Override
public boolean areThereExtensionSimChanges() {
	return hasCacheNLinesChangedSim() || hasCacheBlockNWordsChangedSim() || hasCacheFixedCapacityChangedSim()
			|| hasAccessTimeRatioChangedSim() || hasAccumulateChangedSim() || hasAccessesUpdateChangedSim()
			|| super.areThereExtensionSimChanges();
}

// ================================================================================================================================

// Set of methods related to the cache accesses update timer

protected synchronized void startAccessesUpdateTimer() {
	// A non-daemon timer named after the processor's element ID; stopAccessesUpdateTimer must
	// cancel it.
	accessesUpdateTimer = new Timer("accessesUpdateTimer" + getContainerModule().getElementID(), false);
	// Fires immediately and then every 200 ms. Each tick only queues showCacheStatistics(true) on
	// the event dispatch thread.
	accessesUpdateTimer.schedule( new TimerTask() {
		@Override
		public void run()
			{ SwingUtilities.invokeLater( () -> showCacheStatistics(true) ); }
		}, 0, 200);
}

/**
 * Cancels and drops the timer, so a later start creates a fresh one; calling it with no timer does
 * nothing.
 */
protected synchronized void stopAccessesUpdateTimer() {
	if ( accessesUpdateTimer != null ) {
		accessesUpdateTimer.cancel();
		accessesUpdateTimer = null;
	}
}

public synchronized void controlAccessesUpdateTimer(boolean shouldStartTimer, boolean shouldResetStats,
		boolean cachePanelIsVisible) {
	// Stopping first means this object never has two timers running, whatever the earlier state.
	stopAccessesUpdateTimer();
	if ( cachePanelIsVisible && shouldStartTimer ) {
		// Resetting puts the ring buffer index at -1 and the sample count at 0, so the hit-rate
		// chart starts empty and the accesses chart counter starts from 0.
		if ( shouldResetStats ) {

// Restart the charts

			hitsMissesChartUpdateCounter = 0;
			nObservations = 0;
			indexHitRateObservationArray = -1;
		}
		startAccessesUpdateTimer();
	}
}

public void cachePanelVisibilityChanged(boolean processorIsRunning, boolean processorIsSuspended, boolean cachePanelIsVisible) {
	// The panel is refreshed only when it becomes visible. Components are disabled while the
	// processor is suspended, and the timer runs only when the processor is running, not suspended
	// and the panel is visible.
	if ( cachePanelIsVisible ) updateExtensionSimGui();
	setCacheComponentsEnabled( ! processorIsSuspended );
	controlAccessesUpdateTimer(processorIsRunning && ! processorIsSuspended, false, cachePanelIsVisible);
}

public void setSuspended(boolean suspended) {
	// The panel is treated as visible here. Resuming restarts the timer and suspending stops it,
	// without resetting the charts.
	controlAccessesUpdateTimer( ! suspended, false, true);
	setCacheComponentsEnabled( ! suspended );
}

public void setCacheComponentsEnabled(boolean enabled) {
	cacheFixedCapacityCheckBox.setEnabled(enabled);
	cacheNLinesComboBoxSim.setEnabled(enabled);
	cacheBlockNWordsComboBoxSim.setEnabled(enabled);
	cacheAccessTimeRatioComboBox.setEnabled(enabled);
	accumulateCheckBox.setEnabled(enabled);
	accessesUpdateComboBox.setEnabled(enabled);
}

// ================================================================================================================================

protected synchronized void showCacheStatistics(boolean periodicCall) {

	// The method lock covers only this scheduling call. The body runs later on the event dispatch
	// thread, outside this method's lock.
	SwingUtilities.invokeLater( () -> {

		if ( simCachePanel.isVisible() && isActive() ) {		// Up to every 200ms

			long totalReadHitAccesses = 0, totalReadMissAccesses = 0, totalWriteHitAccesses = 0, totalWriteMissAccesses = 0;
			long readHitAccesses, readMissAccesses, writeHitAccesses, writeMissAccesses;
			int i, j;
			// Recomputed on every call from the current counters.
			maxNAccesses = 0;
			int rectangleWidth;
			if ( simCacheNLines <= CACHE_ACCESS_OBERVATIONS ) {
				// With 16 lines the factor is 16: line i goes to column 16*i and is drawn as a bar
				// 16 pixels wide at 0, 16, ..., 240.
				int groupFactor = CACHE_ACCESS_OBERVATIONS / simCacheNLines;
				rectangleWidth = groupFactor;
				for (i = 0; i < simCacheNLines; i++) {
					readHitObservationArray[i * groupFactor] = readHitCounterArray[i];
					readMissObservationArray[i * groupFactor] = readMissCounterArray[i];
					writeHitObservationArray[i * groupFactor] = writeHitCounterArray[i];
					writeMissObservationArray[i * groupFactor] = writeMissCounterArray[i];
					totalReadHitAccesses += readHitCounterArray[i];
					totalReadMissAccesses += readMissCounterArray[i];
					totalWriteHitAccesses += writeHitCounterArray[i];
					totalWriteMissAccesses += writeMissCounterArray[i];
					maxNAccesses = Math.max(maxNAccesses, readHitCounterArray[i] + readMissCounterArray[i]
							+ writeHitCounterArray[i] + writeMissCounterArray[i]);
				}
			} else {
				// With 1024 lines, 4 consecutive lines are summed into each of the 256 columns,
				// each drawn 1 pixel wide.
				int groupFactor = simCacheNLines / CACHE_ACCESS_OBERVATIONS;
				rectangleWidth = 1;
				for (i = 0; i < CACHE_ACCESS_OBERVATIONS; i++) {
					readHitAccesses = readMissAccesses = writeHitAccesses = writeMissAccesses = 0;
					for(j = 0; j < groupFactor; j++) {
						readHitAccesses += readHitCounterArray[i * groupFactor + j];
						readMissAccesses += readMissCounterArray[i * groupFactor + j];
						writeHitAccesses += writeHitCounterArray[i * groupFactor + j];
						writeMissAccesses += writeMissCounterArray[i * groupFactor + j];
					}
					readHitObservationArray[i] = readHitAccesses;
					readMissObservationArray[i] = readMissAccesses;
					writeHitObservationArray[i] = writeHitAccesses;
					writeMissObservationArray[i] = writeMissAccesses;
					totalReadHitAccesses += readHitAccesses;
					totalReadMissAccesses += readMissAccesses;
					totalWriteHitAccesses += writeHitAccesses;
					totalWriteMissAccesses += writeMissAccesses;
					// The largest column total becomes the full chart height, so the busiest
					// column always reaches the top once it has any accesses.
					maxNAccesses = Math.max(maxNAccesses, readHitAccesses + readMissAccesses + writeHitAccesses + writeMissAccesses);
				}
			}
			long totalReadAccesses = totalReadHitAccesses + totalReadMissAccesses;
			long totalWriteAccesses = totalWriteHitAccesses + totalWriteMissAccesses;

			// Integer percentages that truncate: 37 hits out of 50 reads gives 74. With no
			// accesses the rate shows 0.
			int averageReadHitRatePercent = totalReadAccesses == 0 ? 0 : (int)((100 * totalReadHitAccesses) / totalReadAccesses);
			int averageWriteHitRatePercent = totalWriteAccesses == 0 ? 0 : (int)((100 * totalWriteHitAccesses) / totalWriteAccesses);
			cacheAverageReadHitRateLabel.setText(String.valueOf(averageReadHitRatePercent));
			cacheAverageWriteHitRateLabel.setText(String.valueOf(averageWriteHitRatePercent));
			// Speedup = 100 / (100/ratio + miss percent * words per block). Ratio 10, read hit
			// rate 90% and 4-word blocks give 100 / (10 + 10*4) = 2.0.
			float averageAccessTimeSpeedup = (float)100 / (100 / (float)currentAccessTimeRatio + (100 - averageReadHitRatePercent) * simCacheBlockNWords );
			// Rounds to two decimals: 2.0 displays as "2.0", and 1.2345 as "1.23".
			cacheAverageAccessTimeSpeedupLabel.setText(String.valueOf(Math.round(100 * averageAccessTimeSpeedup) / (double)100));

// Update hit rates observations

			if ( getContainerModule().isRunning() && ! getContainerModule().isSuspended() ) {
				// Samples are taken only while the processor is running and not suspended. The
				// index wraps modulo 100, overwriting the oldest sample.
				indexHitRateObservationArray = (indexHitRateObservationArray + 1) % CACHE_N_OBERVATIONS;
				readHitRateObservationArray[indexHitRateObservationArray] = averageReadHitRatePercent;
				writeHitRateObservationArray[indexHitRateObservationArray] = averageWriteHitRatePercent;
				// Stored as a percentage of the ratio so it fits the 0..100 axis: speedup 2.0 with
				// ratio 10 is stored as 20, one fifth of the way up.
				cacheAverageAccessTimeSpeedupObservationArray[indexHitRateObservationArray] = Math.round((100 * averageAccessTimeSpeedup) / currentAccessTimeRatio);
				// Counts up to 100 and then stays there, so the chart is drawn across its full
				// width once the buffer has filled.
				if ( nObservations < CACHE_N_OBERVATIONS ) nObservations++;
				}

// Show hit rate observations, the newest one at the right end of the chart

			cacheHitRateImagePanel.setImage(null, null);	// Clear the image panel
			// Drawing is queued after the clearing call, so it paints on the image that setImage
			// just reset.
			SwingUtilities.invokeLater( () -> {
				// Returns early after controlAccessesUpdateTimer reset the index to -1, because
				// there is no sample to draw yet.
				if (indexHitRateObservationArray >= 0) {
					BufferedImage cacheImage = cacheHitRateImagePanel.getImage();
					Graphics g = cacheImage.getGraphics();
					int indexHitRateObservation, x, yWrite, yRead, ySpeedup, xPrevious, yWritePrevious, yReadPrevious, ySpeedupPrevious;
					for(int iObservation = 1; iObservation < nObservations; iObservation++) {
						// The newest sample (iObservation 1) is at x = 198 and older ones step 2
						// pixels left. nObservations samples give nObservations - 1 line segments.
						x = 2 * (CACHE_N_OBERVATIONS - iObservation);
						// The index of the sample at this x, counted back from the newest; adding
						// CACHE_N_OBERVATIONS keeps the modulo operand non-negative.
						indexHitRateObservation = (indexHitRateObservationArray - iObservation + 1 + CACHE_N_OBERVATIONS) % CACHE_N_OBERVATIONS;
						// The image's y axis grows downward, so 100% is drawn at y 0 and 0% at y
						// 100.
						yWrite = CHART_HEIGHT - writeHitRateObservationArray[indexHitRateObservation];
						yRead = CHART_HEIGHT - readHitRateObservationArray[indexHitRateObservation];
						ySpeedup = CHART_HEIGHT - cacheAverageAccessTimeSpeedupObservationArray[indexHitRateObservation];
						xPrevious = 2 * (CACHE_N_OBERVATIONS - iObservation - 1);
						indexHitRateObservation = (indexHitRateObservationArray - iObservation + CACHE_N_OBERVATIONS) % CACHE_N_OBERVATIONS;
						yWritePrevious = CHART_HEIGHT - writeHitRateObservationArray[indexHitRateObservation];
						yReadPrevious = CHART_HEIGHT - readHitRateObservationArray[indexHitRateObservation];
						ySpeedupPrevious = CHART_HEIGHT - cacheAverageAccessTimeSpeedupObservationArray[indexHitRateObservation];
						g.setColor(WRITE_HIT_COLOR);
						g.drawLine(x, yWrite, xPrevious, yWritePrevious);	// x, y, width and height referred to the image pixels
						g.setColor(READ_HIT_COLOR);
						g.drawLine(x, yRead, xPrevious, yReadPrevious);
						g.setColor(CACHE_SPEEDUP_COLOR);
						g.drawLine(x, ySpeedup, xPrevious, ySpeedupPrevious);
					}
					g.dispose();
					cacheHitRateImagePanel.repaint();
				}
			} );

// Every updateSpeedReductionFactor + 1 calls show the last observations and clear statistics

			if (hitsMissesChartUpdateCounter < currentCacheAccessesUpdateSpeed.getUpdateSpeedReductionFactor()) {
				// The accesses chart is redrawn only when the counter reaches the speed's factor;
				// a factor of 8 means every ninth call.
				hitsMissesChartUpdateCounter++;
			} else {
				hitsMissesChartUpdateCounter = 0;
				// Non-periodic calls also advance and reset the counter; when one of them hits the
				// reset, that cycle's redraw is skipped.
				if ( periodicCall ) {

// Update for cache accesses chart starts here

					if (currentCacheAccessesUpdateSpeed.getUpdateSpeedReductionFactor() != 0) {	// No update when the update speed is None
						// The old bars are cleared before the redraw is queued behind it, so a new
						// line count leaves no stale columns.
						cacheAccessesImagePanel.setImage(null, null);
						SwingUtilities.invokeLater( () -> {
							// With no accesses there is nothing to scale by, so the image stays
							// cleared and the counters are not cleared.
							if ( maxNAccesses > 0 ) {
								BufferedImage cacheImage = cacheAccessesImagePanel.getImage();
								Graphics g = cacheImage.getGraphics();
								int readHitAccessesHeight, readMissAccessesHeight, writeHitAccessesHeight, writeMissAccessesHeight;
								int iObservation;
								// Stepping by the bar width visits only the columns that were
								// filled during aggregation.
								for(iObservation = 0; iObservation < CACHE_ACCESS_OBERVATIONS; iObservation += rectangleWidth) {
									// Heights truncate toward zero, so a stacked column never
									// exceeds CHART_HEIGHT; an access count too small to give a
									// whole pixel draws nothing.
									readHitAccessesHeight = (int)(CHART_HEIGHT * readHitObservationArray[iObservation] / maxNAccesses);
									readMissAccessesHeight = (int)(CHART_HEIGHT * readMissObservationArray[iObservation] / maxNAccesses);
									writeHitAccessesHeight = (int)(CHART_HEIGHT * writeHitObservationArray[iObservation] / maxNAccesses);
									writeMissAccessesHeight = (int)(CHART_HEIGHT * writeMissObservationArray[iObservation] / maxNAccesses);
									g.setColor(READ_HIT_COLOR);
									// Bars are stacked bottom-up in the order read hit, read miss,
									// write hit, write miss, with each segment starting where the
									// one below it ended.
									g.fillRect(iObservation, CHART_HEIGHT - readHitAccessesHeight, rectangleWidth, readHitAccessesHeight);
									g.setColor(READ_MISS_COLOR);
									g.fillRect(iObservation, CHART_HEIGHT - readHitAccessesHeight - readMissAccessesHeight, rectangleWidth, readMissAccessesHeight);
									g.setColor(WRITE_HIT_COLOR);
									g.fillRect(iObservation, CHART_HEIGHT - readHitAccessesHeight - readMissAccessesHeight - writeHitAccessesHeight, rectangleWidth, writeHitAccessesHeight);
									g.setColor(WRITE_MISS_COLOR);
									g.fillRect(iObservation, CHART_HEIGHT - readHitAccessesHeight - readMissAccessesHeight - writeHitAccessesHeight - writeMissAccessesHeight, rectangleWidth, writeMissAccessesHeight);
								}
								// When accumulation is off, the counters are cleared only after a
								// redraw that had accesses, so each bar shows only the accesses
								// since the previous redraw.
								g.dispose();
								cacheAccessesImagePanel.repaint();

// Clear statistics if accumulation not checked

								if ( ! currentAccumulateAccessStatistics ) clearAccessStatistics();
							}
						} );
					}
				}
			}
		}
	} );
}	// showCacheStatistics

// ================================================================================================================================

protected synchronized void clearAccessStatistics() {
	int i;

	// Clears only the per-line counters; valid bits, tags and data are left alone, so cache
	// contents survive a statistics restart.
	for (i = 0; i < simCacheNLines; i++)
			readHitCounterArray[i] = readMissCounterArray[i] = writeHitCounterArray[i] = writeMissCounterArray[i] = 0;
}

protected synchronized void clearCacheAccessesChart() {
	// The repaint is queued because this can be called from a listener that continues updating
	// other components.
	cacheAccessesImagePanel.setImage(null, null);
	SwingUtilities.invokeLater( () -> cacheAccessesImagePanel.repaint() );
}

// ================================================================================================================================

// Methods for word access

public synchronized int getCacheLine(int address)
	{ return (address >>> (blockSizeNBits + partsPerWordNBits)) & maxCacheLine; }

public synchronized int getCacheWordIndex(int address)
	{ return (address >>> partsPerWordNBits) & (simCacheBlockNWords - 1); }	// Since blocks have power of 2 words

/**
 * Clears the word and part bits: with 2 + 2 bits, the mask removes the low 4 bits, so 0x1234
 * becomes 0x1230.
 */
public synchronized int getBlockStartAddress(int address)
	{ return address & ~((1 << (blockSizeNBits + partsPerWordNBits)) - 1); }

/**
 * The tag is every bit above the part, word and line fields; with 2 + 2 + 4 bits it is address >>>
 * 8.
 */
private synchronized int getCacheTag(int address)
	{ return address >>> (lineNBits + blockSizeNBits + partsPerWordNBits); }

// Update the valid bit of the cache line of an address and, when validating it, its tag

public synchronized void setCacheLineValid(int address, boolean valid) {
	// With no cache the call does nothing, because the arrays may belong to an earlier size.
	if ( simCacheNLines > 0 ) {
		int cacheLine = getCacheLine(address);
		validArray[cacheLine] = (short)(valid ? 1 : 0);
		// The tag is written only when validating; invalidating clears the valid bit and leaves
		// the old tag in place.
		if ( valid ) tagArray[cacheLine] = getCacheTag(address);
	}
}

// Methods for word read/write access to the cache

public synchronized boolean contains(int address) {

// Cache valid and containing address -> true

	if ( simCacheNLines <= 0 ) return false;
	int cacheLine = getCacheLine(address);
	// A hit needs both a valid line and the same tag, since many addresses share each line.
	return validArray[cacheLine] == 1 && tagArray[cacheLine] == getCacheTag(address);
}

/**
 * Counts a read hit or miss for the address's line; on a miss no data is returned.
 */
public synchronized int getWordToRead(int address)		// Fetch word from cache to be read
		throws CacheMissException {
	return getWord(address, readHitCounterArray, readMissCounterArray);
}

public synchronized int getWordToUpdate(int address)		// Fetch word from cache to be updated
		throws CacheMissException {
	return getWord(address, writeHitCounterArray, writeMissCounterArray);
}

public synchronized int getWord(int address, long[] hitCounter, long[] missCounter)
		throws CacheMissException {		// Fetch word from cache with address, counting the hit or miss
	// Without a cache every access throws the shared CACHE_MISS_EXCEPTION instance and no counter
	// is touched.
	if ( simCacheNLines <= 0 ) throw ModuleMultiClockCycleProcessor.CACHE_MISS_EXCEPTION;
	int cacheLine = getCacheLine(address);
	// On a hit the hit counter of the address's line is incremented and the addressed word of the
	// block is returned.
	if ( validArray[cacheLine] == 1 && tagArray[cacheLine] == getCacheTag(address) ) {
		hitCounter[cacheLine]++;
		return dataArray[cacheLine][getCacheWordIndex(address)];
	}
	// The miss is counted before the exception is thrown, so callers do not count it again.
	missCounter[cacheLine]++;
	throw ModuleMultiClockCycleProcessor.CACHE_MISS_EXCEPTION;
}

public synchronized void setWord(int address, int value) {
	if ( simCacheNLines > 0 ) {
		// Counts a write hit and stores into the line the address maps to; the tag and valid bit
		// are not checked or changed.
		writeHitCounterArray[getCacheLine(address)]++;
		dataArray[getCacheLine(address)][getCacheWordIndex(address)] = value;
	}
}

// ================================================================================================================================

// Method to copy main memory data to the cache; returns true if the block reading must stop

public synchronized boolean setBlockWord(int cacheLine, int wordIndex, int value) {
	// Returns true to stop the fill when there is no cache, an abort has been raised or an index
	// is past the array bounds. The bounds check guards against a fill using a line or word index
	// from an earlier size.
	if ( simCacheNLines <= 0 || abortBlockReading
			|| cacheLine >= dataArray.length || wordIndex >= dataArray[0].length ) return true;
	// Only the data word is written; setCacheLineValid must be called separately to mark the line
	// valid with its tag.
	dataArray[cacheLine][wordIndex] = value;
	return false;
}

}	//**************************************************************************************************************************
