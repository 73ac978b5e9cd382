/*
 * Adds multi-selection to the base list adapter by keeping two lists beside the rows: the selected
 * items and their row positions. Every overridden mutator changes the rows first and then brings
 * both selection lists back in line before notifying. It does so either by shifting stored
 * positions past a removed row or by rebuilding them with indexOf. Leaving select mode clears both
 * lists.
 */
package com.zenbezo.minishare.ui.base.adapter.multiselect;

import android.content.Context;

import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;

import java.util.ArrayList;

public abstract class BaseMultiSelectAdapter<T> extends DmBaseAdapter<T> {
    /**
     * 当前模式是否为多选模式
     */
    public boolean mIsSelectMode = false;
    /**
     * 已选择的集合
     */
    private ArrayList<T> mSelectList = new ArrayList<>();
    /**
     * 已选择的集合项的下标
     */
    private ArrayList<Integer> mSelectPosList = new ArrayList<>();

    public BaseMultiSelectAdapter(Context context) {
        super(context);
    }

    /**
     * 删除该位置上的项 同时移除其选中状态
     */
    @Override
    public void deleteData(int position) {
        // The item has to be read before its row is removed. Integer.valueOf makes remove match
        // the stored position value instead of treating it as an index.
        mSelectList.remove(mList.get(position));
        mList.remove(position);
        mSelectPosList.remove(Integer.valueOf(position));
        // Positions after the removed row drop by one: with selected positions [1, 4], deleting
        // row 2 leaves [1, 3].
        shiftSelectPositions(position);
        notifyDataSetChanged();
    }

    /**
     * 删除已选择的项
     */
    public void deleteSelectItems() {
        // Nothing selected is left afterwards, so the position list is cleared rather than
        // shifted.
        mList.removeAll(mSelectList);
        mSelectList.clear();
        mSelectPosList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        super.destroy();
        mSelectList.clear();
        mSelectPosList.clear();
    }

    /**
     * 取消全部选择
     */
    public void disSelectAll() {
        mSelectList.clear();
        mSelectPosList.clear();
        notifyDataSetChanged();
    }

    /**
     * 得到选择的记录（是其中的一部分）
     */
    public ArrayList<T> getSelectItems() {
        return mSelectList;
    }

    /**
     * 得到已选择的个数
     */
    public int getSelectNum() {
        return mSelectList.size();
    }

    public ArrayList<Integer> getSelectPositionList() {
        return mSelectPosList;
    }

    /**
     * 查看这个位置是否已经被选中
     */
    public boolean hasSelected(int pos) {
        return hasSelected(getItem(pos));
    }

    /**
     * 是否已经全选
     */
    public boolean hasSelectedAll() {
        // An empty list never counts as all selected, even though 0 selected equals 0 rows.
        return getCount() != 0 && getSelectNum() == getCount();
    }

    /**
     * 当前模式是否为多选模式
     */
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    /**
     * 全选 并刷新集合
     */
    public void selectAll() {
        mSelectList.clear();
        mSelectList.addAll(mList);
        mSelectPosList.clear();
        // Positions 0..size-1 match the copied items one to one.
        for (int i = 0; i < mList.size(); i++) {
            mSelectPosList.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(ArrayList<T> datas) {
        mList.clear();
        mList.addAll(datas);
        // Misses are collected and removed after the loop, because removing inside the indexed
        // loop would shift later entries and skip some.
        ArrayList<T> willRemoveItems = new ArrayList<>();
        int size = mSelectList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                T temp = mSelectList.get(i);
                int index = mList.indexOf(temp);
                if (index >= 0) {
                    // Each surviving selection is swapped for the equal instance from the new
                    // data. With selected [A, B] and new data [B2, C], where B2 equals B, the
                    // selection becomes [B2] and the positions [0].
                    mSelectList.set(i, mList.get(index));
                } else {
                    willRemoveItems.add(temp);
                }
            }
        }
        mSelectList.removeAll(willRemoveItems);
        // Positions are rebuilt from scratch because every row may have moved.
        mSelectPosList.clear();
        for (T item : mSelectList) {
            mSelectPosList.add(getDataPos(item));
        }
        notifyDataSetChanged();
    }

    /**
     * 设置当前是否为多选模式 如果为false则移除被选中的所有项 移除被选中项的所有索引 刷新集合
     */
    public void setIsSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
        if (!isSelectMode) {
            mSelectList.clear();
            mSelectPosList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 切换所选择的位置下的项选择或不选择
     */
    public void switchItem(int position) {
        switchItem(getItem(position));
    }

    public boolean hasSelected(T data) {
        return mSelectList.contains(data);
    }

    /**
     * Toggles by equals and, unlike the other mutators, does not call notifyDataSetChanged, so
     * callers refresh the view themselves. The stored position comes from indexOf and is -1 for an
     * item not in the rows.
     */
    public void switchItem(T data) {
        if (mSelectList.contains(data)) {
            mSelectList.remove(data);
            mSelectPosList.remove(Integer.valueOf(getDataPos(data)));
        } else {
            mSelectList.add(data);
            mSelectPosList.add(getDataPos(data));
        }
    }

    @Override
    public void deleteData(T data) {
        // the position has to be looked up before the item leaves the list
        int pos = getDataPos(data);
        mList.remove(data);
        mSelectList.remove(data);
        mSelectPosList.remove(Integer.valueOf(pos));
        // A pos of -1, from an item that was not in the list, leaves the stored positions
        // untouched.
        shiftSelectPositions(pos);
        notifyDataSetChanged();
    }

    @Override
    public void deleteData(ArrayList<T> pos) {
        mList.removeAll(pos);
        mSelectList.removeAll(pos);
        // Several rows may go at once, so positions are rebuilt from the remaining selection
        // instead of shifted.
        mSelectPosList.clear();
        for (T item : mSelectList) {
            mSelectPosList.add(getDataPos(item));
        }
        notifyDataSetChanged();
    }

    private void shiftSelectPositions(int removedPos) {
        // A negative position means no row was removed, so no shift is applied.
        if (removedPos < 0) {
            return;
        }
        for (int i = 0; i < mSelectPosList.size(); i++) {
            int p = mSelectPosList.get(i);
            if (p > removedPos) {
                mSelectPosList.set(i, p - 1);
            }
        }
    }

}
