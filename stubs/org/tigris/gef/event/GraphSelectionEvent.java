// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.List;

import org.tigris.gef.presentation.Fig;

/**
 * A change of the selection; it carries the figures now selected.
 */
public class GraphSelectionEvent extends EventObject {

    private final List<Fig> selections;

    public GraphSelectionEvent(Object source, List<Fig> selections) {
        super(source);
        this.selections = selections;
    }

    public List<Fig> getSelections() {
        return selections;
    }
}
