// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.event.ActionEvent;

import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Takes the selected figures off the drawing, and their owners out of the graph model, without deleting them.
 */
public class RemoveFromGraphAction extends UndoableAction {

    public RemoveFromGraphAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Editor.current;
        if(editor == null) return;
        for(Fig f : editor.getSelectionManager().getFigs()) {
            Object owner = f.getOwner();
            if(owner instanceof NetNode) editor.getGraphModel().removeNode(owner);
            else if(owner instanceof NetEdge) editor.getGraphModel().removeEdge(owner);
            editor.remove(f);
        }
    }
}
