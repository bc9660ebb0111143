package core;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * Components of the {@code Module} that logically belong to its inner structure (but are not {@code Pin}s)
 */
public abstract class ModuleComponent extends Element {
	
	//----------------------------------------------------------
	// Persistent data of this class
	//----------------------------------------------------------
	
	// Data tracking the structure of the application:
	protected Module containerModule;

	
	//----------------------------------------------------------
	// Constructors and methods
	//----------------------------------------------------------
	
	/**********************************************************
	 * Constructs a {@code ModuleComponent} of a {@link Module}
	 * @param container        - Container {@link Module}
	 * @param componentName    - Name of the component
	 * @param maxElementNBits  - Number of bits of the {@code ModuleComponent}
	 */
	public ModuleComponent (Module container, String componentName, int maxElementNBits) {
		super(componentName, maxElementNBits);
		setContainerModule(container);
	}
	
	
	/**********************************************************
	 * Constructs a {@code ModuleComponent} to be loaded from the imported file or the clipboard
	 * @param container        - Container {@link Module}
	 * @param compValue        - JSON value with the module representation
	 * @throws  SJsonParserException 	if an error en the parsing of the module has been detected
	 */
	public ModuleComponent (Module container, JsonObjectValue compValue) throws SJsonParserException {
		super(compValue, true);
		setContainerModule(container);
	}
	

	/**********************************************************
	 * To be called when loading a new simulation model, after having restored the persistent data of all its modules.
	 */
	@Override
	protected void initTransientData () {
		super.initTransientData();
		containerModule = null;
	}

	
	/**********************************************************
	 * Sets the simulation data structures of this {@code ModuleComponent} to their initial values.
	 */
	@Override
	public void resetSim () {
		super.resetSim();
	}
	
	
	/**********************************************************
	 * Initializes this {@code ModuleComponent}.
	 *
	 * For the time being, it is empty because most {@code ModuleComponents} do not use preparation.
	 */
	@Override
	public void prepareAndStartElement (boolean startWhenPrepared) {}
	
	
	/**********************************************************
	 * Gets the container {@link Module} of this {@code ModuleComponent}
	 * @return containerModule - Container {@link Module}
	 */
	public Module getContainerModule() {
		return containerModule;
	}
	
	
	/**********************************************************
	 * Sets the container {@link Module} of this {@code ModuleComponent}
	 * @param container - Container {@link Module}
	 */
	public void setContainerModule(Module container) {
		containerModule = container;
	}

}
