/*
 * Base activity for the player screens. Subclasses supply control visibility, scaling and
 * playback. The fields here hold the state the player menu reads and writes: the kernel, the
 * selected player, the source index and the current media.
 */
package tg.zhibodi.browser.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tg.zhibodi.browser.data.video.VideoInfo;
import tg.zhibodi.browser.utils.BrowserUtils;

public abstract class PlayerActivity extends Activity {

    public abstract void hideControls();

    public abstract void showControls();

    public abstract void setScaleMode(int scaleMode);

    protected int playerKernel = 1;
    protected boolean fullscreen = false;
    public Uri videoUri;

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    private int sourceIndex = 0;

    public int getSourceIndex() {
        return sourceIndex;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public abstract void playUrl(String uri, int fromStart);

    public VideoInfo mediaHolder = null;
    protected int selectedPlayer = 1;

    /**
     * Whatever request and result arrive, it calls two BrowserUtils helpers and ignores the return
     * value of the first one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BrowserUtils.isActivityValid(this);
        BrowserUtils.killProcess();
    }

}
