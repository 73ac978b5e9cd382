/*
 * Base list adapter that keeps its rows in one public ArrayList and holds its Context weakly. Each
 * add, replace and delete method changes the list and then calls notifyDataSetChanged so the
 * attached view redraws, while destroy clears the list without notifying. Subclasses supply
 * getView.
 */
package com.zenbezo.minishare.ui.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 列表适配器的基类
 */

public abstract class DmBaseAdapter<T> extends BaseAdapter {
    /**
     * 上下文 弱引用
     */
    private WeakReference<Context> mContextRef;
    /**
     * 集合容器
     */
    public ArrayList<T> mList;

    public DmBaseAdapter(Context context) {
        // The Context is held weakly so the adapter does not keep it alive, and getContext returns
        // null once it has been collected.
        this.mContextRef = new WeakReference<>(context);
        this.mList = new ArrayList<>();
    }

    /**
     * 向集合中增加一条记录
     */
    public void addData(T data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    /**
     * 判断集合中是否存在这条数据
     */
    public boolean containsData(T data) {
        return mList.contains(data);
    }

    /**
     * 删除这条位置上的记录
     */
    public void deleteData(int index) {
        // ArrayList.remove(int) throws IndexOutOfBoundsException for a position outside the list,
        // and then no notify happens.
        mList.remove(index);
        notifyDataSetChanged();
    }

    public void destroy() {
        mList.clear();
    }

    public Context getContext() {
        return mContextRef.get();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public ArrayList<T> getData() {
        // This returns the live list, so changes made through it skip notifyDataSetChanged and the
        // caller must notify.
        return mList;
    }

    public int getDataPos(T data) {
        return mList.indexOf(data);
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0..count-1 return null instead of throwing; with 3 rows, position 3 or
        // -1 returns null.
        if (position >= 0 && position <= getCount() - 1) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when rows are inserted or removed.
        return position;
    }



    /**
     * 设置整个集合记录 将集合中的数据移除 将所有的数据加入到集合中
     */
    public void setData(ArrayList<T> newData) {
        // Elements are copied into the existing list, so the caller's list is not kept.
        mList.clear();
        mList.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 添加整个集合
     */
    public void addData(ArrayList<T> newData) {
        mList.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 删除一条数据
     */
    public void deleteData(T data) {
        // Only the first element equal to data is removed; a missing element leaves the list
        // unchanged but still notifies.
        mList.remove(data);
        notifyDataSetChanged();
    }

    /**
     * 删除多条数据
     */
    public void deleteData(ArrayList<T> pos) {
        // removeAll drops every element equal to any entry of the argument, duplicates included.
        mList.removeAll(pos);
        notifyDataSetChanged();
    }


}
