package cynoTor;

import core.AbstractGui;
import core.Globals;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * <code>HexaDisplay</code> represents a hexadecimal seven segments display
 * which can display every hexadecimal digit.
 */
public class HexaDisplay extends JPanel implements Globals {

	//---Variables--------------------------------------------------------------------------

	private JRadioButton segments[], top, topRight, bottomRight, bottom, bottomLeft,
													topLeft,  middle;

	/*
	 * hexaDisplaySegments has for index the (hexadecimal) integer to be displayed, its value
	 * corresponding to the seven segments at high value (top to middle segment) from bit 6 to 0.
	 */
	private int  hexaDisplaySegments[];


	//---Public constructor-----------------------------------------------------------------

	/**
	 * Creates the display with the given colors.
	 * @param zero {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 * @param one {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 */
	public HexaDisplay(String zero, String one) {
		setLayout(null);

		// Create the seven segment display.
		if (Globals.isScreenSmall()) {
			// Use a small version of the seven-segement.
			top         = createSegment("top",    0,  0, 65, 10);
			topRight    = createSegment("right", 55,  0, 10, 65);
			bottomRight = createSegment("right", 55, 65, 10, 65);
			bottom      = createSegment("bottom", 0,120, 65, 10);
			bottomLeft  = createSegment("left",   0, 65, 10, 65);
			topLeft     = createSegment("left",   0,  0, 10, 65);
			middle      = createSegment("middle", 0, 57, 65, 14);

			setPreferredSize(new AbstractGui.RealDimension(66, 131));
		} else {
			// Use the nominal of the seven-segment.
			top         = createSegment("top",    0,  0, 64, 10);
			topRight    = createSegment("right", 54,  0, 10, 64);
			bottomRight = createSegment("right", 54, 64, 10, 64);
			bottom      = createSegment("bottom", 0,118, 64, 10);
			bottomLeft  = createSegment("left",   0, 64, 10, 64);
			topLeft     = createSegment("left",   0,  0, 10, 64);
			middle      = createSegment("middle", 0, 57, 64, 14);

			setPreferredSize(new AbstractGui.RealDimension(65, 129));
		}
		add(top);
		add(topRight);
		add(bottomRight);
		add(bottom);
		add(bottomLeft);
		add(topLeft);
		add(middle);

		// Assign the hexa-display segment values.
		hexaDisplaySegments = new int[] {
			0x7e, 0x30, 0x6d, 0x79, 0x33, 0x5b, 0x5f, 0x70, 0x7f, 0x7b, 0x77, 0x1f, 0x4e, 0x3d, 0x4f, 0x47
		};

		// Array 'segments' is in the same order as the bits of 'hexaDisplaySegments'.
		segments = new JRadioButton[7];
		segments[6] = top; segments[5] = topRight; segments[4] = bottomRight;
		segments[3] = bottom; segments[2] = bottomLeft; segments[1] = topLeft;
		segments[0] = middle;
		
		reset(zero, one);
	}

	/**
	 * Alternative constructor that creates the circuitry with default colors for
	 * zero ("black_white") and one ("red").
	 */
	public HexaDisplay() {
		this("Black_White", "Red");
	}


	//---Public methods--------------------------------------------------------------------

	/**
	 * Clears the seven segments and sets the initial segment icons with the colors
	 * specified through the two string parameters.
	 * @param zero {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 * @param one {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 */
	public void reset(String zero, String one) {
		changeColor(zero, one);
		clearSegments();
	}

	/**
	 * This method clears the seven segments that may be currently checked.
	 */
	public void clearSegments() {
		for (int i=0; i < segments.length; i++) {
			segments[i].setSelected(false);
			segments[i].setEnabled(false);
		}
	}

	/**
	 * Sets the value of the seven segments through the given integer.
	 * According to this value,
	 * certain segments are checked (enabled and switched on). Depending on the icons
	 * that are set through {@link #changeColor(String, String)}, the segments are
	 * visible on the screen, with the color specified for the '1' value ("high", one).
	 * @param value the new state which is represented by this value
	 */
	public void setState(int value) {
		setSegmentsState(hexaDisplaySegments[value & 0x0f]);
	}

