package d.e.a.j;

/**
 * One entry of the playlist that the player screen is given.
 */
public class MediaItem {
}
