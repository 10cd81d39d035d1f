/*
 * A started service with no behaviour of its own; binding returns null.
 */
package tg.zhibodi.browser.sendData;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HttpSercer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
