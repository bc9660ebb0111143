package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

public class ModuleAND extends ModuleGate {
	/** Module's name */
	private final static String MODULE_AND_NAME = "AND";
	
	public ModuleAND(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);
	}

	/** Creates a new module of the type AND, in the default way (default name and size parameters) */
	public ModuleAND() {
		this(MODULE_AND_NAME, 1, 2);
	}

	/** Constructor used by JsonModuleParser */
	public ModuleAND(JsonObjectValue jsonObjectValue)
			throws SJsonParserException {
		super(jsonObjectValue);
	}

	@Override
	protected int operation(int a, int b) {
		return a & b;
	}

	@Override
	protected int getInitialValue() {
		return -1;
	}
}
