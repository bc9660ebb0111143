/*
 * Holds the result of compiling a program for one target processor: a growable symbol table kept
 * as three parallel arrays, a growable string-literal table, an ordered set of program blocks and
 * the source text lines. An instance is built either by reading a source file, trying the
 * processor's preferred encoding and then every available charset until one decodes cleanly, or by
 * streaming a saved JSON document whose data fields are read straight into the same tables. The
 * loader checks architecture, word width and simulator version once, before reading the first
 * table. save writes the tables back in the layout the loader expects.
 */
package compiler;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ApplicationController;
import core.Element;
import core.ModuleProcessor;

import exceptions.SJsonParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Only the first nSymbols and nStringLiterals entries of the tables are meaningful; the arrays may
 * be longer because they grow in fixed steps.
 */
public class CompiledProgram {
	// Fields of JSON file
	private static final String FIELD_COMMENT = "comment";
	/**
	 * Written into the comment field of every saved file; the loader has no case of its own for
	 * it.
	 */
	private static final String COMMENT = "This is a JSON file describing the contents of an assembly program, previously compiled by a processor in the SEPE " +
			"(Simulador Especial Para Ensino), a computer architecture simulator.";
	/**
	 * These keys define the saved file layout, so renaming any of them stops files written earlier
	 * from loading as before.
	 */
	private static final String FIELD_PROCESSOR_ARCHITECTURE_NAME = "processorArchitectureName";
	private static final String FIELD_PROCESSOR_ARCHITECTURE_N_BITS = "processorArchitectureNBits";
	/**
	 * Each count key is written before its data key, because the loader reads the count only when
	 * it reaches the data field.
	 */
	private static final String FIELD_N_SYMBOLS_DEFINITION = "nSymbolsDefinition";
	private static final String FIELD_SYMBOLS_DEFINITION = "symbolsDefinition";
	private static final String FIELD_N_STRING_LITERALS_DEFINITION = "nStringLiteralsDefinition";
	private static final String FIELD_STRING_LITERALS_DEFINITION = "stringLiteralsDefinition";
	private static final String FIELD_N_PROGRAM_BLOCKS = "nProgramBlocks";
	private static final String FIELD_PROGRAM_BLOCKS = "programBlocks";
	private static final String FIELD_N_LINES_SOURCE_TEXT = "nLinesSourceText";
	private static final String FIELD_SOURCE_TEXT_LINES = "sourceText";
	/**
	 * The key keeps this spelling; if it does not match, files load with the UTF-8 default instead
	 * of their recorded encoding.
	 */
	private static final String FIELD_SOURCE_TEXT_ENCODING = "sourceTextEnconding";
	private static final String FIELD_SOURCE_LANGUAGE = "sourceLanguage";

	// Initial size and growth step of the symbol arrays
	private static final int SYMBOL_ARRAYS_SIZE_GROWTH_STEP = 50;
	// Initial size and growth step of the string literals array
	private static final int STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP = 10;
	
	// Default value for the field sourceTextEnconding, assumed when the field is absent
	public static final String UTF_8_CHARSET = "UTF-8";
	
	// FIXME: Very platform dependent
	private static final String WINDOWS_1252_CHARSET = "windows-1252";
	/**
	 * These names are the canonical keys that Charset.availableCharsets uses, so the
	 * de-duplication in getAvailableCharacterSetNamesArray matches them.
	 */
	private static final String ISO_8859_1_CHARSET = "ISO-8859-1";

	// List (in decreasing order of popularity) of the most popular textual charsets
	private static final String[] MOST_COMMON_CHARSETS = new String[] {UTF_8_CHARSET, WINDOWS_1252_CHARSET, ISO_8859_1_CHARSET};

	
	// Symbol types
	public static enum ProgramSymbolTypes {
		/**
		 * Each constant carries the numeric index given by the index constants below and the name
		 * written to saved files.
		 */
		EQU_SYMBOL(0, EQU_NAME),
		LABEL_SYMBOL(1, LABEL_SYMBOL_NAME),
		EXPRESSION_SYMBOL(1, EXPRESSION_SYMBOL_NAME);

