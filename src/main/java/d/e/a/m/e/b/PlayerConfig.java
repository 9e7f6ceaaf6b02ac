package d.e.a.m.e.b;

import android.content.Context;
import android.content.SharedPreferences;

import d.e.a.i.n.AppDefaults;

/**
 * The player settings, kept in the "player_settings" preferences. With nothing saved, the ijk
 * engine plays with software decoding and the stock options.
 */
public class PlayerConfig {
    private final SharedPreferences prefs;

    public PlayerConfig(Context context) {
        prefs = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
    }

    /**
     * 1 is the platform player; any other value is the ijk engine.
     */
    public int getPlayerType() {
        return prefs.getInt("player_type", 2);
    }

    public boolean isMediaCodecEnabled() {
        return prefs.getBoolean("media_codec", false);
    }

    public boolean isMediaCodecAutoRotate() {
        return prefs.getBoolean("media_codec_auto_rotate", false);
    }

    public boolean isMediaCodecHandleResolutionChange() {
        return prefs.getBoolean("media_codec_handle_resolution_change", false);
    }

    public boolean isOpenSlesEnabled() {
        return prefs.getBoolean("opensles", false);
    }

    public String getPixelFormat() {
        return prefs.getString("pixel_format", "");
    }

    public boolean isTextureMediaPlayerEnabled() {
        return prefs.getBoolean("texture_media_player", false);
    }

    public boolean isMediaDataSourceEnabled() {
        return prefs.getBoolean("media_data_source", false);
    }

    public int getBrightness() {
        return prefs.getInt("brightness", AppDefaults.defaultBrightness);
    }
}
