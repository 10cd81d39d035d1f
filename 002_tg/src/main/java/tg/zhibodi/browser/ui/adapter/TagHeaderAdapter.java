/*
 * Supplies single-line text tags to a TV vertical list and draws the focused tag in the list's
 * floating indicator. getView inflates, styles and fills each row. setFocusHandler inflates the
 * same row layout into the indicator, and its edge checker moves that overlay, blanks the row
 * beneath it and restores the text of the row it left. selectedPosition and selectedHolder record
 * the row currently under the overlay. setFocusHandler must run before the edge callbacks or the
 * focus helpers can use listView.
 */
package tg.zhibodi.browser.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tg.zhibodi.browser.utils.Pair;
import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.compoment.TVVeriticalListView2;

import java.util.ArrayList;

import tg.zhibodi.browser2.R;

public class TagHeaderAdapter extends TVBaseAdapter {

	private LayoutInflater inflater = null;
	private Resources resources = null;

	protected TVVeriticalListView2 listView = null;

	/**
	 * Kept by reference; clearItems empties the caller's list and then drops it.
	 */
	private ArrayList<String> tags = null;

	public int itemWidth = 0;
	public int itemHeight = 0;
	
	private int textSize = 16;

	private TagHeaderAdapter.TagViewHolder selectedHolder = null;
	/**
	 * Position under the overlay, or -1 when none; selectedHolder points at that row's views so
	 * its text can be put back.
	 */
	private int selectedPosition = -1;

	/**
	 * Holder over the indicator's own copy of the tag layout, set up in setFocusHandler.
	 */
	private TagHeaderAdapter.TagViewHolder overlayHolder = null;

	public TagHeaderAdapter(Context context, ArrayList<String> tags, int width, int height) {
		this.tags = tags;

		this.inflater = LayoutInflater.from(context);

		this.itemWidth = width;
		this.itemHeight = height;

		this.resources = context.getResources();
		this.textSize = this.resources.getDimensionPixelSize(R.dimen.Neiye_SecondHeader_textSize);
	}

