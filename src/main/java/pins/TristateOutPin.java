package pins;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * A tristate output pin.
 * It can be active (main strength) or in tristate (weak or
 * none strength), depending if the mode is set to active or tristate with
 * {@link #setModeActive()} or {@link #setModeTristateNow()}, {@link #setModeTristateDelay(int)}.
 * If the pin {@link #isPullOpen()}, then a tristate mode will set a {@link PinValueStrength#NONE} strength;
 * otherwise, a weak strength will be set by default.
 */
public class TristateOutPin extends MultiModeOutPin {

	//---Constructors-----------------------------------------------------------------------

	public TristateOutPin(core.Module cont, String id, int nbits, Side side, Shape shape,
																PinChangeInConnectionAction change) {
		super(cont, id, nbits, side, shape, change);
	}

	public TristateOutPin(core.Module cont, String id, int nbits) {
		this(cont, id, nbits, Side.RIGHT, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public TristateOutPin(core.Module cont, String id, int nbits, Side side) {
		this(cont, id, nbits, side, Shape.RECT, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public TristateOutPin(core.Module cont, String id, int nbits, Shape shape) {
		this(cont, id, nbits, Side.RIGHT, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public TristateOutPin(core.Module cont, String id, int nbits, Side side, Shape shape) {
		this(cont, id, nbits, side, shape, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	public TristateOutPin(core.Module cont, String id, int nbits, PinChangeInConnectionAction change) {
		this(cont, id, nbits, Side.RIGHT, Shape.RECT, change);
	}

	public TristateOutPin(core.Module cont, JsonObjectValue jsonObjectValue, PinChangeInConnectionAction change)
												throws SJsonParserException {
		super(cont, jsonObjectValue, change);
	}

	public TristateOutPin(core.Module cont, JsonObjectValue jsonObjectValue)
												throws SJsonParserException {
		this(cont, jsonObjectValue, DEFAULT_CHANGE_IN_CONNECTION_ACTION);
	}

	//---Methods----------------------------------------------------------------------------

	@Override
	public PinValueStrength getInitialStrength() {
		return PinValueStrength.NONE;
	}

	@Override
	public String getPinType() {
		return "Tristate output";
	}

	@Override
	public String getSimulationTimeRepresentation() {
		return super.getSimulationTimeRepresentation() + " (current mode = " +
								(isTristate() ? "tristate" : "active") + ")";
	}


	/**
	 * Sets the output pin into active mode, with the default main strength (
	 * {@link PinValueStrength#STRONG}) with no delay.
	 * @see #isTristate()
	 * @see #setModeTristateNow()
	 * @see #setModeTristateDelay(int)
	 */
	public void setModeActive() {
		setCurrentStrengthNow(PinValueStrength.STRONG);
	}

	/**
	 * Sets the output pin into tristate mode, without delay and timing controls.
	 * Note that if this pin {@link #isPullOpen()}, then a
	 * {@link PinValueStrength#NONE} strength will be set, and a weak strength ({@link
	 * PinValueStrength#WEAK}) otherwise.
	 * @see #setModeActive()
	 * @see #setModeTristateDelay(int)
	 */
	public void setModeTristateNow() {
		setCurrentStrengthNow(isPullOpen() ? PinValueStrength.NONE : PinValueStrength.WEAK);
	}

	/**
	 * Sets the output pin into tristate mode, with timing control.
	 * Note that if this pin {@link #isPullOpen()}, then a
	 * {@link PinValueStrength#NONE} strength will be set, and a weak strength ({@link
	 * PinValueStrength#WEAK}) otherwise.
	 * @param delay the delay after which the tristate strength is set
	 * @see #setModeActive()
	 * @see #setModeTristateNow()
	 */
	public void setModeTristateDelay(int delay) {
		setCurrentStrengthAfterDelay(isPullOpen() ? PinValueStrength.NONE : PinValueStrength.WEAK, delay);
	}

	/**
	 * Returns <code>true</code> if this pin is in tristate (either {@link
	 * PinValueStrength#WEAK} or {@link PinValueStrength#NONE} strengths), and
	 * <code>false</code> otherwise ({@link PinValueStrength#STRONG} strength).
	 * @return <code>true</code> if this pin is in tristate, and
	 *  <code>false</code> otherwise
	 * @see #setModeActive()
	 * @see #setModeTristateNow()
	 * @see #setModeTristateDelay(int)
	 */
	public boolean isTristate() {
		return getCurrentStrength() != PinValueStrength.STRONG;
	}
}
