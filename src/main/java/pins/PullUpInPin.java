/*
 * Defines an input pin whose initial pull mode is pull-up and whose initial value strength is
 * weak. Every convenience constructor forwards to the six-argument one, filling any missing side,
 * shape or change action with LEFT, RECT and DEFAULT_CHANGE_IN_CONNECTION_ACTION, while the JSON
 * constructors leave parsing to InPin.
 */
package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * A pin with a weak high value.
 */
public class PullUpInPin extends InPin {

	//---Constructors-----------------------------------------------------------------------

	public PullUpInPin(	core.Module cont,
						String id,
						int nbits,
						Side side,
						Shape shape,
						PinChangeInConnectionAction change) {
		// All construction work is left to InPin; this class only changes the overridden defaults
		// below.
		super(cont, id, nbits, side, shape, change);
	}

	public PullUpInPin(core.Module cont, String id, int nbits) {
		this(cont, id, nbits, Side.LEFT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public PullUpInPin(core.Module cont, String id, int nbits, Side side) {
		this(cont, id, nbits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public PullUpInPin(core.Module cont, String id, int nbits, Shape shape) {
		this(cont, id, nbits, Side.LEFT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public PullUpInPin(core.Module cont, String id, int nbits, Side side, Shape shape) {
		this(cont, id, nbits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public PullUpInPin(core.Module cont, String id, int nbits, PinChangeInConnectionAction change) {
		this(cont, id, nbits, Side.LEFT, Shape.RECT, change);
	}

	public PullUpInPin(core.Module cont, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction change)
														throws SJsonParserException {
		// Parse failures surface as SJsonParserException from InPin.
		super(cont, jsonObjectValue, change);
	}

	public PullUpInPin(core.Module cont, JsonObjectValue jsonObjectValue)
														throws SJsonParserException {
		this(cont, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	//---Methods----------------------------------------------------------------------------

	@Override
	public PinValueStrength getInitialStrength() {
		// Weak strength lets a stronger driven value on the connection take precedence over the
		// pull-up.
		return PinValueStrength.WEAK;
	}

	@Override
	public PinPullMode getInitialPullMode() {
		return PinPullMode.PULL_UP;
	}

	@Override
	public String getPinType() {
		return "Pull-up input";
	}

	/**
	 * The argument is ignored, so a call here leaves the pull mode unchanged.
	 */
	@Override
	public void setPullMode(PinPullMode mode) {
		//Does nothing
	}
}
