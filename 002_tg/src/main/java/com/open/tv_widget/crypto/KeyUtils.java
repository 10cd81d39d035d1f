/*
 * Reports whether a key code is the menu key or the 1 key.
 */
package com.open.tv_widget.crypto;

import android.view.KeyEvent;

public class KeyUtils {

    public static boolean isMenuOrDeleteKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_1;
    }
}
