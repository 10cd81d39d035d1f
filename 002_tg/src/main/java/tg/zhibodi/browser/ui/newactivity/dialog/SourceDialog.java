/*
 * Builds its view in code from what newInstance stores: the media list, the selected index, and
 * the bookmark and mouse states at opening. The opening activity is cast to SourceDialogListener
 * and receives every choice, so only an activity that implements it can show this dialog. Each
 * button passes the state as it was when the dialog opened, not a new state.
 */
package tg.zhibodi.browser.ui.newactivity.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import tg.zhibodi.browser.data.video.MediaList;
import tg.zhibodi.browser.ui.newactivity.adapter.SourceAdapter;

/**
 * The browser page's MENU dialog: the page's video sources, a button that shows or hides the
 * mouse cursor and one that adds or removes the page's bookmark. Each choice goes to the
 * activity that opened the dialog, which implements SourceDialogListener.
 */
public class SourceDialog extends DialogFragment {

    public interface SourceDialogListener {
        void onSourceSelected(int position);

        void onMouseToggled(boolean status);

        void onBookmarkToggled(boolean status);
    }

    /**
     * The state is kept in the arguments so a recreated fragment rebuilds the same view;
     * putSerializable needs MediaList to be Serializable.
     */
    public static SourceDialog newInstance(MediaList list, int selected, boolean bookmarked, boolean mouseVisible) {
        SourceDialog dialog = new SourceDialog();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putInt("selected", selected);
        args.putBoolean("bookmarked", bookmarked);
        args.putBoolean("mouseVisible", mouseVisible);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity does not implement the listener.
        final SourceDialogListener listener = (SourceDialogListener) getActivity();
        MediaList list = (MediaList) getArguments().getSerializable("list");
        final boolean bookmarked = getArguments().getBoolean("bookmarked");
        final boolean mouseVisible = getArguments().getBoolean("mouseVisible");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(32, 32, 32));

        // The source list is added only when there is at least one item. A null list, null items
        // or an empty list leaves just the two buttons.
        if (list != null && list.getItems() != null && list.getItems().size() > 0) {
            RecyclerView sources = new RecyclerView(getActivity());
            sources.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter receives the listener and the selected index taken from the arguments.
            sources.setAdapter(new SourceAdapter(listener, list, getArguments().getInt("selected")));
            root.addView(sources, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Button mouseButton = new Button(getActivity());
        // The label names the action a press stands for: hide while the cursor is visible, show
        // while it is hidden.
        mouseButton.setText(mouseVisible ? "隐藏鼠标" : "显示鼠标");
        mouseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the visibility at opening, not a new value. For example, a visible cursor
                // sends true.
                listener.onMouseToggled(mouseVisible);
            }
        });
        root.addView(mouseButton);

        Button bookmarkButton = new Button(getActivity());
        // The label offers removal when the page was bookmarked at opening and adding otherwise.
        bookmarkButton.setText(bookmarked ? "取消收藏" : "添加收藏");
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise sends whether the page was bookmarked at opening, leaving the listener
                // to decide the change.
                listener.onBookmarkToggled(bookmarked);
            }
        });
        root.addView(bookmarkButton);
        return root;
    }
}
