/*
 * Draws the playback bar over the bottom of the activity and keeps it in step with the VideoView
 * given through setMediaPlayer. One Handler drives it. SHOW_PROGRESS repaints the bar about once a
 * second while it shows. FADE_OUT hides it TIMEOUT ms after the last show or seek. SEEK_BACK and
 * SEEK_FORWARD move by SEEK_STEP. Seeks from keys and from the bar go through seekTo, which either
 * seeks the player at once or parks the target in pendingSeek. commitSeek applies a parked target
 * when a drag ends or the bar hides, and until then setProgress shows the parked target instead of
 * the player's position.
 */
package customplayer.widget;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import tg.zhibodi.browser.data.video.VideoInfo;

/**
 * The custom player's control bar, shown over the bottom of the activity: title, played time,
 * seek bar and length. Messages 20 and 21 to {@link #handler} seek back and forward.
 */
public class PlayerControls extends LinearLayout {
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SEEK_BACK = 20;
    private static final int SEEK_FORWARD = 21;
    private static final int TIMEOUT = 3000;
    private static final int SEEK_STEP = 10000;
    /**
     * The seek bar's scale: progress runs 0..1000 whatever the video's length, so a position maps
     * to 1000 * position / duration.
     */
    private static final int BAR_MAX = 1000;

    private final Activity activity;
    private VideoView player;
    private final TextView titleText;
    private final TextView currentText;
    private final TextView totalText;
    private final SeekBar seekBar;
    private boolean showing = false;
    /**
     * True while the user holds the bar; setProgress then leaves the bar and texts alone so they
     * do not fight the finger.
     */
    private boolean dragging = false;
    // seek at once while seeking; otherwise the target waits until the seek ends or the bar hides
    private boolean instantSeeking = false;
    /**
     * The target in ms waiting to be applied; -1 means none, so a target of 0 (the start) is still
     * a valid pending seek.
     */
    private int pendingSeek = -1;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    if (!dragging && showing) {
                        // Aligns the next repaint to the next whole second of playback: at 12345
                        // ms the delay is 1000 - 345 = 655 ms. The chain stops when the bar is
                        // hidden or a drag is on, and show restarts it.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;
                case SEEK_BACK:
                    seekBy(-SEEK_STEP);
                    break;
                case SEEK_FORWARD:
                    seekBy(SEEK_STEP);
                    break;
            }
        }
    };

    public PlayerControls(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xAA000000);
        setPadding(30, 15, 30, 15);
        setVisibility(GONE);

        titleText = newText();
        currentText = newText();
        totalText = newText();
        seekBar = new SeekBar(activity);
        seekBar.setMax(BAR_MAX);
        seekBar.setFocusable(false);
        seekBar.setOnSeekBarChangeListener(seekListener);

        addView(titleText);
        addView(currentText);
        addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(totalText);
    }

    private TextView newText() {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setPadding(15, 0, 15, 0);
        text.setSingleLine(true);
        return text;
    }

    void setMediaPlayer(VideoView player) {
        this.player = player;
    }

    public void setUri(Uri uri) {
        if (uri != null && titleText.getText().length() == 0) {
            titleText.setText(uri.getLastPathSegment());
        }
    }

    public void setInfo(VideoInfo info) {
        if (info != null && info.getTitle() != null && info.getTitle().length() > 0) {
            titleText.setText(info.getTitle());
        }
    }

    public void setInstantSeeking(boolean instant) {
        instantSeeking = instant;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Attaches itself to the activity's content only the first time; adding a view that
        // already has a parent would throw.
        if (getParent() == null) {
            activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setVisibility(VISIBLE);
        showing = true;
        // Removing before sending keeps a single SHOW_PROGRESS chain and a single pending fade, so
        // repeated shows restart the 3 s timeout instead of stacking messages.
        handler.removeMessages(SHOW_PROGRESS);
        handler.sendEmptyMessage(SHOW_PROGRESS);
        handler.removeMessages(FADE_OUT);
        handler.sendEmptyMessageDelayed(FADE_OUT, TIMEOUT);
    }

    public void hide() {
        // A parked target is applied before hiding, so a key seek made while the bar is up takes
        // effect when the bar fades.
        commitSeek();
        setVisibility(GONE);
        showing = false;
        handler.removeMessages(SHOW_PROGRESS);
        handler.removeMessages(FADE_OUT);
    }

    private void commitSeek() {
        if (pendingSeek >= 0 && player != null) {
            player.seekTo(pendingSeek);
        }
        // Cleared even when there is no player, so a stale target is never shown or applied later.
        pendingSeek = -1;
    }

    private void seekBy(int delta) {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        // Returns for -1 (not prepared) and for 0 (a stream with no known end), so the seek keys
        // do nothing there.
        if (duration <= 0) {
            return;
        }
        // Starts from a parked target, so presses add up: from 50000 ms, two forward presses in
        // non-instant mode park 60000 and then 70000. The clamp keeps the target within
        // 0..duration.
        int target = (pendingSeek >= 0 ? pendingSeek : player.getCurrentPosition()) + delta;
        target = Math.max(0, Math.min(target, duration));
        seekTo(target);
        setProgress();
        // Each seek made while the bar shows pushes its fade back to a full TIMEOUT.
        if (showing) {
            handler.removeMessages(FADE_OUT);
            handler.sendEmptyMessageDelayed(FADE_OUT, TIMEOUT);
        }
    }

    private void seekTo(int target) {
        if (instantSeeking) {
            player.seekTo(target);
            pendingSeek = -1;
        } else {
            pendingSeek = target;
        }
    }

    private int setProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = pendingSeek >= 0 ? pendingSeek : player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            // The long cast keeps the product from overflowing int: 1000 * 3000000 ms (50 minutes)
            // is past 2^31. For example, 30000 of 120000 ms gives 250.
            seekBar.setProgress((int) (BAR_MAX * (long) position / duration));
            totalText.setText(timeText(duration));
        } else {
            seekBar.setProgress(0);
            totalText.setText("");
        }
        currentText.setText(timeText(position));
        return position;
    }

    private static String timeText(int ms) {
        // Negative input reads as 0. 3725000 ms is 3725 s, shown as 1:02:05; 65000 ms is shown as
        // 01:05.
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            // Stops the repaints and the fade while the finger is down, so the bar neither jumps
            // nor hides in the middle of a drag.
            handler.removeMessages(SHOW_PROGRESS);
            handler.removeMessages(FADE_OUT);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The fromUser check skips the changes that setProgress itself makes, which would
            // otherwise turn each repaint into a seek. For example, progress 250 on a 120000 ms
            // video targets 30000 ms.
            if (!fromUser || player == null || player.getDuration() <= 0) {
                return;
            }
            int target = (int) ((long) player.getDuration() * progress / BAR_MAX);
            seekTo(target);
            currentText.setText(timeText(target));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // show restarts the progress chain and the fade timer, both of which were stopped when
            // the drag began.
            commitSeek();
            show();
        }
    };
}
