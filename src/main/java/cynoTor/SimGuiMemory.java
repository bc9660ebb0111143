/*
 * Shows a memory module's configuration and contents in a window and saves or loads those contents
 * as a JSON data file. initComponents builds the configuration labels, the memory table and the
 * toolbar, and updateGui refreshes them from the module's addressable data. saveData and save
 * write the configuration followed by the contents in rows of sixteen hex strings. loadDataFile
 * reads that layout back, rejects files whose configuration the module cannot hold, and refreshes
 * the window whatever the outcome. fillData and clearData write one value over a range of full
 * words and redraw the table.
 */
package cynoTor;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ApplicationController;
import core.DynamicGroupLayoutPanel;

import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModuleAbstractMemory;

import toolbars.MemoryToolBar;

/**
 * A GUI for memory data modules.
 */
public class SimGuiMemory extends SimGuiModule {
	/**
	 * JSON keys shared by save and loadDataFile, so a file written by one is read by the other
	 * with the same names.
	 */
	private static final String FIELD_COMMENT = "comment";
	private static final String COMMENT = "This is a JSON file describing the contents of a memory module in the SEPE (Simulador Especial Para Ensino), a computer architecture simulator.";
	private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
	private static final String FIELD_WORD_N_BITS = "wordNBits";
	private static final String FIELD_N_WORD_PARTS = "nWordParts";
	private static final String FIELD_ENDIANNESS = "endianness";
	private static final String FIELD_MEMORY_CONTENTS = "memoryContents";
	private MemoryTablePanel memTablePanel;
	private MemoryToolBar memoryToolBar;
	private JLabel addressWidthLabel;
	private JLabel wordWidthLabel;
	private JLabel wordPartWidthLabel;
	private JLabel endiannessTextLabel;
	private JLabel endiannessLabel;
	
	/**
	 * Creates a new GUI object for a memory data module. 
	 * @param module the memory data module.
	 */
	public SimGuiMemory(ModuleAbstractMemory module) {
		super(module, false, true);
	}

	@Override
	public ModuleAbstractMemory getBaseModule() {
		return (ModuleAbstractMemory)super.getBaseModule();
	}
	
	/**
	 * Clears the table and toolbar state, then packs the window so its size follows the reset
	 * contents.
	 */
	@Override
	public void resetSimGui() {
		super.resetSimGui();
		memTablePanel.reset();
		memoryToolBar.resetSimGui();
		pack();
	}
	