	/**
	 * Text size is applied in raw pixels, since the dimension was already resolved with
	 * getDimensionPixelSize.
	 */
	private void applyStyle(TagViewHolder vh, int w, int h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		vh.itemText.setLayoutParams(params);

		vh.itemText.setGravity(Gravity.CENTER);
		vh.itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.textSize);
		vh.itemText.setTextColor(this.resources.getColor(R.color.comment_light_gray));
	}

	private TagHeaderAdapter.TagViewHolder createHolder(View convertView) {
		TagHeaderAdapter.TagViewHolder holder = new TagHeaderAdapter.TagViewHolder();

		holder.itemText = (TextView) convertView.findViewById(R.id.itemView);

		return holder;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TagHeaderAdapter.TagViewHolder vHolder;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_cls_tagheader, null);
			vHolder = createHolder(convertView);
			applyStyle(vHolder, itemWidth, itemHeight);

			convertView.setTag(vHolder);
		} else {
			vHolder = (TagHeaderAdapter.TagViewHolder) convertView.getTag();
		}

		// Text is set on every call, including for the selected row, so a redraw refills a row the
		// edge checker blanked.
		vHolder.itemText.setText(tags.get(position));

		return convertView;
	}

	class TagViewHolder {
		protected TextView itemText;
	}

	@Override
	public void setOwner(Object owner) {
	}

	/**
	 * The overlay is moved over the row by adding the row's left and top to the indicator offset,
	 * then drawn with the focus background and gray text.
	 */
	private View showFocusAt(View convertView, final int position) {
		Pair p = (Pair) this.listView.getIndicatorPosition();

		if (p == null || convertView == null) {
            return convertView;
        }

		int left = ((Integer) p.first).intValue() + convertView.getLeft();
		int top = ((Integer) p.second).intValue() + convertView.getTop();

		this.listView.indicator.moveTo(left, top, this.itemWidth, this.itemHeight);

		try {
			// Exceptions, such as a position outside tags, are swallowed after the move has
			// already happened.
			this.overlayHolder.itemText.setBackgroundResource(R.drawable.ui2_dianjixiaoguo);
			this.overlayHolder.itemText.setText(tags.get(position));
			this.overlayHolder.itemText.setTextColor(this.resources.getColor(R.color.comment_light_gray));
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * Unlike showFocusAt, the indicator position and the view are not checked for null; callers
	 * must pass a non-null view. The overlay stays over the row but loses its background and turns
	 * blue.
	 */
	private View clearFocusAt(View convertView, final int position) {
		Pair p = (Pair) this.listView.getIndicatorPosition();

		int left = ((Integer) p.first).intValue() + convertView.getLeft();
		int top = ((Integer) p.second).intValue() + convertView.getTop();

		this.listView.indicator.moveTo(left, top, this.itemWidth, this.itemHeight);

		try {
			this.overlayHolder.itemText.setBackgroundResource(0);
			this.overlayHolder.itemText.setText(tags.get(position));
			this.overlayHolder.itemText.setTextColor(this.resources.getColor(R.color.comment_light_blue));
		} catch (Exception e) {
		}

		return convertView;
	}
	
	/**
	 * Puts the tag text back into the previously blanked row; any failure is ignored.
	 */
	private void restoreSelectedText() {
		try
		{
			if (this.selectedPosition >= 0 && this.selectedHolder != null) {
				this.selectedHolder.itemText.setText(tags.get(this.selectedPosition));
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void setFocusHandler(FocusHandler fh) {
		if (fh == null) {
			return;
		}
		// Throws ClassCastException unless the handler is a TVVeriticalListView2.
		this.listView = ((TVVeriticalListView2) fh);
		this.overlayHolder = createHolder(this.listView.indicator.setContentLayout(R.layout.item_cls_tagheader));
		applyStyle(this.overlayHolder, this.itemWidth, this.itemHeight);
		// Every callback returns false; their effects are moving and restyling the overlay and
		// updating the selection fields.
		this.listView.indicator.setEdgeChecker(new EdgeChecker() {
			@Override
			public boolean isInFirstRow() {
				return false;
			}

			@Override
			public boolean isAtStart() {
				Pair p = (Pair) TagHeaderAdapter.this.listView.getSavedPosition();
				View savedView = (View) p.second;
				int savedViewPosition = ((Integer) p.first).intValue();
				
				if ((TagHeaderAdapter.this.selectedPosition != savedViewPosition) && (savedView != null)) {
					TagHeaderAdapter.this.showFocusAt(savedView, savedViewPosition);
				}


				// A holder built from the saved row blanks its text beneath the overlay; a null
				// view leaves vh null through the catch.
				TagHeaderAdapter.TagViewHolder vh = null;
				try {
					vh = TagHeaderAdapter.this.createHolder(savedView);
					vh.itemText.setText("");
				} catch (Exception e) {}


	            	
				// The old row must be restored before selectedPosition and selectedHolder are
				// replaced, because restoreSelectedText reads them.
				if (selectedPosition != savedViewPosition) {
					restoreSelectedText();
				}

				selectedPosition = savedViewPosition;
				selectedHolder = vh;

				return false;
			}

			@Override
			public boolean isInLastRow() {
				// Restyles the overlay as unfocused over the saved row, refills the old row and
				// clears the selection.
				Pair p = (Pair) TagHeaderAdapter.this.listView.getSavedPosition();
				int savedViewPosition = ((Integer) p.first).intValue();
				View savedView = (View) p.second;
				if (savedView != null) {
					clearFocusAt(savedView, savedViewPosition);
				}
				restoreSelectedText();
				TagHeaderAdapter.this.selectedPosition = -1;
				return false;
			}

			@Override
			public boolean isInFirstColumn() {
                return false;
			}
		});
	}

	@Override
	public void setPosition(Object position) {
	}

	@Override
	public void clearItems() {
		// Empties and drops the tag list; getCount cannot be used again after this.
		if (this.tags != null) {
			this.tags.clear();
			this.tags = null;
		}
		
		if (this.listView != null && this.listView.indicator != null) {
			this.listView.indicator.setEdgeChecker(null);
		}
		
		this.listView = null;
	}
}
