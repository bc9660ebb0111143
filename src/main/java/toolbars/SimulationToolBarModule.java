package toolbars;

import core.DynamicGroupLayoutPanel;
import core.SimulationStatusInformation;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import cynoTor.SimGuiModuleToolBar;

/**
 * General-purpose simulation toolbar intended for {@linkplain SimGuiModuleToolBar module
 * simulation GUIs}, providing the pause/step button, and the checkbox for the "master" status.
 * 
 * <p>
 * A simulation toolbar expands a generic simulation toolbar with the following components:
 * <ul>
 * <li><em>Master</em>: Toggles the status of this module in relation to the simulation
 * <i>master</i>, which starts/pauses/stops the other modules.
 * <li><em>Pause</em>: Interrupts the program execution (assuming it reached the RUNNING status).
 * <li><em>Step</em>: Performs one step of the program execution.
 * </ul>
 */
public class SimulationToolBarModule extends SimulationToolBar {

    /**
     * Tool-tip of {@linkplain #masterLabel the checkbox label identifying the <i>master</i> of
     * simulation}.
     */
    public static final String MASTER_TOOL_TIP = "Master: "
        + "starts/pauses/stops the other modules with status "
        + "(editable only when in a standby status: Ready, Stopped, or Not Ready)";

    /**
     * Name of the start button when it works in <em>resume mode</em>, i.e., to resume the program
     * execution after it gets paused.
     */
    protected static final String RESUME_BUTTON_NAME = "Resume";

    /**
     * Name of the {@linkplain #pauseStepButton pause/step button} in <em>pause mode</em>.
     */
    public static final String PAUSE_BUTTON_NAME = "Pause";

    /**
     * Name of the {@linkplain #pauseStepButton pause/step button} in <em>step mode</em>.
     */
    public static final String STEP_BUTTON_NAME = "Step";

    /**
     * Tool-tip of the start button, when this is intended to start the module.
     * 
     * @see #RESTART_BUTTON_TOOL_TIP
     */
    protected static final String START_BUTTON_TOOL_TIP = "Start this module";

    /**
     * Tool-tip of the start button, when this is intended to restart the module.
     */
    protected static final String RESTART_BUTTON_TOOL_TIP = "Restart this module";

    /**
     * {@linkplain TitledBorder Border} defining the simulation toolbar when not suspended.
     * 
     * @see #setSuspended(boolean)
     */
    protected static final TitledBorder SIMULATION_TOOLBAR_BORDER =
        BorderFactory.createTitledBorder("Simulation toolbar");

    /**
     * {@linkplain TitledBorder Border} defining the simulation toolbar when suspended.
     * 
     * @see #setSuspended(boolean)
     */
    protected static final TitledBorder SUSPENDED_BORDER = BorderFactory
        .createTitledBorder(BorderFactory.createLineBorder(Color.RED, 5), "SUSPENDED");

    /**
     * Tool-tip of the {@linkplain #pauseStepButton pause/step button}, when the program can be
     * paused.
     */
    protected static final String PAUSE_BUTTON_TOOL_TIP = "Pause execution";

    /**
     * Tool-tip of the start button, when the program is paused and can be resumed.
     */
    protected static final String RESUME_BUTTON_TOOL_TIP = "Resume this module";

    /**
     * Tool-tip of the {@linkplain #pauseStepButton pause/step button}, when a program can be
     * executed step by step.
     */
    protected static final String STEP_BUTTON_TOOL_TIP = "Execute one step";

    /**
     * {@linkplain ToolBarButton Pause/Step button} that has two modes:
     * <ul>
     * <li><em>pause</em>: when the program {@linkplain SimulationStatus#RUNNING is running} or
     * waiting, its execution can be paused;</li>
     * <li><em>step</em>: one step of the program execution can be performed.</li>
     * </ul>
     * <p>
     * The button name, tool-tip, and image are set according to the current mode.
     * 
     * @see #setupPauseStepButton(SimulationStatusInformation.SimulationStatus)
     */
    protected AbstractToolBar.ToolBarButton pauseStepButton;

