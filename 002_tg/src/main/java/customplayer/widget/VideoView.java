/*
 * Plays one Uri through an android.media.MediaPlayer drawn on this SurfaceView, and exposes the
 * calls that PlayerControls uses. Two states are kept: currentState is where the player is, and
 * targetState is what the caller last asked for. Because of this, start, pause and seekTo may come
 * before preparation ends, and onPrepared then applies them (it seeks to position, and starts if
 * the target is playing). The player's life follows the surface: when the surface goes away the
 * position is saved and the player released, and when a new surface arrives the video is reopened
 * at that position. Errors, completion and buffering info update the state, the controls and an
 * optional buffering view, then reach the caller's listeners.
 */
package customplayer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import tg.zhibodi.browser.player.CustomVideoPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The custom player's video surface: plays a Uri on android.media.MediaPlayer and draws it on this
 * SurfaceView, stretched to the view (layout 2) or fitted with its aspect ratio kept (layout 1).
 */
public class VideoView extends SurfaceView implements IMediaPlayer {
    private static final String TAG = "VideoView";

    private static final int LAYOUT_SCALE = 1;
    private static final int LAYOUT_STRETCH = 2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int videoWidth, videoHeight;
    private int videoLayout = LAYOUT_STRETCH;
    // the position to seek to once prepared, or the last one known while no player is open
    private int position;
    /**
     * Set only when surfaceDestroyed released an open player; only then does surfaceCreated reopen
     * the video, so a view that never opened one stays idle.
     */
    private boolean releasedWithSurface = false;

    private PlayerControls mediaController;
    private View bufferingIndicator;
    private CustomVideoPlayer playerParent;

    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(PlayerControls controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
        // Brings a newly set indicator in line with the current state: it is shown only while
        // preparing.
        showBuffering(currentState == STATE_PREPARING);
    }

    public void setPlayerParent(CustomVideoPlayer parent) {
        playerParent = parent;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new Uri starts from its beginning. openVideo on its own keeps position, which the
        // surface reopen path relies on.
        position = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * 2 stretches the picture over the whole view; 1 keeps the video's aspect ratio.
     */
    public void setVideoLayout(int layout) {
        videoLayout = layout;
        requestLayout();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Any previous player is dropped first, so at most one MediaPlayer exists at a time and
        // the state restarts at idle.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setDataSource(getContext(), uri);
            // With no surface yet, the display is attached later, in surfaceCreated.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation is asynchronous: preparedListener runs when the player is ready, and
            // until then isInPlaybackState is false.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            showBuffering(true);
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + uri, e);
            // Takes the same path as a player error: error state, controls hidden, then the
            // caller's error listener or, failing that, completion.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            // reset and then release frees the player; the field is nulled so later calls see no
            // player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        // True in the prepared, playing, paused and completed states; the player is started,
        // sought or asked for its duration and position only then.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even before the video is prepared, so that onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is actually playing is paused, but the target still becomes paused,
        // so a pending start is cancelled.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // Once the seek is done, onPrepared must not seek again, so the stored position is
            // cleared. Before preparation the target is kept for onPrepared.
            position = 0;
        } else {
            position = msec;
        }
    }

    /**
     * The length in ms once prepared, 0 for a stream with no known end (live), -1 before that.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return Math.max(mediaPlayer.getDuration(), 0);
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        // When unprepared or released, this returns the position saved by seekTo, stopPlayback or
        // surfaceDestroyed.
        return position;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Read before release, while the player can still answer, so getCurrentPosition
            // afterwards returns where playback stopped.
            position = getCurrentPosition();
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            release();
            targetState = STATE_IDLE;
        }
        showBuffering(false);
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finger lift on a prepared video acts. The CustomVideoPlayer, when set, takes the
        // tap instead of the controls.
        if (ev.getAction() == MotionEvent.ACTION_UP && isInPlaybackState()) {
            if (playerParent != null) {
                // 11: the player toggles between playing and paused
                playerParent.handler.sendEmptyMessage(11);
            } else if (mediaController != null) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
            }
        }
        // Consuming every event, the down included, is what makes Android deliver the following
        // ACTION_UP to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the measure spec's size unless the spec is unspecified, so in the
        // stretch layout the view fills what the parent offers.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoLayout == LAYOUT_SCALE && videoWidth > 0 && videoHeight > 0) {
            // Compares the aspect ratios by cross-multiplying, with no division. For example, a
            // 1920x1080 box and a 640x480 video give 691200 < 921600, so width becomes 1080 * 640
            // / 480 = 1440 and the view is 1440x1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            showBuffering(false);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth > 0 && videoHeight > 0) {
                // Sizes the surface buffer to the video's own pixels; the view's measured size
                // then decides how large it is drawn.
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
            // The caller's listener runs before the saved seek and the start, so it sees a
            // prepared player that has not yet moved or started.
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(VideoView.this);
            }
            if (position > 0) {
                // Now in a playback state, this call seeks the player and clears position.
                seekTo(position);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
            // The video size just read changes what onMeasure returns.
            requestLayout();
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            // A size of 0 (not yet known, or no video track) keeps the last size.
            if (width > 0 && height > 0) {
                getHolder().setFixedSize(width, height);
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // An error state is left in place, since errorListener also ends through this method.
            if (currentState != STATE_ERROR) {
                currentState = STATE_COMPLETED;
            }
            targetState = STATE_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(VideoView.this);
            }
        }
    };

    /**
     * An error that the listener does not take ends the playback as a completion does.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            showBuffering(false);
            if (mediaController != null) {
                mediaController.hide();
            }
            // A listener that returns true takes the error; otherwise the error ends as a
            // completion. Returning true in both cases keeps MediaPlayer from calling its
            // OnCompletionListener itself as well.
            if (onErrorListener != null && onErrorListener.onError(VideoView.this, what, extra)) {
                return true;
            }
            completionListener.onCompletion(mp);
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Stalls during playback show and hide the buffering view; returning false leaves the
            // info unhandled.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                showBuffering(true);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                showBuffering(false);
            }
            return false;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A player that outlived its surface, or was opened before any surface existed, only
            // needs the new display.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            } else if (releasedWithSurface) {
                // back from the background: reopen where the video was left
                releasedWithSurface = false;
                // position and targetState survive the reopen, so onPrepared seeks back and
                // restarts only if playing had been asked for.
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so that openVideo does not attach a surface that is gone.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                // Read before release, since afterwards getCurrentPosition would only return this
                // field.
                position = getCurrentPosition();
                releasedWithSurface = true;
                release();
            }
        }
    };
}
