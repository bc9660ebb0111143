// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The layer named "Grid", painting a grid of dots under the drawing.
 */
public class LayerGrid extends Layer {

    private static final int SPACING = 16;

    public LayerGrid() {
        super("Grid");
    }

    @Override
    public void paint(Graphics g) {
        paintDots(g, false);
    }

    protected void paintDots(Graphics g, boolean paintBackground) {
        Rectangle clip = g.getClipBounds();
        if(clip == null) return;
        if(paintBackground) {
            g.setColor(Color.WHITE);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        g.setColor(Color.LIGHT_GRAY);
        int x0 = Math.floorDiv(clip.x, SPACING) * SPACING;
        int y0 = Math.floorDiv(clip.y, SPACING) * SPACING;
        for(int x = x0; x <= clip.x + clip.width; x += SPACING) {
            for(int y = y0; y <= clip.y + clip.height; y += SPACING) g.fillRect(x, y, 1, 1);
        }
    }
}
