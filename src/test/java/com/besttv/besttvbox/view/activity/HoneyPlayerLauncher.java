package com.besttv.besttvbox.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.infinitistreamultra.yorchapk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.player.view.VideoPlayerView;

/**
 * Runs the app in its host, Robolectric, on the video given on the command line (README):
 * mvn test -Dtest=HoneyPlayerLauncher -Dvideo=FILE_OR_URL -Dduration=MS [-Dpng=FILE]
 * It does the host's part, prints what the screen shows and writes a PNG of it. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoneyPlayerLauncher {

    /**
     * Starts HoneyPlayer with the intent, as the host would: a media of this duration is known to
     * the platform player unless durationMs is 0, and the render view's surface is created.
     */
    public static ActivityController<HoneyPlayer> launch(Intent intent, int durationMs) {
        Context context = RuntimeEnvironment.getApplication();
        if (durationMs > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, intent.getData(), null),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
        intent.setClass(context, HoneyPlayer.class);
        ActivityController<HoneyPlayer> controller = Robolectric.buildActivity(HoneyPlayer.class, intent).setup();
        VideoPlayerView videoView = controller.get().findViewById(R.id.video_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) videoView.renderView.getView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, 720, 1280);
        return controller;
    }

    @Test
    public void run() throws Exception {
        String video = System.getProperty("video");
        Uri uri = video.contains("://") ? Uri.parse(video) : Uri.fromFile(new File(video));
        int duration = Integer.getInteger("duration", 60000);
        // A local file that does not exist is not known to the host, so it cannot be opened.
        boolean known = !"file".equals(uri.getScheme()) || new File(uri.getPath()).exists();
        HoneyPlayer activity = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"), known ? duration : 0).get();
        VideoPlayerView videoView = activity.findViewById(R.id.video_view);
        print("opened", activity, videoView);
        for (int second = 1; second <= 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("after " + second + " s", activity, videoView);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/honeyplayer.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    private static void print(String moment, HoneyPlayer activity, VideoPlayerView videoView) {
        // formatTime() works once the video has opened; before that, and after an error, the raw ms.
        boolean opened = videoView.formatter != null;
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        System.out.println("== " + moment + ": state " + videoView.playerState + (videoView.isPlaying() ? " playing" : " not playing")
                + ", position " + (opened ? videoView.formatTime(position) : position + " ms")
                + ", duration " + (opened ? videoView.formatTime(duration) : duration + " ms"));
        printShown(activity.findViewById(R.id.app_video_box), "  ");
    }

    private static void printShown(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
