/*
 * Ends an exit request one of two ways. If MelreDorUser reports support for "exit", exitListener
 * is handed straight to MelreDorSDK.runOnMainThread and no dialog appears. Otherwise a cancelable
 * AlertDialog is shown, and only its neutral button calls exitListener.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;

/**
 * 退出
 **/
public class SDKExit {
    public static void sdkExit(final Activity context, final IExitListener listener) {
        if (MelreDorUser.getInstance().isSupport("exit")) {
            MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    listener.exitListener();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("退出确认");
            builder.setMessage("再玩一会");
            // Cancelable, so the back key closes the dialog without calling the listener and the
            // game keeps running.
            builder.setCancelable(true);
            // The positive button's handler is empty, so choosing it only dismisses the dialog.
            builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.exitListener();
                }
            });
            builder.show();
        }

    }

}
