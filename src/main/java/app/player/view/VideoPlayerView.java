/*
 * A full-screen video view that builds a media player for a URI, draws it onto a swappable render
 * view, and drives an on-screen control overlay of panels, seek overlays, volume and brightness
 * bars. The activity calls bindViews() to hand over its widgets, then setVideoPath() or
 * setVideoUri(), which release any old player and call openVideo(). Opening only goes ahead once a
 * surface exists: openVideo() returns without a display binder, and the render callback built in
 * init() opens the video when a surface appears and no player exists yet. Player callbacks move
 * playerState through -1, 0, 1, 2, 3, 4 and 5, while targetState records what start() or pause()
 * asked for, so a request made before preparation is acted on in onPrepared. The player sits in a
 * static field shared by every instance, and Handlers time auto-hiding, debounced seeks, seek
 * overlays and the once-a-second progress refresh driven by message 1.
 */
package app.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.besttv.besttvbox.view.activity.HoneyPlayer;
import com.infinitistreamultra.yorchapk.R;

import d.e.a.i.n.AppDefaults;
import d.e.a.j.MediaItem;
import d.e.a.j.u.PlayerEvent;
import d.e.a.j.v.GestureHelper;
import d.e.a.j.v.PlaybackUtils;
import d.e.a.j.v.SettingsHelper;
import d.e.a.j.v.SubtitleHelper;
import d.e.a.j.v.TrackHelper;
import d.e.a.m.b.UserSession;
import d.e.a.m.e.b.PlayerConfig;
import d.e.a.m.e.c.DisplayUtils;
import d.e.a.m.g.PlayerControls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class VideoPlayerView extends FrameLayout implements MediaController.MediaPlayerControl, PlayerControls, View.OnClickListener {
    /**
     * isPlayable() treats these three values as not ready; the other states are written as bare
     * numbers: 2 by onPrepared, 3 by start(), 4 by pause() and 5 by the completion handler.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITING = 1;

    /**
     * Static, so the text view set by the latest bindViews() call is seen by every instance.
     */
    public static TextView sInfoText;
    /**
     * Each value equals its own index, so cycleAspectRatio() can store the index while passing on
     * the value, and setRenderView() can hand the stored index straight to the render view as a
     * ratio.
     */
    public static final int[] aspectRatios = {0, 1, 2, 3, 4, 5};
    public static int sCounter = 0;
    public static Handler sHandler = new Handler();
    /**
     * Static: every instance reads and releases the same player, so releasePlayer() or
     * resetPlayer() on one view clears it for all of them.
     */
    public static IMediaPlayer mediaPlayer = null;

    public StringBuilder formatBuilder;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Running offset in milliseconds built up by repeated rewind() or fastForward() presses inside
     * one 1-second window; it can go negative, and the delayed runnable sets it back to 0 after
     * seeking.
     */
    public int seekDelta;
    public Formatter formatter;
    public Activity activity;
    public TextView titleText;
    public int videoIndex;
    public VideoPlayerView videoSurface;
    public TextView speedText;
    public String videoTitle;
    public AudioManager audioManager;
    public LinearLayout infoPanel;
    public ArrayList<MediaItem> playlist;
    public int maxVolume;
    public String seekLabel;
    public LinearLayout rightPanel;
    public float screenBrightness;
    public String seekMode;
    public LinearLayout leftPanel;
    public GestureDetector gestureDetector;
    public TextView forwardHint;
    public String sourceTag;
    public int screenWidth;
    public TextView rewindHint;
    public MovieListener movieListener;
    public View videoBox;
    public FrameLayout forwardOverlay;
    public String logTag;
    public ViewToggle viewHelper;
    public FrameLayout rewindOverlay;
    public Uri videoUri;
    public SeekBar progressBar;
    public Animation showAnim;
    public String videoName;
    public TextView currentTimeText;
    public Animation flashAnim;
    public Map<String, String> headers;
    public TextView durationText;
    public RelativeLayout controlsBar;
    /**
     * Current state of the player as last reported or set; isPlayable() reads it to decide whether
     * calls reach the player.
     */
    public int playerState;
    public SubtitleHelper subtitleHelper;
    public Animation hideBarAnim;
    /**
     * The state start() or pause() last asked for; it is set even when the player cannot act yet,
     * so onPrepared can start playback if it holds 3.
     */
    public int targetState;
    public GestureHelper gestureHelper;
    public LinearLayout quickMenu;
    /**
     * Set by renderCallback when a surface is created and cleared when it is destroyed;
     * openVideo() returns early while it is null.
     */
    public RenderView.DisplayBinder displayBinder;
    public TrackHelper trackHelper;
    public LinearLayout volumePanel;
    public int videoWidth;
    public int defaultVolume;
    public Animation menuShowAnim;
    public int videoHeight;
    public String sourceLabel;
    public Animation menuHideAnim;
    public int videoRotation;
    public String subtitlePath;
    public SharedPreferences bufferPrefs;
    public MediaControllerView mediaController;
    /**
     * Position passed to IjkMediaPlayer as "seek-at-start" when createPlayer() finds the progress
     * flag set.
     */
    public int seekbarPosition;
    public RelativeLayout overlayLayer;
    /**
     * Listeners set from outside through the setOn...Listener methods; the handlers built in
     * init() update this view's state first and then forward to them.
     */
    public IMediaPlayer.OnCompletionListener completionListener;
    public boolean lockedOrientation;
    public boolean adjustViewBounds;
    public IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * One-shot flag: createPlayer() reads it, clears it and only then applies the seek-at-start
     * option.
     */
    public boolean progressFlag;
    public int playerBuildState;
    /**
     * Last percentage from the buffering callback; openVideo() sets it back to 0 for each new
     * player.
     */
    public int bufferPercent;
    public SettingsHelper settingsHelper;
    public boolean suppressed;
    public TextView captionView;
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    public TextView subCaptionView;
    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    public LinearLayout captionPanel;
    public IMediaPlayer.OnTimedTextListener timedTextListener;
    public boolean prepared;
    /**
     * Index into aspectRatios; loaded from preferences by setRenderView() and advanced by
     * cycleAspectRatio().
     */
    public int aspectRatioIndex;
    public TextView trackLabel;
    public int aspectRatio;
    public TextView subtitleLabel;
    public boolean controlsLocked;
    public TextView qualityLabel;
    public SeekBar.OnSeekBarChangeListener brightnessSeekListener;
    public RadioGroup aspectGroup;
    public SeekBar.OnSeekBarChangeListener volumeSeekListener;
    public IMediaPlayer.OnErrorListener errorListener;
    public RadioGroup audioGroup;
    public SeekBar.OnSeekBarChangeListener progressSeekListener;
    public int currentIndex;
    public IMediaPlayer.OnInfoListener infoListener;
    public RadioGroup subtitleGroup;
    public Handler uiHandler;
    public boolean activated;
    /**
     * Position requested while the player was not playable; onPrepared replays it through seekTo()
     * when it is non-zero.
     */
    public int pendingSeekPosition;
    public TextView subtitleSizeText;
    public IMediaPlayer.OnCompletionListener completionHandler;
    public RenderView renderView;
    public boolean pausable;
    public TextView volumeText;
    public IMediaPlayer.OnInfoListener infoCallback;
    public TextView headerView;
    public boolean seekBackwardable;
    public TextView bottomText;
    public IMediaPlayer.OnErrorListener errorCallback;
    public String subtitleMode;
    public boolean seekForwardable;
    public LinearLayout bottomPanel;
    public RenderView.RenderCallback renderCallback;
    public int startPosition;
    /**
     * Target of the latest bar drag in milliseconds, shown in the time label before the debounced
     * seek runs.
     */
    public long newSeekMillis;
    public FrameLayout lockOverlay;
    public String videoKey;
    public SeekBar brightnessBar;
    public long durationMs;
    public SeekBar volumeBar;
    /**
     * True between a bar drag and the delayed seek; while set, the refresh message does not
     * reschedule itself.
     */
    public boolean seeking;
    public Handler bufferHandler;
    public Handler aspectHintHandler;
    public LinearLayout controlsPanel;
    public UserSession userSession;
    public int windowIndex;
    public Handler menuHandler;
    public RelativeLayout loadingOverlay;
    public boolean fullScreen;
    public Runnable hideMenuRunnable;
    public ImageView logoImage;
    public SharedPreferences userAgentPrefs;
    public Handler overlayHandler;
    public TextView statusText;
    public Context appContext;
    public Handler seekBarHandler;
    public Handler autoHideHandler;
    public PlayerConfig playerConfig;
    public boolean stopped;
    public Runnable autoHideRunnable;
    public int videoSarNum;
    public Animation controlsShowAnim;
    public int videoSarDen;
    public Handler loadingHandler;
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    public TextView rewindText;
    public Runnable loadingRunnable;
    public StatsOverlay statsOverlay;
    public TextView forwardText;
    public String filePath;
    public long startPresentationTime;
    public SharedPreferences loginPrefs;
    public LinearLayout brightnessPanel;
    public SharedPreferences.Editor editor;
    /**
     * Wall-clock time of the last seek that reached the player.
     */
    public long seekTimestamp;
    public LinearLayout toolbarPanel;
    public Animation fadeOutAnim;
    public boolean hintShown;

    @Override
    public void onPlayerEvent(PlayerEvent event) {
    }

    /**
     * Drops every pending auto-hide callback. In quick menu mode this does nothing, because the
     * quick menu uses menuHandler instead.
     */
    public void cancelAutoHide() {
        if (!HoneyPlayer.quickMenuMode) {
            if (autoHideHandler != null) {
                autoHideHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Drops every pending quick-menu hide callback posted by scheduleMenuHide().
     */
    public void cancelMenuHide() {
        if (menuHandler != null) {
            menuHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops and releases the shared player, detaches the stats overlay and returns both states to
     * idle; unlike resetPlayer() it always resets targetState. Any exception is swallowed, so a
     * call with a half-built player still returns normally.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (statsOverlay != null) {
                    statsOverlay.setMediaPlayer(null);
                }
                playerState = STATE_IDLE;
                targetState = STATE_IDLE;
                ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour. Example: 3725000 ms gives 3725 s,
     * hence 1 h, 2 min, 5 s and "1:02:05"; 65000 ms gives "01:05"; -1 from getDuration() divides
     * to 0 and gives "00:00". It relies on formatter and formatBuilder made in openVideo().
     */
    public String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        try {
            // The Formatter appends into formatBuilder, so the builder is emptied first or earlier
            // results would stay in front of the new text.
            formatBuilder.setLength(0);
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            }
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        } catch (Exception ignored) {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Hooks the controller to this view and anchors it to the parent when the parent is a View,
     * else to this view; it does nothing until both a player and a controller exist, so
     * setMediaController() and openVideo() each call it.
     */
    public final void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            View curView;
            if (getParent() instanceof View) {
                curView = (View) getParent();
            } else {
                curView = this;
            }
            mediaController.setAnchorView(curView);
            mediaController.setEnabled(isPlayable());
        }
    }

    /**
     * Advances to the next of the six ratios, wrapping after the last, applies it to the render
     * view, labels it, saves the index and shows a hint for 3 seconds. Example: index 5 becomes 6
     * % 6 = 0, which shows the fit_parent string.
     */
    public int cycleAspectRatio() {
        aspectRatioIndex = aspectRatioIndex + 1;
        loginPrefs = activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        editor = loginPrefs.edit();
        aspectRatioIndex %= aspectRatios.length;
        aspectRatio = aspectRatios[aspectRatioIndex];
        // Without a render view the index still advances, but nothing is shown or saved.
        if (renderView != null) {
            final LinearLayout updateLayout = activity.findViewById(R.id.ll_app_update);
            final TextView ratioText = activity.findViewById(R.id.app_aspect_ratio_text);
            renderView.setAspectRatio(aspectRatio);
            if (aspectRatioIndex == 0) {
                ratioText.setText(getResources().getString(R.string.fit_parent));
            } else if (aspectRatioIndex == 1) {
                ratioText.setText(getResources().getString(R.string.fill_parent));
            } else if (aspectRatioIndex == 2) {
                ratioText.setText(getResources().getString(R.string.wrap_parent));
            } else if (aspectRatioIndex == 3) {
                ratioText.setText(getResources().getString(R.string.match_parent));
            } else if (aspectRatioIndex == 4) {
                ratioText.setText("16:9");
            } else if (aspectRatioIndex == 5) {
                ratioText.setText("4:3");
            }

            // Saved under "aspect_ratio", the key setRenderView() reads back, so the choice
            // carries over to the next render view.
            editor.putInt("aspect_ratio", aspectRatioIndex);
            editor.apply();
            updateLayout.setVisibility(View.VISIBLE);

            // The info panel is hidden while the hint shows and brought back by the delayed
            // runnable only if the controls panel is still visible then.
            if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
            }

            // Pending hint runnables are cleared first, so quick repeated presses keep the hint up
            // until 3 seconds after the last one.
            aspectHintHandler.removeCallbacksAndMessages(null);
            aspectHintHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLayout.setVisibility(View.GONE);

                    if (controlsPanel.getVisibility() == View.VISIBLE) {
                        if (infoPanel != null) {
                            infoPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 3000); // 3 second delay
        }
        return aspectRatio;
    }

    /**
     * Posts a runnable that calls hideControls() after delayMs; nothing is posted in quick menu
     * mode. While the loading overlay shows, no new runnable is built and the last one built is
     * posted again.
     */
    public void scheduleAutoHide(int delayMs) {
        if (!HoneyPlayer.quickMenuMode) {
            if (!isLoading()) {
                autoHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                };
            }
            autoHideHandler.postDelayed(autoHideRunnable, delayMs);
        }
    }

    /**
     * Single-tap handler. It re-hides the system bars, ignores taps while overlayLayer is visible,
     * and then toggles either the full controls or, in quick menu mode, the quick menu.
     */
    public void toggleControls() {
        videoSurface.hideSystemUi();

        if (overlayLayer != null && overlayLayer.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!HoneyPlayer.quickMenuMode) {
            // An open volume panel is closed by any tap, and the volume bar is synced with the
            // stream so it reflects changes made by hardware keys.
            if (volumePanel.getVisibility() == View.VISIBLE) {
                volumePanel.setVisibility(View.GONE);
            }
            if (!isLoading()) {
                if (volumeBar != null) {
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                cancelAutoHide();
                // The controls bar takes priority: if it is showing, only it is hidden and the
                // panel is left alone.
                if (controlsBar.getVisibility() == View.VISIBLE) {
                    controlsBar.startAnimation(hideBarAnim);
                    controlsBar.setVisibility(View.GONE);
                    return;
                }
                if (controlsPanel.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    // Showing the panel starts a 5-second auto-hide; the quick menu below uses 3
                    // seconds.
                    showControlsPanel();
                    scheduleAutoHide(5000);
                }
            }
        } else if (!isLoading()) {
            cancelMenuHide();
            if (quickMenu.getVisibility() == View.VISIBLE) {
                hideQuickMenu();
            } else {
                showQuickMenu();
                scheduleMenuHide(3000);
            }
        }
    }

    /**
     * Posts a quick-menu hide after delayMs and keeps the runnable in hideMenuRunnable;
     * cancelMenuHide() removes it with everything else on menuHandler.
     */
    public void scheduleMenuHide(int delayMs) {
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideQuickMenu();
            }
        };

        hideMenuRunnable = hideRunnable;
        menuHandler.postDelayed(hideRunnable, delayMs);
    }

    /**
     * Flips the MediaControllerView; onKeyDown() calls this for supported keys that are not media
     * keys.
     */
    public final void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * Routes touches on the activity's video box through gestureDetector, which openVideo()
     * creates just before calling this.
     */
    public final void setupTouchListener() {
        videoBox = activity.findViewById(R.id.app_video_box);
        videoBox.setClickable(true);
        videoBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A null event is reported as not handled instead of being passed to the detector.
                return event != null && gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Swaps the two icon views to match the player and tells movieListener; a missing player
     * counts as not playing. Only the playing branch also calls HoneyPlayer.onPlayStarted() when
     * the activity is a HoneyPlayer.
     */
    public final void updatePlayPauseButtons() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            viewHelper.findView(R.id.iv_parental).hide();
            viewHelper.findView(R.id.iv_pause).show();
            if (movieListener != null) {
                movieListener.onPause();
            }
            return;
        }

        viewHelper.findView(R.id.iv_pause).hide();
        viewHelper.findView(R.id.iv_parental).show();
        if (activity instanceof HoneyPlayer) {
            ((HoneyPlayer) activity).onPlayStarted();
        }
        if (movieListener != null) {
            movieListener.onPlay();
        }
    }

    /**
     * Points the player at a surface through the binder, or detaches it with setDisplay(null) when
     * the binder is null; a null player makes this a no-op, which the surface-destroyed callback
     * relies on.
     */
    public final void bindDisplay(IMediaPlayer player, RenderView.DisplayBinder display) {
        if (player == null) {
            return;
        }

        if (display == null) {
            player.setDisplay(null);
        } else {
            display.bindToMediaPlayer(player);
        }
    }

    /**
     * The loading overlay counts as shown only when it exists and is VISIBLE; many control methods
     * refuse to act while it is.
     */
    public boolean isLoading() {
        return loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Player type 1 builds the platform player with no extra options. Any other type builds an
     * IjkMediaPlayer, and only when videoUri is set.
     */
    public IMediaPlayer createPlayer(int playerType) {
        // Both fields are reset each time a player is built.
        playerBuildState = 5;
        suppressed = false;
        IMediaPlayer player;

        if (playerType == 1) {
            player = new AndroidMediaPlayer();
        } else {
            // The loading view is shown for every non-platform build, before the URI check.
            if (!HoneyPlayer.shouldHideOverlays()) {
                viewHelper.findView(R.id.app_video_loading).show();
            }

            // With no URI this branch leaves player null, and that null is what openVideo()
            // receives.
            player = null;
            if (videoUri != null) {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                player = ijkMediaPlayer;

                IjkMediaPlayer.native_setLogLevel(3);

                // The two mediacodec sub-options are written only when mediacodec is on; otherwise
                // only mediacodec=0 is set.
                if (playerConfig.isMediaCodecEnabled()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

                    if (playerConfig.isMediaCodecAutoRotate()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                    }

                    if (playerConfig.isMediaCodecHandleResolutionChange()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
                    }
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                }

                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);

                if (playerConfig.isOpenSlesEnabled()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                }

                // An empty pixel format setting selects SDL_FCC_RV32; any non-empty setting
                // selects the fixed "fcc-_es2" string rather than the stored value.
                if (TextUtils.isEmpty(playerConfig.getPixelFormat())) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
                }

                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

                // The saved user agent defaults to "StreamClient", and an empty saved value is
                // replaced by the same default, so the option always carries a non-empty agent.
                userAgentPrefs = activity.getSharedPreferences("user_agent", Context.MODE_PRIVATE);

                String userAgent = userAgentPrefs.getString("user_agent", "StreamClient");

                if (!userAgent.equals("")) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "StreamClient");
                }

                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

                // The flag is cleared before use, so the start position from
                // getCurrentPositionSeekbar() applies to this build only.
                if (videoSurface.getProgress()) {
                    videoSurface.setProgress(false);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", videoSurface.getCurrentPositionSeekbar());
                }

                bufferPrefs = activity.getSharedPreferences("pref.using_buffer_size", Context.MODE_PRIVATE);

                // The setting is in megabytes and the option in bytes: 16 becomes 16 × 1024 × 1024
                // = 16777216. A stored 0 leaves the option unset.
                int buffer = bufferPrefs.getInt("pref.using_buffer_size", AppDefaults.defaultBufferSize);

                if (buffer != 0) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", buffer * 1024 * 1024);
                }
            }
        }

        // When enabled, the built player is wrapped before being returned, so the caller sees the
        // wrapper rather than the IjkMediaPlayer.
        if (playerConfig.isTextureMediaPlayerEnabled()) {
            return new TextureMediaPlayer(player);
        }

        return player;
    }

    /**
     * Hands the shared player to DisplayUtils; unbindDisplay() passes null instead.
     */
    public void bindDisplayPlayer() {
        DisplayUtils.setPlayer(mediaPlayer);
    }

    @Override
    public void onTextEvent(String text) {
    }

    /**
     * Removes the pending loading runnable, sets stopped and hides the overlay with the fade-out
     * animation; isLoading() returns false afterwards.
     */
    public void hideLoadingOverlay() {
        if (loadingHandler != null && loadingRunnable != null) {
            loadingHandler.removeCallbacks(loadingRunnable);
        }
        stopped = true;
        loadingOverlay.setAnimation(fadeOutAnim);
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Fades out and hides the controls panel and its companion views; it does nothing in quick
     * menu mode or when the panel is already hidden.
     */
    public void hideControls() {
        videoSurface.hideSystemUi();
        // Removing message 1 stops the once-a-second progress refresh while the panel is hidden;
        // onPlaybackStarted() restarts it.
        uiHandler.removeMessages(1);

        if (!HoneyPlayer.quickMenuMode && controlsPanel.getVisibility() == View.VISIBLE) {
            // All fade-outs are started before anything is set to GONE, and each companion view is
            // only touched if it is visible.
            controlsPanel.startAnimation(fadeOutAnim);

            if (brightnessPanel.getVisibility() == View.VISIBLE) {
                brightnessPanel.startAnimation(fadeOutAnim);
            }

            if (rewindText.getVisibility() == View.VISIBLE) {
                rewindText.startAnimation(fadeOutAnim);
            }

            if (infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.startAnimation(fadeOutAnim);
            }

            if (forwardText.getVisibility() == View.VISIBLE) {
                forwardText.startAnimation(fadeOutAnim);
            }

            if (toolbarPanel.getVisibility() == View.VISIBLE) {
                toolbarPanel.startAnimation(fadeOutAnim);
            }

            controlsPanel.setVisibility(View.GONE);

            if (brightnessPanel.getVisibility() == View.VISIBLE) {
                brightnessPanel.setVisibility(View.GONE);
            }

            if (rewindText.getVisibility() == View.VISIBLE) {
                rewindText.setVisibility(View.GONE);
            }

            if (infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
            }

            if (forwardText.getVisibility() == View.VISIBLE) {
                forwardText.setVisibility(View.GONE);
            }

            if (toolbarPanel.getVisibility() == View.VISIBLE) {
                toolbarPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-hides the system bars, then animates the quick menu away if it is showing.
     */
    public void hideQuickMenu() {
        videoSurface.hideSystemUi();
        if (quickMenu.getVisibility() == View.VISIBLE) {
            quickMenu.startAnimation(menuHideAnim);
            quickMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Applies immersive flags to videoSurface, hiding status and navigation bars while keeping a
     * stable, full-screen layout; nothing happens before bindViews() sets videoSurface.
     */
    public void hideSystemUi() {
        if (videoSurface != null) {
            videoSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * PlayerControls callbacks with no behaviour in this view.
     */
    @Override
    public void onVideoReady() {
    }

    @Override
    public void onVideoStopped() {
    }

    public boolean isControlsLocked() {
        return controlsLocked;
    }

    @Override
    public boolean canPause() {
        return this.pausable;
    }

    @Override
    public boolean canSeekBackward() {
        return this.seekBackwardable;
    }

    @Override
    public boolean canSeekForward() {
        return this.seekForwardable;
    }

    @Override
    public void onMessage(String msg) {
    }

    /**
     * True only with a player whose state is not error, idle or preparing, that is 2, 3, 4 or 5;
     * position, duration, seek, start and pause all go through it.
     */
    public final boolean isPlayable() {
        return mediaPlayer != null &&
                playerState != STATE_ERROR &&
                playerState != STATE_IDLE &&
                playerState != STATE_INITING;
    }

    /**
     * Builds a new player for videoUri, wires the listeners from init(), sets its data source and
     * display and starts async preparation, then sets up volume, gestures and the progress bar. It
     * needs both a URI and a surface binder; without either it returns, and the surface callback
     * calls it again once a surface exists.
     */
    public void openVideo() {
        if (videoUri == null || displayBinder == null) {
            return;
        }

        // Passing false releases any old player but keeps targetState, so a start() asked for
        // earlier still takes effect when the new player is prepared.
        resetPlayer(false);

        try {
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
        }

        try {
            // The player type from PlayerConfig chooses the implementation; a null result makes
            // the next line throw, which the catch blocks below turn into an error report.
            mediaPlayer = createPlayer(playerConfig.getPlayerType());

            // These are the internal handlers from init(), not the external listeners; they update
            // this view first and then forward.
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionHandler);
            mediaPlayer.setOnErrorListener(errorCallback);
            mediaPlayer.setOnInfoListener(infoCallback);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnTimedTextListener(timedTextListener);

            bufferPercent = 0;
            String scheme = videoUri.getScheme();

            // On Android 6.0 and later, with the media data source setting on, a URI with no
            // scheme or the "file" scheme is read through FileDataSource from filePath, so
            // filePath must name the file; videoUri itself is not used for reading here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    playerConfig.isMediaDataSourceEnabled() &&
                    (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {

                FileDataSource dataSource = new FileDataSource(new File(filePath));
                mediaPlayer.setDataSource(dataSource);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // Other URIs go to the player with the headers map, which is null when the video
                // was set through setVideoUri().
                mediaPlayer.setDataSource(appContext, videoUri, headers);

            } else {

                // Below ICE_CREAM_SANDWICH only the URI string is passed and headers are dropped.
                mediaPlayer.setDataSource(videoUri.toString());
            }

            // The binder is non-null here because of the check at the top of the method.
            bindDisplay(mediaPlayer, displayBinder);

            // Lifts all StrictMode thread checks for the calling thread from this point on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // Records when preparation started; prepareAsync() returns at once and onPrepared runs
            // when the player is ready.
            startPresentationTime = System.currentTimeMillis();
            mediaPlayer.prepareAsync();
            // Called after the player exists because attachMediaController() returns early while
            // mediaPlayer is null.
            attachMediaController();

            // Layout and volume setup
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The volume bar uses the music stream's own maximum, so its progress is the stream's
            // volume index.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(currentVolume);

            // Gesture detection
            gestureDetector = new GestureDetector(activity, new GestureListener());
            // A new detector is made for each opened video before the touch listener that uses it
            // is set.
            stopped = false;

            setupTouchListener();

            if (progressBar != null) {
                // The bar runs from 0 to 1000, a tenth of a percent of the duration per unit;
                // arrow keys move it 5 units, half a percent.
                progressBar.setMax(1000);
                progressBar.setKeyProgressIncrement(5);
                progressBar.setOnSeekBarChangeListener(progressSeekListener);
            }

            // formatTime() depends on these two, so it only works after an openVideo() call got
            // this far.
            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());

            if (statsOverlay != null) {
                statsOverlay.setMediaPlayer(mediaPlayer);
            }

            // Preparing state: isPlayable() stays false until onPrepared sets 2.
            playerState = STATE_INITING;

        } catch (IOException ioException) {
            // Each failure is handled the same way: log it, mark both states as error and report
            // MEDIA_ERROR_UNKNOWN through errorCallback, which forwards to the listener given to
            // setOnErrorListener().
            Log.w(logTag, "Unable to open content: " + videoUri, ioException);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException illegalArgException) {
            Log.w(logTag, "Unable to open content: " + videoUri, illegalArgException);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (NullPointerException npe) {
            Log.w(logTag, "Unable to open content: " + videoUri, npe);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception genericEx) {
            Log.w(logTag, "Unable to open content: " + videoUri, genericEx);
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Refreshes the play/pause icons and sends message 1 to start the progress refresh loop; both
     * onPrepared and showControlsPanel() call it.
     */
    public void onPlaybackStarted() {
        if (!hintShown) {
            hintShown = true;
        }

        updatePlayPauseButtons();

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Cancels loading callbacks, then resets and releases the shared player; targetState is
     * cleared only when resetState is true. Exceptions are swallowed.
     */
    public void resetPlayer(boolean resetState) {
        try {
            cancelLoadingMessages();

            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                playerState = STATE_IDLE;
                if (resetState) {
                    targetState = STATE_IDLE;
                }
                ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            }
        } catch (Exception ignored) {
        }
    }

    public void setLockedOrientation(boolean locked) {
        lockedOrientation = locked;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Reports the value stored by the buffering callback, or 0 when there is no player.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    /**
     * 0 when not playable; uiHandler and the seek overlays read the position through this.
     */
    @Override
    public int getCurrentPosition() {
        if (isPlayable()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getCurrentPositionSeekbar() {
        return this.seekbarPosition;
    }

    public int getCurrentWindowIndex() {
        return this.windowIndex;
    }

    /**
     * -1 when not playable; the refresh loop skips the bar update for any duration that is not
     * positive.
     */
    @Override
    public int getDuration() {
        if (isPlayable()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    public Boolean getFullScreenValue() {
        return this.fullScreen;
    }

    public int getNewSeekPosition() {
        return (int) newSeekMillis;
    }

    public boolean getPlayerIsPrepared() {
        return prepared;
    }

    public boolean getProgress() {
        return progressFlag;
    }

    public String getShowOrHideSubtitles() {
        return subtitleMode;
    }

    /**
     * Returns null when there is no player, so callers must check before iterating.
     */
    public ITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null) {
            return null;
        }
        return mediaPlayer.getTrackInfo();
    }

    /**
     * 0 when there is no render view or it has not been laid out yet; getRenderWidth() follows the
     * same rule.
     */
    public int getRenderHeight() {
        if (renderView != null && renderView.getView() != null && renderView.getView().getHeight() != 0) {
            return renderView.getView().getHeight();
        }
        return 0;
    }

    /**
     * Needs both a ready state and a player that reports playing; a paused or completed player
     * gives false.
     */
    @Override
    public boolean isPlaying() {
        return isPlayable() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getRenderWidth() {
        if (renderView != null && renderView.getView() != null && renderView.getView().getWidth() != 0) {
            return renderView.getView().getWidth();
        }
        return 0;
    }

    /**
     * Handles a drag on the progress bar: it maps the bar value to a time, pauses, shows the
     * target time, and after a 1-second pause in dragging seeks there and resumes. Example: value
     * 250 on a 600000 ms video gives 600000 × 0.25 = 150000 ms, shown as "02:30".
     */
    public void seekToProgress(int value) {
        if (mediaPlayer == null) {
            return;
        }

        newSeekMillis = (int) (videoSurface.getDuration() * (value / 1000.0));
        seeking = true;
        // Stopping the refresh loop keeps it from overwriting the target time shown in the label.
        uiHandler.removeMessages(1);

        if (videoSurface.isPlaying()) {
            videoSurface.pause();
        }

        cancelAutoHide();

        currentTimeText.setText(formatTime((int) newSeekMillis));
        durationText.setText(formatTime(videoSurface.getDuration()));

        // Each drag step cancels the previous delayed seek, so only one seek runs, 1 second after
        // the last movement.
        if (seekBarHandler != null) {
            seekBarHandler.removeCallbacksAndMessages(null);
            seekBarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bar's progress at the time the runnable runs is used, not the value
                    // passed in, so the final drag position wins.
                    videoSurface.seekTo((int) (videoSurface.getDuration() * (progressBar.getProgress() / 1000.0)));
                    videoSurface.start();

                    uiHandler.removeMessages(1);

                    // The music stream is unmuted after every debounced seek.
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

                    seeking = false;
                    // Refresh resumes after a second and the controls auto-hide a second later, as
                    // seeking is now false.
                    uiHandler.sendEmptyMessageDelayed(1, 1000L);
                    scheduleAutoHide(1000);
                }
            }, 1000L);
        }
    }

    /**
     * Adds one rewind step to seekDelta, shows the running total, and 1 second after the last
     * press seeks once by the whole offset.
     */
    public final void rewind() {
        cancelAutoHide();

        // Only runs when the forward overlay is hidden, so rewind and forward offsets never mix in
        // one window.
        if (!HoneyPlayer.quickMenuMode && !isLoading() && videoSurface != null && forwardOverlay.getVisibility() == View.GONE) {
            overlayHandler.removeCallbacksAndMessages(null);

            // A non-empty seekLabel adds an extra 10 s per press on top of the step. Example: in
            // catch_up mode with a label, two presses give -70000 twice, -140000 ms, shown as
            // "-140s".
            if (seekLabel != null && !seekLabel.equals("")) {
                seekDelta -= 10000;
            }

            if (seekMode != null && seekMode.equals("catch_up")) {
                seekDelta -= 60000;
            } else {
                seekDelta -= 10000;
            }

            // A plus sign is added only for a positive total; negative totals already carry their
            // minus sign.
            rewindHint.setText((seekDelta > 0 ? "+" : "") + seekDelta / 1000 + "s");

            rewindText.setText("");
            rewindText.startAnimation(flashAnim);
            rewindText.setVisibility(View.VISIBLE);

            if (rewindOverlay.getVisibility() == View.GONE) {
                rewindOverlay.startAnimation(showAnim);
                rewindOverlay.setVisibility(View.VISIBLE);
            } else {
                rewindOverlay.startAnimation(flashAnim);
            }

            // Pending overlay runnables were cleared above, so presses inside the second push the
            // seek back and add to one total.
            overlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target is held at 0 when the offset would go before the start.
                    if (videoSurface.getCurrentPosition() + seekDelta > 0) {
                        videoSurface.seekTo(videoSurface.getCurrentPosition() + seekDelta);
                    } else {
                        videoSurface.seekTo(0);
                    }

                    seekDelta = 0;
                    rewindOverlay.startAnimation(fadeOutAnim);
                    rewindOverlay.setVisibility(View.GONE);

                    // The labels go back to the size of a single press for the current mode.
                    if (seekMode != null && seekMode.equals("catch_up")) {
                        rewindText.setText("-60s");
                    } else {
                        rewindText.setText("-10s");
                    }

                    // The labels stay visible when the controls panel shows, as they belong to it;
                    // otherwise they fade out.
                    if (controlsPanel.getVisibility() == View.GONE) {
                        rewindText.startAnimation(fadeOutAnim);
                        rewindText.setVisibility(View.GONE);
                    }

                    scheduleAutoHide(1000);
                }
            }, 1000L);
        }
    }

    /**
     * Mirror of rewind() with positive steps, blocked while the rewind overlay shows. Example: two
     * presses in normal mode without a label give +20000 ms, shown as "+20s".
     */
    public void fastForward() {
        cancelAutoHide();

        if (!HoneyPlayer.quickMenuMode && !isLoading() && videoSurface != null && rewindOverlay.getVisibility() == View.GONE) {
            overlayHandler.removeCallbacksAndMessages(null);

            if (seekLabel != null && !seekLabel.equals("")) {
                seekDelta += 10000;
            }

            if (seekMode != null && seekMode.equals("catch_up")) {
                seekDelta += 60000;
            } else {
                seekDelta += 10000;
            }

            forwardHint.setText((seekDelta > 0 ? "+" : "") + seekDelta / 1000 + "s");

            forwardText.setText("");
            forwardText.startAnimation(flashAnim);
            forwardText.setVisibility(View.VISIBLE);

            if (forwardOverlay.getVisibility() == View.GONE) {
                forwardOverlay.startAnimation(showAnim);
                forwardOverlay.setVisibility(View.VISIBLE);
            } else {
                forwardOverlay.startAnimation(flashAnim);
            }

            overlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike rewind(), the sum goes to seekTo with no bound applied.
                    videoSurface.seekTo(videoSurface.getCurrentPosition() + seekDelta);
                    seekDelta = 0;

                    forwardOverlay.startAnimation(fadeOutAnim);
                    forwardOverlay.setVisibility(View.GONE);

                    if (seekMode != null && seekMode.equals("catch_up")) {
                        forwardText.setText("+60s");
                    } else {
                        forwardText.setText("+10s");
                    }

                    if (controlsPanel.getVisibility() == View.GONE) {
                        forwardText.startAnimation(fadeOutAnim);
                        forwardText.setVisibility(View.GONE);
                    }

                    scheduleAutoHide(1000);
                }
            }, 1000L);
        }
    }

    /**
     * Receives clicks from the two text views registered in bindViews(); the view's id picks the
     * direction.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_seek_overlay) {
            rewind();
        } else if (v.getId() == R.id.tv_series_name) {
            fastForward();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and go straight to the
        // superclass.
        boolean isKeyCodeSupported = !(
                keyCode == KeyEvent.KEYCODE_BACK ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                        keyCode == KeyEvent.KEYCODE_MENU ||
                        keyCode == KeyEvent.KEYCODE_CALL ||
                        keyCode == KeyEvent.KEYCODE_ENDCALL
        );

        // All other keys are only handled with a playable player and a controller.
        if (isPlayable() && isKeyCodeSupported && mediaController != null) {
            // Play/pause and headset hook toggle playback; pausing shows the controller and
            // starting hides it.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }

                return true;
            }

            // Play only starts a stopped player, and stop or pause only pause a playing one; all
            // three consume the key either way.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }

                return true;
            }

            // Any other supported key toggles the controller and is also passed on to the
            // superclass.
            toggleMediaController();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses only a playable, playing player and sets state 4.
     */
    @Override
    public void pause() {
        if (isPlayable()) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playerState = 4;
            }
        }
        // targetState is set even when the player cannot pause yet, so onPrepared will not start
        // it.
        targetState = 4;
    }

    /**
     * Stores the activity's widgets and animations and creates the Handlers that scheduling
     * methods use, so it must run before controls are toggled or seek overlays are shown. The
     * recyclerView argument is not stored.
     */
    public void bindViews(Activity activity, VideoPlayerView videoSurface, SeekBar progressBar,
                          TextView currentTimeText, TextView durationText, RadioGroup aspectGroup,
                          RadioGroup audioGroup, RadioGroup subtitleGroup, TextView qualityLabel,
                          TextView subtitleLabel, TextView trackLabel, TextView subtitleSizeText,
                          TextView volumeText, SeekBar brightnessBar, SeekBar volumeBar,
                          LinearLayout controlsPanel, Animation controlsShowAnim, Animation fadeOutAnim,
                          TextView rewindText, TextView forwardText, LinearLayout brightnessPanel,
                          LinearLayout toolbarPanel, TextView titleText, LinearLayout infoPanel,
                          String seekLabel, String seekMode, TextView forwardHint,
                          FrameLayout forwardOverlay, Animation showAnim, Animation flashAnim,
                          TextView rewindHint, FrameLayout rewindOverlay, TextView speedText,
                          RelativeLayout controlsBar, LinearLayout volumePanel, Animation hideBarAnim,
                          LinearLayout quickMenu, Animation menuShowAnim, Animation menuHideAnim,
                          RelativeLayout loadingOverlay, ImageView logoImage, TextView statusText,
                          RelativeLayout overlayLayer, TextView captionView, TextView subCaptionView,
                          LinearLayout captionPanel, FrameLayout lockOverlay, TextView infoText,
                          String sourceTag, LinearLayout leftPanel, LinearLayout rightPanel,
                          RecyclerView recyclerView, TextView bottomText, LinearLayout bottomPanel) {
        this.activity = activity;
        this.videoSurface = videoSurface;
        // Handlers made with the no-argument constructor use the looper of the thread calling
        // bindViews().
        this.bufferHandler = new Handler();
        this.bottomText = bottomText;
        this.progressBar = progressBar;
        this.currentTimeText = currentTimeText;
        this.bottomPanel = bottomPanel;
        this.durationText = durationText;
        this.aspectHintHandler = new Handler();
        this.subtitleHelper = new SubtitleHelper(activity);
        this.gestureHelper = new GestureHelper(activity);
        this.aspectGroup = aspectGroup;
        this.audioGroup = audioGroup;
        this.subtitleGroup = subtitleGroup;
        this.qualityLabel = qualityLabel;
        this.subtitleLabel = subtitleLabel;
        this.trackLabel = trackLabel;
        this.subtitleSizeText = subtitleSizeText;
        this.volumeText = volumeText;
        this.brightnessBar = brightnessBar;
        this.volumeBar = volumeBar;
        this.controlsPanel = controlsPanel;
        this.autoHideHandler = new Handler();
        this.menuHandler = new Handler();
        this.overlayHandler = new Handler();
        this.loadingHandler = new Handler();
        this.seekBarHandler = new Handler();
        this.controlsShowAnim = controlsShowAnim;
        this.fadeOutAnim = fadeOutAnim;
        this.rewindText = rewindText;
        // This view becomes the click listener of both labels; onClick() tells them apart by id.
        rewindText.setOnClickListener(this);
        this.forwardText = forwardText;
        forwardText.setOnClickListener(this);
        this.brightnessPanel = brightnessPanel;
        this.toolbarPanel = toolbarPanel;
        // The listeners were built in init(), so they exist when set here.
        this.brightnessBar.setOnSeekBarChangeListener(this.brightnessSeekListener);
        this.volumeBar.setOnSeekBarChangeListener(this.volumeSeekListener);
        this.titleText = titleText;
        sInfoText = infoText;
        this.sourceTag = sourceTag;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        brightnessBar.setKeyProgressIncrement(1);
        this.screenBrightness = this.activity.getWindow().getAttributes().screenBrightness;
        // A window brightness of -1 means "follow the system". In that case the configured
        // brightness, or the app default, is used. Otherwise it is a fraction of the bar's range.
        if (this.screenBrightness == -1.0f) {
            this.screenBrightness = playerConfig != null ? playerConfig.getBrightness() : AppDefaults.defaultBrightness;
        } else {
            // Example: a window brightness of 0.6 with a bar maximum of 100 sets the bar to 60.
            this.screenBrightness *= brightnessBar.getMax();
        }
        brightnessBar.setProgress((int) this.screenBrightness);
        this.infoPanel = infoPanel;
        this.seekLabel = seekLabel;
        this.seekMode = seekMode;
        this.forwardHint = forwardHint;
        this.rewindHint = rewindHint;
        this.forwardOverlay = forwardOverlay;
        this.rewindOverlay = rewindOverlay;
        this.showAnim = showAnim;
        this.flashAnim = flashAnim;
        this.speedText = speedText;
        this.controlsBar = controlsBar;
        this.volumePanel = volumePanel;
        this.hideBarAnim = hideBarAnim;
        this.quickMenu = quickMenu;
        this.menuShowAnim = menuShowAnim;
        this.menuHideAnim = menuHideAnim;
        this.loadingOverlay = loadingOverlay;
        this.logoImage = logoImage;
        this.statusText = statusText;
        this.overlayLayer = overlayLayer;
        this.captionView = captionView;
        this.subCaptionView = subCaptionView;
        this.captionPanel = captionPanel;
        this.viewHelper = new ViewToggle(activity);
        this.lockOverlay = lockOverlay;
    }

    /**
     * When playable, seeks at once and stamps seekTimestamp; the parameter is then zeroed, so the
     * field ends at 0. Otherwise the requested position is kept in pendingSeekPosition and
     * onPrepared replays it.
     */
    @Override
    public void seekTo(int pendingSeekPosition) {
        if (isPlayable()) {
            seekTimestamp = System.currentTimeMillis();
            mediaPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
        this.pendingSeekPosition = pendingSeekPosition;
    }

    /**
     * Does nothing when the value is unchanged; true removes the background, false paints it
     * black, and either way a new layout is requested.
     */
    public void setAdjustViewBounds(boolean adjustBounds) {
        if (adjustViewBounds == adjustBounds) {
            return;
        }

        adjustViewBounds = adjustBounds;

        if (adjustBounds) {
            setBackground(null);
        } else {
            setBackgroundColor(Color.BLACK);
        }
        requestLayout();
    }

    public void setCurrentPositionSeekbar(int seekbarPosition) {
        this.seekbarPosition = seekbarPosition;
    }

    public void setCurrentWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    /**
     * Each call replaces the stats overlay; openVideo() and releasePlayer() attach and detach the
     * player on whichever is current.
     */
    public void setHudView(TableLayout tableLayout) {
        this.statsOverlay = new StatsOverlay(getContext(), tableLayout);
    }

    /**
     * Hides the old controller before replacing it, then attaches the new one if a player already
     * exists.
     */
    public void setMediaController(MediaControllerView mediaControllerView) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = mediaControllerView;
        attachMediaController();
    }

    public void setMovieListener(MovieListener movieListener) {
        this.movieListener = movieListener;
    }

    /**
     * Only the external listener is stored; the player keeps calling the internal handler, which
     * forwards to it.
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        infoListener = onInfoListener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
    }

    public void setProgress(boolean progressFlag) {
        this.progressFlag = progressFlag;
    }

    /**
     * 0 removes the render view, 1 makes a texture view and 2 a surface view; any other value is
     * logged and leaves the current view in place.
     */
    public void setRender(int render) {
        RenderView newRenderView;
        if (render != 0) {
            if (render == 1) {
                newRenderView = new TextureRenderView(getContext());
            } else if (render != 2) {
                Log.e(logTag, String.format(Locale.getDefault(), "invalid render %d\n", render));
                return;
            } else {
                // A surface view is bound at once to an existing player and given its size, sample
                // aspect and current ratio.
                SurfaceRenderView surfaceRenderView = new SurfaceRenderView(getContext());
                if (mediaPlayer != null) {
                    surfaceRenderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    surfaceRenderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    surfaceRenderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    surfaceRenderView.setAspectRatio(aspectRatio);
                }
                newRenderView = surfaceRenderView;
            }
        } else {
            newRenderView = null;
        }

        setRenderView(newRenderView);
    }

    /**
     * Detaches and removes any current render view, then installs the new one; a null argument
     * just removes.
     */
    public void setRenderView(RenderView renderView) {
        // The player's display is cleared and the callback removed before the view is taken out,
        // so no further surface events reach this view.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            View view = this.renderView.getView();
            this.renderView.removeRenderCallback(this.renderCallback);
            this.renderView = null;
            removeView(view);
        }

        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        loginPrefs = appContext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // The saved index defaults to 4 and is passed directly as the ratio, which works because
        // aspectRatios holds each index as its value; aspectRatio is not updated here.
        aspectRatioIndex = loginPrefs.getInt("aspect_ratio", 4);
        renderView.setAspectRatio(aspectRatioIndex);

        // Size and sample aspect are only passed when already known from the player, that is when
        // both parts are positive.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }

        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUIView = this.renderView.getView();
        // Wraps its content in both dimensions and is centred in this frame.
        renderUIView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(renderUIView);
        // Registering renderCallback lets the new surface bind the player or trigger openVideo().
        this.renderView.addRenderCallback(this.renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    public void setShowOrHideSubtitles(String subtitleMode) {
        this.subtitleMode = subtitleMode;
    }

    /**
     * Only an IjkMediaPlayer can change speed; for any other player the cast throws, the exception
     * is swallowed and the speed stays unchanged.
     */
    public void setSpeed(float speed) {
        try {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
            videoSurface.hideSystemUi();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a playable player and sets state 3; targetState is set regardless, so onPrepared
     * starts playback later if needed.
     */
    @Override
    public void start() {
        if (isPlayable()) {
            mediaPlayer.start();
            playerState = 3;
        }
        targetState = 3;
    }

    /**
     * Keeps the subtitle path, parses the string into a Uri and opens it without headers.
     */
    public void setVideoPath(String urlPath, boolean fullscreen, String name, long duration, int startPosition, String title, ArrayList<MediaItem> playlist, int windowIndex, int videoIndex, String sourceLabel, String subtitlePath, String videoKey) {
        this.subtitlePath = subtitlePath;
        setVideoUri(Uri.parse(urlPath), fullscreen, name, duration, startPosition, title, playlist, windowIndex, videoIndex, sourceLabel, videoKey);
    }

    /**
     * Stores the new video's details, clears any pending seek, creates fresh helpers, releases the
     * old player and opens the new one. Without a surface, opening waits for the render callback.
     */
    public final void openVideoInternal(Uri uri, Map<String, String> headers, boolean fullscreen, String name, long duration, int startPosition, String title, ArrayList<MediaItem> playlist, int windowIndex, int videoIndex, String sourceLabel, String videoKey) {
        this.videoUri = uri;
        this.videoName = name;
        this.headers = headers;
        // A seek left over from the previous video must not apply to the new one.
        this.pendingSeekPosition = 0;
        this.fullScreen = fullscreen;
        this.videoTitle = title;
        this.durationMs = duration;
        this.videoKey = videoKey;
        this.startPosition = startPosition;
        this.videoIndex = videoIndex;
        this.playlist = playlist;
        trackHelper = new TrackHelper(activity);
        subtitleHelper = new SubtitleHelper(activity);
        settingsHelper = new SettingsHelper(activity);
        userSession = new UserSession(activity);
        gestureHelper = new GestureHelper(activity);
        defaultVolume = PlaybackUtils.getDefaultVolume(activity);
        this.windowIndex = windowIndex;
        this.sourceLabel = sourceLabel;
        releasePlayer();
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Same as openVideoInternal() with null headers.
     */
    public void setVideoUri(Uri videoUri, boolean fullscreen, String name, long duration, int startPosition, String title, ArrayList<MediaItem> playlist, int windowIndex, int videoIndex, String sourceLabel, String videoKey) {
        openVideoInternal(videoUri, null, fullscreen, name, duration, startPosition, title, playlist, windowIndex, videoIndex, sourceLabel, videoKey);
    }

    /**
     * Shows the controls panel and its companion views with the show animation; it does nothing in
     * quick menu mode, while loading, or when the panel is already visible.
     */
    public void showControlsPanel() {
        if (!HoneyPlayer.quickMenuMode && !isLoading() && controlsPanel.getVisibility() == View.GONE) {
            // Restarts the icon sync and the once-a-second refresh, which stop while the panel is
            // hidden.
            onPlaybackStarted();

            controlsPanel.startAnimation(controlsShowAnim);
            controlsPanel.setVisibility(View.VISIBLE);

            if (brightnessPanel.getVisibility() == View.GONE) {
                brightnessPanel.startAnimation(controlsShowAnim);
                brightnessPanel.setVisibility(View.VISIBLE);
            }

            if (rewindText.getVisibility() == View.GONE) {
                rewindText.startAnimation(controlsShowAnim);
                rewindText.setVisibility(View.VISIBLE);
            }

            // The info panel is the only companion view held back by shouldHideOverlays().
            if (infoPanel.getVisibility() == View.GONE && !HoneyPlayer.shouldHideOverlays()) {
                infoPanel.startAnimation(controlsShowAnim);
                infoPanel.setVisibility(View.VISIBLE);
            }

            if (forwardText.getVisibility() == View.GONE) {
                forwardText.startAnimation(controlsShowAnim);
                forwardText.setVisibility(View.VISIBLE);
            }

            if (toolbarPanel.getVisibility() == View.GONE) {
                toolbarPanel.startAnimation(controlsShowAnim);
                toolbarPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The quick menu only appears while the controls panel is hidden.
     */
    public void showQuickMenu() {
        if (controlsPanel.getVisibility() == View.GONE) {
            quickMenu.startAnimation(menuShowAnim);
            quickMenu.setVisibility(View.VISIBLE);
        }
    }

    public void unbindDisplay() {
        DisplayUtils.setPlayer(null);
    }

    /**
     * Removes every callback on loadingHandler, including the one hideLoadingOverlay() removes
     * singly.
     */
    public void cancelLoadingMessages() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Skips init(), so no config, listeners, handlers or render view are created.
     */
    protected VideoPlayerView() {
        super(null);
    }

    public VideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates the listeners that openVideo() hands to each new player and that bindViews() sets on
     * the bars, so it runs before both; then puts up a surface render view.
     */
    private void init(Context context) {
        // The application context is used for audio focus, preferences and the player config.
        appContext = context.getApplicationContext();
        logTag = "VideoPlayerView";
        playerConfig = new PlayerConfig(appContext);

        // Message 1 refreshes the progress bar and the time labels, once a second while the
        // controls panel shows and the user is not dragging the bar.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    return;
                }
                int position = getCurrentPosition();
                int duration = getDuration();
                // Progress is a share of 1000. Example: 90000 ms into a 360000 ms video gives 1000
                // × 90000 / 360000 = 250. The long multiplier keeps the product from overflowing
                // int.
                if (progressBar != null && duration > 0) {
                    progressBar.setProgress((int) (1000L * position / duration));
                }
                currentTimeText.setText(formatTime(position));
                durationText.setText(formatTime(duration));
                if (!seeking && controlsPanel.getVisibility() == View.VISIBLE) {
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        };

        onPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // State 2 makes isPlayable() true, so the seek and start below reach the player.
                playerState = 2;
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (renderView != null && videoWidth > 0 && videoHeight > 0) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                }
                // A seek requested before preparation is applied first, before playback starts.
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition);
                }
                // Playback starts here only if start() was asked for, since targetState holds 3.
                if (targetState == 3) {
                    start();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // The outside listener runs before the icons are refreshed and the progress loop
                // is started.
                onPlaybackStarted();
            }
        };

        // Keeps the size and sample aspect so setRenderView() can pass them on to a later render
        // view; the current view is only updated for positive dimensions.
        videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                videoWidth = width;
                videoHeight = height;
                videoSarNum = sarNum;
                videoSarDen = sarDen;
                if (renderView != null && videoWidth > 0 && videoHeight > 0) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
            }
        };

        // Marks both states completed, forwards to the outside listener and switches the icons
        // back to paused.
        completionHandler = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playerState = 5;
                targetState = 5;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                updatePlayPauseButtons();
            }
        };

        // Marks both states as error so isPlayable() turns false.
        errorCallback = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                playerState = STATE_ERROR;
                targetState = STATE_ERROR;
                // With no outside listener the error counts as handled.
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        };

        // A rotation change is kept in videoRotation and applied to the render view;
        // setRenderView() reuses it for later views.
        infoCallback = new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    videoRotation = extra;
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                }
                if (infoListener != null) {
                    infoListener.onInfo(mp, what, extra);
                }
                // Every info event is reported as handled, whatever the outside listener returns.
                return true;
            }
        };

        bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        };

        // The surface comes and goes with the render view: a player is pointed at it when it is
        // created, or opened if none exists yet, and detached when it is destroyed.
        renderCallback = new RenderView.RenderCallback() {
            @Override
            public void onSurfaceCreated(RenderView.DisplayBinder holder, int width, int height) {
                displayBinder = holder;
                if (mediaPlayer != null) {
                    bindDisplay(mediaPlayer, holder);
                } else {
                    openVideo();
                }
            }

            @Override
            public void onSurfaceChanged(RenderView.DisplayBinder holder, int format, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(RenderView.DisplayBinder holder) {
                // With the binder cleared, openVideo() will not run again until a new surface is
                // created.
                displayBinder = null;
                bindDisplay(mediaPlayer, null);
            }
        };

        // Seeks only for changes the user made; setProgress() calls from the refresh loop arrive
        // with fromUser false.
        progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekToProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    // The bar value is the stream's volume index and is shown as is.
                    volumeText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // The bar's share of its maximum becomes the window's brightness, from 0 to 1.
        brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    // Example: progress 30 on a bar with a maximum of 100 gives a window
                    // brightness of 0.3.
                    params.screenBrightness = (float) progress / seekBar.getMax();
                    activity.getWindow().setAttributes(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // The view starts with a surface render view; openVideo() runs once both a URI and its
        // surface exist.
        setRender(2);
    }

    /**
     * Gestures on the video box: double taps seek and confirmed single taps toggle the controls.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean tapDown;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (videoSurface != null) {
                // Taps left of the middle rewind and the rest fast forward. Example: on a
                // 1920-pixel-wide view the split is at 960, so a tap at x = 400 rewinds.
                float halfWidth = videoSurface.getWidth() / 2.0F;
                if (e.getX() < halfWidth) {
                    rewind();
                } else {
                    fastForward();
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records that a touch began and keeps the superclass's default result.
            tapDown = true;
            return super.onDown(e);
        }

        /**
         * Scrolls are reported as not consumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Confirmed single taps only fire when no second tap follows, so a double tap does not
         * also toggle the controls.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControls();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Small fluent helper: findView() looks an id up in the host activity, and hide() or show()
     * then act on that view.
     */
    public class ViewToggle {

        public View currentView;

        public final Activity hostActivity;

        public ViewToggle(Activity activity) {
            hostActivity = activity;
        }

        public ViewToggle hide() {
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Replaces the current view; when the id is not found it becomes null and the following
         * hide() or show() does nothing.
         */
        public ViewToggle findView(int id) {
            currentView = hostActivity.findViewById(id);
            return this;
        }

        public ViewToggle show() {
            if (currentView != null) {
                currentView.setVisibility(View.VISIBLE);
            }
            return this;
        }
    }

    /**
     * Play and pause notifications sent by updatePlayPauseButtons().
     */
    public abstract static class MovieListener {

        public abstract void onPlay();

        public abstract void onPause();
    }
}
