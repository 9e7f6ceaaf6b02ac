package app.player.view;

import android.view.View;

/**
 * Sizes a render view inside its parent from the video's size, its sample aspect ratio, its
 * rotation and the aspect ratio chosen (see RenderView).
 */
public class VideoMeasure {
    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public int videoRotation;
    public int aspectRatio;
    public int measuredWidth;
    public int measuredHeight;

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || aspectRatio == 3) {
            return;
        }

        double width = videoWidth;
        double height = videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            width = width * videoSarNum / videoSarDen;
        }
        if (videoRotation == 90 || videoRotation == 270) {
            double swap = width;
            width = height;
            height = swap;
        }
        if (aspectRatio == 4) {
            width = 16;
            height = 9;
        } else if (aspectRatio == 5) {
            width = 4;
            height = 3;
        }

        // Fill covers the parent; the others fit inside it, and wrap never grows the video.
        double widthScale = measuredWidth / width;
        double heightScale = measuredHeight / height;
        double scale = aspectRatio == 1 ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        if (aspectRatio == 2) {
            scale = Math.min(scale, 1);
        }
        measuredWidth = (int) Math.round(width * scale);
        measuredHeight = (int) Math.round(height * scale);
    }
}
