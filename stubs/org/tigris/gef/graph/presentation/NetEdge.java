// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;

/**
 * An edge of the graph between a source port and a destination port.
 */
public abstract class NetEdge {

    DefaultGraphModel model;
    private Object sourcePort, destPort;

    public NetEdge() {
    }

    public abstract FigEdge makePresentation(Layer layer);

    public abstract String getId();

    /** Attaches the edge to both ports (without checking that they accept it). */
    public boolean connect(GraphModel gm, Object srcPort, Object destPort) {
        sourcePort = srcPort;
        this.destPort = destPort;
        if(srcPort instanceof NetPort) ((NetPort) srcPort).getEdges().add(this);
        if(destPort instanceof NetPort) ((NetPort) destPort).getEdges().add(this);
        return true;
    }

    public Object getSourcePort() {
        return sourcePort;
    }

    public Object getDestPort() {
        return destPort;
    }

    /** Takes the edge off its ports' lists. */
    void detach() {
        if(sourcePort instanceof NetPort) ((NetPort) sourcePort).getEdges().remove(this);
        if(destPort instanceof NetPort) ((NetPort) destPort).getEdges().remove(this);
    }

    /** Detaches the edge and removes it from its model (a second call does nothing). */
    public void deleteFromModel() {
        detach();
        if(model != null) model.removeEdge(this);
    }
}
