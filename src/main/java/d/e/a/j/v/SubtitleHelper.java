package d.e.a.j.v;

import android.app.Activity;

/**
 * Subtitles of the player screen, built with its Activity.
 */
public class SubtitleHelper {
    public final Activity activity;

    public SubtitleHelper(Activity activity) {
        this.activity = activity;
    }
}
