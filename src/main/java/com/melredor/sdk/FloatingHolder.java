package com.melredor.sdk;

import com.melredor.sdk.ball.FloatingView;

/**
 * Shows the floating account ball over the game's activity; a tap opens the account center.
 */
final class FloatingHolder implements Runnable {
    final MLSDK magnetView;

    FloatingHolder(MLSDK sdk) {
        this.magnetView = sdk;
    }

    @Override
    public final void run() {
        FloatingView.get(magnetView.getContext()).add().listener(new FloatClickListener(this));
    }
}
