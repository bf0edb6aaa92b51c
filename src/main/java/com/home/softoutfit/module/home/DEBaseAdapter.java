package com.home.softoutfit.module.home;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list that its owner changes in place; subclasses write getView.
 */
public abstract class DEBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public DEBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
