package appGui;

import core.AbstractGui;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree with the modules available to the circuit (the palette). Its leaves are dragged onto the circuit
 * drawing, which receives the module's class name as plain text and creates the module.
 */
public class ModuleTree extends JTree {

    /**
     * A node of the tree: a level (category) or a module.
     */
    private static class ModuleTreeNode {

        /**
         * The module's class name ({@code null} for a level).
         */
        private final String className;

        /**
         * The module's icon ({@code null} for a level).
         */
        private final ImageIcon icon;

        /**
         * The text shown in the tree.
         */
        private final String name;

        /**
         * The description shown as tooltip.
         */
        private final String description;

        ModuleTreeNode(String className, ImageIcon icon, String name, String description) {
            this.className = className;
            this.icon = icon;
            this.name = name;
            this.description = description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The levels entered and not yet exited, the current one on top.
     */
    private final Stack<DefaultMutableTreeNode> levels = new Stack<>();

    /**
     * The module names by class name.
     */
    private final HashMap<String, String> moduleNames = new HashMap<>();

    /**
     * Creates the tree with its root level.
     *
     * @param rootName        the root's name.
     * @param rootDescription the root's description.
     */
    public ModuleTree(String rootName, String rootDescription) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode(new ModuleTreeNode(null, null, rootName, rootDescription))));
        levels.push((DefaultMutableTreeNode) getModel().getRoot());
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                ModuleTreeNode node = (ModuleTreeNode) ((DefaultMutableTreeNode) value).getUserObject();
                if (node.icon != null) {
                    setIcon(node.icon);
                }
                setToolTipText(node.description);
                return this;
            }
        });
        // dragging a module exports its class name as text
        setDragEnabled(true);
        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                TreePath path = getSelectionPath();
                if (path == null) {
                    return null;
                }
                ModuleTreeNode node = (ModuleTreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                return node.className == null ? null : new StringSelection(node.className);
            }
        });
    }

    /**
     * Adds a level under the current one and makes it the current level.
     *
     * @param categoryName the level's name.
     */
    public void enterLevel(String categoryName) {
        DefaultMutableTreeNode level = new DefaultMutableTreeNode(new ModuleTreeNode(null, null, categoryName, categoryName));
        levels.peek().add(level);
        levels.push(level);
    }

    /**
     * Returns to the parent of the current level.
     */
    public void exitLevel() {
        levels.pop();
    }

    /**
     * Adds a module to the current level.
     *
     * @param className    the module's class name.
     * @param iconFileName the module's icon file name.
     * @param name         the module's name.
     * @param description  the module's description.
     */
    public void addNode(String className, String iconFileName, String name, String description) {
        levels.peek().add(new DefaultMutableTreeNode(new ModuleTreeNode(className, AbstractGui.getFileImageIcon(iconFileName), name, description), false));
        moduleNames.put(className, name);
    }

    /**
     * Expands the root so that every level is shown.
     */
    public void expandTopLevel() {
        ((DefaultTreeModel) getModel()).reload();
        expandRow(0);
    }

    /**
     * Gets the description of a module type.
     *
     * @param className the module's class name.
     *
     * @return the module's name in the tree, or {@code null} if the tree does not hold it.
     */
    public String getModuleDescription(String className) {
        return moduleNames.get(className);
    }
}