	@Override
	protected void initComponents() {
		super.initComponents();
		// Builds one row of labels whose texts are filled in later by updateGui, since the
		// module's sizes are read there rather than here.
		DynamicGroupLayoutPanel configInformation = new DynamicGroupLayoutPanel(false, true, "Configuration information");
		configInformation.setBorderPadding(false);
		addressWidthLabel = new JLabel();
		wordWidthLabel = new JLabel();
		wordPartWidthLabel = new JLabel();
		endiannessTextLabel = new JLabel("Endianness:");
		endiannessLabel = new JLabel();
		configInformation.addHorizontalGap(10);
		configInformation.addLabel("Address:");
		configInformation.addComponent(addressWidthLabel);
		configInformation.addHorizontalGap(30);
		configInformation.addLabel("Word:");
		configInformation.addComponent(wordWidthLabel);
		configInformation.addHorizontalGap(30);
		configInformation.addLabel("Individually addressable:");
		configInformation.addComponent(wordPartWidthLabel);
		configInformation.addHorizontalGap(30);
		configInformation.addComponent(endiannessTextLabel);
		configInformation.addComponent(endiannessLabel);
		
		DynamicGroupLayoutPanel memoryContents = new DynamicGroupLayoutPanel(false, true, "Memory contents");
		memoryContents.setBorderPadding(false);
		memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData(), getApplicationController());
		// Files dropped on the table are loaded at once. Unlike loadData, this path also posts an
		// update event on the module after loading.
		memTablePanel.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Data Files", "dat")) {
			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				loadDataFile(file);
				getBaseModule().addUpdateEvent(0);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return true;
			}
		});
		memoryContents.addComponent(memTablePanel);
		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(configInformation);
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(memoryContents);
		// The toolbar is created after the table and shares the same addressable data, and sits
		// above the main panel at the top of the window.
		memoryToolBar = new MemoryToolBar(this, getBaseModule().getAddressableData());
		getContentPane().add(memoryToolBar, BorderLayout.PAGE_START);
	}
	
	@Override
	public void updateGui() {
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
		addressWidthLabel.setText(getValueBits(addressableData.getAddressNBits()));
		wordWidthLabel.setText(getValueBits(addressableData.getWordNBits()));
		wordPartWidthLabel.setText(getValueBits(addressableData.getWordPartNBits()));
		// The endianness pair is shown only when a word has more than one part, since with a
		// single part there is no byte order to report.
		boolean subwordAddressing = addressableData.getNWordParts() > 1;
		endiannessLabel.setText(addressableData.getEndianness());
		endiannessTextLabel.setVisible(subwordAddressing);
		endiannessLabel.setVisible(subwordAddressing);
		memoryToolBar.updateGui();
		memTablePanel.reset();
		memTablePanel.requestFocusInWindow();
		super.updateGui();
	}
	
	/**
	 * Formats a width with the right plural: 1 gives "1 bit", 8 gives "8 bits".
	 */
	private String getValueBits(int nBits) {
		return Integer.toString(nBits) + " " + ((nBits == 1) ? "bit" : "bits");
	}

	@Override
	public void checkChanges() {
		// Guards against being called before initComponents has created the toolbar.
		if (memoryToolBar != null) {
			memoryToolBar.checkToolBarChanges();
		}
	}
	
	/**
	 * Handler for an action event in the GUI toolbar.
	 */
	public void saveData() {
		// Opens the chooser in the folder of the last saved or loaded file when there is one.
		String filePath = getBaseModule().getLastFilePath();
		JFileChooser chooser;
		if (filePath == null) {
			chooser = new JFileChooser();
		} else {
			chooser = new JFileChooser(filePath);
		}
		chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));

		// process save dialog
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			filePath = chooser.getSelectedFile().getAbsolutePath();
			// Forces the data extension, so choosing "ram" writes "ram.dat", and the overwrite
			// check below applies to that final name.
			if (!filePath.endsWith(".dat")) {
				filePath += ".dat";
			}
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				int userChoice = JOptionPane.showConfirmDialog(this, "The file already exists. Overwrite it?",
						"Warning", JOptionPane.YES_NO_OPTION);
				if (userChoice != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// The generator writes UTF-8 with indentation, and closing it writes out the buffered
			// JSON. The last path is stored only once the write has finished without an exception.
			JsonFactory jfactory = new JsonFactory();
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter();
			save(jGen);
			jGen.close();
			getBaseModule().setLastFilePath(filePath);
		} catch (Exception e) {
			AbstractGui.showErrorMessage(e.toString(), "Error when saving data file");
		}
	}

	/**
	 * Writes the memory configuration and contents as a JSON object.
	 * @param jGen the JSON generator to write to.
	 */
	public void save(JsonGenerator jGen) throws IOException {
		// Writes the configuration fields before the contents, then one array per sixteen
		// addresses, keyed by the hex start address of that row.
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
		jGen.writeStartObject();
		jGen.writeStringField(FIELD_COMMENT, COMMENT);
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, addressableData.getAddressNBits());
		jGen.writeNumberField(FIELD_WORD_N_BITS, addressableData.getWordNBits());
		jGen.writeNumberField(FIELD_N_WORD_PARTS, addressableData.getNWordParts());
		jGen.writeStringField(FIELD_ENDIANNESS, addressableData.getEndianness());
		jGen.writeFieldName(FIELD_MEMORY_CONTENTS);
		jGen.writeStartObject();
		// Rows start at multiples of 0x10 below the highest address. With a highest address of
		// 0xFF, the rows start at 0x00, 0x10 … 0xF0.
		for (int i = 0, highestAddress = addressableData.getHighestAddress(); i < highestAddress; i += 0x10) {
			jGen.writeFieldName(toHexString(i));
			jGen.writeStartArray();
			// The row length is clipped to the addresses left, so with a highest address of 0x07
			// the single row holds 8 values, not 16.
			for (int j = 0; j < Math.min(highestAddress - i + 1, 0x10); j++) {
				// Each entry is the value read at one address, written as a hex string.
				jGen.writeString(toHexString(addressableData.getValue(i + j, 1, true)));
			}
			jGen.writeEndArray();
		}
		jGen.writeEndObject();
		jGen.writeEndObject();
	}

	/**
	 * Loads the memory contents from a data file (without user interaction).
	 * @param file the file to be loaded.
	 */
	public void loadDataFile(File file) {
		// Declared outside the try so the finally block can close it even when parsing fails
		// partway.
		SJsonParser jParser = null;
		try {
			jParser = new SJsonParser(file);
			new JsonObjectValue(jParser) {
				@Override
				public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser) throws IOException, SJsonParserException {
					// Only the contents field gets custom handling. Every other field goes to the
					// default reader, so the configuration fields are looked up by name when the
					// contents field is reached.
					if (fieldName.equals(FIELD_MEMORY_CONTENTS)) {
						ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
						// A missing version field falls back to the default given here, so files
						// without it are still checked below.
						String circuitSimulatorVersion = getStringFieldValue("savedWithSimulatorVersion", "2.0.0");
						int addressNBits = getIntFieldValue(FIELD_ADDRESS_N_BITS);
						int wordNBits = getIntFieldValue(FIELD_WORD_N_BITS);
						int nWordParts = getIntFieldValue(FIELD_N_WORD_PARTS);
						String endianness = getStringFieldValue(FIELD_ENDIANNESS);
						// A file may use fewer address bits than the memory but must match word
						// width and part count exactly. Endianness is compared only when words
						// have several parts. For example, 8-bit-address data loads into a
						// 16-bit-address memory with equal word settings.
						if (addressNBits > addressableData.getAddressNBits() || wordNBits != addressableData.getWordNBits()
								|| nWordParts != addressableData.getNWordParts() || (nWordParts > 1 && !endianness.equals(addressableData.getEndianness()))) {
							String message = "Cannot load data from this file: it requires a memory with at least " + addressNBits + " address bits, a data word width of " + wordNBits
									+ " bits, " + nWordParts + " word parts, and " + endianness;
							AbstractGui.showErrorMessage(message, "Memory data mismatch");
							abortParsing();
							return null;
						}
						// The version check runs after the size check, and either failure stops
						// parsing before any memory cell is written.
						if (!getApplicationController().checkSimulatorVersion(circuitSimulatorVersion, ApplicationController.getCurrentSimulatorVersion(), "memory data")) {
							abortParsing();
							return null;
						}
						jParser.consumeObjectHeader(true);
						// The row layout mirrors save: for 8 address bits the highest address is
						// 0xFF and rows are keyed 0x00 to 0xF0.
						for (int i = 0, highestAddress = (1 << addressNBits) - 1; i < highestAddress; i += 0x10) {
							jParser.consumeArrayHeader(toHexString(i));
							for(int j = 0; j < Math.min(highestAddress - i + 1, 0x10); j++) {
								try {
									// Each string is parsed as base 16 and written to one address.
									// A bad string stops the load, but rows already read stay in
									// memory.
									addressableData.setValue(i + j, 1, Integer.parseInt(jParser.readStringValue(), 16), true);
								} catch (NumberFormatException e) {
									AbstractGui.showErrorMessage("Invalid hexadecimal number at address " + toHexString(i + j) + "H: " + e.toString(), "Invalid data");
									abortParsing();
									return null;					
								}
							}
							jParser.consumeArrayTail();
						}
						jParser.consumeObjectTail();
						return null;
					} else {
						return super.readNextFieldValue(fieldName, jParser);
					}
				}
			};
			// Reached only when parsing ends without the two exception types caught below, so
			// later choosers open in this file's folder.
			getBaseModule().setLastFilePath(file.getAbsolutePath());
		} catch (SJsonParserException exception) {
			AbstractGui.showErrorMessage(exception.getMessage(), "Parser error while loading memory data");
		} catch (IOException exception) {
			AbstractGui.showErrorMessage(exception.getMessage(), "File system error while loading memory data");
		} finally {
			try {
				if (jParser != null) {
					jParser.close();
				}
			} catch (IOException exception) {
				AbstractGui.showErrorMessage(exception.getMessage(), "Cannot close the parser after loading memory data");
			}
		}
		// Runs after every attempt, failed or not, so labels and table always reflect the memory's
		// current contents.
		updateGui();
	}
	
	/**
	 * Handler for an action event in the GUI toolbar.
	 */
	public void loadData() {
		// Same chooser setup as saveData, so loads and saves start in the same folder.
		String filePath = getBaseModule().getLastFilePath();
		JFileChooser chooser;
		if (filePath == null) {
			chooser = new JFileChooser();
		} else {
			chooser = new JFileChooser(filePath);
		}
		chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));

		// process open dialog
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		filePath = chooser.getSelectedFile().getAbsolutePath();
		File file = chooser.getSelectedFile();
		// Loading itself, including all error reporting, is done by loadDataFile.
		if (file != null) {
			loadDataFile(file);
		}
	}
	
	/**
	 * Clears data between the specified initial and final addresses (specified in full words).
	 * @param initialAddress the initial address of the fill range, in full words.
	 * @param finalAddress the final address of the fill range, in full words.
	 * @return a code that indicates whether the command executed successfully.
	 */
	public boolean clearData(int initialAddress, int finalAddress) {
		// Asks once here, then calls fillData with confirmation off so the user is not asked
		// twice. The fill value is 0.
		int userChoice = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to clear memory between the specified initial and final addresses (full words)?", "Warning", JOptionPane.YES_NO_OPTION);
		if (userChoice != JOptionPane.YES_OPTION) {
			return false;
		}
		return fillData(initialAddress, finalAddress, 0, false);
	}
	
	/**
	 * Fills data with a value between the specified initial and final addresses (specified in full words).
	 * @param initialAddress the initial address of the fill range, in full words.
	 * @param finalAddress the final address of the fill range, in full words.
	 * @param value the value to be written between the initial and final addresses.
	 * @param confirm indicates if the user must confirm the fill operation.
	 * @return a code that indicates whether the command executed successfully.
	 */
	public boolean fillData(int initialAddress, int finalAddress, int value, boolean confirm) {
		// When confirm is false the fill runs without any dialog, as clearData relies on after its
		// own prompt.
		if (confirm) {
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to fill memory with the specified value between the specified initial and final addresses (full words)?",
					"Warning", JOptionPane.YES_NO_OPTION);
			if (userChoice != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		ModuleExtensionMemory addressableMemory = getBaseModule().getAddressableData();
		int nParts = addressableMemory.getNWordParts();
		// Write one full word at a time, then redraw the table
		for (int i = initialAddress; i <= finalAddress; i += nParts) {
			addressableMemory.setValue(i, nParts, value, true);
		}
		// The table is redrawn once after all writes rather than per word.
		memTablePanel.refresh();
		return true;
	}
}
