/*
 * Shows a schematic picture in a scrolling layered pane sized to the picture, with small marker
 * labels laid over it that report simulator values. Markers are added on the palette layer through
 * place(), above the picture on the default layer, and most of them read their IValue or IValues
 * only when a tooltip is requested. LabelPoint markers instead join the shared wakes vector, and
 * updateSimGui pushes fresh text to every member. The constructor must build the components, then
 * create wakes, then call setSensors, so that markers made there find both the pane and the vector
 * ready. When the panel is shown it sizes its tab and packs the enclosing SimGuiModule window.
 */
package guis.MicroPepe;

import core.AbstractGui;
import core.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import modules.MicroPepe.IValue;
import modules.MicroPepe.IValues;
import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import cynoTor.SimGuiModule;

public class MicroPepeSchematic extends javax.swing.JPanel implements IWake, Globals {

    ModuleMicroPEPE pepe;
    /**
     * Holds the objects that updateSimGui refreshes; each LabelPoint adds itself here when it is
     * constructed.
     */
    Vector<IWake> wakes;

    public MicroPepeSchematic(ModuleMicroPEPE p,String SchemaFile) {
        // Must run first, because the next lines size jLabel1, pane and jScrollPane1, which it
        // creates.
        initComponents();
        pepe=p;
        ImageIcon icon;
        // Every container gets the icon's own dimensions, so the whole schematic shows at natural
        // size and marker coordinates match picture pixels.
        jLabel1.setIcon(icon=AbstractGui.getFileImageIcon(SchemaFile));
        jLabel1.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
        pane.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
        jScrollPane1.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
        this.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
        this.setSize(new AbstractGui.RealDimension(icon.getIconWidth(),icon.getIconHeight()));
        this.setPreferredSize(new AbstractGui.RealDimension(icon.getIconWidth(),icon.getIconHeight()));
        
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                pSchemaComponentShown(evt);
            }
        });
        // Created before setSensors because markers built there register in this vector.
        wakes=new Vector<IWake>();
        setSensors();
    }

    /**
     * Refreshes each registered wake in the order it was added.
     */
    public void updateSimGui () {
        Iterator<IWake> iter=wakes.iterator();
        while (iter.hasNext()) iter.next().updateSimGui();
    }

    /**
     * Expects the direct parent to be a JTabbedPane and some ancestor to be a SimGuiModule; the
     * tab takes this panel's preferred size and that window is packed around it.
     */
    protected void pSchemaComponentShown(java.awt.event.ComponentEvent evt) {
        MicroPepeSchematic panel=(MicroPepeSchematic )evt.getComponent();
        Container ancestor=this.getParent();
        if (ancestor!=null && panel!=null) {
            ((JTabbedPane)this.getParent()).setPreferredSize(panel.getPreferredSize());
            while (!(ancestor instanceof SimGuiModule))
                ancestor=ancestor.getParent();
            ((SimGuiModule)ancestor).pack();
        }
    }

    /**
     * The palette layer sits above the default layer that holds the picture, so markers paint over
     * it; a marker must carry its own bounds because the layered pane does not lay out its
     * children.
     */
    public void place(Component c) {
        pane.add(c, javax.swing.JLayeredPane.PALETTE_LAYER);
    }


    /**
     * Hook run once from the constructor, after wakes exists, for creating and placing markers;
     * empty here.
     */
    public void setSensors() {
    }
    
    public class SensorPoint extends javax.swing.JLabel {
        String name;
        IValue value;
        SensorPoint(int x,int y,String n,IValue v) {
            super();
            value=v;
            name=n;
            ImageIcon icon;
            setIcon(icon=AbstractGui.getFileImageIcon("smalldot.png"));
            // Offsets by half the icon size so the dot's centre lands on (x,y); with an 8 by 8
            // icon at (100,50) the bounds start at (96,46).
            setBounds(x - (icon.getIconWidth()/2),y - (icon.getIconHeight()/2), icon.getIconWidth(),icon.getIconHeight());
            // A non-null tooltip registers the label for tooltips, and getToolTipText below
            // supplies the live text at hover time.
            setToolTipText(name);
        }

        public String getToolTipText (MouseEvent e) {
            // Shows the value read at hover time, once in hex with an h suffix and once in
            // decimal.
            return "<html><b>"+name+"=</b>"+AbstractGui.toHexString(value.get())+"h("+value.get()+")</html>";
        }
    }

    public class SensorVector extends javax.swing.JLabel {
        IValues values;
        SensorVector(int x,int y,IValues v) {
            super();
            values=v;
            ImageIcon icon;
            setIcon(icon=AbstractGui.getFileImageIcon("smalldot.png"));
            setBounds(x - (icon.getIconWidth()/2),y - (icon.getIconHeight()/2), icon.getIconWidth(),icon.getIconHeight());
            // Even an empty string registers the label for tooltips; the real text comes from the
            // override.
            setToolTipText("");
        }

        public String getToolTipText (MouseEvent e) {
            String result="<html>";
            // Lists every field of every family, reading values at index (i<<4)|j, so family 2
            // field 3 reads index 35; fields per family must stay below 16 for the indices not to
            // overlap.
            for(int i=0;i<PepeMicroCode.getNFamilies();i++)
                for(int j=0;j<PepeMicroCode.getNFields(i);j++)
                    result+="<b>"+PepeMicroCode.getFieldName(j,i)+"=</b>"+PepeMicroCode.value2string(values.get((i<<4) |j),j,i)+"<br>";
            return result+"</html>";
        }
    }
    public class SensorVectorFlags extends javax.swing.JLabel {
        IValue value;
        SensorVectorFlags(int x,int y,IValue v) {
            super();
            value=v;
            ImageIcon icon;
            setIcon(icon=AbstractGui.getFileImageIcon("smalldot.png"));
            setBounds(x - (icon.getIconWidth()/2),y - (icon.getIconHeight()/2), icon.getIconWidth(),icon.getIconHeight());
            setToolTipText("");
        }

        public String getToolTipText (MouseEvent e) {
            String result="<html>";
            // Only the low five bits are shown: bit 0 flagZ, bit 1 flagN, bit 2 flagC, bit 3
            // flagV, bit 4 fO; flags 5 shows flagZ=1 and flagC=1.
            int flags=value.get(); 
            result+="<b>flagZ=</b>"+(((flags & 1)>0)? 1: 0)+"<br>";
            result+="<b>flagN=</b>"+(((flags & 2)>0)? 1: 0)+"<br>";
            result+="<b>flagC=</b>"+(((flags & 4)>0)? 1: 0)+"<br>";
            result+="<b>flagV=</b>"+(((flags & 8)>0)? 1: 0)+"<br>";
            result+="<b>fO=</b>"+(((flags & 16)>0)? 1: 0)+"<br>";
            return result+"</html>";
        }
    }
    /**
     * Shows a single control field, chosen by index, in place of the full listing that
     * SensorVector builds.
     */
    public class SensorCtlPoint extends javax.swing.JLabel {
        IValues values;
        int index;
        SensorCtlPoint(int x,int y,int idx,IValues v) {
            super();
            values=v;
            index=idx;
            ImageIcon icon;
            setIcon(icon=AbstractGui.getFileImageIcon("smalldot.png"));
            setBounds(x - (icon.getIconWidth()/2),y - (icon.getIconHeight()/2), icon.getIconWidth(),icon.getIconHeight());
            setToolTipText("");
        }

        public String getToolTipText (MouseEvent e) {
            return "<html><b>"+PepeMicroCode.getFieldName(index)+"=</b>"+PepeMicroCode.value2string(values.get(index),index)+"</html>";
        }
    }

    /**
     * Raised red label centred on (x,y) whose width fits the sample text m_SUM1XX in the current
     * font; its text stays empty until the first updateSimGui.
     */
    public class LabelPoint extends javax.swing.JLabel implements IWake {
        IValue value;
        PepeMicroCode mpCtl;
        LabelPoint(int x,int y,PepeMicroCode mp,IValue v) {
            super();
            value=v;
            mpCtl=mp;
            FontMetrics metrics=getFontMetrics(getFont());
            int hgt=metrics.getHeight();
            int width=metrics.stringWidth("m_SUM1XX");
            setBounds(x - (width/2),y -(hgt/2), width,hgt);
            BevelBorder border=new BevelBorder(BevelBorder.RAISED);
            setBorder(border);
            setForeground(Color.RED);
            // Adds to the enclosing panel's vector, so it must not be built before the constructor
            // has created wakes.
            wakes.add(this);
        }
        public void updateSimGui() {
            // Text is the name mpCtl gives the current value, and the tooltip its RTL description.
            setText(mpCtl.getNamefor(value.get()));
            setToolTipText(mpCtl.getRTLfor(value.get()));
        }
    }

    protected void initComponents() {//GEN-BEGIN:initComponents
        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.pane = new javax.swing.JLayeredPane();
        this.jLabel1 = new javax.swing.JLabel();
        setLayout(new BorderLayout());
        this.jLabel1.setText("jLabel1");
        this.jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }
        });
        // Temporary bounds; the constructor replaces them with the icon size.
        this.jLabel1.setBounds(0, 0, -1, -1);
        // The picture sits on the default layer, below the palette layer used by place().
        this.pane.add(jLabel1, javax.swing.JLayeredPane.DEFAULT_LAYER);
        this.jScrollPane1.setViewportView(this.pane);
        this.add(jScrollPane1, BorderLayout.CENTER);
    }//GEN-END:initComponents

    private void jLabel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jLabel1MouseClicked
        // After a click, hovering the picture shows the pixel position, in the same coordinates
        // that marker constructors take.
        jLabel1.setToolTipText("Clicked at X="+evt.getX()+" Y="+evt.getY());
    }//GEN-LAST:event_jLabel1MouseClicked



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JLayeredPane pane;
    // End of variables declaration//GEN-END:variables
    
}
