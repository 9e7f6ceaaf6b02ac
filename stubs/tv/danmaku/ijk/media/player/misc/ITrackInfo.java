// Stand-in for ijkplayer's track description (the native engine is not served here).
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int getTrackType();

    String getLanguage();
}
