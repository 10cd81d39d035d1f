package tg.zhibodi.browser.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.xwalk.core.XWalkDownloadListener;

/**
 * Hands a download that the Crosswalk page starts to the app that views its address.
 */
public class XDownLoadListener extends XWalkDownloadListener {

    private Context context;

    public XDownLoadListener(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can view this address; ignore the download.
        }
    }
}
