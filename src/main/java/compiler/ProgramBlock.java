/*
 * Holds one contiguous block of compiled program commands as parallel arrays indexed by command
 * position, together with the block's first and last address. Commands are appended through
 * addInstruction, addAsmDirective and addCLineDirective, which all funnel into addCommand; that
 * method grows the arrays, merges pending pre-labels and extends lastAddress. The same arrays are
 * written to JSON by save and rebuilt by the parsing constructor, so the two must keep the same
 * per-command element order. Subclasses walk the commands through initLoadItemIterator followed by
 * loadNextItem, and blocks sort by their first address.
 */
package compiler;

import JSON.JsonObjectValue;
import JSON.JsonParserValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ModuleProcessor;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

public abstract class ProgramBlock implements Comparable<ProgramBlock> {
	/**
	 * Both the starting capacity of every per-command array and the amount each one grows by when
	 * full; for example, the 51st command grows capacity from 50 to 100.
	 */
	protected static final int BLOCK_ARRAYS_SIZE_GROWTH_STEP = 50;	

	private static final String FIELD_FIRST_ADDRESS = "firstAddress";
	private static final String FIELD_LAST_ADDRESS = "lastAddress";
	private static final String FIELD_N_COMMANDS = "nCommands";
	private static final String FIELD_BLOCK_COMMANDS = "blockCommands";

	public static final int INSTRUCTION_INDEX = 0;
	public static final int TABLE_INDEX = 1;
	public static final int WORD_INDEX = 2;
	public static final int BYTE_INDEX = 3;
	public static final int WAIT_INDEX = 4;
	public static final int CONTINUATION_INDEX = 5;
	public static final int PLACE_INDEX = 6;
	public static final int PRE_LABEL_INDEX = 7;
	public static final int C_LINE_INDEX = 8;
	public static final int STACK_INDEX = 9;
	public static final int PROCESS_INDEX = 10;
	public static final int YIELD_INDEX = 11;
	public static final int LOCK_INDEX = 12;

	public static final String INSTRUCTION_NAME = "INSTR";
	public static final String TABLE_NAME = "TABLE";
	public static final String WORD_NAME = "WORD";
	public static final String BYTE_NAME = "BYTE";
	public static final String WAIT_NAME = "WAIT";
	public static final String CONTINUATION_NAME = "CONTIN";
	public static final String PLACE_NAME = "PLACE";
	public static final String PRE_LABEL_NAME = "PRE_LABEL";
	public static final String C_LINE_NAME = "C_LINE";
	public static final String STACK_NAME = "STACK";
	public static final String PROCESS_NAME = "PROCESS";
	public static final String YIELD_NAME = "YIELD";
	public static final String LOCK_NAME = "LOCK";

	public static final int NO_ARG_INDEX = 0;
	public static final int SYMBOL_REFERENCE_INDEX = 1;
	public static final int HEXADECIMAL_LITERAL_INDEX = 2;
	public static final int DECIMAL_LITERAL_INDEX = 3;
	public static final int BINARY_LITERAL_INDEX = 4;
	public static final int CHAR_LITERAL_INDEX = 5;
	public static final int STRING_LITERAL_INDEX = 6;
	public static final String NO_ARG_NAME = "NO_ARG";
	public static final String SYMBOL_REFERENCE_NAME = "REF";
	public static final String HEXADECIMAL_LITERAL_NAME = "HEX";
	public static final String DECIMAL_LITERAL_NAME = "DEC";
	public static final String BINARY_LITERAL_NAME = "BIN";
	public static final String CHAR_LITERAL_NAME = "CHAR";
	public static final String STRING_LITERAL_NAME = "STRING";

	/**
	 * Kinds of command a block can hold; each has a fixed index and the short name used in the
	 * saved JSON.
	 */
	public static enum ProgramCommandTypes {
		INSTRUCTION_COMMAND(INSTRUCTION_INDEX, INSTRUCTION_NAME),
		TABLE_COMMAND(TABLE_INDEX, TABLE_NAME),
		WORD_COMMAND(WORD_INDEX, WORD_NAME),
		BYTE_COMMAND(BYTE_INDEX, BYTE_NAME),
		WAIT_COMMAND(WAIT_INDEX, WAIT_NAME),
		CONTINUATION_COMMAND(CONTINUATION_INDEX, CONTINUATION_NAME),
		PLACE_COMMAND(PLACE_INDEX, PLACE_NAME),
		PRE_LABEL_COMMAND(PRE_LABEL_INDEX, PRE_LABEL_NAME),
		C_LINE_COMMAND(C_LINE_INDEX, C_LINE_NAME),
		STACK_COMMAND(STACK_INDEX, STACK_NAME),
		PROCESS_COMMAND(PROCESS_INDEX, PROCESS_NAME),
		YIELD_COMMAND(YIELD_INDEX, YIELD_NAME),
		LOCK_COMMAND(LOCK_INDEX, LOCK_NAME);

