/*
 * A long press records the held position and asks the adapter, which must be a
 * DragGridBaseAdapter, to hide that cell. While the drag is active, each move over another cell
 * reorders from the held position to that cell and hides the new one, so the item follows the
 * finger one cell at a time. Lifting or cancelling clears the position and unhides the cell.
 * Touches with no drag pending get GridView's normal handling.
 */
package com.dorsarex.mishistore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorsarex.mishistore.ui.adapter.DragGridBaseAdapter;

/**
 * 可拖动排序的GridView：长按拿起一项，拖到别的位置时让适配器重新排序，松手后重新显示
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
	private int mDragPosition = INVALID_POSITION;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mDragPosition = position;
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		// Consuming the long press stops an item click from following it.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Points between cells give INVALID_POSITION and the held cell needs no move, so both
			// are skipped.
			if (position != INVALID_POSITION && position != mDragPosition) {
				adapter.reorderItems(mDragPosition, position);
				adapter.setHideItem(position);
				mDragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			adapter.setHideItem(INVALID_POSITION);
			break;
		}
		// Every event during a drag is consumed, so GridView does not scroll or select meanwhile.
		return true;
	}
}
