// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A line of text; it sizes itself to its text and margins whenever they change.
 */
public class FigText extends Fig {

    /** Used to measure texts without a visible component. */
    private static final Graphics MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

    private String text = "";
    private final Color textColor;
    private final Font font;
    private int justification;      // 0 left, 1 right, 2 centre
    private int leftMargin, rightMargin;

    public FigText(int x, int y, int w, int h, Color textColor, Font font) {
        setBounds(x, y, w, h);
        this.textColor = textColor;
        this.font = font;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
        resize();
    }

    public void setJustification(int j) {
        justification = j;
    }

    public void setJustificationByName(String name) {
        justification = "Right".equalsIgnoreCase(name) ? 1 : "Center".equalsIgnoreCase(name) ? 2 : 0;
    }

    public void setLeftMargin(int m) {
        leftMargin = m;
        resize();
    }

    public void setRightMargin(int m) {
        rightMargin = m;
        resize();
    }

    private FontMetrics metrics() {
        return MEASURE.getFontMetrics(font);
    }

    private void resize() {
        FontMetrics fm = metrics();
        w = leftMargin + fm.stringWidth(text) + rightMargin;
        h = fm.getHeight();
    }

    @Override
    public void paint(Graphics g) {
        if(getFillColor() != null && getFillColor().getAlpha() > 0) {
            g.setColor(getFillColor());
            g.fillRect(x, y, w, h);
        }
        if(getLineWidth() > 0 && getLineColor() != null) {
            g.setColor(getLineColor());
            g.drawRect(x, y, w, h);
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int tw = fm.stringWidth(text);
        int tx = justification == 1 ? x + w - rightMargin - tw
                : justification == 2 ? x + (w - tw) / 2 : x + leftMargin;
        g.setColor(textColor);
        // Draws the whole text in one drawString call, so line breaks start no new line in this
        // stub, unlike GEF, whose FigText paints a multi-line text line by line.
        g.drawString(text, tx, y + fm.getAscent());
    }
}