		private int symbolTypeIndex;
		private String symbolTypeName;

		ProgramSymbolTypes(int symbolTypeIndex, String symbolTypeName) {
			this.symbolTypeIndex = symbolTypeIndex;
			this.symbolTypeName = symbolTypeName;
		}

		/**
		 * Maps a saved type name back to its constant; any name other than the three known ones
		 * yields null, which the loader stores as that symbol's type.
		 */
		public static ProgramSymbolTypes getSymbolType(String symbolTypeName) {
			switch (symbolTypeName) {
			case EQU_NAME:
				return EQU_SYMBOL;
			case LABEL_SYMBOL_NAME:
				return LABEL_SYMBOL;
			case EXPRESSION_SYMBOL_NAME:
				return EXPRESSION_SYMBOL;
			default:
				break;
			}
			return null;
		}
		
		public int getSymbolTypeIndex() {
			return symbolTypeIndex;
		}

		public String getSymbolTypeName() {
			return symbolTypeName;
		}

		/**
		 * Returns the saved name, so printing a constant shows "EQU", "LABEL" or "EXPR" rather
		 * than the enum identifier.
		 */
		@Override
		public String toString() {
			return symbolTypeName;
		}

	}

	// Indices of symbol types
	public static final int EQU_INDEX = 0;
	public static final int LABEL_SYMBOL_INDEX = 1;
	public static final int EXPRESSION_SYMBOL_INDEX = 1;

	// Names of symbol types
	public static final String EQU_NAME = "EQU";
	public static final String LABEL_SYMBOL_NAME = "LABEL";
	public static final String EXPRESSION_SYMBOL_NAME = "EXPR";

	
	// Location of program source text
	protected String sourceFileName;
	// Program symbols
	protected int nSymbols;
	/**
	 * Entry i of these three arrays together describes one symbol, so every insertion or
	 * reallocation must update all three at once.
	 */
	protected String[] symbolNamesArray;
	protected int[] symbolValuesArray;
	protected ProgramSymbolTypes[] symbolTypesArray;
	// String literals
	protected int nStringLiterals; 
	protected String[] stringLiteralsArray;
	// Program structure
	protected TreeSet<ProgramBlock> programBlocksSet;
	// Text of source program
	protected int nLinesSourceText;
	protected String[] sourceTextLinesArray;
	/**
	 * Stays null after the source-file constructor if no charset decoded the whole file.
	 */
	protected String sourceTextEncoding;
	protected ICompiler.SourceLanguages sourceLanguage;

