// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Moves the selected figures in the painting order of their layer.
 */
public class ReorderAction extends UndoableAction {

    public static final int SEND_TO_BACK = 1;
    public static final int BRING_TO_FRONT = 2;
    public static final int SEND_BACKWARD = 3;
    public static final int BRING_FORWARD = 4;

    private final int how;

    public ReorderAction(String name, int how) {
        super(name);
        this.how = how;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Editor.current;
        if(editor == null || !editor.isElementsSelectable()) return;
        for(Fig f : editor.getSelectionManager().getFigs()) {
            if(f.getLayer() != null) f.getLayer().reorder(f, how);
        }
    }
}
