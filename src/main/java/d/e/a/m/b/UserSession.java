package d.e.a.m.b;

import android.app.Activity;

/**
 * The signed-in user's session, built with the player screen's Activity.
 */
public class UserSession {
    public final Activity activity;

    public UserSession(Activity activity) {
        this.activity = activity;
    }
}
