package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;

public class LoadingDialog {
    /**
     * A dialog showing msg. The cancel button is hidden when cancelText is null; its click runs
     * onCancel, which dismisses the dialog itself if it wants to.
     */
    public static Dialog createLoadingDialog(Context ctx, String msg, String cancelText, View.OnClickListener onCancel) {
        View view = LayoutInflater.from(ctx).inflate(ResourceHelper.getIdentifier(ctx, "R.layout.ml_loading_dialog"), null);
        TextView msgView = (TextView) view.findViewById(ResourceHelper.getIdentifier(ctx, "R.id.ml_loading_msg"));
        msgView.setText(msg);
        Button cancel = (Button) view.findViewById(ResourceHelper.getIdentifier(ctx, "R.id.ml_loading_cancel"));
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(onCancel);
        }
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
