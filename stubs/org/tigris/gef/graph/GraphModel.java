// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph;

/**
 * A graph of nodes, their ports and the edges between ports.
 */
public interface GraphModel {

    void addGraphEventListener(GraphListener l);

    /** Makes and adds an edge between two ports; returns it, or null when they cannot be connected. */
    Object connect(Object srcPort, Object destPort);

    void removeNode(Object node);

    void removeEdge(Object edge);
}
