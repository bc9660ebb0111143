package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import events.ModuleEvent;
import events.RunningEvent;

import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.GraphModule;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import pins.Pin;

/**
 * All modules of the system must be derived from this one.
 */
public abstract class Module extends ElementWithPins {

	//----------------------------------------------------------
	// Constant values

	// Names of some JSON fields shared by all modules:
	private static final String FIELD_MODULE_DELAY = "moduleDelay";
	/**
	 * These names are written by savePersistentData and read back by the JSON constructor, so both
	 * sides must use the same strings for saved circuits to load.
	 */
	private static final String FIELD_POSITION_X = "positionX";
	private static final String FIELD_POSITION_Y = "positionY";

	// Names of some JSON fields shared by some (but not all) modules:
	protected static final String FIELD_BUS_INTERFACE = "bus interface";
	/**
	 * The values with spaces are the literal JSON keys; they are shared with subclasses, so
	 * renaming one affects every module that reads or writes it.
	 */
	protected static final String FIELD_ADDRESSABLE_DATA = "addressable data";
	protected static final String FIELD_ADDRESSABLE_CONTROL = "addressable control";
	protected static final String FIELD_IN_PIN = "inPin";
	protected static final String FIELD_OUT_PIN = "outPin";

	// Pin names shared by some (but not all) modules:
	protected static final String IN_PIN_NAME = "IN";
	protected static final String OUT_PIN_NAME = "OUT";
	
	// Default value for the delay of modules:
	protected static final int DEFAULT_MODULE_DELAY = 5;
	
	// Text string shown next to the Module delay field in the configuration GUI corresponding to modules that support
	// setting an integer delay (otherwise, no text string is shown next to the delay field in the module configuration
	// GUI). This text string should refer to the time units used to measure the module delay, which may be gate delays,
	// clock periods, memory cycles,... The string below just indicates that the delay is measured in an abstract
	// unit called "simulation time units".
	public static final String SIMULATION_TIME_UNITS_NAME = "simulation time units";
	
	
	
	//==========================================================
	// Persistent data of this class

	protected int moduleDelay;
	/**
	 * Both coordinates start at -1 when built from parameters, whereas loading from JSON turns a
	 * missing coordinate into 0 before size correction.
	 */
	protected int fPositionX;
	protected int fPositionY;

	//----------------------------------------------------------
	
	
	/**
	 * Creates and initializes a {@code Module} with the given parameters.
	 * @param maxElementNBits        - Maximum number of bits of the {@code Module}
	 * @param delay                  - Number of simulation time units of the {@code Module}
	 */
	public Module(String elementName, int maxElementNBits, int delay) {
		// The pin and name setup of the superclass must exist before the delay and position are
		// set.
		super(elementName, maxElementNBits);
		moduleDelay = delay;
		fPositionX = -1;
		fPositionY = -1;
	}
	
	
	/**
	 * Creates and initializes a {@code Module} with the given {@code nBits} and the default module delay.
	 * @param nBits           - Number of bits of the {@code Module}
	 */
	public Module(String elementName, int nBits) {
		this(elementName, nBits, DEFAULT_MODULE_DELAY);
	}
	
	
	/**
	 * Creates and initializes a {@code Module} with the given parameters. This constructor is usually called from the
	 * subclasses of {@code Module}. Note that parameters shared by all modules (e.g., {@code nBits}) are read from this
	 * same parameter.
	 * @param moduleValue                  - {@link JsonObjectValue} with the parameters of the {@code Module}
	 */
	public Module(JsonObjectValue moduleValue) throws SJsonParserException {
		super(moduleValue);
		// The delay is read without a default value, unlike the position fields below.
		moduleDelay = moduleValue.getIntFieldValue(FIELD_MODULE_DELAY);
		// The stored coordinate goes through getSizeCorrection, so the value kept in memory may
		// differ from the one in the file.
		fPositionX = applicationController.getSizeCorrection(moduleValue.getIntFieldValue(FIELD_POSITION_X, 0));
		fPositionY = applicationController.getSizeCorrection(moduleValue.getIntFieldValue(FIELD_POSITION_Y, 0));
	}
	
	
	@Override
	public void savePersistentData (JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		// The corrected positions are saved, so a later load applies getSizeCorrection to already
		// corrected values.
		jGen.writeNumberField(FIELD_MODULE_DELAY, moduleDelay);
		jGen.writeNumberField(FIELD_POSITION_X, fPositionX);
		jGen.writeNumberField(FIELD_POSITION_Y, fPositionY);
	}


