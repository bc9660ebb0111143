// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.undo.UndoableAction;

/**
 * Selects every figure of the active layer, even when the editor is locked (deleting and reordering then do nothing).
 */
public class SelectAllAction extends UndoableAction {

    public SelectAllAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Editor.current;
        if(editor != null) editor.getSelectionManager().selectAll(editor.getLayerManager().getActiveLayer().getContents());
    }
}