    /**
     * Label of {@linkplain #simulationMasterCheckBox checkbox}, indicating the property it enables
     * or disables.
     */
    protected JLabel masterLabel;

    /**
     * Checkbox identifying the main module of a simulation, i.e., the {@link #isMaster current
     * module} is the main one if and only if this checkbox is selected.
     * 
     * @see #changeSimulationMaster(boolean)
     */
    protected JCheckBox simulationMasterCheckBox;

    /**
     * State indicating if the associated module is (<tt>true</tt>) the main module of the
     * simulation or not (<tt>false</tt>). This state corresponds to the
     * {@linkplain #simulationMasterCheckBox master checkbox selection}.
     * 
     * @see #getSimulationMasterCheckBox()
     * @see #setSimulationMasterSelected(boolean)
     */
    protected boolean isMaster;



    /**
     * Tool-tip of the {@linkplain #pauseStepButton pause/step button} in pause mode.
     */
    protected String pauseButtonToolTip;

    /**
     * Tool-tip of the start button in resume mode, used to resume the associated module execution.
     */
    protected String resumeButtonToolTip;

    /**
     * Tool-tip of the {@linkplain #pauseStepButton pause/step button} in step mode.
     */
    protected String stepButtonToolTip;


    /**
     * Constructor: builds a <tt>SimulationToolBarModule</tt> for the specified
     * {@linkplain SimGuiModuleToolBar module simulation GUI}.
     * 
     * @param gui
     *        The simulation GUI associated with this toolbar.
     * @param startToolTip
     *        The tool-tip of the starting button.
     * @param restartToolTip
     *        The tool-tip of the restarting button.
     * @param stopToolTip
     *        The tool-tip of the stopping button.
     * @param resetToolTip
     *        The tool-tip of the resetting button.
     * @param stepToolTip
     *        The tool-tip of the step button.
     * @param pauseToolTip
     *        The tool-tip of the pause button.
     * @param resumeToolTip
     *        The tool-tip of the resume button.
     */
    public SimulationToolBarModule(SimGuiModuleToolBar gui, String startToolTip, String restartToolTip, String stopToolTip,
        String resetToolTip, String stepToolTip, String pauseToolTip, String resumeToolTip) {

        // Runs before the tool-tip fields below are assigned, so anything the parent constructor
        // does cannot see the step, pause or resume tool-tips yet.
        super(gui, startToolTip, restartToolTip, stopToolTip, resetToolTip);

        // Set the tool-tips before building the components that use them
        stepButtonToolTip = stepToolTip;
        pauseButtonToolTip = pauseToolTip;
        resumeButtonToolTip = resumeToolTip;

        // Declare the layout constraints for the toolbar components
        DynamicGroupLayoutPanel mainToolBarPanel = new DynamicGroupLayoutPanel(false, true, false);
        // Init the toolbar components
        initToolBarComponents(mainToolBarPanel);
        // Fill the toolbar
        addComponent(mainToolBarPanel);
    }

    /**
     * Initializes all the components of this toolbar, in two lines.
     * 
     * @param containerGroup
     *        The dynamic layout panel container classifying the components and defining the toolbar
     *        structure.
     * 
     * @see #initToolBarComponentsFirstLine(DynamicGroupLayoutPanel)
     * @see #initToolBarComponentsSecondLine(DynamicGroupLayoutPanel)
     */
    protected void initToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Setup the toolbar specific information
        SUSPENDED_BORDER.setTitleColor(Color.RED);

        // Initialize the first line components
        initToolBarComponentsFirstLine(containerGroup);
        // Everything added before this call goes in the first line and everything after it in the
        // second, so the two init methods must stay in this order.
        containerGroup.gotoNextLine(5);

