package core;

import JSON.JsonObjectValue;

import quasaNex.ConfGuiModule;

import connections.Connection;

import exceptions.SJsonParserException;

import pins.Pin;

import cynoTor.SimGuiModule;

/**
 * Components of the modules (besides pins) that include software fragments and configuration options
 * (e.g., environments, input/output devices,...)
 */
public abstract class ModuleExtension extends ModuleComponent {
	
	// Some words for special configurations of extensions that transfer middle-level size data:
	public static final String LITTLE_ENDIAN = "Little-Endian";
	public static final String BIG_ENDIAN = "Big-Endian";
	
	// Configuration GUI (if any):
	protected ConfGuiModule confGui;
	
	
	/**********************************************************
	 * Constructs a {@code ModuleExtension} with a given {@code maxElementNBits}
	 * @param container        - Container {@link Module}
	 * @param maxElementNBits  - Number of bits of the {@code ModuleExtension}
	 */
	public ModuleExtension (Module container, int maxElementNBits) {
		super(container, null, maxElementNBits);
	}
	
	
	/**********************************************************
	 * Constructs a {@code ModuleExtension} to be loaded from the imported file or the clipboard,
	 * @param container        - Container {@link Module}
	 * @param assocModuleValue - JSON value with the module representation
	 * @throws  SJsonParserException 	if an error en the parsing of the module has been detected
	 */
	public ModuleExtension (Module container, JsonObjectValue assocModuleValue, int maxElementNBits)
		throws SJsonParserException {
		super(container, assocModuleValue);
		setName(getDefaultName());
		setElementNBits(maxElementNBits);
	}
	
	
	/**********************************************************
	 * Sets the container {@link Module} of this {@code ModuleExtension}, and this one as an extension
	 * of the {@link Module}
	 * @param container - Container {@link Module}
	 */
	@Override
	public void setContainerModule(Module container) {
		super.setContainerModule(container);
		container.addExtension(this);
	}
	
	
	/**********************************************************
	 * Method automatically called when the user selects a new number of bits for the parent {@code Module}.
	 * If the user clicks on "cancel", this method is not called.
	 * @param newSelectedNBits - Newly-selected number of bits for the parent {@code Module} of this {@code ModuleExtension}
	 */
	public void selectedNumberOfBitsHasChanged (int newSelectedNBits) {}

	
	
	/**********************************************************
	 * Looks whether the pin connection is connected to a module of the indicated class and returns it if found
	 * @param pin - Pin used as a sensor
	 * @param moduleClass - Searched type of module
	 *
	 * @return - Connected module
	 */
	public static <T extends Module> T getConnectedModule (Pin pin, Class<T> moduleClass) {
		if (pin != null) {
			Connection connection = pin.getConnection();
			if (connection != null) {
				Pin[] pins1 = connection.getPins();
				for (int i = 0; i < pins1.length; i++) {
					Module module = pins1[i].getContainerModule();
					if (moduleClass.isInstance(module))
						return moduleClass.cast(module);
				}
			}
		}
		return null;
	}

	
	//==========================================================
	// Methods for communicating the confGui of a module extension with the one of its parent module
	// Only defined in ModuleExtensions that have GUI associated (like caches, and may be others)
	
	/**********************************************************
	 * Links this {@code ModuleExtension} to the given {@code confGui}
	 * @param containerConfGui - Configuration GUI of the parent {@code Module} of this {@code ModuleExtension}
	 */
	public void initExtensionConfComponents (ConfGuiModule containerConfGui) {
		confGui = containerConfGui;
	}
	
	
	/**********************************************************
	 * Updates the GUI of this {@code ModuleExtension}, if exists, showing changes in the parent {@code Module} to the user
	 */
	public void updateExtensionConfGui() {
		// > This method should be redefined in subclasses of ModuleExtensions that have their own tailored GUI
	}
	
	
	/**********************************************************
	 * Notifies the changes of the (probably invalid) user configuration data to the {@code ModuleExtension}
	 */
	public boolean updateExtensionConfData() {
		// > This method should be redefined in subclasses of ModuleExtensions that own become configured from their
		//   parent module (that are invisible by themselves)
		return true;
	}
	
	
	/**********************************************************
	 * Checks whether inner configuration changes are being done in the configuration GUI of this {@code ModuleExtension}.
	 * Note that this must be done by the {@code ModuleExtension}, because the parent module may be unaware of those changes.
	 */
	public void checkExtensionConfChanges() {
		// > This method should be redefined in subclasses of ModuleExtensions that own become configured from their
		//   parent module (that are invisible by themselves)
	}
	

