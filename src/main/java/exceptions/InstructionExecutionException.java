package exceptions;

import core.ModuleProcessor;

/**
 * Exception generated whenever an instruction execution error occurs.
 * 
 */
public abstract class InstructionExecutionException extends SException {
	/**
	 * Processor where the exception occurred
	 */
	protected ModuleProcessor sourceProcessor;

	/**
	 * Address of the instruction that caused the exception
	 */
	protected int instructionAddress;

	/**
	 * Flag identifying the exception
	 */
	protected int exceptionFlag;

	/**
	 * String describing the exception
	 */
	protected String exceptionDescription;

	public InstructionExecutionException(ModuleProcessor processor, int excFlag, String description) {
		sourceProcessor = processor;
		instructionAddress = processor.getExecutingInstructionAddress();
		exceptionFlag = excFlag;
		exceptionDescription = description;
	}

	public int getInstructionAddress() {
		return instructionAddress;
	}

	public ModuleProcessor getSourceProcessor() {
		return sourceProcessor;
	}

	public int getExceptionFlag() {
		return exceptionFlag;
	}

	public String getDescription() {
		return exceptionDescription;
	}

}
