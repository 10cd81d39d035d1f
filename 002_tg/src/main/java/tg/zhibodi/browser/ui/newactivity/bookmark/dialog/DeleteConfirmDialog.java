/*
 * Builds a delete question for one bookmark. newInstance stores the bookmark and its position in
 * the fragment arguments, so they survive recreation, and onCreateDialog reads them back to fill
 * the title, message and two buttons. setListener must be called before a button is pressed,
 * because both buttons call the listener directly.
 */
package tg.zhibodi.browser.ui.newactivity.bookmark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

/**
 * Asks whether to delete a bookmark; the answer goes to the listener with the bookmark and its
 * adapter position.
 */
public class DeleteConfirmDialog extends DialogFragment {
    public interface DeleteConfirmListener {
        void onConfirm(Bookmark bookmark, int position);

        void onCancel();
    }

    private DeleteConfirmListener listener;

    public static DeleteConfirmDialog newInstance(Bookmark bookmark, int position) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        Bundle args = new Bundle();
        args.putSerializable("bookmark", bookmark);
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no bookmark is stored, the message is empty, and onConfirm still receives null as the
        // bookmark.
        final Bookmark bookmark = (Bookmark) getArguments().getSerializable("bookmark");
        final int position = getArguments().getInt("position");
        return new AlertDialog.Builder(getActivity())
                .setTitle("删除书签")
                .setMessage(bookmark != null ? bookmark.getUrl() : "")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Confirms with the values read from the arguments, not with live adapter
                        // state, so the position is the one taken when the dialog was made.
                        listener.onConfirm(bookmark, position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel carries no data; the listener only learns that nothing is to be
                        // deleted.
                        listener.onCancel();
                    }
                })
                .create();
    }
}
