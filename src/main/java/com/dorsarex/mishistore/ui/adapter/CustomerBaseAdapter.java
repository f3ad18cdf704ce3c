/*
 * Reads straight from the list it was given, which is held without a copy, so changes to that list
 * show once notifyDataSetChanged is called. Item ids are positions and change when items move.
 */
package com.dorsarex.mishistore.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class CustomerBaseAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;

	public CustomerBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
