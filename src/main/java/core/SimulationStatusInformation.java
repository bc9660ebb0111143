/*
 * Defines the simulation statuses, each pairing a display text with a background colour, together
 * with the colour constants they use. getText feeds module descriptions and getColor feeds module
 * backgrounds.
 */
package core;

import java.awt.Color;

public interface SimulationStatusInformation {
	public static enum SimulationStatus {
		NOT_READY("Not Ready", STATUS_GRAY),
		READY("Ready", STATUS_BLUE),
		STOPPED("Stopped", STATUS_BROWN),
		RUNNING("Running", STATUS_GREEN),
		STEPPING("Stepping", STATUS_PURPLE),
		/**
		 * WAITING uses the same red that a suspended module's background takes.
		 */
		WAITING("Waiting", STATUS_RED),
		PAUSED("Paused", STATUS_YELLOW);
		
		private final String statusText;
		private final Color statusColor;
		
		SimulationStatus(String text, Color color) {
			statusText = text;
			statusColor = color;
		}
		
		public String getText() {
			return statusText;
		}
		
		public Color getColor() {
			return statusColor;
		}
	};
	
	/**
	 * Components are red, green and blue in the 0 to 255 range.
	 */
	public static final Color STATUS_GRAY = new Color(200, 200, 200);
	public static final Color STATUS_BLUE = new Color(140, 255, 255);
	public static final Color STATUS_BROWN = new Color(200, 180, 100);
	public static final Color STATUS_GREEN = new Color(160, 255, 160);
	public static final Color STATUS_PURPLE = new Color(255, 180, 255);
	public static final Color STATUS_YELLOW = Color.YELLOW;
	public static final Color STATUS_RED = new Color(255, 130, 130);
	
}
