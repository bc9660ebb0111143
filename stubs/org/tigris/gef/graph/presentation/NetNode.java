// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/**
 * A node of the graph, with its ports.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class NetNode {

    DefaultGraphModel model;
    private List ports = new ArrayList();

    /** The arguments are not used. */
    public NetNode(Object a, Object b) {
    }

    public abstract FigNode makePresentation(Layer layer);

    public abstract void initialize(Hashtable args);

    public abstract String getId();

    /** The ports (the live list). */
    public List getPorts() {
        return ports;
    }

    public void setPorts(List ports) {
        this.ports = ports;
    }

    /** Deletes the ports (and so their edges), then removes the node from its model. */
    public void deleteFromModel() {
        for(Object port : new ArrayList<Object>(ports)) ((NetPort) port).deleteFromModel();
        if(model != null) model.removeNode(this);
    }
}
