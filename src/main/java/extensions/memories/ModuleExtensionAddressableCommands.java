package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

/**
 * This class provides the means to emulate indexed access of the module
 */
public class ModuleExtensionAddressableCommands extends ModuleExtensionAddressableWords {
	/** Interface of the read commands */
	@FunctionalInterface
	public interface ReadCommand {
		/** Code of the command to read the value of a word */
		public int execute();
	}
	
	/** Interface of the write commands */
	@FunctionalInterface
	public interface WriteCommand {
		/** 
		 * Code of the command to write the value of a word 
		 * @param value Value to be written
		 */
		public void execute(int value);
	}
	
	/** Code to read a word for every address */
	protected ReadCommand[] readCommands;
	
	/** Code to write a word for every address */
	protected WriteCommand[] writeCommands;
	
	
	/** Creator of the module addressable content when is assumed to be non-persistent */
	public ModuleExtensionAddressableCommands(core.Module container, ModuleExtensionAbstractSlaveBus bus, int addrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {
		super(container, bus, addrNBits, 0, 0, swaSupport, nParts, minPartNBits, endian);
	} 
	
	/** Constructor from JSON formatted object */
	public ModuleExtensionAddressableCommands(core.Module container, JsonObjectValue jsonObjectValue, int addrNBits, boolean swaSupport, int minPartNBits) 
			throws SJsonParserException {
		super(container, jsonObjectValue, 0, addrNBits, swaSupport, minPartNBits);
		if(this.addressNBits != addrNBits) {
			this.addressNBits = addrNBits;
			this.resizeAddressableWords(this.getNumberOfWords());
		}
	} 
	
	/** Write data that must be kept when a project file is saved */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
	}
	
	/** Initialize extension transient data */
	@Override
	protected void initTransientData() {
		super.initTransientData();
	}
	
	/**
	 * Get the stored data unsigned value of a word
	 * @param index Raw word index
	 * @return Unsigned raw word value
	 */
	@Override
	public int getRawWord(int index) {
		return this.readCommands[index].execute();
	}
	
	/**
	 * Set the stored data value of a word
	 * @param index Raw word index
	 * @param value Raw word value (unsigned or signed)
	 */
	@Override
	public void setRawWord(int index, int value) {
		this.writeCommands[index].execute(value);
	}
	
	/** Resize the information of the possible readable, writable and runnable addresses */
	@Override
	public boolean resizeAddressableWords(int newNWords) {
		this.readCommands = new ReadCommand[newNWords];
		ReadCommand dummyReadCommand = () -> {return 0;};
		for(int i = 0; i < newNWords; i++)
			this.readCommands[i] = dummyReadCommand;
		this.writeCommands = new WriteCommand[newNWords];
		WriteCommand dummyWriteCommand = (int value) -> {};
		for(int i = 0; i < newNWords; i++)
			this.writeCommands[i] = dummyWriteCommand;
		return true;
	}
	
	/**
	 * Get components value
	 * @param address Access address
	 * @param nParts Number of word parts to be accessed. A single part means that only the value of a part or subword is read
	 * @param partsOnly Flag to indicate if only accessed component (part or subword) bits are fetched or not
	 * @return Stored value at the given address
	 */
	@Override
	public int getValue(int address, int nParts, boolean partsOnly) {
		address &= this.getHighestAddress();
		if(address % nParts != 0) return 0;
		int index = address / this.nWordParts;
		if(nParts == this.nWordParts) return this.getWord(index);
		return 0;
	}
	
	/**
	 * Set the stored value of given component. Propagate the new value to the GUIs if necessary.
	 * @param address Access address
	 * @param nParts Number of word parts to be accessed. A single part means that only the value of a part or subword is set
	 * @param value Value to be set 
	 * @param partsOnly Flag to indicate if the given value corresponds to an accessed component (part or subword) or to the whole raw word
	 */
	@Override
	public synchronized void setValue(int address, int nParts, int value, boolean partsOnly) {
		address &= this.getHighestAddress();
		if(address % nParts != 0) return;
		int index = address / this.nWordParts;
		if(nParts == this.nWordParts) {
			this.setWord(index, value);
		}
	}
	
	/** 
	 * Set the Read command for a given word
	 * @param commandIndex Command number
	 * @param command Read command
	 */
	public void setReadCommand(int commandIndex, ReadCommand command) {
		if((commandIndex < 0) || (commandIndex >= this.readCommands.length))
			AbstractGui.showInternalErrorMessage("Invalid read command number: " + commandIndex + " in module: " +
					this.getContainerModule().getName());
		else this.readCommands[commandIndex] = command;
	} 
	
	/** 
	 * Set the Write command for a given word
	 * @param commandIndex Command number
	 * @param command Write command
	 */
	public void setWriteCommand(int commandIndex, WriteCommand command) {
		if((commandIndex < 0) || (commandIndex >= this.writeCommands.length))
			AbstractGui.showInternalErrorMessage("Invalid write command number: " + commandIndex + " in module: " +
					this.getContainerModule().getName());
		else this.writeCommands[commandIndex] = command;
	} 
	
}
