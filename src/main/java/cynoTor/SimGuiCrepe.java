package cynoTor;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import modules.ModuleCREPE;

/**
 * This class implements the simulation GUI of the CREPE-16 processor: its registers, auxiliary
 * registers, stack pointers and flags beside the program.
 */
public class SimGuiCrepe extends SimGuiModuleProcessor {
    /** Names of the registers shown in the second column of the register table: the auxiliary registers and the stack pointers */
    protected static final String[] OTHER_REGISTER_NAMES = {"RCN", "RCU", "RCT", "RCP", "REP", "RVT1", "RT1", "RVT2", "RT2",
        "RDU1", "RDU2", "RPA", "RPB", "RPC", "RPD", "SSP", "USP"};
    /** Index of the first stack pointer in the second column */
    protected static final int SSP_ROW = 15;

    protected RegisterTableModel registerTableModel;
    protected JCheckBox[] flagCheckBoxes;

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiCrepe (ModuleCREPE module) {
        super (module);
    }

    // ======================================== GET METHODS =========================================

    @Override
    public ModuleCREPE getBaseModule () {
        return (ModuleCREPE) super.getBaseModule();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method returns the control panel of the processor with its registers and flags to the
     * left of the program.
     * @return new panel.
     */
    @Override
    public JComponent getNewControlPanelView () {
        registerTableModel = new RegisterTableModel();
        JTable registerTable = new JTable(registerTableModel);
        registerTable.getTableHeader().setReorderingAllowed(false);

        JPanel flagsPanel = new JPanel(new GridLayout(4, 4));
        flagsPanel.setBorder(BorderFactory.createTitledBorder("Flags (RE)"));
        flagCheckBoxes = new JCheckBox[SimGuiPEPE16.FLAG_NAMES.length];
        for (int i = 0; i < flagCheckBoxes.length; i++) {
            int flag = 1 << i;
            JCheckBox checkBox = flagCheckBoxes[i] = new JCheckBox(SimGuiPEPE16.FLAG_NAMES[i]);
            checkBox.addActionListener(event -> {
                if (checkBox.isSelected())
                    getBaseModule().setFlag(flag);
                else
                    getBaseModule().resetFlag(flag);
                refreshGuiComponents(false);
            });
            flagsPanel.add(checkBox);
        }

        JPanel statePanel = new JPanel(new BorderLayout());
        statePanel.add(registerTable.getTableHeader(), BorderLayout.PAGE_START);
        statePanel.add(registerTable, BorderLayout.CENTER);
        statePanel.add(flagsPanel, BorderLayout.PAGE_END);
        statePanel.setPreferredSize(new AbstractGui.RealDimension(250, 440));

        JPanel controlPanel = new JPanel(new BorderLayout(5, 0));
        controlPanel.add(statePanel, BorderLayout.LINE_START);
        controlPanel.add(super.getNewControlPanelView(), BorderLayout.CENTER);
        return controlPanel;
    }

    // ======================================= UPDATES ==============================================

    @Override
    public void refreshGuiComponents (boolean fullRefresh) {
        ModuleCREPE module = getBaseModule();
        registerTableModel.fireTableDataChanged();
        int flags = module.getFlags();
        for (int i = 0; i < flagCheckBoxes.length; i++) {
            flagCheckBoxes[i].setSelected((flags & 1 << i) != 0);
            flagCheckBoxes[i].setEnabled(!module.isExecuting());
        }
        super.refreshGuiComponents(fullRefresh);
    }

    /**
     * The registers of the processor: R0 to R15 in the first two columns, the auxiliary registers
     * and the stack pointers in the other two. The values are shown and edited in hexadecimal.
     */
    protected class RegisterTableModel extends HexRegisterTableModel {
        @Override
        public int getRowCount () {
            return OTHER_REGISTER_NAMES.length;
        }

        @Override
        String getName (int row, int column) {
            if (column >= 2)
                return OTHER_REGISTER_NAMES[row];
            if (row >= 16)
                return "";
            return row < 11 ? "R" + row : new String[] {"RL", "SP", "RE", "BTE", "TEMP"}[row - 11];
        }

        @Override
        int getValue (int row, int column) {
            ModuleCREPE module = getBaseModule();
            if (column < 2)
                return module.getRegister(row);
            if (row < SSP_ROW)
                return module.getAuxReg(row);
            return row == SSP_ROW ? module.getSSP() : module.getUSP();
        }

        @Override
        void setValue (int row, int column, int newValue) {
            ModuleCREPE module = getBaseModule();
            if (column < 2)
                module.setGuiRegister(row, newValue);
            else if (row < SSP_ROW)
                module.setAuxReg(row, newValue);
            else if (row == SSP_ROW)
                module.setSSP(newValue);
            else
                module.setUSP(newValue);
        }
    }
}
