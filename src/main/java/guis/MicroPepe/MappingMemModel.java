/*
 * Table model over a PepeMappingMem with three columns: the row index in hex, the entry string
 * from getStringAt and its comment from getCommentFor. Edits in the last two columns are written
 * back through setStringAt and setCommentAt and then announced to listeners.
 */
package guis.MicroPepe;

import core.AbstractGui;

import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.PepeMappingMem;

/**
 * Contiene las comprobaciones de campos de la tabla del mapeado.
 *
 */
public class MappingMemModel extends AbstractTableModel
{
	PepeMappingMem mmem;
	String[] labels = { "Codop", "Address", "Comment" };


    public MappingMemModel(PepeMappingMem mmem)
    {
    	this.mmem = mmem;
    }


    public int getRowCount()
    {
        return mmem.getSize();
    }


    public int getColumnCount()
    {
        return labels.length;
    }


    public String getColumnName(int col)
    {
        return labels[col];
    }


    public Object getValueAt(int rowIndex, int columnIndex)
    {

    	switch (columnIndex)
    	{
    		case 0:
    			return AbstractGui.toHexString(rowIndex, 8);
    		case 1:
    			return mmem.getStringAt(rowIndex);
    		case 2:
    			return mmem.getCommentFor(rowIndex);
    	}

    	// Reached only for a column index outside 0..2.
    	return "ERROR";
    }


    public boolean isCellEditable(int row, int col)
    {
        // Row 0 and the index column stay read-only; only columns 1 and 2 of rows 1 to size-1
        // accept edits.
        if ((row != 0) && (row < mmem.getSize()) && (col != 0) && (col <= 2))
            return true;
        else
            return false;
    }


    public void setValueAt(Object value, int row, int col)
    {
        switch (col)
        {
        	case 1:
        		// value is cast to String, so the editor must hand back a String; any other type
        		// throws ClassCastException.
        		mmem.setStringAt(row , (String)value);
        		break;

            case 2:
            	mmem.setCommentAt(row , (String)value);
            	break;
        }

        fireTableCellUpdated(row, col);

    }

}	//MappingMemModel
