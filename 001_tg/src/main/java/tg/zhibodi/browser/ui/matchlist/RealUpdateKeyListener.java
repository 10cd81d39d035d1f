/*
 * Handles remote-control keys for the match list. Left passes focus to the container's first focus
 * callback. Ok looks up the selected match and either shows a toast or starts playback. Left and
 * Right report the key as handled; Up, Down and Ok report it as unhandled.
 */
package tg.zhibodi.browser.ui.matchlist;

import android.widget.Toast;

import com.open.tv_widget3.baseinterface.FocusCallback;
import com.open.tv_widget3.baseinterface.KeyEventListener;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.RealUpdateObject.MatchInfoObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.play.PlayConfig;

class RealUpdateKeyListener implements KeyEventListener {
	final RealUpdateListView owner;

	RealUpdateKeyListener(RealUpdateListView paramRealUpdateListView) {
		owner = paramRealUpdateListView;
	}

	public boolean onKeyDown(Object paramObject) {
		return false;
	}

	public boolean onKeyLeft(Object paramObject) {
		// The first focus callback is asked to take focus; only when it accepts does the list
		// leave focus with code 3.
		FocusCallback localFocusCallback = owner.frame.container.focusCallbacks[0];
		if (localFocusCallback != null) {
			if (localFocusCallback.acceptFocus(null)) {
				owner.listView.onFocusLeave(Integer.valueOf(3));
			}
		}
		
		return true;
	}

	public boolean onKeyOk(Object paramObject) {
		// The key payload is the selected row index as text, and a non-numeric value makes
		// parseInt throw.
		int selectedIndex = Integer.parseInt(paramObject.toString());
		if (owner.updateObject != null) {
			if (owner.updateObject.getItems() != null) {
				if (owner.updateObject.getItems().get(selectedIndex) != null) {
					MatchInfoObject localMatchInfoObject = (MatchInfoObject) owner.updateObject
							.getItems().get(selectedIndex);
					int matchState = Integer.parseInt(localMatchInfoObject
							.getState());

					// States outside 0..3 count as 2. For example, state "7" becomes 2 and shows
					// the no-replay toast. A source count of "0" is checked first and wins over
					// any state.
					if (matchState < 0 || matchState > 3) {
						matchState = 2;
					}

					if (localMatchInfoObject.getNum().equalsIgnoreCase("0")) {
						Toast.makeText(owner.context, "该比赛暂无直播源!", Toast.LENGTH_SHORT).show();
					} else if (matchState == 2) {
						Toast.makeText(owner.context, "暂无比赛回看视频!", Toast.LENGTH_SHORT).show();
					} else {
						// The live field is parsed to an int and passed with the match name and
						// id; the cast requires the list's context to be a BaseActivity.
						new PlayConfig().play((BaseActivity) owner.context,
								localMatchInfoObject.getName(),
								Integer.parseInt(localMatchInfoObject.getLive()
										.toString()), localMatchInfoObject
										.getId(), null);
					}
				}
			}
		}

		return false;
	}

	public boolean onKeyRight(Object paramObject) {
		return true;
	}

	public boolean onKeyUp(Object paramObject) {
		return false;
	}
}
