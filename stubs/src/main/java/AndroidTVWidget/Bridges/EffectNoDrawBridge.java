package AndroidTVWidget.Bridges;

/**
 * Stand-in for AndroidTVWidget's EffectNoDrawBridge (a TV widget library, not served by any
 * registry): holds how long MainUpView takes to slide its frame to a newly focused view.
 */
public class EffectNoDrawBridge {

    private int tranDurAnimTime = 300;

    public void setTranDurAnimTime(int ms) {
        tranDurAnimTime = ms;
    }

    public int getTranDurAnimTime() {
        return tranDurAnimTime;
    }
}
