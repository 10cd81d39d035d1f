package tg.zhibodi.browser.data.model;

/**
 * The player's record of a video; the player keeps a field of this type and reads nothing from it.
 */
public class VideoRecord {
}
