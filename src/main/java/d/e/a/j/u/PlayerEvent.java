package d.e.a.j.u;

/**
 * An event sent to the player screen.
 */
public class PlayerEvent {
}
