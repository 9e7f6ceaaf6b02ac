/*
 * Robolectric base for tests of the HoneyPlayer screen. open launches the activity through
 * HoneyPlayerLauncher with a chosen media length and keeps the controller, the activity and its
 * video_view, which every other helper reads, so open or play must run first. play adds one pass
 * of the main looper so queued preparing work can finish, and idle moves the paused looper clock
 * for timed behaviour. The view helpers find ids in the activity to read visibility and text,
 * click, or tap the video box, and close tears down whatever open left behind.
 */
package com.besttv.besttvbox.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.infinitistreamultra.yorchapk.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.player.view.VideoPlayerView;

/**
 * Opens HoneyPlayer on a one-minute video as the host would, and closes it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerScreenTestBase {
    /**
     * Milliseconds; play always launches with this, and PlayerStartTest sees it formatted as
     * 01:00.
     */
    static final int DURATION = 60000;

    /**
     * Null until open runs; close checks this field, so a test that destroys the activity itself
     * sets it back to null.
     */
    ActivityController<HoneyPlayer> controller;
    HoneyPlayer activity;
    VideoPlayerView view;

    void open(Intent intent, int durationMs) {
        // An intent that already carries a URI keeps it, as the local-file test relies on; only
        // one without data gets this placeholder address.
        if (intent.getData() == null) {
            intent.setData(Uri.parse("http://localhost/video.mp4"));
        }
        controller = HoneyPlayerLauncher.launch(intent, durationMs);
        activity = controller.get();
        view = activity.findViewById(R.id.video_view);
    }

    /** Opens the video and lets it prepare and start. */
    void play(Intent intent) {
        open(intent, DURATION);
        // A zero-length idle advances no time but runs the tasks already due, which lets the
        // queued prepare and start work complete.
        idle(0);
    }

    static void idle(long ms) {
        // Runs each main-looper task due within ms and advances the clock by that much; player
        // positions and delayed hides in these tests move only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A finger down and up on the screen at x. */
    void touch(float x) {
        View box = activity.findViewById(R.id.app_video_box);
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up is stamped 10 ms later, and y stays at 100 so
        // only x varies between calls.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @After
    public void close() {
        // Null when no test opened the screen, or when a test already destroyed it and cleared the
        // field, so the activity is never destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }
}
