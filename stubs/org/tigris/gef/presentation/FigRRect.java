// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * A rectangle with rounded corners.
 */
public class FigRRect extends FigRect {

    public FigRRect(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    @Override
    public void paint(Graphics g) {
        if(getFillColor() != null) {
            g.setColor(getFillColor());
            g.fillRoundRect(x, y, w, h, 16, 16);
        }
        if(getLineWidth() > 0 && getLineColor() != null) {
            g.setColor(getLineColor());
            g.drawRoundRect(x, y, w, h, 16, 16);
        }
    }
}
