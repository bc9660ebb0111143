package cynoTor;

import core.AbstractGui;
import core.Globals;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of a table with coloured rows: the rows whose numbers are keys of the second table
 * (the active row, e.g. the current micro-PC) are painted in one colour, those of the first table in another.
 */
public class ColorRenderer extends DefaultTableCellRenderer {

	protected Hashtable[] coloredRows;

	public ColorRenderer(Hashtable[] coloredRows) {
		this.coloredRows = coloredRows;
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (coloredRows[1].containsKey(row))
			setBackground(AbstractGui.SELECTED_ROW_COLOR);
		else if (coloredRows[0].containsKey(row))
			setBackground(Globals.LIGHT_YELLOW);
		return this;
	}
}
