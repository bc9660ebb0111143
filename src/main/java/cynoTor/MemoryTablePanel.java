/*
 * Shows an addressable memory as an editable hex-dump table. Each row covers 16 consecutive
 * addresses: a hex address column, 16 hex value cells, a blank separator and 16 character cells
 * for the same addresses. The panel owns one MemoryTable inside a scroll pane, and the table owns
 * a MemoryTableModel that reads and writes the memory module word by word. The panel's reset,
 * refresh and refreshRow calls pass straight to the table. reset builds a fresh model, which
 * re-reads the address and word widths from the memory.
 */
package cynoTor;

import core.AbstractGui;
import core.ApplicationController;
import core.Globals;

import extensions.memories.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MemoryTablePanel extends JPanel {

  /**
   * Words shown per row; the model has 2 * 16 + 2 = 34 columns: address, 16 hex, one separator, 16
   * char.
   */
  public static final int DATA_N_COLUMNS = 16;

  protected ApplicationController applicationController;
  protected ModuleExtensionMemory memory;
  private JScrollPane jScrollPane1;
  private MemoryTable memTable;



  public MemoryTablePanel(ModuleExtensionMemory addrMemory, ApplicationController appController) {
    applicationController = appController;
    // The memory module is given this panel before the table is built and before the field is set.
    addrMemory.setMemoryTablePanel(this);
    memory = addrMemory;
    jScrollPane1 = new JScrollPane();
    setLayout(new BorderLayout());
    memTable = new MemoryTable(addrMemory);
    jScrollPane1.setViewportView(memTable);
    add(jScrollPane1, BorderLayout.CENTER);
  }



  

  public void reset(){
    if(memTable != null) {
      memTable.reset();
    }
  }

  public void refresh(){
    if(memTable != null) {
      memTable.refresh();
    }
  }

  /**
   * Row indexes outside the model's row range are ignored by MemoryTable.refreshRow.
   */
  public void refreshRow(final int row){
    if(memTable != null) {
      memTable.refreshRow(row);
    }
  }



  public class MemoryTable extends JTable {

    private ModuleExtensionMemory addressableMemory;
    private MemoryTableModel memTableModel;



    public MemoryTable(ModuleExtensionMemory addrMemory) {
      super();
      addressableMemory = addrMemory;
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      getTableHeader().setReorderingAllowed(false);
      getTableHeader().setResizingAllowed(false);
      setCellSelectionEnabled(true);
      // Zero spacing with no grid packs the cells into a continuous dump.
      setIntercellSpacing(new java.awt.Dimension(0, 0));
      setShowGrid(false);
      reset();
    }



    /**
     * Returning true makes the table always take the viewport's width, so the scroll pane shows no
     * horizontal scrollbar.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
      return true;
    }

    /**
     * setModel replaces the table's columns with default ones, so the widths, editors and
     * renderers have to be applied again after it, which is why setColumnsWidth comes last.
     */
    public void reset() {
      memTableModel = new MemoryTableModel(addressableMemory);
      setModel(memTableModel);
      memTableModel.setColumnsWidth(this);
    }

    public void refresh(){
      memTableModel.fireTableDataChanged();
    }

    /**
     * Refreshes one row, meaning 16 addresses; out-of-range rows fire nothing.
     */
    public void refreshRow(int row){
      if (row >= 0 && row < memTableModel.getRowCount()){
        memTableModel.fireTableRowsUpdated(row, row);
      }
    }
  }



  /**
   * Base pixel sizes are passed through AbstractGui.realSize before being stored.
   */
  protected static final int ADDRESS_WIDTH_PIXELS     = AbstractGui.realSize(70);
  protected static final int HEX_DIGIT_WIDTH_PIXELS   = AbstractGui.realSize(10);
  protected static final int CHAR_WIDTH_PIXELS        = AbstractGui.realSize(10);
  protected static final int MIN_COLUMN_WIDTH_PIXELS  = AbstractGui.realSize(10);
  protected static final int LINE_HEIGTH_PIXELS       = AbstractGui.realSize(16);



  public class MemoryTableModel extends AbstractTableModel {

    private static final String MIDDLE_DOT = "\u00b7";  // Unicode "Middle Dot"

    /**
     * Caps the preferred viewport height at 32 rows; any further rows are reached by scrolling.
     */
    private static final int MAX_VISIBLE_LINES = 32;

    private ModuleExtensionMemory addressableMemory;
    private String[] columnNames;
    private int nRows;
    private int maxAddress;
    private int addressNBits;
    private int dataColumnNBits;
    private int dataColumnNHexDigits;
    private int dataColumnNChars;



    public MemoryTableModel(ModuleExtensionMemory addrMemory) {
      super();
      addressNBits = addrMemory.getAddressNBits();
      maxAddress = Globals.maxValueNBits(addressNBits);
      addressableMemory = addrMemory;
      dataColumnNBits = addrMemory.getWordPartNBits();
      dataColumnNHexDigits = AbstractGui.getRequiredHexadecimalDigits(dataColumnNBits);
      // Two hex digits per byte, rounded up, so 4 hex digits give 2 characters and 3 give 2.
      dataColumnNChars = (int) Math.ceil((double) dataColumnNHexDigits / 2);
      // Rows are a power of two found by shifting: the address bit count is reduced by
      // log2floor(16), with a floor of 0, so any address width still gives at least one row.
      nRows = 1 << Math.max(0, addressNBits - Globals.log2floor(DATA_N_COLUMNS));

      columnNames = new String[2 * DATA_N_COLUMNS + 2];
      columnNames[0] = "Address";
      for (int i = 1; i <= DATA_N_COLUMNS; i++){
        // Header cells 1..16 and 18..33 both carry the offsets 0..15 within the row.
        columnNames[i] = AbstractGui.toHexString(i - 1);
      }
      columnNames[DATA_N_COLUMNS + 1] = " ";
      for (int i = DATA_N_COLUMNS + 2; i < 2 * DATA_N_COLUMNS + 2; i++){
        columnNames[i] = AbstractGui.toHexString(i - DATA_N_COLUMNS - 2);
      }
    }



    @Override
    public String getColumnName(int col) {
      return columnNames[col];
    }

    @Override
    public int getRowCount() {
      return nRows;
    }

    @Override
    public int getColumnCount() {
      return 2 * DATA_N_COLUMNS + 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
      if (col == 0) {
        // A row's start address is row * 16, printed with the memory's address bit width.
        return AbstractGui.toHexString(row * DATA_N_COLUMNS, addressNBits, false);
      }
      if (col <= DATA_N_COLUMNS) {
        // The last row can reach past maxAddress; those cells are shown blank.
        if(addressOf(row, col) > maxAddress){
          return " ";
        }
        return AbstractGui.toHexString(addressableMemory.getValue(addressOf(row, col), 1, true), dataColumnNBits);
      }
      if (col == DATA_N_COLUMNS + 1) {
        return " ";  // Separation column
      }
      // Moves a character column back onto the 1..16 range so that addressOf gives the same
      // address as the matching hex column.
      col -= (DATA_N_COLUMNS + 1);
      if(addressOf(row, col) > maxAddress){
        return " ";
      }
      int value = addressableMemory.getValue(addressOf(row, col), 1, true);
      String str = "";
      // Bytes are taken from the low end and prepended. A 16-bit value 0x4142 with 2 chars gives
      // 'B' first, then "AB"; control characters show as a middle dot.
      for(int i = 0; i < dataColumnNChars; i++) {
        char c = (char) (value & 0xff);
        str = (isPrintableAscii(c) ? String.valueOf(c) : MIDDLE_DOT) + str;  // Chars in big endian order
        value >>>= 8;
      }
      return str;
    }

    /**
     * Data columns start at 1, hence the - 1: row 2, column 5 gives 2 * 16 + 5 - 1 = 36.
     */
    public int addressOf(int row, int col){
      return row * DATA_N_COLUMNS + col - 1;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // Only the address and separator columns are read-only.
      return col != 0 && col != DATA_N_COLUMNS + 1;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
      if (col <= DATA_N_COLUMNS) {
        if(addressOf(row, col) > maxAddress){
          return;
        }
        // Cell text is parsed as hex; text that does not parse leaves memory unchanged and skips
        // the controller notice.
        try {
          addressableMemory.setValue(addressOf(row, col), 1, (Integer.parseInt(value.toString(),  16)), true);
          applicationController.notifyPollingOccurrence();

        } catch(NumberFormatException e){ }

      } else { // Char columns
        if(addressOf(row, col - (DATA_N_COLUMNS + 1)) > maxAddress){
          return;
        }
        String str = value.toString();
        // Builds the word big-endian: "AB" gives 0x41, then shifted by 8 and plus 0x42, 0x4142.
        int hexValue = 0;  // Convert chars to hex value as big-endian
        for(int i = 0; i < dataColumnNChars; i++) {
          hexValue <<= 8;
          hexValue += str.charAt(i);
        }
        addressableMemory.setValue(addressOf(row, col - (DATA_N_COLUMNS + 1)), 1, hexValue, true);
      }
      // For a character column, col - 17 is the hex cell of the same address, so both views
      // repaint.
      fireTableCellUpdated(row, col);
      fireTableCellUpdated(row, col - (DATA_N_COLUMNS + 1));
    }



    public int getDataColumnNHexDigits() {
      return dataColumnNHexDigits;
    }



    protected boolean isPrintableAscii(char c){
      return !Character.isISOControl(c);
    }



    /**
     * Applies one column's renderer, widths and optional editor. A null editor leaves the column's
     * current one in place.
     */
    public int setupColumn(MemoryTable memTable, int i, int preferredWidth, int minWidth, TableCellEditor cellEditor, TableCellRenderer cellRenderer){
      TableColumn column = memTable.getColumnModel().getColumn(i);
      column.setCellRenderer(cellRenderer);
      column.setPreferredWidth(preferredWidth);
      column.setMinWidth(minWidth);
      if (cellEditor != null) {
        column.setCellEditor(cellEditor);
      }
      // The extra 5 pixels per column go into the viewport width summed by setColumnsWidth.
      return preferredWidth + 5;
    }



    public void setColumnsWidth(MemoryTable memTable){
      // Create HEX field and corresponding editor for data columns
      NumberField hexField = new NumberField(0, 16, dataColumnNHexDigits, SwingConstants.CENTER);
      // Create CHAR field and corresponding editor for char columns
      CharField charField = new CharField(dataColumnNChars, SwingConstants.CENTER);
      // Editors
      DefaultCellEditor hexEditor = new DefaultCellEditor(hexField);
      // One hex editor and one char editor are shared by every column of their group.
      DefaultCellEditor charEditor = new DefaultCellEditor(charField);
      // Renderer
      DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
      centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

      // All columns
      int viewWidth = 0;
      viewWidth += setupColumn(memTable, 0, ADDRESS_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, null, centerRenderer);
      for (int i = 1; i <= DATA_N_COLUMNS; i++){
        viewWidth += setupColumn(memTable, i, dataColumnNHexDigits * HEX_DIGIT_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, hexEditor, centerRenderer);
      }
      viewWidth += setupColumn(memTable, DATA_N_COLUMNS + 1, 2 * CHAR_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, null, centerRenderer);
      for (int i = DATA_N_COLUMNS + 2; i < 2 * DATA_N_COLUMNS + 2; i++){
        viewWidth += setupColumn(memTable, i, dataColumnNChars * CHAR_WIDTH_PIXELS, MIN_COLUMN_WIDTH_PIXELS, charEditor, centerRenderer);
      }

      // JTable viewport preferred size
      int viewHeight = LINE_HEIGTH_PIXELS * Math.min(MAX_VISIBLE_LINES, this.getRowCount());
      memTable.setPreferredScrollableViewportSize(new Dimension(viewWidth, viewHeight));
    }
  }
}
