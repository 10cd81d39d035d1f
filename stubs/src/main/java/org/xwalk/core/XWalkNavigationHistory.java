package org.xwalk.core;

/**
 * Stand-in for Crosswalk's XWalkNavigationHistory (the Crosswalk browser engine, not served by any
 * registry): the back/forward list of the XWalkView stand-in, read from its WebView.
 */
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView view;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        view.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }

    public void clear() {
        view.clearHistory();
    }
}
