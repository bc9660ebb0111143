// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph;

import java.util.EventListener;

/**
 * Told about the changes of a graph model.
 */
public interface GraphListener extends EventListener {

    void nodeAdded(GraphEvent e);

    void edgeAdded(GraphEvent e);

    void nodeRemoved(GraphEvent e);

    void edgeRemoved(GraphEvent e);

    void graphChanged(GraphEvent e);
}
