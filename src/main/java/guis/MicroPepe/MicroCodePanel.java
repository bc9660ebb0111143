/*
 * Panel listing the microcode memory in a JTable: address, label and description columns, followed
 * by one column per microcode field of the given family, with the row at the current MPC
 * highlighted. reset builds a MicrocodeTableModel, sizes columns from the table's font and
 * installs a ColorRenderer that reads the fColoredRows tables. updateSimGui then moves the
 * highlight to mp.getMPC() and refreshes the view. columnWidth also accumulates windowsize, which
 * getWindowPreferedSizeX hands to callers, so that value reflects the columns only after reset.
 */
package guis.MicroPepe;

import core.AbstractGui;
import core.Globals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import cynoTor.ColorRenderer;
import cynoTor.SimGuiMicroPEPE16;

/**
 * Panel que representa la memoria de microcodigo de la vista de microcodigo.
 * El acceso a la informacion se contempla en MicrocodeTableModel.
 *
 */
public class MicroCodePanel extends JPanel
{
	private JTable tHexMem;
    private JScrollPane jScrollPane1;
    protected PepeMicroCode mem;
    protected ColorRenderer colorR;
    protected ModuleMicroPEPE mp;
    /**
     * Two Hashtables shared with the ColorRenderer; index 1 maps the active row number to itself.
     */
    protected Hashtable[] fColoredRows = null;
    /**
     * The initial value is replaced by columnWidth, which restarts the sum at 20.
     */
    int windowsize = 528;
    int family;
    private AbstractTableModel memModel;
    private SimGuiMicroPEPE16 guiMicroPepe;

    
    public MicroCodePanel(SimGuiMicroPEPE16 guiMPepe, PepeMicroCode mem, ModuleMicroPEPE mp, int family)
    {
        super();
        guiMicroPepe = guiMPepe;
        this.mem = mem;
        this.family = family;
        this.mp = mp;
        initComponents();
        reset();
    }

    
    public void reset()
    {
        tHexMem.setModel(memModel = new MicrocodeTableModel(mem, family));
        columnWidth(tHexMem);
        // The renderer is created after the new model and receives fresh tables, so a highlight
        // from before reset does not carry over.
        fColoredRows = new Hashtable[2];    // 1 holds the active row
        fColoredRows[0] = new Hashtable();
        fColoredRows[1] = new Hashtable();
        colorR = new ColorRenderer(fColoredRows);
        tHexMem.setDefaultRenderer(Object.class, colorR);

    }

    private void columnWidth(JTable table) {
        int sep = 2;
        TableColumn column = null;
        FontMetrics fm = tHexMem.getFontMetrics(tHexMem.getFont());
        windowsize = 20;
        // Address column width, counted in 'M' widths, is the number of hex digits needed for
        // log2ceil of the microcode size.
        int maxcharperaddress = AbstractGui.getRequiredHexadecimalDigits(Globals.log2ceil(PepeMicroCode.getSize()));
        tHexMem.setShowGrid(true);
        int x;
        column = tHexMem.getColumnModel().getColumn(0); // Address
        column.setPreferredWidth(x = maxcharperaddress * fm.charWidth('M'));
        column.setMinWidth(x);
        // Each visible column adds its preferred width plus 2 for a separator; an address column
        // of 30 pixels takes windowsize from 20 to 52.
        windowsize+=x+2;    // one separator

        column = tHexMem.getColumnModel().getColumn(1); // Label
        // Label and description columns are sized to fit sample strings in the current font, but
        // may shrink to one 'M' width.
        column.setPreferredWidth(x=fm.stringWidth("m_SWAPRM4")+4);
        column.setMinWidth(fm.charWidth('M'));
        windowsize+=x+2;    // one separator

        column = tHexMem.getColumnModel().getColumn(2); // Desc
        column.setPreferredWidth(x=fm.stringWidth("n>0 : C || Rd <-- Rd(15-n+1..0) ||  C || Rd(15..15-n+2)")+2);
        column.setMinWidth(fm.charWidth('M'));
        windowsize+=x+2;    // one separator

        // The microcode is given the font metrics before the loop that reads each field's width
        // from PepeMicroCode.
        mem.setFieldSizes(fm);
        for (int i = 0; i < PepeMicroCode.getNFields(family); i++) {
            column = tHexMem.getColumnModel().getColumn(i + 3);
            int wordsize = PepeMicroCode.getMaxFieldName(i, family);
            // A field whose width is 0 is hidden by forcing preferred, minimum and maximum widths
            // to 0, and it adds nothing to windowsize.
            if (wordsize == 0) {
                column.setPreferredWidth(0);
                column.setMinWidth(0);
                column.setMaxWidth(0);
            } else {
                column.setPreferredWidth(x = wordsize + 4);
                column.setMinWidth(fm.charWidth('M'));
                windowsize+=x+2;    // one separator
            }
            // Fields with a fixed set of allowed values get a centered combo box editor from the
            // parent GUI; the others keep the table's default editor.
            if (PepeMicroCode.hasAllowedFields(i, family))
            {
                JComboBox editor = guiMicroPepe.getNewCenteredComboBox(PepeMicroCode.getFieldAllowedValues(i, family));
                column.setCellEditor(new DefaultCellEditor(editor));
            }
        }
    }


    public void updateSimGui()
    {
        // Clearing first leaves only one highlighted row, the current MPC.
        fColoredRows[1].clear();
        Integer irow = mp.getMPC();       // get current mpc address as Integer
        fColoredRows[1].put(irow, irow);  // and set that address as the active row
        memModel.fireTableDataChanged();
        tHexMem.repaint();
    }


    public int getWindowPreferedSizeY()
    {
        return 628;
    }

    public int getWindowPreferedSizeX()
    {
        return windowsize;
    }

    protected void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        tHexMem = new JTable();

        setLayout(new BorderLayout());

        tHexMem.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tHexMem.setCellSelectionEnabled(true);
        tHexMem.setIntercellSpacing(new Dimension(0, 0));
        tHexMem.setPreferredScrollableViewportSize(new Dimension(600, 450));
        tHexMem.setShowHorizontalLines(false);
        tHexMem.setShowVerticalLines(false);
        jScrollPane1.setViewportView(tHexMem);

        add(jScrollPane1, BorderLayout.CENTER);
    }

}	//MicroCodePanel
