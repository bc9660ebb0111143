package pins;

/**
 * An action to be triggered when the connections of a pin change.
 * <p>
 * Note that the given pin can be any one into the main hierarchy (an
 * {@link OutPin} or an {@link InPin}).
 */
@FunctionalInterface
public interface PinChangeInConnectionAction {

	void act(Pin p);
}
