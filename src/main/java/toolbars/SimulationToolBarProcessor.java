/*
 * Builds the processor simulation toolbar on top of the external-clock toolbar base. It adds
 * source and binary loading buttons, breakpoint controls, an auto-step speed selector, a clock
 * toggle and a refresh toggle. The overridden first- and second-line initializers extend the base
 * layout, and the constructor then appends a separate panel that holds the refresh toggle. On each
 * status change, updateToolBarStatus and setupPauseStepButton map the SimulationStatus to enabled
 * states. The pause/step button's icon and tooltip are then chosen from the auto-step selection
 * and the clock toggle. The ignoreBreakpoints flag mirrors the check box and is exposed through
 * shouldIgnoreBreakpoints.
 */
package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleProcessor;
import core.SimulationStatusInformation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import cynoTor.SimGuiModuleProcessor;

public class SimulationToolBarProcessor extends SimulationToolBarModuleWithExternalClock {

    protected static final String AUTO_STEP_BUTTON_NAME = "Auto";

    protected static final String START_PROGRAM_BUTTON_TOOL_TIP = "Start program";

    protected static final String RESTART_PROGRAM_BUTTON_TOOL_TIP = "Restart program";

    protected static final String RESUME_PROGRAM_BUTTON_TOOL_TIP = "Resume program";

    protected static final String STEP_INSTRUCTION_BUTTON_TOOL_TIP = "Execute one instruction/statement";

    protected static final String AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP =
            "Execute instructions/statements in auto-step (enters routines/functions)";

    protected static final String PAUSE_AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP = "Pause executing instructions in auto-step";

    protected static final String PAUSE_PROGRAM_BUTTON_TOOL_TIP = "Pause program";

    protected static final String STOP_PROGRAM_BUTTON_TOOL_TIP = "Stop program";

    protected static final String RESET_PROCESSOR_BUTTON_TOOL_TIP = "Reset processor";

    protected static final String STEP_CLOCK_BUTTON_TOOL_TIP = "Execute one processor clock cycle";

    /**
     * Public tooltips, readable outside this class, as opposed to the protected ones above.
     */
    public static final String AUTO_STEP_TOOL_TIP = "Define the speed of the auto step";

    public static final String DELETE_BREAKPOINTS_TOOL_TIP = "Delete all breakpoints";

    public static final String BREAKPOINTS_ENABLED_TOOL_TIP = "Enable or disable the breakpoints defined";

    public static final String LOAD_SOURCE_TOOL_TIP = "Load source program";

    public static final String RELOAD_TOOL_TIP = "Reload program";

    public static final String LOAD_BIN_TOOL_TIP = "Load binary code";

    public static final String CHECK_SOURCE_TOOL_TIP = "Check source program for errors";

    /**
     * Display names for the speed selector; AutoStepSpeeds.toString returns them, so they are what
     * the combo box shows.
     */
    private static final String NO_AUTO_STEP_NAME = "None";

    private static final String VERY_SLOW_AUTO_STEP_NAME = "Very slow";

    private static final String SLOW_AUTO_STEP_NAME = "Slow";

    private static final String FAST_AUTO_STEP_NAME = "Fast";

    private static final String FASTER_AUTO_STEP_NAME = "Faster";

    private static final String VERY_FAST_AUTO_STEP_NAME = "Very fast";

    protected static final String REFRESH_BUTTON_NAME = "Refresh";

    protected static final String REFRESH_BUTTON_TOOL_TIP = "If pressed, periodically refreshes the information on " +
            "this processor";

    protected ToolBarButton loadSourceButton, reloadButton, loadBinButton, checkSourceButton;

    /**
     * When selected, stepping advances one processor clock cycle instead of one instruction; see
     * isStepClockByClock and setPauseStepButtonToStepMode.
     */
    protected ToggleButton clockButton;

    protected JLabel autoStepLabel;

    protected JComboBox<AutoStepSpeeds> autoStepComboBox;

    protected ToolBarButton deleteAllBreakpointsButton;

    protected JLabel ignoreBreakpointsLabel;

