package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleProcessor;
import core.SimulationStatusInformation;

import cynoTor.SimGuiModuleMultiCycleProcessor;

/**
 * General-purpose simulation toolbar intended for {@linkplain SimGuiModuleMultiCycleProcessor
 * processor simulation GUI}.
 * 
 * <p>
 * This toolbar expands the processor simulation toolbar with the following buttons:
 * <ul>
 * <li><em>Step over</em>: executes one instruction/statement, stepping over routines/functions.
 * <li><em>More</em>: shows the additional information panel.
 * </ul>
 */
public class SimulationToolBarMultiCycleProcessor extends SimulationToolBarProcessor {

    /**
     * {@linkplain ToolBarButton button} to step the program execution
     * <em>skipping (as a single step) any nested procedure/call and all the low-level steps</em>.
     * 
     * <p>
     * This button updates its status with the rest of the toolbar by means of the method
     * {@linkplain #updateToolBarStatus(SimulationStatus)}.
     */
    protected AbstractToolBar.ToolBarButton pauseStepOverButton;

    /**
     * {@linkplain ToggleButton button} to show/hide the additional information panel.
     * 
     * @see ToggleButton
     */
    protected AbstractToolBar.ToggleButton moreButton;


    /**
     * Name of the "step over button", that is the button to execute one instruction/statement
     * stepping over routines/functions.
     */
    protected static final String STEP_OVER_BUTTON_NAME = "Over";

    /**
     * Name of the "more-button", that is the button to show/hide the additional information panel.
     */
    protected static final String MORE_BUTTON_NAME = "More";

    /**
     * Tool-tip of {@linkplain #pauseStepOverButton the "step over" instruction}.
     */
    protected static final String STEP_OVER_BUTTON_TOOL_TIP =
        "Execute one instruction/statement (steps over routines/functions)";

    /**
     * Tool-tip of {@linkplain #pauseStepOverButton the "auto step over" instruction}.
     */
    protected static final String AUTO_STEP_OVER_BUTTON_TOOL_TIP =
        "Execute instructions/statements in auto-step (steps over routines/functions)";

    /**
     * Tool-tip of {@linkplain #moreButton the "more" instruction} button which shows/hides the
     * additional information panel.
     */
    protected static final String MORE_BUTTON_TOOL_TIP = "Shows the additional information panel";


    /**
     * Constructor: builds a <tt>SimulationToolBarMultiCycleProcessor</tt> for the specified
     * {@linkplain SimGuiModuleMultiCycleProcessor processor simulation GUI}.
     * 
     * @param gui
     *        The simulation GUI associated with this toolbar.
     */
    public SimulationToolBarMultiCycleProcessor(SimGuiModuleMultiCycleProcessor gui) {
        super(gui);
    }

