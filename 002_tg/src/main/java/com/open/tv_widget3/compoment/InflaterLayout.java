/*
 * A RelativeLayout that keeps its constructing Context so inflateChild can inflate layout
 * resources into itself.
 */
package com.open.tv_widget3.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class InflaterLayout extends RelativeLayout {

    private Context context = null;
    
    public InflaterLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    public InflaterLayout(Context context) {
        this(context, null, 0);
    }
    
    public View inflateChild(int layoutId) {
        // Because attachToRoot is true, the inflated views are added here and the returned View is
        // this layout itself, not the new child.
        return LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}
