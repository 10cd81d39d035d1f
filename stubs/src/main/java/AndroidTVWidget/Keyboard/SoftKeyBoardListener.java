package AndroidTVWidget.Keyboard;

/**
 * Stand-in for AndroidTVWidget's SoftKeyBoardListener (a TV widget library, not served by any
 * registry): what SkbContainer reports. onCommitText gets every soft key that OK presses;
 * onDelete and onBack get the remote's DEL and BACK keys while the keyboard has a selected key.
 */
public interface SoftKeyBoardListener {

    void onCommitText(SoftKey softKey);

    void onBack(SoftKey softKey);

    void onDelete(SoftKey softKey);
}
