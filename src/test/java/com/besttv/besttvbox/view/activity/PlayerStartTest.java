/*
 * Checks how playback starts. With the one-minute length the ijk engine is chosen and loading
 * shows right after launch; one looper pass later the video plays, the overlays swap and the
 * position follows the clock. A zero length ends in player state -1 with the error text instead.
 */
package com.besttv.besttvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.infinitistreamultra.yorchapk.R;

import org.junit.Test;

import app.player.view.VideoPlayerView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerStartTest extends PlayerScreenTestBase {

    @Test
    public void viewIntentPlaysTheVideoThroughTheIjkEngine() {
        open(new Intent(), DURATION);
        assertTrue(VideoPlayerView.mediaPlayer instanceof IjkMediaPlayer);
        assertTrue(shown(R.id.app_video_loading));

        idle(0);
        assertTrue(view.isPlaying());
        assertFalse(shown(R.id.app_video_loading));
        assertTrue(shown(R.id.iv_parental));
        assertFalse(shown(R.id.iv_pause));

        // The position follows the looper clock, so 1500 ms of idle must add exactly 1500.
        int position = view.getCurrentPosition();
        idle(1500);
        assertEquals(position + 1500, view.getCurrentPosition());
        assertEquals("01:00", view.formatTime(view.getDuration()));
    }

    @Test
    public void sourceThatCannotBeOpenedShowsTheErrorInPlaceOfTheLoadingOverlay() {
        // Zero length passed to the launcher; the idle below delivers the failure.
        open(new Intent(), 0);
        idle(0);
        assertEquals(-1, view.playerState);
        assertFalse(view.isPlaying());
        assertFalse(shown(R.id.app_video_loading));
        assertTrue(shown(R.id.tv_error));
    }
}
