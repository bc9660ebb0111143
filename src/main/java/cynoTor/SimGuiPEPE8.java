package cynoTor;

import exceptions.FetchException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import modules.ModulePEPE8;

/**
 * This class implements the simulation GUI of the PEPE-8 processor: its A register and program
 * counter above the program, shown and edited in hexadecimal (Enter sets the value).
 */
public class SimGuiPEPE8 extends SimGuiModuleProcessor {
    protected NumberField registerAField;
    protected NumberField programCounterField;

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiPEPE8 (ModulePEPE8 module) {
        super (module);
    }

    // ======================================== GET METHODS =========================================

    @Override
    public ModulePEPE8 getBaseModule () {
        return (ModulePEPE8) super.getBaseModule();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method returns the control panel of the processor with its registers above the program.
     * @return new panel.
     */
    @Override
    public JComponent getNewControlPanelView () {
        registerAField = new NumberField(0, 16, 2, JTextField.RIGHT);
        registerAField.addActionListener(event -> {
            getBaseModule().setRegisterA(registerAField.getValue());
            refreshGuiComponents(false);
        });
        programCounterField = new NumberField(0, 16, 2, JTextField.RIGHT);
        programCounterField.addActionListener(event -> {
            ModulePEPE8 module = getBaseModule();
            module.setProgramCounter(programCounterField.getValue());
            // The next instruction is the one at the new address
            try {
                module.fetchInstruction(module.getProgramCounter());
            } catch (FetchException e) {
                // Running from an address without an instruction is reported when it is run
            }
            refreshGuiComponents(false);
        });

        JPanel registersPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        registersPanel.setBorder(BorderFactory.createTitledBorder("Registers"));
        registersPanel.add(new JLabel("A"));
        registersPanel.add(registerAField);
        registersPanel.add(new JLabel("PC"));
        registersPanel.add(programCounterField);

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.add(registersPanel, BorderLayout.PAGE_START);
        controlPanel.add(super.getNewControlPanelView(), BorderLayout.CENTER);
        return controlPanel;
    }

    // ======================================= UPDATES ==============================================

    @Override
    public void refreshGuiComponents (boolean fullRefresh) {
        ModulePEPE8 module = getBaseModule();
        boolean editable = !module.isExecuting();
        registerAField.setValue(module.getRegisterA());
        registerAField.setEditable(editable);
        programCounterField.setValue(module.getProgramCounter());
        programCounterField.setEditable(editable);
        super.refreshGuiComponents(fullRefresh);
    }
}
