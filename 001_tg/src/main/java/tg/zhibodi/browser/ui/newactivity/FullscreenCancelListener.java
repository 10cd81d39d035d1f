/*
 * Cancel listener for the full-screen video prompt that HomeMessageHandler builds; cancelling that
 * dialog triggers no action here.
 */
package tg.zhibodi.browser.ui.newactivity;

import android.content.DialogInterface;

class FullscreenCancelListener implements DialogInterface.OnCancelListener {
	final HomeMessageHandler handler;

	FullscreenCancelListener(HomeMessageHandler homeMessageHandler) {
		this.handler = homeMessageHandler;
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
