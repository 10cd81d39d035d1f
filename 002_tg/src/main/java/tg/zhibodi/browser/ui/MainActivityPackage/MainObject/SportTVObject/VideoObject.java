package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.SportTVObject;

import tg.zhibodi.browser.data.video.MediaList;

/**
 * One stream of a TV channel (ItemObject.video); Gson fills url, title and source, so a channel's
 * streams go straight into a MediaList.
 */
public class VideoObject extends MediaList.VideoListItem {
}
