// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph;

import java.util.EventObject;

/**
 * A change of a graph model; the argument is the node or edge concerned.
 */
public class GraphEvent extends EventObject {

    private final Object arg;

    public GraphEvent(Object source, Object arg) {
        super(source);
        this.arg = arg;
    }

    public Object getArg() {
        return arg;
    }
}
