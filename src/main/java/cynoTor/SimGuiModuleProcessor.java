/*
 * Builds and drives the Swing view shared by processor simulators: a header with the program path,
 * view selector, binary save button, encoding label and loading banner, above a split pane with
 * the program table and the symbol table. initComponents reads the module's program path and then
 * places the panel from getNewControlPanelView, which must exist before the visibility and path
 * updates that touch its fields. The program table takes no cell values from its model; its
 * renderer asks getCellText and getRowColor, which map rows to blocks, addresses and breakpoints
 * through the module's ProgramTableModel. Toolbar actions pick files and call into the module, and
 * auto step runs one step per one-shot timer. HexRegisterTableModel gives subclasses a four-column
 * hexadecimal register editor.
 */
package cynoTor;

import compiler.CompiledProgram;
import compiler.ProgramBlock;
import compiler.ProgramBlock.ProgramCommandTypes;

import core.AbstractGui;
import core.ModuleProcessor;
import core.ModuleProcessor.ProgramTableModel;
import core.ModuleProcessor.ProgramTableModel.ProgramViews;
import core.SimulationStatusInformation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import toolbars.SimulationToolBarProcessor;

/**
 * This class implements the simulation GUI common to all processors: the toolbar with the program
 * actions, the path of the loaded program, the program table and the symbol table.
 */
public abstract class SimGuiModuleProcessor extends SimGuiModuleWithExternalClock {
    /** Background of the rows of the program table holding code */
    protected static final Color CODE_ROW_COLOR = new Color(230, 240, 255);
    /** Background of the row of the next instruction to execute */
    protected static final Color NEXT_INSTRUCTION_COLOR = new Color(150, 230, 150);
    /** Background of the row where a breakpoint paused the program */
    protected static final Color BREAKPOINT_PAUSE_COLOR = new Color(255, 200, 100);
    /** Background of the row where an exception paused the program */
    protected static final Color EXCEPTION_PAUSE_COLOR = AbstractGui.INVALID_COLOR;

    /** Path of the program loaded in the processor */
    protected String currentProgramFilePathName;
    /**
     * Sits inside a scroll pane with horizontal scrolling only, so a long path can be scrolled
     * sideways in a fixed area.
     */
    protected JLabel programFilePathLabel;
    protected JScrollPane programFilePathScrollPane;
    /**
     * Starts hidden; only showLoadingBanner and hideLoadingBanner change its visibility.
     */
    protected JLabel loadingBanner;
    protected JLabel textEncodingLabel;
    /**
     * Its selection is read by refreshCurrentProgramView each time the view is applied to the
     * model.
     */
    protected JComboBox<ProgramViews> programViewComboBox;
    protected JButton saveBinaryButton;
    /**
     * Holds the split pane of program and symbol tables; typed as JComponent, so it is cast where
     * split-pane settings are needed.
     */
    protected JComponent programInfoPanel;
    protected ProgramTable programTable;
    protected SymbolTable symbolTable;
    /**
     * Null until startAutoStepTimer first runs; each later call replaces it with a new one-shot
     * timer.
     */
    protected Timer autoStepTimer;

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiModuleProcessor (ModuleProcessor module) {
        super (module);
    }

    // ======================================== GET METHODS =========================================

    @Override
    public ModuleProcessor getBaseModule () {
        return (ModuleProcessor) super.getBaseModule();
    }

    @Override
    public SimulationToolBarProcessor getNewSimulationToolBar () {
        return new SimulationToolBarProcessor (this);
    }

    @Override
    public SimulationToolBarProcessor getSimulationToolBar () {
        // Relies on the toolbar having been made by getNewSimulationToolBar, which builds a
        // SimulationToolBarProcessor.
        return (SimulationToolBarProcessor) super.getSimulationToolBar();
    }

    public ProgramTable getProgramTable () {
        return programTable;
    }

    public String getCurrentProgramFilePathName () {
        return currentProgramFilePathName;
    }

    /**
     * The auto step settings and the breakpoint override are read from the toolbar on each call,
     * not cached here.
     */
    public boolean isAutoStep () {
        return getSimulationToolBar().isAutoStep();
    }

