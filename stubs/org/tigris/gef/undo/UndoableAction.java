// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base of the editor's actions (no undo is kept).
 */
public class UndoableAction extends AbstractAction {

    public UndoableAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
