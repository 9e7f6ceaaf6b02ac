/*
 * Looks up the platform audio service through an activity and reads the music stream's current
 * volume.
 */
package d.e.a.j.v;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class PlaybackUtils {
    /**
     * The music stream's current volume.
     */
    public static int getDefaultVolume(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // An index on the stream's own volume scale.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
