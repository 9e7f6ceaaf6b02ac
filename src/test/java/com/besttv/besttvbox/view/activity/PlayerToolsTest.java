/*
 * Drives the running player screen's tools and engine setup through VideoPlayerView. Most tests
 * change values in named SharedPreferences files and call openVideo to rebuild the player, then
 * inspect the static VideoPlayerView.mediaPlayer, whose IjkMediaPlayer stub records each option
 * and speed it is given. ShadowMediaPlayer's create listener collects every platform MediaPlayer,
 * so a test can take the newest one, the one behind the current engine, and check its surface
 * holder or data source. Timed behaviour, such as the aspect hint and the stats table, advances
 * only through idle.
 */
package com.besttv.besttvbox.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.infinitistreamultra.yorchapk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.player.view.FileDataSource;
import app.player.view.RenderView;
import app.player.view.TextureRenderView;
import app.player.view.VideoPlayerView;
import d.e.a.m.e.c.DisplayUtils;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class PlayerToolsTest extends PlayerScreenTestBase {

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aspectControlCyclesTheLabelsSavesTheIndexAndTimesTheHint() {
        play(new Intent());
        // Seven clicks walk six distinct labels and come back to 4:3, so the cycle wraps; the
        // stored aspect_ratio is 5 afterwards.
        for (String label : new String[]{"4:3", "Fit parent", "Fill parent", "Wrap content", "Match parent", "16:9", "4:3"}) {
            click(R.id.btn_aspect);
            assertEquals(label, text(R.id.app_aspect_ratio_text));
        }
        assertEquals(5, prefs("loginPrefs").getInt("aspect_ratio", -1));

        // Lets earlier hints run out; the hint from one more click is still up 2000 ms later and
        // gone by 3100 ms.
        idle(2000);
        click(R.id.btn_aspect);
        idle(2000);
        assertTrue(shown(R.id.ll_app_update));
        idle(1100);
        assertFalse(shown(R.id.ll_app_update));

        // Changing the render type resets the aspect index to 0.
        view.setRender(2);
        assertEquals(0, view.aspectRatioIndex);
    }

    @Test
    public void renderViewSizeFollowsTheRatioSarAndRotation() {
        play(new Intent());
        RenderView render = view.renderView;
        render.setVideoSize(640, 480);
        // Rows by ratio index for a 640x480 video in a 1000x1000 AT_MOST box: 0 keeps 4:3 inside
        // the box (1000x750); 1 lets height reach 1000 so width 1333 overflows; 2 keeps native
        // 640x480; 3 takes the whole box; 4 forces 16:9, 1000*9/16 = 562.5 rounded to 563; 5
        // forces 4:3.
        int[][] sizes = {{1000, 750}, {1333, 1000}, {640, 480}, {1000, 1000}, {1000, 563}, {1000, 750}};
        for (int ratio = 0; ratio < sizes.length; ratio++) {
            render.setAspectRatio(ratio);
            assertArrayEquals("ratio " + ratio, sizes[ratio], measure(render));
        }
        render.setAspectRatio(0);
        // A 2:1 sample aspect doubles the shown width to 1280x480, so fitting 1000 wide gives
        // 1000x375.
        render.setVideoSampleAspectRatio(2, 1);
        assertArrayEquals(new int[]{1000, 375}, measure(render));
        // A 90 degree rotation swaps the sides to 480x1280, which fits the box as 375x1000.
        render.setVideoRotation(90);
        assertArrayEquals(new int[]{375, 1000}, measure(render));

        // The texture render type must size the same video the same way as the surface one.
        view.setRender(1);
        view.renderView.setVideoSize(640, 480);
        view.renderView.setAspectRatio(0);
        assertArrayEquals(new int[]{1000, 750}, measure(view.renderView));
    }

    static int[] measure(RenderView render) {
        View v = render.getView();
        // AT_MOST 1000 on both axes caps each ratio at a 1000x1000 square, yet ratio 1 is expected
        // to report 1333, beyond that cap.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        v.measure(spec, spec);
        return new int[]{v.getMeasuredWidth(), v.getMeasuredHeight()};
    }

    @Test
    public void setRenderSwapsTheViewAndThePictureFollows() {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered before play so the platform MediaPlayer created inside the engine is caught;
        // the last one collected belongs to the current engine.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        play(new Intent());
        MediaPlayer platform = players.get(players.size() - 1);

        // Render type 0 removes the render view entirely, and the platform player's private
        // mSurfaceHolder, which setDisplay sets, stays null.
        view.setRender(0);
        assertNull(view.renderView);
        assertEquals(0, view.getChildCount());
        assertNull(ReflectionHelpers.getField(platform, "mSurfaceHolder"));

        // The SurfaceView's own holder must reach the platform player through setDisplay.
        view.setRender(2);
        SurfaceView surface = (SurfaceView) view.renderView.getView();
        assertSame(surface.getHolder(), ReflectionHelpers.getField(platform, "mSurfaceHolder"));

        view.setRender(1);
        TextureRenderView texture = (TextureRenderView) view.renderView;
        RenderView.DisplayBinder before = view.displayBinder;
        // The test fires the texture listener directly with a new SurfaceTexture; the view must
        // answer by building a new display binder.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertNotSame(before, view.displayBinder);

        // An unknown render type leaves the current render view in place.
        view.setRender(7);
        assertSame(texture, view.renderView);
    }

    @Test
    public void engineAndOptionsComeFromTheSettings() {
        play(new Intent());
        IjkMediaPlayer ijk = (IjkMediaPlayer) VideoPlayerView.mediaPlayer;
        // Category 4 is OPT_CATEGORY_PLAYER; these are the values set before any setting is saved.
        assertEquals(0L, ijk.getOption(4, "mediacodec"));
        assertEquals(0L, ijk.getOption(4, "opensles"));
        assertEquals((long) IjkMediaPlayer.SDL_FCC_RV32, ijk.getOption(4, "overlay-format"));
        assertEquals(1L, ijk.getOption(4, "framedrop"));
        assertEquals(1L, ijk.getOption(4, "start-on-prepared"));
        assertEquals("StreamClient", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent"));
        // The default buffer cap is 15 * 1024 * 1024 = 15728640 bytes.
        assertEquals(15L * 1024 * 1024, ijk.getOption(4, "max-buffer-size"));
        assertNull(ijk.getOption(4, "seek-at-start"));

        // commit writes synchronously, so the openVideo calls below read the new values.
        prefs("player_settings").edit().putBoolean("media_codec", true).putBoolean("media_codec_auto_rotate", true)
                .putBoolean("opensles", true).putString("pixel_format", "yv12").commit();
        prefs("user_agent").edit().putString("user_agent", "TestAgent").commit();
        prefs("pref.using_buffer_size").edit().putInt("pref.using_buffer_size", 0).commit();
        // With progress on and a seekbar position of 42000 ms, the next open asks the engine to
        // start 42 s in.
        view.setProgress(true);
        view.setCurrentPositionSeekbar(42000);
        view.openVideo();
        ijk = (IjkMediaPlayer) VideoPlayerView.mediaPlayer;
        assertEquals(1L, ijk.getOption(4, "mediacodec"));
        assertEquals(1L, ijk.getOption(4, "mediacodec-auto-rotate"));
        assertEquals(0L, ijk.getOption(4, "mediacodec-handle-resolution-change"));
        assertEquals(1L, ijk.getOption(4, "opensles"));
        // The pixel-format setting turns overlay-format from a Long code into a String value.
        assertEquals("fcc-_es2", ijk.getOption(4, "overlay-format"));
        assertEquals("TestAgent", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent"));
        // A saved buffer size of 0 sets no max-buffer-size option at all.
        assertNull(ijk.getOption(4, "max-buffer-size"));
        assertEquals(42000L, ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start"));

        // An empty user agent falls back to StreamClient.
        prefs("user_agent").edit().putString("user_agent", "").commit();
        view.openVideo();
        ijk = (IjkMediaPlayer) VideoPlayerView.mediaPlayer;
        // The 42000 ms start is applied once: a second openVideo no longer sets seek-at-start.
        assertNull(ijk.getOption(4, "seek-at-start"));
        assertEquals("StreamClient", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent"));

        prefs("player_settings").edit().putInt("player_type", 1).commit();
        view.openVideo();
        // Compares exact classes because in these stubs IjkMediaPlayer extends AndroidMediaPlayer,
        // so instanceof would pass for either engine.
        assertEquals(AndroidMediaPlayer.class, VideoPlayerView.mediaPlayer.getClass());
        prefs("player_settings").edit().putBoolean("texture_media_player", true).commit();
        view.openVideo();
        // With texture_media_player on, the engine becomes a TextureMediaPlayer.
        assertTrue(VideoPlayerView.mediaPlayer instanceof TextureMediaPlayer);
    }

    @Test
    public void speedReachesTheIjkEngineOnly() {
        play(new Intent());
        // The IjkMediaPlayer stub keeps the speed it is given, so it reads back exactly.
        view.setSpeed(1.5f);
        assertEquals(1.5f, ((IjkMediaPlayer) VideoPlayerView.mediaPlayer).getSpeed(), 0f);

        prefs("player_settings").edit().putInt("player_type", 1).commit();
        view.openVideo();
        idle(0);
        // On the platform engine the test checks only that setSpeed leaves playback running.
        view.setSpeed(2f);
        assertTrue(view.isPlaying());
    }

    @Test
    public void statsTableFollowsThePlayerUntilItIsReleased() {
        play(new Intent());
        TableLayout table = new TableLayout(activity);
        // The table is attached before openVideo so the new player fills it.
        view.setHudView(table);
        view.openVideo();
        idle(0);
        // Three rows appear once the player is open; row 1 holds a value that changes as playback
        // advances.
        assertEquals(3, table.getChildCount());
        String position = cell(table, 1);
        idle(1000);
        assertNotEquals(position, cell(table, 1));

        // Once the player is released, row 1 no longer changes.
        view.releasePlayer();
        position = cell(table, 1);
        idle(1000);
        assertEquals(position, cell(table, 1));
    }

    static String cell(TableLayout table, int row) {
        // Reads column 1 of the given row; a row that is not a TableRow, or a cell that is not a
        // TextView, throws ClassCastException.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void trackInfoComesFromThePlayer() {
        play(new Intent());
        // Non-null while a player exists and null once it is released.
        assertNotNull(view.getTrackInfo());
        view.releasePlayer();
        assertNull(view.getTrackInfo());
    }

    @Test
    public void localFileIsReadThroughFileDataSourceWhenThatOptionIsOn() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        byte[] bytes = new byte[100];
        // Byte i holds value i, so any read can be checked against its offset.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        prefs("player_settings").edit().putBoolean("media_data_source", true).commit();
        // Media info is registered under the DataSource Robolectric builds for a MediaDataSource,
        // giving it the one-minute length so it prepares and plays; the equality check below shows
        // the file reached the platform player through a MediaDataSource rather than a path.
        DataSource dataSource = DataSource.toDataSource((MediaDataSource) null);
        ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        play(new Intent().setData(Uri.fromFile(file)));
        assertTrue(view.isPlaying());
        assertEquals(dataSource, shadowOf(players.get(players.size() - 1)).getDataSource());

        FileDataSource source = new FileDataSource(file);
        byte[] read = new byte[4];
        // Reading 4 bytes at position 10 returns a count of 4 and the bytes 10 to 13.
        assertEquals(4, source.readAt(10, read, 0, 4));
        assertArrayEquals(new byte[]{10, 11, 12, 13}, read);
        assertEquals(100, source.getSize());

        // A filePath to a file that does not exist makes the next open fail into state -1 with the
        // error shown.
        view.filePath = file.getPath() + ".missing";
        view.openVideo();
        assertEquals(-1, view.playerState);
        assertTrue(shown(R.id.tv_error));
    }

    @Test
    public void releaseResetAndLeavingTheScreenLeaveNoPlayer() {
        play(new Intent());
        // resetPlayer(false) drops the player, sets playerState to 0 and targetState to 3; with
        // true, targetState becomes 0 instead.
        view.resetPlayer(false);
        assertNull(VideoPlayerView.mediaPlayer);
        assertEquals(0, view.playerState);
        assertEquals(3, view.targetState);

        view.openVideo();
        view.resetPlayer(true);
        assertEquals(0, view.targetState);

        view.openVideo();
        // Binding hands the current player to DisplayUtils, and unbinding clears it.
        view.bindDisplayPlayer();
        assertSame(VideoPlayerView.mediaPlayer, DisplayUtils.getPlayer());
        view.unbindDisplay();
        assertNull(DisplayUtils.getPlayer());

        view.releasePlayer();
        assertNull(VideoPlayerView.mediaPlayer);
        assertEquals(0, view.playerState);

        view.openVideo();
        // Destroying the activity must release the static player; the field is cleared so close
        // does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        assertNull(VideoPlayerView.mediaPlayer);
    }
}
