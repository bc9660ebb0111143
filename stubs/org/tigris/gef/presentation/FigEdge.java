// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

/**
 * The figure of a graph edge; its owner is the edge.
 */
public abstract class FigEdge extends Fig {

    public FigEdge() {
    }

    /** Lays the edge out again between its ports (called when it is shown and when its nodes move). */
    public void computeRoute() {
        computeRouteImpl();
        layoutEdge();
        redraw();
    }

    public void computeRouteImpl() {
    }

    protected void layoutEdge() {
    }
}
