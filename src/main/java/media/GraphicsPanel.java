package media;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * A Panel that adapts to the dimensions of a reference component
 */
public class GraphicsPanel extends JPanel {
    
    // the component whose size changes the panel follows
    protected Component referenceComponent;
    protected int width,height;
    
    
    public GraphicsPanel(int initialwidth,int initialHeight,boolean opaque,Component refComponent) {

        super();
        referenceComponent=refComponent;
        width=initialwidth;
        height=initialHeight;
        setLayout(new BorderLayout(0,0));
        setPreferredSize (new Dimension (initialwidth,initialHeight));
        setBounds(0,0,initialwidth,initialHeight);
        if (referenceComponent!=null) // Protected to allow instantation without upper graphics panel
            referenceComponent.addComponentListener(new ComponentAdapter(){
                public void componentResized (ComponentEvent e) {
                    updateSize();
            }});
        setOpaque(opaque);
    }

    
    public void updateSize() {
        updateSize(referenceComponent.getSize(),0,0);
    }

	/**
	 * Updates the jpanel size, stretching it proportionally when both image dimensions are given
	 * @param newDimension New dimensions of the reference component
	 */
	public void updateSize(Dimension newDimension,int actualImageWidth, int actualImageHeight) {
            int newW=(int) newDimension.getWidth();
            int newH=(int) newDimension.getHeight();        
            if (actualImageWidth==0 || actualImageHeight==0) {
                // Don't stretch
                setPreferredSize (newDimension);
            } else {
                // Larger of the two image dimensions
                int lowRatioStretch=(actualImageWidth>actualImageHeight)? actualImageWidth: actualImageHeight;
                if (newW>=newH) {
                    newH = Math.round ((float) newH * lowRatioStretch / newW);
                    newW = lowRatioStretch;

                } else {
                    newW= Math.round ((float) newW * lowRatioStretch / newH);
                    newH= lowRatioStretch;
                }
                setPreferredSize (new Dimension(newW,newH));
            }
            width=newW;
            height=newH;
            setSize(width,height);
	}

}