		private int commandTypeIndex;
		private String commandTypeName;
		private ProgramCommandTypes(int cTypeIndex, String cTypeName) {
			commandTypeIndex = cTypeIndex;
			commandTypeName = cTypeName;
		}
		/**
		 * Maps a saved name back to its constant; any name not listed yields null rather than an
		 * exception.
		 */
		public static ProgramCommandTypes getCommandType(String commandTypeName) {
			switch (commandTypeName) {
				case INSTRUCTION_NAME:
					return INSTRUCTION_COMMAND;

				case TABLE_NAME:
					return TABLE_COMMAND;

				case WORD_NAME:
					return WORD_COMMAND;

				case BYTE_NAME:
					return BYTE_COMMAND;

				case WAIT_NAME:
					return WAIT_COMMAND;

				case CONTINUATION_NAME:
					return CONTINUATION_COMMAND;

				case PLACE_NAME:
					return PLACE_COMMAND;

				case PRE_LABEL_NAME:
					return PRE_LABEL_COMMAND;

				case C_LINE_NAME:
					return C_LINE_COMMAND;

				case STACK_NAME:
					return STACK_COMMAND;

				case PROCESS_NAME:
					return PROCESS_COMMAND;

				case YIELD_NAME:
					return YIELD_COMMAND;

				case LOCK_NAME:
					return LOCK_COMMAND;

				default:
					return null;
			}
		}
		public int getCommandTypeIndex() {
			return commandTypeIndex;
		}
		public String getCommandTypeName() {
			return commandTypeName;
		}
		
		/**
		 * True for instructions (code breakpoints) and for WORD, BYTE and LOCK (data breakpoints);
		 * every other kind rejects breakpoints.
		 */
		public boolean supportsBreakpoints() {
			return supportsCodeBreakpoints() || supportsDataBreakpoints();
		}
		
		public boolean supportsCodeBreakpoints() {
			return commandTypeIndex == INSTRUCTION_INDEX;
		}
		
		public boolean supportsDataBreakpoints() {
			return commandTypeIndex == WORD_INDEX || commandTypeIndex == BYTE_INDEX || commandTypeIndex == LOCK_INDEX;
		}

		/**
		 * PLACE, WAIT, PRE_LABEL, PROCESS and YIELD report true here, so display code can omit
		 * their address.
		 */
		public boolean shouldHideAddress() {
			return commandTypeIndex == PLACE_INDEX || commandTypeIndex == WAIT_INDEX || commandTypeIndex == PRE_LABEL_INDEX || commandTypeIndex == PROCESS_INDEX || commandTypeIndex == YIELD_INDEX;
		}

		public boolean shouldDisplayAsWhite() {
			return commandTypeIndex == PRE_LABEL_INDEX || commandTypeIndex == YIELD_INDEX;
		}

		@Override
		public String toString() {
			return commandTypeName;
		}
	}
	/**
	 * Kinds of argument a command carries; like the command kinds, each pairs an index with the
	 * name stored in JSON.
	 */
	public static enum CommandArgumentTypes {
		NO_ARG(NO_ARG_INDEX, NO_ARG_NAME),
		SYMBOL_REFERENCE(SYMBOL_REFERENCE_INDEX, SYMBOL_REFERENCE_NAME),
		HEXADECIMAL_LITERAL(HEXADECIMAL_LITERAL_INDEX, HEXADECIMAL_LITERAL_NAME),
		DECIMAL_LITERAL(DECIMAL_LITERAL_INDEX, DECIMAL_LITERAL_NAME),
		BINARY_LITERAL(BINARY_LITERAL_INDEX, BINARY_LITERAL_NAME),
		CHAR_LITERAL(CHAR_LITERAL_INDEX, CHAR_LITERAL_NAME),
		STRING_LITERAL(STRING_LITERAL_INDEX, STRING_LITERAL_NAME);

