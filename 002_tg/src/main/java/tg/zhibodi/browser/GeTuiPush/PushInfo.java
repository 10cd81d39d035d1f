package tg.zhibodi.browser.GeTuiPush;

/**
 * What the push service knows of this device.
 */
public class PushInfo {
	/**
	 * The device's push client id, set by PushManager.register. The WeChat binding server keys its
	 * bindings by it.
	 */
	public static String channelId = null;
}
