/*
 * Stores and reads one boolean flag in the private "tip_3g_key" preferences file. The flag reads
 * false until setTip3gEnabled has committed a value.
 */
package tg.zhibodi.browser.player;

import android.content.Context;
import android.content.SharedPreferences;

public class Net3gTip {

	public static void setTip3gEnabled(Context context , boolean enabled){
		SharedPreferences sp = context.getSharedPreferences("tip_3g_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("tip_3g_key_content", enabled);
		ed.commit();
	}
	
	
	public static boolean isTip3gEnabled(Context context){
		SharedPreferences sp = context.getSharedPreferences("tip_3g_key", Context.MODE_PRIVATE);
		return sp.getBoolean("tip_3g_key_content", false);
	}
	
}
