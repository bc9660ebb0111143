package guis.MicroPepe;

import java.awt.BorderLayout;

import modules.MicroPepe.PepeMappingMem;
import modules.ModuleMicroPEPE;

/**
 * Panel para la visualizacion en tabla de
 * la ROM de mapeo de MicroPepé
 */

public class PepeRoms extends javax.swing.JPanel {

    protected PepeMappingMem mapMem;
    private MappingMemModel mapmodel;
    ModuleMicroPEPE element;

    public PepeRoms(ModuleMicroPEPE p) {
        super();
        element=p;
        initComponents();
        table=new javax.swing.JTable(mapmodel=new MappingMemModel(mapMem=p.getMappingRom()));
        jScrollPane1.setViewportView(table);
    }

    public void reset() {
    }

    public void updateSimGui () {
        mapmodel.fireTableDataChanged();
    }

    protected void initComponents() {//GEN-BEGIN:initComponents
        this.jScrollPane1 = new javax.swing.JScrollPane();
        setLayout(new BorderLayout());
        add(this.jScrollPane1,BorderLayout.NORTH);
    }//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables

}
