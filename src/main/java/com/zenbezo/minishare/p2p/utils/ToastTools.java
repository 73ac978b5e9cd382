/*
 * Shows a toast with a custom layout: showToast inflates the toast view layout, puts the given
 * string resource into its text view, centres the toast and shows it for the given duration.
 */
package com.zenbezo.minishare.p2p.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.zapyago.R;

public class ToastTools extends Toast {

    /**
     * Holds only the toast shown last; each showToast call replaces it with a new Toast, and
     * earlier toasts are not cancelled here.
     */
    private static Toast resToast;

    public ToastTools(Context context){
        super(context);
    }

    public static void showToast(Context context, int resId, int duration) {
        // 获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 这里的R.layout.toast_view对应于在xml里写的布局，将其转换为View对象
        View layout = inflater.inflate(R.layout.toast_view, null);
        // 显示的文字内容
        ((TextView) layout.findViewById(R.id.tv_tip)).setText(resId);
        // 初始化一个toast对象
        resToast = new Toast(context);
        // 设置toast的显示位置，居中，x轴偏移0个单位，y轴偏移0个单位
        resToast.setGravity(Gravity.CENTER, 0, 0);
        // 设置toast显示的时长（Toast.LENGTH_LONG/Toast.LENGTH_SHORT）
        resToast.setDuration(duration);
        // 设置toast的视图对象
        resToast.setView(layout);
        // 显示toast
        resToast.show();
    }
}
