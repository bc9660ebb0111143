// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

/**
 * Names the vertex of a wire that is being dragged.
 */
public class Handle {

    public int index;

    public Handle(int index) {
        this.index = index;
    }
}
