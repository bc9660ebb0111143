// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The figure of a graph node; it holds the figures of its ports and receives the editor's mouse events.
 */
public class FigNode extends FigGroup implements MouseListener {

    private final List<Fig> portFigs = new ArrayList<>();

    public FigNode() {
    }

    /** Makes portFig the figure of the given port. */
    public void bindPort(Object port, Fig portFig) {
        portFig.setOwner(port);
        portFigs.add(portFig);
    }

    /** The port figure (still a part of this node) under the rectangle, or null. */
    public Fig hitPort(Rectangle r) {
        for(Fig f : portFigs) {
            if(getFigs().contains(f) && f.hit(r)) return f;
        }
        return null;
    }

    /** True when wires may be drawn from the ports of this node. */
    public boolean isDragConnectable() {
        return true;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
