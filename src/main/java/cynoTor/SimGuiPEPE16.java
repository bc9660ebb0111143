package cynoTor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import modules.ModulePEPE16;

/**
 * This class implements the simulation GUI of the PEPE-16 processor: its registers, flags and
 * pending interrupts beside the program, and its cache in the additional panel.
 */
public class SimGuiPEPE16 extends SimGuiModuleMultiCycleProcessor {
    /** Names of the bits of the RE (state) register, from bit 0 */
    protected static final String[] FLAG_NAMES = {"Z", "N", "C", "V", "A", "B", "TV", "TD",
        "IE", "IE0", "IE1", "IE2", "IE3", "DE", "NP", "R"};
    /** Names of the registers shown in the second column of the register table */
    protected static final String[] OTHER_REGISTER_NAMES = {"PC", "SSP", "USP", "RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID"};

    protected RegisterTableModel registerTableModel;
    protected JCheckBox[] flagCheckBoxes;
    protected JCheckBox[] interruptCheckBoxes;

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiPEPE16 (ModulePEPE16 module) {
        super (module);
    }

    // ======================================== GET METHODS =========================================

    @Override
    public ModulePEPE16 getBaseModule () {
        return (ModulePEPE16) super.getBaseModule();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method returns the control panel of the processor with its registers, flags and
     * pending interrupts to the left of the program.
     * @return new panel.
     */
    @Override
    public JComponent getNewControlPanelView () {
        registerTableModel = new RegisterTableModel();
        JTable registerTable = new JTable(registerTableModel);
        registerTable.getTableHeader().setReorderingAllowed(false);

        JPanel flagsPanel = new JPanel(new GridLayout(4, 4));
        flagsPanel.setBorder(BorderFactory.createTitledBorder("Flags (RE)"));
        flagCheckBoxes = new JCheckBox[FLAG_NAMES.length];
        for (int i = 0; i < FLAG_NAMES.length; i++) {
            int flag = i;
            flagCheckBoxes[i] = new JCheckBox(FLAG_NAMES[i]);
            flagCheckBoxes[i].addActionListener(event -> {
                if (flagCheckBoxes[flag].isSelected())
                    getBaseModule().setGuiFlag(flag);
                else
                    getBaseModule().clearGuiFlag(flag);
                refreshGuiComponents(false);
            });
            flagsPanel.add(flagCheckBoxes[i]);
        }

        JPanel interruptsPanel = new JPanel(new GridLayout(2, 2));
        interruptsPanel.setBorder(BorderFactory.createTitledBorder("Pending interrupts"));
        interruptCheckBoxes = new JCheckBox[4];
        for (int i = 0; i < interruptCheckBoxes.length; i++) {
            int interrupt = i;
            interruptCheckBoxes[i] = new JCheckBox("INT" + i);
            interruptCheckBoxes[i].addActionListener(event -> {
                if (interruptCheckBoxes[interrupt].isSelected())
                    getBaseModule().setInterrupt(interrupt);
                else
                    getBaseModule().clearInterrupt(interrupt);
            });
            interruptsPanel.add(interruptCheckBoxes[i]);
        }

        JPanel statePanel = new JPanel(new BorderLayout());
        statePanel.add(registerTable.getTableHeader(), BorderLayout.PAGE_START);
        statePanel.add(registerTable, BorderLayout.CENTER);
        JPanel bitsPanel = new JPanel(new BorderLayout());
        bitsPanel.add(flagsPanel, BorderLayout.CENTER);
        bitsPanel.add(interruptsPanel, BorderLayout.PAGE_END);
        statePanel.add(bitsPanel, BorderLayout.PAGE_END);

        JPanel controlPanel = new JPanel(new BorderLayout(5, 0));
        controlPanel.add(statePanel, BorderLayout.LINE_START);
        controlPanel.add(super.getNewControlPanelView(), BorderLayout.CENTER);
        return controlPanel;
    }

    /**
     * This method returns the cache panel, shown by the "More" button.
     * @return the cache panel, hidden at first.
     */
    @Override
    public JPanel getNewAdditionalPanelView () {
        JPanel cachePanel = getBaseModule().getCache().getSimCachePanel();
        cachePanel.setVisible(false);
        return cachePanel;
    }

    // ======================================= UPDATES ==============================================

    public void setPendingInterruptFlag (boolean pending, int interruptNumber) {
        interruptCheckBoxes[interruptNumber].setSelected(pending);
    }

    @Override
    public void refreshGuiComponents (boolean fullRefresh) {
        ModulePEPE16 module = getBaseModule();
        boolean editable = !module.isExecuting();
        registerTableModel.fireTableDataChanged();
        int flags = module.getFlags();
        for (int i = 0; i < flagCheckBoxes.length; i++) {
            flagCheckBoxes[i].setSelected((flags & 1 << i) != 0);
            flagCheckBoxes[i].setEnabled(editable);
        }
        for (int i = 0; i < interruptCheckBoxes.length; i++) {
            interruptCheckBoxes[i].setSelected(module.isInterruptPending(i));
            interruptCheckBoxes[i].setEnabled(editable);
        }
        super.refreshGuiComponents(fullRefresh);
    }

    /**
     * The registers of the processor: R0 to R15 in the first two columns, the program counter,
     * the two stack pointers and the auxiliary registers in the other two. The values are shown
     * and edited in hexadecimal.
     */
    protected class RegisterTableModel extends HexRegisterTableModel {
        @Override
        public int getRowCount () {
            return ModulePEPE16.N_REGS;
        }

        @Override
        String getName (int row, int column) {
            if (column < 2)
                return row < ModulePEPE16.INDEX_RL ? "R" + row : new String[] {"RL", "SP", "RE", "BTE", "TEMP"}[row - ModulePEPE16.INDEX_RL];
            return row < OTHER_REGISTER_NAMES.length ? OTHER_REGISTER_NAMES[row] : "";
        }

        @Override
        int getValue (int row, int column) {
            ModulePEPE16 module = getBaseModule();
            if (column < 2)
                return module.getRegister(row);
            switch (row) {
                case 0: return module.getProgramCounter();
                case 1: return module.getGuiSSP();
                case 2: return module.getGuiUSP();
                default: return module.getAuxiliaryRegister(row - 3);
            }
        }

        @Override
        void setValue (int row, int column, int newValue) {
            ModulePEPE16 module = getBaseModule();
            if (column < 2)
                module.setRegisterUnchecked(row, newValue);
            else if (row == 0)
                module.setProgramCounter(newValue);
            else if (row == 1)
                module.setSSP(newValue);
            else if (row == 2)
                module.setUSP(newValue);
            else
                module.setAuxiliaryRegister(row - 3, newValue);
        }
    }
}
