package com.open.tv_widget3.compoment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.open.tv_widget3.baseinterface.EdgeChecker;
import com.open.tv_widget3.baseinterface.FocusHandler;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;

/** Test adapter: numbered cells; counts the focus events its EdgeChecker receives. */
class CellAdapter extends TVBaseAdapter {
	final Context context;
	final int count;
	int landed, leftMarked, leftUnmarked;
	final EdgeChecker checker = new EdgeChecker() {
		public boolean isAtStart() { landed++; return false; }
		public boolean isInFirstRow() { return false; }
		public boolean isInLastRow() { leftMarked++; return false; }
		public boolean isInFirstColumn() { leftUnmarked++; return false; }
	};

	CellAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	public int getCount() { return count; }
	public Object getItem(int position) { return position; }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = new TextView(context);
		cell.setText(String.valueOf(position));
		cell.setLayoutParams(new AbsListView.LayoutParams(100, 50));
		return cell;
	}

	public void clearItems() {}
	public void setOwner(Object owner) {}
	public void setPosition(Object position) {}
	public EdgeChecker getEdgeChecker() { return checker; }

	public void setFocusHandler(FocusHandler handler) {
		if (handler instanceof TVPageGridView) ((TVPageGridView) handler).pageIndicator.setEdgeChecker(checker);
		if (handler instanceof TVGridView) ((TVGridView) handler).indicator.setEdgeChecker(checker);
	}
}
