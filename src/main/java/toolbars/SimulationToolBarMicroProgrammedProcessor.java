package toolbars;

import core.DynamicGroupLayoutPanel;
import core.SimulationStatusInformation;

import cynoTor.SimGuiMicroPEPE16;
import cynoTor.SimGuiModuleMultiCycleProcessor;

/**
 * General toolbar intended for {@linkplain SimGuiModuleMultiCycleProcessor processor simulation
 * GUIs} based on microprogrammed processor designs.
 * 
 * This toolbar expands parent's capabilities by adding buttons to load, save, and reset the
 * microcode stored into the control unit, and the mapping ROM. These buttons are enabled only in
 * the NOT_READY status, unless all the buttons must be disabled.
 */
public class SimulationToolBarMicroProgrammedProcessor extends SimulationToolBarMultiCycleProcessor {

    /**
     * The microcode load button.
     */
    protected AbstractToolBar.ToolBarButton loadCodeButton;

    /**
     * The microcode save button.
     */
    protected AbstractToolBar.ToolBarButton saveCodeButton;

    /**
     * The microcode reset button.
     */
    protected AbstractToolBar.ToolBarButton resetCodeButton;

    /**
     * The mapping ROM load button.
     */
    protected AbstractToolBar.ToolBarButton loadMapButton;

    /**
     * The mapping ROM save button.
     */
    protected AbstractToolBar.ToolBarButton saveMapButton;

    /**
     * The mapping ROM reset button.
     */
    protected AbstractToolBar.ToolBarButton resetMapButton;


    /**
     * Constructor: builds a {@linkplain SimulationToolBarMicroProgrammedProcessor
     * multicycle-processor-with-microcode simulation toolbar} for the given simulation GUI.
     * 
     * @param gui The simulation GUI to be associated with this toolbar.
     */
    public SimulationToolBarMicroProgrammedProcessor(SimGuiModuleMultiCycleProcessor gui) {
        super(gui);
    }

    /**
     * Initializes the components for this specific simulation toolbar in their first line.
     * 
     * It expands the parent method by adding the buttons to manage microcode.
     * 
     * @param containerGroup The dynamic panel defining the toolbar structure.
     * 
     * @see #initToolBarComponents initToolBarComponents
     * @see #initToolBarComponentsSecondLine initToolBarComponentsSecondLine
     */
    @Override
    protected void initToolBarComponentsFirstLine(DynamicGroupLayoutPanel containerGroup) {
        super.initToolBarComponentsFirstLine(containerGroup);
        // Add a separator
        containerGroup.addHorizontalGap(10);
        // Add the buttons to manage microcode
        initMicroProgramButtonsToolBarComponents(containerGroup);
    }

    /**
     * Initializes the components to manage microcode within this toolbar.
     * 
     * They will be all disabled by default. In any case, see
     * {@linkplain #updateToolBarStatus(SimulationStatus) update}.
     * 
     * @param containerGroup The dynamic panel that will group the components managing microcode.
     */
    protected void initMicroProgramButtonsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Setup the code load button
        loadCodeButton =
            new AbstractToolBar.ToolBarButton("loadcode", "loadcode.png", "loadcodeDisabled.png",
                "Load MicroCode", false);

        // Setup the code save button
        saveCodeButton =
            new AbstractToolBar.ToolBarButton("savecode", "savecode.png", "savecodeDisabled.png", "Save MicroCode", false);

        // Setup the code reset button
        resetCodeButton =
            new AbstractToolBar.ToolBarButton("resetcode", "resetcode.png", "resetcodeDisabled.png", "Reset MicroCode",
                false);

        // Setup the mapping rom load button
        loadMapButton =
            new AbstractToolBar.ToolBarButton("loadmap", "loadmap.png", "loadmapDisabled.png", "Load Mapping ROM", false);

        // Setup the mapping rom save button
        saveMapButton =
            new AbstractToolBar.ToolBarButton("savemap", "savemap.png", "savemapDisabled.png", "Save Mapping ROM", false);

        // Setup the mapping rom reset button
        resetMapButton =
            new AbstractToolBar.ToolBarButton("resetmap", "resetmap.png", "resetmapDisabled.png", "Reset Mapping ROM",
                false);


        // Add the microcode buttons to their container
        containerGroup.addComponent(loadCodeButton);
        containerGroup.addHorizontalGap(0);
        containerGroup.addComponent(saveCodeButton);
        containerGroup.addHorizontalGap(0);
        containerGroup.addComponent(resetCodeButton);
        // Add a separator
        containerGroup.addHorizontalGap(10);
        // Add the mapping ROM buttons to their container
        containerGroup.addComponent(loadMapButton);
        containerGroup.addHorizontalGap(0);
        containerGroup.addComponent(saveMapButton);
        containerGroup.addHorizontalGap(0);
        containerGroup.addComponent(resetMapButton);

