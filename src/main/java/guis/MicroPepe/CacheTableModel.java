/*
 * Presents one way (via) of an ICache as a Swing table for inspection and editing, with one row
 * per set reported by getConjuntos. There are four leading columns (row index, "V", "C", "Label")
 * and then one column per cache field with a hex header. Reads and writes go straight to the cache
 * through getVal and setVal with the stored via index, so the table holds no copy of the data.
 */
package guis.MicroPepe;

import core.AbstractGui;

import javax.swing.table.AbstractTableModel;

import modules.MicroPepe.ICache;

/**
 * Clase especializada en mostrar la cache interna, para depuracion.
 *
 *
 */
public class CacheTableModel extends AbstractTableModel
{

    /**
     * nrows and ncols are not read in this class; row and column counts come from the cache on
     * each call.
     */
    protected int nrows = 0, ncols;
    protected int via;
    protected String[] columnNames;
    protected ICache cache = null;

    public CacheTableModel(ICache _cache,int _via)
    {
        super();
        cache=_cache;
        via=_via;
        // setHeaderValues
        columnNames = new String[cache.getFields()+4];
        columnNames[0]=" ";
        columnNames[1]="V";
        columnNames[2]="C";
        columnNames[3]="Label";
        for(int i=0; i<cache.getFields(); i++)
        	columnNames[i+4]=AbstractGui.toHexString(i, 4);
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }
    public int getRowCount()
    {
        return cache.getConjuntos();
    }

    public int getColumnCount()
    {
        return cache.getFields()+4;
    }

    public Object getValueAt(int row, int col)
    {
    	if(col==0)
    		return AbstractGui.toHexString(row, 8);
    	else if(col==1)
    		return AbstractGui.toHexString(cache.getVal(via, row, col-4), 4);	// el bit de validez
    	else
    		return AbstractGui.toHexString(cache.getVal(via, row, col-4), 16);	// el resto como hexadecimal
    }

    public boolean isCellEditable(int row, int col)
    {
        if(col==0)
            return false;
        else
           return true;
    }

    public void setValueAt(Object value, int row, int col)
    {
        // The edited text is parsed as hexadecimal, so "1F" stores 31; a non-hex string makes
        // parseInt throw NumberFormatException before the cache or listeners are touched.
        cache.setVal(via, row, col-4, Integer.parseInt(value.toString(), 16));
        fireTableCellUpdated(row, col);
    }

}	//CacheTableModel
