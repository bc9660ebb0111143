/*
 * Adds a number-of-inputs combo to the configuration dialog of a ModuleNInputs, offering
 * getMinNInputs to getMaxNInputs (1 to 32 unless overridden) under a label built from
 * getInputNameQualifier. updateGui loads the combo before the base dialog loads. checkChanges and
 * areThereChanges compare it with the module's count, and updateElementData applies it before the
 * base class applies its own fields.
 */
package quasaNex;

import core.ModuleNInputs;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

public abstract class ConfGuiModuleNInputs extends ConfGuiModule {

    private static final int MIN_NUMBER_INPUTS = 1;
    private static final int MAX_NUMBER_INPUTS = 32;

    protected JComboBox<Integer> numberOfInputsComboBox;

    public ConfGuiModuleNInputs(ModuleNInputs module) {
        super(module);
    }

    @Override
    public ModuleNInputs getBaseModule() {
        return (ModuleNInputs) super.getBaseModule();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        // Created after super.initComponents, so its row follows the module group's other rows.
        numberOfInputsComboBox = getNewCenteredComboBox(getIntegerNInputs());
        numberOfInputsComboBox.addActionListener((ActionEvent event) -> {
            checkChanges();
        });
        getModuleGroup().gotoNextLine();
        getModuleGroup().addLabel("Number of " + getInputNameQualifier() + " inputs");
        getModuleGroup().addComponent(numberOfInputsComboBox);

    }

    public Integer[] getIntegerNInputs() {
        return getIntegerArray(getMinNInputs(), getMaxNInputs());
    }

    public abstract String getInputNameQualifier();

    public int getMinNInputs() {
        return MIN_NUMBER_INPUTS;
    }

    public int getMaxNInputs() {
        return MAX_NUMBER_INPUTS;
    }

    @Override
    public void updateGui() {
        numberOfInputsComboBox.setSelectedItem(getBaseModule().getNInputs());
        super.updateGui();
    }

    @Override
    protected boolean updateElementData() {
        // changeNInputs is called on every apply, even with an unchanged count, and before the
        // base class applies name, bits and pins.
        getBaseModule().changeNInputs((Integer) numberOfInputsComboBox.getSelectedItem());
        return super.updateElementData();
    }

    @Override
    public void checkChanges() {
        // The cast Integer is unboxed, so the counts are compared by value, not by reference.
        checkChangedComponentColors(numberOfInputsComboBox, (Integer) numberOfInputsComboBox.getSelectedItem() != getBaseModule().getNInputs());
        super.checkChanges();
    }

    @Override
    protected boolean areThereChanges() {
        boolean changedNInputs = getBaseModule().getNInputs() != (Integer) numberOfInputsComboBox.getSelectedItem();
        return changedNInputs || super.areThereChanges();
    }

}