    /**
     * Initializes the additional components for this specific simulation toolbar.
     * 
     * It expands the parent method by adding, in a new line, the <em>more</em> button.
     * 
     * @see #initMoreButtonToolBarComponents(DynamicGroupLayoutPanel)
     * 
     * @param containerGroup
     *        The dynamic panel defining the toolbar structure.
     */
    @Override
    public void initAddtionalToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        super.initAddtionalToolBarComponents(containerGroup);
        // Go to the next line
        containerGroup.gotoNextLine(5);
        // Add the button to show/hide the additional information panel
        initMoreButtonToolBarComponents(containerGroup);
    }

    /**
     * Initializes the components to pause and step the program execution in this toolbar. It adds a
     * button to execute one step stepping over any subroutine.
     * 
     * <p>
     * The step over button is disabled by default. In any case, see
     * {@linkplain #updateToolBarStatus(SimulationStatus) update}.
     * 
     * @param containerGroup
     *        The panel in which the components must be added.
     * 
     * @see #initAddtionalToolBarComponents(DynamicGroupLayoutPanel)
     */
    @Override
    protected void initPauseStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Call the superclass method
        super.initPauseStepToolBarComponents(containerGroup);

        // Setup the step over button
        pauseStepOverButton =
            new AbstractToolBar.ToolBarButton(STEP_OVER_BUTTON_NAME, "stepOver.png", "stepOverDisabled.png",
                STEP_OVER_BUTTON_TOOL_TIP, false);

        // Add the step over button to its container
        containerGroup.addHorizontalGap(0);
        containerGroup.addComponent(pauseStepOverButton, 40);

        // Add the action listener to the step over button
        pauseStepOverButton.addActionListener(event -> getSimGuiWithToolBar().pauseStepOverAction(event));
    }

    /**
     * Initializes the “More” {@linkplain ToggleButton toggle button} that allows to show/hide the
     * additional information panel of the GUI whereby the simulation is carried out.
     * 
     * <p>
     * Its action is delegated to the {@linkplain SimGuiModuleMultiCycleProcessor GUI}, together with
     * the selection state of the button.
     * 
     * @param containerGroup
     *        The panel in which the components must be added.
     */
    protected void initMoreButtonToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Setup the toggle button to show (or hide) the more panel
        moreButton =
            new AbstractToolBar.ToggleButton(MORE_BUTTON_NAME, "more.png", "more.png", "more-selected.png",
                MORE_BUTTON_TOOL_TIP, true);
        // To grant a “1-click” experience, the component won't catch the input focus
        moreButton.setFocusable(false);

        // Add the button for the more panel
        containerGroup.addComponent(moreButton);

        // Add the listener to the “moreButton”
        moreButton.addActionListener(event -> getSimGuiWithToolBar().moreAction(event, moreButton.isSelected()));
    }

    /**
     * Gets the simulation GUI that is using this toolbar and providing control of a multicycle
     * processor.
     * 
     * <p>
     * It overrides the parent method returning its GUI specific type.
     * 
     * @return The multicycle processor GUI of this toolbar.
     */
    @Override
    public SimGuiModuleMultiCycleProcessor getSimGuiWithToolBar() {
        return (SimGuiModuleMultiCycleProcessor) super.getSimGuiWithToolBar();
    }

    /**
     * Returns the simulation step over button of this toolbar.
     * 
     * <p>
     * The same button, according to its status, manages the instruction (or statement) execution
     * step by step (stepping over subroutines) or pauses the auto-step execution.
     * 
     * @return The simulation step over button.
     */
    public AbstractToolBar.ToolBarButton getPauseStepOverButton() {
        return pauseStepOverButton;
    }

    /**
     * Disables all the components of this simulation toolbar.
     * 
     * It expands the parent method disabling also the step over button.
     */
    @Override
    public void disableAllComponents() {
        super.disableAllComponents();
        pauseStepOverButton.setEnabled(false);
    }

    /**
     * Sets up the pause/step and pause/step over buttons of this toolbar according to the
     * simulation status.
     * 
     * <p>
     * It expands the parent method considering the <em>step over mode</em> and the
     * <em>auto-step mode</em>.
     * 
     * @param status
     *        The current status of the simulation.
     * 
     * @see #setPauseStepButtonToStepMode(String, boolean) setPauseStepButtonToStepMode
     * @see #setPauseStepOverButtonToPauseMode(String, boolean) setPauseStepOverButtonToPauseMode
     */
    @Override
    public void setupPauseStepButton(SimulationStatusInformation.SimulationStatus status) {
        // When stepping in step over mode the step button is disabled,
        // otherwise the parent class method is called
        if (getSimGuiWithToolBar().getBaseModule().isStepOverMode()
            && status == SimulationStatusInformation.SimulationStatus.STEPPING) {
            setPauseStepButtonToStepMode("Execute one instruction/statement", false);
        }
        else {
            super.setupPauseStepButton(status);
        }

        //处理step over按钮
        switch (status) {
            // If the program is not ready, the step over is not available
            case NOT_READY:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
                break;

            case READY:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            case STOPPED:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
                break;
            // The step over is not available while running
            case RUNNING:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
                break;
            // The pause is available only in auto-step over mode
            case STEPPING:
                if (isAutoStep() && getSimGuiWithToolBar().getBaseModule().isStepOverMode()) {
                    setPauseStepOverButtonToPauseMode("Pause program", mayEnableStepComponents());
                }
                else {
                    setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
                }
                break;
            // The step over is not available while waiting
            case WAITING:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
                break;
            case PAUSED:
                setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            default:
                // LCOV_EXCL_START
                break;
                // LCOV_EXCL_STOP
        }
    }

    /**
     * Sets the {@linkplain #pauseStepOverButton pause/step over button} of this toolbar to the
     * step over mode.
     * 
     * @param basicToolTip
     *        The tool-tip of the button, used when not in auto-step mode.
     * 
     * @param enabled
     *        The enabling status of the step over button.
     */
    public void setPauseStepOverButtonToStepOverMode(String basicToolTip, boolean enabled) {
        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        // In auto-step mode, use the auto-step over look
        if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
            basicToolTip = AUTO_STEP_OVER_BUTTON_TOOL_TIP;
            pauseStepOverButton.setup(STEP_OVER_BUTTON_NAME, "autoStepOver.png", "autoStepOverDisabled.png", basicToolTip,
                enabled);
        }
        else {
            // Setup the button according to the status
            pauseStepOverButton.setup(STEP_OVER_BUTTON_NAME, "stepOver.png", "stepOverDisabled.png", basicToolTip,
                enabled);
        }
    }

    /**
     * Sets the {@linkplain #pauseStepOverButton pause/step over button} of this toolbar to the
     * pause mode.
     * 
     * @param basicToolTip
     *        The tool-tip of the button, used when not in auto-step mode.
     * 
     * @param enabled
     *        The enabling status of the pause button.
     */
    public void setPauseStepOverButtonToPauseMode(String basicToolTip, boolean enabled) {
        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        // In auto-step mode, use the auto-step pause look
        if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
            pauseStepOverButton.setup("Pause", "pauseAutoStepOver.png", "pauseAutoStepOverDisabled.png",
                "Pause executing instructions in auto-step", enabled);
        }
        else {
            // Setup the button according to the status
            pauseStepOverButton.setup("Pause", "pauseStepOver.png", "pauseStepOverDisabled.png", basicToolTip, enabled);
        }
    }

}
