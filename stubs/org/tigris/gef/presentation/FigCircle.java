// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * An ellipse filled with the fill colour and outlined with the line colour.
 */
public class FigCircle extends Fig {

    public FigCircle(int x, int y, int w, int h, boolean resizable) {
        setBounds(x, y, w, h);
        setResizable(resizable);
    }

    @Override
    public void paint(Graphics g) {
        if(getFillColor() != null) {
            g.setColor(getFillColor());
            g.fillOval(x, y, w, h);
        }
        if(getLineWidth() > 0 && getLineColor() != null) {
            g.setColor(getLineColor());
            g.drawOval(x, y, w, h);
        }
    }
}
