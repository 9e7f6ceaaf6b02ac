package app.player.view;

import android.content.Context;
import android.widget.MediaController;

/**
 * The controller that media keys show and hide over the player screen.
 */
public class MediaControllerView extends MediaController {
    public MediaControllerView(Context context) {
        super(context);
    }
}
