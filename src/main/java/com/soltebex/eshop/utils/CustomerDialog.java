/*
 * Builds a dialog with the MyDialogStyle theme around a layout chosen by the caller. Builder
 * setters fill a private Params holder, and create(layout) then inflates that layout, makes it the
 * dialog's content and fills a title, a message and two buttons found by id, hiding each one whose
 * data is missing. create reads Params only when it is called, so every setter must come before
 * it. The constructors are protected, so code outside this package and its subclasses gets
 * instances only through the Builder.
 */
package com.soltebex.eshop.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;

public class CustomerDialog extends Dialog {

    protected CustomerDialog(Context context) {
        super(context);
    }

    /**
     * This is the constructor create uses, passing R.style.MyDialogStyle as the theme.
     */
    protected CustomerDialog(Context context, int style) {
        super(context, style);
    }

    protected CustomerDialog(Context context, boolean flag,
                             DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);

    }

    /**
     * 内建一个参数类
     */
    private static class Params {
        /**
         * Each field stays null until its setter runs; create hides a view when its text or
         * listener is missing.
         */
        public Context context;
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
        public View.OnClickListener onCancelClickListener;
        public View.OnClickListener onConfirmClickListener;
    }

    /**
     * 自定义对话框的构建器
     */
    public static class Builder {
        /**
         * One Params per Builder; create can be called more than once, and each call builds a new
         * dialog from the same values.
         */
        private Params params;

        /**
         * The context is kept for both inflating the layout and constructing the dialog in create.
         */
        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * 设置提示框标题
         */
        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * 设置提示框的信息
         */
        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        /**
         * 设置正向按钮的显示文本
         */
        public Builder setConfirmText(String confirmText) {
            params.confirmText = confirmText;
            return this;
        }

        /**
         * 设置负向按钮的显示文本
         */
        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        /**
         * 设置负向按钮的监听器
         */
        public Builder setOnCancelClickListener(
                View.OnClickListener onCancelClickListener) {
            params.onCancelClickListener = onCancelClickListener;
            return this;
        }

        /**
         * 设置正向按钮的监听器
         */
        public Builder setOnConfirmClickListener(
                View.OnClickListener onConfirmClickListener) {
            params.onConfirmClickListener = onConfirmClickListener;
            return this;
        }

        /**
         * 构造dream自定义对话框
         */
        public CustomerDialog create(int layout) {
            // 完成dream自定义对话框构造
            final CustomerDialog dreamCustomerDialog = new CustomerDialog(
                    params.context, R.style.MyDialogStyle);
            // 加载自定义布局layout,并设置参数
            View view = LayoutInflater.from(params.context).inflate(layout,
                    null);

            /**
             * 完成对自定义对话框的内容的指定
             */
            dreamCustomerDialog.setContentView(view);

            /**
             * 处理对话框标题内容信息
             */
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            // The layout must hold TextViews (Buttons qualify) with ids tv_title, tv_message,
            // bt_confirm and bt_cancel. TextUtils.isEmpty is true for both null and "", so an
            // unset or empty title is hidden with GONE, which also frees its space.
            if (!TextUtils.isEmpty(params.title)) {
                tv_title.setText(params.title);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setVisibility(View.GONE);
            }

            /**
             * 处理对话框的提示信息
             */
            TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
            // Same rule as the title: null or "" hides the message.
            if (!TextUtils.isEmpty(params.message)) {
                tv_message.setText(params.message);
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
            }

            /**
             * 设置确认按钮的具体事件
             */
            TextView bt_confirm = (TextView) view.findViewById(R.id.bt_confirm);
            // Visibility follows the listener, not the text: with a listener but no confirmText
            // the button shows with null text, and with text but no listener the button is hidden.
            if (params.onConfirmClickListener != null) {
                bt_confirm.setVisibility(View.VISIBLE);
                bt_confirm.setText(params.confirmText);
                bt_confirm.setOnClickListener(params.onConfirmClickListener);
            } else {
                bt_confirm.setVisibility(View.GONE);
            }

            /**
             * 设置取消按钮的具体事件
             */
            TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
            // Same rule as the confirm button, so a dialog can show two, one or no buttons
            // depending on which listeners were set.
            if (params.onCancelClickListener != null) {
                bt_cancel.setVisibility(View.VISIBLE);
                bt_cancel.setText(params.cancelText);
                bt_cancel.setOnClickListener(params.onCancelClickListener);
            } else {
                bt_cancel.setVisibility(View.GONE);
            }

            // Returned unshown; the caller must call show(), and nothing here dismisses the dialog
            // on a click, so a listener that should close it has to call dismiss itself.
            return dreamCustomerDialog;
        }
    }
}
