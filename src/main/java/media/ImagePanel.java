/*
 * Paints a held BufferedImage stretched to the panel's width and height, or a message drawn into a
 * blank image. setImage is the single entry point: on a null image it makes a transparent ARGB
 * image of panel size and queues the message onto it. showImageFile loads a file and sends
 * failures through setImage with an explanatory text. Repaints and message drawing are queued on
 * the Swing event thread.
 */
package media;

import appGui.ApplicationGui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * A panel that shows an image scaled to the panel size, or a message
 * when there is no image
 */
public class ImagePanel extends  GraphicsPanel {
    protected BufferedImage bufferedImage;
    String emptyMessage;

 
    public ImagePanel(BufferedImage initialImage,String emptyImageMessage,int initialwidth,int initialHeight,boolean opaque,Component refComponent) {
        super(initialwidth,initialHeight,opaque,refComponent);
        setDoubleBuffered(true);
        setImage(initialImage, emptyImageMessage);
    }
    
    public BufferedImage getImage() {
        return bufferedImage;
    }
    
    public void setImage(BufferedImage newImage,String emptyImageMessage) {
        
        emptyMessage=emptyImageMessage;
        if (newImage==null) {
            // Sized from the panel's width and height at call time; with a null message the image
            // stays fully transparent.
            bufferedImage=new BufferedImage (width,height,BufferedImage.TYPE_INT_ARGB);
            if (emptyImageMessage!=null)
                writeEmptyImageMessage(bufferedImage,emptyImageMessage);
        } else {
            bufferedImage=newImage;
        }
        SwingUtilities.invokeLater(()-> {
            repaint();
        });
    }
    
    public void showImageFile(String pathname,String emptyImageMessage) {
        if (pathname==null) {
            setImage(null,emptyImageMessage);
        } else {
            try {
                // ImageIO.read returns null when no installed reader handles the file, which lands
                // in the null branch and shows this message.
                setImage(ImageIO.read(new File(pathname)),"No adequate file reader");
            } catch (IOException e) {
                setImage(null,"Error while reading file");
            }
        }
    }
    
	public int getSourceImageWidth() {
		return (bufferedImage==null)? 0: bufferedImage.getWidth();
    }
    
    public int getSourceImageHeight() {
		return (bufferedImage==null)? 0: bufferedImage.getHeight();
	}
    
    /**
     * Writes the message centered in the image
     * @param img Buffered image to write in
     * @param msg Message to write
     */
    protected void writeEmptyImageMessage(BufferedImage img,String msg) {
        // Deferred to the event thread, so the text appears after setImage returns;
        // drawCenteredText repaints again once it has drawn.
        SwingUtilities.invokeLater(()-> {
            drawCenteredText(img,msg, Color.RED,true,true,18);
        });
    }
    
    protected void drawCenteredText(BufferedImage img,String s,Color c,boolean bold,boolean italic,int fontSize) {
        int type;
        if (!bold &&!italic) {
            type=Font.PLAIN;
        } else {
            // Bold and italic together give Font.BOLD|Font.ITALIC; PLAIN is zero, so the first
            // branch yields the same value.
            type=((bold)? Font.BOLD:0) | ((italic)? Font.ITALIC:0);
        }
        Graphics g=img.getGraphics();
        g.setColor(c);
        // The family comes from the image's default graphics font, and the size is passed through
        // getRealFontSize.
        g.setFont(new Font(img.getGraphics().getFont().getFontName(),type,appGui.ApplicationGui.getRealFontSize(fontSize)));
        FontMetrics fm=g.getFontMetrics();
        // The baseline sits at ascent plus half the spare height; for a 200 pixel image with
        // ascent 14 and descent 4, y = 14 + (200-18)/2 = 105.
        g.drawString(s, (img.getWidth() - fm.stringWidth(s) ) / 2,
        fm.getAscent() + (img.getHeight() - (fm.getAscent()+fm.getDescent()))/2 );
        g.dispose();
        repaint();
    }
    
    /**
     * The painting of the component actually draws the BufferedImage
     * saved in the object
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bufferedImage!=null)
            g.drawImage(bufferedImage,0,0,width,height,0,0,bufferedImage.getWidth(),bufferedImage.getHeight(), null);
    }
}