		private int argumentTypeIndex;
		private String argumentTypeName;
		private CommandArgumentTypes(int aTypeIndex, String aTypeName) {
			argumentTypeIndex = aTypeIndex;
			argumentTypeName = aTypeName;
		}
		/**
		 * Returns null for an unrecognised name, so a corrupt file gives a null argument type
		 * rather than failing here.
		 */
		public static CommandArgumentTypes getCommandArgumentType(String argumentTypeName) {
			switch (argumentTypeName) {
				case NO_ARG_NAME:
					return NO_ARG;

				case SYMBOL_REFERENCE_NAME:
					return SYMBOL_REFERENCE;

				case HEXADECIMAL_LITERAL_NAME:
					return HEXADECIMAL_LITERAL;

				case DECIMAL_LITERAL_NAME:
					return DECIMAL_LITERAL;

				case BINARY_LITERAL_NAME:
					return BINARY_LITERAL;

				case CHAR_LITERAL_NAME:
					return CHAR_LITERAL;

				case STRING_LITERAL_NAME:
					return STRING_LITERAL;

				default:
					return null;
			}
		}
		public int getCommandArgumentTypeIndex() {
			return argumentTypeIndex;
		}
		public String getCommandArgumentTypeName() {
			return argumentTypeName;
		}

		@Override
		public String toString() {
			return argumentTypeName;
		}
	}

	/**
	 * The owning program supplies the target processor and keeps the running count of C_LINE
	 * commands.
	 */
	protected CompiledProgram compiledProgram;
	/**
	 * lastAddress starts at firstAddress - 1, so an empty block spans zero addresses.
	 */
	protected int firstAddress;
	protected int lastAddress;
	/**
	 * Number of valid entries in each parallel array below; slots past it are spare capacity.
	 */
	protected int nCommands;
	/**
	 * All seven arrays are indexed by command position and must always be resized and filled
	 * together.
	 */
	protected int [] sourceLineNumbersArray;
	protected int [] addressesArray;
	protected int [] labelsArray;
	protected ProgramCommandTypes [] commandTypesArray;
	protected CommandArgumentTypes [] argumentTypesArray;
	protected int [] argumentsArray;
	protected int [] referencesArray;
	/**
	 * Cursor and last-seen source line for the item iterator that subclasses drive through
	 * loadNextItem.
	 */
	protected int programCommandIndex;
	protected int lastItemSourceLineNumber;
	/**
	 * Source line of the most recent C_LINE command; in C programs, later instructions and
	 * directives take this line instead of their own.
	 */
	protected int lastCLINESourceLineNumber;

