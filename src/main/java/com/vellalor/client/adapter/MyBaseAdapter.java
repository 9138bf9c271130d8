/*
 * Generic list adapter that inflates one row layout and leaves filling each row to the subclass's
 * initialData. It keeps the caller's list by reference, so changes made to that list appear after
 * notifyDataSetChanged.
 */
package com.vellalor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：一个条目布局，条目内容由initialData填写
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    private int layoutId;
    private List<T> list;

    public MyBaseAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    protected abstract void initialData(int position, View converView, ViewGroup viewgroup);

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused. initialData must therefore set every field, because a reused
        // view keeps the previous row's values.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies its layout params without attaching
            // the row.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        initialData(position, convertView, parent);
        return convertView;
    }

    public void setList(List<T> list) {
        // Does not notify; the caller must call notifyDataSetChanged afterwards.
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 清空当前列表（同一个列表对象）并刷新
     */
    public void removeAll() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }
}