	/**
	 * Returns a file path name equivalent to {@code filePathName}, but relative to the directory of the circuit that is
	 * being edited.
	 */
	public static String getPortableFilePathName (String filePathName) {
		// Path.relativize needs both paths to be of the same kind (both absolute or both
		// relative), otherwise it throws IllegalArgumentException. For example, directory /a/b and
		// file /a/c/x.bin give "../c/x.bin".
		return Paths.get(applicationController.getApplicationGui().getCircuitFileDirectory()).relativize(Paths.get(filePathName)).toString();
	}

	
	/**
	 * Returns the full file path name corresponding to the (probably relative) file path name {@code filePathName}.
	 * If {@code filePathName} is an absolute path, it is returned by the method normalized
	 */
	public static String getFullFilePathName (String filePathName) {
		// This reverses getPortableFilePathName. For example, "../c/x.bin" with circuit directory
		// /a/b resolves to /a/b/../c/x.bin, which normalizes to /a/c/x.bin.
		Path filePath = Paths.get(filePathName);
		if (!filePath.isAbsolute()) 
			return Paths.get(applicationController.getApplicationGui().getCircuitFileDirectory()).resolve(filePathName).normalize().toString();
		
		// If the file path name has been previously obtained using the "getPortableFilePathName" method instead of
		// being a full file path name, the method "normalize" should have no effect when applied to it:
		return filePath.normalize().toString();
	}
	
	
	//==========================================================
	// Standard methods that a module and its components must implement

