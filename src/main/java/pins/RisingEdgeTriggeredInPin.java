/*
 * Defines an input pin that reacts to rising edges only, built on MultiSensitiveInPin. The
 * constructors mirror each other: each shorter form forwards to the six-argument one with LEFT,
 * RECT and DEFAULT_CHANGE_IN_CONNECTION_ACTION for omitted arguments. JSON constructors delegate
 * parsing to the superclass. Sensitivity comes from getInitialSensitivityMode, and
 * setSensitivityMode is overridden to ignore its argument.
 */
package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * An input pin that responds to rising edge transitions, and ignores falling edges.
 */
public class RisingEdgeTriggeredInPin extends MultiSensitiveInPin {

	//---Constructors-----------------------------------------------------------------------

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits, Side side, Shape shape,
																PinChangeInConnectionAction change) {
		// Construction is left entirely to MultiSensitiveInPin; only the sensitivity behaviour
		// differs here.
		super(cont, id, nbits, side, shape, change);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits) {
		this(cont, id, nbits, Side.LEFT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits, Side side) {
		this(cont, id, nbits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits, Shape shape) {
		this(cont, id, nbits, Side.LEFT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits, Side side, Shape shape) {
		this(cont, id, nbits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, String id, int nbits,
													PinChangeInConnectionAction change) {
		this(cont, id, nbits, Side.LEFT, Shape.RECT, change);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, JsonObjectValue jsonObjectValue,
											PinChangeInConnectionAction change) throws SJsonParserException {
		// Any SJsonParserException raised while reading the JSON object propagates from the
		// superclass.
		super(cont, jsonObjectValue, change);
	}

	public RisingEdgeTriggeredInPin(core.Module cont, JsonObjectValue jsonObjectValue)
												throws SJsonParserException {
		this(cont, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	//---Methods----------------------------------------------------------------------------

	@Override
	public SensitivityMode getInitialSensitivityMode() {
		// Rising-edge sensitivity means a falling transition does not trigger the pin.
		return SensitivityMode.RISING_EDGE;
	}

	/**
	 * The body is empty, so a call here cannot switch the pin to another sensitivity mode.
	 */
	@Override
	public void setSensitivityMode(SensitivityMode mode) {
		//Does nothing
	}
}