        // Add the action listeners of the microcode buttons
        loadCodeButton.addActionListener(event -> {
            // The action is ignored
        });

        saveCodeButton.addActionListener(event -> {
            // The action is ignored
        });

        resetCodeButton.addActionListener(event -> {
            // The action is ignored
        });

        loadMapButton.addActionListener(event -> {
            // The action is ignored
        });

        saveMapButton.addActionListener(event -> {
            // The action is ignored
        });

        resetMapButton.addActionListener(event -> {
            // The action is ignored
        });
    }


    /**
     * Returns the {@linkplain SimGuiMicroPEPE16 microprogrammed processor GUI} whose module
     * is controlled by this toolbar.
     * 
     * @return The microprogrammed processor GUI with its toolbar.
     */
    @Override
    public SimGuiMicroPEPE16 getSimGuiWithToolBar() {
        return (SimGuiMicroPEPE16) super.getSimGuiWithToolBar();
    }

    /**
     * Returns the microcode load button of this toolbar.
     * 
     * @return The microcode load button.
     */
    public AbstractToolBar.ToolBarButton getLoadCodeButton() {
        return loadCodeButton;
    }

    /**
     * Returns the microcode save button of this toolbar.
     * 
     * @return The microcode save button.
     */
    public AbstractToolBar.ToolBarButton getSaveCodeButton() {
        return saveCodeButton;
    }

    /**
     * Returns the microcode reset button of this toolbar.
     * 
     * @return The microcode reset button.
     */
    public AbstractToolBar.ToolBarButton getResetCodeButton() {
        return resetCodeButton;
    }

    /**
     * Returns the mapping ROM load button of this toolbar.
     * 
     * @return The mapping ROM load button.
     */
    public AbstractToolBar.ToolBarButton getLoadMapButton() {
        return loadMapButton;
    }

    /**
     * Returns the mapping ROM save button of this toolbar.
     * 
     * @return The mapping ROM save button.
     */
    public AbstractToolBar.ToolBarButton getSaveMapButton() {
        return saveMapButton;
    }

    /**
     * Returns the mapping ROM reset button of this toolbar.
     * 
     * @return The mapping ROM reset button.
     */
    public AbstractToolBar.ToolBarButton getResetMapButton() {
        return resetMapButton;
    }


    /**
     * Enables or disables the buttons to manage microcode in this simulation toolbar.
     * 
     * @param enabled The enabling status of the microcode buttons.
     */
    protected void setMicrocodeButtonsEnable(boolean enabled) {
        loadCodeButton.setEnabled(enabled);
        saveCodeButton.setEnabled(enabled);
        resetCodeButton.setEnabled(enabled);
        loadMapButton.setEnabled(enabled);
        saveMapButton.setEnabled(enabled);
        resetMapButton.setEnabled(enabled);
    }

    /**
     * Updates the statuses of all the components of this simulation toolbar, for the specified
     * simulation status.
     * 
     * It expands the parent method by updating the statuses of the microcode buttons.
     * 
     * @param status The current status of the simulation.
     */
    @Override
    public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {
        super.updateToolBarStatus(status);

        switch (status) {
            // Setup the microcode buttons for a not-ready simulation.
            case NOT_READY:
                // Enable the buttons unless all the buttons must be disabled
                setMicrocodeButtonsEnable(!shouldDisableAllButtons());
                break;
            // Disable the microcode buttons for a ready simulation.
            case READY:
                setMicrocodeButtonsEnable(false);
                break;
            // Disable the microcode buttons for a stopped simulation.
            case STOPPED:
                setMicrocodeButtonsEnable(false);
                break;
            // Disable the microcode buttons for a running program.
            case RUNNING:
                setMicrocodeButtonsEnable(false);
                break;
            // Disable the microcode buttons for a stepping program.
            case STEPPING:
                setMicrocodeButtonsEnable(false);
                break;
            // Disable the microcode buttons for a waiting program.
            case WAITING:
                setMicrocodeButtonsEnable(false);
                break;
            // Disable the microcode buttons for a paused program.
            case PAUSED:
                setMicrocodeButtonsEnable(false);
                break;
            default:
                // LCOV_EXCL_START
                break;
            // LCOV_EXCL_STOP
        }
    }

    /**
     * Disables all the components of this simulation toolbar during a "suspension" period.
     */
    @Override
    public void disableAllComponents() {
        super.disableAllComponents();
        setMicrocodeButtonsEnable(false);
    }
}
