package com.melredor.sdk.ball;

/**
 * Takes the ball's view out of the window and forgets it, so the next add() makes a new one.
 */
final class RemoveViewTask implements Runnable {
    final FloatingView floatingView;

    RemoveViewTask(FloatingView floatingView) {
        this.floatingView = floatingView;
    }

    @Override
    public final void run() {
        if (this.floatingView.magnetView != null) {
            this.floatingView.windowManager.removeView(this.floatingView.magnetView);
        }
        this.floatingView.magnetView = null;
    }
}
