package cynoTor;

import core.ModuleWithExternalClock;

import javax.swing.JComboBox;

import toolbars.SimulationToolBarModuleWithExternalClock;

public abstract class SimGuiModuleWithExternalClock extends SimGuiModuleToolBar {

    public SimGuiModuleWithExternalClock (ModuleWithExternalClock module, boolean horizontallyCentered) {
        super (module, horizontallyCentered);
    }

    public SimGuiModuleWithExternalClock (ModuleWithExternalClock module) {
        this (module, false);
    }

    // ======================================== GET METHODS =========================================

    @Override
    public ModuleWithExternalClock getBaseModule() {
        return (ModuleWithExternalClock) super.getBaseModule();
    }

    @Override
    public SimulationToolBarModuleWithExternalClock getSimulationToolBar () {
        return (SimulationToolBarModuleWithExternalClock) super.getSimulationToolBar();
    }

    // ======================================= UPDATES ===============================================

    /**
     * This method updates the information in this GUI when the information on the module
     * it represents changes.
     */
    @Override
    public void updateGui () {
        // Update clockExternal field from value in base module
        getSimulationToolBar().setClockExternalSelected(getBaseModule().isCurrentClockExternal());
        super.updateGui();
    }

    /**
     * This method resets the information of this <code>SimGui</code> to that of its associated
     * module.
     */
    @Override
    public void cancelGuiChanges () {
        // Cancel changes in value of clock external
        getSimulationToolBar().setClockExternalSelected(getBaseModule().isClockExternal());
        super.cancelGuiChanges();
    }

    /**
     * This method responds to the "Apply" button being pressed.
     * It updates module internal properties with the ones defined in this
     * <code>SimGuiModuleWithExternalClock</code>.
     * @return <code>boolean</code> value indicating whether data has been successfully updated.
     */
    @Override
    public boolean updateElementData () {
        // Update clockExternal field with value in GUI
        getBaseModule().setClockExternal (getSimulationToolBar().isClockExternalSelected());
        return super.updateElementData();
    }

    /**
     * This method checks changes in this <code>SimGuiModuleWithExternalClock</code> with respect
     * to its associated <code>ModuleWithExternalClock</code>.
     */
    @Override
    public void checkChanges () {
        ModuleWithExternalClock module = getBaseModule();
        JComboBox<String> clockSourceComboBox = getSimulationToolBar().getClockSourceComboBox();
        // Check changes in clockSource property (clockExternal property is automatically defined when the clockSource combo box is selected)
        checkChangedComponentColors (clockSourceComboBox, !clockSourceComboBox.getSelectedItem().equals(module.getClockSource()));
        super.checkChanges();
    }

    /**
     * This method detects changes done in this <code>SimGuiModuleWithExternalClock</code>.
     * @return <code>boolean</code> value indicating whether there are unapplied changes.
     */
    @Override
    public boolean areThereChanges () {
        ModuleWithExternalClock module = getBaseModule();
        // Check change in clockSource field which automatically defines clockExternal field
        // (a module runs with an external clock if and only if it has a clock source other than its internal clock)
        JComboBox<String> clockSourceComboBox = getSimulationToolBar().getClockSourceComboBox();
        return !clockSourceComboBox.getSelectedItem().equals(module.getClockSource()) || super.areThereChanges();
    }
}
