package AndroidTVWidget.Keyboard;

import android.graphics.RectF;

/**
 * Stand-in for AndroidTVWidget's SoftKey (a TV widget library, not served by any registry): one
 * key of SkbContainer's keyboard, with the key code and label read from the keyboard XML.
 */
public class SoftKey {

    private final int keyCode;
    private final String keyLabel;
    final float weight;
    final int row;
    final int column;
    final RectF bounds = new RectF();

    SoftKey(int keyCode, String keyLabel, float weight, int row, int column) {
        this.keyCode = keyCode;
        this.keyLabel = keyLabel;
        this.weight = weight;
        this.row = row;
        this.column = column;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getKeyLabel() {
        return keyLabel;
    }
}
