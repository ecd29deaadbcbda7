package com.melredor.sdk.ball;

/**
 * Called when the floating ball is tapped.
 */
public interface MLFloatClickListener {
    void onClick(FloatingMagnetView view);
}
