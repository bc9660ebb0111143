/*
 * Adds a number-of-outputs combo to the configuration dialog of a ModuleNOutputs, offering
 * getMinNOutputs to getMaxNOutputs (1 to 32 unless overridden) under a label built from
 * getOutputNameQualifier. updateGui loads the combo before the base dialog loads. checkChanges and
 * areThereChanges compare it with the module's count, and updateElementData applies it before the
 * base class applies its own fields.
 */
package quasaNex;

import core.ModuleNOutputs;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

public abstract class ConfGuiModuleNOutputs extends ConfGuiModule {

    private static final int MIN_NUMBER_OUTPUTS = 1;
    private static final int MAX_NUMBER_OUTPUTS = 32;

    protected JComboBox<Integer> numberOfOutputsComboBox;

    public ConfGuiModuleNOutputs(ModuleNOutputs module) {
        super(module);
    }

    @Override
    public ModuleNOutputs getBaseModule() {
        return (ModuleNOutputs) super.getBaseModule();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        // Created after super.initComponents, so its row follows the module group's other rows.
        numberOfOutputsComboBox = getNewCenteredComboBox(getIntegerNOutputs());
        numberOfOutputsComboBox.addActionListener((ActionEvent event) -> {
            checkChanges();
        });
        getModuleGroup().gotoNextLine();
        getModuleGroup().addLabel("Number of " + getOutputNameQualifier() + " outputs");
        getModuleGroup().addComponent(numberOfOutputsComboBox);

    }

    public Integer[] getIntegerNOutputs() {
        return getIntegerArray(getMinNOutputs(), getMaxNOutputs());
    }

    public abstract String getOutputNameQualifier();

    public int getMinNOutputs() {
        return MIN_NUMBER_OUTPUTS;
    }

    public int getMaxNOutputs() {
        return MAX_NUMBER_OUTPUTS;
    }

    @Override
    public void updateGui() {
        numberOfOutputsComboBox.setSelectedItem(getBaseModule().getNOutputs());
        super.updateGui();
    }

    @Override
    protected boolean updateElementData() {
        // changeNOutputs is called on every apply, even with an unchanged count, and before the
        // base class applies name, bits and pins.
        getBaseModule().changeNOutputs((Integer) numberOfOutputsComboBox.getSelectedItem());
        return super.updateElementData();
    }

    @Override
    public void checkChanges() {
        // The cast Integer is unboxed, so the counts are compared by value, not by reference.
        checkChangedComponentColors(numberOfOutputsComboBox, (Integer) numberOfOutputsComboBox.getSelectedItem() != getBaseModule().getNOutputs());
        super.checkChanges();
    }

    @Override
    protected boolean areThereChanges() {
        boolean changedNOutputs = getBaseModule().getNOutputs() != (Integer) numberOfOutputsComboBox.getSelectedItem();
        return changedNOutputs || super.areThereChanges();
    }

}
