/*
 * Opens the center screen when the floating ball is clicked. It also hides the ball for as long as
 * that screen is shown.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.view.View;

import com.melredor.sdk.ball.FloatingMagnetView;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.MLFloatClickListener;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.log.LogUtil;

final class FloatClickListener implements MLFloatClickListener {
    final FloatingHolder holder;

    FloatClickListener(FloatingHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(FloatingMagnetView view) {
        LogUtil.d("onClick");
        // The activity is started from the ball's own context, so the holder's magnet view must
        // already exist.
        this.holder.magnetView.getContext().startActivity(new Intent(this.holder.magnetView.getContext(), XFCenterActivity.class));
        // Zero for both transitions turns off the enter and exit animations, so the center screen
        // appears at once.
        this.holder.magnetView.getContext().overridePendingTransition(0, 0);
        // Gone, so the ball takes no space or touches while the center screen is shown.
        FloatingView.get(this.holder.magnetView.getContext()).getView().setVisibility(View.GONE);
    }
}
