package d.e.a.m.e.c;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the player whose picture the screen shows.
 */
public class DisplayUtils {
    private static IMediaPlayer player;

    public static void setPlayer(IMediaPlayer mediaPlayer) {
        player = mediaPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }
}
