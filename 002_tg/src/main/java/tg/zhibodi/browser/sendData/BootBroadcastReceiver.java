/*
 * Starts the UdpServer service for any broadcast this receiver gets; the intent action is not
 * checked.
 */
package tg.zhibodi.browser.sendData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 开机自动服务
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent intentjava = new Intent(context, UdpServer.class);
		context.startService(intentjava);
		Log.v("TAG", "开机自动服务自动启动.....");

	}
}
