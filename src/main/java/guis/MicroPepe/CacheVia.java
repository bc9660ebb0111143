/*
 * Swing panel showing a single way of a cache as a JTable inside a scroll pane, whose model is a
 * CacheTableModel bound to the given cache and via index. The constructor builds the components
 * first and then calls reset, which installs a new model and sets column widths and editors.
 * columnWidth must run after the model is set because it looks up columns by index. updateSimGui
 * only tells the current model that its data changed, so the table rereads values from the cache.
 */
package guis.MicroPepe;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import modules.MicroPepe.ICache;

import cynoTor.NumberField;

/**
 * Panel que muestra todos los campos de una sola via.
 * El acceso a la informacion se contempla en CacheTableModel.
 *
 *
 */
public class CacheVia extends JPanel
{
    private JTable tHexMem;
    private JScrollPane jScrollPane1;
    protected ICache cache;
    protected int via;
    private AbstractTableModel memModel;

    public CacheVia(ICache _cache,int _via)
    {
        super();
        cache=_cache;
        via =_via;
        initComponents();
        reset();
    }
	public void reset()
    {
        // A new model replaces the old one, so memModel always refers to the model the table
        // displays, which updateSimGui relies on.
        tHexMem.setModel(memModel = new CacheTableModel(cache,via));
        columnWidth(tHexMem);
    }

    private void columnWidth(JTable table)
    {
        TableColumn column = null;
        int maxcharperword = 4;
        // One NumberField editor, built with maxcharperword (4), is shared by every column from 1
        // on; column 0 keeps the default editor, though the model reports it as not editable
        // anyway.
        NumberField hexField = new NumberField(0, 16, maxcharperword, 0);
        DefaultCellEditor hexEditor = new DefaultCellEditor(hexField);
        column = tHexMem.getColumnModel().getColumn(0);    // ROW number
        column.setPreferredWidth(22);
        column.setMinWidth(22);
        column = tHexMem.getColumnModel().getColumn(1);    // V
        column.setPreferredWidth(12);
        column.setMinWidth(12);
        column.setCellEditor(hexEditor);
        column = tHexMem.getColumnModel().getColumn(2);    // C
        column.setPreferredWidth(40);
        column.setMinWidth(40);
        column.setCellEditor(hexEditor);
        column = tHexMem.getColumnModel().getColumn(3);    // Label
        column.setPreferredWidth(40);
        column.setMinWidth(40);
        column.setCellEditor(hexEditor);
        // Field columns start at index 4, after the four fixed columns, matching the layout built
        // in CacheTableModel.
        for (int i = 0; i < cache.getFields(); i++)
        {
            column = tHexMem.getColumnModel().getColumn(i+4);
            column.setPreferredWidth(40);
            column.setMinWidth(40);
            column.setCellEditor(hexEditor);
        }
    }

    public void updateSimGui()
    {
            memModel.fireTableDataChanged();
    }

    protected void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        tHexMem = new JTable();

        setLayout(new BorderLayout());

        // Auto-resize is off so the fixed pixel widths set in columnWidth hold, and the table
        // scrolls horizontally instead of squeezing columns.
        tHexMem.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tHexMem.setCellSelectionEnabled(true);
        tHexMem.setIntercellSpacing(new Dimension(0, 0));
        tHexMem.setPreferredScrollableViewportSize(new Dimension(600, 450));
        tHexMem.setShowHorizontalLines(false);
        tHexMem.setShowVerticalLines(false);
        jScrollPane1.setViewportView(tHexMem);

        add(jScrollPane1, BorderLayout.CENTER);

    }


}	//CacheVia