    protected JCheckBox ignoreBreakpointsCheckBox;

    /**
     * Mirrors ignoreBreakpointsCheckBox; its listener updates it and shouldIgnoreBreakpoints reads
     * it.
     */
    protected boolean ignoreBreakpoints;

    protected ToggleButton refreshButton;

    /**
     * Each speed pairs a display name with an auto-step period in milliseconds. A period of 0
     * means auto-step is off, which isAutoStep relies on.
     */
    public enum AutoStepSpeeds {

        /**
         * Declaration order is the order shown in the combo box. VERY_FAST_AUTO_STEP steps every
         * 150 ms; VERY_SLOW_AUTO_STEP steps every 2000 ms.
         */
        NO_AUTO_STEP(NO_AUTO_STEP_NAME, 0), VERY_SLOW_AUTO_STEP(VERY_SLOW_AUTO_STEP_NAME, 2000),
        SLOW_AUTO_STEP(SLOW_AUTO_STEP_NAME, 1000), FAST_AUTO_STEP(FAST_AUTO_STEP_NAME, 500),
        FASTER_AUTO_STEP(FASTER_AUTO_STEP_NAME, 300), VERY_FAST_AUTO_STEP(VERY_FAST_AUTO_STEP_NAME, 150);

        private String autoStepName;

        private int periodMillis;

        AutoStepSpeeds(String name, int period) {
            autoStepName = name;
            periodMillis = period;
        }

        public String getAutoStepName() {
            return autoStepName;
        }

        public int getPeriodMillis() {
            return periodMillis;
        }

        /**
         * The combo box renders items with toString, so this yields the readable name rather than
         * the constant name.
         */
        @Override
        public String toString() {
            return autoStepName;
        }

    }

    /**
     * The base constructor receives the tooltip texts for its shared buttons. The extra panel
     * holding the refresh toggle is built and added only after the base toolbar is constructed.
     */
    public SimulationToolBarProcessor(SimGuiModuleProcessor gui) {
        super(gui, START_PROGRAM_BUTTON_TOOL_TIP, RESTART_PROGRAM_BUTTON_TOOL_TIP, STOP_PROGRAM_BUTTON_TOOL_TIP,
                RESET_PROCESSOR_BUTTON_TOOL_TIP, STEP_INSTRUCTION_BUTTON_TOOL_TIP, PAUSE_PROGRAM_BUTTON_TOOL_TIP,
                RESUME_PROGRAM_BUTTON_TOOL_TIP);
        DynamicGroupLayoutPanel additionalToolBarPanel = new DynamicGroupLayoutPanel(true, true, false);
        initAddtionalToolBarComponents(additionalToolBarPanel);
        addComponent(additionalToolBarPanel);
    }

    /**
     * The first line adds, in order: the base components, a 10 px gap, the four program buttons, a
     * 15 px gap and the delete-breakpoints button.
     */
    @Override
    protected void initToolBarComponentsFirstLine(DynamicGroupLayoutPanel containerGroup) {
        super.initToolBarComponentsFirstLine(containerGroup);
        containerGroup.addHorizontalGap(10);
        initProgramButtonsToolBarComponents(containerGroup);
        containerGroup.addHorizontalGap(15);
        initDeleteAllBreakPointsToolBarComponents(containerGroup);
    }

    /**
     * The second line puts separators between the base components, the auto-step selector and the
     * ignore-breakpoints check box.
     */
    @Override
    protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {
        super.initToolBarComponentsSecondLine(containerGroup);
        containerGroup.addHorizontalSeparator();
        initAutoStepToolBarComponents(containerGroup);
        containerGroup.addHorizontalSeparator();
        initIgnoreBreakPointsToolBarComponents(containerGroup);
    }