    public int getAutoStepDelay () {
        return getSimulationToolBar().getSelectedAutoStepPeriodMillis();
    }

    public boolean shouldIgnoreBreakpoints () {
        return getSimulationToolBar().shouldIgnoreBreakpoints();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method initializes the GUI components: the main panel holds the control panel in its
     * center, so that subclasses may add panels to its sides.
     */
    @Override
    protected void initComponents () {
        // The superclass setup runs before the main panel is laid out below.
        super.initComponents();
        // The path must be read before the control panel is built, since getNewControlPanelView
        // shows it through updateGuiLoadedProgramPathName.
        currentProgramFilePathName = getBaseModule().getProgramFilePathName();
        getMainPanel().setLayout(new BorderLayout());
        // Building this panel creates programInfoPanel, the view combo and the save button, which
        // the next call needs.
        getMainPanel().add(getNewControlPanelView(), BorderLayout.CENTER);
        // With no valid program loaded, the tables are hidden and the view and save controls
        // disabled.
        setProgramInfoComponentsVisible(getBaseModule().isLoadedProgramValid());
    }

    /**
     * This method returns the main control panel of the processor: the program path, the program
     * table and the symbol table.
     * @return new panel.
     */
    public JComponent getNewControlPanelView () {
        programFilePathLabel = new JLabel();
        programFilePathScrollPane = new JScrollPane(programFilePathLabel, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        programFilePathScrollPane.setBorder(null);
        programFilePathScrollPane.setPreferredSize(new AbstractGui.RealDimension(400, 20));
        // Needs the label created above; it also stores the path into currentProgramFilePathName
        // again.
        updateGuiLoadedProgramPathName(currentProgramFilePathName);
        loadingBanner = new JLabel("Loading program...");
        loadingBanner.setForeground(Color.BLUE);
        loadingBanner.setVisible(false);
        textEncodingLabel = new JLabel();
        programViewComboBox = new JComboBox<>(ProgramViews.values());
        programViewComboBox.setToolTipText("How the program is shown");
        // The lambda reads programTable only when it fires, after the table is created further
        // down in this method.
        programViewComboBox.addActionListener(event -> programTable.refreshCurrentProgramView());
        saveBinaryButton = new JButton("Save binary");
        saveBinaryButton.setToolTipText("Save the loaded program as binary code (.cod)");
        // Saves the compiled program held by the module's current program table model, read at
        // click time.
        saveBinaryButton.addActionListener(event -> getBaseModule().getProgramTableModel().getCompiledProgram().saveCompiledProgram());

        JPanel pathPanel = new JPanel(new BorderLayout(5, 0));
        pathPanel.add(new JLabel("Program:"), BorderLayout.LINE_START);
        pathPanel.add(programFilePathScrollPane, BorderLayout.CENTER);
        JPanel viewPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        viewPanel.add(programViewComboBox);
        viewPanel.add(saveBinaryButton);
        viewPanel.add(textEncodingLabel);
        viewPanel.add(loadingBanner);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(pathPanel, BorderLayout.PAGE_START);
        northPanel.add(viewPanel, BorderLayout.PAGE_END);

        // Both tables take their models from the module when constructed.
        programTable = new ProgramTable();
        symbolTable = new SymbolTable();
        JScrollPane programScrollPane = new JScrollPane(programTable);
        programScrollPane.setPreferredSize(new AbstractGui.RealDimension(520, 300));
        JScrollPane symbolScrollPane = new JScrollPane(symbolTable);
        symbolScrollPane.setPreferredSize(new AbstractGui.RealDimension(240, 300));
        // The resize weight set next gives all extra width to the program table on the left,
        // keeping the symbol table at its size.
        programInfoPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, programScrollPane, symbolScrollPane);
        ((JSplitPane) programInfoPanel).setResizeWeight(1);

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.add(northPanel, BorderLayout.PAGE_START);
        controlPanel.add(programInfoPanel, BorderLayout.CENTER);
        return controlPanel;
    }

    // ======================================= UPDATES ==============================================

    public void updateProgramTable (ModuleProcessor.ProgramTableModel model) {
        // The model is replaced only when a different non-null one is given; the view is
        // re-applied either way, which resets column widths and may scroll to the next
        // instruction.
        if (model != null && programTable.getModel() != model)
            programTable.setModel(model);
        programTable.refreshCurrentProgramView();
    }

    public void updateSymbolTable (ModuleProcessor.SymbolTableModel model) {
        // Columns are set up again only when the model actually changes; a null or identical model
        // leaves the table as it is.
        if (model != null && symbolTable.getModel() != model) {
            symbolTable.setModel(model);
            model.setupColumns(symbolTable);
        }
    }

    public void updateGuiLoadedProgramPathName (String path) {
        // Storing the path here is what lets chooseProgramFile open the chooser on it.
        currentProgramFilePathName = path;
        programFilePathLabel.setText(path);
        programFilePathLabel.setToolTipText(path);
    }

    public void updateProgramFilePathLabel (boolean programValid) {
        // Red marks a path whose loaded program is not valid.
        programFilePathLabel.setForeground(programValid ? Color.BLACK : Color.RED);
    }

    public void setProgramInfoComponentsVisible (boolean visible) {
        programInfoPanel.setVisible(visible);
        programViewComboBox.setEnabled(visible);
        saveBinaryButton.setEnabled(visible);
        // The layout is packed again because showing or hiding the split pane changes the size the
        // content needs.
        pack();
    }

    public void updateTextEncodingComponents (CompiledProgram program) {
        // Prefers the encoding recorded in the compiled program; with no program, or none
        // recorded, it falls back to the module's text encoding, so a null program shows
        // "Encoding: " followed by getTextEncoding().
        textEncodingLabel.setText("Encoding: " + (program != null && program.getSourceTextEncoding() != null ?
                program.getSourceTextEncoding() : getBaseModule().getTextEncoding()));
    }

    public void showLoadingBanner () {
        loadingBanner.setVisible(true);
    }

    public void hideLoadingBanner () {
        loadingBanner.setVisible(false);
    }

    public void startAutoStepTimer (int delayMillis) {
        // Any pending timer is stopped first, so at most one step is waiting at a time.
        stopAutoStepTimer();
        autoStepTimer = new Timer(delayMillis, event -> autoStepSimulation());
        // One-shot: each firing runs a single step; another step needs another call to
        // startAutoStepTimer.
        autoStepTimer.setRepeats(false);
        autoStepTimer.start();
    }

    public void stopAutoStepTimer () {
        // Guards the case where no timer has been started yet.
        if (autoStepTimer != null)
            autoStepTimer.stop();
    }

    /**
     * This method runs the next step of the auto step mode.
     */
    public void autoStepSimulation () {
        // Overridable hook; here it only delegates to stepSimulation.
        stepSimulation();
    }

    @Override
    public void refreshGuiComponents (boolean fullRefresh) {
        // Only the program table is refreshed here; subclasses such as SimGuiCrepe refresh their
        // own components and then call this.
        programTable.refresh();
    }

    @Override
    public void statusHasChanged (SimulationStatusInformation.SimulationStatus oldStatus, SimulationStatusInformation.SimulationStatus newStatus) {
        super.statusHasChanged(oldStatus, newStatus);
        // Any status change redraws the program table, so the pause and next-instruction
        // highlights, which depend on whether the module is running, follow the new status.
        refreshGuiComponents(false);
    }

    // ======================================= ACTIONS ==============================================

    /**
     * This method lets the user choose a file.
     * @param filter the kind of files to choose.
     * @return the chosen file, or <code>null</code>.
     */
    protected File chooseProgramFile (FileFilter filter) {
        JFileChooser chooser = new JFileChooser();
        // Starts the chooser at the current program's path when there is one; a null or empty path
        // leaves the chooser's default.
        if (currentProgramFilePathName != null && !currentProgramFilePathName.isEmpty())
            chooser.setSelectedFile(new File(currentProgramFilePathName));
        chooser.setFileFilter(filter);
        // Returns null when the dialog is cancelled or ends in error.
        return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public void loadSourceAction (ActionEvent e) {
        // Source files use the module's own filter, binary .cod files a fixed filter; both then go
        // through the same loadProgram call.
        File file = chooseProgramFile(getBaseModule().getFileNameExtensionFilter());
        if (file != null)
            getBaseModule().loadProgram(file.getAbsolutePath(), false);
    }

    public void reloadAction (ActionEvent e) {
        getBaseModule().reloadProgram(false);
    }

    public void loadBinAction (ActionEvent e) {
        File file = chooseProgramFile(new FileNameExtensionFilter("Code files", "cod"));
        if (file != null)
            getBaseModule().loadProgram(file.getAbsolutePath(), false);
    }

    public void checkSourceAction (ActionEvent e) {
        File file = chooseProgramFile(getBaseModule().getFileNameExtensionFilter());
        // Only compiles the file, without loading it; a null result counts as failure and no
        // message is shown here.
        if (file != null && getBaseModule().compileProgramFile(file) != null)
            AbstractGui.showInformationMessage("No errors found in " + file.getName() + ".", "Check source");
    }

    public void deleteAllBreakpoints () {
        getBaseModule().deleteAllBreakpoints();
        // The table is refreshed so the removed breakpoint marks disappear.
        programTable.refresh();
    }

    public void refreshAction (ActionEvent e, boolean selected) {
        getBaseModule().setGuiRefreshEnabled(selected);
    }

    // ======================================= TABLES ===============================================

    /**
     * The table of the loaded program. Its model gives no values: the cells are drawn from the
     * compiled program in the way the current program view says.
     */
    public class ProgramTable extends JTable {

        public ProgramTable () {
            // setModel below ignores any model that is not a ProgramTableModel, which keeps the
            // cast in getModel valid.
            super(getBaseModule().getProgramTableModel());
            // A monospaced font at the current size keeps addresses and disassembled code in
            // aligned columns.
            setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            getTableHeader().setReorderingAllowed(false);
            // This renderer ignores the model's value and draws the text from getCellText instead.
            setDefaultRenderer(Object.class, new ProgramCellRenderer());
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked (MouseEvent event) {
                    // A click outside any row gives -1 and is ignored; only the breakpoint column
                    // of the current view reacts, and the right button is told apart to enable or
                    // disable.
                    int row = rowAtPoint(event.getPoint());
                    if (row >= 0 && columnAtPoint(event.getPoint()) == breakpointColumn())
                        breakpointClicked(row, SwingUtilities.isRightMouseButton(event));
                }
            });
        }

        @Override
        public ProgramTableModel getModel () {
            return (ProgramTableModel) super.getModel();
        }

        @Override
        public void setModel (TableModel model) {
            // Other model types are dropped without notice, leaving the current model in place.
            if (model instanceof ProgramTableModel)
                super.setModel(model);
        }

        /** The index of the breakpoint column in the current view. */
        int breakpointColumn () {
            // The views have different column sets, so the breakpoint column index differs; every
            // view but source-only and code-only uses the SC index.
            switch (getModel().getCurrentProgramView()) {
                case SOURCE_ONLY_VIEW: return ProgramTableModel.SO_BREAKPOINT_COLUMN_INDEX;
                case CODE_ONLY_VIEW: return ProgramTableModel.CO_BREAKPOINT_COLUMN_INDEX;
                default: return ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX;
            }
        }

        /**
         * Gets the address of the item of a row on which a breakpoint may be put.
         * @param row the row.
         * @return the address, or -1.
         */
        public int getBreakpointAddress (int row) {
            ProgramCommandTypes type = getBreakpointType(row);
            // A row gets an address only when its first command admits a breakpoint; otherwise -1,
            // which callers treat as no breakpoint here.
            return type == null ? -1 : getModel().getAddressFromRow(row);
        }

        /** The type of the first command of a row that admits a breakpoint, or null. */
        ProgramCommandTypes getBreakpointType (int row) {
            ProgramTableModel model = getModel();
            ProgramBlock block = model.getCommandBlockFromRow(row);
            // A row with no command block admits no breakpoint.
            if (block == null)
                return null;
            int index = model.getCommandIndexInBlockFromRow(row);
            // The block's parallel arrays are indexed by the row's command index to get that
            // command's address and source line.
            return block.getFirstCommandSupportsBreakpoints(block.getAddressesArray()[index],
                    block.getSourceLineNumbersArray()[index], index);
        }

        /**
         * Toggles the breakpoint of a row or, with the right button, enables or disables it.
         */
        void breakpointClicked (int row, boolean rightButton) {
            ModuleProcessor module = getBaseModule();
            int address = getBreakpointAddress(row);
            // Rows that admit no breakpoint ignore the click.
            if (address < 0)
                return;
            // A left click adds or removes the breakpoint, passing whether the command supports
            // code breakpoints; getBreakpointType is non-null here because the address check above
            // passed.
            if (!rightButton)
                module.toggleBreakpoint(address, getBreakpointType(row).supportsCodeBreakpoints());
            else if (module.isBreakpointEnabled(address))
                module.disableBreakpoint(address);
            else
                module.enableBreakpoint(address);
            // After the change the toolbar re-checks its breakpoint controls, then the marks are
            // repainted.
            getSimulationToolBar().checkEnableBreakpointComponents();
            repaint();
        }

        /**
         * Redraws the table and shows the row of the next instruction when the program is not running.
         */
        public void refresh () {
            ModuleProcessor module = getBaseModule();
            // Scrolls to the next instruction only when not running and the program is valid; a
            // row of -1 (address not shown) skips the scroll but still repaints.
            if (!module.isRunning() && module.isLoadedProgramValid()) {
                int row = getModel().getRowFromAddress(module.getAddressOfInstructionToExecuteNext());
                if (row >= 0)
                    scrollRectToVisible(getCellRect(row, 0, true));
            }
            repaint();
        }

        /**
         * Applies the view chosen in the GUI to the program and lays out the columns again.
         */
        public void refreshCurrentProgramView () {
            ProgramTableModel model = getModel();
            // The chosen view is applied to the model before the structure change, so the rebuilt
            // columns match it.
            model.setCurrentProgramView((ProgramViews) programViewComboBox.getSelectedItem());
            // The structure change makes the table rebuild its columns from the model, which drops
            // earlier widths, so they are set again below.
            model.fireTableStructureChanged();
            int nColumns = getColumnModel().getColumnCount();
            // The last column stays free to take the remaining width; the others get a fixed width
            // by header: empty 20, "Line" 40, "Addr" 60, anything else 80, each passed through
            // realSize, so "Addr" gets realSize(60) as min, max and preferred width.
            for (int i = 0; i < nColumns - 1; i++) {
                String name = model.getColumnName(i);
                int width = AbstractGui.realSize(name.isEmpty() ? 20 : name.equals("Line") ? 40 : name.equals("Addr") ? 60 : 80);
                getColumnModel().getColumn(i).setMinWidth(width);
                getColumnModel().getColumn(i).setMaxWidth(width);
                getColumnModel().getColumn(i).setPreferredWidth(width);
            }
            refresh();
        }

        /** Gets the text of a cell of the program table. */
        String getCellText (int row, int column) {
            ProgramTableModel model = getModel();
            CompiledProgram program = model.getCompiledProgram();
            // With no compiled program, every cell is empty.
            if (program == null)
                return "";
            int sourceLine = model.getSourceLineFromRow(row);
            int address = getBreakpointAddress(row);
            ProgramViews view = model.getCurrentProgramView();
            if (view == ProgramViews.SOURCE_ONLY_VIEW) {
                switch (column) {
                    case ProgramTableModel.SO_LINE_COLUMN_INDEX: return String.valueOf(sourceLine);
                    case ProgramTableModel.SO_ADDRESS_COLUMN_INDEX: return address < 0 ? "" : getBaseModule().getAddressHexString(address);
                    case ProgramTableModel.SO_BREAKPOINT_COLUMN_INDEX: return getBreakpointMark(address);
                    default: return program.getSourceTextLine(sourceLine);
                }
            }
            // Views with code: the line column does not exist in the code only view
            if (view == ProgramViews.CODE_ONLY_VIEW)
                column++;
            // Source rows of a mixed view get no block, so they show only the line number and the
            // source text in the arguments column.
            ProgramBlock block = isSourceRow(row) ? null : model.getCommandBlockFromRow(row);
            if (block == null) {
                if (column == ProgramTableModel.SC_LINE_COLUMN_INDEX)
                    return String.valueOf(sourceLine);
                return column == ProgramTableModel.SC_ARGUMENTS_COLUMN_INDEX ? program.getSourceTextLine(sourceLine) : "";
            }
            int index = model.getCommandIndexInBlockFromRow(row);
            ProgramCommandTypes type = block.getCommandTypesArray()[index];
            switch (column) {
                case ProgramTableModel.SC_LINE_COLUMN_INDEX: return "";
                case ProgramTableModel.SC_ADDRESS_COLUMN_INDEX:
                    // The command type decides whether its address is hidden.
                    return type.shouldHideAddress() ? "" : getBaseModule().getAddressHexString(block.getAddressesArray()[index]);
                case ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX: return getBreakpointMark(address);
                case ProgramTableModel.SC_LABEL_COLUMN_INDEX:
                    int label = block.getLabelsArray()[index];
                    // Labels are indices into the program's symbol names, negative meaning none; a
                    // label of 3 shows symbol name 3 followed by a colon.
                    return label >= 0 ? program.getSymbolNamesArray()[label] + ":" : "";
                case ProgramTableModel.SC_MNEMONIC_COLUMN_INDEX: return getBaseModule().getDisassembledMnemonic(block, index);
                // Every column past the mnemonic shows the disassembled arguments.
                default: return getBaseModule().getDisassembledArguments(block, index);
            }
        }

        /** Whether a row of a view with code holds a source line. */
        boolean isSourceRow (int row) {
            ProgramTableModel model = getModel();
            int[] mapping = model.getCurrentProgramView() == ProgramViews.SOURCE_WITH_CODE_VIEW ?
                    model.getSourceWithCodeRowMappingArray() : model.getCodeWithSourceRowMappingArray();
            // Uses the row mapping of the current mixed view, where a negative entry marks a
            // source line; the code-only view and a missing mapping give no source rows.
            return model.getCurrentProgramView() != ProgramViews.CODE_ONLY_VIEW && mapping != null && mapping[row] < 0;
        }

        /** Gets the mark of the breakpoint at an address. */
        String getBreakpointMark (int address) {
            ModuleProcessor module = getBaseModule();
            // Empty when there is no address or no breakpoint; code breakpoints show a filled
            // circle, data breakpoints RW, R or W by access kind.
            if (address < 0 || !module.isBreakpointDefined(address))
                return "";
            if (module.isBreakpointCode(address))
                return "\u25CF";
            return module.isBreakpointDataReadWrite(address) ? "RW" : module.isBreakpointDataRead(address) ? "R" : "W";
        }

        /** Gets the background of a row. */
        Color getRowColor (int row) {
            ModuleProcessor module = getBaseModule();
            ProgramTableModel model = getModel();
            // While not running, the colours go by priority: code pause row, then data pause row,
            // then next instruction; while running none of these apply.
            if (!module.isRunning()) {
                // The code pause row is coloured only when the pause came from a breakpoint or a
                // processor exception; other pauses fall through to the checks below.
                if (module.getPausedCodeAddress() >= 0 && (module.wasPausedByBreakpoint() || module.wasPausedByProcessorException())
                        && row == model.getRowFromAddress(module.getPausedCodeAddress()))
                    return module.wasPausedByBreakpoint() ? BREAKPOINT_PAUSE_COLOR : EXCEPTION_PAUSE_COLOR;
                // A data breakpoint pause marks the row at the paused data address with the
                // breakpoint colour.
                if (module.getPausedDataAddress() >= 0 && row == model.getRowFromAddress(module.getPausedDataAddress()))
                    return BREAKPOINT_PAUSE_COLOR;
                if (module.isLoadedProgramValid() && row == model.getRowFromAddress(module.getAddressOfInstructionToExecuteNext()))
                    return NEXT_INSTRUCTION_COLOR;
            }
            // Source rows, and every row of the source-only view, are white.
            if (model.getCurrentProgramView() == ProgramViews.SOURCE_ONLY_VIEW || isSourceRow(row))
                return Color.WHITE;
            ProgramBlock block = model.getCommandBlockFromRow(row);
            // Rows with no block, or whose command type asks for white, stay white; other code
            // rows get CODE_ROW_COLOR.
            return block == null || block.getCommandTypesArray()[model.getCommandIndexInBlockFromRow(row)].shouldDisplayAsWhite() ?
                    Color.WHITE : CODE_ROW_COLOR;
        }

        /** Draws the cells of the program table. */
        class ProgramCellRenderer extends DefaultTableCellRenderer {
            @Override
            public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                // The value argument is replaced by getCellText, so the model's cell values are
                // never drawn.
                super.getTableCellRendererComponent(table, getCellText(row, column), isSelected, hasFocus, row, column);
                boolean breakpoint = column == breakpointColumn();
                setHorizontalAlignment(breakpoint ? SwingConstants.CENTER : SwingConstants.LEADING);
                // Breakpoint marks are red when enabled and gray when disabled; other cells are
                // black.
                setForeground(breakpoint && !getBaseModule().isBreakpointEnabled(getBreakpointAddress(row)) ? Color.GRAY :
                        breakpoint ? Color.RED : Color.BLACK);
                // Selected rows keep the selection background set by the superclass; others get
                // the row colour.
                if (!isSelected)
                    setBackground(getRowColor(row));
                return this;
            }
        }
    }

    /**
     * The table of the symbols of the loaded program.
     */
    public class SymbolTable extends JTable {
        public SymbolTable () {
            super(getBaseModule().getSymbolModel());
            // Columns are set up from the symbol model here; updateSymbolTable repeats this when
            // the model changes.
            getBaseModule().getSymbolModel().setupColumns(this);
            // The row sorter lets the symbols be sorted by clicking a header.
            setAutoCreateRowSorter(true);
            setPreferredScrollableViewportSize(new Dimension(AbstractGui.realSize(230), AbstractGui.realSize(300)));
        }
    }

    /**
     * A table of the processor's registers in two pairs of columns (name, value); the values are shown and edited in
     * hexadecimal while the processor is not executing.
     */
    protected abstract class HexRegisterTableModel extends AbstractTableModel {
        @Override
        public int getColumnCount () {
            // Two name and value pairs side by side: columns 0 and 2 hold names, 1 and 3 values.
            return 4;
        }

        @Override
        public String getColumnName (int column) {
            return column % 2 == 0 ? "Register" : "Value";
        }

        /** The name of the register in a row and name column; empty for none. */
        abstract String getName (int row, int column);

        /** The value of the register named at a row and name column. */
        abstract int getValue (int row, int column);

        /** Sets the register named at a row and name column. */
        abstract void setValue (int row, int column, int value);

        @Override
        public Object getValueAt (int row, int column) {
            if (column % 2 == 0)
                return getName(row, column);
            // A value cell shows, in hex at the module's element width, the register named in the
            // column to its left, and is blank when that name is empty; column 3 reads
            // getName(row, 2) and getValue(row, 2).
            return getName(row, column - 1).isEmpty() ? "" : AbstractGui.toHexString(getValue(row, column - 1), getBaseModule().getElementNBits());
        }

        @Override
        public boolean isCellEditable (int row, int column) {
            // Only value cells of existing registers are editable, and only while the processor is
            // not executing.
            return column % 2 == 1 && !getName(row, column - 1).isEmpty() && !getBaseModule().isExecuting();
        }

        @Override
        public void setValueAt (Object value, int row, int column) {
            String text = value.toString().trim().toUpperCase();
            try {
                // Parsed as hex with an optional trailing H, so "1a" and "1AH" both give 26;
                // parseInt also takes a leading minus and rejects anything above 7FFFFFFF, so
                // "FFFFFFFF" is dropped like any unparsable text, with no refresh.
                setValue(row, column - 1, Integer.parseInt(text.endsWith("H") ? text.substring(0, text.length() - 1) : text, 16));
            } catch (NumberFormatException e) {
                return;
            }
            // The refresh goes through the subclass override, which redraws its register table and
            // then the program table.
            refreshGuiComponents(false);
        }
    }
}