	/**
	 * Sets up the seven segments based on the 7 bits of the integer parameter
	 * 'sevenSegments', the MSB (bit 6) being on the top segment and the 7 LSB bits
	 * from bit 6 to bit 0 being on the top, top right, bottom right, bottom,
	 * bottom left, top left, and middle segments.
	 * Any bit at the value '1' ("high") triggers a check over the corresponding segment,
	 * and any bit at the value '0' ("low") triggers a uncheck of the segment.
	 * @param sevenSegments the new state which is represented by this value
	 */
	public void setSegmentsState(int sevenSegments) {
		for (int i=0; i < segments.length; i++) {
			segments[i].setEnabled(true);
			segments[i].setSelected((sevenSegments & 0x01) == 1);
			sevenSegments = sevenSegments >>> 1;
		}
	}


	//---Private methods created at the beginning------------------------------------------

	/**
	 * Create a segement for this seven-segment display.
	 * @param pos  the position of the segment.
	 * @param x X-Value of the button on the base plate.
	 * @param y Y-Value of the button on the base plate.
	 * @param width Width of the button.
	 * @param height Height of the button.
	 */
	private JRadioButton createSegment(String pos, int x, int y, int width, int height) {
		JRadioButton segment = new JRadioButton();

		segment.setModel(new DefaultButtonModel());
		segment.setBounds(AbstractGui.realSize(x), AbstractGui.realSize(y), AbstractGui.realSize(width),
				AbstractGui.realSize(height));
		segment.setBorder(BorderFactory.createEmptyBorder (0, 0, 0, 0));
		segment.setContentAreaFilled(false);
		segment.setFocusPainted(false);
		segment.setFocusable(false);
		segment.setHorizontalAlignment(SwingConstants.CENTER);
		segment.setMargin(new Insets(0, 0, 0, 0));
		segment.setRequestFocusEnabled(false);
		segment.setVerifyInputWhenFocusTarget(false);
		segment.setIcon(AbstractGui.getFileImageIcon("bars", "bar_neutral_"+pos.toLowerCase()+".png"));

		// Act like a button.
		segment.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (segment.isEnabled()) {
					if (segment.isSelected()) {
						segment.setPressedIcon(segment.getSelectedIcon());
					} else {
						segment.setPressedIcon(segment.getIcon());
					}
				}
			}
		});
		return segment;
	}

	/**
	 * Changes the colors of the segments.
	 * @param zero {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 * @param one {@link String} the color that the bitmaps should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 */
	public void changeColor(String zero, String one) {
		changeSegmentColor(top,         "top",    zero, one);
		changeSegmentColor(topRight,    "right",  zero, one);
		changeSegmentColor(bottomRight, "right",  zero, one);
		changeSegmentColor(bottom,      "bottom", zero, one);
		changeSegmentColor(bottomLeft,  "left",   zero, one);
		changeSegmentColor(topLeft,     "left",   zero, one);
		changeSegmentColor(middle,      "middle", zero, one);
	}

	/**
	 * Changes the color of the specified segment.
	 * @param but the actual segment component.
	 * @param pos the position of the segment.
	 * @param zero {@link String} the '0' color that the bitmap should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 * @param one {@link String} the '1' color that the bitmap should be colored with.
	 * This is represented by a string, which can have the values specified at
	 * the {@link AbstractGui} class ({@link String})
	 */
	private void changeSegmentColor(JRadioButton but, String pos, String zero, String one) {
		but.setDisabledIcon(AbstractGui.getFileImageIcon("bars", "bar_"+zero.toLowerCase()+"_"+pos+".png"));
		but.setSelectedIcon(AbstractGui.getFileImageIcon("bars", "bar_"+one.toLowerCase() +"_"+pos+".png"));
	}
}
