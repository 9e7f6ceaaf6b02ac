/*
 * Rebuilds a table of the player's video size, position and duration, then reposts itself every
 * 500 ms through a main-looper handler while a player is set. setMediaPlayer cancels any pending
 * refresh before running one at once, so one chain runs at a time, and a null player leaves it
 * cancelled.
 */
package app.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the player's figures in a table and refreshes them twice a second while a player is set.
 */
public class StatsOverlay {
    private final Context context;
    private final TableLayout tableLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mediaPlayer;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Cleared first so each pass shows three fresh rows rather than adding to the previous
            // ones.
            tableLayout.removeAllViews();
            addRow("Video size", mediaPlayer.getVideoWidth() + " x " + mediaPlayer.getVideoHeight());
            addRow("Position", mediaPlayer.getCurrentPosition() + " ms");
            addRow("Duration", mediaPlayer.getDuration() + " ms");
            handler.postDelayed(this, 500);
        }
    };

    public StatsOverlay(Context context, TableLayout tableLayout) {
        this.context = context;
        this.tableLayout = tableLayout;
    }

    /**
     * A null player stops the refresh.
     */
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Without this removal, a second call would start a second chain and the table would
        // refresh twice as often.
        handler.removeCallbacks(refresh);
        if (mediaPlayer != null) {
            refresh.run();
        }
    }

    private void addRow(String name, String value) {
        TableRow row = new TableRow(context);
        TextView nameView = new TextView(context);
        nameView.setText(name);
        TextView valueView = new TextView(context);
        valueView.setText(value);
        row.addView(nameView);
        row.addView(valueView);
        tableLayout.addView(row);
    }
}
