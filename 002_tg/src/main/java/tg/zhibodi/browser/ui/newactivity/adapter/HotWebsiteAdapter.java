/*
 * Shows the entries of a HotWebsite object as a RecyclerView list of focusable text rows.
 * onCreateViewHolder inflates item_hotwebsite, onBindViewHolder sets each row's name and height
 * and attaches click and focus handlers, and getItemCount reads the same item list. A click
 * records an analytics event, then hands the entry's open type and its two data fields to
 * BrowserUtils.openByType on the activity. Focus changes swap the row background between focused
 * and unfocused drawables.
 */
package tg.zhibodi.browser.ui.newactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget3.config.ScreenScaler;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.HotWebsite;
import tg.zhibodi.browser.ui.newactivity.MainActivity_back;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

public class HotWebsiteAdapter extends RecyclerView.Adapter<HotWebsiteAdapter.HotWebsiteViewHolder>{

    private Context context;
    /**
     * Every row comes from hotWebsite.getItems(): getItemCount, binding and click handling all
     * index that list by adapter position.
     */
    private HotWebsite hotWebsite;
    private MainActivity_back activity;


    public HotWebsiteAdapter(HotWebsite sources, MainActivity_back activity){
        this.hotWebsite=sources;
        this.activity=activity;
    }


    @Override
    public HotWebsiteAdapter.HotWebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here, so it is not set until the first holder has
        // been created.
        context= parent.getContext();
        View layout= LayoutInflater.from(context)
                .inflate(R.layout.item_hotwebsite,parent,false);
        return new HotWebsiteViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(HotWebsiteAdapter.HotWebsiteViewHolder holder, final int position) {

        holder.titleView.setText(hotWebsite.getItems().get(position).getName());

        final ScreenScaler scaler = ScreenScaler.getInstance(activity);
        // The height is 80 passed through the shared ScreenScaler's scaleWidth, so the pixel
        // height follows the screen rather than being a fixed 80 px.
        holder.titleView.setHeight(scaler.scaleWidth(80));

        holder.titleView.setFocusable(true);
        holder.titleView.setClickable(true);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before the page is opened, and its label is the
                // entry's data1 value.
                Analytics.onEvent(activity,"default_url",hotWebsite.getItems().get(position).getData1(), "1");
                BrowserUtils.openByType(activity, "", hotWebsite.getItems().get(position).getOpentype(),
                        hotWebsite.getItems().get(position).getData1(), hotWebsite.getItems().get(position).getData2());
            }
        });

        holder.titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus){
                    view.setBackground(activity.getResources().getDrawable(R.drawable.hotwebsite_focused));
                }
                else {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.hotwebsite_unfocused));

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotWebsite.getItems().size();
    }

    public static class HotWebsiteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        HotWebsiteViewHolder(View v) {
            super(v);
            // The root of the inflated layout is itself cast to TextView, so item_hotwebsite must
            // have a TextView as its root element.
            titleView = (TextView)v;
        }
    }

}