	/****************************************************
	 * Returns whether the extension has changes in its associated configuration GUI
	 * @return {@code true} if the extension has changed in its configuration, or {@code false} otherwise
	 */
	public boolean areThereExtensionConfChanges() {
		// > Valid only for extensions with their own tailored GUI, and with GUI associated to their parent module
		return false;
	}

	
	/**********************************************************
	 * Checks whether the inner changes in the associated configuration GUI of this {@code ModuleExtension} are valid.
	 */
	public boolean areExtensionConfChangesValid() {
		// > This method should be redefined in subclasses of ModuleExtensions that own become configured from their
		//   parent module (that are invisible by themselves)
		// > Default behaviour is that changes are valid
		return true;
	}
	
	
	//==========================================================
	// Methods for communicating the simGui of a module extension with the simGui of its parent module
	// Only defined in ModuleExtensions that have GUI associated (like caches, and may be others)

	/**********************************************************
	 * Links this {@code ModuleExtension} to the given {@code simGui}
	 * @param containerSimGui - Simulation GUI of the parent {@code Module} of this {@code ModuleExtension}
	 */
	public void initExtensionSimComponents (SimGuiModule containerSimGui) {
	}


	/**********************************************************
	 * Updates the GUI of this {@code ModuleExtension}, if exists, showing changes in the parent {@code Module} to the user
	 */
	public void updateExtensionSimGui() {
		// > This method should be redefined in subclasses of ModuleExtensions that have their own tailored simulation GUI
	}
	
	/**********************************************************
	 * Cancels the changes in the simulation GUI
	 */
	public void cancelExtensionSimGuiChanges() {
		// > This method should be redefined in subclasses of ModuleExtensions that have their own tailored simulation GUI
		updateExtensionSimGui(); // Default action
	}
	
	
	/**********************************************************
	 * Resets the simulation GUI after a new simulation has started
	 */
	public void resetExtensionSimGui() {
		// > This method should be redefined in subclasses of ModuleExtensions that have their own tailored simulation GUI
	}
	
	/**********************************************************
	 * Notifies the changes of the (probably invalid) user simulation data to the {@code ModuleExtension}
	 */
	public boolean updateExtensionSimData() {
		// > This method should be redefined in subclasses of ModuleExtensions that own become configured from their
		//   parent module (that are invisible by themselves)
		return true;
	}

	
	/**********************************************************
	 * Checks whether inner changes are being done in the simulation GUI of this {@code ModuleExtension}.
	 * Note that this must be done by the {@code ModuleExtension}, because the parent module may be unaware of those changes.
	 */
	public void checkExtensionSimChanges() {
		// > This method should be redefined in subclasses of ModuleExtensions that have simulation information, and can
		//   be changed from their own simulation GUI, but locked and controlled from the simulation GUI of their parent module
	}
	

	/****************************************************
	 * Returns whether the extension has changes in its associated simulation GUI
	 * @return {@code true} if the extension has changed its simulation GUI, or {@code false} otherwise
	 */
	public boolean areThereExtensionSimChanges() {
		// > Valid only for extensions with their own tailored GUI, and with GUI associated to their parent module
		return false;
	}


	/**********************************************************
	 * Checks whether the inner changes in the associated simulation GUI of this {@code ModuleExtension} are valid.
	 */
	public boolean areExtensionSimChangesValid() {
		// > This method should be redefined in subclasses of ModuleExtensions that have simulation information, and can
		//   be changed from their own simulation GUI, but locked and controlled from the simulation GUI of their parent module
		// > Default behaviour is that changes are valid
		return true;
	}
	
	
	//----------------------------------------------------------

}
