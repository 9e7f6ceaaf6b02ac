package d.e.a.m.g;

import d.e.a.j.u.PlayerEvent;

/**
 * Events that the player screen receives from the rest of the app.
 */
public interface PlayerControls {
    void onPlayerEvent(PlayerEvent event);

    void onTextEvent(String text);

    void onVideoReady();

    void onVideoStopped();

    void onMessage(String msg);
}
