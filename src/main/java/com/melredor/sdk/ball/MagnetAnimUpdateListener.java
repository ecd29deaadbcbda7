package com.melredor.sdk.ball;

import android.animation.ValueAnimator;

import com.melredor.sdk.MLSDK;

/**
 * Moves the ball's window to each x of the snap animation.
 */
final class MagnetAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingMagnetView magnetView;

    MagnetAnimUpdateListener(FloatingMagnetView magnetView) {
        this.magnetView = magnetView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FloatingView.get(MLSDK.getInstance().getContext()).updateX((int) valueAnimator.getAnimatedValue());
    }
}
