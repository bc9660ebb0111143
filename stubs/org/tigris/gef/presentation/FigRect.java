// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * A rectangle filled with the fill colour and outlined with the line colour.
 */
public class FigRect extends Fig {

    public FigRect(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public FigRect(int x, int y, int w, int h, boolean resizable) {
        this(x, y, w, h);
        setResizable(resizable);
    }

    @Override
    public void paint(Graphics g) {
        if(getFillColor() != null) {
            g.setColor(getFillColor());
            g.fillRect(x, y, w, h);
        }
        if(getLineWidth() > 0 && getLineColor() != null) {
            g.setColor(getLineColor());
            g.drawRect(x, y, w, h);
        }
    }
}
