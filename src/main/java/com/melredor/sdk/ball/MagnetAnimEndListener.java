package com.melredor.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melredor.sdk.MLSDK;

/**
 * When the snap ends, drops the animator and saves the ball's x for the next add().
 */
final class MagnetAnimEndListener extends AnimatorListenerAdapter {
    final FloatingMagnetView magnetView;

    MagnetAnimEndListener(FloatingMagnetView magnetView) {
        this.magnetView = magnetView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        FloatingMagnetView.clearAnimator(this.magnetView);
        MLSDK.getInstance().setCache("int_floatview_x", FloatingView.get(MLSDK.getInstance().getContext()).getX() + "");
    }
}
