package guis.MicroPepe;

import core.AbstractGui;
import core.Globals;

import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.PepeMicroCode;

/**
 * The TableModel for the Microcode (several fields per microword):
 * the columns are variable because the structure of the microword depends
 * on the family. All columns except the address are cell-editable.
 */
public class  MicrocodeTableModel extends AbstractTableModel {

    protected int ncols; // number of columns (depends on the number of family signals)
    protected String columnNames[];
    protected int nrows = 0; // number of rows
    protected PepeMicroCode mcode = null;
    protected int family;

    protected static int fixedcolumns = 3; // Number of fixed columns for all families:
                               // Address, Name and RTL text

    public MicrocodeTableModel( PepeMicroCode pmcode, int pfamily ) {

        mcode = pmcode;
        family = pfamily;
        nrows = PepeMicroCode.getSize();

        ncols = PepeMicroCode.getNFields(family);

        columnNames = new String[ncols+fixedcolumns];
        columnNames[0]="Address"; // fixed columns names
        columnNames[1]="Name";
        columnNames[2]="RTL";

        for (int k=0; k<ncols; k++)  // and the rest of the signals names
            columnNames[k+fixedcolumns]=PepeMicroCode.getFieldName(k,family);
    }

    // TableModel interface methods
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public int getRowCount() {
        return nrows;
    }
    
    @Override
    public int getColumnCount() {
        return ncols+fixedcolumns;
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0: return AbstractGui.toHexString(row,Globals.log2ceil(nrows));
            case 1: return mcode.getNamefor(row);
            case 2: return mcode.getRTLfor(row);
            default: return mcode.getStringValue(row,col-fixedcolumns, family);
        }
    }

    public int getAddressForCell(int row,int col) // translate table coordinates to microword order coordinates
    {
        return row;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return (col!=0);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        switch (col) {
            case 1: mcode.setNamefor(row,value.toString());
            fireTableCellUpdated(row,col);
            break;
            case 2: mcode.setRTLfor(row,value.toString());
            fireTableCellUpdated(row,col);
            break;
            default:
                if (mcode.isStringValidFor(value.toString(), col-fixedcolumns,family)) {
                        mcode.setStringValue(value.toString(),
                        col-fixedcolumns,
                        row, family);
                        fireTableCellUpdated(row, col);
                    }
        }
    }
}