	private Vector<ModuleExtension> extensionVector;
	private ConfGuiModule configGui;
	private GraphModule graphModule;

	
	/**********************************************************
	 * To be called when loading a new simulation model, after having restored the persistent data of all its modules.
	 */
	@Override
	protected void initTransientData () {
		// Extensions, the configuration GUI and the graphic module are dropped here. The GUI is
		// rebuilt lazily by getConfigGui, and the graphic module must be set again through
		// setGraphModule before any method that draws.
		super.initTransientData();
		extensionVector = null;
		configGui = null;
		graphModule = null;
	}

	
	/**********************************************************
	 * Sets the simulation data structures of this {@code Module} and all its components to their initial values.
	 */
	@Override
	public void resetSim () {
		super.resetSim();
		// Pins and extensions are reset after the module's own state; a null extension vector
		// means the module has no extensions.
		for (Pin pin: pinVector) pin.resetSim();
		if (extensionVector != null)
			for (ModuleExtension extension: extensionVector) extension.resetSim();
	}
	
	
	/**********************************************************
	 * Initializes this {@code Module} and all its components constructed during the simulation.
	 * @param startWhenPrepared  Indicates that the simulation must run right after the preparation of the elements
	 */
	@Override
	public void prepareAndStartElement (boolean startWhenPrepared) {
		// Pins and extensions are prepared before the superclass call, so the module itself starts
		// only after its components are ready.
		for (Pin pin: pinVector) pin.prepareAndStartElement(startWhenPrepared);
		if (extensionVector != null)
			for (ModuleExtension extension: extensionVector) extension.prepareAndStartElement(startWhenPrepared);
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	
	/**********************************************************
	 * Calls the default constructor of the class represented by {@code fullyQualifiedClassName} (if exists),
	 * instantiates an object of that class and returns it.
	 * @param fullyQualifiedClassName - Name of that class (with its package name)
	 * @return An object of the class represented by {@code fullyQualifiedClassName}.
	 * @throws SInternalException              if a problem has been detected that must be notified to
	 *                                           the developers to be fixed
	 */
	public static Module createNewModule (String fullyQualifiedClassName) throws SInternalException {
		try {
			// Only a public no-argument constructor qualifies: getConstructor with a null
			// parameter array means no parameters, and newInstance with a null argument array
			// passes none.
			Class instanceClass = getClassFromName(fullyQualifiedClassName);
			Constructor classConstructor = instanceClass.getConstructor((Class[]) null);
			return (Module) classConstructor.newInstance((Object[]) null);
		}
		catch (ClassNotFoundException exception) {
			throw new SInternalException("The class \"" + fullyQualifiedClassName + "\" has not been found.");
		}
		catch (NoSuchMethodException exception) {
			throw new SInternalException ("The class \"" + fullyQualifiedClassName + "\" has no default constructor.");
		}
		catch (InstantiationException exception) {
			throw new SInternalException ("The class \"" + fullyQualifiedClassName + "\" could not be instantiated. "
				+ "Cause: "	+ exception.getMessage());
		}
		catch (IllegalAccessException exception) {
			throw new SInternalException ("Cannot access the default constructor of the class \""
				+ fullyQualifiedClassName + "\". Cause: " + exception.getMessage());
		}
		catch (InvocationTargetException exception) {
			// The exception thrown inside the constructor is carried as the cause, so its message
			// is reported instead of the wrapper's.
			throw new SInternalException ("Exception when executing the default constructor of class \""
				+ fullyQualifiedClassName + "\". Cause: " + exception.getCause().getMessage());
		}	
	}
	
	
	/**********************************************************
	 * Gets the {@link GraphModule} associated to this {@code Module}
	 * @return The {@link GraphModule} associated to this {@code Module}
	 */
	public GraphModule getGraphModule() {
		return graphModule;
	}
	
	
	/**********************************************************
	 * Sets the {@link GraphModule} associated to this {@code Module}
	 * @param graphModule - {@link GraphModule} associated to this {@code Module}
	 */
	public void setGraphModule(GraphModule graphModule) {
		this.graphModule = graphModule;
	}
	
	
	/**********************************************************
	 * Creates the configuration GUI to be exhibited when double-clicking on the {@code Module} in design mode
	 * @return 	The {@link ConfGuiModule} to be exhibited when double-clicking on the {@code Module} in design mode
	 */
	protected ConfGuiModule getNewConfigGui () {
		// Subclasses override this to supply a specialised dialog; getConfigGui calls it at most
		// once per transient lifetime.
		return new ConfGuiModule(this);
	}
	
	
	/**********************************************************
	 * Gets the configuration GUI that corresponds to the {@code Module}, creating it if it does not exist yet.
	 * @return - The configuration GUI shown when editing this {@code Module}.
	 */
	public ConfGuiModule getConfigGui () {
		// The GUI is created on first request and cached until initTransientData clears it.
		if (configGui == null)
			configGui = getNewConfigGui();
		return configGui;
	}
	
	
	//==========================================================
	// Methods added to the standard ones, so tailored to this {@code Module}
	
	
	/**********************************************************
	 * Gets the configuration GUI of this {@code Module} if it has been created yet. This method can only be used
	 * for safety checks.
	 * @return - The {@link ConfGuiModule} that have been created for this {@code Module}.
	 */
	public final ConfGuiModule getTrueConfigGui() {
		// Unlike getConfigGui, this never creates the GUI and returns null if it has not been
		// built yet.
		return configGui;
	}

	
	/**********************************************************
	 * Sets the background color of the GUI image that encloses this {@code Module}.
	 */
	public void setBackgroundColor (Color newColor) {
		// graphModule must already be set; it is null after initTransientData until setGraphModule
		// is called.
		graphModule.getFigModule().setBackgroundColor(newColor);
	}
	
	
	/**********************************************************
	 * Changes the name of this {@code Module}
	 * @param name - New name of this {@code Module}
	 */
	public void changeName (String name) {
		// The model name is changed first, then the figure, so both show the same name.
		setName(name);
		graphModule.getFigModule().changeName(name);
	}
	
	
	/**********************************************************
	 * Gets the name of the field corresponding to the bit-width of this {@code Module} in the configuration GUI.
	 * In most of the cases, it is just 'bits'; subclasses may redefine it.
	 * @return       String with the name of the field
	 */
	public String getNBitsName() {
		return "bits";
	}
	
	
	/**********************************************************
	 * Indicates whether the configuration GUI of this {@code Module} allows the user to change its delay.
	 * It returns {@code true} by default.
	 * @return {@code boolean} indicating whether the delay can be configured from the GUI.
	 */
	public boolean canChangeModuleDelay () {
		return true;
	}
	
	
	/**********************************************************
	 * Gets the delay of this module as stored persistently (in edit mode) or assigned by the user in the configuration
     * GUI of the {@code Module} (if any)
	 * @return 	{@code int} value with the delay of this {@code Module}
	 */
	public int getPersistentModuleDelay () {
		// Here this equals getSimulationModuleDelay; subclasses may override either one to
		// separate the stored delay from the one used while simulating.
		return moduleDelay;
	}
	
	
	/**********************************************************
	 * Gets the delay of this module as assigned by the user in its configuration GUI (if any). This is the method
	 * that must be called by modules to acquire their delay for the simulation.
	 * @return 	{@code int} value with the delay of this {@code Module}
	 */
	public int getSimulationModuleDelay () {
		return moduleDelay;
	}
	
	
	/**********************************************************
	 * Sets the delay of this module.
	 */
	public void setModuleDelay (int delay) {
		moduleDelay = delay;
	}
	
	
	/**********************************************************
	 * Gets an {@code Integer} array with the possible values of the number of bits of this {@code Module}. The values
	 * are provided starting at 1, except in subclasses that redefine this method with other criteria
	 * @return	An {@code Integer} array with the possible values of the number of bits of this {@code Module}
	 */
	public Integer[] getNumberOfBitsIntegerArray() {
		// The choices run from 1 up to getMaxElementNBits.
		return AbstractGui.getIntegerArray(1, getMaxElementNBits());
	}
	

	/**********************************************************
	 * Gets the extensions included in this {@code Module} (e.g., any kind of cache)
	 * @return 	a Vector with the extensions included in this {@code Module}, or {@code null} if there are none
	 */
	public Vector<ModuleExtension> getExtensionVector () {
		return extensionVector;
	}
	
	
	/**********************************************************
	 * Looks for the extension with the given {@code name} and returns it, or {@code null} if it is not found
	 * @param   name    - Name of the wanted extension
	 * @return          - The extension with the given name
	 */
	public ModuleExtension getExtensionByName (String name) {
		// No extension has been added yet.
		if (extensionVector == null) return null;
		
		for (ModuleExtension extension: extensionVector) {
			// The first matching extension is returned; a null name never matches.
			if (extension.getName().equals(name)) return extension;
		}
		return null;
	}
	
	
	/**********************************************************
	 * Shows the configuration dialog for the {@code Module} when it is double-clicked in design mode.
	 *
	 * The method may not return immediately (e.g. in the case of the configuration dialog of a memory, which
	 * uses a separated frame that allows editing in parallel to other windows).
	 *
	 * This method must be overwritten in subclasses with special GUI for their {@code Module}, but keeping the
	 * algorithmic structure shown below (that adds whatever condition they may have demanded).
	 * @param applicationMode  - The current mode of the application
	 * @param clickOnGui       - Indicates that the mouse click has been directly performed on the GUI of the pin
	 * @param nClicks          - The number of clicks detected
	 */
	public void showGui (Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
		switch (applicationMode) {
			case DESIGN:
				// The dialog opens only for a double click in design mode that is not on the GUI
				// of a pin; every other mode ignores clicks.
				if (!clickOnGui && nClicks == 2)
					getConfigGui().setVisible(true);
				break;
			
			default:
				break;
		}
	}
	
	
	/**********************************************************
	 * Sets the {@code applicationMode} in which the application operates
	 * @param newApplicationMode            - The new application mode
	*/
	@Override
	public void applicationModeChanged (Globals.ApplicationMode newApplicationMode) {
		super.applicationModeChanged(newApplicationMode);
		// The module turns gray only when entering simulation without auto start, because the user
		// still has to press start. With auto start, simulationHasStarted paints it white.
		if (newApplicationMode == Globals.ApplicationMode.SIMULATION && !applicationController.isAutoStart())
			setBackgroundColor(SimulationStatusInformation.STATUS_GRAY); // A start button will be pressed by the user
		// The figure can be moved only in design mode; this also needs graphModule to be set.
		graphModule.getFigModule().setLocked(newApplicationMode != Globals.ApplicationMode.DESIGN);
	}
	
	
	/**********************************************************
	 * Method that must be executed when the selected application screen has changed. Used by some modules to adapt
	 * to the new window proportions
	 */
	public void applicationScreenHasChanged () {}
	
	
	/**********************************************************
	 * Method that must be executed when the master clock has entered in / exited from period suspension
	 */
	public void masterHasSuspended (boolean suspend) {}
	
	
	/**********************************************************
	 * Method that must be executed when the master clock has been stopped
	 */
	public void masterHasStopped () {}
	
	
	/**********************************************************
	 * Creates a {@link Pin} of this {@code Module}, checking first that this {@code Module} does not already
	 * have another {@link Pin} with the same name. If that happens, the {@code Pin} is not added.
	 * @param pin   The new pin of this module
	 * @return {@code true} if the new {@link Pin} was successfully added, {@code false} otherwise
	 */
	@Override
	public boolean addPin (Pin pin) {
		boolean pinAddedOk = super.addPin(pin);
      	// The superclass rejects a pin whose name is already used; this is only logged, so callers
      	// must check the returned value.
      	if (!pinAddedOk)
      		System.err.println("Attempt to create a pin with name \"" + pin.getName() + "\" in module \"" + getName()
				+ "\". A pin with that name already exists in this module!");
		return pinAddedOk;
	}
	
	
	/**********************************************************
	 * Adds a new {@code ModuleExtension} to this {@code Module}, checking first that it does not already
	 * contain that {@code ModuleExtension}. If that happens, the {@code ModuleExtension} is not added.
	 * @param extension - The {@code ModuleExtension} to be added
	 * @return {@code true} if the {@code ModuleExtension} was added, {@code false} otherwise
	 */
	public boolean addExtension (ModuleExtension extension) {
		// The vector is created on the first addition, so getExtensionVector stays null until
		// then.
		if (extensionVector == null)
			extensionVector = new Vector<ModuleExtension>();

		boolean ok = false;
		// Duplicates are detected with equals through indexOf, not by name, although the message
		// reports the name.
		if (extensionVector.indexOf(extension) == -1)
			ok = extensionVector.add(extension);
      	else
			AbstractGui.showInternalErrorMessageWithBeep("Attempt to create an extension with name \"" + extension.getName()
				+ "\" in module \"" + getName() + "\". That extension already exists in this module!");
		return ok;
	}
	
	
	/**********************************************************
	 * Adds this {@code Module} to the simulation model
	 */
	public void addToSimulationModel () {
		applicationController.addModule(this);
	}
	
	
	/**********************************************************
	 * Deletes this {@code Module} from the simulation model
	 */
	public void deleteFromSimulationModel () {
		applicationController.deleteModule(this);
	}
	
	
	/**********************************************************
	 * Sets the {@code Module} position, marking the circuit as changed if it differs from the current one
	 */
	public void setPosition (int x, int y) {
		// The circuit is marked as changed only on a real move, so setting the same position again
		// leaves it unmodified.
		if (fPositionX != x || fPositionY != y) {
			fPositionX = x;
			fPositionY = y;
			applicationController.markCircuitChanged();
		}
	}
	
	
	/**********************************************************
	 * Gets the x component of the {@code Module} position
	 * @return x component of the {@code Module} position
	 */
	public int getPositionX () {
		return fPositionX;
	}
	
	
	/**********************************************************
	 * Gets the y component of the {@code Module} position
	 * @return y component of the {@code Module} position
	 */
	public int getPositionY () {
		return fPositionY;
	}
	
	
	/**********************************************************
	 * Empty method redefined (optionally) in subclasses. It is executed when a polling occurrence has happened.
	 */
	public void pollingOccurrenceHasHappened() {}


	/**********************************************************
	 * Actions to be performed when the simulation starts
	 */
	@Override
	public void simulationHasStarted () {
		// White is set before the superclass handles the start; on stop, gray is set after the
		// superclass.
		setBackgroundColor(Color.WHITE);
		super.simulationHasStarted();
	}
	
	
	/**********************************************************
	 * Actions to be performed when the simulation pauses
	 */
	public void simulationHasPaused() {}


	/**********************************************************
	 * Actions to be performed when the simulation stops
	 */
	@Override
	public void simulationHasStopped () {
		super.simulationHasStopped();
		setBackgroundColor(SimulationStatusInformation.STATUS_GRAY);
	}
	
	
	/**********************************************************
	 * Gets whether the {@code element} belongs to the set of elements contained in this {@code Module}
	 * @param element The element whose presence is queried
	 * @return {@code true} if the given element is contained in this {@code Module},
	 *             or {@code false} otherwise
	 */
	@Override
	public boolean isElementOrComponentThereof (Element element) {
		// Check the case of pins and extensions of this module:
		for (Pin pin: pinVector)
			if (pin == element) return true;
		// Components are compared by identity, not with equals.
		if (extensionVector != null)
			for (ModuleExtension extension: extensionVector)
				if (extension == element) return true;

		// Check for further components of this module:
		return super.isElementOrComponentThereof(element);
	}
	
	
	/**********************************************************
	 * Gets the complete description of this {@code Module}.
	 * @return a String with the complete description of this {@code Module}.
	 */
	public String getModuleDescription () {
		int nBits = getElementNBits();
		String moduleTypeDescription = applicationController.getApplicationGui().getModuleDescription(getClass().getSimpleName());
		String moduleDescription = "Module \"" + getName() + "\"";
		String moduleDetails = ", with ID = " + getElementID() + ", width = " + AbstractGui.getNBitsString(nBits);
		// The type is left out when the module name equals its type description. For example, a
		// module named "Adder" of type "Adder" gives: Module "Adder", with ID = ..., width = ...
		return (!getName().equals(moduleTypeDescription))?
				moduleDescription + " of type \"" + moduleTypeDescription + "\"" + moduleDetails
					: moduleDescription + moduleDetails;
	}


	//==========================================================
	// Local methods specially tailored to this {@code Module}.
	
	
	/**********************************************************
	 * Adds to the simulation queue an event whose {@code execute()} method contains the code that must be executed
	 * after a delay of {@code moduleDelay} units
	 * @param nextAction - {@link RunningEvent} whose {@code execute()} method contains the code to be run
	 * @param moduleDelay - Delay of this {@code Module}
	 */
	protected void onTime (RunningEvent nextAction, int moduleDelay) {
		// The parameter hides the moduleDelay field, so the delay passed in is used, not the
		// stored one.
		addEvent(new ModuleEvent(this, moduleDelay, nextAction));
	}

}
