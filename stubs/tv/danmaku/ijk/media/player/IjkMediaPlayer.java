// Stand-in for ijkplayer's native FFmpeg engine, whose native libraries cannot load on the JVM and
// which no registry here serves. It plays through the platform player as AndroidMediaPlayer does,
// and keeps the options and the speed that it is given, so a run can read what was asked of it.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int SDL_FCC_RV32 = 0x32335652;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Object> options = new HashMap<>();
    private float speed = 1.0f;

    /** The engine's own log level: the stand-in has no native log to set. */
    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /** The value last given for this option, a String or a Long, or null when none was given. */
    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