	// Reference to processor architecture
	protected ModuleProcessor targetProcessor;
	/**
	 * Set on the first call to isProgramCompatible so that the header check runs only once per
	 * load.
	 */
	protected boolean processorCompatibilityVerified;
	// Auxiliary variable used when loading compiledProgram before installing them in the microcode memory
	protected ProgramBlock currentBlock;
	// Auxiliary variable used to count the number of lines in the original C source code, not in the assembly compilation
	protected int numberOfCLines;
	// Auxiliary variable used to indicate the address of the main method, if compiledProgram originates from a C program
	protected int mainFunctionAddress;

	
	// Compile source file
	public CompiledProgram(String fileName, ModuleProcessor targetProcessor) throws IOException {
		// Only reads the source text; symbols, literals and blocks are added afterwards through
		// addSymbol, addStringLiteral and getNewProgramBlock.
		this.sourceFileName = fileName;
		this.targetProcessor = targetProcessor;

		// Initialize data structures
		this.nSymbols = 0;
		this.symbolNamesArray = new String[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.symbolValuesArray = new int[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.symbolTypesArray = new ProgramSymbolTypes[SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
		this.nStringLiterals = 0;
		this.stringLiteralsArray = new String[STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP];
		this.programBlocksSet = new TreeSet<ProgramBlock>();
		this.currentBlock = null;
		this.numberOfCLines = 0;
		this.sourceLanguage = null;
		// -1 means not yet looked up; getMainFunctionAddress fills it in lazily.
		this.mainFunctionAddress = -1;

		this.nLinesSourceText = 0;
		this.sourceTextLinesArray = null;

		// Try first the preferred code file encoding
		this.sourceTextEncoding = targetProcessor.getTextEncoding();
		// Each attempt resets the line table, so after every attempt has failed only the lines
		// from the last attempt, read before its first decoding error, remain and the encoding is
		// null.
		if (!readSourceWithTextEncoding(sourceTextEncoding)) {
			sourceTextEncoding = null;
			String[] availableCharsetNamesArray = getAvailableCharacterSetNamesArray();
			// TODO: This would be more efficient using char set decoders: specify that the process should replace malformed inputs and save the number of replaced chars!
			for (int index = 0; index < availableCharsetNamesArray.length; index++) {
				// The first charset that reads the whole file without a decoding error is kept;
				// the preferred one can appear in this list again and is simply retried.
				if (readSourceWithTextEncoding(availableCharsetNamesArray[index])) {
					sourceTextEncoding = availableCharsetNamesArray[index];
					break;
				}
			}
		}
	}

	
	// Constructor from file
	public CompiledProgram(ModuleProcessor targetProcessor, SJsonParser jParser) throws IOException, SJsonParserException {
		// The flag starts false so that the first data field met while parsing triggers the header
		// check.
		this.targetProcessor = targetProcessor;
		this.programBlocksSet = new TreeSet<ProgramBlock>();
		this.nSymbols = 0;
		this.processorCompatibilityVerified = false;
		this.currentBlock = null;
		this.numberOfCLines = 0;
		this.mainFunctionAddress = -1;

		// Load program from file
		JsonObjectValue compiledProgramObject = new JsonObjectValue(jParser) {
			@Override
			public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser) throws IOException, SJsonParserException {
				switch (fieldName) {

				case FIELD_SYMBOLS_DEFINITION:
					// On an incompatible header the field's content is left unread, because
					// isProgramCompatible has already aborted parsing.
					if (isProgramCompatible(this)) {
						// Load program symbols
						nSymbols = getIntFieldValue(FIELD_N_SYMBOLS_DEFINITION);
						if (nSymbols > 0) {
							symbolNamesArray = new String[nSymbols];
							symbolValuesArray = new int[nSymbols];
							symbolTypesArray = new ProgramSymbolTypes[nSymbols];
							// Symbols form one object mapping each name to a two-element array;
							// for example "LOOP": ["001A", "LABEL"] gives value 26 and type
							// LABEL_SYMBOL.
							jParser.consumeObjectHeader(true);

							for (int index = 0; index < nSymbols; index++) {
								// Symbol name
								symbolNamesArray[index] = jParser.readNextFieldName();
								// Symbol value
								jParser.consumeArrayHeader(true);
								try {
									// A value that is not valid hexadecimal within int range shows
									// an error, aborts parsing and leaves the remaining symbols
									// unread.
									symbolValuesArray[index] = Integer.parseInt(jParser.readStringValue(), 16);
								} catch (NumberFormatException e) {
									AbstractGui.showErrorMessage("Invalid hexadecimal value of symbol " + symbolNamesArray[index] + ": " + e.toString(), "Invalid data");
									abortParsing();
									return null;
								}
								// Symbol type
								symbolTypesArray[index] = ProgramSymbolTypes.getSymbolType(jParser.readStringValue());
								jParser.consumeArrayTail();
							}
							jParser.consumeObjectTail();
						}
					}
					return null;

				case FIELD_STRING_LITERALS_DEFINITION:
					if (isProgramCompatible(this)) {
						// Load string literals
						nStringLiterals = getIntFieldValue(FIELD_N_STRING_LITERALS_DEFINITION);
						if (nStringLiterals > 0) {
							stringLiteralsArray = new String[nStringLiterals];
							jParser.consumeArrayHeader(true);
							for (int index = 0; index < nStringLiterals; index++) {
								stringLiteralsArray[index] = jParser.readStringValue();
							}
							jParser.consumeArrayTail();
						}
					}
					return null;

				case FIELD_PROGRAM_BLOCKS:
					if (isProgramCompatible(this)) {
						// Load code blocks
						int nProgramBlocks = getIntFieldValue(FIELD_N_PROGRAM_BLOCKS);
						if (nProgramBlocks > 0) {
							jParser.consumeArrayHeader(true);
							for (int index = 0; index < nProgramBlocks; index++) {
								// The processor parses each block from the stream itself;
								// currentBlock ends up as the last block loaded.
								currentBlock = targetProcessor.loadProgramBlock(CompiledProgram.this, jParser);
								programBlocksSet.add(currentBlock);
							}
							jParser.consumeArrayTail();
						}
					}
					return null;

				case FIELD_SOURCE_TEXT_LINES:
					if (isProgramCompatible(this)) {
						// Load source text
						nLinesSourceText = getIntFieldValue(FIELD_N_LINES_SOURCE_TEXT, 0);
						if (nLinesSourceText > 0) {
							sourceTextLinesArray = new String[nLinesSourceText];
							jParser.consumeArrayHeader(true);
							for (int index = 0; index < nLinesSourceText; index++) {
								sourceTextLinesArray[index] = jParser.readStringValue();
							}
							jParser.consumeArrayTail();
						}
					}
					return null;

				default:
					// Unhandled fields are kept by the default handler so they can be queried once
					// the object has been parsed.
					return super.readNextFieldValue(fieldName, jParser);
				}

			}
		};

		// Get source text encoding (assumption: UTF-8 in absence of this field)
		this.sourceTextEncoding = compiledProgramObject.getStringFieldValue(FIELD_SOURCE_TEXT_ENCODING, UTF_8_CHARSET);
		String sourceLanguageName = compiledProgramObject.getStringFieldValue(FIELD_SOURCE_LANGUAGE, null);
		this.sourceLanguage = (sourceLanguageName == null ? ICompiler.SourceLanguages.ASSEMBLY_LANGUAGE : ICompiler.SourceLanguages.getSourceLanguage(sourceLanguageName));
	}


	// Save compiled program in file
	public void saveCompiledProgram() {
		// Choose file and check whether it should promt before overwriting
		JFileChooser chooser = new JFileChooser(Element.getApplicationController().getApplicationGui().getCircuitFileDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("Code Files", "cod"));
		int returnVal = chooser.showSaveDialog(Element.getApplicationController().getApplicationGui());

		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

		// Force creation of a file with the proper extension
		try {
			String filePath = chooser.getSelectedFile().getAbsolutePath();
			// The extension check is case-sensitive; for example "prog" becomes "prog.cod", and
			// "prog.COD" becomes "prog.COD.cod".
			if (!filePath.endsWith(".cod"))
				filePath += ".cod";
			File file = new File(filePath);
			// The overwrite prompt checks the path after the extension has been added, so it tests
			// the file that will actually be written.
			if (file.exists() && file.isFile()) {
				int userChoice = JOptionPane.showConfirmDialog(Element.getApplicationController().getApplicationGui(), "The file already exists. Overwrite it?", "Warning", JOptionPane.YES_NO_OPTION);
				if (userChoice != JOptionPane.YES_OPTION)
					return;
			}

			// Write file
			JsonFactory jfactory = new JsonFactory();
			// The file is always written as UTF-8; the saved encoding field only records which
			// charset the source was read with.
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter();

			// Save compiled program
			save(jGen);

			// Close file
			jGen.close();
		} catch (Exception e) {
			// Any failure, including I/O errors from save, is reported in a dialog and not
			// rethrown.
			AbstractGui.showErrorMessage(e.toString(), "Error when saving code file");
		}
	}

	
	/**
	 * Writes one JSON object; each count is written first and its data field is written only when
	 * the count is positive, which is the order the loader depends on.
	 */
	public void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();

		jGen.writeStringField(FIELD_COMMENT, COMMENT);
		// This version and the two architecture fields come first because isProgramCompatible
		// reads them before any table is loaded.
		jGen.writeStringField("savedWithSimulatorVersion", ApplicationController.getCurrentSimulatorVersion());
		jGen.writeStringField(FIELD_PROCESSOR_ARCHITECTURE_NAME, targetProcessor.getArchitectureName());
		jGen.writeNumberField(FIELD_PROCESSOR_ARCHITECTURE_N_BITS, targetProcessor.getElementNBits());
		// Null values are omitted; on load they fall back to UTF-8 and assembly.
		if (sourceTextEncoding != null)
			jGen.writeStringField(FIELD_SOURCE_TEXT_ENCODING, sourceTextEncoding);
		if (sourceLanguage != null)
			jGen.writeStringField(FIELD_SOURCE_LANGUAGE, sourceLanguage.getSourceLanguageName());

		// Save program symbols
		jGen.writeNumberField(FIELD_N_SYMBOLS_DEFINITION, nSymbols);
		if (nSymbols > 0) {
			jGen.writeFieldName(FIELD_SYMBOLS_DEFINITION);
			jGen.writeStartObject();

			for (int index = 0; index < nSymbols; index++) {
				// Symbol name
				jGen.writeFieldName(symbolNamesArray[index]);
				// Symbol value
				jGen.writeStartArray();
				// The value is written as hexadecimal at the processor's word width, and the
				// loader parses it back in base 16.
				jGen.writeString(AbstractGui.toHexString(symbolValuesArray[index], targetProcessor.getElementNBits()));
				// Symbol type
				jGen.writeString(symbolTypesArray[index].getSymbolTypeName());
				jGen.writeEndArray();
			}
			jGen.writeEndObject();
		}

		// Save string literals
		jGen.writeNumberField(FIELD_N_STRING_LITERALS_DEFINITION, nStringLiterals);
		if (nStringLiterals > 0) {
			jGen.writeFieldName(FIELD_STRING_LITERALS_DEFINITION);
			jGen.writeStartArray();

			for (int index = 0; index < nStringLiterals; index++) {
				jGen.writeString(stringLiteralsArray[index]);
			}
			jGen.writeEndArray();
		}

		// Save code blocks
		int size = programBlocksSet.size();
		jGen.writeNumberField(FIELD_N_PROGRAM_BLOCKS, size);
		if (size > 0) {
			jGen.writeFieldName(FIELD_PROGRAM_BLOCKS);
			jGen.writeStartArray();

			for (ProgramBlock currentBlock : programBlocksSet) {
				currentBlock.save(jGen);
			}
			jGen.writeEndArray();
		}
		
		// Save source text
		jGen.writeNumberField(FIELD_N_LINES_SOURCE_TEXT, nLinesSourceText);
		if (nLinesSourceText > 0) {
			jGen.writeFieldName(FIELD_SOURCE_TEXT_LINES);
			jGen.writeStartArray();

			for (int index = 0; index < nLinesSourceText; index++) {
				jGen.writeString(sourceTextLinesArray[index]);
			}
			jGen.writeEndArray();
		}
		
		jGen.writeEndObject();
	}

	
	// Checks whether the associated processor is compatible with the program
	public boolean isProgramCompatible(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		// Runs only on the first call, so the later data fields reuse the result without
		// re-reading the header.
		if (!processorCompatibilityVerified) {
			processorCompatibilityVerified = true;
			
			String circuitSimulatorVersion = jsonObjectValue.getStringFieldValue("savedWithSimulatorVersion");
			String processorArchitectureName = jsonObjectValue.getStringFieldValue(FIELD_PROCESSOR_ARCHITECTURE_NAME);
			int processorArchitectureNBits = jsonObjectValue.getIntFieldValue(FIELD_PROCESSOR_ARCHITECTURE_N_BITS);
			// Both the architecture name and the data word width must match the target processor;
			// either mismatch shows the message and aborts parsing.
			if (!processorArchitectureName.equals(targetProcessor.getArchitectureName()) || processorArchitectureNBits != targetProcessor.getElementNBits()) {
				String message = "Cannot load the program from this file: it has been compiled for a " + 
						processorArchitectureName + " processor architecture with a data word width of " + processorArchitectureNBits +
						" bits and this processor has a " + targetProcessor.getArchitectureName() +
						" architecture, with a data word width of " + targetProcessor.getElementNBits() +
						" bits.";

				AbstractGui.showErrorMessage(message, "Memory data mismatch");
				jsonObjectValue.abortParsing();
				return false;
			}
			
			// The version comparison and any message to the user are left to the application
			// controller; a rejection also aborts parsing.
			if (!Element.getApplicationController().checkSimulatorVersion(circuitSimulatorVersion, ApplicationController.getCurrentSimulatorVersion(), "program")) {
				jsonObjectValue.abortParsing();
				return false;
			}
		}

		return true;
	}


	// Access to processor architecture definitions
	public ModuleProcessor getTargetProcessor() {
		return targetProcessor;
	}

	
	// List of character set names, starting with the most popular, then all others
	public String[] getAvailableCharacterSetNamesArray() {
		// availableCharsets returns a map sorted by canonical name, so the names after the three
		// common ones come out in alphabetical order.
		SortedMap<String, Charset> charsets = Charset.availableCharsets();
		Set<String> charsetNames = charsets.keySet();
		Iterator<String> charsetNamesIterator = charsetNames.iterator();
		List<String> availableCharsetNames = new ArrayList<String>();

		for (int i = 0; i < MOST_COMMON_CHARSETS.length; i++) {
			availableCharsetNames.add(MOST_COMMON_CHARSETS[i]);
		}

		while (charsetNamesIterator.hasNext()) {
			String charsetName = charsetNamesIterator.next();
			// Skips the common names already added, so for example "UTF-8" appears only once, at
			// the front.
			if (!availableCharsetNames.contains(charsetName))
				availableCharsetNames.add(charsetName);
		}
		return availableCharsetNames.toArray(new String[availableCharsetNames.size()]);
	}



	//*************************************
	// Encoding of source code text
	public String getSourceTextEncoding() {
		return sourceTextEncoding;
	}

	// Attempt to read source text file
	public boolean readSourceWithTextEncoding(String sourceTextEncoding) {
		// Resets the line table so that a failed earlier attempt does not leave its lines behind.
		nLinesSourceText = 0;
		sourceTextLinesArray = null;
		List<String> sourceTextLinesList = new ArrayList<String>();

		boolean encodingOK = true;
		SortedMap<String, Charset> charsets = Charset.availableCharsets();

		// Files.newBufferedReader decodes strictly, so a byte sequence that is invalid in the
		// chosen charset makes readLine throw a CharacterCodingException instead of substituting
		// characters.
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(sourceFileName), charsets.get(sourceTextEncoding))) {
			int errorAttempts = 0;
			// Reading stops when the reader reports nothing more ready or after 100 decoding
			// errors; once encodingOK is false it never becomes true again.
			while (reader.ready() && errorAttempts < 100) {
				try {
					sourceTextLinesList.add(reader.readLine());
				} catch (CharacterCodingException e) {
					encodingOK = false; 
					errorAttempts++;
				}

				// Keep the lines read so far only while the encoding is correct
				if (encodingOK) {
					nLinesSourceText = sourceTextLinesList.size();
					if (nLinesSourceText <= 0)
						continue;

					sourceTextLinesArray = sourceTextLinesList.toArray(new String[nLinesSourceText]);
				}
			}  
		} catch (IOException e) {
			return false;
		}
		// A missing or unreadable file returns false, the same as a decoding failure.
		return encodingOK;
	}



	//*************************************
	// Source language
	public ICompiler.SourceLanguages getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(ICompiler.SourceLanguages sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}

	// C program check
	public boolean isCProgram() {
		return (sourceLanguage != null && sourceLanguage == ICompiler.SourceLanguages.C_LANGUAGE);
	}

	
	// Program is initially loaded at mainFunction, if available
	public int getMainFunctionAddress() {
		// Programs that are not C always get -1; for C, the first symbol named "main" is cached,
		// and if there is none the scan repeats on every call.
		if (sourceLanguage != ICompiler.SourceLanguages.C_LANGUAGE)
			return -1;
		if (mainFunctionAddress == -1) {
			for (int index = 0; index < nSymbols; index++) {
				if (symbolNamesArray[index].equals("main")) {
					mainFunctionAddress = getSymbolValuesArray()[index];
					break;
				}
			}
		}
		return mainFunctionAddress;
	}


	//*************************************
	// Program block access
	public int getFirstProgramAddress() {
		// Starts at the highest address for the address width, for example 65535 for 16 bits,
		// which is also the result when there are no blocks.
		int firstProgramAddress = (1 << targetProcessor.getAddressNBits()) - 1;

		for (ProgramBlock currentBlock : programBlocksSet) {
			int firstBlockAddress = currentBlock.getFirstAddress();
			if (firstBlockAddress < firstProgramAddress)
				firstProgramAddress = firstBlockAddress;
		}
		return firstProgramAddress;
	}

	// Last address of program
	public int getLastProgramAddress() {
		// Returns 0 when there are no blocks.
		int lastProgramAddress = 0;

		for (ProgramBlock currentBlock : programBlocksSet) {
			int lastBlockAddress = currentBlock.getLastAddress();
			if (lastBlockAddress > lastProgramAddress)
				lastProgramAddress = lastBlockAddress;
		}
		return lastProgramAddress;
	}

	// Access to number of C source code lines 
	public void oneMoreCLine() {
		// Only changed by callers during compilation; it is neither saved nor loaded.
		numberOfCLines++;
	}

	public int getNumberOfCLines() {
		return numberOfCLines;
	}

	// Access to number of lines, source code
	public int getNumberOfSourceLines() {
		return nLinesSourceText;
	}

	// Returns requested source text line
	public String getSourceTextLine(int lineNumber) {
		// Line numbers are 1-based; 0, negative values or anything past the last line return an
		// empty string.
		return (lineNumber >= 1 && lineNumber <= nLinesSourceText ? sourceTextLinesArray[lineNumber - 1] : "");
	}


	// Add a program symbol
	public int addSymbol(String symbolName, int symbolValue, CompiledProgram.ProgramSymbolTypes symbolType) {
		// Reallocate symbol tables if necessary
		if (nSymbols >= symbolNamesArray.length) {
			// Grows all three arrays by 50 and copies the used entries, keeping the parallel
			// indices aligned.
			String[] newSymbolNamesArray = new String[nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
			int[] newSymbolValuesArray = new int[nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];
			CompiledProgram.ProgramSymbolTypes[] newSymbolTypesArray = new CompiledProgram.ProgramSymbolTypes[nSymbols + SYMBOL_ARRAYS_SIZE_GROWTH_STEP];

			for (int index = 0; index < nSymbols; index++) {
				newSymbolNamesArray[index] = symbolNamesArray[index];
				newSymbolValuesArray[index] = symbolValuesArray[index];
				newSymbolTypesArray[index] = symbolTypesArray[index];
			}

			symbolNamesArray = newSymbolNamesArray;
			symbolValuesArray = newSymbolValuesArray;
			symbolTypesArray = newSymbolTypesArray;
		}

		// Add symbol to tables
		int index = nSymbols;	
		// No duplicate check is made, so the same name can be added twice; the returned index is
		// the new entry's position.
		nSymbols++;
		symbolNamesArray[index] = symbolName;
		symbolValuesArray[index] = symbolValue;
		symbolTypesArray[index] = symbolType;
		return index;
	}



	// Program symbol access
	public int getNSymbols() {
		return nSymbols;
	}

	/**
	 * Returns the internal array itself, whose length can exceed getNSymbols.
	 */
	public String[] getSymbolNamesArray() {
		return symbolNamesArray;
	}

	public int[] getSymbolValuesArray() {
		return symbolValuesArray;
	}

	public CompiledProgram.ProgramSymbolTypes[] getSymbolTypesArray() {
		return symbolTypesArray;
	}

	// Find label by address (the last matching label is returned)
	public String getLabelByAddress(int address) {
		String labelName = null;
		
		for (int i = 0; i < nSymbols; i++) {
			if (symbolValuesArray[i] == address) {
				if (symbolTypesArray[i] == ProgramSymbolTypes.LABEL_SYMBOL) {
					labelName = symbolNamesArray[i];
				}
			}
		}
		return labelName;
	}

	// Find address of label
	public int getAddressOfLabel(String labelName) {
		// Returns the value of the first LABEL with this name; a name used only by other symbol
		// types, or not found at all, gives -1.
		for (int i = 0; i < nSymbols; i++) {
			if (symbolNamesArray[i].equals(labelName)) {
				if (symbolTypesArray[i] == ProgramSymbolTypes.LABEL_SYMBOL)
					return symbolValuesArray[i];
			}
		}
		return -1;
	}
	
	
	//*************************************
	// String literal access
	// Add a string literal
	public int addStringLiteral(String stringLiteral) {
		
		// Reallocate string literals table if necessary
		if (nStringLiterals >= stringLiteralsArray.length) {
			// Grows by 10 entries and copies the used ones; for example, the 11th literal enlarges
			// the array to 20.
			String[] newStringLiteralsArray = new String[nStringLiterals + STRING_LITERALS_ARRAY_SIZE_GROWTH_STEP];

			for (int index = 0; index < nStringLiterals; index++) {
				newStringLiteralsArray[index] = stringLiteralsArray[index];
			}

			stringLiteralsArray = newStringLiteralsArray;
		}

		// Add string literal
		int index = nStringLiterals;	
		nStringLiterals++;
		stringLiteralsArray[index] = stringLiteral;
		return index;
	}
	
	public int getNStringLiterals() {
		return nStringLiterals;
	}

	/**
	 * Returns the internal array, whose length can exceed getNStringLiterals.
	 */
	public String[] getStringLiteralsArray() {
		return stringLiteralsArray;
	}


	//*************************************
	// Program block access
	public ProgramBlock[] getProgramBlocksArray() {
		// Returns null rather than an empty array when there are no blocks; otherwise the blocks
		// come in the set's sort order.
		return (programBlocksSet.isEmpty() ? null : programBlocksSet.toArray(new ProgramBlock[programBlocksSet.size()]));
	}

	// Creates a new program block
	public ProgramBlock getNewProgramBlock(int startAddress) {
		// The new block becomes currentBlock even if the set already holds an equal block, in
		// which case the TreeSet keeps the existing one.
		currentBlock = targetProcessor.createProgramBlock(this, startAddress);
		programBlocksSet.add(currentBlock);
		return currentBlock;
	}

	// Number of program blocks
	public int getNProgramBlocks() {
		return (programBlocksSet.isEmpty() ? 0 : programBlocksSet.size());
	}


	//*************************************
	// Program commands access

	// Total number of loaded commands
	public int getNCommandsTotal() {
		// Sums the command counts reported by every block in the set.
		int nCommandsTotal = 0;
		
		for (ProgramBlock currentBlock : programBlocksSet) {
			nCommandsTotal += currentBlock.getNCommands(); 
		}		
		return nCommandsTotal;
	}
}
