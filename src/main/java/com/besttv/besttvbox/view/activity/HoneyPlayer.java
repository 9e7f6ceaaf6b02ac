/*
 * Builds the player screen from its layout and passes its views and animations to VideoPlayerView
 * in one bindViews call. It wires the play, pause and aspect buttons and the error listener, then
 * opens and starts the video that the intent's data names. The quick-menu and hidden-overlay flags
 * are written to static fields on every onCreate, so they hold the last launch's values for code
 * that reads them without this instance. Key presses go to the video view first, and onDestroy
 * releases its player.
 */
package com.besttv.besttvbox.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.infinitistreamultra.yorchapk.R;

import app.player.view.MediaControllerView;
import app.player.view.VideoPlayerView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player screen: plays the video that the launching intent names. Its extras choose
 * quick-menu mode ("quick_menu"), hidden overlays ("hide_overlays"), the seek mode ("seek_mode",
 * "catch_up" for 60 s steps) and the seek label ("seek_label").
 */
public class HoneyPlayer extends Activity {
    public static boolean quickMenuMode;
    private static boolean hideOverlays;

    private VideoPlayerView videoView;

    public static boolean shouldHideOverlays() {
        return hideOverlays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as false.
        quickMenuMode = intent.getBooleanExtra("quick_menu", false);
        hideOverlays = intent.getBooleanExtra("hide_overlays", false);
        setContentView(R.layout.activity_honey_player);

        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        videoView = findViewById(R.id.video_view);
        // bindViews takes its arguments by position, so moving one shifts it into another role.
        // Each null leaves its slot without a view or animation, and the seek label and mode come
        // straight from the intent and may be null.
        videoView.bindViews(this, videoView, findViewById(R.id.sb_progress), findViewById(R.id.tv_current_time),
                findViewById(R.id.tv_duration), null, null, null, null, null, null, null,
                findViewById(R.id.tv_volume), findViewById(R.id.sb_brightness), findViewById(R.id.sb_volume),
                findViewById(R.id.ll_controls), fadeIn, fadeOut, findViewById(R.id.tv_seek_overlay),
                findViewById(R.id.tv_series_name), findViewById(R.id.ll_brightness), findViewById(R.id.ll_toolbar),
                null, findViewById(R.id.ll_info), intent.getStringExtra("seek_label"), intent.getStringExtra("seek_mode"),
                findViewById(R.id.tv_forward_hint), findViewById(R.id.fl_forward), fadeIn, fadeIn,
                findViewById(R.id.tv_rewind_hint), findViewById(R.id.fl_rewind), null,
                findViewById(R.id.rl_controls_bar), findViewById(R.id.ll_volume), fadeOut,
                findViewById(R.id.ll_quick_menu), AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left),
                AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right), findViewById(R.id.app_video_loading),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        videoView.setMediaController(new MediaControllerView(this));
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The loading overlay would otherwise stay over the error text; returning true
                // reports the error as handled.
                videoView.hideLoadingOverlay();
                findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                return true;
            }
        });
        // iv_pause is the control shown while paused, so a click starts playback, and
        // updatePlayPauseButtons swaps it for iv_parental.
        findViewById(R.id.iv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                videoView.updatePlayPauseButtons();
            }
        });
        // iv_parental is the control shown while playing, so a click pauses, and the same refresh
        // swaps the two back.
        findViewById(R.id.iv_parental).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                videoView.updatePlayPauseButtons();
            }
        });
        findViewById(R.id.btn_aspect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.cycleAspectRatio();
            }
        });

        // Started from the launcher there is no video to open.
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        // Only file URIs set filePath, to the bare path; every scheme is opened from the URI
        // string.
        if ("file".equals(uri.getScheme())) {
            videoView.filePath = uri.getPath();
        }
        videoView.setVideoPath(uri.toString(), true, uri.getLastPathSegment(), 0, 0, uri.getLastPathSegment(),
                null, 0, 0, null, null, null);
        videoView.start();
    }

    /**
     * Called each time the player screen sees the player playing.
     */
    public void onPlayStarted() {
        videoView.hideLoadingOverlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the video view leaves unhandled fall back to the activity's default handling.
        return videoView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy so that playback ends with the screen.
        videoView.releasePlayer();
        super.onDestroy();
    }
}
