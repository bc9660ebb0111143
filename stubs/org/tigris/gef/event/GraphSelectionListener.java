// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.event;

import java.util.EventListener;

/**
 * Told whenever the editor's selection changes.
 */
public interface GraphSelectionListener extends EventListener {

    void selectionChanged(GraphSelectionEvent e);
}
