/*
 * Lists the entries of a MediaList as focusable text rows in a RecyclerView used with
 * SourceDialog, and marks one chosen index. Attaching to the RecyclerView grabs focus and captures
 * the Context that the colour lookups in onBindViewHolder need, so binding relies on attachment
 * happening first. A bound row takes the focused colour when it gains focus or when it is the
 * selected index, and is white otherwise. Clicking a row reports its position through the dialog
 * listener.
 */
package tg.zhibodi.browser.ui.newactivity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.newactivity.dialog.SourceDialog;
import tg.zhibodi.browser2.R;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder>{

    private Context context;
    private SourceDialog.SourceDialogListener listener;
    private MediaList list;
    /**
     * Index of the currently chosen source. It is set only in the constructor, and nothing here
     * changes it afterwards.
     */
    private int selected;
    public SourceAdapter(SourceDialog.SourceDialogListener listener, MediaList list, int selected){
        this.listener=listener;
        this.list=list;
        this.selected=selected;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.requestFocus();
        // context stays null until this runs, and onBindViewHolder reads it for its colours.
        context=recyclerView.getContext();
    }


    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_source,parent,false);
        return new SourceViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final SourceViewHolder holder, final int position) {
        holder.nameView.setText(list.getItems().get(position).name);
        holder.nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.source_focused_text_color));
                }else {
                    holder.nameView.setTextColor(Color.WHITE);
                }
            }
        });

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener is null, clicks do nothing. The position reported is the one
                // captured when the row was bound.
                if (listener!=null)listener.onSourceSelected(position);
            }
        });

        // the currently selected source is highlighted and takes the focus
        if (position==selected){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.source_focused_text_color));
            // Requesting focus here makes focus start on the current source. Because this runs on
            // every bind, the selected row takes focus again whenever it is rebound.
            holder.nameView.requestFocus();
        }else {
            holder.nameView.setTextColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return list.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // This delegates to the base class, so every row has the same view type and uses one
        // layout.
        return super.getItemViewType(position);
    }

    public class SourceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public SourceViewHolder(View view) {
            super(view);
            nameView=(TextView)view.findViewById(R.id.tv_source_name);
            // Focus and click flags are set on the name view itself, so focus and click events
            // land there rather than on the row's root.
            nameView.setFocusable(true);
            nameView.setClickable(true);
        }
    }
}
