/*
 * Shows video on a TextureView with the same VideoMeasure sizing as the SurfaceView variant:
 * setters store figures and request layout, and onMeasure applies the result. Texture events go to
 * each registered RenderCallback with one DisplayBinder, which wraps the stored SurfaceTexture in
 * a Surface for the player. No texture is stored until onSurfaceTextureAvailable runs, and that
 * handler stores it before any callback gets the binder.
 */
package app.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the picture on a TextureView: the player draws into a surface over its texture.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final VideoMeasure videoMeasure = new VideoMeasure();
    private final List<RenderCallback> renderCallbacks = new ArrayList<>();
    private SurfaceTexture surfaceTexture;
    private final DisplayBinder displayBinder = new DisplayBinder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // Each bind makes a new Surface over the texture that was stored last.
            mp.setSurface(new Surface(surfaceTexture));
        }
    };

    public TextureRenderView(Context context) {
        super(context);
        // Without this listener, no texture events would reach the callbacks.
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        videoMeasure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        videoMeasure.videoWidth = videoWidth;
        videoMeasure.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        videoMeasure.videoSarNum = videoSarNum;
        videoMeasure.videoSarDen = videoSarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        videoMeasure.videoRotation = degree;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(videoMeasure.measuredWidth, videoMeasure.measuredHeight);
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        renderCallbacks.add(callback);
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        renderCallbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stored before the loop so that a callback binding a player at once gets this texture.
        surfaceTexture = surface;
        for (RenderCallback callback : renderCallbacks) {
            callback.onSurfaceCreated(displayBinder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : renderCallbacks) {
            // A texture has no pixel format to report, so 0 is passed where the SurfaceView
            // variant passes the holder's format.
            callback.onSurfaceChanged(displayBinder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : renderCallbacks) {
            callback.onSurfaceDestroyed(displayBinder);
        }
        // Returning true lets the TextureView release the texture itself after the callbacks have
        // run.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
