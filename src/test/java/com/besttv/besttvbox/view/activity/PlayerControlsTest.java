/*
 * Checks the player screen's controls by driving it as a user would with PlayerScreenTestBase
 * helpers. Each test starts the screen from an intent, then clicks, touches or presses keys. It
 * advances the main looper by a number of milliseconds so that delayed work runs before the
 * asserts. DURATION is the test video's length, shown as 01:00.
 */
package com.besttv.besttvbox.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.infinitistreamultra.yorchapk.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.player.view.VideoPlayerView;

public class PlayerControlsTest extends PlayerScreenTestBase {

    @Test
    public void playAndPauseControlsSwapAndTellTheMovieListener() {
        play(new Intent());
        List<String> heard = new ArrayList<>();
        view.setMovieListener(new VideoPlayerView.MovieListener() {
            @Override
            public void onPlay() {
                heard.add("play");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });

        // Pausing must show iv_pause and hide iv_parental, and the listener must hear pause and
        // then play, once each.
        click(R.id.iv_parental);
        assertFalse(view.isPlaying());
        assertTrue(shown(R.id.iv_pause));
        assertFalse(shown(R.id.iv_parental));

        click(R.id.iv_pause);
        assertTrue(view.isPlaying());
        assertTrue(shown(R.id.iv_parental));
        assertFalse(shown(R.id.iv_pause));
        assertEquals(List.of("pause", "play"), heard);
    }

    @Test
    public void pauseAskedBeforePrepareKeepsTheVideoPaused() {
        // open leaves preparation to the looper, so this pause lands before preparation and must
        // still hold once idle(0) completes it.
        open(new Intent(), DURATION);
        view.pause();
        idle(0);
        assertTrue(view.getPlayerIsPrepared());
        assertFalse(view.isPlaying());
    }

    @Test
    public void seekBeforePrepareIsPendingThenApplied() {
        open(new Intent(), DURATION);
        view.pause();
        view.seekTo(5000);
        // Before preparation the seek is only stored, and duration reads -1 and position 0.
        assertEquals(5000, view.pendingSeekPosition);
        assertEquals(-1, view.getDuration());
        assertEquals(0, view.getCurrentPosition());

        idle(0);
        // Preparation applies the stored seek and resets it to 0.
        assertEquals(0, view.pendingSeekPosition);
        assertEquals(DURATION, view.getDuration());
        assertEquals(5000, view.getCurrentPosition());

        view.seekTo(20000);
        idle(0);
        assertEquals(20000, view.getCurrentPosition());
        // Calls the buffering listener as the player would, so getBufferPercentage must report the
        // last percentage.
        view.bufferingListener.onBufferingUpdate(VideoPlayerView.mediaPlayer, 40);
        assertEquals(40, view.getBufferPercentage());
    }

    @Test
    public void progressFollowsPlaybackWhileTheControlsShow() {
        play(new Intent());
        // Paused so the position stays where seekTo puts it; the tap at x 50 shows the controls.
        click(R.id.iv_parental);
        touch(50);
        view.seekTo(30000);
        idle(1000);
        assertTrue(shown(R.id.ll_controls));
        // Progress runs to 1000 over the duration, so 30000 of 60000 ms gives 500.
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.sb_progress)).getProgress());
        assertEquals("00:30", text(R.id.tv_current_time));
        assertEquals("01:00", text(R.id.tv_duration));

        // With the controls hidden the progress refresh stops, so the seek to 45 s leaves the text
        // at 00:30.
        view.hideControls();
        view.seekTo(45000);
        idle(2000);
        assertEquals("00:30", text(R.id.tv_current_time));
    }

    @Test
    public void dragShowsTheTargetPausesThenSeeksAndPlays() {
        play(new Intent());
        SeekBar progress = activity.findViewById(R.id.sb_progress);
        // Moving the bar by key counts as a user change: the time text shows the target at once,
        // and playback pauses until the seek is made.
        progress.setProgress(495);
        progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("00:30", text(R.id.tv_current_time));
        assertFalse(view.isPlaying());

        idle(1000);
        // A second later the seek is made and playback resumes at 30 s.
        assertTrue(view.isPlaying());
        assertEquals(30000, view.getCurrentPosition());
    }

    @Test
    public void tapsOnTheSeekTextsAddUpThenSeekOnce() {
        play(new Intent());
        click(R.id.iv_parental);
        view.seekTo(30000);
        // Two taps on tv_seek_overlay add up to a 20 s rewind shown at once; after a second, one
        // seek takes 30 s to 10 s and the hint hides.
        click(R.id.tv_seek_overlay);
        click(R.id.tv_seek_overlay);
        assertEquals("-20s", text(R.id.tv_rewind_hint));
        idle(1000);
        assertEquals(10000, view.getCurrentPosition());
        assertFalse(shown(R.id.fl_rewind));

        // tv_series_name steps forward 10 s, from 10 s to 20 s.
        click(R.id.tv_series_name);
        assertEquals("+10s", text(R.id.tv_forward_hint));
        idle(1000);
        assertEquals(20000, view.getCurrentPosition());

        // Three rewinds from 20 s would reach -10 s, but the position stops at 0.
        click(R.id.tv_seek_overlay);
        click(R.id.tv_seek_overlay);
        click(R.id.tv_seek_overlay);
        idle(1000);
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void doubleTapOnEachHalfSeeks() {
        play(new Intent());
        click(R.id.iv_parental);
        view.seekTo(30000);
        int width = view.getWidth();
        // Two touches 100 ms apart on the left quarter form a double tap that rewinds 10 s; the
        // right quarter forwards instead.
        touch(width / 4f);
        idle(100);
        touch(width / 4f);
        assertEquals("-10s", text(R.id.tv_rewind_hint));
        idle(1000);
        assertEquals(20000, view.getCurrentPosition());

        touch(width * 3 / 4f);
        idle(100);
        touch(width * 3 / 4f);
        assertEquals("+10s", text(R.id.tv_forward_hint));
    }

    @Test
    public void catchUpModeAndSeekLabelFromTheIntentWidenTheStep() {
        play(new Intent().putExtra("seek_mode", "catch_up").putExtra("seek_label", "Live"));
        // With catch_up mode and a label, one forward tap shows +70s instead of the default +10s.
        click(R.id.tv_series_name);
        assertEquals("+70s", text(R.id.tv_forward_hint));
    }

    @Test
    public void tapTogglesTheControlsAndTheyHideAfterFiveSeconds() {
        play(new Intent());
        touch(50);
        // After a tap and its fade, each listed part shows; the controls are still there 4.5 s
        // after the tap and gone, with the toolbar, by 5.1 s.
        idle(500);
        for (int id : new int[]{R.id.ll_controls, R.id.ll_brightness, R.id.tv_seek_overlay, R.id.ll_info,
                R.id.tv_series_name, R.id.ll_toolbar}) {
            assertTrue(shown(id));
        }
        idle(4000);
        assertTrue(shown(R.id.ll_controls));
        idle(600);
        assertFalse(shown(R.id.ll_controls));
        assertFalse(shown(R.id.ll_toolbar));

        touch(50);
        idle(500);
        touch(50);
        idle(500);
        assertFalse(shown(R.id.ll_controls));

        // While rl_controls_bar shows, a tap hides that bar instead of bringing back the controls.
        activity.findViewById(R.id.rl_controls_bar).setVisibility(android.view.View.VISIBLE);
        touch(50);
        idle(500);
        assertFalse(shown(R.id.rl_controls_bar));
        assertFalse(shown(R.id.ll_controls));
    }

    @Test
    public void tapDoesNothingWhileLoading() {
        play(new Intent());
        // Reopening the video brings back the loading overlay, and while it shows, a tap must not
        // show the controls.
        view.pause();
        view.openVideo();
        idle(0);
        assertTrue(shown(R.id.app_video_loading));
        touch(50);
        idle(500);
        assertFalse(shown(R.id.ll_controls));
    }

    @Test
    public void quickMenuModeTogglesTheQuickMenuInstead() {
        // In quick-menu mode a tap opens ll_quick_menu in place of the controls, and it is hidden
        // again 3.1 s after the tap.
        play(new Intent().putExtra("quick_menu", true));
        touch(50);
        idle(500);
        assertTrue(shown(R.id.ll_quick_menu));
        assertFalse(shown(R.id.ll_controls));
        idle(2600);
        assertFalse(shown(R.id.ll_quick_menu));
    }

    @Test
    public void mediaKeysPlayPauseAndShowTheController() {
        play(new Intent());
        // Media keys reach the view through the activity: pause is consumed and shows the
        // controller, and play hides it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, null));
        assertFalse(view.isPlaying());
        assertTrue(view.mediaController.isShowing());

        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, null);
        assertTrue(view.isPlaying());
        assertFalse(view.mediaController.isShowing());

        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        assertFalse(view.isPlaying());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, null);
        assertTrue(view.isPlaying());

        // The centre and volume keys show the controller without changing playback.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(view.mediaController.isShowing());
        view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(view.mediaController.isShowing());
        assertTrue(view.isPlaying());
    }

    @Test
    public void volumeAndBrightnessBarsSetTheStreamAndTheWindow() {
        play(new Intent());
        SeekBar volume = activity.findViewById(R.id.sb_volume);
        volume.setProgress(3);
        // One key step sets the music stream to the bar's new value and shows that value as text.
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(volume.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(volume.getProgress()), text(R.id.tv_volume));

        SeekBar brightness = activity.findViewById(R.id.sb_brightness);
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Window brightness is the bar's progress over 100, so a progress of 60 would give 0.6.
        assertEquals(brightness.getProgress() / 100f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void completionEndsPlaybackAndShowsThePlayControl() {
        play(new Intent());
        boolean[] heard = {false};
        view.setOnCompletionListener(mp -> heard[0] = true);
        // Idling for the whole duration reaches the end: the view's state becomes 5, the listener
        // fires and the play control returns.
        idle(DURATION);
        assertEquals(5, view.playerState);
        assertTrue(heard[0]);
        assertTrue(shown(R.id.iv_pause));
        assertFalse(shown(R.id.iv_parental));
    }
}
