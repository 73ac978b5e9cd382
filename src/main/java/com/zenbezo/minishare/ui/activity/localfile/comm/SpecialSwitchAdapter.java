/*
 * Multi-select adapter base that adds a listener slot and a warning when an empty folder is
 * picked.
 */
package com.zenbezo.minishare.ui.activity.localfile.comm;

import android.content.Context;

import app.file2.FileUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;

/**
 * 特殊选择适配器
 * @param <T> 多选文件信息
 */
public abstract class SpecialSwitchAdapter<T> extends BaseMultiSelectAdapter<T> {
    public OnSpecialSelectListener mListener;
    public SpecialSwitchAdapter(Context context) {
        super(context);
    }
    /**
     * 设置适配器监听
     * @param listener 监听器
     */
    public void setOnSpecialSelectAdapterListener(final OnSpecialSelectListener listener) {
        this.mListener = listener;
    }
    /**
     * 提示选择空文件夹
     * @param item 文件项
     */
    public void tipSelectEmptyFolder(final T item) {
        // Items must be File objects, since the cast runs whenever the item is not yet selected;
        // the message appears only for an unselected directory whose computed size is 0 bytes, and
        // a selected item never triggers it.
        if (!this.hasSelected(item) && ((File) item).isDirectory() &&
            FileUtils2.getFileSize((File) item) == 0L) {
            VersionUtil.j0(R.string.comm_cannot_send_empty_folder);
        }

    }

    /**
     * 特殊选择适配器监听
     */
    public interface OnSpecialSelectListener {
        /**
         * 特殊选择回调
         */
        void onSpecialSelect();
    }
}
