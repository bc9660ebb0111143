// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A figure made of other figures; its bounds are those of its parts, and moving it moves them.
 */
public class FigGroup extends Fig {

    private final List<Fig> figs = new ArrayList<>();

    public FigGroup() {
    }

    public void addFig(Fig f) {
        figs.add(f);
        f.group = this;
    }

    /** Removes a part; a figure that is not a part is ignored. */
    public void removeFig(Fig f) {
        if(figs.remove(f)) f.group = null;
    }

    /** The parts, in painting order (the live list). */
    public List<Fig> getFigs() {
        return figs;
    }

    @Override
    public Rectangle getBounds() {
        if(figs.isEmpty()) return super.getBounds();
        Rectangle r = null;
        for(Fig f : figs) {
            if(r == null) r = f.getBounds();
            else r.add(f.getBounds());
        }
        return r;
    }

    /** Moves the parts (the size of a group follows its parts). */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        if(figs.isEmpty()) {
            super.setBounds(x, y, w, h);
            return;
        }
        Rectangle b = getBounds();
        for(Fig f : figs) f.translate(x - b.x, y - b.y);
    }

    @Override
    public boolean hit(Rectangle r) {
        for(Fig f : figs) {
            if(f.hit(r)) return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        for(Fig f : figs) f.paint(g);
    }
}
