package tg.zhibodi.browser.event;

/**
 * Posted on the EventBus by the splash: a null message means the network is up, "neterror" and
 * "offlineenter" tell it what to show.
 */
public class NetworkEvent {
	private final String message;

	public NetworkEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
