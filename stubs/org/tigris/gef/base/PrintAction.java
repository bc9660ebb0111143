// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoableAction;

/**
 * Prints the figures of the active layer on one page, scaled down to fit it.
 */
public class PrintAction extends UndoableAction {

    public PrintAction() {
        super("Print");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Editor editor = Editor.current;
        if(editor == null) return;
        Layer layer = editor.getLayerManager().getActiveLayer();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((g, pageFormat, page) -> {
            if(page > 0) return Printable.NO_SUCH_PAGE;
            Rectangle area = new Rectangle();
            for(Fig f : layer.getContents()) area.add(f.getBounds());
            double s = Math.min(1, Math.min(pageFormat.getImageableWidth() / Math.max(1, area.width),
                                            pageFormat.getImageableHeight() / Math.max(1, area.height)));
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            g2.scale(s, s);
            layer.paint(g2);
            return Printable.PAGE_EXISTS;
        });
        if(!job.printDialog()) return;
        try {
            job.print();
        }
        catch(PrinterException ex) {
            JOptionPane.showMessageDialog(editor.getJComponent(), ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
        }
    }
}
