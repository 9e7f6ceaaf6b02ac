package app.player.view;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that shows the player's picture. Aspect ratio values are those of
 * VideoPlayerView.cycleAspectRatio(): 0 fit parent, 1 fill parent, 2 wrap, 3 match parent,
 * 4 16:9 and 5 4:3.
 */
public interface RenderView {
    View getView();

    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /**
     * Points a player's output at the surface of the view that handed it out.
     */
    interface DisplayBinder {
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(DisplayBinder holder, int width, int height);

        void onSurfaceChanged(DisplayBinder holder, int format, int width, int height);

        void onSurfaceDestroyed(DisplayBinder holder);
    }
}
