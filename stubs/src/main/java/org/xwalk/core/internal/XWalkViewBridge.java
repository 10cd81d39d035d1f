package org.xwalk.core.internal;

import org.xwalk.core.XWalkView;

/**
 * Stand-in for Crosswalk's internal XWalkViewBridge (the Crosswalk browser engine, not served by
 * any registry): what XWalkView's private getBridge() returns; it gives the view's settings.
 */
public class XWalkViewBridge {

    private final XWalkView view;

    public XWalkViewBridge(XWalkView view) {
        this.view = view;
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(view.getSettings());
    }
}
