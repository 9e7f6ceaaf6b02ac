package d.e.a.j.v;

import android.app.Activity;

/**
 * Audio and video tracks of the player screen, built with its Activity.
 */
public class TrackHelper {
    public final Activity activity;

    public TrackHelper(Activity activity) {
        this.activity = activity;
    }
}
