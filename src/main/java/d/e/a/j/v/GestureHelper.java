package d.e.a.j.v;

import android.app.Activity;

/**
 * Gestures of the player screen, built with its Activity.
 */
public class GestureHelper {
    public final Activity activity;

    public GestureHelper(Activity activity) {
        this.activity = activity;
    }
}