    /**
     * Creates the four code buttons spaced 5 px apart. Each listener forwards the event to the
     * matching action on the GUI. Their enabled state is later driven by setCodeButtonsEnable.
     */
    protected void initProgramButtonsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        loadSourceButton = new ToolBarButton("Load source", "loadAsm.png", "loadAsmDisabled.png",
                LOAD_SOURCE_TOOL_TIP, false);
        reloadButton = new ToolBarButton("Reload", "reload.png", "reloadDisabled.png", RELOAD_TOOL_TIP, false);
        loadBinButton = new ToolBarButton("Load bin", "loadBin.png", "loadBinDisabled.png",
                LOAD_BIN_TOOL_TIP, false);
        checkSourceButton = new ToolBarButton("Check source", "checkAsm.png", "checkAsmDisabled.png",
                CHECK_SOURCE_TOOL_TIP, false);
        containerGroup.addComponent(loadSourceButton);
        containerGroup.addHorizontalGap(5);
        containerGroup.addComponent(reloadButton);
        containerGroup.addHorizontalGap(5);
        containerGroup.addComponent(loadBinButton);
        containerGroup.addHorizontalGap(5);
        containerGroup.addComponent(checkSourceButton);
        loadSourceButton.addActionListener(event -> getSimGuiWithToolBar().loadSourceAction(event));
        reloadButton.addActionListener(event -> getSimGuiWithToolBar().reloadAction(event));
        loadBinButton.addActionListener(event -> getSimGuiWithToolBar().loadBinAction(event));
        checkSourceButton.addActionListener(event -> getSimGuiWithToolBar().checkSourceAction(event));
        // The clock toggle is created here but not added to containerGroup by this method. Its
        // enabled and selected state is set in updateToolBarStatus.
        clockButton = new ToggleButton("Clock", "clockOn.png", "clockOnDisabled.png",
                "clockOff.png", "Enable/Disable the internal clock", false);
    }

    protected void initAutoStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        autoStepLabel = new JLabel("Auto step");
        autoStepLabel.setToolTipText(AUTO_STEP_TOOL_TIP);
        containerGroup.addComponent(autoStepLabel);
        containerGroup.addHorizontalGap(5);
        // A JComboBox built from an array selects its first item, so auto-step starts as
        // NO_AUTO_STEP (off).
        autoStepComboBox = new JComboBox<>(AutoStepSpeeds.values());
        ((JLabel)autoStepComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        autoStepComboBox.setToolTipText(autoStepLabel.getToolTipText());
        // The visible row count equals the number of speeds (six), so the popup lists them all
        // without a scroll bar.
        autoStepComboBox.setMaximumRowCount(autoStepComboBox.getItemCount());
        // Changing the speed re-runs setupPauseStepButton with the current status. This makes the
        // pause/step button switch between plain-step and auto-step look at once.
        autoStepComboBox.addActionListener(event -> {
            ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
            setupPauseStepButton(module.getSimulationStatus());
        });
        containerGroup.addComponent(autoStepComboBox);
    }

    protected void initDeleteAllBreakPointsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        deleteAllBreakpointsButton =
                new ToolBarButton("Delete breakpoints", "deleteBreakpoints.png", "deleteBreakpointsDisabled.png",
                        DELETE_BREAKPOINTS_TOOL_TIP, true);
        // Starts disabled; checkEnableBreakpointComponents turns it on once the module reports
        // breakpoints.
        deleteAllBreakpointsButton.setEnabled(false);
        deleteAllBreakpointsButton.addActionListener(event -> {
            // Only OK_OPTION deletes; Cancel or closing the dialog leaves the breakpoints intact.
            // After deletion, the breakpoint controls are re-evaluated against the module.
            int userChoice = JOptionPane.showConfirmDialog(getSimGuiWithToolBar(),
                    "Are you sure to delete all breakpoints?", "Warning", JOptionPane.OK_CANCEL_OPTION);
            if(userChoice == JOptionPane.OK_OPTION) {
                getSimGuiWithToolBar().deleteAllBreakpoints();
                checkEnableBreakpointComponents();
            }
        });
        containerGroup.addComponent(deleteAllBreakpointsButton);
    }

    protected void initIgnoreBreakPointsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        ignoreBreakpointsLabel = new JLabel("Ignore breakpoints");
        ignoreBreakpointsLabel.setToolTipText(BREAKPOINTS_ENABLED_TOOL_TIP);
        // The label and check box start disabled, like the delete button, and are enabled together
        // by checkEnableBreakpointComponents.
        ignoreBreakpointsLabel.setEnabled(false);
        containerGroup.addComponent(ignoreBreakpointsLabel);
        containerGroup.addHorizontalGap(5);
        ignoreBreakpointsCheckBox = new JCheckBox();
        ignoreBreakpointsCheckBox.setSelected(false);
        ignoreBreakpointsCheckBox.setEnabled(false);
        ignoreBreakpointsCheckBox.setToolTipText(ignoreBreakpointsLabel.getToolTipText());
        // Copies the box's state into ignoreBreakpoints, then refreshes the program table so its
        // breakpoint display reflects the change.
        ignoreBreakpointsCheckBox.addActionListener(event -> {
            ignoreBreakpoints = ignoreBreakpointsCheckBox.isSelected();
            getSimGuiWithToolBar().getProgramTable().refresh();
        });
        containerGroup.addComponent(ignoreBreakpointsCheckBox);
        // Keeps the flag consistent with the unselected check box.
        ignoreBreakpoints = false;
    }

    public void initAddtionalToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        initRefreshButtonToolBarComponents(containerGroup);
    }

    /**
     * The refresh toggle is not focusable, so clicking it leaves keyboard focus where it was. Its
     * listener passes the current selection so the GUI knows whether periodic refreshing is on or
     * off.
     */
    protected void initRefreshButtonToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        refreshButton = new ToggleButton(REFRESH_BUTTON_NAME, "refresh.png", "refresh-disabled.png",
                "refresh-selected.png", REFRESH_BUTTON_TOOL_TIP, true);
        refreshButton.setFocusable(false);
        containerGroup.addComponent(refreshButton);
        refreshButton.addActionListener(event -> getSimGuiWithToolBar().
                refreshAction(event, refreshButton.isSelected()));
    }

    /**
     * Narrows the return type. The cast holds because the constructor only accepts a
     * SimGuiModuleProcessor.
     */
    @Override
    public SimGuiModuleProcessor getSimGuiWithToolBar() {
        return (SimGuiModuleProcessor)super.getSimGuiWithToolBar();
    }

    /**
     * A null selection is treated as period 0, the same as NO_AUTO_STEP.
     */
    public int getSelectedAutoStepPeriodMillis() {
        AutoStepSpeeds selectedAutoStepSpeed = (AutoStepSpeeds)autoStepComboBox.getSelectedItem();
        return selectedAutoStepSpeed != null ? selectedAutoStepSpeed.getPeriodMillis() : 0;
    }

    /**
     * For example, "Slow" gives 1000 > 0, so this is true; "None" gives 0, so it is false.
     */
    public boolean isAutoStep() {
        return getSelectedAutoStepPeriodMillis() > 0;
    }

    /**
     * The delete button, label and check box share one enabled state, taken from whether the
     * module currently has any breakpoints.
     */
    public void checkEnableBreakpointComponents() {
        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        boolean enabled = module.areThereAnyBreakpoints();
        deleteAllBreakpointsButton.setEnabled(enabled);
        ignoreBreakpointsLabel.setEnabled(enabled);
        ignoreBreakpointsCheckBox.setEnabled(enabled);
    }

    public boolean shouldIgnoreBreakpoints() {
        return ignoreBreakpoints;
    }

    public ToolBarButton getCheckAsmButton() {
        return checkSourceButton;
    }

    public ToolBarButton getLoadBinButton() {
        return loadBinButton;
    }

    public ToolBarButton getLoadAsmButton() {
        return loadSourceButton;
    }

    public ToolBarButton getReloadButton() {
        return reloadButton;
    }

    public ToggleButton getClockButton() {
        return clockButton;
    }

    public boolean isStepClockByClock() {
        return clockButton.isSelected();
    }

    /**
     * Enables or disables the four load/reload/check buttons as a group.
     */
    protected void setCodeButtonsEnable(boolean enabled) {
        loadSourceButton.setEnabled(enabled);
        reloadButton.setEnabled(enabled);
        loadBinButton.setEnabled(enabled);
        checkSourceButton.setEnabled(enabled);
    }

    /**
     * After the base update, the speed selector is usable only while the module is paused or ready
     * and clock-by-clock stepping is off. The switch then sets the code buttons and clock toggle
     * for each status.
     */
    @Override
    public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {
        super.updateToolBarStatus(status);
        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        boolean autoStepEnabled = (module.isPaused() || module.isReady()) && !isStepClockByClock();
        autoStepLabel.setEnabled(autoStepEnabled);
        autoStepComboBox.setEnabled(autoStepEnabled);
        switch (status) {
            case NOT_READY:
                // When not ready, the code buttons stay off if the base says all buttons are
                // disabled, and otherwise follow the validity of program memory.
                setCodeButtonsEnable(!shouldDisableAllButtons() && module.isProgramMemoryValid());
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case READY:
                setCodeButtonsEnable(true);
                // The internal clock toggle is offered only when the module's current clock is not
                // external.
                clockButton.setEnabled(!getSimGuiWithToolBar().getBaseModule().isCurrentClockExternal());
                clockButton.setSelected(false);
                break;
            case STOPPED:
                setCodeButtonsEnable(true);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case RUNNING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case STEPPING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case WAITING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            // Unlike the other statuses, PAUSED does not clear the clock toggle, so a selected
            // clock-by-clock mode survives a pause. It is cleared once the module leaves the
            // paused state.
            case PAUSED:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(!getSimGuiWithToolBar().getBaseModule().isCurrentClockExternal());
                break;
            default:
                // Nothing to do
        }
    }

    /**
     * Extends the base disable with everything this class adds. The clock and refresh toggles are
     * not touched here.
     */
    @Override
    public void disableAllComponents() {
        super.disableAllComponents();
        setCodeButtonsEnable(false);
        autoStepLabel.setEnabled(false);
        autoStepComboBox.setEnabled(false);
        deleteAllBreakpointsButton.setEnabled(false);
        ignoreBreakpointsLabel.setEnabled(false);
        ignoreBreakpointsCheckBox.setEnabled(false);
    }

    /**
     * The button is in step mode when idle or paused and in pause mode while execution proceeds.
     * STOPPED shows a disabled pause button.
     */
    @Override
    public void setupPauseStepButton(SimulationStatusInformation.SimulationStatus status) {
        switch (status) {
            case NOT_READY:
                setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, false);
                break;
            case READY:
                setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            case STOPPED:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, false);
                break;
            case RUNNING:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            case STEPPING:
                // While stepping, auto-step shows an enabled pause so the user can halt it. A
                // single manual step shows a disabled step button until the step finishes.
                if (isAutoStep()) {
                    setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
                }
                else {
                    setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, false);
                }
                break;
            case WAITING:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            case PAUSED:
                setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, mayEnableStepComponents());
                break;
            default:
                // Nothing to do
        }
    }

    /**
     * Clock-by-clock mode takes precedence and is set up enabled regardless of the enabled
     * argument. Otherwise the auto-step icon is used only when auto-step is selected and the
     * module is paused, stepping or ready. In all other cases the base step button is used.
     */
    @Override
    public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
        if (isStepClockByClock()) {
            pauseStepButton.setup("Step", "stepClock.png", "stepDisabled.png", STEP_CLOCK_BUTTON_TOOL_TIP, true);
        } else {
            ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
            if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
                pauseStepButton.setup("Step", "autoStep.png", "autoStepDisabled.png",
                        "Execute instructions/statements in auto-step (enters routines/functions)", enabled);
            } else {
                super.setPauseStepButtonToStepMode(basicToolTip, enabled);
            }
        }
    }

    /**
     * Uses the auto-step pause look under the same auto-step and module-state condition as step
     * mode; otherwise the base pause button is used.
     */
    @Override
    public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
            pauseStepButton.setup("Pause", "pauseAutoStep.png", "pauseAutoStepDisabled.png",
                    "Pause executing instructions in auto-step", enabled);
        } else {
            super.setPauseStepButtonToPauseMode(basicToolTip, enabled);
        }
    }

}
