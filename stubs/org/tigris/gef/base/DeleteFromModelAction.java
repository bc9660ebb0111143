// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Deletes the selected nodes and edges from the graph model (their figures go with them).
 */
public class DeleteFromModelAction extends UndoableAction {

    public DeleteFromModelAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Editor.current;
        if(editor == null || !editor.isElementsSelectable()) return;
        for(Fig f : editor.getSelectionManager().getFigs()) {
            // skip the figures already gone with an earlier one (the wires of a deleted module)
            if(f.getLayer() == null) continue;
            Object owner = f.getOwner();
            if(owner instanceof NetNode) ((NetNode) owner).deleteFromModel();
            else if(owner instanceof NetEdge) ((NetEdge) owner).deleteFromModel();
            else if(owner == null) editor.remove(f);
        }
        editor.getSelectionManager().deselectAll();
        editor.damageAll();
    }
}
