package d.e.a.j.v;

import android.app.Activity;

/**
 * Player settings of the screen, built with its Activity.
 */
public class SettingsHelper {
    public final Activity activity;

    public SettingsHelper(Activity activity) {
        this.activity = activity;
    }
}