        // Initialize the second line components
        initToolBarComponentsSecondLine(containerGroup);
    }

    /**
     * Initializes the components of this toolbar sitting in its <em>first</em> line.
     * 
     * @param containerGroup
     *        The group of the toolbar where the components must be added.
     * 
     * @see #initToolBarComponents(DynamicGroupLayoutPanel)
     * @see #initToolBarComponentsSecondLine(DynamicGroupLayoutPanel)
     */
    protected void initToolBarComponentsFirstLine(DynamicGroupLayoutPanel containerGroup) {
        // Init the toolbar components
        initStatusAndStartToolBarComponents(containerGroup,
            getSimGuiWithToolBar().getBaseModule().getSimulationStatus());
        // The call order is the order in which the first-line components are added to the panel.
        initPauseStepToolBarComponents(containerGroup);
        initStopAndResetToolBarComponents(containerGroup);
    }

    /**
     * Initializes the components of this toolbar sitting in its <em>second</em> line.
     * 
     * <p>
     * It adds the auto-start components and the simulation master components.
     * 
     * @param containerGroup
     *        The group of the toolbar where the components must be added.
     * 
     * @see #initToolBarComponents(DynamicGroupLayoutPanel)
     * @see #initToolBarComponentsFirstLine(DynamicGroupLayoutPanel)
     */
    protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {
        // Init the toolbar components
        initAutoStartToolBarComponents(containerGroup, getSimGuiWithToolBar().getBaseModule().isAutoStart());
        // Divides the auto-start group from the master group.
        containerGroup.addHorizontalSeparator();
        // The master label and checkbox stay null until this runs; updateToolBarStatus and
        // disableAllComponents dereference them without a check.
        initSimulationMasterToolBarComponents(containerGroup,
            getSimGuiWithToolBar().getBaseModule().isSimulationMaster());
    }

    /**
     * Initializes the pause/step button of this toolbar.
     * 
     * It is disabled by default. In any case, see
     * {@linkplain #updateToolBarStatus(SimulationStatus) update}.
     * 
     * @param containerGroup
     *        The panel in which the components must be added.
     * 
     * @see #initToolBarComponents(DynamicGroupLayoutPanel)
     */
    protected void initPauseStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Setup the pause/step button in step mode
        pauseStepButton = new AbstractToolBar.ToolBarButton(STEP_BUTTON_NAME, "step.png", "stepDisabled.png",
            stepButtonToolTip, false);


        // Add the pause/step button to its container
        containerGroup.addComponent(pauseStepButton, 40);

        // Add the action listener to the pause/step button
        pauseStepButton.addActionListener(event -> getSimGuiWithToolBar().pauseStepAction(event));
    }

    /**
     * Initializes the components controlling the master status of the module related with this
     * toolbar.
     * 
     * A checkbox allows to establish if the module is the main module; its changes update the
     * {@linkplain #isMaster master state} and are checked by
     * {@linkplain #checkToolBarChanges() checkToolBarChanges}.
     * 
     * @param containerGroup
     *        The group of this toolbar where the components must be added.
     * @param master
     *        The current status of the simulation master.
     */
    protected void initSimulationMasterToolBarComponents(DynamicGroupLayoutPanel containerGroup, boolean master) {
        // Setup the label of the simulation master checkbox
        masterLabel = new JLabel("Simulation master");
        // Must be set before the checkbox is built, because the checkbox copies this tool-tip from
        // the label.
        masterLabel.setToolTipText(MASTER_TOOL_TIP);

        // Add the master label to the container
        containerGroup.addComponent(masterLabel);
        // Horizontal separator to the master checkbox
        containerGroup.addHorizontalGap(5);

        // Setup the master checkbox
        simulationMasterCheckBox = new JCheckBox();
        // Initialize according to the "master" state of this module
        simulationMasterCheckBox.setSelected(master);
        // Kept in step by hand: the listener is not attached yet, and JCheckBox.setSelected does
        // not fire an ActionEvent anyway.
        isMaster = master;
        // The check box has the same tool-tip of the label
        simulationMasterCheckBox.setToolTipText(masterLabel.getToolTipText());
        // Handler: listens on user requests to change the module simulation
        // master respect to other modules
        simulationMasterCheckBox.addActionListener(event -> {
            // Only user clicks reach this, since programmatic setSelected fires no ActionEvent;
            // setSimulationMasterSelected therefore updates isMaster itself and skips the change
            // check.
            isMaster = simulationMasterCheckBox.isSelected();
            checkToolBarChanges();
        });

        // Add the master checkbox to the container
        containerGroup.addComponent(simulationMasterCheckBox);
    }

    /**
     * Gets the simulation GUI that is using this toolbar.
     * 
     * <p>
     * It overrides the parent method returning its GUI specific type.
     * 
     * @return The GUI of this toolbar.
     */
    @Override
    public SimGuiModuleToolBar getSimGuiWithToolBar() {
        // The constructor accepts only a SimGuiModuleToolBar, which is what it hands to the
        // parent; subclasses narrow the type again in the same way.
        return (SimGuiModuleToolBar) super.getSimGuiWithToolBar();
    }

    /**
     * Returns the pause/step button of this toolbar.
     * 
     * @return The simulation pause/step button.
     */
    public AbstractToolBar.ToolBarButton getPauseStepButton() {
        return pauseStepButton;
    }

    /**
     * Returns the “simulation is master” checkbox indicating that the module related with this
     * toolbar is the main module of the simulation.
     * 
     * @return This module's checkbox for the simulation master status.
     */
    public JCheckBox getSimulationMasterCheckBox() {
        return simulationMasterCheckBox;
    }

    /**
     * Updates the statuses of all the components of this simulation toolbar, for the specified
     * simulation status.
     * 
     * <p>
     * It expands the parent method updating the master components and the pause/step button
     * according to the specified status.
     * 
     * @param status
     *        The current status of the simulation.
     */
    @Override
    public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {
        // The parent's components are updated first; what follows touches only the components and
        // module state handled by this class.
        super.updateToolBarStatus(status);

        // The master checkbox can be altered by the user only in a standby status
        masterLabel.setEnabled(getSimGuiWithToolBar().isStandby());
        // Only editability changes here; the selection and isMaster stay as they are, so a master
        // set before running remains set while running.
        simulationMasterCheckBox.setEnabled(getSimGuiWithToolBar().isStandby());

        // The single-step mode is removed unless the module is stepping
        if (status != SimulationStatusInformation.SimulationStatus.STEPPING) {
            // Remove the single-step setting if it was selected
            getSimGuiWithToolBar().getBaseModule().setSingleStepMode(false);
        }

        // Setup the button according to the status (with a virtual-dispatch
        // method to perform this action in subclasses)
        setupPauseStepButton(status);
    }

    /**
     * Disables all the components of this simulation toolbar during a “suspension” period.
     * 
     * It expands the parent method, disabling:
     * <ul>
     * <li>the pause/step button;
     * <li>the master label and checkbox.
     * </ul>
     */
    @Override
    public void disableAllComponents() {
        // Everything is disabled no matter what the status is; setSuspended(false) brings back the
        // status-dependent states through updateToolBarStatus.
        super.disableAllComponents();
        pauseStepButton.setEnabled(false);
        // Master label/checkbox
        masterLabel.setEnabled(false);
        simulationMasterCheckBox.setEnabled(false);
    }

    /**
     * Puts this toolbar in the “suspension” state or restores it.
     * 
     * <p>
     * When suspended, the border is changed and all the components are disabled; otherwise the
     * normal border is set and the toolbar is updated according to the current module status.
     * 
     * @param suspend
     *        {@code true} if the toolbar should be put in “suspension” state; {@code false} to
     *        restore the normal status.
     * 
     * @see #disableAllComponents()
     */
    public void setSuspended(boolean suspend) {
        // Set up the proper border of the toolbar
        setBorder(suspend ? SUSPENDED_BORDER : SIMULATION_TOOLBAR_BORDER);
        // If the toolbar is put in “suspend” state disable all the components;
        // otherwise apply to the components the state related with the current
        // status
        if (suspend) {
            // During suspension the status is not tracked, so the button modes and tool-tips shown
            // before suspension are left untouched; only their enabling is removed.
            disableAllComponents();
        }
        else {
            // Rebuilt from the module's current status rather than from anything saved, so status
            // changes that happened while suspended are taken into account.
            updateToolBarStatus(getSimGuiWithToolBar().getBaseModule().getSimulationStatus());
        }
    }

    /**
     * Sets up the pause/step button according to the simulation status.
     * 
     * <p>
     * This method is used by {@linkplain #updateToolBarStatus(SimulationStatus)}.
     * 
     * @param status
     *        The current status of the simulation.
     * 
     * @see #setPauseStepButtonToStepMode(String, boolean) setPauseStepButtonToStepMode
     * @see #setPauseStepButtonToPauseMode(String, boolean) setPauseStepButtonToPauseMode
     */
    public void setupPauseStepButton(SimulationStatusInformation.SimulationStatus status) {
        // A null status makes this switch throw a NullPointerException, so callers must always
        // pass a real status.
        switch (status) {
            // If the program is not ready, the pause and the step are not available
            case NOT_READY:
                // Step mode is shown even when nothing can be done, so the button never stays in
                // pause mode outside RUNNING and WAITING.
                setPauseStepButtonToStepMode(stepButtonToolTip, false);
                break;

            // Step from READY is allowed only when mayEnableStepComponents agrees; with an
            // external clock this gives a disabled step button.
            case READY:
                setPauseStepButtonToStepMode(stepButtonToolTip, mayEnableStepComponents());
                break;
            // STOPPED is a standby status like READY, but here the step stays disabled whatever
            // mayEnableStepComponents returns.
            case STOPPED:
                setPauseStepButtonToStepMode(stepButtonToolTip, false);
                break;
            // The pause is available, the step is not
            case RUNNING:
                // mayEnableStepComponents also controls the pause button, so when it returns false
                // the running module cannot be paused from this button.
                setPauseStepButtonToPauseMode(pauseButtonToolTip, mayEnableStepComponents());
                break;
            // Neither the pause nor the step is available
            case STEPPING:
                // Paired with setupStartButton, which shows resume mode disabled in STEPPING; both
                // buttons stay inactive until the step finishes.
                setPauseStepButtonToStepMode(stepButtonToolTip, false);
                break;
            // WAITING behaves exactly like RUNNING: pause mode, enabled only when
            // mayEnableStepComponents allows it.
            case WAITING:
                setPauseStepButtonToPauseMode(pauseButtonToolTip, mayEnableStepComponents());
                break;
            // The pause is not available, the step is
            case PAUSED:
                // While PAUSED, step is offered next to the resume mode that setupStartButton
                // enables for this status.
                setPauseStepButtonToStepMode(stepButtonToolTip, mayEnableStepComponents());
                break;
            // Every status handled above returns before this point; a new status constant would
            // leave the button in whatever mode it had.
            default:
                // LCOV_EXCL_START
                break;
                // LCOV_EXCL_STOP
        }
    }

    /**
     * Flag indicating if the step should be enabled or disabled. For the parent implementation, the
     * flag is always enabled.
     * 
     * @return {@code true} if the step should be enabled; {@code false} otherwise.
     * 
     * @see #setupPauseStepButton(SimulationStatusInformation.SimulationStatus)
     */
    public boolean mayEnableStepComponents() {
        // Called on every setupPauseStepButton call, so an override is read again on each status
        // update instead of once at construction.
        return true;
    }

    /**
     * Sets the {@linkplain #pauseStepButton pause/step button} of this toolbar to the
     * <em>Step mode</em>, updating its name, icon, and tool-tip.
     * 
     * @param basicToolTip
     *        The tool-tip of the button.
     * 
     * @param enabled
     *        The enabling status of the “step” button.
     */
    public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
        // Setup the button according to the status
        pauseStepButton.setup(STEP_BUTTON_NAME, "step.png", "stepDisabled.png", basicToolTip, enabled);
    }

    /**
     * Sets the {@linkplain #pauseStepButton pause/step button} of this toolbar to the
     * <em>Pause mode</em>, updating its name, icon, and tool-tip.
     * 
     * @param basicToolTip
     *        The tool-tip of the button.
     * 
     * @param enabled
     *        The enabling status of the “pause” button.
     */
    public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
        // Setup the button according to the status
        pauseStepButton.setup(PAUSE_BUTTON_NAME, "pause.png", "pauseDisabled.png", basicToolTip, enabled);
    }

    /**
     * {@inheritDoc}.
     * 
     * <p>
     * If the module is paused the button switches to the enabled <em>resume mode</em>; if it is
     * stepping, to the disabled <em>resume mode</em>; otherwise the parent method is called.
     * 
     * @see #setStartButtonToResumeMode(String, boolean) setStartButtonToResumeMode
     */
    @Override
    public void setupStartButton(SimulationStatusInformation.SimulationStatus status) {
        // In the paused status, it makes possible to resume the source program
        if (status == SimulationStatusInformation.SimulationStatus.PAUSED) {
            // Only PAUSED gets an enabled resume button; the start button's other modes come from
            // the parent.
            setStartButtonToResumeMode(resumeButtonToolTip, true);
        }
        // Resume mode must be disabled when stepping
        else if (status == SimulationStatusInformation.SimulationStatus.STEPPING) {
            // Resume mode is still shown so the button keeps its resume identity during a single
            // step, but it cannot be pressed.
            setStartButtonToResumeMode(resumeButtonToolTip, false);
        }
        else {
            // Every status other than PAUSED and STEPPING uses the parent's start or restart mode.
            super.setupStartButton(status);
        }
    }

    /**
     * Sets the start button of this toolbar to the <em>Resume mode</em>, updating its name, icon,
     * and tool-tip.
     * 
     * @param toolTip
     *        The tool-tip of the button.
     * 
     * @param enabled
     *        The enabling status of the “resume” button.
     */
    public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
        // Setup the button according to the status
        startButton.setup(RESUME_BUTTON_NAME, "resume.png", "resumeDisabled.png", toolTip, enabled);
    }

    /**
     * Returns the simulation master state of the module associated with this toolbar.
     * 
     * <p>
     * <strong>Warning</strong>: this method does not check if the module is really the master of
     * the simulation.
     * 
     * @return The associated module's simulation master state within its simulation.
     * 
     * @see #isMaster
     * @see #changeSimulationMaster(boolean)
     * @see #setSimulationMasterSelected(boolean)
     */
    public boolean isSimulationMaster() {
        // Returns the field, not the checkbox state; the listener and setSimulationMasterSelected
        // keep the two equal.
        return isMaster;
    }

    /**
     * Sets the simulation master state of the module associated with this toolbar, and selects the
     * associated checkbox accordingly.
     * 
     * <p>
     * <strong>Warning</strong>: this method does not check the toolbar changes.
     * 
     * @param master
     *        True if the associated module should become the simulation <em>master</em>.
     * 
     * @see #isMaster
     * @see #getSimulationMasterCheckBox()
     * @see #changeSimulationMaster(boolean)
     */
    public void setSimulationMasterSelected(boolean master) {
        // Simply update the state "master" of this module
        isMaster = master;
        // Setup its checkbox: it may not be defined yet
        if (simulationMasterCheckBox != null) {
            // When the checkbox does not exist yet, only the field changes, and
            // initSimulationMasterToolBarComponents later overwrites it with its own argument.
            // setSelected fires no ActionEvent here, so no change check runs.
            simulationMasterCheckBox.setSelected(master);
        }
    }

    /**
     * Changes the simulation master state of the module associated with this toolbar, then checks
     * the toolbar changes.
     * 
     * @param master
     *        True if the associated module should become the simulation <em>master</em>.
     * 
     * @see #isMaster
     * @see #getSimulationMasterCheckBox()
     * @see #setSimulationMasterSelected(boolean)
     * @see #checkToolBarChanges()
     */
    public void changeSimulationMaster(boolean master) {
        // First setup this toolbar master checkbox
        setSimulationMasterSelected(master);
        // Then checks the changes
        checkToolBarChanges();
    }

}
