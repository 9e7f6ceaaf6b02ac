/*
 * Shows video on a SurfaceView and sizes itself with a VideoMeasure: each setter stores video
 * figures and requests layout, and onMeasure applies the result. Holder events go to each
 * registered RenderCallback with one shared DisplayBinder, which points a player at this view's
 * holder. A callback added after the surface exists gets no created event.
 */
package app.player.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the picture on a SurfaceView: the player draws into this view's surface holder.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final VideoMeasure videoMeasure = new VideoMeasure();
    private final List<RenderCallback> renderCallbacks = new ArrayList<>();
    private final DisplayBinder displayBinder = new DisplayBinder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            mp.setDisplay(getHolder());
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        // Registering in the constructor sends the holder's create, change and destroy events to
        // the three methods below.
        getHolder().addCallback(this);
    }

    /**
     * Returns the same binder that the callbacks receive.
     */
    public DisplayBinder getSurfaceHolder() {
        return displayBinder;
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
        // The size comes from VideoMeasure rather than the parent's spec, so once a video size is
        // set the view can be smaller than the space offered, or larger in fill mode.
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
    public void surfaceCreated(SurfaceHolder holder) {
        for (RenderCallback callback : renderCallbacks) {
            // The created event passes 0 x 0; the real size follows in the change event the holder
            // sends next.
            callback.onSurfaceCreated(displayBinder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (RenderCallback callback : renderCallbacks) {
            callback.onSurfaceChanged(displayBinder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        for (RenderCallback callback : renderCallbacks) {
            callback.onSurfaceDestroyed(displayBinder);
        }
    }
}
