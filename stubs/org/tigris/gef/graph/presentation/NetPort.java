// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.graph.GraphModel;

/**
 * A port of a node, where edges are attached.
 */
public class NetPort {

    private final NetNode parent;
    private final List<NetEdge> edges = new ArrayList<>();

    public NetPort(NetNode parent) {
        this.parent = parent;
    }

    public NetNode getParent() {
        return parent;
    }

    /** The edges attached to this port (the live list). */
    public List<NetEdge> getEdges() {
        return edges;
    }

    /** The class of the edges drawn from this port to the other one. */
    protected Class<? extends NetEdge> defaultEdgeClass(NetPort otherPort) {
        return null;
    }

    public boolean canConnectTo(GraphModel gm, Object otherPort) {
        return true;
    }

    /** Deletes the attached edges; the port stays in its node's list. */
    public void deleteFromModel() {
        for(NetEdge edge : new ArrayList<>(edges)) edge.deleteFromModel();
    }
}
