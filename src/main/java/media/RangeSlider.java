/*
 * A two-thumb slider whose lower value is the model's value and whose upper value is value plus
 * extent, so the model's own limits keep the thumbs in order. The UI keeps a second rectangle for
 * the upper thumb, placed from the upper value on each layout. It paints that thumb by swapping it
 * into thumbRect, and on a press it drags whichever thumb is nearer, stopping each thumb at the
 * other.
 */
package media;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A horizontal slider with two thumbs, selecting a range from 0 to 100.
 * The lower value is the slider's value, the upper value is the value plus the extent of its model.
 */
public class RangeSlider extends JSlider {

    // colour of the track between the two thumbs
    private static final Color RANGE_COLOR = new Color(0x4A, 0x90, 0xD9);

    public RangeSlider() {
        super(0, 100, 0);
    }

    @Override
    public void updateUI() {
        // Installs the two-thumb UI in place of the look and feel's default, including when the
        // look and feel changes.
        setUI(new RangeSliderUI(this));
        updateLabelUIs();
    }

    // sets the lower value; the upper value stays, unless the lower value passes it
    @Override
    public void setValue(int value) {
        int newValue = Math.max(getMinimum(), Math.min(value, getMaximum()));
        // The extent is taken from the old upper value. Starting from 20 to 60, setValue(30) gives
        // 30 to 60, while setValue(70) gives 70 to 70, with the upper value following. All values
        // change in one call, so listeners see a single change.
        int newExtent = Math.max(0, getUpperValue() - newValue);
        getModel().setRangeProperties(newValue, newExtent, getMinimum(), getMaximum(), getValueIsAdjusting());
    }

    public int getUpperValue() {
        return getValue() + getExtent();
    }

    // sets the upper value, kept between the lower value and the maximum
    public void setUpperValue(int value) {
        // With a lower value of 20, setUpperValue(150) gives an upper value of 100, and
        // setUpperValue(10) gives 20, since the extent is never negative.
        setExtent(Math.max(0, Math.min(value, getMaximum()) - getValue()));
    }

    /**
     * Paints and drags the two thumbs: a press moves the thumb nearest to it.
     */
    private static class RangeSliderUI extends BasicSliderUI {

        private Rectangle upperThumbRect = new Rectangle();
        private boolean draggingUpper;

        RangeSliderUI(RangeSlider slider) {
            super(slider);
        }

        private RangeSlider rangeSlider() {
            return (RangeSlider) slider;
        }

        @Override
        protected void calculateThumbSize() {
            super.calculateThumbSize();
            upperThumbRect.setSize(thumbRect.width, thumbRect.height);
        }

        @Override
        protected void calculateThumbLocation() {
            super.calculateThumbLocation();
            upperThumbRect.setLocation(xPositionForValue(rangeSlider().getUpperValue()) - upperThumbRect.width / 2, thumbRect.y);
        }

        @Override
        protected TrackListener createTrackListener(JSlider slider) {
            return new TrackListener() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (!slider.isEnabled()) {
                        return;
                    }
                    int lowerDistance = Math.abs(e.getX() - (int) thumbRect.getCenterX());
                    int upperDistance = Math.abs(e.getX() - (int) upperThumbRect.getCenterX());
                    // A press picks the nearer thumb. When both thumbs sit at one place, a press
                    // right of their centre takes the upper one, so overlapping thumbs can still
                    // be pulled apart.
                    draggingUpper = upperDistance < lowerDistance || (upperDistance == lowerDistance && e.getX() > thumbRect.getCenterX());
                    slider.requestFocusInWindow();
                    // Moves the chosen thumb to the press position at once.
                    mouseDragged(e);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    if (!slider.isEnabled()) {
                        return;
                    }
                    int value = valueForXPosition(e.getX());
                    if (draggingUpper) {
                        // Each thumb stops at the other, so the lower value never exceeds the
                        // upper value.
                        rangeSlider().setUpperValue(Math.max(value, slider.getValue()));
                    } else {
                        slider.setValue(Math.min(value, rangeSlider().getUpperValue()));
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }
            };
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            Rectangle lowerThumbRect = thumbRect;
            // paintThumb draws at thumbRect, so thumbRect points at the upper rectangle for the
            // second thumb and is then restored for later layout and hit tests.
            thumbRect = upperThumbRect;
            paintThumb(g);
            thumbRect = lowerThumbRect;
        }

        @Override
        public void paintTrack(Graphics g) {
            super.paintTrack(g);
            g.setColor(slider.isEnabled() ? RANGE_COLOR : Color.LIGHT_GRAY);
            // A 4-pixel bar centred on the track joins the two thumb centres; its width is zero
            // when the thumbs coincide.
            g.fillRect((int) thumbRect.getCenterX(), trackRect.y + trackRect.height / 2 - 2,
                    (int) (upperThumbRect.getCenterX() - thumbRect.getCenterX()), 4);
        }
    }
}