	public ProgramBlock(CompiledProgram compiledProg, int blockAddress) {
		compiledProgram = compiledProg;
		firstAddress = blockAddress;
		lastAddress = firstAddress - 1;
		nCommands = 0;
		sourceLineNumbersArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		addressesArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		labelsArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		commandTypesArray = new ProgramCommandTypes[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		argumentTypesArray = new CommandArgumentTypes[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		argumentsArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		referencesArray = new int[BLOCK_ARRAYS_SIZE_GROWTH_STEP];
		lastCLINESourceLineNumber = 0;
	}

	/**
	 * Rebuilds a block from JSON; the anonymous object reader intercepts the command list and
	 * fills the arrays as it streams, while the addresses are read afterwards from the parsed
	 * fields.
	 */
	public ProgramBlock(CompiledProgram compiledProg, SJsonParser jParser) throws IOException, SJsonParserException {
		compiledProgram = compiledProg;
		nCommands = 0;
		JsonObjectValue programBlockObject = new JsonObjectValue(jParser) {
			@Override
			public JsonParserValue readNextFieldValue(String fieldName, SJsonParser jParser) throws IOException, SJsonParserException {
				// The command count comes from a field parsed earlier in the same object, so
				// nCommands must be written before blockCommands; save keeps that order.
				if (fieldName.equals(FIELD_BLOCK_COMMANDS)) {
					nCommands = getIntFieldValue(FIELD_N_COMMANDS);
					if (nCommands > 0) {
						// Arrays are sized exactly to the count, so a later addCommand call grows
						// them at once.
						sourceLineNumbersArray = new int[nCommands];
						addressesArray = new int[nCommands];
						commandTypesArray = new ProgramCommandTypes[nCommands];
						argumentTypesArray = new CommandArgumentTypes[nCommands];
						argumentsArray = new int[nCommands];
						referencesArray = new int[nCommands];
						labelsArray = new int[nCommands];
						try {
							// Each command is stored as: sourceLine: [address, label, type, argumentType, argument, (reference)]
							jParser.consumeObjectHeader(true);
							for (int index = 0; index < nCommands; index++) {
								// Each key is a source line number; since several commands can
								// share a line, keys may repeat, and they are consumed strictly in
								// order rather than looked up by name.
								sourceLineNumbersArray[index] = Integer.parseInt(jParser.readNextFieldName());
								jParser.consumeArrayHeader(true);
								addressesArray[index] = Integer.parseInt(jParser.readStringValue(), 16);
								labelsArray[index] = jParser.readIntValue();
								commandTypesArray[index] = ProgramCommandTypes.getCommandType(jParser.readStringValue());
								// Keeps the program's C line count in step with the loaded
								// commands, as addCLineDirective does when commands are compiled.
								if (commandTypesArray[index] == ProgramCommandTypes.C_LINE_COMMAND) {
									compiledProgram.oneMoreCLine();
								}
								argumentTypesArray[index] = CommandArgumentTypes.getCommandArgumentType(jParser.readStringValue());
								argumentsArray[index] = Integer.parseInt(jParser.readStringValue(), 16);
								// The optional sixth element matches save: an integer for symbol
								// or string references, a hex string for a literal on an
								// instruction, and nothing for any other command.
								if (argumentTypesArray[index] != CommandArgumentTypes.NO_ARG) {
									if (argumentTypesArray[index] == CommandArgumentTypes.SYMBOL_REFERENCE || argumentTypesArray[index] == CommandArgumentTypes.STRING_LITERAL) {
										referencesArray[index] = jParser.readIntValue();
									} else if (commandTypesArray[index] == ProgramCommandTypes.INSTRUCTION_COMMAND) {
										referencesArray[index] = Integer.parseInt(jParser.readStringValue(), 16);
									}
								}
								jParser.consumeArrayTail();
							}
							jParser.consumeObjectTail();
						} catch (NumberFormatException nfe) {
							AbstractGui.showErrorMessage("Invalid hexadecimal value at line " + jParser.getLineNumber() + ": " + nfe.toString(), "Invalid data");
							abortParsing();
							return null;
						}
					}
					return null;
				} else {
					return super.readNextFieldValue(fieldName, jParser);
				}
			}
		};
		// Block bounds are stored as hex strings; for example "1F" parses to 31.
		firstAddress = Integer.parseInt(programBlockObject.getStringFieldValue(FIELD_FIRST_ADDRESS), 16);
		lastAddress = Integer.parseInt(programBlockObject.getStringFieldValue(FIELD_LAST_ADDRESS), 16);
	}

	/**
	 * Writes the block as a JSON object whose layout the parsing constructor reads back field for
	 * field and element for element.
	 */
	public final void save(JsonGenerator jGen) throws IOException { 
		jGen.writeStartObject();
		jGen.writeStringField(FIELD_FIRST_ADDRESS, AbstractGui.toHexString(firstAddress));
		jGen.writeStringField(FIELD_LAST_ADDRESS, AbstractGui.toHexString(lastAddress));
		jGen.writeNumberField(FIELD_N_COMMANDS, nCommands);
		if (nCommands > 0) {
			jGen.writeFieldName(FIELD_BLOCK_COMMANDS);
			jGen.writeStartObject();
			// Element width of the target processor; addresses and data arguments are padded to
			// this many bits in hex.
			int nBits = getTargetProcessor().getElementNBits();
			for (int index = 0; index < nCommands; index++) {
				// One field per command keyed by its source line, so commands from the same line
				// produce repeated keys in the output.
				jGen.writeFieldName(Integer.toString(sourceLineNumbersArray[index]));
				jGen.writeStartArray();
				jGen.writeString(AbstractGui.toHexString(addressesArray[index], nBits));
				jGen.writeNumber(labelsArray[index]);
				jGen.writeString(commandTypesArray[index].getCommandTypeName());
				jGen.writeString(argumentTypesArray[index].getCommandArgumentTypeName());
				// An instruction may be wider than a data word (12 bits in PEPE-8): it is written whole
				jGen.writeString(commandTypesArray[index] == ProgramCommandTypes.INSTRUCTION_COMMAND ? AbstractGui.toHexString(argumentsArray[index]) : AbstractGui.toHexString(argumentsArray[index], nBits));
				if (argumentTypesArray[index] != CommandArgumentTypes.NO_ARG) {
					if (argumentTypesArray[index] == CommandArgumentTypes.SYMBOL_REFERENCE || argumentTypesArray[index] == CommandArgumentTypes.STRING_LITERAL) {
						jGen.writeNumber(referencesArray[index]);
					} else if (commandTypesArray[index] == ProgramCommandTypes.INSTRUCTION_COMMAND) {
						jGen.writeString(AbstractGui.toHexString(referencesArray[index], nBits));
					}
				}
				jGen.writeEndArray();
			}
			jGen.writeEndObject();
		}
		jGen.writeEndObject();
	}

	/**
	 * Must be called before the first loadNextItem so iteration restarts at command 0 with no
	 * source line yet seen.
	 */
	public void initLoadItemIterator() {
		programCommandIndex = 0;
		lastItemSourceLineNumber = -1;
	}

	public abstract boolean loadNextItem(LoadItemAction loadItemCallback) throws SException;

	public ModuleProcessor getTargetProcessor() {
		return compiledProgram.getTargetProcessor();
	}

	public CompiledProgram getCompiledProgram() {
		return compiledProgram;
	}

	public int getFirstAddress() {
		return firstAddress;
	}
	
	public int getLastAddress() {
		return lastAddress;
	}
	
	/**
	 * Checks the block's bounds first, then returns the first command found at that address, or
	 * -1; zero-width commands such as C_LINE can share an address with the command after them.
	 */
	public int getCommandIndexWithAddress(int address) {
		if (address >= firstAddress && address <= lastAddress) {
			for (int index = 0; index < nCommands; index++) {
				if (addressesArray[index] == address) {
					return index;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	/**
	 * Only the first instruction decides the answer: directives before it are skipped and later
	 * instructions are never examined.
	 */
	public boolean isBootBlock(int bootAddress) {
		for (int i = 0; i < nCommands; i++) {
			if (commandTypesArray[i] == ProgramCommandTypes.INSTRUCTION_COMMAND) {
				return (addressesArray[i] == bootAddress);
			}
		}
		return false;
	}
	/**
	 * Scans forward from commandIndex while commands keep the same address and source line,
	 * returning the first kind that accepts breakpoints, or null once the run ends.
	 */
	public ProgramCommandTypes getFirstCommandSupportsBreakpoints(int commandAddress, int commandSourceLine, int commandIndex) { 
		while (commandIndex < nCommands && getAddressesArray()[commandIndex] == commandAddress && getSourceLineNumbersArray()[commandIndex] == commandSourceLine) {
			ProgramCommandTypes commandType = getCommandTypesArray()[commandIndex];
			if (commandType.supportsBreakpoints()) {
				return commandType;
			}
			commandIndex++;
		}
		return null;
	}

	/**
	 * Inclusive span; for example, first 0x10 and last 0x13 give 4, and an empty block gives 0.
	 */
	public int getNAddresses() {
		return lastAddress - firstAddress + 1;
	}

	/**
	 * Rounds up addresses to whole words; for example, 5 addresses with 2 parts per word give
	 * ceil(2.5) = 3 words.
	 */
	public int getNWords() {
		return (int) Math.ceil((double) (lastAddress - firstAddress + 1) / (getTargetProcessor().getNWordParts()));
	}

	public int getNCommands() {
		return nCommands;
	}

	public int [] getSourceLineNumbersArray() {
		return sourceLineNumbersArray;
	}

	public int [] getAddressesArray() {
		return addressesArray;
	}

	public int [] getLabelsArray() {
		return labelsArray;
	}

	public ProgramCommandTypes [] getCommandTypesArray() {
		return commandTypesArray;
	}

	public CommandArgumentTypes [] getArgumentTypesArray() {
		return argumentTypesArray;
	}

	public int [] getArgumentsArray() {
		return argumentsArray;
	}

	public int [] getReferencesArray() {
		return referencesArray;
	}

	/**
	 * The instruction's width in addresses comes from the target processor, which decides how far
	 * lastAddress advances.
	 */
	public int addInstruction(int commandLine, int commandAddress, int InstructionValue, CommandArgumentTypes commandArgumentType, int commandArgument) {
		if (compiledProgram.isCProgram()) {
			commandLine = lastCLINESourceLineNumber;
		}
		return addCommand(commandLine, commandAddress, getTargetProcessor().getNumberOfAddressesOfInstruction(InstructionValue), ProgramCommandTypes.INSTRUCTION_COMMAND, commandArgumentType, InstructionValue, commandArgument);
	}

	public int addAsmDirective(int commandLine, int commandAddress, int nAddresses, ProgramCommandTypes commandType, CommandArgumentTypes commandArgumentType, int commandArgument) {
		if (compiledProgram.isCProgram()) {
			commandLine = lastCLINESourceLineNumber;
		}
		// References and string literals go to the reference slot with a zero argument; every
		// other argument type goes to the argument slot with a zero reference.
		if (commandArgumentType == CommandArgumentTypes.SYMBOL_REFERENCE || commandArgumentType == CommandArgumentTypes.STRING_LITERAL) {
			return addCommand(commandLine, commandAddress, nAddresses, commandType, commandArgumentType, 0, commandArgument);
		}
		return addCommand(commandLine, commandAddress, nAddresses, commandType, commandArgumentType, commandArgument, 0);
	}

	/**
	 * Zero addresses are passed, so lastAddress is unchanged; the end line is stored as the
	 * command's argument.
	 */
	public int addCLineDirective(int commandLine, int endCLine, int commandAddress) {
		compiledProgram.oneMoreCLine();
		lastCLINESourceLineNumber = commandLine;
		return addCommand(commandLine, commandAddress, 0, ProgramCommandTypes.C_LINE_COMMAND, CommandArgumentTypes.NO_ARG, endCLine, 0);
	}

	private int addCommand(int commandLine, int commandAddress, int nAddresses, ProgramCommandTypes commandType, CommandArgumentTypes commandArgumentType, int commandArgument, int programReference) {
		// Growth triggers once every slot is used; existing entries are copied into arrays 50
		// slots larger than the current count.
		if (nCommands >= addressesArray.length) {
			int [] newCommandLinesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			int [] newAddressesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			int [] newLabelsArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			ProgramCommandTypes [] newCommandTypesArray = new ProgramCommandTypes[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			CommandArgumentTypes [] newArgumentTypesArray = new CommandArgumentTypes[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			int [] newUnsignedArgumentsArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			int [] newProgramReferencesArray = new int[nCommands + BLOCK_ARRAYS_SIZE_GROWTH_STEP];
			for (int cIndex = 0; cIndex < nCommands; cIndex++) {
				newCommandLinesArray[cIndex] = sourceLineNumbersArray[cIndex];
				newAddressesArray[cIndex] = addressesArray[cIndex];
				newLabelsArray[cIndex] = labelsArray[cIndex];
				newCommandTypesArray[cIndex] = commandTypesArray[cIndex];
				newArgumentTypesArray[cIndex] = argumentTypesArray[cIndex];
				newUnsignedArgumentsArray[cIndex] = argumentsArray[cIndex];
				newProgramReferencesArray[cIndex] = referencesArray[cIndex];
				newLabelsArray[cIndex] = labelsArray[cIndex];
			}
			sourceLineNumbersArray = newCommandLinesArray;
			addressesArray = newAddressesArray;
			labelsArray = newLabelsArray;
			commandTypesArray = newCommandTypesArray;
			argumentTypesArray = newArgumentTypesArray;
			argumentsArray = newUnsignedArgumentsArray;
			referencesArray = newProgramReferencesArray;
			labelsArray = newLabelsArray;
		}
		int commandIndex;
		// A pending pre-label is replaced by the next real command, which keeps its label
		if (nCommands >= 1 && commandTypesArray[nCommands - 1] == ProgramCommandTypes.PRE_LABEL_COMMAND && commandType != ProgramCommandTypes.PRE_LABEL_COMMAND && commandType != ProgramCommandTypes.C_LINE_COMMAND) {
			commandIndex = nCommands - 1;
		} else {
			commandIndex = nCommands;
			nCommands++;
			// A pre-label records its reference as the label; any other newly appended command
			// starts with -1, meaning no label.
			labelsArray[commandIndex] = commandType == ProgramCommandTypes.PRE_LABEL_COMMAND ? programReference : -1;
		}
		sourceLineNumbersArray[commandIndex] = commandLine;
		addressesArray[commandIndex] = commandAddress;
		commandTypesArray[commandIndex] = commandType;
		argumentTypesArray[commandIndex] = commandArgumentType;
		argumentsArray[commandIndex] = commandArgument;
		referencesArray[commandIndex] = programReference;
		// Only commands that occupy memory move the block end; for example, address 0x20 with 2
		// addresses sets lastAddress to 0x21.
		if (nAddresses > 0) {
			lastAddress = commandAddress + nAddresses - 1;
		}
		return commandIndex;
	}

	@Override
	public final int compareTo(ProgramBlock o) {
		if (firstAddress < o.firstAddress) {
			return -1;
		} else if (firstAddress > o.firstAddress) {
			return 1;
		} else {
			return 0;
		}
	}
}
