// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;

/**
 * A graph of NetNodes joined by NetEdges; listeners are told of each change in the order they registered.
 */
public class DefaultGraphModel implements GraphModel {

    private final List<Object> nodes = new ArrayList<>();
    private final List<Object> edges = new ArrayList<>();
    private final List<GraphListener> listeners = new ArrayList<>();

    public DefaultGraphModel() {
    }

    public void addGraphEventListener(GraphListener l) {
        listeners.add(l);
    }

    /** The nodes (the live list). */
    @SuppressWarnings("rawtypes")
    public List getNodes() {
        return nodes;
    }

    /** The edges (the live list). */
    @SuppressWarnings("rawtypes")
    public List getEdges() {
        return edges;
    }

    public void addNode(Object node) {
        if(nodes.contains(node)) return;
        nodes.add(node);
        if(node instanceof NetNode) ((NetNode) node).model = this;
        for(GraphListener l : new ArrayList<>(listeners)) l.nodeAdded(new GraphEvent(this, node));
    }

    public void addEdge(Object edge) {
        if(edges.contains(edge)) return;
        edges.add(edge);
        if(edge instanceof NetEdge) ((NetEdge) edge).model = this;
        for(GraphListener l : new ArrayList<>(listeners)) l.edgeAdded(new GraphEvent(this, edge));
    }

    public void removeNode(Object node) {
        if(!nodes.remove(node)) return;
        for(GraphListener l : new ArrayList<>(listeners)) l.nodeRemoved(new GraphEvent(this, node));
    }

    public void removeEdge(Object edge) {
        if(!edges.remove(edge)) return;
        for(GraphListener l : new ArrayList<>(listeners)) l.edgeRemoved(new GraphEvent(this, edge));
    }

    /** True when both ports accept to be connected to each other. */
    public boolean canConnect(Object srcPort, Object destPort) {
        return srcPort != destPort && srcPort instanceof NetPort && destPort instanceof NetPort
                && ((NetPort) srcPort).canConnectTo(this, destPort)
                && ((NetPort) destPort).canConnectTo(this, srcPort);
    }

    /** Makes an edge of the source port's default class, connects it and adds it; null when refused. */
    public Object connect(Object srcPort, Object destPort) {
        if(!canConnect(srcPort, destPort)) return null;
        Class<? extends NetEdge> edgeClass = ((NetPort) srcPort).defaultEdgeClass((NetPort) destPort);
        if(edgeClass == null) return null;
        NetEdge edge;
        try {
            edge = edgeClass.getDeclaredConstructor().newInstance();
        }
        catch(ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if(!edge.connect(this, srcPort, destPort)) {
            edge.detach();
            return null;
        }
        addEdge(edge);
        return edge;
    }
}
